// Stand-in for a payment service's SDK, which can't be had here: every order answers unpaid
// to the pay page.
package myapp;

import android.app.Activity;
import android.webkit.WebView;

public class NowPayOrder {
	public NowPayOrder(Activity activity) {
	}

	public void pay(WebView webView) {
		webView.loadUrl("javascript:PayCallback('0','支付未完成')");
	}
}
