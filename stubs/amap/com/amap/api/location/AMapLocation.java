/*
 * Stand-in (not AMap's code) for the old AMap location SDK's fix: an android.location.Location with
 * the city and province of the nearest city in CityTable, and the extras "desc" and "citycode".
 */
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {
	private final String city;
	private final String province;

	public AMapLocation(Location location) {
		super(location);
		Object[] row = CityTable.nearest(location.getLatitude(), location.getLongitude());
		city = (String) row[0];
		province = (String) row[1];
		Bundle extras = new Bundle();
		extras.putString("desc", province + " " + city);
		extras.putString("citycode", "");
		setExtras(extras);
	}

	public String getCity() {
		return city;
	}

	public String getProvince() {
		return province;
	}
}
