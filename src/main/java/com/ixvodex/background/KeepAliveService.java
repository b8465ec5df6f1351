/*
 * Foreground service started by BackgroundContext; each start command ensures the notification
 * channel, builds an ongoing notification whose tap opens the app's launch activity, and enters
 * the foreground, stopping itself if that throws. Removing the app's task stops the service and
 * kills the process.
 */
package com.ixvodex.background;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

/**
 * Oyun arka plandayken süreci ayakta tutan ön plan hizmeti.
 *
 * Bildirimine dokunulunca oyun yeniden açılır.
 */
public class KeepAliveService extends Service
{
	static final String CHANNEL = "bombom_background";
	/**
	 * Fixed id, so repeated starts replace the same notification.
	 */
	private static final int NOTIFICATION = 3601;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		NotificationPermissions.ensureChannel(this);

		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		PendingIntent tap = null;
		if (launch != null)
		{
			// UPDATE_CURRENT refreshes an existing PendingIntent; IMMUTABLE is required on newer
			// Android.
			tap = PendingIntent.getActivity(this, 0, launch,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) builder = new Notification.Builder(this, CHANNEL);
		else builder = new Notification.Builder(this);

		builder.setContentTitle("Bombom Vadisi")
			.setContentText("Oyun arka planda bağlı")
			.setSmallIcon(getApplicationInfo().icon)
			.setOngoing(true);
		if (tap != null) builder.setContentIntent(tap);

		try
		{
			// Android 10 ve üstünde ön plan hizmetinin tipi de verilir.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			{
				startForeground(NOTIFICATION, builder.build(),
					ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
			}
			else startForeground(NOTIFICATION, builder.build());
		}
		catch (Exception e)
		{
			// Ön plan hizmeti açılamadı.
			stopSelf();
		}

		// Sistem hizmeti kendiliğinden yeniden başlatmasın.
		return START_NOT_STICKY;
	}

	// Görev listeden kaldırılınca hizmet durur ve süreç sonlandırılır.
	@Override
	public void onTaskRemoved(Intent rootIntent)
	{
		try { stopForeground(STOP_FOREGROUND_REMOVE); } catch (Exception ignored) {}
		stopSelf();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Called when the system's foreground-service time limit runs out; the service stops instead
	 * of running on.
	 */
	@Override
	public void onTimeout(int startId)
	{
		stopSelf();
	}

	@Override
	public void onTimeout(int startId, int fgsType)
	{
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding is not supported; the service is only started.
		return null;
	}
}
