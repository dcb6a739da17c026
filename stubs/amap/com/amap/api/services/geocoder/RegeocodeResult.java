/*
 * Stand-in (not AMap's code) for the AMap search SDK's reverse-geocoding result.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {
	public RegeocodeAddress getRegeocodeAddress() {
		return null;
	}
}
