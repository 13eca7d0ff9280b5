// Stand-in for the leaf.mo view helpers.
package leaf.mo.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

public class ViewTool {

	public static void closeSoftInput(Activity activity) {
		View v = activity.getCurrentFocus();
		if (v != null)
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	// The row shown at this adapter position, or a fresh one from the adapter when it is off screen.
	public static View listViewGetItemViewByPosition(int position, ListView listView) {
		int first = listView.getFirstVisiblePosition();
		if (position < first || position >= first + listView.getChildCount())
			return listView.getAdapter().getView(position, null, listView);
		return listView.getChildAt(position - first);
	}
}
