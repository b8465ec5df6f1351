/*
 * Asks for POST_NOTIFICATIONS once, reports the end to NotificationPermissions.permissionFinished
 * and finishes; below Android 13 or when already granted it completes at once.
 */
package com.ixvodex.background;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

/**
 * Bildirim iznini ayrı bir Activity üzerinden ister ve sonucu
 * NotificationPermissions'a bildirip kapanır.
 */
public final class NotificationPermissionActivity extends Activity
{
	private static final int REQUEST = 3611;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		NotificationPermissions.ensureChannel(this);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
		{
			complete();
			return;
		}

		// A recreated activity already has the request pending, so it waits for
		// onRequestPermissionsResult instead of asking again.
		if (savedInstanceState != null) return;
		NotificationPermissions.rememberRequest(this);
		try
		{
			requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, REQUEST);
		}
		catch (RuntimeException ignored)
		{
			// If the request cannot be made, the helper is still told and the activity closes.
			complete();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Other request codes are ignored.
		if (requestCode == REQUEST) complete();
	}

	private void complete()
	{
		NotificationPermissions.permissionFinished(this);
		finish();
	}
}
