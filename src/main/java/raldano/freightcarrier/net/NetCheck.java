/*
 * Reports whether the device has an active network. It stores the given context in a static field,
 * asks ConnectivityManager for the active NetworkInfo, then keeps the answer in the static active
 * flag and returns it.
 */
package raldano.freightcarrier.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 用来检查网络是否处于激活状态
 */
public class NetCheck {

	private static Context mContext = null;

	private static boolean reachable;

	private static boolean active = false;
	private static boolean showTips = true;

	/**
	 * 检查网络是否处于激活状态
	 */
	private static void checkNetActive() {
		// 查看当前网络是否处于激活状态
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 当NetworkInfo为null时，网络没有处于激活状态
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		// A null NetworkInfo means no network is active.
		if (networkInfo == null) // 网络没有被激活
			active = false;
		else
			active = true;

		if (!active && showTips) {
			showTips = false;
		}
	}

	/**
	 * 检查网络是否处于激活状态
	 */
	public static boolean isNetActive(Context context) {

		mContext = context;

		checkNetActive();
		return active;
	}
}
