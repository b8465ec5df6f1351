package com.ixvodex.background;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Görünüm ağacındaki WebView'lerin çizim sürecini izler.
 *
 * Each WebView keeps the client it had, wrapped in one that forwards its page callbacks to it.
 * When the render process dies the listener is told and the app's process lives on.
 */
final class WebViewGuard
{
	interface Listener
	{
		void renderGone(WebView webView, boolean crashed, int priority);
	}

	private WebViewGuard() {}

	/**
	 * Guards every WebView under root. WebViews guarded before are left as they are, so a second
	 * install only guards the ones added since.
	 */
	static void install(View root, Listener listener)
	{
		if (root instanceof WebView)
		{
			WebView webView = (WebView)root;
			WebViewClient client = webView.getWebViewClient();
			// With no client of its own the WebView's default behaviour is kept.
			if (client == null) client = new WebViewClient();
			if (!(client instanceof Guard)) webView.setWebViewClient(new Guard(client, listener));
		}

		if (root instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup)root;
			for (int i = 0; i < group.getChildCount(); i++)
				install(group.getChildAt(i), listener);
		}
	}

	private static final class Guard extends WebViewClient
	{
		private final WebViewClient client;
		private final Listener listener;

		Guard(WebViewClient client, Listener listener)
		{
			this.client = client;
			this.listener = listener;
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
		{
			listener.renderGone(view, detail.didCrash(), detail.rendererPriorityAtExit());
			// True keeps the app's process alive.
			return true;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
			return client.shouldOverrideUrlLoading(view, request);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			client.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			client.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
		{
			client.onReceivedError(view, request, error);
		}

		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response)
		{
			client.onReceivedHttpError(view, request, response);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
			client.onReceivedSslError(view, handler, error);
		}
	}
}
