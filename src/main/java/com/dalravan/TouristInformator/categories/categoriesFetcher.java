/*
 * Loads the bundled raw city list through CategoriesHandler and keeps the resulting groups and
 * child lists. GetCategories and GetChilds return null until fetch has succeeded.
 */
package com.dalravan.TouristInformator.categories;

import android.util.Xml;

import com.dalravan.TouristInformator.R;
import com.dalravan.TouristInformator.TouristInformator;

import java.util.ArrayList;

public class categoriesFetcher {

	private ArrayList<CategoriesItem> groups;
	private ArrayList<ArrayList<CategoriesItem>> childs;
	private String lang;

	public categoriesFetcher(String language) {
	}
	
	public ArrayList<CategoriesItem> GetCategories() {
		return groups;
	}
	
	public ArrayList<ArrayList<CategoriesItem>> GetChilds() {
		return childs;
	}
	
	
	public void fetch() {

 	    // Parse the bundled city list
 		CategoriesHandler categoryParser = new CategoriesHandler();
	 	try {
	        // Any parse or resource error is printed and leaves groups and childs as they were,
	        // which is null on a first failed fetch.
	        Xml.parse(TouristInformator.getInstance().getResources().openRawResource(R.raw.citylist),Xml.Encoding.UTF_8, categoryParser);
	        // Each getter is called once here, so the offline group is inserted once into each
	        // list.
	        groups = categoryParser.getCategories();
	        childs = categoryParser.getChilds();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
