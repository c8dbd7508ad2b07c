/*
 * Turns a list of Unitate objects into list rows and builds each row's quick-action menu. getView
 * reuses rows through the UnitateView holder and fills in the capitalised name and city, the
 * distance from the device's current position and today's opening hours. It also binds the image,
 * so a tap pops up a QuickAction offering call, e-mail, share and map. The constructor hands the
 * same list to ArrayAdapter, so clear and refill change it in place and then notify the list view.
 */
package com.dalravan.TouristInformator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.dalravan.TouristInformator.QuickAction.ActionItem;
import com.dalravan.TouristInformator.QuickAction.QuickAction;

import java.util.List;

public class InfoLiveAdapter extends ArrayAdapter<Unitate> {
private final List<Unitate> unitati;
private final Activity activity;
/**
 * Holds the row most recently bound by getView; it is overwritten on every call, which is why
 * click handling reads the unit from the image's tag instead.
 */
Unitate aktUnitate;
/**
 * Set when an image is tapped, and read later by the action and dialog callbacks of that popup.
 */
Unitate clickedUnitate;
Integer CategoryID;
Boolean error=false;
	 public InfoLiveAdapter(Activity activity, List<Unitate> objects, Integer catID){
		    super(activity, R.layout.infolive_list_item, objects);
		    this.activity = activity;
		    // The same list object is the ArrayAdapter's data, so changes to unitati are what
		    // getCount and getItem see.
		    this.unitati = objects;
		    CategoryID = catID;
	  }
	 
	 public void clear() {
		    unitati.clear();
		    notifyDataSetChanged();
	}
	 
	public void refill(List<Unitate> lista, Integer page_nr){
		if(lista != null){
			// Page 1 replaces the contents; any other page appends, so results accumulate across
			// pages.
			if (page_nr == 1) unitati.clear();
			unitati.addAll(lista);
			notifyDataSetChanged();
		}
	}
	 
	/**
	 * Upper-cases a letter at the start of the string or right after whitespace or a double quote.
	 * Any other non-letter resets the flag, so hotel "casa" ana-maria becomes Hotel "Casa"
	 * Ana-maria, with the m after the hyphen left lower-case.
	 */
	public static String UppercaseFirstLetters(String str) {
		    boolean prevWasWhiteSp = true;
		    char[] chars = str.toCharArray();

		    for (int i = 0; i < chars.length; i++) {
		        if (Character.isLetter(chars[i])) {
		            if (prevWasWhiteSp) {
		                chars[i] = Character.toUpperCase(chars[i]);
		            }
		            prevWasWhiteSp = false;
		        } else {
		            prevWasWhiteSp = Character.isWhitespace(chars[i]) || chars[i]=='"';
		        }
		    }
		    return new String(chars);
		}
	 
	 @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    //create a new UnitateView for this list item
	   UnitateView sqView;
	    
	    // A null convertView means a new row: inflate it once, look up its child views and keep
	    // them in the tag. A recycled row reuses the holder without any findViewById calls.
	    if(convertView==null){
	    	LayoutInflater inflater = activity.getLayoutInflater();
	    	convertView = inflater.inflate(R.layout.infolive_list_item, null);
	       
	    	sqView = new UnitateView();
	        sqView.unitate_name = (TextView)convertView.findViewById(R.id.unitate_name);
	        sqView.unitate_distance = (TextView)convertView.findViewById(R.id.distanta);
	        sqView.unitate_image = (ImageView)convertView.findViewById(R.id.unitate_image);
	        sqView.openToday = (TextView)convertView.findViewById(R.id.openToday);
	        
	       convertView.setTag(sqView);
	    }else{
	    	sqView = (UnitateView)convertView.getTag();
        }
	    
	    //set the text from the unit object
	   aktUnitate = unitati.get(position);
	    
	    // Stores the id in the holder so InfoLive's item-click listener can read it from the row's
	    // tag.
	    sqView.u_id = aktUnitate.getUnitateID();
	    sqView._unitate = aktUnitate;
	    // The name is lower-cased first, so UppercaseFirstLetters yields word-initial capitals
	    // whatever the source casing, for example "CASA MARE" becomes "Casa Mare".
	    sqView.unitate_name.setText( UppercaseFirstLetters( aktUnitate.getUnitateName().toLowerCase() )+ " "+ aktUnitate.getUnitCity());

	    //distance

	    MyLocation loc = new MyLocation(activity.getApplicationContext());
      	// Reads the device position each time a row is bound; the distance shown is from that
      	// position to the unit.
      	GpsCoord gps = loc.getGPS();
      
