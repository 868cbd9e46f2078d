/*
 * Reads the splash package's time and path from a server answer and downloads the package to a
 * fixed file on external storage. The caller passes the path from getLoadData to DownLoadData. On
 * a malformed answer getLoadData still returns a LoadData, holding only the fields set before the
 * failure: with no data object, create_time stays 0 and path stays null.
 */
package wxd.biz;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import wxd.bean.LoadData;

/**
 * 启动画面的资源包
 */
public class MainBiz extends FatherBiz {

	public LoadData getLoadData(String answer) {
		LoadData loadData = new LoadData();
		try {
			JSONObject data = new JSONObject(answer).getJSONObject("data");
			loadData.setCreate_time(data.getInt("create_time"));
			loadData.setPath(data.getString("path"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return loadData;
	}

	/**
	 * 把资源包下载到SD卡的/mile/load_data.zip, 成功返回0, 失败返回-1
	 */
	public int DownLoadData(String url) {
		File file = new File(Environment.getExternalStorageDirectory() + "/mile/load_data.zip");
		// The mile folder is created when missing, and each download overwrites the same file.
		file.getParentFile().mkdirs();
		try {
			// The whole package is read into memory before the file is opened, so a failed read
			// leaves the previous file untouched.
			byte[] data = readAll(new URL(url).openStream());
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}
}
