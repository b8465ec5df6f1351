// Stand-in for the AIR runtime's Java extension API (not the real runtime): a value handed to the game.
package com.adobe.fre;

public class FREObject
{
	private final Object value;

	private FREObject(Object value)
	{
		this.value = value;
	}

	public static FREObject newObject(String value)
	{
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value)
	{
		return new FREObject(value);
	}

	public boolean getAsBool()
	{
		return (Boolean)value;
	}

	public String getAsString()
	{
		return (String)value;
	}

	@Override
	public String toString()
	{
		return value instanceof String ? '"' + (String)value + '"' : String.valueOf(value);
	}
}
