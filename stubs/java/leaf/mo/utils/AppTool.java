// Stand-in for the leaf.mo device and package helpers.
package leaf.mo.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

public class AppTool {

	// The external cache folder when storage is mounted, else the internal one.
	public static String getDiskCacheDir(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& context.getExternalCacheDir() != null)
			return context.getExternalCacheDir().getPath();
		return context.getCacheDir().getPath();
	}

	public static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package gives an empty PackageInfo with unset fields instead of the
			// NameNotFoundException that PackageManager throws.
			return new PackageInfo();
		}
	}

	public static String getDeviceType() {
		return Build.MODEL;
	}

	public static String getOS_RELEASE() {
		return Build.VERSION.RELEASE;
	}

	public static String getNetworkType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info == null ? "NONE" : info.getTypeName();
	}

	public static boolean judgeValidPackage(Context context, String packageName) {
		return context.getPackageName().equals(packageName);
	}
}
