// Stand-in for the leaf.mo log helper.
package leaf.mo.utils;

import android.util.Log;

public class LL {

	public static void d(String msg) {
		Log.d("LL", String.valueOf(msg));
	}

	public static void i(String msg) {
		i("LL", msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
