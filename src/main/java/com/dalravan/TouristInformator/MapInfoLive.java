/*
 * Shows live info units on a map with a fixed centre and zoom. GetDataTask fetches them with
 * InfoLiveFetcher using only the language, and DrawCityOwerlays draws each one with the same icon
 * and a distance label measured from the phone's GPS fix. A null fetch result posts the retry
 * runnable on the map view 10 s later, which starts another task, and onDestroy removes any
 * pending retry. The help text shows the number of units once a list arrives.
 */
package com.dalravan.TouristInformator;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.dalravan.TouristInformator.mapviewballoons.BalloonItemizedOverlay;

import de.android1.overlaymanager.OverlayManager;

import java.util.List;

public class MapInfoLive extends MapActivity{
	
	OverlayManager overlayManager;
	MapView mv;
	List<Overlay> mapOverlays;
    Drawable drawable;
    InfoLiveItemizedOverlay itemizedOverlay;
    MapController mapController;
    private Globals GlobalVariables;
	private GeoPoint PhoneLocation;
	private static MapInfoLive instance = null;
    
    public void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		setContentView(R.layout.infolive_map);
 		
 		// Kept in a static field so getInstance() can return this activity, until it is destroyed.
 		instance = this;
 		GlobalVariables = (Globals) getApplicationContext();
		GlobalVariables.setLanguage();
		
 		TextView tv = (TextView)findViewById(R.id.map_help);
        // The count placeholder is filled with an empty string until a fetch succeeds.
        tv.setText(String.format(getString(R.string.infolive_help), ""));
 		
      
 		ImageView btn = (ImageView)findViewById(R.id.btnBack);
 		btn.setOnClickListener(new View.OnClickListener()
 		{		public void onClick(View v) 
 			{
 			MapInfoLive.this.finish();
 			}});
 		
 		mv = (MapView)findViewById(R.id.map);
 		mv.setBuiltInZoomControls(true);
 		mapController = mv.getController();
 		MyLocation loc = new MyLocation(MapInfoLive.this.getApplicationContext());
        GpsCoord gps = loc.getGPS();
        
 			
 		
 		// Used only as the origin for distance labels; the map is not centred here.
 		PhoneLocation = new GeoPoint((int)(gps.GetLatitude() * 1E6), 
					(int)(gps.GetLongitude() * 1E6));

 		// A fixed centre in microdegrees, independent of the GPS fix.
 		mapController.animateTo(new GeoPoint(46004593, 24708252));
 		mapController.setZoom(7);
        mv.invalidate();
        refreshMarkers();
	    
 	}

    
    public void onResume(){
    	super.onResume();
    	// Each time the activity comes to the front the zoom goes back to 7, while the centre
    	// stays where the user left it.
    	mapController.setZoom(7);
    }
    

	public void refreshMarkers() {
	    new GetDataTask().execute();
	}

	/** Fetches again, posted 10 s after a failed fetch; onDestroy drops it. */
	private final Runnable retry = new Runnable() {
		public void run() {
			refreshMarkers();
		}
	};
	
	public void DrawCityOwerlays(List<Unitate> unitati) {
	 	try {
	 	    MapView mv = (MapView)findViewById(R.id.map);
	         mapOverlays = mv.getOverlays();
	         for (Overlay ol : mapOverlays) {
	        	 // Every overlay on the map is cast to BalloonItemizedOverlay, and balloons are
	        	 // hidden before the list is cleared.
	        	 BalloonItemizedOverlay bi = (BalloonItemizedOverlay)ol;
	        	 bi.hideBalloon();
	         }
	         mapOverlays.clear();
	         
	         BitmapDrawable bd = (BitmapDrawable)getResources().getDrawable(R.drawable.icon_61);
				int height = bd.getBitmap().getHeight();
				int width = bd.getBitmap().getWidth();
	         itemizedOverlay = new InfoLiveItemizedOverlay(
	         getResources().getDrawable(R.drawable.icon_1), mv, null, this);
	         itemizedOverlay.setBalloonBottomOffset(height);
	         // A placeholder item at 0,0 with empty text is added first, so the overlay is never
	         // empty.
	         OverlayItem overlayitem = new OverlayItem(new GeoPoint(0, 0), "", "");
	         overlayitem.setMarker(getResources().getDrawable(R.drawable.icon_61));
	         itemizedOverlay.addOverlay(overlayitem);
	         
	         if (unitati != null)
	         {
	             if (unitati.size() > 0)
	             {
	            	 for (int i=0; i<unitati.size(); i++)
	            	 {
	            		 GeoPoint point = new GeoPoint((int)(unitati.get(i).getLatitude() * 1E6), (int)(unitati.get(i).getLongitude() * 1E6));
	            		 String dist = GetDistance(PhoneLocation, point);
		            	 overlayitem = new OverlayItem(point, 
	                		 unitati.get(i).getUnitateName(), 
	                		 String.valueOf(unitati.get(i).getUnitateID())+"|"+
		                	 unitati.get(i).getUnitSubSubCat()+ ", " + unitati.get(i).getUnitCity()+"|"+
		                	 unitati.get(i).getcategory() +"|("+dist+")");
		            	// Every unit gets icon_61 with its bottom centre on the point.
		            	drawable = getResources().getDrawable(R.drawable.icon_61);
		        		drawable.setBounds(-width / 2, -height, width / 2, 0);
		        		overlayitem.setMarker(drawable);
		            	itemizedOverlay.addOverlay(overlayitem);
	            	 }
	             }
	         }
	         mapOverlays.add(itemizedOverlay);
	         mv.invalidate();
	 	} catch (Exception e) {
	 		
	  	}
		
	 }

	public static MapInfoLive getInstance() {
		return instance;
	}

	@Override
	protected void onDestroy() {
		// Removing the pending retry keeps a new fetch from starting after the activity is gone.
		mv.removeCallbacks(retry);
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
			 // Below 1000 m the result is whole metres; above it, kilometres with two decimals, so
			 // 2567 m gives round(256.7) = 257, then 2.57 km.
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
	
	  public class GetDataTask extends AsyncTask<Void, Void, List<Unitate>> {

		  /**
		   * Runs off the UI thread; the result can be null, which onPostExecute treats as a
		   * failure.
		   */
		  @Override
	    protected List<Unitate> doInBackground(Void... params) {
	  	  // Create a new fetcher to fetch the data
	      InfoLiveFetcher sqf = new InfoLiveFetcher(GlobalVariables.getLanguage(), MapInfoLive.this.getApplicationContext());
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
	    	// A null result starts a new fetch 10 s later, while the map is open. The loading
	    	// indicator stays visible until a non-null list arrives.
	    	if (result != null)
	    	{
	    		DrawCityOwerlays(result);
	    		TextView tv = (TextView)findViewById(R.id.map_help);
        		// The count is the size of the fetched list, without the placeholder item.
        		tv.setText(String.format(getString(R.string.infolive_help), "("+String.valueOf(result.size())+ ")"));
	    	LinearLayout indicator = (LinearLayout)findViewById(R.id.mapLoading);
	    	indicator.setVisibility(View.GONE);
	      super.onPostExecute(result);
	    	}
	    	else
	    	{
	    		mv.postDelayed(retry, 10000);
	    	}
	    }

	  }
}
