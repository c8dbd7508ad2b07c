/*
 * Immutable city row that also carries its county's ID and name. The values are reachable both as
 * public final fields and through getters.
 */
package com.dalravan.TouristInformator.categories;

public class SubCategory implements CategoriesItem {
    public final String subCategName, subCategID, categName, categID;

    /**
     * The argument order is county ID, city ID, city name, county name, matching the calls in
     * CategoriesHandler.
     */
    public SubCategory(String categ_ID, String subcateg_ID, String subcateg_Name, String categ_Name) {
        categID = categ_ID;
        subCategID = subcateg_ID;
        subCategName = subcateg_Name;
        categName = categ_Name;
    }
    
    public String getCategID() {
    	return categID;
    }
    
    public String getSubCategID() {
    	return subCategID;
    }
    
    public String getSubCategName() {
    	return subCategName;
    }
    
    public String getCategName() {
    	return categName;
    }

	@Override
	public boolean isSection() {
		return false;
	}
}
