// Stand-in for the AIR runtime's Java extension API (not the real runtime): an extension context, as the
// runtime hands it to the game.
package com.adobe.fre;

import android.app.Activity;

import air.com.adobe.appentry.AppEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext
{
	/**
	 * The status events sent to the game so far, each as "code/level", oldest first.
	 */
	public final List<String> statusEvents = new ArrayList<>();

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	/**
	 * The AIR application's activity that is running, or null.
	 */
	public Activity getActivity()
	{
		return AppEntry.current();
	}

	public void dispatchStatusEventAsync(String code, String level)
	{
		statusEvents.add(code + "/" + level);
	}
}
