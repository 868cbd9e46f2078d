/*
 * Checks that launching the kong activity registers a MyPay as Conet.operateGame, starts
 * MainActivity next and finishes itself, so the splash screen takes its place.
 */
package org.garleza.jhx2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wxd.util.Conet;
import wxd.view.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class KongTest {

	@Test
	public void launchRegistersMyPayAndOpensSplash() {
		// setup takes the activity through create, start and resume.
		kong activity = Robolectric.buildActivity(kong.class).setup().get();

		assertTrue(Conet.operateGame instanceof MyPay);
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
