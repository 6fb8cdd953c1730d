/*
 * Checks the launcher hand-off: the splash activity, built from a MAIN/LAUNCHER intent after the
 * app host is started on the forum data file, has started nothing after 1000 ms of idling, but by
 * 1500 ms it has started the home activity and is finishing. The home activity built from that
 * intent must then fill its items within 15 seconds.
 */
package com.zaltenor.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import apphost.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J01: the launcher screen hands over to the home screen after its delay. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void splashOpensHomeAfterItsDelay() throws Exception {
		AppHost.start("stubs/forum-data.txt");
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		BbsSplash splash = Robolectric.buildActivity(BbsSplash.class, launch).setup().get();
		AppHost.idleFor(1000);
		// peekNextStartedActivity leaves the queue of started intents as it is, so
		// getNextStartedActivity below still returns the first start.
		assertNull(shadowOf(splash).peekNextStartedActivity());

		AppHost.idleFor(500);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(BbsHome.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		BbsHome home = Robolectric.buildActivity(BbsHome.class, next).setup().get();
		assertTrue(AppHost.waitFor(() -> home.items.size() > 0, 15000));
	}
}
