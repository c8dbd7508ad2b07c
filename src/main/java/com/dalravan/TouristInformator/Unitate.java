/*
 * A mutable record for one listed place, holding names, contact data, position, category codes and
 * display text, with a getter and setter pair for almost every field. The no-argument constructor
 * gives every reference field a non-null value (empty strings, zeros, or "0" for the code
 * strings), and the setters store whatever they receive, so values stay non-null only while
 * callers pass non-null values. UnitateAdapter reads these fields to build list rows and the
 * quick-action menu.
 */
package com.dalravan.TouristInformator;

public class Unitate {
		
	 private Integer unitate_ID;
	 private String unitate_name;
	 private Double distance;
	 private String image_address;
	 /**
	  * Shown by the adapter before the city in the row's address line, as "subsubcat, city".
	  */
	 private String u_subsubcat;
	 private String u_city;
	 /**
	  * The adapter treats category 1 specially, showing the room status and classification icons
	  * only for it.
	  */
	 private Integer u_cat;
	 /**
	  * The adapter matches substrings such as "5STARS" or "2DAISYES" in this text to pick an icon.
	  */
	 private String clasification;
	 /**
	  * The adapter looks for "GREEN", "RED" and "OFF" inside this text.
	  */
	 private String room_status;
	 private String capacitate;
	 private String room_capacitate;
	 private String address;
	 private String description;
	 /**
	  * May hold several numbers separated by commas; the adapter splits on "," and offers each one
	  * to call.
	  */
	 private String telefon;
	 private String email;
	 /**
	  * Zero hides the recommended label in the list row; any other value shows it.
	  */
	 private Integer recomandat;
	 /**
	  * If this is blank after trimming, the adapter shows an empty open-today text.
	  */
	 private String openToday;
	 /**
	  * Coordinates in degrees; the default 0.0 counts as no position, because the adapter only
	  * shows distance, arrow and map when both are nonzero.
	  */
	 private Double latitude;
	 private Double longitude;
	 /**
	  * Appended to the end of the share text.
	  */
	 private String url;
	 private String gastro_type;
	 private String open_time;
	 private Integer ssid;
	 private String scatID;
	 private String vot_count;
	 private String Website;
	 /**
	  * Passed unchanged to the map screen under the "MAP" extra.
	  */
	 private String map;
	 private int mData;
	
	 /**
	  * The adapter calls trim, contains and toLowerCase on several of these strings without null
	  * checks, so the non-null defaults here let a freshly built object be shown safely.
	  */
	 public Unitate(){
		 super();
		 this.unitate_ID = 0;
		 this.unitate_name = "";
		 this.distance = 0.0;
		 this.image_address = "";
		 // The code-like strings subsubcat, scatID and vot_count default to "0" rather than "".
		 this.u_subsubcat = "0";
		 this.u_city = "";
		 this.u_cat = 0;
		 this.clasification = "";
		 this.room_status = "";
		 this.capacitate = "";
		 this.room_capacitate = "";
		 this.address = "";
	     this.description = "";
	     this.telefon = "";
	     this.email = "";
	     this.recomandat = 0;
	     this.openToday = "";
	     this.latitude = 0.0;
	     this.longitude = 0.0;
	     this.url = "";
	     this.gastro_type = "";
	     this.open_time = "";
	     this.ssid = 0;
	     this.scatID = "0";
	     this.vot_count = "0";
	     this.Website = "";
	     this.map = "";
     }
	 
	 public String getMap(){
		 return this.map;
	 }
	 
	 public void setMap(String _map){
		 this.map = _map;
	 }
	 
	 public String getWebsite(){
		 return this.Website;
	 }
	 
	 public void setWebsite(String _web){
		 this.Website = _web;
	 }
	 
	 public void setVotCount(String _vc){
		 this.vot_count = _vc;
	 }
	 
	 public String getVotCount(){
		 return this.vot_count;
	 }
	 
	 public void setScatID(String _scid){
		 this.scatID = _scid;
	 }
	 
	 public String getScatID(){
		 return this.scatID;
	 }
	 
