/*
 * Subclasses AppEntry under this package's name, adding nothing of its own.
 */
package air.com.gunnyturkey.A36;

import air.com.adobe.appentry.AppEntry;

public class AIRAppEntry extends AppEntry
{
}
