/*
 * Each createContext call returns a new BackgroundContext whatever the context type; initialize
 * and dispose do nothing.
 */
package com.ixvodex.background;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class BackgroundExtension implements FREExtension
{
	@Override
	public void initialize()
	{
	}

	@Override
	public FREContext createContext(String contextType)
	{
		return new BackgroundContext();
	}

	@Override
	public void dispose()
	{
	}
}
