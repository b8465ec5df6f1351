package com.ixvodex.background;

import android.app.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: runs the app under Robolectric and calls the extension's functions named in
 * -Dfunctions (comma-separated, in order), printing each value, status event and keep-alive notification.
 * mvn -q test -Dtest=Start -Dfunctions=start,lastExit,stop
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void run() throws Exception
	{
		AirHost host = new AirHost();
		System.out.println("started " + host.game.get().getClass().getName() + ", functions " + host.functions.keySet());
		for (String name : System.getProperty("functions", "").split(","))
		{
			if (name.isEmpty()) continue;
			System.out.println(name + " -> " + host.call(name));
			Notification notification;
			while ((notification = host.runStartedService()) != null)
			{
				System.out.println("notification: " + notification.extras.getString(Notification.EXTRA_TITLE)
					+ " - " + notification.extras.getString(Notification.EXTRA_TEXT));
			}
			for (String event : host.context.statusEvents) System.out.println("status event: " + event);
			host.context.statusEvents.clear();
		}
	}
}
