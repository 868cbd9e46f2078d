/*
 * Drives NotificationService against the test server. The first test adds two notices and checks
 * that only the one with the larger time is shown, with an intent that opens
 * org.garleza.jhx2.kong. It also checks that time 200 is kept and that asking again gives an empty
 * title. The second test serves {} to every request and checks that the service keeps a thread of
 * its own waiting for another round instead of ending.
 */
package wxd.backgroundInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static wxd.TestPlatform.await;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wxd.TestPlatform;
import wxd.util.Conet;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
	@Rule
	public TestPlatform platform = new TestPlatform();

	@Test
	public void showsNewestNoticeOnceAndStoresItsTime() throws Exception {
		platform.server.addNotice("旧公告", "旧内容", 100);
		platform.server.addNotice("新公告", "新内容", 200);
		// create alone starts the polling, with no start command needed.
		NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
		NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

		// Notices arrive from a background poll, so the test waits until exactly one is posted,
		// which shows the older notice was skipped.
		await("notice", () -> shadowOf(nm).size() == 1);
		Notification notice = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("新公告", shadowOf(notice).getContentTitle());
		assertEquals("新内容", shadowOf(notice).getContentText());
		Intent open = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(new ComponentName("org.garleza.jhx2", "org.garleza.jhx2.kong"), open.getComponent());
		// The service keeps the time of the notice it showed, here 200.
		assertEquals("200", service.getTime());

		// With 200 kept, the next request gets data with an empty title, so the same notice is not
		// shown twice.
		JSONObject again = new JSONObject(service.getNotificationInfo()).getJSONObject("data");
		assertEquals("", again.getString("title"));
	}

	@Test
	public void anAnswerWithoutNoticeDataDoesNotEndThePolling() throws Exception {
		// A separate server on a free port answers every path with the two-byte body {}, which has
		// neither result nor data.
		HttpServer bad = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		bad.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("{}".getBytes());
			ex.close();
		});
		bad.start();
		Conet.serverUrl = "http://localhost:" + bad.getAddress().getPort() + "/";
		// Threads that existed before the service started are excluded, so only a thread the
		// service created can meet the condition.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		Robolectric.buildService(NotificationService.class).create();
		// A new thread in TIMED_WAITING with a frame from NotificationService or one of its inner
		// classes is sleeping before its next round, rather than having died on the missing data.
		await("polling waiting for its next round", () -> Thread.getAllStackTraces().entrySet().stream()
				.anyMatch(e -> !before.contains(e.getKey()) && e.getKey().getState() == Thread.State.TIMED_WAITING
						&& Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith(NotificationService.class.getName()))));
		bad.stop(0);
	}
}
