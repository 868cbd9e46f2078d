/*
 * Entry activity that registers a MyPay callback with Operate, starts the main flow through
 * Operate, then closes itself.
 */
package org.garleza.jhx2;

import android.app.Activity;
import android.os.Bundle;

import wxd.util.Operate;

public class kong extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MyPay myPay = new MyPay();
		Operate.setOperateGame(myPay);
		
		Operate.startMain(this);
		finish();
	}
	
}
