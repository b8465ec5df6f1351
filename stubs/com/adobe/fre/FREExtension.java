// Stand-in for the AIR runtime's Java extension API (not the real runtime): the class that the extension
// descriptor's initializer names.
package com.adobe.fre;

public interface FREExtension
{
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
