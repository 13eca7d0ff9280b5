// Stand-in for the leaf.mo bitmap helpers.
package leaf.mo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.ExifInterface;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageTool {

	// The bitmap cut to a centred circle.
	public static Bitmap roundBitmap(Bitmap bm) {
		if (bm == null)
			return null;
		int size = Math.min(bm.getWidth(), bm.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bm, (size - bm.getWidth()) / 2f, (size - bm.getHeight()) / 2f, paint);
		return out;
	}

	// The file decoded with the largest power-of-two step that keeps it at least width x height.
	public static Bitmap suitBitmap(String path, int width, int height) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		decode(path, o);
		int sample = 1;
		// For a 1000 x 800 file and a 200 x 200 target, sample goes 1 to 2 (500 x 400) and then 4
		// (250 x 200); at 8 the width would be 125, so the decode uses inSampleSize 4.
		while (o.outWidth / (sample * 2) >= width && o.outHeight / (sample * 2) >= height)
			sample *= 2;
		o.inJustDecodeBounds = false;
		o.inSampleSize = sample;
		return decode(path, o);
	}

	private static Bitmap decode(String path, BitmapFactory.Options o) {
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(path));
			try {
				return BitmapFactory.decodeStream(in, null, o);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	public static int readPictureDegree(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	public static Bitmap rotaingImageView(int degree, Bitmap bm) {
		if (degree == 0 || bm == null)
			return bm;
		Matrix m = new Matrix();
		m.postRotate(degree);
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
	}
}
