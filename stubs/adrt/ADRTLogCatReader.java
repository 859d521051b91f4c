// Stand-in for the log bridge of the IDE the app was written in (a host program that is not
// part of this project): it would stream the app's log to the IDE, here it does nothing.
package adrt;

import android.content.Context;

public class ADRTLogCatReader {

	public static void onContext(Context context, String idePackage) {
	}
}
