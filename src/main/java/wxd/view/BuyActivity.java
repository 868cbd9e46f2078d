/*
 * Hosts the recharge flow: a WebView loads the bundled local.html page and exposes this activity
 * to its script under the name "pay". The page then calls back into the public methods to pick a
 * game, server and amount, or to start a payment. Game and server lists are fetched on worker
 * threads and handed to handler, which turns them into name arrays. Page requests are posted to
 * pageHandler, which shows choice dialogs and reports each pick back through javascript: URLs.
 * init pushes the current user, game and server into the page after it loads and after each server
 * list arrives, and order strings from the page are split on underscores into the shared Conet
 * fields before a payment channel starts.
 */
package wxd.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.yeepay.android.plugin.YeepayPlugin;

import game.Game;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import myapp.NowPayOrder;

import wxd.bean.GameInformation;
import wxd.bean.GameServer;
import wxd.biz.FatherBiz;
import wxd.biz.PayBiz;
import wxd.util.Conet;
import wxd.util.MyTenpayUtil;
import wxd.util.ParseData;
import wxd.util.YeepayUtils;
import wxd.util.util;

public class BuyActivity extends Activity {
	private PayBiz biz;
	/**
	 * Index i of game_name or server_name names entry i of gameList or gameServeList, so a dialog
	 * choice index can be used on the list directly; dataMoney keeps the amount options last shown
	 * so the click listener reads from the same array.
	 */
	private String[] game_name,server_name,dataMoney;
	private AlertDialog.Builder gnBuilder,seBuilder,moneyBuilder,messageBuilder;
	/**
	 * Static and written by the worker threads in getGameList and getGameServeList, then read on
	 * the main thread by both handlers and by init.
	 */
	public static ArrayList<GameInformation> gameList = null;
	public static ArrayList<GameServer> gameServeList = null;
	private WebView webview;
	private SharedPreferences pf;
	/**
	 * Dialog id handed to showDialog, dismissDialog and onCreateDialog.
	 */
	private final int progressDialog = 0;
	private TextView tvTitle,tvDoing;
	/**
	 * Receives fetch results on the main thread; arg1 carries the FatherBiz result code, where -1
	 * and 1 show an error toast and leave the name arrays untouched, and any other value rebuilds
	 * the names for what 1 (games) or what 2 (servers, followed by init). The progress dialog is
	 * dismissed first in every case.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			dismissDialog(progressDialog);
			if(msg.arg1 == -1){
				Toast.makeText(BuyActivity.this, Conet.HTTP_WRONG, 2000).show();
			}else if(msg.arg1==1){
				Toast.makeText(BuyActivity.this, "服务器繁忙..请稍后再试", 2000).show();
			}else{
				int num = 0;
				switch(msg.what){
				case 1:
					if(null!=gameList&&gameList.size()>0){
						num = gameList.size();
						game_name = new String[num];
						for(int i=0;i<num;i++){
							game_name[i] = gameList.get(i).getGameName();
						}
					}
					break;
				case 2:
					if(null!=gameServeList&&gameServeList.size()>0){
						num = gameServeList.size();
						server_name = new String[num];
						for(int i=0; i<num;i++){
							server_name[i] = gameServeList.get(i).getName();
						}
						// Re-run so the page receives the server whose sid equals Conet.sid from
						// the freshly loaded list.
						init();
					}
					break;
				}
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must precede setContentView, because a window feature cannot be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy);
		setUpView();
	}
	
	/**
	 * ClickGame, ClickServer, HowMoney and ClickAlert are reached from page script, which calls on
	 * a bridge thread; they only post to pageHandler so the dialogs are built on the thread that
	 * created it.
	 */
	public void ClickGame(String idText){
		Message msg = new Message();
		msg.obj = idText;
		msg.what = 0;
		pageHandler.sendMessage(msg);
	}
	
	public void ClickServer(String idText){
		Message msg = new Message();
		msg.obj = idText;
		msg.what = 1;
		pageHandler.sendMessage(msg);
	}
	
	/**
	 * Both strings travel in one array: [0] is the amount spec for util.getHowMoney, [1] the
	 * currently selected amount text.
	 */
	public void HowMoney(String money,String idText){
		Message msg = new Message();
		String[] obj = {money,idText};
		msg.obj = obj;
		msg.what = 2;
		pageHandler.sendMessage(msg);
	}
	
