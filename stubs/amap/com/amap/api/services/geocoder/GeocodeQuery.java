/*
 * Stand-in (not AMap's code) for the AMap search SDK's geocoding query.
 */
package com.amap.api.services.geocoder;

public class GeocodeQuery {
	final String locationName;

	public GeocodeQuery(String locationName, String city) {
		this.locationName = locationName;
	}
}
