/*
 * Holds one subcategory's ID and name as strings, plus a checked flag. A new instance starts with
 * ID "0", an empty name and unchecked.
 */
package com.dalravan.TouristInformator;

public class Subcategory {
	private String subcat_ID = "0";
	private String subcat_name = "";
	private Boolean Checked = false;
	
	public void setChecked(Boolean ch){
			Checked = ch;
	}
	
	public Boolean getChecked(){
			return Checked;
	}
	
	public void setID(String _id){
		subcat_ID = _id;
	}
	
	public String getID(){
		return subcat_ID;
	}
	
	public void setName(String _name){
		subcat_name = _name;
	}
	
	public String getName(){
		return subcat_name;
	}
}
