/*
 * Signs an existing account in. It fills the username and password fields from the "userInfor.xml"
 * preferences and checks that both are non-empty and that a network is available, then posts the
 * credentials with g=l from a background thread. On success that thread stores session_id and uid
 * in Conet, rewrites the saved credentials, and sends a what=0 message whose arg1 carries the
 * server result; the main-thread handler closes the progress dialog and either starts the game or
 * shows a toast. setUpView must run before setListener and init, because it binds the views and
 * opens the preferences both of them use.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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

public class LandingActivity extends Activity{
	private EditText etUserName;//用户名
	private EditText etPassWord;//密码
	
	private CheckBox remember_password;
	
	private String userName;
	private String passWord;
	
	private Boolean isRemember;
	
	private SharedPreferences preferences;
	
	private LinearLayout layout;
	
	/**
	 * Dialog id shared by showDialog, dismissDialog and onCreateDialog.
	 */
	private final int progressDialog = 0;
	
	/**
	 * Created on the main thread, so the login thread's message runs UI work here. Only what=0 is
	 * sent, and arg1 holds the FatherBiz.getResult value: -1 shows the HTTP-error toast; 0 records
	 * the username in Conet, starts the game and finishes this screen; 1 shows the failed sign-in
	 * toast; any other value only closes the dialog.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 0:
				// Dismissed before the arg1 branch, so the dialog closes for every result code.
				dismissDialog(progressDialog);
				switch (msg.arg1) {
				case -1:
					Toast.makeText(LandingActivity.this, Conet.HTTP_WRONG,2000).show();
					break;

				case 0:
					Toast.makeText(LandingActivity.this, Conet.LAND_SUCESS,2000).show();
					Conet.userName=userName;
					Operate.startGame(LandingActivity.this);
					LandingActivity.this.finish();
					break;
					
				case 1:
					Toast.makeText(LandingActivity.this, Conet.LAND_NOTSUCESS,2000).show();
					break;

				default:
					
					break;
				}
			default:
				break;
			}
		};
	};
	
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.landing);
			// Orientation picks the skin image; any other orientation leaves the layout's own
			// background.
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				setBG(Conet.landBg);
				}else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					setBG(Conet.portBg);
				}
			setUpView();
			setListener();
			
		}
	
	    /**
	     * Loads a background from the app's private skin folder: index 0 selects the landscape
	     * file and 1 the portrait file. Any other index leaves the path empty, and a missing file
	     * is skipped, so the layout keeps its default background.
	     */
	    public void setBG(int index) {
		layout = (LinearLayout)findViewById(R.id.landing_layout);
		String path = "";
        switch (index) {
		case 0:			
			path = "/data/data/" + getPackageName()+ "/skin/landscape/landscape_0.jpg";
			break;
        case 1:
        	path = "/data/data/" + getPackageName()
				+ "/skin/portrait/portrait_0.jpg";
			break;
         }
        File file = new File(path);
		if (file.exists()){
			Bitmap bmp = BitmapFactory.decodeFile(path);
			BitmapDrawable bd = new BitmapDrawable(bmp);
			layout.setBackgroundDrawable(bd);
		}
	}

		@Override
		protected void onResume() {
			super.onResume();
			// init also runs from setUpView, so on first start the fields are filled twice; later
			// resumes refresh them from preferences.
			init();
		}
		
		/**
		 * isRemember defaults to true when it was never saved. The username is always restored,
		 * but the password only while remembering is on. An empty stored string skips
		 * ParseData.deciphering, and a deciphering exception is logged; both leave the field
		 * blank.
		 */
		public void init(){
			isRemember=preferences.getBoolean("isRemember", true);
			String un="";
			try {
				if (!preferences.getString("userName", "").equals("")) {
					un=ParseData.deciphering(preferences.getString(
							"userName", ""));
				}
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			etUserName.setText(un);
			if(isRemember){
				String pw="";
				try {
					if (!preferences.getString("passWord", "").equals("")) {
						pw=ParseData.deciphering(preferences.getString("passWord", ""));
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				etPassWord.setText(pw);
			}
			// CompoundButton calls its listener only when the state changes, and the first init
			// runs before setListener registers one, so this line then writes nothing back to
			// preferences.
			remember_password.setChecked(isRemember);
		}

		public void setUpView() {
			etUserName = (EditText) findViewById(R.id.landing_EVuserName);
			etPassWord = (EditText) findViewById(R.id.landing_EVpassWord);
			remember_password=(CheckBox)findViewById(R.id.login_remember_password);
			// LoginActivity writes the same file after registration, so a new account's
			// credentials appear here.
			preferences=getSharedPreferences("userInfor.xml", Context.MODE_PRIVATE);
			
			init();
			
			// Game information is fetched only while Conet.gameInfor is still null.
			if(Conet.gameInfor==null){
				util.getGameInformation(this);
			}
		}

		public void setListener() {
			
			// Saves the checkbox at once. Unchecking also clears the stored password, so a later
			// init shows an empty password even if the box is checked again before signing in.
			remember_password.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Editor editor=preferences.edit();
					editor.putBoolean("isRemember", isChecked);
					if(!isChecked){
						editor.putString("passWord", "");
					}
					editor.commit();
				}
			});
		}
	
	public void startLanding(View view) {
		
		// Trimmed, so surrounding spaces never reach the server or the stored credentials.
		userName = etUserName.getText().toString().trim();
		passWord = etPassWord.getText().toString().trim();
		checkUserInformation();
		
	}

	/**
	 * Opens registration and finishes this screen; CancelClick there starts a fresh instance of
	 * this screen.
	 */
	public void startLogin(View view) {
		
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		finish();
	}
	
	public void quickGameClick(View view) {
		
		Intent intent = new Intent(this, QuickGameActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		finish();
	}
	
	/**
	 * Checks run in order: username empty, password empty, then network. Each failure shows one
	 * toast and sends nothing; only when all pass is the dialog shown and the request started.
	 */
	public void checkUserInformation()
	{		
			if((!userName.equals(""))&&(userName!=null))
			{				
				if((!passWord.equals(""))&&(passWord!=null))
				{ 
					ConnectivityManager con=(ConnectivityManager)getSystemService(Activity.CONNECTIVITY_SERVICE);
		        	 NetworkInfo networkinfo =con.getActiveNetworkInfo();
		        	 if(networkinfo!=null&&networkinfo.isAvailable())
		        	 {
		        		 showDialog(progressDialog);
		        		new Thread()
				 		{
				 			public void run()
				 			{
				 				// g=l marks a sign-in; the game id, credentials, IMEI and qid are
				 				// joined by util.SplitJointStr.
				 				HashMap<String,String> data=new HashMap<String, String>();
				 				data.put("g", "l");
				 				data.put("gid", Game.gid);
				 				data.put("username", userName);
				 				data.put("password", passWord);
				 				data.put("imei", Conet.imei);
				 				data.put("qid", Conet.qid);
				 				try {
				 					String str=util.SplitJointStr(data);
				 					String strResult=FatherBiz.getString(str);
				                	int result=FatherBiz.getResult(strResult);
				                	// Only a zero result is parsed. session_id and uid are
				                	// URL-decoded into Conet before the handler starts the game,
				                	// so the game sees them already set.
				                	if(result==0)
				                	{
				                		JSONObject obj;
										try {
											obj = new JSONObject(strResult);
											Conet.session_id=URLDecoder.decode(obj.getString("session_id"));
						                	Conet.uid=URLDecoder.decode(obj.getString("uid"));
						                	
						                	Editor editor=preferences.edit();
						                	String un=ParseData.encryption(userName);
											String pw=ParseData.encryption(passWord);
						                	editor.putString("userName", un);
											// isRemember is read at save time, so toggling the box
											// during the request still decides whether the
											// password is kept.
											editor.putString("passWord", preferences.getBoolean("isRemember", true) ? pw : "");
											editor.commit();
										} catch (JSONException e) {
											e.printStackTrace();
										}
				                		
				                	}
				                	// Sent only after the preferences commit, so the next screen
				                	// finds the updated credentials.
				                	Message msg=new Message();
				                	msg.arg1=result;
				                	msg.what=0;
				                	handler.sendMessage(msg);
				 				} catch (IOException e) {
				 					e.printStackTrace();
				 				}	
				 			}
				 		}.start();	        		 
		        	 }
		        	 else
		        	 {
		        		 Toast.makeText(this, "无网络连接,请检查网络...", 2000).show();
		        	 } 
				  
				}else
				{
					Toast.makeText(this, "密码不能为空", 2000).show();
				}
			}else
			{
				Toast.makeText(this, "用户名不能为空", 2000).show();
			}
	 }
	
	/**
	 * showDialog calls this once for the progressDialog id and reuses the dialog afterwards; any
	 * other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case progressDialog:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage("登陆中..请稍后..");
			break;
		}
		return dialog;
	}
}
