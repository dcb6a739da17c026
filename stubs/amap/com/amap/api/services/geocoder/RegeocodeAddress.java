/*
 * Stand-in (not AMap's code) for the AMap search SDK's reverse-geocoded address.
 */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
	public String getFormatAddress() {
		return null;
	}
}
