/*
 * Robolectric test of MainActivity's start-up against the TestPlatform server. deleteSkin runs
 * before and after the test so the skin folder is always absent at the start, and the first
 * activity therefore has to download the skin package. Two activities then start one after the
 * other and share the preferences file and the skin folder. The second one must show the stored
 * frames and make no file request of its own.
 */
package wxd.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wxd.TestPlatform.await;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import wxd.TestPlatform;
import wxd.backgroundInfo.NotificationService;
import wxd.util.Conet;

/** The splash: skin package download (newer or not), frames, promotion id, tap to login. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The skin folder in the data directory of package org.garleza.jhx2; the first activity must
	 * unpack the package here.
	 */
	private static final File SKIN = new File("/data/data/org.garleza.jhx2/skin");
	@Rule
	public TestPlatform platform = new TestPlatform();

	@Before
	@After
	public void deleteSkin() throws IOException {
		if (SKIN.exists()) {
			try (Stream<java.nio.file.Path> paths = Files.walk(SKIN.toPath())) {
				// Reverse order deletes children before their folders, since File.delete fails on
				// a folder that is not empty.
				paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
			}
		}
	}

	@Test
	public void firstStartDownloadsNewerSkinSecondStartShowsItWithoutDownloading() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Gives the device a known id so the test can find it later under "imei" in the
		// preferences.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		SharedPreferences prefs = app.getSharedPreferences("loadDate.xml", 0);

		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first start shows two frames before any skin has arrived.
		assertEquals(2, ((AnimationDrawable) first.findViewById(R.id.one_iv).getBackground()).getNumberOfFrames());
		// Waits until the stored create time reads "1"; only then are the unpacked files and the
		// stored values below checked.
		await("skin package stored", () -> "1".equals(prefs.getString("create_time", null)));
		assertTrue(new File(SKIN, "portrait/portrait_1.jpg").isFile());
		assertEquals("860000000000001", prefs.getString("imei", ""));
		assertEquals("1001", Conet.qid);
		assertEquals("1.0", Conet.version);
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Passes null as the view; the click must still start LandingActivity.
		first.DoClick(null);
		assertEquals(LandingActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		ImageView iv = second.findViewById(R.id.one_iv);
		assertEquals(2, ((AnimationDrawable) iv.getDrawable()).getNumberOfFrames());
		// The reflected loadData field is set once the "res" answer is in. The sleep and the
		// looper idle give any download that answer might start time to run before the request
		// count is checked.
		await("res answered", () -> ReflectionHelpers.getField(second, "loadData") != null);
		Thread.sleep(300);
		shadowOf(second.getMainLooper()).idle();
		// The one request is the skin download from the first start; a second one would mean the
		// stored package was fetched again.
		assertEquals(1, platform.server.fileRequests.size());
		second.DoClick(null);
	}
}
