/*
 * Copies a search-service LatLonPoint's latitude and longitude, unchanged, into a new map LatLng.
 */
package raldano.freightcarrier;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

public class AMapUtil {
	public static LatLng convertToLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}
}
