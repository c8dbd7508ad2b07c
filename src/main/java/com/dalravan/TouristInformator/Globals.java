/*
 * Application object holding app-wide state, reached by casting getApplicationContext. Location,
 * direction, user, city and flag values live only in memory. Favourite ids, checked subcategories,
 * language and search perimeter are read from and written to SharedPreferences on every call, so
 * they survive restarts. Lists are stored as one comma-joined string and split back on read. Other
 * classes read flags here: Favorite consumes needRefresh in onResume, and EndlessScrollListener
 * stops paging while offline is true.
 */
package com.dalravan.TouristInformator;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;

import com.dalravan.TouristInformator.add.NewUnitate;

import java.util.List;
import java.util.Locale;

public class Globals extends Application {
    
	private  User aktUser;
	private  Double loc_latitude;
	private  Double loc_longitude;
	private Location actLocation;
	private Float direction;
	private Boolean local = true;
	private Boolean cityList = false;
	
	private NewUnitate addedUnitate;
	
	private Boolean needRefresh = false;
	/**
	 * Starts null, so GetisLogged returns null until SetisLogged has run; unboxing that result
	 * into a boolean would throw.
	 */
	private Boolean isLogged;
	private List<Subcategory> subcategoryList;
	private Locale locale = null;
	
	private Boolean offline = false;
	
	public Globals()
	{
		loc_latitude = 0.0;
		loc_longitude = 0.0;
		
		direction = 0.0f;
		locale = null;
		addedUnitate = null;
	}

	public Boolean isOffline() {
		return offline ;
	}
	
	public void setOffline(Boolean _offline) {
		offline = _offline;
	}
	
	public Location getActLocation()
	{
		return actLocation;
	}
	
	public void setActLocation(Location _loc)
	{
		actLocation = _loc;
	}
	
	public Float getDirection()
	{
		return direction;
	}
	
	public void setDirection(Float _dir)
	{
		direction = _dir;
	}
	
	public NewUnitate getAddedUnitate()
	{
		return addedUnitate;
	}
	
	public void setAddedUnitate(NewUnitate nu)
	{
		addedUnitate = nu;

	}
	
	public void setCheckedSubcats(String[] checkedsc)
    {
    	String _fav = "";	
		
		// Joins without a trailing comma: {"3","7","12"} becomes "3,7,12", and an empty array
		// stores an empty string.
		for(int i=0; i<checkedsc.length; i++)
		{
			if(i == checkedsc.length-1)
				_fav += checkedsc[i];
			else
			_fav += checkedsc[i] + ",";
		}
    	SharedPreferences setari;
		setari = getSharedPreferences("SUBCATS", MODE_PRIVATE);
		// commit writes synchronously, so a following getCheckedSubcats already sees the new
		// value.
		setari.edit().putString("CHECKEDSUBCATS", _fav).commit();
    }
    
    public String[] getCheckedSubcats()
    {
    	String default_subcategs = "0,1,2,3,6,69,89,5,4,7,8,42,85,83,103,84";
    	SharedPreferences setari;
		setari = getSharedPreferences("SUBCATS", MODE_PRIVATE);
		String[] ss;
		// A missing key means no choice was ever saved and yields the default set; a saved empty
		// choice yields {"0"} instead, keeping the two cases apart.
		if(setari.contains("CHECKEDSUBCATS")){
			String _csc = setari.getString("CHECKEDSUBCATS", "");
			if(_csc.equalsIgnoreCase(""))
				_csc = "0";
			
			ss = _csc.split(",");
		}
		else
		{
			ss = default_subcategs.split(",");
		}
		
		
    	return ss;
    }
    
    public String getTextCheckedSubcats()
    {
   
    	SharedPreferences setari;
		setari = getSharedPreferences("SUBCATS", MODE_PRIVATE);
		return setari.getString("CHECKEDSUBCATS", "");
    
    }
    
