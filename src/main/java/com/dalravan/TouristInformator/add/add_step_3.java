/*
 * Lets the user place the new unit on a map and then moves the add flow on to the next step.
 * ShowMarker is the single path that updates the position. It writes the coordinates into the
 * record returned by getAddedUnitate, fills the two coordinate text fields and redraws one marker.
 * onCreate calls it once with the chosen city's coordinates, and the location button calls it
 * again with the device position. The static instance lets Intents and the verification screen
 * reach this activity from anonymous listeners.
 */
package com.dalravan.TouristInformator.add;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.dalravan.TouristInformator.Globals;
import com.dalravan.TouristInformator.GpsCoord;
import com.dalravan.TouristInformator.MyLocation;
import com.dalravan.TouristInformator.R;
import com.dalravan.TouristInformator.TIItemizedOverlay;

import java.util.List;

public class add_step_3 extends MapActivity {

	private static add_step_3 instance;
	/**
	 * Returns the activity most recently created; null until onCreate runs.
	 */
	public static add_step_3 getInstance() {
		return instance; 
	}
	
	Globals GlobalVariables;
	
	TIItemizedOverlay itemizedOverlay;
	List<Overlay> mapOverlays;
	Drawable drawable;
	
	/**
	 * Tracks which map type is showing, so each tap on the mode button flips it; starts false to
	 * match setSatellite(false) in onCreate.
	 */
	Boolean satellite_mode = false; 
	
	/**
	 * Moves the single marker to the given position and stores that position on the draft record;
	 * resize true also zooms to level 16, and both callers pass true.
	 */
	public void ShowMarker(Double _lat, Double _long, Boolean resize) {
		
		// GeoPoint takes integer microdegrees, so 45.6523 becomes 45652300; the cast truncates any
		// further digits.
		GeoPoint point = new GeoPoint((int)(_lat * 1E6), (int)(_long * 1E6));
		
		// The record is updated first, so the stored position always equals the one the marker
		// shows.
		GlobalVariables.getAddedUnitate().setLatitude(_lat);
		GlobalVariables.getAddedUnitate().setLongitude(_long);
		
		MapView mv = (MapView) findViewById(R.id.map);
		MapController m_controller = mv.getController();

		TextView tvLatitude = (TextView) findViewById(R.id.edLatitude);
		tvLatitude.setText(String.valueOf(_lat));
		
		TextView tvLongitude = (TextView) findViewById(R.id.edLongitude);
		tvLongitude.setText(String.valueOf(_long));
		
	    mapOverlays = mv.getOverlays();
	    // Removing every overlay before adding a new one keeps exactly one marker on the map after
	    // each call.
	    mapOverlays.clear();
	    
	    Integer _cat = GlobalVariables.getAddedUnitate().getcategory();
	    
	    // The marker icon depends on the draft's category; only 1, 2, 5, 13 and 61 assign one, and
	    // any other value keeps the drawable set by an earlier call.
	    if(_cat == 1) {
	    	drawable = getResources().getDrawable(R.drawable.icon_1);
	    }
	    else if(_cat == 2) {
	    	drawable = getResources().getDrawable(R.drawable.icon_2);
	    }
	    else if(_cat == 5) {
	    	drawable = getResources().getDrawable(R.drawable.icon_5);
	    }
	    else if(_cat == 13) {
	    	drawable = getResources().getDrawable(R.drawable.icon_13);
	    }
	    else if(_cat == 61) {
	    	drawable = getResources().getDrawable(R.drawable.icon_61);
	    }
	    
	    itemizedOverlay = new TIItemizedOverlay(drawable, true);
		
	    OverlayItem overlayitem = new OverlayItem(point, "", "");
	    
	    itemizedOverlay.addOverlay(overlayitem);   

	    mapOverlays.add(itemizedOverlay);
		
		m_controller.animateTo(point);
    	if(resize) m_controller.setZoom(16);
    	
    	mv.setBuiltInZoomControls(true);
    	mv.invalidate();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_unit_step3);
		
		// Set before any listener can fire, because the listeners build Intents and MyLocation
		// from getInstance().
		instance = this;
		
		GlobalVariables = ((Globals) getApplicationContext());
		GlobalVariables.setLanguage();
		
		//My location
  		ImageView btnLoc = (ImageView) findViewById(R.id.btnMyLocation);
  		btnLoc.setOnClickListener(new View.OnClickListener() {

  			public void onClick(View v) {
  				// MyLocation is given this activity; its GPS coordinates replace the marker and
  				// zoom back to 16.
  				MyLocation loc = new MyLocation(getInstance());
  				GpsCoord gps = loc.getGPS();
  				
  				ShowMarker(gps.GetLatitude(), gps.GetLongitude(), true);
  			}
  		});
  		
  		//Satellite mode
  		ImageView btnMapMode = (ImageView) findViewById(R.id.mapMode);
  		btnMapMode.setOnClickListener(new View.OnClickListener() {

  			public void onClick(View v) {
  				MapView mv = (MapView) findViewById(R.id.map);
  				
  				// When switching to satellite, the button background shows the map icon, so the
  				// button always pictures the mode a tap would switch to.
  				if(!satellite_mode)
  				{
  					mv.setSatellite(true);
  					
  					v.setBackgroundResource(R.drawable.mapview);
  				}
  				else
  				{
  					mv.setSatellite(false);
  					
  					v.setBackgroundResource(R.drawable.sateliteview);
  				}
  				
  				satellite_mode = !satellite_mode;
  			}
  		});
  		
		// Start at the selected city
		ShowMarker(GlobalVariables.getAddedUnitate().getCity().getLatitude(), GlobalVariables.getAddedUnitate().getCity().getLongitude(), true);
		
		MapView mv = (MapView) findViewById(R.id.map);
		// Keeps the zoom buttons visible permanently instead of letting them fade out.
		mv.getZoomButtonsController().setAutoDismissed(false);
		mv.getZoomButtonsController().setVisible(true);
		mv.setSatellite(false);
		
		// Next button
  		Button btnNext = (Button) findViewById(R.id.btnNext);
  		btnNext.setOnClickListener(new View.OnClickListener() {
  			public void onClick(View v) {
  				
  				Integer _cat = GlobalVariables.getAddedUnitate().getcategory();
  				
  				// Category 1 skips the opening-hours screen and goes straight to verification;
  				// every other category goes to step 4 first.
  				if(_cat != 1) 
  					startActivity(new Intent(getInstance(), add_step_4.class));
  				else
  					startActivity(new Intent(getInstance(), add_verification.class));
  			}
  		});
		
	}	
	
	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this; no route is drawn on this map.
		return false;
	}

}
