/*
 * Static helpers over ActivityManager and PackageManager: a check by class name for a running
 * service, and this app's own version code and name. Both version getters go through
 * getPackageInfo, which turns NameNotFoundException into null, so they fall back to 0 and ""
 * instead of throwing.
 */
package raldano.freightcarrier.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class G {
	/**
	 * @return whether the service of that class name is running
	 */
	public static boolean isServiceWork(Context ctx, String serviceClassName) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service the manager will report.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			// Compares the fully qualified class name exactly and returns on the first match.
			if (info.service.getClassName().equals(serviceClassName))
				return true;
		}
		return false;
	}

	public static int getVersionCode(Context ctx) {
		PackageInfo info = getPackageInfo(ctx);
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context ctx) {
		PackageInfo info = getPackageInfo(ctx);
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
