/*
 * Gives the game side static entry points: it registers the game's OperateGame in Conet and starts
 * either the platform's MainActivity or the Game activity from a given activity.
 */
package wxd.util;

import android.app.Activity;
import android.content.Intent;

import game.Game;
import wxd.view.MainActivity;

/**
 * 游戏与平台之间的入口
 */
public class Operate {

	public static void setOperateGame(OperateGame operateGame) {
		Conet.operateGame = operateGame;
	}

	/** 打开平台的启动画面 */
	public static void startMain(Activity activity) {
		activity.startActivity(new Intent(activity, MainActivity.class));
	}

	/** 登陆成功后进入游戏 */
	public static void startGame(Activity activity) {
		activity.startActivity(new Intent(activity, Game.class));
	}
}
