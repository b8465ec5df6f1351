package com.ixvodex.background;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.adobe.fre.FREContext;

/**
 * Bildirim iznini sorar, durumunu söyler ve sonucu oyuna bildirir.
 *
 * The attached instance is the one whose context receives the outcome of
 * NotificationPermissionActivity as the status event "notificationPermission".
 */
final class NotificationPermissions
{
	/**
	 * REQUESTED is set once the permission has been asked for, and kept across restarts.
	 */
	private static final String PREFS = "bombom_notifications";
	private static final String REQUESTED = "requested";

	private static NotificationPermissions attached;

	private final FREContext context;

	NotificationPermissions(FREContext context)
	{
		this.context = context;
	}

	void attach()
	{
		attached = this;
	}

	void dispose()
	{
		if (attached == this) attached = null;
	}

	String status()
	{
		return status(context.getActivity());
	}

	/**
	 * Opens NotificationPermissionActivity; false with no activity or when it cannot be started.
	 */
	boolean request()
	{
		Activity activity = context.getActivity();
		return activity != null && open(activity, new Intent(activity, NotificationPermissionActivity.class));
	}

	/**
	 * Opens the system's notification settings for this app; below API 26, the app's details page.
	 */
	boolean openSettings()
	{
		Activity activity = context.getActivity();
		if (activity == null) return false;
		Intent intent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
				.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
		}
		else intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
		return open(activity, intent);
	}

	private static boolean open(Activity activity, Intent intent)
	{
		try
		{
			activity.startActivity(intent);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	// KeepAliveService'in bildirim kanalı; izin sorulmadan önce var olsun.
	static void ensureChannel(Context context)
	{
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null)
		{
			manager.createNotificationChannel(new NotificationChannel(KeepAliveService.CHANNEL, "Arka planda bağlı", NotificationManager.IMPORTANCE_LOW));
		}
	}

	static void rememberRequest(Context context)
	{
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(REQUESTED, true).apply();
	}

	/**
	 * Tells the attached instance's game the current status; nothing when none is attached.
	 */
	static void permissionFinished(Context context)
	{
		NotificationPermissions current = attached;
		if (current != null) current.context.dispatchStatusEventAsync("notificationPermission", status(context));
	}

	/**
	 * "granted" when the app may post notifications; else "denied" once asked for, or below API 33
	 * where there is nothing to ask; else "notRequested".
	 */
	private static String status(Context context)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
		{
			return ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled() ? "granted" : "denied";
		}
		if (context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) return "granted";
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(REQUESTED, false) ? "denied" : "notRequested";
	}
}
