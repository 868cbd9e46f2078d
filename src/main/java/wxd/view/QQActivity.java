/*
 * Runs a third-party login through the Tencent OpenAPI library and then trades its result for a
 * game session. onCreate registers a broadcast receiver and starts the login. The receiver takes
 * the access token from the returned broadcast, asks the library for the open id, and on success
 * calls getPlatformUser. getPlatformUser sends the open id, the game id and a locally read id to
 * the game server on a worker thread and keeps the session id and uid from the reply. The receiver
 * is registered before logIn and removed in onDestroy.
 */
package wxd.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.TencentOpenAPI2;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;

import game.Game;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import wxd.biz.FatherBiz;
import wxd.util.util;

public class QQActivity extends Activity {

	/**
	 * Receives the auth broadcast; kept so onDestroy can unregister the same instance that was
	 * registered.
	 */
	private AuthReceiver receiver;
	/**
	 * Set on the UI thread by the openid success callback and read by the worker thread in
	 * getPlatformUser as the openid request field.
	 */
	public String mOpenId = "";
	/**
	 * Filled from the server reply only when getPlatformUser gets result code 0; otherwise it
	 * keeps its previous value.
	 */
	private String session_id;
	private int uid;
	/**
	 * Dialog id shared by showDialog, dismissDialog and onCreateDialog.
	 */
	public static final int PROGRESS = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QQStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterIntentReceivers();
	}

	/**
	 * The receiver is registered first so that the auth broadcast sent back after logIn reaches
	 * AuthReceiver.
	 */
	public void QQStart() {
		// 注册广播
		registerIntentReceivers();
		// 平台通知
		WebView.enablePlatformNotifications();
		// 获得授权并打开网页
		TencentOpenAPI2.logIn(QQActivity.this, "mOpenId", "get_user_info", "YOUR_APP_ID",
				"_self", "auth://tauth.qq.com/", null, null);
	}

	// 注册广播接收器
	private void registerIntentReceivers() {
		receiver = new AuthReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tencent.auth.BROWSER");

		registerReceiver(receiver, filter);
	}

	// 销毁广播接收器
	private void unregisterIntentReceivers() {
		// Skips unregistering when registration never ran, since unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Only PROGRESS builds a dialog; any other id returns null.
		switch (id) {
		case PROGRESS:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage("请求中,请稍等...");
			break;
		}
		return dialog;
	}

	/**
	 * 一个接收broadcast的内部类
	 */
	public class AuthReceiver extends BroadcastReceiver {

		private static final String TAG = "AuthReceiver";

		/*
		 * 处理授权操作，并且获取到授权的数据。
		 *
		 * @see
		 * android.content.BroadcastReceiver#onReceive(android.content.Context,
		 * android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			String access_token = bundle.getString("access_token");
			// A broadcast without an access_token is ignored: no dialog is shown and no open id is
			// requested.
			if (access_token != null) {
				// showDialog is skipped while the activity is finishing, so no window is opened
				// for an activity that is going away.
				if (!isFinishing()) {
					showDialog(PROGRESS);
				}
                // Each callback posts its work through runOnUiThread, so dialog and field changes
                // happen on the UI thread, and every outcome dismisses the PROGRESS dialog shown
                // above.
                TencentOpenAPI.openid(access_token, new Callback() {
                    @Override
                    public void onSuccess(Object obj) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            	dismissDialog(PROGRESS);
                                // The callback result is cast to OpenId, and getPlatformUser runs
                                // only after mOpenId has been set here.
                                mOpenId = ((OpenId)obj).getOpenId();
                                System.out.println(mOpenId + ":openid");
                                getPlatformUser();
                            }
                        });
                    }

                    @Override
                    public void onFail(int ret, String msg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            	dismissDialog(PROGRESS);

                            }
                        });
                    }

                    @Override
                    public void onCancel(int ret) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            	dismissDialog(PROGRESS);
                            }
                        });
                    }
                    
                });
			} 

			
		}
	}


	/**
	 * 请求已登录用户服务器返回的信息
	 */
	public void getPlatformUser() {
		final ConnectivityManager con = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = con.getActiveNetworkInfo();
		// Without an active, available network no request is sent and only a toast is shown.
		if (networkinfo != null && networkinfo.isAvailable()) {
			if (!isFinishing()) {
				showDialog(PROGRESS);
			}
			new Thread() {
				public void run() {
					// util.SplitJointStr turns the map into a request string, FatherBiz.getString
					// sends it, and FatherBiz.getResult pulls the status code from the reply.
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("g", "ql");
					data.put("gid", Game.gid);
					data.put("qid", util.readID(QQActivity.this));
					data.put("openid", mOpenId);
					try {
						String str = util.SplitJointStr(data);
						String strResult = FatherBiz.getString(str);
						int result = FatherBiz.getResult(strResult);
						// Only code 0 is parsed; session_id is URL-decoded, while uid is read as
						// an int.
						if (result == 0) {
							JSONObject obj;
							try {
								obj = new JSONObject(strResult);
								session_id = URLDecoder.decode(obj
										.getString("session_id"));
								uid = obj.getInt("uid");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						dismissDialog(PROGRESS);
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
}
