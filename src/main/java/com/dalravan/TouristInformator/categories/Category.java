/*
 * Immutable group heading for the city list, holding an ID and a display name.
 */
package com.dalravan.TouristInformator.categories;

public class Category implements CategoriesItem {
    private final String categName, categID;

    /**
     * The ID comes first and the name second, the same order CategoriesHandler passes them.
     */
    public Category(String categ_ID, String categ_Name) {
        categName = categ_Name;
        categID=categ_ID;
    }
    
    public String getCategID() {
    	return categID;
    }
    
    public String getCategName() {
    	return categName;
    }

	@Override
	public boolean isSection() {
		return true;
	}
}
