// Stand-in for the game itself, which is an engine's and is not rebuilt here: a plain activity
// that Operate.startGame opens, holding the game's platform id and package name.
package game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class Game extends Activity {
	/** 本游戏在平台上的id */
	public static String gid = "1";
	public static String packageName = "org.garleza.jhx2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Game");
		setContentView(text);
	}
}
