/*
 * Background service that polls for a game notice every ten minutes and posts it as a status-bar
 * notification. onCreate starts a worker thread in updateInfo that calls getNotificationInfo,
 * which sends the gid and the last stored pub_time through FatherBiz. The answer's data object
 * supplies the title, content and pub_time. The pub_time is saved in the notice_time preferences,
 * so the next request carries it. onDestroy stops the loop through the volatile isUpdate flag and
 * schedules the TimerTask to start the service again after five seconds.
 */
package wxd.backgroundInfo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import game.Game;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import wxd.biz.FatherBiz;
import wxd.util.Conet;
import wxd.util.util;
import wxd.view.R;

/**
 * 本类实现了提示游戏最新消息的提示信息
 */
public class NotificationService extends Service {
	
	private SharedPreferences sp;
	/**
	 * 游戏通知内容
	 */
	private String result;
	/**
	 * Read by the polling thread and cleared by onDestroy on the main thread; volatile makes the
	 * change visible to the loop.
	 */
	private volatile boolean isUpdate=true;
	
	/**
	 * Fired once by the Timer scheduled in onDestroy; startService on this class recreates the
	 * service, which runs onCreate again.
	 */
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			Intent mIntent = new Intent(NotificationService.this, NotificationService.class);
			startService(mIntent);
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		//初始化游戏通知信息
		updateInfo();
		// updateInfo's thread may call getTime or setTime before this assignment runs, so those
		// methods also open the preferences lazily.
		sp = getSharedPreferences("notice_time", MODE_PRIVATE);
	}
	
	/**
	 * 初始化游戏通知信息
	 */
	void updateInfo(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Repeats every ten minutes until onDestroy clears isUpdate; an answer that
					// cannot be read skips this round.
					while (isUpdate) {
						result = getNotificationInfo();
						try {
							if(result != null && result.length() > 0){
								JSONObject json = new JSONObject(result);
								// The data field holds a JSON string that is parsed a second time.
								JSONObject info = new JSONObject(json.getString("data"));
							
								String title = info.getString("title");
								String content = info.getString("content");
								String time = info.getString("pub_time");
							
								if(time != null) {
									setTime(time);
								}
								// 标题和内容都不为空时才发送通知
								if (TextUtils.isEmpty(title)
										|| TextUtils.isEmpty(content)) {
								} else {
									sendNotice(Game.packageName, Conet.FirstActivity,title, content);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						//睡眠10分钟 600000毫秒=10分钟
						Thread.sleep(600000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 通过这个函数发送提示信息
	 * @param mPackageName
	 * @param mMainActivityName
	 * @param title
	 * @param info
	 */
	@SuppressWarnings("deprecation")
	void sendNotice(String mPackageName, String mMainActivityName,String title, String info) {

		//通过manager来管理通知录
		int icon = R.drawable.notification_icon;
		CharSequence tickerText = title;
		long when = System.currentTimeMillis();

		// 创建通知录
		Notification notification = new Notification(icon, tickerText, when);

		Context context = getApplicationContext();
		CharSequence contentTitle = title;
		CharSequence contentText = info;

		Intent intent = new Intent("android.intent.action.MAIN");
		// 注册点击启动的activity
		ComponentName cname = new ComponentName(mPackageName, mMainActivityName);
		intent.setComponent(cname);
		intent.addCategory("android.intent.category.LAUNCHER");
		// Request code 1 with FLAG_CANCEL_CURRENT replaces the previous pending intent for this
		// launcher activity.
		PendingIntent contentIntent = PendingIntent.getActivity(
			getApplicationContext(), 1, intent,
			PendingIntent.FLAG_CANCEL_CURRENT);
		notification.setLatestEventInfo(context, contentTitle, contentText,contentIntent);
		//点击后自动清除通知
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		NotificationManager nm=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// The fixed id 1 makes each new notice replace the one already shown.
		nm.notify(1, notification);
	}
	
	
	/**
	 * 请求游戏公告的方法
	 * @return
	 */
	public String getNotificationInfo(){
		String strResult = "";
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("g", "msg");
		data.put("gid", Game.gid);
		// Sends the last saved pub_time, or "0" before any notice was stored.
		data.put("time",getTime());
		try {
			String params = util.SplitJointStr(data);
			// On IOException the empty string is returned, which the polling loop skips.
			strResult = FatherBiz.getString(params);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return strResult;
	}
	
	public String getTime(){
		if(sp == null) {
			sp = getSharedPreferences("notice_time", MODE_PRIVATE);
		}
		return sp.getString("time", "0");
	}
	
	public void setTime(String time){
		if(sp == null) {
			sp = getSharedPreferences("notice_time", MODE_PRIVATE);
		}
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("time", time);
		edit.commit();
	}
	
	@Override
	public void onDestroy() {
		// The polling thread exits at its next loop check, after finishing any fetch or sleep in
		// progress.
		isUpdate =false;
		//重启服务
		Timer timer = new Timer();
		//任务设置服务5秒自动重启 5000毫秒=5秒
		timer.schedule(task, 5000);
		super.onDestroy();
	}
}
