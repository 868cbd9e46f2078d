// Stand-in for the Yeepay payment plug-in, which can't be had here: an activity that answers
// every order unpaid, signed with the merchant's key the way the plug-in signs its answers.
package com.yeepay.android.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import wxd.util.Conet;
import wxd.util.YeepayUtils;

public class YeepayPlugin extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent order = getIntent();
		Intent answer = new Intent();
		String[] keys = { "returnCode", "customerNumber", "requestId", "amount", "appId", "errorMessage", "time" };
		String[] values = { "1", order.getStringExtra("customerNumber"), order.getStringExtra("requestId"),
				order.getStringExtra("amount"), "", "unpaid", String.valueOf(System.currentTimeMillis()) };
		StringBuilder message = new StringBuilder();
		for (int i = 0; i < keys.length; i++) {
			answer.putExtra(keys[i], values[i]);
			message.append(i == 0 ? "" : "$").append(values[i]);
		}
		answer.putExtra("hmac", YeepayUtils.hmacSign(message.toString(), Conet.customerKey));
		setResult(RESULT_OK, answer);
		finish();
	}
}
