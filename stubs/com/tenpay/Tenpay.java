// Stand-in for the Tenpay payment service, which can't be had here: every order answers unpaid.
package com.tenpay;

import android.app.Activity;

public class Tenpay {
	/** Pays the order behind tokenId; true once it is paid. */
	public static boolean pay(Activity activity, String tokenId) {
		return false;
	}
}
