/*
 * Gathers the platform helpers. They find this game's entry by paging the server's game list, read
 * the app version and a promotion id from resources, and encode request parameters. Others check
 * account input, split amount lists and unpack zip files. Only getGameInformation starts a thread:
 * it builds each request with SplitJointStr and parses the answer with PayBiz, and the other
 * helpers run on the caller's thread.
 */
package wxd.util;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.XmlResourceParser;

import game.Game;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;

import wxd.bean.GameInformation;
import wxd.biz.FatherBiz;
import wxd.biz.PayBiz;
import wxd.view.R;

public class util {

	/**
	 * 在后台线程中从平台的游戏列表里找到本游戏(Game.gid), 存入Conet.gameInfor
	 */
	public static void getGameInformation(Context context) {
		new Thread() {
			public void run() {
				PayBiz biz = new PayBiz();
				try {
					// Pages run from 1 with 20 games each, and the loop stops when a page fails
					// (result not 0), comes back empty, or holds Game.gid. If the game is never
					// found, Conet.gameInfor stays as it was.
					for (int page = 1;; page++) {
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("g", "als");
						data.put("page", page + "");
						data.put("limit", "20");
						String strResult = FatherBiz.getString(SplitJointStr(data));
						if (FatherBiz.getResult(strResult) != 0) {
							return;
						}
						ArrayList<GameInformation> list = biz.getGameList(strResult);
						if (list.isEmpty()) {
							return;
						}
						for (GameInformation infor : list) {
							// The gid is compared as text: with Game.gid "23", the entry whose gid
							// is 23 matches.
							if (Game.gid.equals(infor.getGid() + "")) {
								Conet.gameInfor = infor;
								return;
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** 清单文件中的versionName */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			// An unknown package gives "" rather than null.
			return "";
		}
	}

	/** res/xml/tuiguang_id.xml中的推广id */
	public static String readID(Context context) {
		XmlResourceParser parser = context.getResources().getXml(R.xml.tuiguang_id);
		try {
			// Returns the id attribute of the first start tag that has one; a parse error, or a
			// file with no such tag, gives "".
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG && parser.getAttributeValue(null, "id") != null) {
					return parser.getAttributeValue(null, "id");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}
		return "";
	}

	/** 把请求参数拼接成URL编码的字符串 */
	public static String SplitJointStr(HashMap<String, String> data) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		// HashMap order is not fixed, so the pairs may come in any order. Each key and value is
		// URL encoded as UTF-8, with null values sent as empty: a value "a b" becomes a+b.
		for (Map.Entry<String, String> entry : data.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			String value = entry.getValue() == null ? "" : entry.getValue();
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		return sb.toString();
	}

	/** 用户名: 4到20位的字母、数字或下划线 */
	public static boolean checkUserName(String userName) {
		// matches requires the whole string to fit: "bad name" fails on the space and "ab" fails
		// on length.
		return userName.matches("[A-Za-z0-9_]{4,20}");
	}

	/** 密码: 6到20位 */
	public static boolean checkPassWord(String passWord) {
		// Both bounds are inclusive, so 6 and 20 characters pass while 5 and 21 fail.
		return passWord.length() >= 6 && passWord.length() <= 20;
	}

	/** 页面给出的金额列表, 以逗号分隔 */
	public static String[] getHowMoney(String money) {
		// "10,30,50" gives three items, and an empty string gives one empty item.
		return money.split(",");
	}

	/** 把zip包解压到目录dir中 */
	public static void Unzip(String zip, String dir) {
		try {
			ZipFile zipFile = new ZipFile(zip);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entry names are resolved under dir, so portrait/portrait_0.jpg lands in
				// dir/portrait.
				File file = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// An archive may list a file without a folder entry for it, so the parent folders
				// are made here.
				file.getParentFile().mkdirs();
				InputStream in = zipFile.getInputStream(entry);
				FileOutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.close();
				in.close();
			}
			zipFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
