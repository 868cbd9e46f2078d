/*
 * FileDownloader calls it once, with the byte count, when the whole file is on disk.
 */
package wxd.download;

/**
 * 下载完成时的回调
 */
public interface CompleteListener {
	void isComplete(int filedownloadedLength);
}
