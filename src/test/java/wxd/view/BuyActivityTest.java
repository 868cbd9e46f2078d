/*
 * Opens BuyActivity with the encoded user name buyer stored and waits for its game and server
 * lists. It then calls the page's JavaScript bridge methods directly and reads the page's last
 * loaded URL to see what each callback sent. It covers the choice dialogs, the three channels
 * answering unpaid, and the Yeepay check that only a correctly signed success reaches OperateGame.
 * It also covers the offline case and the extra test amount.
 */
package wxd.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wxd.TestPlatform.await;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.yeepay.android.plugin.YeepayPlugin;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import wxd.TestPlatform;
import wxd.util.Conet;
import wxd.util.Operate;
import wxd.util.ParseData;
import wxd.util.YeepayUtils;

/** The pay centre: the lists, the choice dialogs and the three payment channels. */
@RunWith(RobolectricTestRunner.class)
public class BuyActivityTest {
	@Rule
	public TestPlatform platform = new TestPlatform();
	private BuyActivity buy;
	private WebView page;

	@Before
	public void openPayCentre() throws Exception {
		// Conet fields are static and outlive a test, so they are reset before each one.
		Conet.gameInfor = null;
		Conet.sid = 0;
		// The name is stored through ParseData.encryption, because the activity decodes it before
		// passing it to the page.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfor.xml", 0).edit()
				.putString("userName", ParseData.encryption("buyer")).commit();
		buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
		page = buy.findViewById(R.id.webview);
		// The lists are private fields filled asynchronously, so the test reads them by
		// reflection.
		await("game and server lists", () -> ReflectionHelpers.getField(buy, "game_name") != null
				&& ReflectionHelpers.getField(buy, "server_name") != null);
	}

	@Test
	public void listsGamesServersAmountsAndEachChannelAnswersUnpaid() {
		// Once loading is done, the page's last call carries the decoded user name.
		assertEquals("javascript:UserCallback('buyer')", shadowOf(page).getLastLoadedUrl());

		buy.ClickServer("0");
		// choose(2) picks the third of three servers, and the callback carries that server's 3 and
		// its name.
		assertArrayEquals(new String[] { "游戏1 1区", "游戏1 2区", "游戏1 3区" }, choose(2));
		assertEquals("javascript:ClickServerCallback('3','游戏1 3区')", shadowOf(page).getLastLoadedUrl());

		buy.ClickGame("0");
		// The game picker lists 20 games; picking the second sends game 2's fields to the page.
		assertEquals(20, choose(1).length);
		assertEquals("javascript:ClickGameCallback('2','游戏2','20','元宝','1')", shadowOf(page).getLastLoadedUrl());
		// Picking a game reloads the server list for that game asynchronously, so the test waits
		// for game 2's first server.
		await("game 2's servers", () -> "游戏2 1区".equals(((String[]) ReflectionHelpers.getField(buy, "server_name"))[0]));

		// HowMoney offers the comma-split amounts, and picking index 0 sends 10.
		buy.HowMoney("10,30,50", "30");
		assertArrayEquals(new String[] { "10", "30", "50" }, choose(0));
		assertEquals("javascript:HowMoneyCallback('10')", shadowOf(page).getLastLoadedUrl());

		buy.StartYiBao("O1_10_2-1_buyer_notice");
		Intent order = shadowOf(buy).getNextStartedActivityForResult().intent;
		// The plugin runs with the order intent, and its result is fed back unpaid, which must
		// report failure.
		YeepayPlugin plugin = Robolectric.buildActivity(YeepayPlugin.class, order).setup().get();
		shadowOf(buy).receiveResult(order, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		assertEquals("javascript:PayCallback('0','支付失败')", shadowOf(page).getLastLoadedUrl());

		// Clearing the page first shows that the Tenpay failure callback is new, since its text
		// matches the Yeepay one.
		page.loadUrl("about:blank");
		buy.startTenpay("O2_10_2-1_buyer_10_T2");
		assertEquals("javascript:PayCallback('0','支付失败')", shadowOf(page).getLastLoadedUrl());

		buy.startFunction("O3_10_2-1_buyer_notice");
		// The third channel reports an unfinished payment rather than a failed one.
		assertEquals("javascript:PayCallback('0','支付未完成')", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void onlyASignedPaidYeepayAnswerReachesPayFinish() {
		List<String> paid = new ArrayList<String>();
		// Each payFinish call is recorded as name:money, so the test can count calls and see their
		// arguments.
		Operate.setOperateGame((userName, money) -> paid.add(userName + ":" + money));
		buy.StartYiBao("O4_30_1-1_buyer_notice");
		Intent order = shadowOf(buy).getNextStartedActivityForResult().intent;
		// The message joins, with $, the returnCode, customerNumber, requestId, amount and appId,
		// then an empty field and the time, matching the answer built below.
		String message = "0$" + Conet.customerNumber + "$O4$30$app$$1";

		// An hmac made with another key must be rejected, leaving payFinish uncalled.
		shadowOf(buy).receiveResult(order, Activity.RESULT_OK, answer(YeepayUtils.hmacSign(message, "another-key")));
		assertTrue(paid.isEmpty());
		// Signed with Conet.customerKey, the same answer reaches payFinish once with buyer and 30,
		// and the page hears of success.
		shadowOf(buy).receiveResult(order, Activity.RESULT_OK, answer(YeepayUtils.hmacSign(message, Conet.customerKey)));
		assertEquals(List.of("buyer:30"), paid);
		assertEquals("javascript:PayCallback('1','支付成功')", shadowOf(page).getLastLoadedUrl());

		// A cancelled result only shows a toast.
		shadowOf(buy).receiveResult(order, Activity.RESULT_CANCELED, null);
		assertEquals("您取消的此次交易", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreachableServerClosesTheLoadingDialogAndGamePickerStillOpens() {
		// With the server down and the static gameList cleared, nothing left from earlier tests
		// can fill the lists.
		platform.server.stop();
		BuyActivity.gameList = null;
		BuyActivity offline = Robolectric.buildActivity(BuyActivity.class).setup().get();
		await("error toast", () -> Conet.HTTP_WRONG.equals(ShadowToast.getTextOfLatestToast()));
		// The loading dialog must be closed once the request fails.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The game picker must still open with no list loaded.
		offline.ClickGame("2");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void amountListOffersTheTestAmountToTheTestAccount() {
		// test_account is offered 0.01 after the page's amounts, and picking it sends 0.01.
		Conet.userName = "test_account";
		buy.HowMoney("10,30", "30");
		assertArrayEquals(new String[] { "10", "30", "0.01" }, choose(2));
		assertEquals("javascript:HowMoneyCallback('0.01')", shadowOf(page).getLastLoadedUrl());
	}

	private Intent answer(String hmac) {
		Intent answer = new Intent();
		// Builds a Yeepay result intent whose fields match the signed message, with the given hmac
		// added.
		String[] keys = { "returnCode", "customerNumber", "requestId", "amount", "appId", "time", "hmac" };
		String[] values = { "0", Conet.customerNumber, "O4", "30", "app", "1", hmac };
		for (int i = 0; i < keys.length; i++) {
			answer.putExtra(keys[i], values[i]);
		}
		return answer;
	}

	/** Shows the dialog the page asked for, picks item which, and returns all its items. */
	private String[] choose(int which) {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The items are read before the click, because clicking an item may dismiss the dialog.
		CharSequence[] items = shadowOf(dialog).getItems();
		shadowOf(dialog).clickOnItem(which);
		String[] names = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			names[i] = items[i].toString();
		}
		return names;
	}
}
