// Stand-in for the leaf.mo error logger.
package leaf.mo.utils;

import android.util.Log;

public class ERR {

	public static void printStackTrace(Throwable e) {
		Log.e("ERR", String.valueOf(e), e);
	}
}
