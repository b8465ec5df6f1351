/*
 * Gives the AIR side six native functions: start, stop, lastExit and three that forward to a
 * NotificationPermissions helper. start marks the context running, schedules repeated WebViewGuard
 * installs on a main-thread handler, registers lifecycle callbacks on the Application and starts
 * KeepAliveService; stop undoes each of these and releases the wake lock. While running, a paused
 * activity takes a partial wake lock and later has its WebViews resumed, and a resumed one
 * releases the lock. dispose ends by calling stop.
 */
package com.ixvodex.background;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Oyunun arka planda ayakta kalmasına yardım eder.
 *
 * start() şunları yapar:
 *   - WebView'lerin çizim sürecinin ölmesini izler
 *   - activity duraklayınca işlemciyi uyanık tutar ve WebView'leri yeniden sürdürür
 *   - ön plan hizmetini başlatır
 */
public class BackgroundContext extends FREContext
{
	// Uyandırma kilidi en çok üç saat tutulur.
	private static final long WAKE_LOCK_MS = 3L * 60 * 60 * 1000;

	/**
	 * All delayed tasks go through this main-looper handler, so stop can drop every pending scan
	 * and resume at once.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final NotificationPermissions notifications = new NotificationPermissions(this);
	private Application application;
	private Application.ActivityLifecycleCallbacks callbacks;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Set by start and cleared by stop; a second start returns true without scheduling anything
	 * again.
	 */
	private boolean running;

	// WebView'in çizim süreci ölünce kaydedilir ve oyuna bildirilir.
	private final WebViewGuard.Listener guardListener = new WebViewGuard.Listener() {
		@Override
		public void renderGone(WebView webView, boolean crashed, int priority)
		{
			Activity activity = getActivity();
			// Without an activity only the status event below is sent.
			if (activity != null) ExitInfo.rememberRenderGone(activity, crashed, priority);
			try
			{
				dispatchStatusEventAsync("renderGone", crashed ? "crash" : "killed");
			}
			catch (Exception ignored) {}
		}
	};

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		Map<String, FREFunction> map = new HashMap<>();

		map.put("start", new FREFunction()
		{
			@Override
			public FREObject call(FREContext ctx, FREObject[] args)
			{
				return result(start());
			}
		});

		map.put("stop", new FREFunction()
		{
			@Override
			public FREObject call(FREContext ctx, FREObject[] args)
			{
				return result(stop());
			}
		});

		map.put("lastExit", new FREFunction()
		{
			@Override
			public FREObject call(FREContext ctx, FREObject[] args)
			{
				Activity activity = getActivity();
				// Empty string when there is no activity; ExitInfo clears what it reports, so a
				// second call usually returns empty.
				try { return FREObject.newObject(activity != null ? ExitInfo.lastExit(activity) : ""); } catch (Exception e) { return null; }
			}
		});

		map.put("notificationPermissionStatus", new FREFunction()
		{
			@Override
			public FREObject call(FREContext ctx, FREObject[] args)
			{
				try
				{
					return FREObject.newObject(notifications.status());
				}
				catch (Exception e)
				{
					return null;
				}
			}
		});

		map.put("requestNotificationPermission", new FREFunction()
		{
			@Override
			public FREObject call(FREContext ctx, FREObject[] args)
			{
				return result(notifications.request());
			}
		});

		map.put("openNotificationSettings", new FREFunction()
		{
			@Override
			public FREObject call(FREContext ctx, FREObject[] args)
			{
				return result(notifications.openSettings());
			}
		});

		// Runs while the function table is built, so before any of these functions can be called.
		notifications.attach();