	public List<Subcategory> getCategories()
	{
		return subcategoryList;
	}
	
	public void setCategories(List<Subcategory> _cats)
	{
		subcategoryList = _cats;
	}
	
	public void setLanguage()
	{
		String lang = getLanguage();

		// The locale built from the code is written into the base context's resource
		// configuration, so strings load in that language from then on.
		if(!lang.equalsIgnoreCase("default"))
		{
			 Configuration config = getBaseContext().getResources().getConfiguration();
			 locale = new Locale(lang);
			    config.locale = locale;
			    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
	}
	
	public String getLanguage()
	{
		SharedPreferences setari;
		setari = getSharedPreferences("TISETTINGS", MODE_PRIVATE);
		String lang = setari.getString("language", "default");
		
		// "default" means the user picked no language, so the device's language code is returned
		// instead.
		if(lang.equalsIgnoreCase("default"))
		{
			lang = java.util.Locale.getDefault().getLanguage();
		}
		
		return lang;
	}
	
	public Boolean getNeedRefresh()
	{
		return needRefresh;
	}

	public void setNeedRefresh( Boolean _nr)
	{
		needRefresh = _nr;
	}
	
	public String[] getFavorits()
	{
    	SharedPreferences setari;
    	String _fav;
		setari = getSharedPreferences("FAVORITS", MODE_PRIVATE);
		_fav = setari.getString("MYFAVORITS", "");
		
		// An empty store is replaced by "0", so the split yields {"0"} rather than {""}.
		if(_fav.equalsIgnoreCase(""))
			_fav = "0";
		
    	return _fav.split(",");
	}
	
	public String getTextFavorits()
	{
    	SharedPreferences setari;
		setari = getSharedPreferences("FAVORITS", MODE_PRIVATE);
		return setari.getString("MYFAVORITS", "");
	}
	
	public void setFavorits(String[] favorits)
	{
		String _fav = "";	
		
		for(int i=0; i<favorits.length; i++)
		{
			if(i == favorits.length-1)
				_fav += favorits[i];
			else
				_fav += favorits[i] + ",";
		}
    	SharedPreferences setari;
		setari = getSharedPreferences("FAVORITS", MODE_PRIVATE);
		setari.edit().putString("MYFAVORITS", _fav).commit();
	}
	
	public Integer getPerimetru()
	{
		SharedPreferences setari;
		setari = getSharedPreferences("TISETTINGS", MODE_PRIVATE);
		// 10 is used when the user never saved a perimeter.
		return setari.getInt("perimetru", 10);
	}
	
	private String cityID = "0";
	private String cityName = "";
	
	public void setCityID(String id)
	{
		cityID = id;
	}
	
	public String getCityID()
	{
		return cityID;
	}
	
	public void setCityName(String name)
	{
		cityName = name;
	}
	
	public String getCityName()
	{
		return cityName;
	}
	
	public Boolean IsCityList()
	{
		return cityList;
	}
	
	public void setCityList(Boolean city_list)
	{
		cityList = city_list;
	}
	
	public Boolean IsLocal()
	{
		return local;
	}
	
	public void setLocal(Boolean _local)
	{
		local = _local;
	}
	
	public  Double GetLocLatitude()
    {
            return loc_latitude;
    }
    
    public void SetLocLatitude( Double latitude)
    {
    	loc_latitude = latitude;
    }
    
    public  Double GetLocLongitude()
    {
            return loc_longitude;
    }
    
    public void SetLocLongitude(Double longitude)
    {
    	loc_longitude = longitude;
    }
    
 
   
	public User GetAktUser()
	{
		return aktUser;
	}
	
	public void SetAktUser(User akt_user)
	{
		aktUser = akt_user;
	}
	
    public  void SetisLogged(Boolean logged)
    {
            isLogged = logged;
    }
    
    public  Boolean GetisLogged()
    {
            return isLogged;
    } 
}
