/*
 * Turns a string into Base64 of its Java serialized form, and back again, for the user name and
 * password kept on the device. deciphering expects text produced by encryption. Other text fails
 * with IOException, or with ClassCastException when it holds an object that is not a String.
 */
package wxd.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 保存在本地的用户名和密码的编码与解码: Java序列化后再Base64
 */
public class ParseData {

	public static String encryption(String data) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(data);
		out.close();
		// NO_WRAP keeps the result on one line with no newline breaks.
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	public static String deciphering(String data) throws ClassNotFoundException, IOException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.NO_WRAP)));
		try {
			return (String) in.readObject();
		} finally {
			in.close();
		}
	}
}
