/*
 * Robolectric tests that drive DownloadActivity against the local server held by the TestPlatform
 * rule, which is up before openDownload runs because JUnit rules wrap @Before methods.
 * openDownload serves a fixed 300 KiB file and opens the activity with its URL as "path" and the
 * update text as "content". Each test presses the download button and waits on its label: "安装"
 * marks a finished download and "下载" with the button enabled marks a failed one. The tests then
 * check the bytes on disk, the progress bar, the install intent and the Range header of each
 * request the server logged.
 */
package wxd.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wxd.TestPlatform.await;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wxd.TestPlatform;
import wxd.download.FileDownloader;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
	/**
	 * Seeded in openDownload, so every run serves the same 307200 bytes; the pause test stops at
	 * half of them, 153600.
	 */
	private final byte[] data = new byte[300 * 1024];
	@Rule
	public TestPlatform platform = new TestPlatform();
	private String url;
	private File saved;
	private DownloadActivity activity;

	@Before
	public void openDownload() throws Exception {
		// The fixed seed keeps the content the same across runs, so a file left half written by
		// one run can't pass for another run's download.
		new Random(7).nextBytes(data);
		platform.server.putFile("game.apk", data);
		url = platform.server.url() + "files/game.apk";
		// The path the activity is expected to write to under external storage; every test
		// compares this file with data.
		saved = new File(Environment.getExternalStorageDirectory(), "mile/download/game.apk");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class)
				.putExtra("path", url).putExtra("content", "新版本 1.1");
		// setup() takes the activity through create, start and resume, so the button is ready to
		// click.
		activity = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
	}

	@Test
	public void downloadSavesWholeFileWithProgressThenInstalls() throws Exception {
		assertEquals("新版本 1.1", ((TextView) activity.findViewById(R.id.tv_updateInfo)).getText().toString());
		Button button = activity.findViewById(R.id.btn_download);
		button.performClick();
		// The label is the only finish signal the test uses, so await polls it instead of waiting
		// for a fixed time.
		await("download done", () -> "安装".contentEquals(button.getText()));

		assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
		ProgressBar progress = activity.findViewById(R.id.progressBar);
		// The bar must count bytes: its max and its final progress both equal data.length, 307200.
		assertEquals(data.length, progress.getMax());
		assertEquals(data.length, progress.getProgress());
		assertEquals(View.GONE, activity.findViewById(R.id.linear_downloadview).getVisibility());
		// The install request is the started activity: a file Uri of the saved APK with the
		// package-archive MIME type.
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.fromFile(saved), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// A second activity from the same intent finds the whole file already on disk; it must
		// still reach "安装" and leave the bytes unchanged.
		DownloadActivity again = Robolectric.buildActivity(DownloadActivity.class, activity.getIntent()).setup().get();
		Button againButton = again.findViewById(R.id.btn_download);
		againButton.performClick();
		await("already downloaded", () -> "安装".contentEquals(againButton.getText()));
		assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void resumeGoesOnFromSavedBytesAndDeletedFileStartsOver() throws Exception {
		// One-element arrays let the lambdas and the anonymous Handler write these values, which
		// they could not do with plain locals.
		FileDownloader[] downloader = new FileDownloader[1];
		boolean[] pausedOnce = new boolean[1];
		// Overriding sendMessageAtTime catches every message, because Handler's sendMessage and
		// sendMessageDelayed both end up there.
		Handler pauseHalfway = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				// Pauses only at the first progress message (what 1) reporting at least 153600
				// bytes; pausedOnce lets the messages sent after setResume pass untouched.
				if (msg.what == 1 && !pausedOnce[0] && msg.getData().getInt("currentlength") >= data.length / 2) {
					pausedOnce[0] = true;
					downloader[0].setPause();
				}
				return super.sendMessageAtTime(msg, uptimeMillis);
			}
		};
		int[] completed = { -1 };
		downloader[0] = new FileDownloader(url, pauseHalfway, activity);
		// The checks right after this call need Download to have stopped at the pause by the time
		// it returns: the callback not yet run and the file holding from half to just under all of
		// the bytes.
		downloader[0].Download(length -> completed[0] = length);
		long part = saved.length();
		assertTrue(completed[0] == -1 && part >= data.length / 2 && part < data.length);

		downloader[0].setResume(length -> completed[0] = length);
		await("resumed download", () -> completed[0] == data.length);
		assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
		// The server must have logged one plain request, then one whose Range starts at the saved
		// length; for part = 160000 the second entry reads "files/game.apk bytes=160000-".
		assertEquals(List.of("files/game.apk", "files/game.apk bytes=" + part + "-"), platform.server.fileRequests);

		// With the file gone, a new click must start over: the third request carries no Range.
		assertTrue(saved.delete());
		Button button = activity.findViewById(R.id.btn_download);
		button.performClick();
		await("download again", () -> "安装".contentEquals(button.getText()));
		assertEquals("files/game.apk", platform.server.fileRequests.get(2));
		assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void failedDownloadOrResumeOffersTheDownloadAgain() {
		// With the server stopped, every request fails, which drives the activity down its failure
		// path.
		platform.server.stop();
		Button button = activity.findViewById(R.id.btn_download);
		button.performClick();
		await("download offered again", () -> "下载".contentEquals(button.getText()) && button.isEnabled());

		// Puts the button back into its downloading state by hand, so the checks below show that
		// onResume restores the download offer by itself.
		button.setText("下载中");
		button.setEnabled(false);
		activity.onPause();
		activity.onResume();
		await("download offered again after resume", () -> "下载".contentEquals(button.getText()) && button.isEnabled());
	}
}
