/*
 * Runs KeepAliveService directly, without the extension, and checks three ways its foreground run
 * can end: task removal, a foreground timeout, and startForeground failing. In each case the
 * service must stop itself.
 */
package com.ixvodex.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveServiceTest
{
	@Test
	public void taskRemovalStopsServiceAndIsNotRestarted()
	{
		KeepAliveService service = Robolectric.buildService(KeepAliveService.class).create().get();
		// START_NOT_STICKY tells Android not to recreate the service after killing it; a null
		// intent must be accepted.
		assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 1));
		service.onTaskRemoved(null);
		assertTrue(shadowOf(service).isForegroundStopped());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void foregroundTimeoutStopsService()
	{
		KeepAliveService service = Robolectric.buildService(KeepAliveService.class).create().startCommand(0, 1).get();
		// The timeout callback gets startId 1 and type 0.
		service.onTimeout(1, 0);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void serviceStopsItselfWhenItCannotGoForeground()
	{
		KeepAliveService service = Robolectric.buildService(KeepAliveService.class).create().get();
		// Makes startForeground throw, as Android does when the app may not start a foreground
		// service at that moment.
		shadowOf(service).setThrowInStartForeground(new IllegalStateException());
		service.onStartCommand(null, 0, 1);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
