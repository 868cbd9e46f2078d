/*
 * Holds the data object of a splash resource answer, filled by MainBiz.getLoadData with its
 * create_time and the path to download.
 */
package wxd.bean;

/**
 * 启动画面资源包: 创建时间与下载地址
 */
public class LoadData {
	private int create_time;
	private String path;

	public int getCreate_time() {
		return create_time;
	}

	public void setCreate_time(int create_time) {
		this.create_time = create_time;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
