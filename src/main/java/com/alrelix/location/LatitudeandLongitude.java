/*
 * Mutable latitude and longitude pair; both stay 0.0 until their setters run.
 */
package com.alrelix.location;

public class LatitudeandLongitude {
	double lat;
	double lng;
	
	public void setLat(double latitude){
		this.lat=latitude;
	}
	public double getLat(){
		return lat;
	}
	
	public void setLng(double longitude){
		this.lng=longitude;
	}
	public double getLng(){
		return lng;
	}
	
}
