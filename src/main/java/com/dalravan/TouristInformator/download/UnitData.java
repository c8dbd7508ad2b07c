/*
 * Mutable holder that DownloadDataParser fills with one unit's ID, map URL and image strings. It
 * is read back by the DownloadFetcher constructor.
 */
package com.dalravan.TouristInformator.download;

import java.util.ArrayList;

public class UnitData {
	private ArrayList<String> images;
	private String unitID;
	private String map;
	public UnitData() {
		images=new ArrayList<String>();
		// Starts as "" so that DownloadUnit can trim it when a record has no u_map; unitID stays
		// null until setID.
		map="";
	}
	
	public void setMap(String _map) {
		map=_map;
	}
	
	public String getMap() {
		return map;
	}
	
	public void setID(String id) {
		unitID=id;
	}
	
	public String getID() {
		return unitID;
	}
	/**
	 * Keeps the given list object itself, without copying it.
	 */
	public void setImages(ArrayList<String> _images) {
		images=_images;
	}
	public ArrayList<String> getImages() {
		return images;
	}

	
}
