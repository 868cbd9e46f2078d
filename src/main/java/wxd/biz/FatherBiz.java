/*
 * Sends form-encoded parameters to Conet.serverUrl by POST and reads the whole answer as UTF-8
 * text; getResult then reads the integer result from that text. Callers chain them, as in
 * getResult(getString(params)). A failed connection gives "", and "" fails to parse, so it ends as
 * -1, like any answer without a result key.
 */
package wxd.biz;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import wxd.util.Conet;

/**
 * 与平台服务器通信
 */
public class FatherBiz {

	/**
	 * 以POST把参数发给平台服务器, 返回服务器的回答; 连不上服务器时返回""
	 */
	public static String getString(String params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(Conet.serverUrl).openConnection();
			conn.setConnectTimeout(10000);
			// The connect limit is 10 seconds and the read limit is 20, so a silent server makes
			// getString return "" rather than block forever.
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(params.getBytes("UTF-8"));
			out.close();
			// An HTTP error status makes getInputStream throw IOException, so that case also ends
			// in "".
			return new String(readAll(conn.getInputStream()), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 服务器回答中的result: 0成功, 1失败; 没有回答时为-1
	 */
	public static int getResult(String answer) {
		try {
			return new JSONObject(answer).getInt("result");
		} catch (JSONException e) {
			return -1;
		}
	}

	/**
	 * Copies the stream into memory in 8192-byte chunks until end of stream, then closes it;
	 * MainBiz reuses it for its downloads.
	 */
	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, len);
		}
		in.close();
		return bytes.toByteArray();
	}
}