	 public void setOpenTime(String _ot){
		 this.open_time = _ot;
	 }
	 
	 public String getOpenTime(){
		 return this.open_time;
	 }
	
	 public void setGastroType(String _gt){
		 this.gastro_type = _gt;
	 }
	 
	 public String getGastroType(){
		 return this.gastro_type;
	 }
	 
	 public void setUrl(String _url){
		 this.url = _url;
	 }
	 
	 public String getUrl(){
		 return this.url;
	 }
	 
	 public void setSSID(Integer _ssid){
		 this.ssid = _ssid;
	 }
	 
	 public Integer getSSID(){
		 return this.ssid;
	 }
	 
	 public void setCategory(Integer cat){
		 this.u_cat = cat;
	 }
	 
	 public Integer getcategory(){
		 return this.u_cat;
	 }
	 
	 public void setLongitude(Double longi){
		 this.longitude = longi;
	 }
	 
	 public Double getLongitude(){
		 return this.longitude;
	 }
	 
	 public void setLatitude(Double lat){
		 this.latitude = lat;
	 }
	 
	 public Double getLatitude(){
		 return this.latitude;
	 }
	 
     public void setOpenToday(String otd){
    	 this.openToday = otd;
	 }
	 
	 public String getOpenToday(){
		 return this.openToday;
	 }
	 
	 public void setRecomandat(Integer recom){
		 this.recomandat = recom;
	 }
	 
	 public Integer getRecomandat(){
		 return this.recomandat;
	 }
	 
	 public void setTelefon(String tel){
		 this.telefon = tel;
	 }
	 
	 public String getTelefon(){
		 return this.telefon;
	 }
	 
	 public void setEmail(String mail){
		 this.email = mail;
	 }
	 
	 public String getEmail(){
		 return this.email;
	 }
	 
	 public void setDescription(String desc){
		 this.description = desc;
	 }
	 
	 public String getDescription(){
		 return this.description;
	 }
	 
	 public void setAddress(String addr){
		 this.address = addr;
	 }
	 
	 public String getAddress(){
		 return this.address;
	 }
	 
	 public void setRoomCapacitate(String roomCapacity){
		 this.room_capacitate = roomCapacity;
	 }
	 
	 public String getRoomCapacitate(){
		 return this.room_capacitate;
	 }
	 
	 public void setCapacitate(String capacity){
		 this.capacitate = capacity;
	 }
	 
	 public String getCapacitate(){
		 return this.capacitate;
	 }
	 
	 public void setRoomStatus(String status){
		 this.room_status = status;
	 }
	 
	 public String getRoomStatus(){
		 return this.room_status;
	 }
	 
	 public void setClasification(String clas){
		 this.clasification = clas;
	 }
	 
	 public String getClasification(){
		 return this.clasification;
	 }
	 
	 public void setUnitCity(String u_city){
		 this.u_city = u_city;
	 }
	 
	 public String getUnitCity(){
		 return this.u_city;
	 }
		 
	 public void setUnitSubSubCat(String u_subsubcat){
		 this.u_subsubcat = u_subsubcat;
	 }
	 
	 public String getUnitSubSubCat(){
		 return this.u_subsubcat;
	 }
	 
	 public void setUnitImage(String u_img){
		 this.image_address = u_img;
	 }
	 
	 public String getUnitImage(){
		 return this.image_address;
	 }
		 
	 public void setUnitateName(String u_name){
		 this.unitate_name = u_name;
	 }
	 
	 public String getUnitateName(){
		 return this.unitate_name;
	 }
	 
	 public void setUnitateID(Integer u_id){
		 this.unitate_ID = u_id;
	 }
	 
	 public Integer getUnitateID(){
		 return this.unitate_ID;
	 }
	 
	 /**
	  * Stored as given; the adapter's distance text is computed from the coordinates and the
	  * current fix, not from this value.
	  */
	 public void setUnitateDistance(Double dist){
		 this.distance = dist;
	 }
	 
	 public Double getUnitateDistance(){
		 return this.distance;
	 }
}
