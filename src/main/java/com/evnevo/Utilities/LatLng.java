/*
 * Mutable latitude/longitude pair in degrees, used by the zoom helpers.
 */
package com.evnevo.Utilities;

public final class LatLng {
	public double latitude = 0;
	public double longitude = 0;
	
	public LatLng(Double lat, Double lng){
		latitude = lat;
		longitude = lng;
	}
}