      	// Coordinates of zero mark a unit with no location: the distance view is hidden, and the
      	// image popup also leaves out the map action.
      	if((aktUnitate.getLatitude() != 0 && aktUnitate.getLongitude() != 0))
      	{
      		// Converts to microdegree GeoPoints; GetDistance converts them back to degrees, so
      		// precision stops at six decimal places.
      		GeoPoint p1 = new GeoPoint((int) (gps.GetLatitude() * 1E6),
					(int) (gps.GetLongitude() * 1E6));	
	  		GeoPoint p2 = new GeoPoint((int)(aktUnitate.getLatitude() * 1E6), (int)(aktUnitate.getLongitude() * 1E6));
	  		
	  		sqView.unitate_distance.setText(GetDistance(p2, p1));
	  		sqView.unitate_distance.setVisibility(View.VISIBLE);
      	}else{
      		sqView.unitate_distance.setVisibility(View.GONE);
      	}

      //open today
  		sqView.openToday.setVisibility(View.VISIBLE);
		// A blank value shows an empty line. The no-space and spaced forms of a zero-to-zero range
		// both show the closed text, and any other value is shown as the raw hours after the
		// label.
		if(aktUnitate.getOpenToday().trim().equalsIgnoreCase("")){
			sqView.openToday.setText("");
		
		}else if(!aktUnitate.getOpenToday().equalsIgnoreCase("00:00-00:00") && !aktUnitate.getOpenToday().equalsIgnoreCase("0:00-0:00")) {
			if(aktUnitate.getOpenToday().equalsIgnoreCase("00:00 - 00:00") || aktUnitate.getOpenToday().equalsIgnoreCase("0:00 - 0:00")){
				sqView.openToday.setText(activity.getString(R.string.deschis_azi) + " " + activity.getString(R.string.inchis));
			}else{
				sqView.openToday.setText(activity.getString(R.string.deschis_azi) + " " + aktUnitate.getOpenToday());
			}
		}else{
			sqView.openToday.setText(activity.getString(R.string.deschis_azi) + " " + activity.getString(R.string.inchis));
		}			
 //end open today
			
			
				sqView.unitate_image.setTag(aktUnitate);
			    sqView.unitate_image.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						clickedUnitate=(Unitate) v.getTag();
						
				        QuickAction mQuickAction 	= new QuickAction(activity);
				        
				        // Phone (id 4) and e-mail (id 3) appear only when the unit has a non-blank
				        // value; share (id 1) always appears; map (id 2) only with non-zero
				        // coordinates.
				        if(!clickedUnitate.getTelefon().trim().equalsIgnoreCase("")){
				      		 ActionItem phoneItem = new ActionItem(4, "Telefon", activity.getResources().getDrawable(R.drawable.qa_phone));
				      		 mQuickAction.addActionItem(phoneItem);
				        	}
				      		 
				        if(!clickedUnitate.getEmail().trim().equalsIgnoreCase("")){
				      		 ActionItem mailItem 	= new ActionItem(3, "E-mail", activity.getResources().getDrawable(R.drawable.qa_mail));
				      		 mQuickAction.addActionItem(mailItem);
				      		}		      		 
				      		 ActionItem shareItem 	= new ActionItem(1, "Share", activity.getResources().getDrawable(R.drawable.qa_share));
				      		 mQuickAction.addActionItem(shareItem);
				      		 
				 	    if(clickedUnitate.getLatitude() != 0 && clickedUnitate.getLongitude() !=0)
				 	    {
								  ActionItem mapItem = new ActionItem(2, activity.getString(R.string.menu_harta), activity.getResources().getDrawable(R.drawable.qa_map));				 	    
								  mQuickAction.addActionItem(mapItem);
				 	    }
	
