package com.dalravan.TouristInformator;

/**
 * One review of a unit, as ShowReviewsHandler reads it. The texts start empty and the numbers at
 * 0, so the adapter can trim and compare them before a setter was called.
 */
public class Comment {
	private String userName = "";
	private String positive = "";
	private String negative = "";
	private Integer revStars = 0;
	private String date = "";
	private String location = "";
	private Integer imagesCount = 0;
	/**
	 * Thumbnail addresses joined by '|'.
	 */
	private String images = "";
	/**
	 * Full-size addresses joined by '|', in the same order as images.
	 */
	private String originalImages = "";

	public void setUserName(String _name) {
		userName = _name;
	}

	public String getUserName() {
		return userName;
	}

	public void setPositive(String _positive) {
		positive = _positive;
	}

	public String getPositive() {
		return positive;
	}

	public void setNegative(String _negative) {
		negative = _negative;
	}

	public String getNegative() {
		return negative;
	}

	public void setRevStars(Integer _stars) {
		revStars = _stars;
	}

	public Integer getRevStars() {
		return revStars;
	}

	public void setDate(String _date) {
		date = _date;
	}

	public String getDate() {
		return date;
	}

	public void setLocation(String _location) {
		location = _location;
	}

	public String getLocation() {
		return location;
	}

	public void setImagesCount(Integer _count) {
		imagesCount = _count;
	}

	public void setImages(String _images) {
		images = _images;
	}

	public String getImages() {
		return images;
	}

	public void setOriginalImages(String _images) {
		originalImages = _images;
	}

	public String getOriginalImages() {
		return originalImages;
	}
}
