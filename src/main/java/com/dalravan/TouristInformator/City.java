package com.dalravan.TouristInformator;

/**
 * One city, as the city lists of the service give it (cy_id, cy_name, cy_lat, cy_long). Until a
 * setter is called the id is 0, the name empty and both coordinates 0.0.
 */
public class City {
	private Integer cityID = 0;
	private String cityName = "";
	private Double latitude = 0.0;
	private Double longitude = 0.0;

	public void setCityID(Integer _id) {
		cityID = _id;
	}

	public Integer getCityID() {
		return cityID;
	}

	public void setCityName(String _name) {
		cityName = _name;
	}

	public String getCityName() {
		return cityName;
	}

	public void setLatitude(Double _lat) {
		latitude = _lat;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLongitude(Double _long) {
		longitude = _long;
	}

	public Double getLongitude() {
		return longitude;
	}
}