				      mQuickAction.setAnimStyle(4);
				 
				 
				        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {    
				        	public void onItemClick(QuickAction quickAction, int pos, int actionId) 
				        	{
				        	  quickAction.getActionItem(pos);				         
				 
				                //here we can filter which action item was clicked with pos or actionId parameter
				        	  if (actionId==3) {
				        		  
				        		  	// Sends through a chooser with type message/rfc822, which
				        		  	// limits the offered apps to those handling that mail type,
				        		  	// addressed to the unit's e-mail.
				        		  	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);      
				        		  	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{clickedUnitate.getEmail()});
				        		  	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Solicitare informa\u0163ii");
				        		  	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,"Am g\u0103sit datele de contact \u00een aplica\u0163ia Tourist Informator. " +
				        		  																										"\r\n Ne adres\u0103m la Dvs. cu rug\u0103mintea de a ne trimite informa\u0163ii despre:");
				        		  	emailIntent.setType("message/rfc822");              
				        		  	activity.startActivity(Intent.createChooser(emailIntent, "Trimite e-mail"));
				        	  } else if (actionId == 1)
				        		  {
						        		  
				        			  // Share text holds the unit name, city and URL; text/plain
				        			  // lets any sharing app take it.
				        			  Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
									  emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Recomandare");
									  emailIntent.putExtra(Intent.EXTRA_TEXT,"Am g\u0103sit informa\u021bii referitoare la "+
																										clickedUnitate.getUnitateName() + " " +clickedUnitate.getUnitCity()
																										+ " \u00een aplica\u0163ia Tourist Informator. "+ 
																										"\r\n\u00ce\u0163i recomand loca\u0163ia \u0219i a\u015ftept p\u0103rerea ta despre aceasta. \r\n" +
																										"\r\nMai multe informatii:\r\n" +
																										clickedUnitate.getUrl()
																										);
									  emailIntent.setType("text/plain");              
									  activity.startActivity(Intent.createChooser(emailIntent, "Share with friends"));
					        	  }else if(actionId==2){
									  	// Opens MapUnitate centred on this unit, passing its
									  	// coordinates, name and the category value 61.
									  	Intent intent = new Intent(activity, MapUnitate.class);
									  		intent.putExtra("LATITUDE", clickedUnitate.getLatitude());
									  		intent.putExtra("LONGITUDE", clickedUnitate.getLongitude());
									  		intent.putExtra("CATEGORY", 61);
									  		intent.putExtra("UNITNAME", clickedUnitate.getUnitateName());
									  		activity.startActivity(intent);			                    
				        		 }else if(actionId==4){
				        			// Each comma-separated part of the phone field is both a
				        			// dialog entry and, prefixed with "tel:", the number dialled
				        			// when that entry is tapped.
				        			final CharSequence[] items = clickedUnitate.getTelefon().split(",");
				        			 
				        		      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				        		      builder.setTitle("Apela\u021bi " + clickedUnitate.getUnitateName());
				        		      builder.setNegativeButton("Cancel",
				        					new DialogInterface.OnClickListener() {
				        						public void onClick(
				        								DialogInterface dialog,
				        								int item) {
				        							dialog.cancel();
				        						}
				        					});

				        		      builder.setItems(items, new DialogInterface.OnClickListener() {
				        		          public void onClick(DialogInterface dialog, int item) {
				        		              try {                       
				        		                 
				        		            	  // ACTION_CALL dials directly rather than opening the
				        		            	  // dialer. If no activity handles it, the exception
				        		            	  // is logged and the dialog closes with no call.
				        		            	  Intent callIntent = new Intent(Intent.ACTION_CALL);                                  
				        		            	  callIntent.setData(Uri.parse("tel:" + String.valueOf( items[item])));                                  
				        		            	  activity.startActivity(callIntent);
				        		                 } 
				        		                 catch (android.content.ActivityNotFoundException ex) {
				        		                 Log.e("Call failed","Call failed", ex);
				        		          }
				        		          }
				        		      }).show();

				        		  }
				        	}
				        });	  
						mQuickAction.show(v);
					}
				});
	    
	    return convertView;
	  }	
	 
		/**
		 * Returns the straight-line distance from Location.distanceTo, in metres. From 1000 m up
		 * it gives km with two decimals: 1534.7 m becomes 1534.7 / 10 = 153.47, rounded to 153,
		 * then 1.53 km. Below that, 742.6 m rounds to 743 m.
		 */
		public String GetDistance(GeoPoint locA, GeoPoint locB) {
			Location locationA = new Location("point A");

			locationA.setLatitude(locA.getLatitudeE6() / 1e6);
			locationA.setLongitude(locA.getLongitudeE6() / 1e6);

			Location locationB = new Location("point B");

			locationB.setLatitude(locB.getLatitudeE6() / 1e6);
			locationB.setLongitude(locB.getLongitudeE6() / 1e6);

			float dist = locationA.distanceTo(locationB);
			if (dist >= 1000)
				return String.valueOf(Math.round(dist / 10) / 100.0)
						+ " km";
			else
				return String.valueOf(Math.round(dist)) + " m";
		}	 
	 
	//ViewHolder pattern: the row views are looked up once per inflated layout and reused
	 //when a recycled view is passed in.
	 
	//a simple holding object
	 protected static class UnitateView{
	  /**
	   * Read back by InfoLive's item-click listener to open the tapped unit.
	   */
	  protected Integer u_id;
	  protected Unitate _unitate;
	  protected TextView unitate_name;
	  protected TextView unitate_distance;
	  protected TextView openToday;
	  protected ImageView unitate_image;
	 }
	
	
}
