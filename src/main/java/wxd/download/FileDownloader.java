/*
 * Downloads one URL into a file named after its last path segment, writes each chunk at its
 * offset, and records the running length in DatabaseUtil under thread id 0 so a later call can
 * resume with a Range header. Download blocks its caller and is synchronized, so the thread
 * started by setResume waits for a paused download to return before it begins. setPause only sets
 * a volatile flag, which the read loop checks between chunks.
 */
package wxd.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import wxd.view.DownloadActivity;

/**
 * 把path下载到SD卡的DownloadActivity.downloadPath中, 可暂停并从已下载处继续.
 * 向handler发送: 0 文件长度(filelength), 1 已下载长度(currentlength); 继续下载失败时发送3
 */
public class FileDownloader {
	private String path;
	private Handler handler;
	private DatabaseUtil database;
	private File saveFile;
	private volatile boolean pause;
	/**
	 * Set once the file is whole; every later Download call then returns at once.
	 */
	private boolean finished;

	public FileDownloader(String path, Handler handler, Context context) {
		this.path = path;
		this.handler = handler;
		this.database = new DatabaseUtil(context);
		// The name is the text after the last slash: a path ending in /a/game.apk saves as
		// game.apk under DownloadActivity.downloadPath.
		this.saveFile = new File(Environment.getExternalStorageDirectory() + DownloadActivity.downloadPath
				+ path.substring(path.lastIndexOf('/') + 1));
	}

	public synchronized void Download(CompleteListener listener) throws IOException {
		if (finished) {
			return;
		}
		pause = false;
		int downLength = database.query(path, 0);
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		// A saved length of 0 sends no Range header, so the server sends the whole file.
		if (downLength > 0) {
			conn.setRequestProperty("Range", "bytes=" + downLength + "-");
		}
		int code = conn.getResponseCode();
		if (code == 416) {
			// Nothing lies past the saved part: it is already the whole file.
			conn.disconnect();
			send(0, "filelength", downLength);
			send(1, "currentlength", downLength);
			finished = true;
			listener.isComplete(downLength);
			return;
		}
		// Any answer other than 206, such as a 200 from a server that ignores Range, restarts at
		// byte 0, and setLength below cuts the old bytes.
		if (code != HttpURLConnection.HTTP_PARTIAL) {
			downLength = 0;
		}
		// The Content-Length of a 206 counts only the remaining bytes: with 4000 saved and 6000
		// sent, fileLength is 10000.
		int fileLength = downLength + conn.getContentLength();
		send(0, "filelength", fileLength);
		send(1, "currentlength", downLength);

		saveFile.getParentFile().mkdirs();
		RandomAccessFile out = new RandomAccessFile(saveFile, "rw");
		// Truncating to the recorded length drops any bytes written after the last saved count.
		out.setLength(downLength);
		out.seek(downLength);
		InputStream in = conn.getInputStream();
		byte[] buffer = new byte[8192];
		int len;
		try {
			while (!pause && (len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				downLength += len;
				// The length is saved after each write, so the recorded count never runs ahead of
				// what is on disk.
				database.save(path, 0, downLength);
				send(1, "currentlength", downLength);
			}
		} finally {
			in.close();
			out.close();
			conn.disconnect();
		}
		// A pause ends the loop early, so the lengths differ and the listener is not called.
		if (downLength == fileLength) {
			finished = true;
			listener.isComplete(downLength);
		}
	}

	public void setPause() {
		pause = true;
	}

	/** 暂停后在新线程中从已下载处继续; 先等暂停的下载停下 */
	public void setResume(final CompleteListener listener) {
		// Only a paused downloader restarts; the flag is cleared inside Download once it holds the
		// lock.
		if (!pause) {
			return;
		}
		new Thread() {
			public void run() {
				try {
					Download(listener);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		}.start();
	}

	private void send(int what, String key, int value) {
		Message msg = new Message();
		msg.what = what;
		Bundle data = new Bundle();
		data.putInt(key, value);
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
