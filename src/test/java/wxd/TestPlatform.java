/*
 * A JUnit rule that starts a PlatformServer before each test, points Conet.serverUrl at it, and
 * stops it afterwards. await lets tests wait for the app's threads: it drains the Robolectric main
 * looper, checks the condition, and sleeps 20 ms between checks.
 */
package wxd;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import platform.PlatformServer;
import wxd.util.Conet;

/** Runs the platform server replacement around each test, and waits on the app's threads. */
public class TestPlatform extends ExternalResource {
	public PlatformServer server;

	@Override
	protected void before() throws Exception {
		// Port 0 lets the system pick a free port, so tests do not collide over a fixed one.
		server = new PlatformServer(0);
		Conet.serverUrl = server.url();
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs main-thread work, such as messages sent from background threads, which
			// the paused Robolectric looper would otherwise hold back.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
