/*
 * Checks the notification-permission functions end to end. requestNotificationPermission starts
 * NotificationPermissionActivity from the game's activity, and the test plays the user's answer
 * into that activity. The outcome must arrive as one notificationPermission status event and must
 * match what notificationPermissionStatus reports afterwards. Call request before answer, because
 * answer reads the permission request that the activity made during setup.
 */
package com.ixvodex.background;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class NotificationPermissionsTest
{
	private static final String[] POST = {Manifest.permission.POST_NOTIFICATIONS};

	/**
	 * Requests the permission and opens the activity that it started.
	 */
	private static NotificationPermissionActivity request(AirHost host)
	{
		assertTrue(host.call("requestNotificationPermission").getAsBool());
		// The started intent comes from the game activity's record; building an activity from it
		// runs onCreate, where the permission is asked for.
		Intent intent = shadowOf(host.game.get()).getNextStartedActivity();
		assertEquals(NotificationPermissionActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(NotificationPermissionActivity.class, intent).setup().get();
	}

	private static void answer(AirHost host, NotificationPermissionActivity activity, int result)
	{
		PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(POST, asked.requestedPermissions);
		// Granting in the app first makes checkSelfPermission agree with the answer passed in, as
		// it would on a device.
		if (result == PackageManager.PERMISSION_GRANTED) shadowOf(host.app).grantPermissions(POST);
		activity.onRequestPermissionsResult(asked.requestCode, POST, new int[] {result});
		// The activity must close itself once it has the answer.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void grantedAnswerIsReported() throws Exception
	{
		AirHost host = new AirHost();
		// Status is notRequested when the permission is neither granted nor ever asked for.
		assertEquals("notRequested", host.call("notificationPermissionStatus").getAsString());
		answer(host, request(host), PackageManager.PERMISSION_GRANTED);
		assertEquals("[notificationPermission/granted]", host.context.statusEvents.toString());
		assertEquals("granted", host.call("notificationPermissionStatus").getAsString());
	}

	@Test
	public void deniedAnswerIsReportedAndRemembered() throws Exception
	{
		AirHost host = new AirHost();
		answer(host, request(host), PackageManager.PERMISSION_DENIED);
		assertEquals("[notificationPermission/denied]", host.context.statusEvents.toString());
		// A fresh AirHost still reports denied, because the requested flag lives in shared
		// preferences and not in the context.
		assertEquals("denied", new AirHost().call("notificationPermissionStatus").getAsString());
	}

	@Test
	public void alreadyGrantedFinishesAtOnceAndReports() throws Exception
	{
		AirHost host = new AirHost();
		shadowOf(host.app).grantPermissions(POST);
		NotificationPermissionActivity activity = request(host);
		assertTrue(activity.isFinishing());
		// When the permission is already granted, the activity finishes without asking and still
		// reports granted.
		assertNull(shadowOf(activity).getLastRequestedPermission());
		assertEquals("[notificationPermission/granted]", host.context.statusEvents.toString());
	}

	@Test
	public void openNotificationSettingsOpensThisAppsPage() throws Exception
	{
		AirHost host = new AirHost();
		assertTrue(host.call("openNotificationSettings").getAsBool());
		Intent intent = shadowOf(host.game.get()).getNextStartedActivity();
		// The per-app notification settings action is expected rather than the app details page,
		// so this runs on API 26 or above.
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
		assertEquals(host.app.getPackageName(), intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
	}

	@Test
	public void withoutActivityNothingOpens() throws Exception
	{
		AirHost host = new AirHost();
		host.game.pause().stop().destroy();
		// With the activity destroyed, getActivity is null, so both functions report false and
		// start nothing.
		assertFalse(host.call("requestNotificationPermission").getAsBool());
		assertFalse(host.call("openNotificationSettings").getAsBool());
	}
}