		return map;
	}

	private void guardWebViews()
	{
		Activity activity = getActivity();
		// No activity or window means nothing to scan, and the call quietly does nothing.
		if (activity == null || activity.getWindow() == null) return;
		WebViewGuard.install(activity.getWindow().getDecorView(), guardListener);
	}

	private static FREObject result(boolean ok)
	{
		try { return FREObject.newObject(ok); } catch (Exception e) { return null; }
	}

	private boolean start()
	{
		Activity activity = getActivity();
		// The activity check comes first, so a running context with no activity still returns
		// false.
		if (activity == null) return false;
		if (running) return true;
		running = true;

		// WebView'ler geç oluşabildiği için görünüm ağacı birkaç kez taranır.
		for (long delay : new long[] {200, 1000, 3000, 8000})
		{
			// Four separate scans run 0.2, 1, 3 and 8 seconds after start; each does nothing if
			// stop came first.
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (running) guardWebViews();
				}
			}, delay);
		}

		application = activity.getApplication();
		callbacks = new Callbacks();
		application.registerActivityLifecycleCallbacks(callbacks);

		// Ön plan hizmeti açılır; bildirimi üst çubukta görünür.
		try
		{
			Intent intent = new Intent(activity, KeepAliveService.class);
			// Android 8 and later need startForegroundService; any failure is ignored, so start
			// still reports true.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) activity.startForegroundService(intent);
			else activity.startService(intent);
		}
		catch (Exception ignored) {}

		return true;
	}

	private boolean stop()
	{
		// Stopping when not running returns false with no side effects, so a second stop, or
		// dispose after stop, changes nothing.
		if (!running) return false;
		running = false;
		// The null token removes every pending guard and resume task posted by start or
		// onActivityPaused.
		handler.removeCallbacksAndMessages(null);

		if (application != null && callbacks != null)
		{
			application.unregisterActivityLifecycleCallbacks(callbacks);
		}
		callbacks = null;

		releaseWakeLock();
		Activity activity = getActivity();
		if (activity != null)
		{
			try { activity.stopService(new Intent(activity, KeepAliveService.class)); } catch (Exception ignored) {}
		}
		return true;
	}

	private void acquireWakeLock(Context context)
	{
		try
		{
			// Created once and not reference-counted, so acquiring on every pause never stacks and
			// one release frees it.
			if (wakeLock == null)
			{
				PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
				wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "IxvoDex:background");
				wakeLock.setReferenceCounted(false);
			}
			// Each acquire restarts the timeout: 3 × 60 × 60 × 1000 = 10,800,000 ms from this
			// pause.
			wakeLock.acquire(WAKE_LOCK_MS);
		}
		catch (Exception ignored) {}
	}

	private void releaseWakeLock()
	{
		try
		{
			if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
		}
		catch (Exception ignored) {}
	}

	// Görünüm ağacındaki bütün WebView'leri ve zamanlayıcılarını sürdürür.
	private static void resumeWebViews(View view)
	{
		if (view instanceof WebView)
		{
			WebView webView = (WebView)view;
			try
			{
				webView.onResume();
				webView.resumeTimers();
			}
			catch (Exception ignored) {}
		}

		// Depth-first over the whole tree; a WebView is itself a ViewGroup, so its children are
		// visited too.
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup)view;
			for (int i = 0; i < group.getChildCount(); i++)
				resumeWebViews(group.getChildAt(i));
		}
	}

	/**
	 * Registered on the Application, so these methods see every activity of the app, not only the
	 * game's.
	 */
	private final class Callbacks implements Application.ActivityLifecycleCallbacks
	{
		/**
		 * Runs for any resumed activity of the app, but guardWebViews always scans the game
		 * activity's window, not the resumed one's.
		 */
		@Override
		public void onActivityResumed(Activity activity)
		{
			// Ön plana dönüldü; uyandırma kilidi artık gerekmez.
			releaseWakeLock();

			// Sonradan eklenmiş WebView'ler de korunsun.
			guardWebViews();
		}

		@Override
		public void onActivityPaused(Activity activity)
		{
			// The game's activity finishing means the game is closing, so keep-alive is torn down
			// rather than held. Another activity of the app finishing leaves it running.
			if (!running) return;

			if (activity.isFinishing() && activity == getActivity())
			{
				stop();
				return;
			}

			// The lock is taken for whichever app activity paused, using it only as the Context.
			acquireWakeLock(activity);

			// Window yoksa sürdürülecek görünüm de yok.
			final View root = activity.getWindow() != null ? activity.getWindow().getDecorView() : null;
			if (root == null) return;

			for (long delay : new long[]{300, 1500})
			{
				// Two resume passes, 300 ms and 1500 ms after the pause, for the window of the
				// activity that paused.
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// Bu arada durdurulmuş olabilir.
						if (running) resumeWebViews(root);
					}
				}, delay);
			}
		}

		@Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
		@Override public void onActivityStarted(Activity activity) {}
		@Override public void onActivityStopped(Activity activity) {}
		@Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

		@Override
		public void onActivityDestroyed(Activity activity)
		{
			// Fires for any destroyed activity of the app; only the game's stops keep-alive.
			if (activity == getActivity()) stop();
		}
	}

	/**
	 * Releases the notification helper first, then tears down keep-alive through stop.
	 */
	@Override
	public void dispose()
	{
		notifications.dispose();
		stop();
	}
}
