/*
 * Robolectric test of QQ sign-in in QQActivity through the stubbed SDK. The test waits for the
 * platform session, then asks the server itself for the uid of the same openid and expects it to
 * match. Last, it sends a failed sign-in broadcast that carries no token and checks that the
 * openid is kept.
 */
package wxd.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static wxd.TestPlatform.await;

import android.content.Intent;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import wxd.TestPlatform;
import wxd.biz.FatherBiz;
import wxd.util.util;

@RunWith(RobolectricTestRunner.class)
public class QQActivityTest {
	@Rule
	public TestPlatform platform = new TestPlatform();

	@Test
	public void signInEndsWithPlatformSessionForTheOpenId() throws Exception {
		QQActivity qq = Robolectric.buildActivity(QQActivity.class).setup().get();
		// The session id is read by reflection; it is set only once the platform has answered the
		// sign-in.
		await("platform session", () -> ReflectionHelpers.getField(qq, "session_id") != null);
		String openId = qq.mOpenId;
		assertFalse(openId.isEmpty());

		HashMap<String, String> data = new HashMap<String, String>();
		data.put("g", "ql");
		data.put("openid", openId);
		// Sends the same g=ql request the activity sent. The uids match only if the server keeps
		// one account for a repeated openid.
		int uid = new JSONObject(FatherBiz.getString(util.SplitJointStr(data))).getInt("uid");
		assertEquals(uid, (int) ReflectionHelpers.getField(qq, "uid"));

		Intent noToken = new Intent("com.tencent.auth.BROWSER");
		noToken.putExtra("error", "cancelled");
		qq.sendBroadcast(noToken);
		// Idling the main looper delivers the broadcast to the activity's receiver before the
		// openid is checked.
		shadowOf(qq.getMainLooper()).idle();
		assertEquals(openId, qq.mOpenId);
	}
}
