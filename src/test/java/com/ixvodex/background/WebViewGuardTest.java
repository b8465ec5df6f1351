/*
 * Checks that start guards the game's WebViews. A render-process death is survived, sent as a
 * renderGone status event and saved as the next lastExit line. The game's own WebViewClient must
 * keep receiving its page callbacks through the wrapper, and WebViews shown later must be guarded
 * when the game resumes.
 */
package com.ixvodex.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebViewGuardTest
{
	/**
	 * A detail that reports a crash at renderer priority 2, which the lastExit line must show.
	 */
	private static RenderProcessGoneDetail crashed()
	{
		return new RenderProcessGoneDetail()
		{
			@Override public boolean didCrash() { return true; }
			@Override public int rendererPriorityAtExit() { return 2; }
		};
	}

	@Test
	public void renderProcessDeathIsSurvivedSavedAndReported() throws Exception
	{
		AirHost host = new AirHost();
		final String[] finished = new String[1];
		WebViewClient own = new WebViewClient()
		{
			@Override public void onPageFinished(WebView view, String url) { finished[0] = url; }
		};
		WebView webView = host.showWebView();
		webView.setWebViewClient(own);
		host.call("start");
		// Looper time lets the WebView scan that start schedules run and wrap the game's client.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

		WebViewClient guard = webView.getWebViewClient();
		// True means the app's process is kept alive instead of going down with the renderer.
		assertTrue(guard.onRenderProcessGone(webView, crashed()));
		assertEquals("[renderGone/crash]", host.context.statusEvents.toString());
		String line = host.call("lastExit").getAsString();
		assertTrue(line, line.startsWith("Oyun görüntüsü kapandı (çizim işlemi çöktü, öncelik 2"));
		// The render loss is reported once and then cleared.
		assertEquals("", host.call("lastExit").getAsString());
		File file = new File(host.game.get().getExternalFilesDir(null), "last-exit.txt");
		assertEquals(line + "\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

		// Later scans wrap it no more; the game's own client still gets its page callbacks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8000));
		// Later scans must not wrap the client again, so the same Guard stays installed.
		assertSame(guard, webView.getWebViewClient());
		guard.onPageFinished(webView, "https://game/");
		// The Guard forwarded onPageFinished to the game's own client.
		assertEquals("https://game/", finished[0]);
	}

	@Test
	public void webViewAddedLaterIsGuardedOnResume() throws Exception
	{
		AirHost host = new AirHost();
		host.call("start");
		WebView webView = host.showWebView();
		// Pause then resume makes the extension scan again, so the WebView shown after start gets
		// wrapped; a plain WebViewClient would return false here.
		host.game.pause().resume();
		assertTrue(webView.getWebViewClient().onRenderProcessGone(webView, crashed()));
	}
}
