// Stand-in for the AIR runtime's Java extension API (not the real runtime): a function that the game calls by name.
package com.adobe.fre;

public interface FREFunction
{
	FREObject call(FREContext context, FREObject[] args);
}
