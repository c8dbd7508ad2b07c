/*
 * Extends Unitate with the city, the classification number and text, and the subcategory picked
 * when adding a new unit; SendUnitFetcher reads these to build its request.
 */
package com.dalravan.TouristInformator.add;

import com.dalravan.TouristInformator.City;
import com.dalravan.TouristInformator.Subcategory;
import com.dalravan.TouristInformator.Unitate;

public class NewUnitate extends Unitate {
	private City city;
	/**
	 * Defaults to 0 and an empty string, so an unset classification is sent as stars 0.
	 */
	private Integer classificationID = 0;
	private String classificationString = "";
	private Subcategory SubSubCat;
	
	public City getCity()
	{
		return(city);
	}
	
	public void setCity(City _city)
	{
		city = _city;
	}
	
	public Integer getClassificationID()
	{
		return(classificationID);
	}
	
	public void setClassificationID(Integer _class)
	{
		classificationID = _class;
	}
	
	public String getClassificationString()
	{
		return(classificationString);
	}
	
	public void setClassificationString(String strClass)
	{
		classificationString = strClass;
	}
	public Subcategory getSubSubCat() {
		return SubSubCat;
	}

	public void setSubSubCat(Subcategory subsubcat) {
		this.SubSubCat = subsubcat;
	}
}
