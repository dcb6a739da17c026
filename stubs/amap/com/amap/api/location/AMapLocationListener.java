/*
 * Stand-in (not AMap's code) for the old AMap location SDK's listener.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
