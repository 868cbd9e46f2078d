/*
 * Tests util against real files and the test server. Unzip must recreate an archive's folders and
 * file bytes, and getGameInformation must page through the server's game list until it finds gid
 * 23.
 */
package wxd.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static wxd.TestPlatform.await;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import game.Game;
import wxd.TestPlatform;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public TestPlatform platform = new TestPlatform();

	@Test
	public void unzipRestoresFoldersAndFiles() throws Exception {
		File zip = tmp.newFile("skin.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The archive mixes an explicit folder entry with a file whose folder, landscape, has
			// no entry, covering both branches of Unzip.
			out.putNextEntry(new ZipEntry("portrait/"));
			out.putNextEntry(new ZipEntry("portrait/portrait_0.jpg"));
			out.write("frame".getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new ZipEntry("landscape/landscape_0.jpg"));
			out.write("wide".getBytes(StandardCharsets.UTF_8));
		}
		File dir = new File(tmp.getRoot(), "skin");
		// The trailing slash does no harm, because a child File resolves to the same path either
		// way.
		util.Unzip(zip.getPath(), dir.getPath() + "/");
		assertArrayEquals("frame".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(dir, "portrait/portrait_0.jpg").toPath()));
		assertArrayEquals("wide".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(dir, "landscape/landscape_0.jpg").toPath()));
	}

	@Test
	public void gameInformationPagesThroughTheGameList() throws Exception {
		// Game.gid is static and shared with other tests, so its value is restored in finally.
		String gid = Game.gid;
		try {
			Game.gid = "23";
			// Clearing gameInfor makes the wait below depend on this run alone.
			Conet.gameInfor = null;
			util.getGameInformation(RuntimeEnvironment.getApplication());
			// The lookup runs on its own thread, so the test polls until the field is set.
			await("this game's entry", () -> Conet.gameInfor != null);
			assertEquals(23, Conet.gameInfor.getGid());
			// An exchange of "230" shows the fields came from the server's entry for this gid.
			assertEquals("230", Conet.gameInfor.getExchange());
		} finally {
			Game.gid = gid;
		}
	}
}