	public void ClickAlert(String message){
		Message msg = new Message();
		msg.obj = message;
		msg.what = 3;
		pageHandler.sendMessage(msg);
	}
	/**
	 * Runs on the main thread; what 0 to 3 open dialogs for page requests, and what 4 updates the
	 * header on behalf of ChangeTextView.
	 */
	private Handler pageHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
                int gamePosition = 0;
				// idText must be decimal integer text or parseInt throws. A value of 0 keeps the
				// first row checked; otherwise the last game whose gid equals it is preselected,
				// so gid 7 found at index 2 gives gamePosition 2.
				String idText = (String)msg.obj;
				int id = Integer.parseInt(idText);
				if(id != 0 && gameList != null){
					int num = gameList.size();
					for(int i=0;i<num;i++){
						if(id == gameList.get(i).getGid()){
							gamePosition = i;
						}
					}
				}
				gnBuilder.setTitle("选择游戏列表");
				gnBuilder.setSingleChoiceItems(game_name, gamePosition, new DialogInterface.OnClickListener(){
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						GameInformation gameInfor = gameList.get(which);
						// Every value goes through jsString so quotes or markup in a name cannot
						// end the single-quoted script literal; choosing a game also starts
						// fetching that game's servers.
						webview.loadUrl("javascript:ClickGameCallback('"+jsString(gameInfor.getGid())+"','"+jsString(gameInfor.getGameName())+"','"+jsString(gameInfor.getExchange())+"','"+jsString(gameInfor.getCurrency())+"','"+jsString(gameInfor.getHas_pay_rate())+"')");
						getGameServeList(gameList.get(which).getGid()+"");
						dialog.dismiss();
					}
				}).create().show();
				break;
			case 1:
				// getGameServeList empties this list before fetching, so it is also empty while a
				// server request is still running or when the request gave no list.
				if(gameServeList.size() == 0){
					Toast.makeText(BuyActivity.this, "无区服信息,请选择其他游戏充值.", 2000).show();
					break;
				}
                int serverPosition = 0;
				String serverIdText = (String)msg.obj;
				int serverId = Integer.parseInt(serverIdText);
				if(serverId != 0){
					int num = gameServeList.size();
					for(int i=0;i<num;i++){
						if(serverId == gameServeList.get(i).getCode()){
							serverPosition = i;
						}
					}
				}
				seBuilder.setTitle("选择服务器列表");
				seBuilder.setSingleChoiceItems(server_name, serverPosition, new DialogInterface.OnClickListener(){
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						GameServer gameServer = gameServeList.get(which);
						webview.loadUrl("javascript:ClickServerCallback('"+jsString(gameServer.getCode())+"','"+jsString(gameServer.getName())+"')");
						dialog.dismiss();
					}
				}).create().show();
				break;
			case 2:
				// moneyPosition ends as the last option equal to the current amount text, or 0 if
				// none match.
				String[] obj = (String[])msg.obj;
				String money = obj[0];
				String moneyText = obj[1];
				moneyBuilder.setTitle("选择支付金额");
				int moneyPosition = 0;
				String[] data =  util.getHowMoney(money);
				int length = data.length;
				for(int i=0;i<length;i++){
					if(data[i].equals(moneyText)){
						moneyPosition = i;
					}
				}
				// For the literal account name test_account, the options are copied and a 0.01
				// entry is appended at index length; for any other user the array from getHowMoney
				// is used as is.
				dataMoney = new String[length+1];
				if(Conet.userName.equals("test_account")){
					for(int i=0;i<length;i++){
						dataMoney[i] = data[i];
					}
					dataMoney[length] ="0.01";
				}else{
					dataMoney = data;
				}
				moneyBuilder.setSingleChoiceItems(dataMoney, moneyPosition, new DialogInterface.OnClickListener(){
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reads the field, so the index refers to the array this dialog was built
						// from.
						webview.loadUrl("javascript:HowMoneyCallback('"+jsString(dataMoney[which])+"')");
						dialog.dismiss();
					}
				}).create().show();
				break;
			case 3:
				String message = (String)msg.obj;
				messageBuilder.setMessage(message).setTitle("提示").setPositiveButton("确定", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				}).create().show();
				break;
			case 4:
				tvTitle.setText((String)msg.obj);
				// Highlights one step of the fixed progress line by character offsets: arg1 1
				// colours 0 to 6 (01订单填写), 2 colours 9 to 15 (02订单确认, since each " > " takes
				// three), and 3 colours 18 to 24 (03完成充值); any other value leaves both at 0, so
				// nothing is coloured.
				int start = 0,end=0;
				switch(msg.arg1){
				case 1:
					start=0;
					end=6;
					break;
				case 2:
					start=9;
					end=15;
					break;
				case 3:
					start=18;
					end=24;
					break;
				}
				SpannableStringBuilder style=new SpannableStringBuilder("01订单填写 > 02订单确认 > 03完成充值");  
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tvColor)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
				tvDoing.setText(style);
				break;
			}
			
		}
		
	};
	
	/**
	 * Order matters: the header is set first, then the WebView with the pay bridge and local page,
	 * then the user name and dialog builders, and last the two fetches whose results need those
	 * builders. onPageFinished calls init so the page gets the user once it has loaded.
	 */
	public void setUpView(){
		tvTitle = (TextView)findViewById(R.id.buy_top_tvTitle);
		tvDoing = (TextView)findViewById(R.id.buy_top_tvDoing);
		ChangeTextView("充值中心","1");
		webview = (WebView)findViewById(R.id.webview);
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webview.requestFocus(WebView.FOCUS_DOWN | WebView.FOCUS_UP);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true); 
        // Exposes the public methods of this activity to page script as pay.
        webview.addJavascriptInterface(this,"pay");
        String filePath = "file:///android_asset/local.html";
 		webview.loadUrl(filePath);

       	webview.setWebViewClient(new WebViewClient(){

				@Override
				public void onPageFinished(WebView view, String url) {
					init();
				}
				
			});
		biz = new PayBiz();
		pf = getSharedPreferences("userInfor.xml",MODE_PRIVATE);
		try {
			// The stored name is decoded by ParseData.deciphering; on a ClassNotFoundException or
			// IOException the error is only logged and Conet.userName keeps its previous value.
			Conet.userName = ParseData.deciphering(pf.getString("userName", ""));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		gnBuilder = new AlertDialog.Builder(this);
		seBuilder = new AlertDialog.Builder(this);
		moneyBuilder = new AlertDialog.Builder(this);
		messageBuilder = new AlertDialog.Builder(this);
		getGameList();
		// Servers for Game.gid are requested up front so the current server can be shown before
		// any game is picked.
		getGameServeList(Game.gid);
	}
	
	/**
	 * Called after page load and after each server list arrives, so it may run more than once;
	 * each callback overwrites the page's earlier values. The game callback here passes four
	 * values, without has_pay_rate.
	 */
	public void init(){
		webview.loadUrl("javascript:UserCallback('"+jsString(Conet.userName)+"')");
		if(Conet.gameInfor!=null){
			webview.loadUrl("javascript:ClickGameCallback('"+jsString(Conet.gameInfor.getGid())+"','"+jsString(Conet.gameInfor.getGameName())+"','"+jsString(Conet.gameInfor.getExchange())+"','"+jsString(Conet.gameInfor.getCurrency())+"')");
		}
		if(null!=gameServeList){
			GameServer gameServer = null;
			for(int i=0;i<gameServeList.size();i++){
				// The last server whose sid equals Conet.sid wins; if none matches, no server
				// callback is sent.
				if(gameServeList.get(i).getSid()==Conet.sid){
					gameServer = gameServeList.get(i);
				}
			}
			if(null!=gameServer)
				webview.loadUrl("javascript:ClickServerCallback('"+jsString(gameServer.getCode())+"','"+jsString(gameServer.getName())+"')");
		}
	}

	private static String jsString(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
					|| c == '%' || c < 0x20 || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	
   /**
    * 获取游戏列表
    */
	public void getGameList(){
		// Without an active, available network, only a toast is shown and gameList stays as it
		// was.
		ConnectivityManager con = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = con.getActiveNetworkInfo();
        if(networkinfo==null||!networkinfo.isAvailable()){
        	Toast.makeText(getApplicationContext(), "无网络连接,请检查网络...", 2000).show();
        }else{
			new Thread(){

				@Override
				public void run() {
					// Asks for the first page of up to 20 games (g=als). gameList is replaced only
					// when the result is 0, but the message is sent for any result so handler can
					// report it; an IOException is logged and nothing is sent.
					HashMap<String,String> data = new HashMap<String,String>();
					data.put("g", "als");
					data.put("page","1");
					data.put("limit","20");
					try {
						String str = util.SplitJointStr(data);
						String strResult = FatherBiz.getString(str);
						int result = FatherBiz.getResult(strResult);
						Message msg = new Message();
						msg.arg1=result;
						if(result==0){
							gameList = biz.getGameList(strResult);
						}
						msg.what=1;
						handler.sendMessage(msg);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
        }
	}
	
	/**
	 * 获取游戏服务器列表
	 * @param GameGid 游戏唯一标识
	 */
	public void getGameServeList(final String GameGid){
		// Cleared before the network check so servers from a previously chosen game are not
		// offered.
		gameServeList = new ArrayList<GameServer>();
		ConnectivityManager con = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = con.getActiveNetworkInfo();
		if(networkinfo==null||!networkinfo.isAvailable()){
        	Toast.makeText(getApplicationContext(), "无网络连接,请检查网络...", 2000).show();
        }else{
        	// Shown here and dismissed by handler when the what 2 message arrives.
        	showDialog(progressDialog);
			new Thread(){

				@Override
				public void run() {
					HashMap<String,String> data = new HashMap<String,String>();
					data.put("g", "psl");
					data.put("gid", GameGid);
					
					try {
						String str = util.SplitJointStr(data);
						String strResult = FatherBiz.getString(str);
						int result = FatherBiz.getResult(strResult);
						Message msg = new Message();
						msg.arg1=result;
						if(result==0){
							// Same result handling as getGameList: the list is replaced only on
							// result 0, and the message is sent for any result that comes back.
							gameServeList = biz.getGameServeList(strResult);
						}
						msg.what=2;
						handler.sendMessage(msg);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
        }
	}
	
	public void startTenpay(String data){
		String mTokenId = "";
		// The page passes underscore-joined order text. With at least six fields, field 0 is the
		// order id, 2 the details name, 3 the uid and 5 the token, and Conet.money ends as field
		// 4. With fewer fields, Conet is untouched and an empty token goes to payAction.
		String[] orderInfor = data.split("_");
		if(orderInfor.length>=6){
			Conet.orderID = orderInfor[0];
			Conet.money = orderInfor[1];
			Conet.detailsName = orderInfor[2];
			Conet.uid = orderInfor[3];
			Conet.money = orderInfor[4];
			mTokenId = orderInfor[5];
		}
        MyTenpayUtil mtUtil = new MyTenpayUtil(BuyActivity.this,webview);
        mtUtil.payAction(mTokenId);
	}
	
	public void startFunction(String data){
		// Needs at least five fields but uses only the first four: order id, money, details name
		// and uid. Shorter input keeps the previous Conet values.
		String[] orderInfor = data.split("_");
		if(orderInfor.length>=5){
			Conet.orderID = orderInfor[0];
			Conet.money = orderInfor[1];
			Conet.detailsName = orderInfor[2];
			Conet.uid = orderInfor[3];
		}
		NowPayOrder pay = new NowPayOrder(this);
		pay.pay(webview);
	}
	
	
	public void StartYiBao(String data){
		String[] orderInfor = data.split("_");
		if(orderInfor.length>=5){
			Conet.orderID = orderInfor[0];
			Conet.money = orderInfor[1];
			Conet.detailsName = orderInfor[2];
			Conet.uid = orderInfor[3];
		}
		// Starts the bank card channel in the live environment with a blank description.
		pay(Conet.orderID,Conet.money,Conet.detailsName," ","CH_BANK","ENV_LIVE");
	}
	
	
	/** 
	* @param requestId :商户订单号
	* @param amount    :支付金额
	* @param productName  :商品名称
	* @param productDesc   :商品说明
	* @param support    :支付产品，如CH_BANK
	* @param environment :运行环境，如ENV_LIVE
	 */
 	public void pay(String requestId, String amount, String productName,
			String productDesc,String support,String environment) {
		// The same time string goes into both the extra and the signed text, so the plugin can
		// rebuild the message from the extras. The signed text joins customerNumber, requestId,
		// amount, productName and time with $, as in C$O1$10$Gold$T, keyed with Conet.customerKey.
		String time = System.currentTimeMillis()+"";
		Intent intent = new Intent(this, YeepayPlugin.class);
		//商编
		intent.putExtra("customerNumber", Conet.customerNumber);
		//商户订单号
		intent.putExtra("requestId", requestId);
		//支付金额
		intent.putExtra("amount", amount);
		//商品名称
		intent.putExtra("productName", productName);
		//记录当前时间戳
		intent.putExtra("time", time);
		//商品描述
		intent.putExtra("productDesc", productDesc);
		//支付产品
		intent.putExtra("support", support);
		//环境
		intent.putExtra("environment", environment);
		StringBuilder hmacMesg = new StringBuilder();
		hmacMesg.append(Conet.customerNumber).append("$");
		hmacMesg.append(requestId).append("$");
		hmacMesg.append(amount).append("$");
		hmacMesg.append(productName).append("$");
		hmacMesg.append(time);
		//计算hmac
		String hmac = YeepayUtils.hmacSign(hmacMesg.toString(), Conet.customerKey);
		intent.putExtra("hmac", hmac);
		//调起插件,数据回调至onActivityResult
        startActivityForResult(intent, PAY_REQUEST_CODE);
 
	}
 	
	/**
	 * Request code for the YeepayPlugin launch in pay.
	 */
	public static final int PAY_REQUEST_CODE = 205;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A missing result intent is treated as a cancelled payment.
		if(data==null){
			Toast.makeText(this, "您取消的此次交易", 2000).show();
		}else{
		Bundle mBundle=data.getExtras();
		String returnCode=mBundle.getString("returnCode");
		String customerNumber=mBundle.getString("customerNumber");
		String requestId=mBundle.getString("requestId");
		String amount=mBundle.getString("amount");
		String appId=mBundle.getString("appId");
		String errMsg=mBundle.getString("errorMessage");
		// Null becomes empty so the rebuilt text matches what was signed instead of containing the
		// word null.
		if(errMsg==null){
			errMsg = "";
		}
		String time=mBundle.getString("time");
		String hmac=mBundle.getString("hmac");
		
		// The reply is verified by rebuilding
		// returnCode$customerNumber$requestId$amount$appId$errorMessage$time and signing it with
		// the same key; only a matching hmac lets a result reach the page.
		StringBuilder hmacMesg = new StringBuilder();
		hmacMesg.append(returnCode).append("$");
		hmacMesg.append(customerNumber).append("$");
		hmacMesg.append(requestId).append("$");
		hmacMesg.append(amount).append("$");
		hmacMesg.append(appId).append("$");
		hmacMesg.append(errMsg).append("$"); 
		hmacMesg.append(time);
		String realHmac=YeepayUtils.hmacSign(hmacMesg.toString(), Conet.customerKey);
		if(hmac == null){
			Toast.makeText(this, "您取消的此次交易", 2000).show();
			return;
		}

		if (hmac.equals(realHmac)) {
			// Return code 0 means success: the game hook, if set, gets the user and amount before
			// the page receives PayCallback 1, and any other code sends PayCallback 0.
			if (returnCode.equals("0")) {
				if(null!=Conet.operateGame){
					Conet.operateGame.payFinish(Conet.userName, Conet.money);
				}
				webview.loadUrl("javascript:PayCallback('1','支付成功')");
			} else {
				webview.loadUrl("javascript:PayCallback('0','支付失败')");
				
			}
		}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only the progressDialog id yields a dialog; other ids return null.
		Dialog dialog = null;
		switch(id){
		case progressDialog:
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage("努力加载中..请稍后..");
			break;
		}
		return dialog;
	}

	public void CancelClick(View view){
		finish();
	}
	
	/**
	 * index must be integer text; it selects the highlighted step in pageHandler case 4.
	 */
	public void ChangeTextView(String title,String index){
		Message msg = new Message();
		msg.what = 4;
		msg.obj = title;
		msg.arg1 = Integer.parseInt(index);
		pageHandler.sendMessage(msg);
	}
	
	public void finishFunction(){
		finish();
	}
}
