// The app's start under Robolectric: the stand-in backend up, the launcher activity started as the launcher does, the screen printed and saved.
package backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StubBackend.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.cloud.specialse");
		// get(0) throws when no activity in this package answers the launcher intent.
		ActivityInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo;
		launch.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Activity screen = open(launch);
		for (int hop = 0; hop < 5; hop++) {
			Intent next = null;
			// the app's work runs on background threads that post back (the start screen waits 2 s); wait up to 4 s
			for (int i = 0; i < 40 && next == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(app).getNextStartedActivity();
				if (next == null)
					Thread.sleep(100);
			}
			if (next == null || next.getComponent() == null)
				break;
			screen = open(next);
		}
		StringBuilder texts = new StringBuilder();
		View decor = screen.getWindow().getDecorView();
		collect(decor, texts);
		System.out.println("Screen: " + screen.getClass().getName() + "\n" + texts);
		// The decor may not have been laid out yet, so it is measured and laid out to the display
		// size; Bitmap.createBitmap throws on a zero width or height.
		if (decor.getWidth() == 0 || decor.getHeight() == 0) {
			DisplayMetrics dm = screen.getResources().getDisplayMetrics();
			decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
		}
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("Saved: " + png.getAbsolutePath());
	}

	private static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void collect(View v, StringBuilder texts) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
			texts.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
	}
}
