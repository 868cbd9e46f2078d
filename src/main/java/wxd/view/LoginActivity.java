/*
 * Registers a new account. It validates the typed username and password locally, checks that a
 * network is available, and posts them with g=r from a background thread. On a zero result that
 * thread stores session_id and uid in Conet and saves both credentials, passed through
 * ParseData.encryption, into "userInfor.xml", the file LandingActivity reads back. It then sends
 * the server result as the message's what code, and the main-thread handler closes the progress
 * dialog and either starts the game or shows a toast.
 */
package wxd.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import game.Game;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import wxd.biz.FatherBiz;
import wxd.util.Conet;
import wxd.util.Operate;
import wxd.util.ParseData;
import wxd.util.util;

public class LoginActivity extends Activity {
	private EditText etUserName;// 用户名
	private EditText etPassWord;// 密码

	private String userName;
	private String passWord;

	private SharedPreferences preferences;

	private LinearLayout layout;

	private final int progressDialog = 0;

	/**
	 * The result arrives in msg.what rather than arg1: -1 shows the HTTP-error toast; 0 stores the
	 * username, starts the game and finishes; 1 reports that the username is taken; any other code
	 * only closes the dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed before the switch, so every result code closes the dialog.
			dismissDialog(progressDialog);
			switch (msg.what) {
			case -1:
				Toast.makeText(LoginActivity.this, Conet.HTTP_WRONG, 2000).show();
				break;

			case 0:
				Toast.makeText(LoginActivity.this, "注册成功", 2000).show();
				Conet.userName = userName;
				Operate.startGame(LoginActivity.this);
				LoginActivity.this.finish();
				break;

			case 1:
				Toast.makeText(LoginActivity.this, "用户名已被占用", 2000).show();
				break;

			default:

				break;
			}
		};
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setBG(Conet.landBg);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setBG(Conet.portBg);
		}
		setUpView();
	}

	/**
	 * The same lookup as LandingActivity, through the landing_layout id in this layout. An index
	 * other than 0 or 1, or a missing file, keeps the default background.
	 */
	public void setBG(int index) {
		layout = (LinearLayout) findViewById(R.id.landing_layout);
		String path = "";
		switch (index) {
		case 0:
			path = "/data/data/" + getPackageName()
					+ "/skin/landscape/landscape_0.jpg";
			break;
		case 1:
			path = "/data/data/" + getPackageName()
					+ "/skin/portrait/portrait_0.jpg";
			break;
		}
		File file = new File(path);
		if (file.exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(path);
			BitmapDrawable bd = new BitmapDrawable(bmp);
			layout.setBackgroundDrawable(bd);
		}
	}

	public void setUpView() {
		etUserName = (EditText) findViewById(R.id.main_EVuserName);
		etPassWord = (EditText) findViewById(R.id.main_EVpassWord);

		// Same file LandingActivity reads, so a registered account is prefilled there next time.
		preferences = getSharedPreferences("userInfor.xml",
				Context.MODE_PRIVATE);

		// Game information is fetched only while Conet.gameInfor is still null.
		if (Conet.gameInfor == null) {
			util.getGameInformation(this);
		}
	}

	/**
	 * Built once for the progressDialog id and reused by later showDialog calls; any other id
	 * returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case progressDialog:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage("正在注册..请稍后..");
			break;
		}
		return dialog;
	}

	/**
	 * Button handler. It trims the input and runs the local checks, and only then looks at the
	 * network; the request starts only when both pass.
	 */
	public void login(View view) {
		userName = etUserName.getText().toString().trim();
		passWord = etPassWord.getText().toString().trim();
		if (checkUserInformation()) {
			ConnectivityManager con = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);

			NetworkInfo networkinfo = con.getActiveNetworkInfo();
			if (networkinfo != null && networkinfo.isAvailable()) {
				showDialog(progressDialog);
				new Thread() {
					public void run() {
						HashMap<String, String> data = new HashMap<String, String>();
						// g=r marks registration; the other fields match the sign-in request.
						data.put("g", "r");
						data.put("gid", Game.gid);
						data.put("username", userName);
						data.put("password", passWord);
						data.put("qid", Conet.qid);
						data.put("imei", Conet.imei);

						try {
							String str = util.SplitJointStr(data);
							String strResult = FatherBiz.getString(str);
							int result = FatherBiz.getResult(strResult);
							// A JSON failure is only logged, so the credentials are still saved
							// and the handler still receives 0. Unlike sign-in, the password is
							// stored whatever the isRemember setting.
							if (result == 0) {
								JSONObject obj;
								try {
									obj = new JSONObject(strResult);
									Conet.session_id = URLDecoder.decode(obj
											.getString("session_id"));
									Conet.uid = URLDecoder.decode(obj
											.getString("uid"));
								} catch (JSONException e1) {
									e1.printStackTrace();
								}

								Editor editor = preferences.edit();
								String un = ParseData.encryption(userName);
								String pw = ParseData.encryption(passWord);
								editor.putString("userName", un);
								editor.putString("passWord", pw);
								editor.commit();
							}
							// The result is used directly as what, so -1, 0 and 1 map onto the
							// handler's cases.
							handler.sendEmptyMessage(result);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}.start();
			} else {
				Toast.makeText(getApplicationContext(), "无网络连接,请检查网络...", 2000)
						.show();
			}

		}
	}

	/**
	 * Returns true only when every check passes; each failure shows its own toast and returns
	 * false at once. The order is: empty fields, util.checkUserName, password equal to the
	 * username, length under 6, then util.checkPassWord. Example: the password "abc12" passes the
	 * empty-field checks but stops at 5 < 6, so checkPassWord never runs.
	 */
	public boolean checkUserInformation() {
		boolean result = false;
		if ((!userName.equals("")) && (userName != null)) {
			if ((!passWord.equals("")) && (passWord != null)) {
				if (!util.checkUserName(userName)) {
					Toast.makeText(this, "用户名格式不正确", 2000).show();
					return result;
				}

				if (passWord.equals(userName)) {
					Toast.makeText(this, "用户名与密码不能一致", 2000).show();
					return result;
				}

				if (passWord.length() < 6) {
					Toast.makeText(this, "密码长度必须大于6位", 2000).show();
					return result;
				}

				if (!util.checkPassWord(passWord)) {
					Toast.makeText(this, "密码长度必须大于6位,小于20位", 2000).show();
					return result;
				}
				result = true;
			} else {
				Toast.makeText(this, "密码不能为空", 2000).show();
				return result;
			}
		} else {
			Toast.makeText(this, "用户名不能为空", 2000).show();
			return result;
		}

		return result;
	}

	public void quickGameClick(View view) {

		Intent intent = new Intent(this, QuickGameActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		finish();
	}

	/**
	 * Goes back to sign-in, which startLogin finished, by starting a new instance.
	 */
	public void CancelClick(View view) {
		Intent intent = new Intent(this, LandingActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		finish();
	}
}
