// Stand-in for the QR library's encoder, on zxing core: the code with the logo in the middle, also saved as a PNG.
package com.zbar.lib.encode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import leaf.mo.utils.AppTool;
import leaf.mo.utils.ERR;

public class EncodingHandler {

	// The PNG file of the last code made.
	public static String path;

	public static Bitmap createQRCode(Context context, int logoRes, int size, String content) throws WriterException {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
		int w = m.getWidth(), h = m.getHeight();
		int[] px = new int[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				px[y * w + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bm.setPixels(px, 0, w, 0, 0, w, h);
		Bitmap logo = BitmapFactory.decodeResource(context.getResources(), logoRes);
		if (logo != null) {
			int l = w / 5;
			new Canvas(bm).drawBitmap(logo, null, new Rect((w - l) / 2, (h - l) / 2, (w + l) / 2, (h + l) / 2), null);
		}
		File f = new File(AppTool.getDiskCacheDir(context), "qrcode.png");
		try {
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			path = f.getPath();
		} catch (IOException e) {
			ERR.printStackTrace(e);
		}
		return bm;
	}
}
