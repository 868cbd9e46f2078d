/*
 * Implements the OperateGame payment callback; payFinish ignores both its arguments.
 */
package org.garleza.jhx2;

import wxd.util.OperateGame;

public class MyPay implements OperateGame {

	@Override
	public void payFinish(String userName, String gameMoney) {
		
	}
	
}
