package com.ixvodex.background;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.webkit.WebView;

import air.com.adobe.appentry.AppEntry;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/**
 * The host's part under Robolectric: Android launches the app from its manifest's launcher intent,
 * and the AIR runtime (stand-in) creates the extension's context and gets its functions, as the game does.
 */
final class AirHost
{
	final Application app = RuntimeEnvironment.getApplication();
	final ActivityController<? extends Activity> game;
	final FREContext context;
	final Map<String, FREFunction> functions;

	AirHost() throws Exception
	{
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		game = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
		context = ((AppEntry)game.get()).createExtensionContext("com.ixvodex.background", "");
		functions = context.getFunctions();
	}

	/**
	 * A WebView shown as the game's content, as the AIR runtime's StageWebView shows one.
	 */
	WebView showWebView()
	{
		WebView webView = new WebView(game.get());
		game.get().setContentView(webView);
		return webView;
	}

	FREObject call(String name)
	{
		return functions.get(name).call(context, new FREObject[0]);
	}

	/**
	 * Runs the next service that the app asked to start, as Android would, and returns its foreground
	 * notification; null when none was asked for.
	 */
	Notification runStartedService() throws Exception
	{
		Intent intent = shadowOf(app).getNextStartedService();
		if (intent == null) return null;
		Service service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
			.create().startCommand(0, 1).get();
		return shadowOf(service).getLastForegroundNotification();
	}
}
