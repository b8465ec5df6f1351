// Stand-in for the AIR runtime's launcher activity (not the real runtime): a plain activity that knows which
// of its instances is running and loads the native extension as the runtime would.
package air.com.adobe.appentry;

import android.app.Activity;
import android.os.Bundle;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

import org.w3c.dom.Document;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class AppEntry extends Activity
{
	private static AppEntry current;

	public static AppEntry current()
	{
		return current;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		current = this;
	}

	@Override
	protected void onDestroy()
	{
		// Cleared after the lifecycle callbacks, which still see this activity as the running one.
		super.onDestroy();
		if (current == this) current = null;
	}

	/**
	 * What the game's ExtensionContext.createExtensionContext(id, type) does: finds the extension in its
	 * descriptor (META-INF/ANE/extension.xml), creates the class that its initializer names, initializes
	 * it and asks it for a context. Null when the descriptor has another id.
	 */
	public FREContext createExtensionContext(String extensionId, String contextType) throws Exception
	{
		Document descriptor;
		try (InputStream in = AppEntry.class.getResourceAsStream("/META-INF/ANE/extension.xml"))
		{
			descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		if (!extensionId.equals(descriptor.getElementsByTagName("id").item(0).getTextContent().trim())) return null;
		String initializer = descriptor.getElementsByTagName("initializer").item(0).getTextContent().trim();
		FREExtension extension = (FREExtension)Class.forName(initializer).getDeclaredConstructor().newInstance();
		extension.initialize();
		return extension.createContext(contextType);
	}
}
