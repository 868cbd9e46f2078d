/*
 * Exercises registration, login and quick game through the real activities against the test
 * server, typing into their fields and calling their click handlers directly. Success shows as a
 * started Game activity plus the value of Conet.userName, and failure as the latest toast text.
 * The userInfor.xml preferences show what stays on the device: the user name is stored encoded,
 * and the password only while the remember box is checked.
 */
package wxd.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wxd.TestPlatform.await;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import game.Game;
import wxd.TestPlatform;
import wxd.biz.FatherBiz;
import wxd.util.Conet;
import wxd.util.util;

/** Register, login and quick game against the platform server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Rule
	public TestPlatform platform = new TestPlatform();

	@Test
	public void registerStoresAccountAndRefusesTakenName() {
		LoginActivity register = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(register, R.id.main_EVuserName, "player1");
		type(register, R.id.main_EVpassWord, "secret1");
		// login is the click handler; null stands in place of the clicked view.
		register.login(null);
		// The server's answer arrives asynchronously, so the test waits for Game to start instead
		// of asserting at once.
		awaitStarted(register, Game.class);
		assertEquals("player1", Conet.userName);
		String stored = RuntimeEnvironment.getApplication().getSharedPreferences("userInfor.xml", 0).getString("userName", "");
		// The stored name must be present but not readable as player1, which fits the ParseData
		// encoding.
		assertFalse(stored.isEmpty() || stored.contains("player1"));

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(again, R.id.main_EVuserName, "player1");
		type(again, R.id.main_EVpassWord, "other12");
		// The same name with another password must still be refused, because the server already
		// holds the account.
		again.login(null);
		awaitToast("用户名已被占用");
	}

	@Test
	public void registerRulesRefuseBadNamesAndPasswords() {
		LoginActivity register = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each row gives a name, a password and the expected toast; the rows cover empty fields, a
		// short or spaced name, a name equal to the password, and passwords that are too short or
		// too long.
		String[][] cases = { { "", "secret1", "用户名不能为空" }, { "player2", "", "密码不能为空" },
				{ "ab", "secret1", "用户名格式不正确" }, { "bad name", "secret1", "用户名格式不正确" },
				{ "player2", "player2", "用户名与密码不能一致" }, { "player2", "12345", "密码长度必须大于6位" },
				{ "player2", "123456789012345678901", "密码长度必须大于6位,小于20位" } };
		for (String[] c : cases) {
			type(register, R.id.main_EVuserName, c[0]);
			type(register, R.id.main_EVpassWord, c[1]);
			register.login(null);
			// These checks toast without waiting for the server, so the latest toast can be read
			// at once.
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// The helpers accept the boundary values, such as a 4-character name and 6- and
		// 20-character passwords.
		assertTrue(util.checkUserName("test_account") && util.checkPassWord("123456") && util.checkPassWord("12345678901234567890"));
	}

	@Test
	public void loginRemembersAccountAndRefusesWrongPassword() throws Exception {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("g", "r");
		data.put("username", "player3");
		data.put("password", "secret3");
		// The account is created directly through FatherBiz, and result 0 means success, so only
		// the login screen is under test.
		assertEquals(0, FatherBiz.getResult(FatherBiz.getString(util.SplitJointStr(data))));

		LandingActivity login = Robolectric.buildActivity(LandingActivity.class).setup().get();
		type(login, R.id.landing_EVuserName, "player3");
		type(login, R.id.landing_EVpassWord, "secret3");
		login.startLanding(null);
		awaitStarted(login, Game.class);
		assertEquals("player3", Conet.userName);

		// A fresh LandingActivity must fill in the saved name and password, which shows both were
		// remembered.
		LandingActivity restarted = Robolectric.buildActivity(LandingActivity.class).setup().get();
		assertEquals("player3", text(restarted, R.id.landing_EVuserName));
		assertEquals("secret3", text(restarted, R.id.landing_EVpassWord));
		type(restarted, R.id.landing_EVpassWord, "wrong3");
		restarted.startLanding(null);
		// A wrong password must bring Conet.LAND_NOTSUCESS from the server's refusal.
		awaitToast(Conet.LAND_NOTSUCESS);

		((CheckBox) restarted.findViewById(R.id.login_remember_password)).setChecked(false);
		// With the remember box cleared, a successful login must leave an empty stored password.
		type(restarted, R.id.landing_EVpassWord, "secret3");
		restarted.startLanding(null);
		// The login screen finishing marks the successful login here.
		await("login", restarted::isFinishing);
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("userInfor.xml", 0).getString("passWord", ""));
	}

	@Test
	public void loginToastsEmptyFieldsAndUnreachableServer() {
		LandingActivity login = Robolectric.buildActivity(LandingActivity.class).setup().get();
		type(login, R.id.landing_EVuserName, "");
		login.startLanding(null);
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.landing_EVuserName, "player4");
		type(login, R.id.landing_EVpassWord, "");
		login.startLanding(null);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

		// Stopping the server makes the request fail, and the screen must show Conet.HTTP_WRONG.
		platform.server.stop();
		type(login, R.id.landing_EVpassWord, "secret4");
		login.startLanding(null);
		awaitToast(Conet.HTTP_WRONG);
	}

	@Test
	public void quickGameMakesAccountOnceThenReusesIt() {
		QuickGameActivity first = Robolectric.buildActivity(QuickGameActivity.class).setup().get();
		// The quick account is fetched asynchronously, so the test waits until its name appears.
		await("quick account", () -> !text(first, R.id.quick_game_tvUserName).isEmpty());
		String name = text(first, R.id.quick_game_tvUserName);

		// A second screen must show the same name and password, so the account is made only once
		// and then kept.
		QuickGameActivity later = Robolectric.buildActivity(QuickGameActivity.class).setup().get();
		assertEquals(name, text(later, R.id.quick_game_tvUserName));
		assertEquals(text(first, R.id.quick_game_tvPassWord), text(later, R.id.quick_game_tvPassWord));

		later.SaveUserClick(null);
		// SaveUserClick starts an activity whose sms_body contains the account name.
		assertTrue(shadowOf(later).getNextStartedActivity().getStringExtra("sms_body").contains(name));
		later.LoginClick(null);
		// getNextStartedActivity removes each intent it returns, so every check sees the newest
		// button's start.
		assertEquals(LoginActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
		later.LandingClick(null);
		assertEquals(LandingActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());

		QuickGameActivity go = Robolectric.buildActivity(QuickGameActivity.class).setup().get();
		// A third screen logs in with the kept account and starts Game under that name.
		go.GoGameClick(null);
		awaitStarted(go, Game.class);
		assertEquals(name, Conet.userName);
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The toast may follow an answer from the server, so this polls through await instead of
	 * reading once.
	 */
	static void awaitToast(String text) {
		await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * peek leaves the intent queued, and the condition holds only when the next started activity
	 * is of the given class.
	 */
	static void awaitStarted(Activity activity, Class<?> started) {
		await(started.getSimpleName(), () -> {
			Intent intent = shadowOf(activity).peekNextStartedActivity();
			return intent != null && started.getName().equals(intent.getComponent().getClassName());
		});
	}
}
