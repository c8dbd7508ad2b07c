/*
 * Holds one position as boxed latitude, longitude and altitude; the two-argument constructor sets
 * altitude to 0.0, and having no setters, the values stay as constructed.
 */
package com.dalravan.TouristInformator;

public class GpsCoord {
	private Double gps_lat;
	private Double gps_lon;
	private Double gps_alt;


	public GpsCoord (Double latitude, Double longitude)
	{
		this.gps_lat = latitude ;
		this.gps_lon = longitude;
		this.gps_alt = 0.0;
	}
	
	public GpsCoord (Double latitude, Double longitude, Double altitude)
	{
		this.gps_lat = latitude ;
		this.gps_lon = longitude;
		this.gps_alt = altitude;
	}
	
	public Double GetLatitude()
	{
		return gps_lat;
	}

	public Double GetLongitude()
	{
		return gps_lon;
	}
	
	public Double getAltitude()
	{
		return gps_alt;
	}
}
