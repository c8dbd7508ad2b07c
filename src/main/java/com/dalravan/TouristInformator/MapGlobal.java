/*
 * Shows a map of units within the configured perimeter and lets the user filter them by
 * subcategory. onCreate centres the map on the stored location from Globals, or on the phone's GPS
 * fix when that location is zero, and picks a zoom from the perimeter. It then starts GetDataTask,
 * whose result is cached in MapMarkers and drawn by DrawCityOwerlays. Tapping a subcategory in the
 * sliding drawer toggles its id in the checked array held by Globals and redraws from that cache
 * without fetching again. Only units whose subcategory id is in that array get a marker.
 */
package com.dalravan.TouristInformator;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.dalravan.TouristInformator.mapviewballoons.BalloonItemizedOverlay;

import de.android1.overlaymanager.OverlayManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MapGlobal extends MapActivity{
	
	OverlayManager overlayManager;
	MapView mv;
	List<Overlay> mapOverlays;
    Drawable drawable;
    RecommendedCitiesItemizedOverlay itemizedOverlay;
    MapController mapController;
    private Globals GlobalVariables;
	private GeoPoint ClickedPoint;
	private GeoPoint PhoneLocation;
	/**
	 * Set in onCreate and cleared in onDestroy only when it still points at the activity being
	 * destroyed.
	 */
	private static MapGlobal instance = null;
	/**
	 * Last fetched list, kept so filter taps can redraw without a new fetch; null until the first
	 * GetDataTask finishes.
	 */
	List<Unitate> MapMarkers;
    
    public void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
		// The application object is cast to Globals, which holds language, perimeter, categories
		// and the checked subcategory ids shared with other screens.
		GlobalVariables = (Globals) getApplicationContext();
		GlobalVariables.setLanguage();
 		setContentView(R.layout.global_map);
 		
 		instance = this;
 		
 		TextView tv = (TextView)findViewById(R.id.map_help);
        tv.setText(getString(R.string.map_help)+" ("+getString(R.string.perimetru)+" "+String.valueOf(GlobalVariables.getPerimetru()) + " km)");
 		
        ListView lv = (ListView) findViewById(R.id.list);
	    // When categories are not loaded yet the list stays without an adapter; the filter button
	    // sets one later.
	    if (GlobalVariables.getCategories() != null)
	    	lv.setAdapter(new SubcatAdapter(this, GlobalVariables.getCategories()));
	    
          lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	// Rows without a SubcatView tag are ignored.
	        	if (view.getTag() != null)
	        	{
	        		SubcatAdapter.SubcatView sView = (SubcatAdapter.SubcatView) view.getTag();
	        		// The row's flag is flipped first, and the same value is pushed to both check
	        		// widgets after the redraw.
	        		sView.checked = !sView.checked;
	        		String[] checkedSubcats = GlobalVariables.getCheckedSubcats();
	    	        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList
	    	        // to allow add and remove.
	    	        ArrayList<String> arrayList = new ArrayList<String>( Arrays.asList( checkedSubcats ) );
	    	        Integer idx = -1;
	    	        // The lookup runs only when an id is checked. With no entries idx stays -1,
	    	        // so the tapped id is appended.
	    	        if (arrayList.size() > 0)
	    	        {
		    	        idx = arrayList.indexOf(sView.subcat_id);
	    	        }

	    	        if (idx == -1)
	    	        {
	    	        	arrayList.add(sView.subcat_id);
	    	        }
	    	        else
	    	        {
	    	        	// remove(Object) drops the first matching id string, leaving later
	    	        	// duplicates.
	    	        	arrayList.remove(sView.subcat_id);
	    	        }
	    	        GlobalVariables.setCheckedSubcats(arrayList.toArray(new String[arrayList.size()]));
	    	        
	    	        // Redraws from the cached list; before the first fetch completes MapMarkers is
	    	        // null and only the placeholder item is drawn.
	    	        MapGlobal.this.DrawCityOwerlays(MapMarkers);
	    	        sView._subcat.setChecked(sView.checked);
	    	        sView.check.setChecked(sView.checked);
	        	}
	        }
	      });

          ImageView btnFilter = (ImageView)findViewById(R.id.filter);
          btnFilter.setOnClickListener(new View.OnClickListener()
 		{		public void onClick(View v) 
 			{
 			SlidingDrawer sd = (SlidingDrawer)findViewById(R.id.filterdrawer);
          	ListView lv = (ListView) MapGlobal.this.findViewById(R.id.list);
      	    // Sets the adapter lazily if categories arrived after onCreate ran.
      	    if ((lv.getAdapter() == null) && (GlobalVariables.getCategories() != null))
      	    	lv.setAdapter(new SubcatAdapter(MapGlobal.getInstance(), GlobalVariables.getCategories()));
          	if (sd.isOpened())
          	{
          		sd.animateClose();
          	}
          	else
          	{
          		sd.animateOpen();
          	}
 		}});
	    
 		ImageView btn = (ImageView)findViewById(R.id.btnBack);
 		btn.setOnClickListener(new View.OnClickListener()
 		{		public void onClick(View v) 
 			{
 			MapGlobal.this.finish();
 			}});
 		
 		ImageView btn1 = (ImageView)findViewById(R.id.btnList);
 		btn1.setOnClickListener(new View.OnClickListener()
 		{		public void onClick(View v) 
 			{
 			// Switches the main tab host to tab 1 and clears the cached lists of the other screens
 			// before closing the map; their getInstance may return null, hence the checks.
 			TabHost tabHost = (TabHost) TouristInformator.getInstance().findViewById(android.R.id.tabhost);
	            tabHost.setCurrentTab(1);
	            
 			Cazari.getInstance().ClearList();
			if (Restaurante.getInstance() != null)
 				Restaurante.getInstance().ClearList();
			if (Shopuri.getInstance() != null)
 				Shopuri.getInstance().ClearList();
 			if (Atractii.getInstance() != null)
 				Atractii.getInstance().ClearList();
 			
 			MapGlobal.this.finish();
 			}});
 		
 		mv = (MapView)findViewById(R.id.map);
 		mv.setBuiltInZoomControls(true);
 		mapController = mv.getController();
 		MyLocation loc = new MyLocation(MapGlobal.this.getApplicationContext());
        GpsCoord gps = loc.getGPS();
        
        // Both stored coordinates must be nonzero; for example latitude 0 with longitude 21 falls
        // back to the GPS fix.
        if((GlobalVariables.GetLocLatitude() != 0)&&(GlobalVariables.GetLocLongitude() != 0))
        {
	        // GeoPoint takes microdegrees, so 45.75 degrees becomes 45750000.
	        ClickedPoint = new GeoPoint((int)(GlobalVariables.GetLocLatitude() * 1E6),
	        (int)(GlobalVariables.GetLocLongitude() * 1E6));
        }
        else
        {
 			ClickedPoint = new GeoPoint((int)(gps.GetLatitude() * 1E6), 
 					(int)(gps.GetLongitude() * 1E6));
        }	
 		
 		// Always the GPS fix, whatever the centre, and used as the origin for every distance
 		// label.
 		PhoneLocation = new GeoPoint((int)(gps.GetLatitude() * 1E6), 
					(int)(gps.GetLongitude() * 1E6));

 		mapController.animateTo(ClickedPoint);
 		mapController.setZoom(calculateZoomLevel());
        mv.invalidate();
        // The fetch gets the centre as "lat,long" in degrees, for example "45.75,21.23".
        refreshMarkers(String.valueOf(ClickedPoint.getLatitudeE6()/1E6)
 				+","+ String.valueOf(ClickedPoint.getLongitudeE6()/1E6));

 	}
    
    /**
     * Starts at zoom 1, where the equator spans 256 pixels, and halves metres per pixel until the
     * screen width covers at most twice the perimeter. With width 480 and perimeter 10 km the
     * target is 20000 m; 156543 m/px times 480 is about 75.1 million, which needs 12 halvings to
     * drop to about 18346, so zoomLevel reaches 13 and 12 is returned. Subtracting one zooms out a
     * level, here showing about 36.7 km.
     */
    private int calculateZoomLevel() 
    {
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();

        double equatorLength =  40075004;
        double widthInPixels = screenWidth;
        double metersPerPixel = equatorLength / 256;
        int zoomLevel = 1;
        
        int mapWidth = (GlobalVariables.getPerimetru() * 2000);
        while ((metersPerPixel * widthInPixels) > mapWidth) 
        {
    		metersPerPixel /= 2;
    		++zoomLevel;
        }
        return zoomLevel-1;
    }
    
    
    /**
     * The first back press closes an open filter drawer; only a press with the drawer closed
     * finishes the activity.
     */
    public void onBackPressed() {
		SlidingDrawer sd = (SlidingDrawer)findViewById(R.id.filterdrawer);
    	if (sd.isOpened())
    	{
    		sd.animateClose();
    	}
    	else
    	{
    		this.finish();
    	}
    }
	
	public GeoPoint GetClickedPoint()
	{
		return ClickedPoint;
	}
	
	public void SetClickedPoint(GeoPoint cp)
	{
		ClickedPoint = cp;
	}
	
	public void refreshMarkers(String gpscoord) {
	    // Each call starts a new task; its result reaches the UI thread in onPostExecute.
	    new GetDataTask().execute(gpscoord);
	}
	
	public void DrawCityOwerlays(List<Unitate> unitati) {
	 	try {
	 	    MapView mv = (MapView)findViewById(R.id.map);
	         mapOverlays = mv.getOverlays();
	         // Every overlay on the map is cast to BalloonItemizedOverlay, and balloons are hidden
	         // before the list is cleared so none stays on screen.
	         for (Overlay ol : mapOverlays) {
	        	 BalloonItemizedOverlay bi = (BalloonItemizedOverlay)ol;
	        	 bi.hideBalloon();
	         }
	         mapOverlays.clear();
	         
	         // The icon_61 bitmap size is used as the size of every marker and as the balloon
	         // offset.
	         BitmapDrawable bd = (BitmapDrawable)getResources().getDrawable(R.drawable.icon_61);
				int height = bd.getBitmap().getHeight();
				int width = bd.getBitmap().getWidth();
	         itemizedOverlay = new RecommendedCitiesItemizedOverlay(
	         getResources().getDrawable(R.drawable.icon_1), mv, MapGlobal.getInstance(), null);
	         itemizedOverlay.setBalloonBottomOffset(height);
	         // A placeholder item at 0,0 with empty text is added first, so the overlay always
	         // holds at least one item even when no unit passes the filter.
	         OverlayItem overlayitem = new OverlayItem(new GeoPoint(0, 0), "", "");
	         overlayitem.setMarker(getResources().getDrawable(R.drawable.icon_1));
	         itemizedOverlay.addOverlay(overlayitem);
	         
	         if (unitati != null)
	         {
	             if (unitati.size() > 0)
	             {
	            	 for (int i=0; i<unitati.size(); i++)
	            	 {
	            		 GeoPoint point = new GeoPoint((int)(unitati.get(i).getLatitude() * 1E6), (int)(unitati.get(i).getLongitude() * 1E6));
	            		 String dist = GetDistance(PhoneLocation, point);
		            	 // The snippet packs id, subcategory and city, category and distance
		            	 // separated by "|"; id 12, category 1 and 850 m give "12|…, …|1|(850 m)".
		            	 overlayitem = new OverlayItem(point, 
		            			 unitati.get(i).getUnitateName(), 
	                			 String.valueOf(unitati.get(i).getUnitateID())+"|"+
	                			 unitati.get(i).getUnitSubSubCat()+ ", " + unitati.get(i).getUnitCity()+"|"+
	                			 unitati.get(i).getcategory() +"|("+dist+")");
	            		 
	                	 Integer _cat = unitati.get(i).getcategory();
	                	 Integer ssid = unitati.get(i).getSSID();
	                	 String sid = unitati.get(i).getScatID();
	                	 
	                	 String[] checkedSubcats = GlobalVariables.getCheckedSubcats();
	             	     ArrayList<String> arrayList = new ArrayList<String>( Arrays.asList( checkedSubcats ) );
	             	     Integer idx = -1;
	             	     // As in the click handler, with no checked ids idx stays -1 and the unit
	             	     // is not drawn.
	             	     if (arrayList.size() > 0)
	             	     {
	            	        // Filtering uses the subcategory id from getScatID, not the category.
	            	        idx = arrayList.indexOf(sid);
	             	     }
	            	     if (idx > -1)
	            	     {	  
		            		// Category 1, 2 and 13 have their own icons, category 5 uses icon_61
		            		// when ssid is 61 and icon_5 otherwise, and any other category uses
		            		// icon_1.
		            		if (_cat == 1 )
		            		{
		            			drawable = getResources().getDrawable(R.drawable.icon_1);
		            		}
		            		else if (_cat == 2 )
		            		{
		            			drawable = getResources().getDrawable(R.drawable.icon_2);
		            		}
		            		else if (_cat == 5 )
		            		{
		            			if (ssid == 61 )
			            		{
			            			drawable = getResources().getDrawable(R.drawable.icon_61);
			            		}
		            			else
		            			{
		            				drawable = getResources().getDrawable(R.drawable.icon_5);
		            			}
		            		}
		            		else if (_cat == 13 )
		            		{
		            			drawable = getResources().getDrawable(R.drawable.icon_13);
		            		}
		            		else
		            		{
		            			drawable = getResources().getDrawable(R.drawable.icon_1);
		            		}
		            					            		
		            		// Bounds put the bottom centre of the icon on the point.
		            		drawable.setBounds(-width / 2, -height, width / 2, 0);
		            		overlayitem.setMarker(drawable);
		                	itemizedOverlay.addOverlay(overlayitem);
	            	     }
	            	 }
	             }
	         }
	         mapOverlays.add(itemizedOverlay);
	         mv.invalidate();
	 	} catch (Exception e) {
	 		Log.d("hiba", "hiba van"+e.getMessage());
	  	}
		
	 }

	/**
	 * Returns the most recently created activity, and null before any onCreate or once it is destroyed.
	 */
	public static MapGlobal getInstance() {
		return instance;
	}

	@Override
	protected void onDestroy() {
		// A newer activity may already have replaced the static reference, so it is cleared only
		// when it is this one.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	//returns the distance in text between two GeoPoint
	public String GetDistance(GeoPoint locA, GeoPoint locB)
	{
			 // Below 1000 m the result is whole metres; above it, kilometres with two decimals:
			 // 1234.5 m gives round(123.45) = 123, then 1.23 km. The check runs before rounding,
			 // so 999.6 m gives "1000 m".
			 Location locationA = new Location("point A");

			 locationA.setLatitude(locA.getLatitudeE6()/1e6);
			 locationA.setLongitude(locA.getLongitudeE6()/1e6);

			 Location locationB = new Location("point B");

			 locationB.setLatitude(locB.getLatitudeE6()/1e6);
			 locationB.setLongitude(locB.getLongitudeE6()/1e6);

			 float distance = locationA.distanceTo(locationB);

			 String dist = "";
			 if (distance < 1000)
			 {
			        dist = String.valueOf(Math.round(distance))+" m";
			 }
			 else
			 {
			     dist = String.valueOf(Math.round(distance/10)/100.0) +" km";
			 }
			 return dist;
	}
	
	  /**
	   * onPreExecute shows the loading indicator, doInBackground fetches units for the language,
	   * perimeter and "lat,long" centre off the UI thread, and onPostExecute caches, draws and
	   * hides the indicator. A null result is cached as null, which draws only the placeholder.
	   */
	  public class GetDataTask extends AsyncTask<String, Void, List<Unitate>> {

		  @Override
	    protected List<Unitate> doInBackground(String... params) {
	  	  // Create a new fetcher to fetch the data
	      MapUnitatiFetcher sqf = new MapUnitatiFetcher(GlobalVariables.getLanguage(), GlobalVariables.getPerimetru(),
	    		  params[0], MapGlobal.this.getApplicationContext());
	      // Return the result
	      	return sqf.Fetch();
	    }

	   @Override
	    protected void onPreExecute() {
		   LinearLayout indicator = (LinearLayout)findViewById(R.id.mapLoading);
		   indicator.setVisibility(View.VISIBLE);
	     super.onPreExecute();
	    }

	    @Override
	    protected void onPostExecute(List<Unitate> result) {
	    	MapMarkers = result;
	    	DrawCityOwerlays(result);
	    	LinearLayout indicator = (LinearLayout)findViewById(R.id.mapLoading);
	    	indicator.setVisibility(View.GONE);
	      super.onPostExecute(result);
	    }

	  }
}
