/*
 * Gives a player a quick account and starts the game with it. On creation the screen sets a
 * background that matches the orientation. It then either shows a quick account saved in
 * preferences or asks the server for a new one on a worker thread, and stores the reply's
 * credentials encrypted in userInfor.xml. Worker threads report back through handler: what 0 is
 * the quick registration, what 1 is the login, and arg1 carries the server result code. The play
 * button starts the game directly or logs in first, and the other buttons open the SMS composer or
 * other screens.
 */
package wxd.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.LinearLayout;
import android.widget.TextView;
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

public class QuickGameActivity extends Activity{
	private LinearLayout layout;
	private TextView tvUserName;	//用户名
	private TextView tvPassWord;	//密码
	/**
	 * Filled from decrypted preferences in setUpView or from the server reply in quickLogin; shown
	 * in the text views and sent by checkUserInformation.
	 */
	private String userName;	
	private String passWord;
	/**
	 * Opened in setUpView, which must run before quickLogin or checkUserInformation write to it.
	 */
	private SharedPreferences pf;	//存储变量
	/**
	 * Read once from preferences in setUpView: 1 after a saved quick registration, 0 otherwise.
	 * quickLogin writes 1 to preferences but not to this field.
	 */
	private int quickIndex = 0;
	private final int progressDialog = 0;
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there; worker
	 * threads post their results here instead of touching views.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// what 0 is a quick registration result and dismisses the progress dialog; what 1 is a
			// login result, for which no dialog was shown.
			switch(msg.what){
			case 0:		//注册
				dismissDialog(progressDialog);

				// arg1 is the code from FatherBiz.getResult: 0 is success, 1 is failure, and -1
				// shows Conet.HTTP_WRONG; any other code shows nothing.
				switch(msg.arg1){
				case 0:
					Toast.makeText(QuickGameActivity.this, "注册成功", 2000)
					.show();
					tvUserName.setText(userName);
					tvPassWord.setText(passWord);
					break;
				case 1:
					Toast.makeText(QuickGameActivity.this, "注册失败,请稍后再试..", 2000)
					.show();
					break;
				case -1:
					Toast.makeText(QuickGameActivity.this, Conet.HTTP_WRONG, 2000)
					.show();
					break;
				}
				break;
			case 1:		//登陆
				switch(msg.arg1){
				case 0:
					Toast.makeText(QuickGameActivity.this, Conet.LAND_SUCESS, 2000)
					.show();
					// Conet.userName is set before Operate.startGame, and the screen is finished
					// so it leaves the back stack.
					Conet.userName = userName;
					Operate.startGame(QuickGameActivity.this);
					finish();
					break;
				case 1:
					Toast.makeText(QuickGameActivity.this, "登陆失败,请稍后再试..", 2000)
					.show();
					break;
				case -1:
					Toast.makeText(QuickGameActivity.this, Conet.HTTP_WRONG, 2000)
					.show();
					break;
				}
				break;
			}
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_game);
		// Only landscape and portrait pick a background; any other orientation keeps the layout's
		// own.
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			setBG(Conet.landBg);
		} else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			setBG(Conet.portBg);
		}
		setUpView();
	}
	
	/**
	 * Code 0 picks the landscape skin image and 1 the portrait one, both under the app's data
	 * directory. If the file is missing, the layout keeps its default background.
	 */
	public void setBG(int orientation){
		layout = (LinearLayout)findViewById(R.id.landing_layout);
		String path = "";
		switch(orientation){
		case 0:
			path = "/data/data/" + getPackageName() + "/skin/landscape/landscape_0.jpg";
			
			break;
		case 1:
			path = "/data/data/" + getPackageName() + "/skin/portrait/portrait_0.jpg";
			
			break;
		}
		File file = new File(path);
		if (file.exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(path);
			BitmapDrawable bd = new BitmapDrawable(bmp);
			layout.setBackgroundDrawable(bd);
		}
	}
	
	public void setUpView(){
		tvUserName = (TextView)findViewById(R.id.quick_game_tvUserName);
		tvPassWord = (TextView)findViewById(R.id.quick_game_tvPassWord);
		pf = getSharedPreferences("userInfor.xml", Context.MODE_PRIVATE);
		// Game information is loaded only when Conet.gameInfor has not been set yet.
		if(Conet.gameInfor == null){
			util.getGameInformation(this);
		}
		quickIndex = pf.getInt("quickIndex", 0);
		// A saved quick account has its name and password decrypted and shown; a new account is
		// requested only if both come back empty.
		if(quickIndex > 0){
			try {
				userName = ParseData.deciphering(pf.getString("quickUserName", ""));
				passWord = ParseData.deciphering(pf.getString("quickPassWord", ""));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		   if(userName.equals("") && passWord.equals("")){
			   quickLogin();
		   } else {
				tvUserName.setText(userName);
				tvPassWord.setText(passWord);
		   }
		} else {
			quickLogin();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// The only dialog id; its message is shown during quick registration.
		case progressDialog:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage("正在注册..请稍后..");
			break;
		}
		return dialog;
	}
	
	public void quickLogin(){
		final ConnectivityManager con = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = con.getActiveNetworkInfo();
		if (networkinfo != null && networkinfo.isAvailable()) {
			// Shown before the thread starts; handler case 0 dismisses it when the result arrives.
			showDialog(progressDialog);
			new Thread() {
				public void run() {
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("g", "qr");
					data.put("gid", Game.gid);
					data.put("qid", Conet.qid);
					data.put("imei", Conet.imei);
					try {
						String str = util.SplitJointStr(data);
						String strResult = FatherBiz.getString(str);
						int result = FatherBiz.getResult(strResult);
						// On code 0 the reply's session, uid and credentials are kept. They are
						// then saved encrypted under both the remembered-login keys and the quick
						// keys, with quickIndex 1, so the next setUpView shows this account
						// instead of registering again.
						if(result == 0){
							JSONObject obj;
							try {
								obj = new JSONObject(strResult);
								Conet.session_id = URLDecoder.decode(obj
										.getString("session_id"));
								Conet.uid = URLDecoder.decode(obj
										.getString("uid"));
								userName = URLDecoder.decode(obj
										.getString("username"));
								passWord = URLDecoder.decode(obj
										.getString("password"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							SharedPreferences.Editor editor = pf.edit();
							String un = ParseData.encryption(userName);
							String pw = ParseData.encryption(passWord);
							editor.putString("userName", un);
							editor.putString("passWord", pw);
							editor.putBoolean("isRemember", true);
							editor.putInt("quickIndex", 1);
							editor.putString("quickUserName", un);
							editor.putString("quickPassWord", pw);
							// commit writes synchronously; here it runs on the worker thread,
							// before the handler is told of the result.
							editor.commit();	//添加或修改
						}
						
						// Sent for every code the server returns; an IOException skips it, so the
						// handler hears nothing for that attempt.
						Message msg = new Message();
						msg.arg1 = result;
						msg.what = 0;
						handler.sendMessage(msg);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			Toast.makeText(getApplicationContext(), "无网络连接,请检查网络...",
					2000 ).show();
		}
	}
	
	/* 验证账号并登陆 */
	public void checkUserInformation() {
		final ConnectivityManager con = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = con.getActiveNetworkInfo();
		if (networkinfo != null && networkinfo.isAvailable()) {
			new Thread() {
				public void run() {
					// Logs in with the name and password shown, plus Conet.imei and Conet.qid.
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("g", "l");
					data.put("gid", Game.gid);
					data.put("username", userName);
					data.put("password", passWord);
					data.put("imei", Conet.imei);
					data.put("qid", Conet.qid);
					try {
						String str = util.SplitJointStr(data);
						String strResult = FatherBiz.getString(str);
						int result = FatherBiz.getResult(strResult);
						// On code 0 the session and uid go to Conet and the credentials are saved
						// encrypted again; the handler then gets what 1 with the code.
						if(result == 0){
							JSONObject obj;
							try {
								obj = new JSONObject(strResult);
								Conet.session_id = URLDecoder.decode(obj
										.getString("session_id"));
								Conet.uid = URLDecoder.decode(obj
										.getString("uid"));
								SharedPreferences.Editor editor = pf.edit();
								String un = ParseData.encryption(userName);
								String pw = ParseData.encryption(passWord);
								editor.putString("userName", un);
								editor.putString("passWord", pw);
								editor.commit();	//添加或修改
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						Message msg = new Message();
						msg.arg1 = result;
						msg.what = 1;
						handler.sendMessage(msg);
					} catch (IOException e) {
						e.printStackTrace();
					} 
				}
			}.start();
		} else {
			Toast.makeText(this, "无网络连接,请检查网络...", 2000 )
					.show();
		}
	}
	
	/* 保存账号: 通过短信发送账号和密码 */
	public void SaveUserClick(View view) {
			// Opens the SMS composer with no recipient and with the account name and password in
			// the body.
			Intent mIntent = new Intent(Intent.ACTION_VIEW);  
			mIntent.putExtra("address", "");  
			mIntent.putExtra("sms_body", "恭喜您在示例平台成功注册.\n账号用户名为 : "+userName
					+"\n密码为 : " + passWord);  
			mIntent.setType("vnd.android-dir/mms-sms");  
			startActivity(mIntent);
	}
	
	/* 随机登陆游戏 */
	public void GoGameClick(View view) {
		// Example: right after a fresh quick registration quickIndex is still 0 in memory, so the
		// game starts at once. After a restart, setUpView reads 1, so a login runs first and
		// handler case 1 starts the game.
		if(quickIndex == 0){	//未注册,点击后直接进入游戏
			Conet.userName = userName;
			Operate.startGame(this);
			finish();
		} else {				//已记住帐号
			checkUserInformation();	//登陆
		}
		// Checked after either branch: if both text views are still empty, the toast reports that
		// no quick account was obtained.
		if(tvUserName.getText().toString().equals("") && tvPassWord.getText().toString().equals("")){
			Toast.makeText(this, "获取随机账号失败,请检查网络...", 2000 )
			.show();
		}
	}

	/* 注册按钮 */
	public void LoginClick(View view) {
		// Opens LoginActivity with a zoom transition, which overridePendingTransition must set
		// right after startActivity, then finishes this screen.
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);		//添加一个缩放的转换动画
		finish();
	}
	
	/* 登陆按钮 */
	public void LandingClick(View view) {
		// Same transition and finish, but to LandingActivity.
		Intent intent = new Intent(this, LandingActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);		//添加一个缩放的转换动画
		finish();
	}

}
