/*
 * Passes a token id to Tenpay.pay and reports the outcome to the page through its JavaScript
 * PayCallback function, with status 1 or 0.
 */
package wxd.util;

import android.app.Activity;
import android.webkit.WebView;

import com.tenpay.Tenpay;

/**
 * 财付通支付: 把订单交给财付通, 再把结果告诉页面
 */
public class MyTenpayUtil {
	private Activity activity;
	private WebView webview;

	public MyTenpayUtil(Activity activity, WebView webview) {
		this.activity = activity;
		this.webview = webview;
	}

	public void payAction(String tokenId) {
		if (Tenpay.pay(activity, tokenId)) {
			// The game hears of the payment before the page does, and only if it registered an
			// OperateGame.
			if (null != Conet.operateGame) {
				Conet.operateGame.payFinish(Conet.userName, Conet.money);
			}
			webview.loadUrl("javascript:PayCallback('1','支付成功')");
		} else {
			webview.loadUrl("javascript:PayCallback('0','支付失败')");
		}
	}
}
