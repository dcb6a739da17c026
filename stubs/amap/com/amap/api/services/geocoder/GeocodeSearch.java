/*
 * Stand-in (not AMap's code) for the AMap search SDK's geocoder, which needs AMap's online service:
 * it answers a city name from the location stand-in's table of the app's cities, with the success
 * code 0 that the app expects; a name it does not know gives an empty result.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.CityTable;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationNameAsyn(GeocodeQuery query) {
		final List<GeocodeAddress> addresses = new ArrayList<GeocodeAddress>();
		double[] position = CityTable.find(query.locationName);
		if (position != null)
			addresses.add(new GeocodeAddress(new LatLonPoint(position[0], position[1])));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onGeocodeSearched(new GeocodeResult(addresses), 0);
			}
		});
	}
}
