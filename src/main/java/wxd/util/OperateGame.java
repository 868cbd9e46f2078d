/*
 * Called after a successful payment with Conet.userName and Conet.money.
 */
package wxd.util;

/**
 * 游戏方实现的回调: 支付完成后通知游戏
 */
public interface OperateGame {
	void payFinish(String userName, String gameMoney);
}
