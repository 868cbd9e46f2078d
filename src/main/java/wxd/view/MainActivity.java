/*
 * Splash screen that plays a frame animation of skin images, then opens LandingActivity after six
 * seconds or on a tap. setUpView fills shared Conet state (IMEI, version, qid), starts
 * NotificationService and launches three background threads: an "open" report, a resource check
 * and the timer. The resource check posts what=2. If the server's create_time is newer than the
 * stored one, downLoadData runs biz.DownLoadData and posts what=3, and on arg1 0 UpdateLoad unzips
 * the archive into the skin folder and records the new create_time. index ensures the landing
 * screen opens at most once.
 */
package wxd.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import game.Game;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import wxd.backgroundInfo.NotificationService;
import wxd.bean.LoadData;
import wxd.biz.FatherBiz;
import wxd.biz.MainBiz;
import wxd.util.Conet;
import wxd.util.util;

public class MainActivity extends Activity {
	private LoadData loadData;
	private int index = 0;
	private ImageView iv;
	private SharedPreferences preferences;
	private MainBiz biz;
	private String showSize;
	private AnimationDrawable animation;

	/**
	 * Runs on the main thread. The message codes are: 0 timer expired, 1 start the animation, 2
	 * resource info ready, 3 download finished.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A tap and the back key also raise index, so whichever comes first stops the
				// timer from opening a second landing screen.
				if (index == 0) {
					index++;
					Intent intent = new Intent(MainActivity.this,
							LandingActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
					finish();
				}
				break;
			case 1:
				animation.start();
				break;
			case 2:
				if (loadData != null) {
					// create_time is stored as a string, and the default "0" makes any positive
					// server time trigger a download. Example: a stored "100" with a server time
					// of 120 downloads, but a server time of 100 does nothing.
					int oldTime = Integer.parseInt(preferences.getString(
							"create_time", "0"));
					if (oldTime < loadData.getCreate_time()) {
						downLoadData();
					}
				}
				break;
			case 3:
				if (msg.arg1 == 0) {
					UpdateLoad();
				}
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setBG(Conet.landBg);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setBG(Conet.portBg);
		}
		setUpView();
	}

	/**
	 * Replaces the layout's animation with one 300 ms frame per file in the orientation's skin
	 * folder, in listFiles order. A missing or empty folder returns early and keeps the layout's
	 * own background animation, which is what onResume then starts.
	 */
	public void setBG(int num) {
		iv = (ImageView) findViewById(R.id.one_iv);
		animation = (AnimationDrawable) iv.getBackground();

		String path = "";
		switch (num) {
		case 0:
			path = "/data/data/" + getPackageName() + "/skin/landscape";
			break;
		case 1:
			path = "/data/data/" + getPackageName() + "/skin/portrait";
			break;
		}

		File dir = new File(path);
		File[] files = dir.listFiles();

		if (files == null || files.length == 0) {
			return;
		}

		animation = new AnimationDrawable();
		for (int i = 0; i < files.length; i++) {
			Drawable db = Drawable.createFromPath(files[i].getPath());
			animation.addFrame(db, 300);
		}

		iv.setImageDrawable(animation);
	}

	public void setUpView() {
		util.getGameInformation(this);

		// A separate file from "userInfor.xml"; it holds the cached IMEI and the resource
		// create_time.
		preferences = getSharedPreferences("loadDate.xml", Context.MODE_PRIVATE);

		biz = new MainBiz();

		// Must follow the preferences assignment, since getImei reads them; Conet.imei and qid
		// must be set before the threads below read them.
		getImei();

		Conet.version = util.getVersion(this);

		Conet.qid = util.readID(this);

		startService(new Intent(this, NotificationService.class));

		ISLoad();

		// Fallback timer: after 6000 ms it sends what=0 so the landing screen opens without a tap.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(6000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
			}
		}.start();

		// The "open" report's response is ignored.
		new Thread() {
			public void run() {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("g", "open");
				data.put("gid", Game.gid);
				data.put("qid", Conet.qid);
				data.put("imei", Conet.imei);

				try {
					String str = util.SplitJointStr(data);
					FatherBiz.getString(str);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Counts only the first key-down of a back press, so after backing out neither the timer nor a
	 * tap navigates.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			index++;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void DoClick(View view) {
		if (index == 0) {
			index++;
			Intent intent = new Intent(this, LandingActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			finish();
		}
	}

	/**
	 * The IMEI is read from TelephonyManager only when none is cached, then saved; later launches
	 * reuse the stored value.
	 */
	public void getImei() {
		Conet.imei = preferences.getString("imei", "");
		if (Conet.imei.equals("")) {
			TelephonyManager tm = (TelephonyManager) getSystemService(Activity.TELEPHONY_SERVICE);
			Conet.imei = tm.getDeviceId();

			Editor editor = preferences.edit();
			editor.putString("imei", Conet.imei);
			editor.commit();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// On every resume, what=1 starts the animation after a 150 ms delay.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(1);
			}
		}.start();
	}

	public void ISLoad() {
		DisplayMetrics displayMetrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// Example: a 720 by 1280 display sends "720x1280".
		showSize = displayMetrics.widthPixels + "x" + displayMetrics.heightPixels;

		ConnectivityManager con = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = con.getActiveNetworkInfo();

		// Without a network the update check is skipped and only a toast is shown; with one, only
		// a zero result parses LoadData and posts what=2.
		if (networkinfo != null && networkinfo.isAvailable()) {
			new Thread() {
				public void run() {
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("g", "res");
					data.put("gid", Game.gid);
					data.put("screen", showSize);
					try {
						String str = util.SplitJointStr(data);
						String strResult = FatherBiz.getString(str);
						int result = FatherBiz.getResult(strResult);
						Message msg = new Message();
						if (result == 0) {
							loadData = biz.getLoadData(strResult);
							msg.what = 2;
							handler.sendMessage(msg);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			Toast.makeText(this, "无网络连接,请检查网络...", 2000).show();
		}
	}

	/**
	 * The return value of DownLoadData goes in arg1, and the handler unzips only when it is 0.
	 */
	public void downLoadData() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = 3;
				msg.arg1 = biz.DownLoadData(loadData.getPath());
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Extracts mile/load_data.zip from external storage into the skin folder that setBG reads, so
	 * new frames show on the next onCreate. create_time is saved after unzipping, so the next
	 * check skips the same archive.
	 */
	public void UpdateLoad() {
		String SDCard = Environment.getExternalStorageDirectory() + "";
		String dirPath = SDCard + "/" + "mile" + "/" + "load_data.zip";
		String filePath = "/data/data/" + getPackageName() + "/skin/";
		util.Unzip(dirPath, filePath);

		Editor editor = preferences.edit();
		editor.putString("create_time", loadData.getCreate_time() + "");
		editor.commit();
	}
}
