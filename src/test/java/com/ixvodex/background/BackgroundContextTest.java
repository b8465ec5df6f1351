/*
 * Drives the extension through AirHost the way the game does: the app is launched from its
 * manifest, functions are called by name, and the game activity's lifecycle is stepped by hand.
 * The tests then check the keep-alive service, the wake lock, the delayed WebView resumes and the
 * status events. Each test builds its own AirHost, so no state is shared between tests. Keep-alive
 * must be armed with start, and it ends through stop, dispose, or the game's own activity
 * finishing or being destroyed.
 */
package com.ixvodex.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.webkit.WebView;

import air.com.gunnyturkey.A36.AIRAppEntry;
import air.com.gunnyturkey.A36.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class BackgroundContextTest
{
	/**
	 * Returns the class name of the next service the app stopped, or null when none is recorded;
	 * each call takes one record, so a later check sees only later stops.
	 */
	private static String stoppedService(AirHost host)
	{
		Intent stopped = shadowOf(host.app).getNextStoppedService();
		return stopped == null ? null : stopped.getComponent().getClassName();
	}

	/**
	 * Advances the main looper's clock by ms and runs whatever falls due, so delayed posts such as
	 * the WebView resumes fire without real waiting.
	 */
	private static void idle(long ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void appStartsAndRuntimeGetsFunctionsFromDescriptorsInitializer() throws Exception
	{
		AirHost host = new AirHost();
		assertTrue(host.game.get() instanceof AIRAppEntry);
		assertTrue(host.context instanceof BackgroundContext);
		// The exact key set is compared, so adding, removing or renaming a function in the
		// extension breaks this test.
		assertEquals(new HashSet<>(Arrays.asList("start", "stop", "lastExit", "notificationPermissionStatus",
			"requestNotificationPermission", "openNotificationSettings")), host.functions.keySet());
	}

	@Test
	public void startRunsForegroundServiceWhoseNotificationOpensTheGame() throws Exception
	{
		AirHost host = new AirHost();
		assertTrue(host.call("start").getAsBool());
		Notification notification = host.runStartedService();
		assertNotNull(notification);
		assertEquals(KeepAliveService.CHANNEL, notification.getChannelId());
		// The small icon must be the game's own mipmap from the app's R, not one from the
		// extension.
		assertEquals(R.mipmap.icon, notification.getSmallIcon().getResId());
		// FLAG_ONGOING_EVENT must be set, so the notification cannot be swiped away while
		// keep-alive runs.
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(AIRAppEntry.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// A second start registers nothing again.
		assertTrue(host.call("start").getAsBool());
		// Null here means the second start queued no further service start.
		assertNull(host.runStartedService());
	}

	@Test
	public void startWithoutActivityReturnsFalse() throws Exception
	{
		AirHost host = new AirHost();
		// Destroying the activity clears AppEntry's current instance, so getActivity returns null
		// and start must refuse.
		host.game.pause().stop().destroy();
		assertFalse(host.call("start").getAsBool());
		assertNull(host.runStartedService());
	}

	@Test
	public void pauseHoldsWakeLockAndResumesWebViewsUntilResume() throws Exception
	{
		AirHost host = new AirHost();
		WebView webView = host.showWebView();
		host.call("start");

		host.game.pause();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// Right after pause the lock is held but the WebView is not yet resumed, because the
		// resume is posted to the main looper rather than done inside pause.
		assertFalse(shadowOf(webView).wasOnResumeCalled());
		idle(300);
		// By 300 ms of looper time the posted resume has run.
		assertTrue(shadowOf(webView).wasOnResumeCalled());

		host.game.resume();
		assertFalse(lock.isHeld());
	}

	@Test
	public void stopTearsKeepAliveDown() throws Exception
	{
		AirHost host = new AirHost();
		WebView webView = host.showWebView();
		// Before start there is nothing to tear down, so stop reports false.
		assertFalse(host.call("stop").getAsBool());
		host.call("start");
		host.game.pause();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();

		assertTrue(host.call("stop").getAsBool());
		assertFalse(lock.isHeld());
		assertEquals(KeepAliveService.class.getName(), stoppedService(host));
		// Pending resumes are cancelled and the callbacks are gone.
		idle(2000);
		assertFalse(shadowOf(webView).wasOnResumeCalled());
		// A full resume and pause after stop takes no new lock, which shows the lifecycle
		// callbacks were removed.
		host.game.resume().pause();
		assertFalse(lock.isHeld());
		assertFalse(host.call("stop").getAsBool());
	}

	@Test
	public void onlyTheGamesActivityClosingStopsKeepAlive() throws Exception
	{
		AirHost host = new AirHost();
		host.call("start");
		// With the permission already granted, the permission activity finishes at once without
		// asking.
		shadowOf(host.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		host.call("requestNotificationPermission");
		// A second activity of the same app goes through its whole lifecycle here, and its destroy
		// must not stop the service.
		ActivityController<NotificationPermissionActivity> other = Robolectric.buildActivity(NotificationPermissionActivity.class,
			shadowOf(host.game.get()).getNextStartedActivity()).setup();
		assertTrue(other.get().isFinishing());
		other.pause().stop().destroy();
		assertNull(stoppedService(host));

		host.game.pause();
		// The game's pause still takes the lock, so keep-alive survived the other activity
		// closing.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		host.game.resume();

		host.game.get().finish();
		// Pausing while finishing is enough to stop the service, before the activity is destroyed.
		host.game.pause();
		assertEquals(KeepAliveService.class.getName(), stoppedService(host));
		assertFalse(host.call("stop").getAsBool());
	}

	@Test
	public void gamesActivityDestroyedStopsKeepAlive() throws Exception
	{
		AirHost host = new AirHost();
		host.call("start");
		host.game.pause().stop().destroy();
		assertEquals(KeepAliveService.class.getName(), stoppedService(host));
	}

	@Test
	public void disposeReleasesNotificationsAndStopsKeepAlive() throws Exception
	{
		AirHost host = new AirHost();
		host.call("start");
		host.context.dispose();
		assertEquals(KeepAliveService.class.getName(), stoppedService(host));

		NotificationPermissions.permissionFinished(host.game.get());
		// The disposed context must receive no event from a late permission result.
		assertTrue(host.context.statusEvents.isEmpty());
	}
}
