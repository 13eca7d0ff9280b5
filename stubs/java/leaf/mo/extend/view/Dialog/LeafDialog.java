// Stand-in for the leaf.mo dialog: no title, a set size, and an optional ignored back key.
package leaf.mo.extend.view.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class LeafDialog extends Dialog {

	public LeafDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void setScreen(int width, int height) {
		getWindow().setLayout(width, height);
	}

	public void setNeglectBackKey(boolean neglect) {
		setCancelable(!neglect);
	}
}
