/*
 * Binds a list of Unitate records to rows of unitate_list_item, reusing recycled rows through a
 * UnitateView holder kept in each row's tag. The same list object is given to ArrayAdapter and
 * kept as unitati, so clear and refill change it in place and then call notifyDataSetChanged;
 * refill resets on page 1 and appends later pages. getView fills a row with the name, a distance
 * from the current GPS fix, the address line, the recommended label, category-1 room and
 * classification icons or an open-today text, and the downloaded image. Tapping the image opens a
 * quick-action menu whose items depend on which contact and position fields are set, and the
 * chosen item launches a mail, share, map or call intent.
 */
package com.dalravan.TouristInformator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.dalravan.TouristInformator.QuickAction.ActionItem;
import com.dalravan.TouristInformator.QuickAction.QuickAction;

import java.util.List;

public class UnitateAdapter extends ArrayAdapter<Unitate> {
	
	/**
	 * These ids are passed to each ActionItem and compared against actionId in onItemClick, so
	 * they must stay distinct.
	 */
	private static final int ID_SHARE = 1;
	private static final int ID_MAP = 2;
	private static final int ID_MAIL = 3;
	private static final int ID_PHONE = 4;
	
	private final Activity activity;
	/**
	 * The same list ArrayAdapter holds, so changing it here changes what the adapter reports.
	 */
	private final List<Unitate> unitati;
	/**
	 * aktUnitate is overwritten on every getView call, so by click time it points to whichever row
	 * was bound last; clickedUnitate is taken from the tapped view's tag instead.
	 */
	Unitate aktUnitate, clickedUnitate;
	Boolean error = false;  
	/**
	 * The constructor value is replaced in getView by each row's own category.
	 */
	Integer CategoryID;
	Globals GlobalVariables;
	
	public UnitateAdapter(Activity activity, List<Unitate> objects, Integer catID) {
		super(activity, R.layout.unitate_list_item, objects);
		this.activity = activity;
		this.unitati = objects;
		this.CategoryID = catID;
		// The cast fails with ClassCastException unless the application object is a Globals.
		this.GlobalVariables = (Globals)activity.getApplicationContext();
	}
	
	//la initializare a listei, se sterge ce exista
	@Override
	public void clear(){
		// Clears the shared backing list directly and then refreshes the view.
		unitati.clear();
		notifyDataSetChanged();
	}
	//la prima pagina se goleste lista; paginile urmatoare se adauga la final
	public void refill(List<Unitate> lista, Integer page_nr){
		// A null list changes nothing, even for page 1, so the old rows stay. For example, page 1
		// with 20 items replaces the contents, and page 2 with 20 more gives 40.
		if (lista!=null){
			// page_nr is unboxed here, so a null page number throws.
			if(page_nr.intValue()==1)
				unitati.clear();
			unitati.addAll(lista);
			notifyDataSetChanged();
		}
	}

	/**
	 * Capitalises each letter that starts the string or follows whitespace or a double quote; any
	 * other non-letter resets the flag, and letters already in place are not lowered. For example,
	 * hotel "ana"-maria becomes Hotel "Ana"-maria, because the hyphen does not count as a word
	 * break. A null argument throws.
	 */
	public static String UppercaseFirstLetters(String str){
		boolean prevWasWhiteSp = true;
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (Character.isLetter(chars[i])) {
				if (prevWasWhiteSp) {
					chars[i] = Character.toUpperCase(chars[i]);
				}
				prevWasWhiteSp = false;
			} else {
				prevWasWhiteSp = Character.isWhitespace(chars[i]) || chars[i] == '"';
			}
		}
		return new String(chars);
	}
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
	  	  
    View rowView = convertView;
    UnitateView sqView;
    
    // A row is inflated and its views looked up only when no recycled row is given; otherwise the
    // cached holder is reused.
    if(rowView==null){
    	LayoutInflater layout_inflater = activity.getLayoutInflater();
        rowView = layout_inflater.inflate(R.layout.unitate_list_item, null);
        
        sqView = new UnitateView();
        sqView.unitate_name = (TextView) rowView.findViewById(R.id.unitate_name);
        sqView.unitate_address = (TextView) rowView.findViewById(R.id.unitate_address);
        sqView.unitate_distance= (TextView) rowView.findViewById(R.id.distanta);
        sqView.room_status = (ImageView) rowView.findViewById(R.id.freeroom);
        sqView.unitate_image = (ImageView) rowView.findViewById(R.id.unitate_image);
        sqView.classification = (ImageView) rowView.findViewById(R.id.classification);
        sqView.openToday = (TextView) rowView.findViewById(R.id.openToday);
        sqView.recommended = (TextView) rowView.findViewById(R.id.recommended_label);
        sqView.arrow = (RotatingImageView) rowView.findViewById(R.id.imgArrow);
        
        rowView.setTag(sqView);
    }
      else
      sqView = (UnitateView) rowView.getTag();
    
    aktUnitate = unitati.get(position);
    // The row's own category drives the icon choices below.
    CategoryID = aktUnitate.getcategory();
    
    sqView.u_id = aktUnitate.getUnitateID();
    sqView.kat_id = aktUnitate.getcategory();
    sqView._unitate = aktUnitate;
    // Lowered first, because UppercaseFirstLetters only raises letters, so "GRAND HOTEL" shows as
    // "Grand Hotel".
    sqView.unitate_name.setText(UppercaseFirstLetters(aktUnitate.getUnitateName().toLowerCase()));
    
    // A new location object is created and the fix is read again for every row bind.
    MyLocation loc = new MyLocation(activity.getApplicationContext());
    GpsCoord gps = loc.getGPS();
    // A coordinate of exactly zero counts as no position, and this hides both the distance text
    // and the arrow.
    if(aktUnitate.getLatitude()!=0&&aktUnitate.getLongitude()!=0){
    	// GeoPoint takes whole microdegrees, so degrees are scaled by 1E6 and truncated;
    	// 45.1234567 becomes 45123456.
    	GeoPoint p1 = new GeoPoint((int)(gps.GetLatitude()*1E6), (int)(gps.GetLongitude()*1E6));
    	GeoPoint p2 = new GeoPoint((int)(aktUnitate.getLatitude()*1E6), (int)(aktUnitate.getLongitude()*1E6));
    	sqView.unitate_distance.setText(GetDistance(p2,p1));
    	sqView.unitate_distance.setVisibility(View.VISIBLE);
    	sqView.arrow.setVisibility(View.VISIBLE);
    	
    	Location _loc = new Location("");
    	_loc.setLatitude(aktUnitate.getLatitude());    	
    	_loc.setLongitude(aktUnitate.getLongitude());    	
    	// The arrow's tag carries the target location, and it is reset to null for rows without a
    	// position so a recycled row does not keep an old target.
    	sqView.arrow.setTag(_loc);
    }else{    	
    	sqView.unitate_distance.setVisibility(View.GONE);
    	sqView.arrow.setVisibility(View.GONE);
    	sqView.arrow.setTag(null);
    }
    
    sqView.unitate_address.setText(aktUnitate.getUnitSubSubCat()+", "+aktUnitate.getUnitCity());
    
    if(aktUnitate.getRecomandat()==0)
    	sqView.recommended.setVisibility(View.GONE);
    else
    	sqView.recommended.setVisibility(View.VISIBLE);
    
    // Category 1 shows room status and classification and hides the open-today text; other
    // categories do the reverse.
    if(CategoryID==1){
	    String status = aktUnitate.getRoomStatus();
	    // The checks run in order, so a status holding both "GREEN" and "RED" ends on sold_out,
	    // and any status containing "OFF", or none of the three, hides the image.
	    sqView.room_status.setVisibility(View.GONE);
	    if (status.contains("GREEN")){
	    	sqView.room_status.setVisibility(View.VISIBLE);
	    	sqView.room_status.setImageResource(R.drawable.free_rooms);
	    }
	    if (status.contains("RED")){
	    	sqView.room_status.setVisibility(View.VISIBLE);
	    	sqView.room_status.setImageResource(R.drawable.sold_out);
	    }
	    if (status.contains("OFF"))
	    	sqView.room_status.setVisibility(View.GONE);
	    sqView.openToday.setVisibility(View.GONE);
    }
    else{
    	sqView.room_status.setVisibility(View.GONE);
    	sqView.openToday.setVisibility(View.VISIBLE);
    	// Blank text is cleared rather than left, because a recycled row may still show the
    	// previous item's text.
    	if (aktUnitate.getOpenToday().trim().equals(""))
    		sqView.openToday.setText("");
    	else
    		sqView.openToday.setText(activity.getString(R.string.deschis_azi)+" "+aktUnitate.getOpenToday());
    }
    if(CategoryID==1){    	    		
    	sqView.classification.setVisibility(View.VISIBLE);
    	String clas = aktUnitate.getClasification();
    	// The first substring match wins, checking stars from 5 down to 1, then daisies from 1 up
    	// to 5; no match shows no image.
    	if (clas.contains("5STARS"))
    		sqView.classification.setImageResource(R.drawable.star5);
    	else 
    	  if(clas.contains("4STARS"))
    		  sqView.classification.setImageResource(R.drawable.star4);
    	  else
    	    if(clas.contains("3STARS"))
    		  sqView.classification.setImageResource(R.drawable.star3);
    	    else 
    	      if(clas.contains("2STARS"))
    		    sqView.classification.setImageResource(R.drawable.star2);
    	      else
    	        if(clas.contains("1STARS"))
    	          sqView.classification.setImageResource(R.drawable.star1);
    	        else
    	        	if(clas.contains("1DAISYES"))
        	          sqView.classification.setImageResource(R.drawable.margarets1);
        	        else
        	        	if(clas.contains("2DAISYES"))
        	        		sqView.classification.setImageResource(R.drawable.margarets2);
        	        	else
        	        		if(clas.contains("3DAISYES"))
        	        			sqView.classification.setImageResource(R.drawable.margarets3);
        	        		else
        	        			if(clas.contains("4DAISYES"))
                	        		sqView.classification.setImageResource(R.drawable.margarets4);
                	        	else 
                	        		if(clas.contains("5DAISYES"))
                    					sqView.classification.setImageResource(R.drawable.margarets5);	        	            	      
                    				else
                    					sqView.classification.setImageDrawable(null);
    }
    else
    	sqView.classification.setVisibility(View.GONE);
    // A downloader is created on every bind and loads the image into this row's view.
    ImageDownloader img_down = new ImageDownloader(activity.getApplicationContext(),80);
    img_down.setMode(ImageDownloader.Mode.CORRECT);
    img_down.download(aktUnitate.getUnitImage(), sqView.unitate_image);
    
    // The tag gives the click handler this row's item even after later binds change aktUnitate;
    // the listener is replaced on each bind.
    sqView.unitate_image.setTag(aktUnitate);
    sqView.unitate_image.setOnClickListener(new View.OnClickListener() {
    	
			public void onClick(View v) {
				clickedUnitate = (Unitate) v.getTag();
				
				// Phone and mail items are added only when their fields are non-blank, share is
				// always added, and map only when both coordinates are nonzero, in that order.
				QuickAction mQuickAction = new QuickAction(activity);			
				if (!clickedUnitate.getTelefon().trim().equalsIgnoreCase("")){
					ActionItem phoneItem = new ActionItem(ID_PHONE, "Telefon", activity.getResources().getDrawable(R.drawable.qa_phone)); 
					mQuickAction.addActionItem(phoneItem);
				}
				
				if (!clickedUnitate.getEmail().trim().equalsIgnoreCase("")){
					ActionItem mailItem = new ActionItem(ID_MAIL, "E-mail", activity.getResources().getDrawable(R.drawable.qa_mail)); 
					mQuickAction.addActionItem(mailItem);
				}
				
				ActionItem shareItem = new ActionItem(ID_SHARE, "Share", activity.getResources().getDrawable(R.drawable.qa_share)); 				
				mQuickAction.addActionItem(shareItem);
				
				if(clickedUnitate.getLatitude()!=0&&clickedUnitate.getLongitude()!=0){
				  ActionItem mapItem = new ActionItem(ID_MAP, activity.getString(R.string.menu_harta) , activity.getResources().getDrawable(R.drawable.qa_map)); 					
				  mQuickAction.addActionItem(mapItem);
				}
				
				mQuickAction.setAnimStyle(4);
				mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			

					public void onItemClick(QuickAction source, int pos, int actionId) {
			            // The returned item is not used; the branches below go only by actionId.
			            source.getActionItem(pos);  

			            if (actionId == ID_MAIL){
			            	Intent emailIntent = new Intent(Intent.ACTION_SEND);
			            	String aEmailList[] = { clickedUnitate.getEmail() };
			            	// EXTRA_EMAIL expects a String array, so the single address is wrapped
			            	// in one; the message/rfc822 type limits the chooser to mail handlers.
			            	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
			            	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Cerere informa\u0163ii suplimentare - Rezervare");
			            	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Am g\u0103sit o ofert\u0103 cu "+clickedUnitate.getUnitateName()+" \u00een aplica\u0163ia turistic\u0103 Tourist Informator. \r\nV\u0103 rog s\u0103-mi trimite\u0163i informa\u0163ii suplimentare referitoare la:");
			            	emailIntent.setType("message/rfc822");			
			            	activity.startActivity(Intent.createChooser(emailIntent, "Trimite e-mail"));				
			            }
			            else {
			              if(actionId == ID_SHARE){	
			            	Intent emailIntent = new Intent(Intent.ACTION_SEND);
			            	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Recomandare");
			            	// The share text ends with the item's url.
			            	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Am g\u0103sit o ofert\u0103 cu "+clickedUnitate.getUnitateName()+" \u00een aplica\u0163ia Tourist Informator. \r\n\u00ce\u0163i recomand loca\u0163ia \u0219i a\u015ftept p\u0103rerea ta despre aceasta. \r\n\r\nMai multe informatii:\r\n"+clickedUnitate.getUrl());
			            	emailIntent.setType("text/plain");			
			            	activity.startActivity(Intent.createChooser(emailIntent, "Share with friends"));
			            	
			              }else{ 
	            				if(actionId == ID_MAP){
	            					// The receiving screen must read the same keys: LATITUDE,
	            					// LONGITUDE, CATEGORY, UNITNAME and MAP.
	            					Intent intent = new Intent(activity,MapUnitate.class);
	            					intent.putExtra("LATITUDE", clickedUnitate.getLatitude());
	            					intent.putExtra("LONGITUDE", clickedUnitate.getLongitude());
	            					intent.putExtra("CATEGORY", clickedUnitate.getcategory());
	            					intent.putExtra("UNITNAME", clickedUnitate.getUnitateName());
	            					intent.putExtra("MAP", clickedUnitate.getMap());
	            					activity.startActivity(intent);
			            		}else{  
			            			if(actionId == ID_PHONE){
			            				// "0123,0456" gives two entries; any space after a comma
			            				// is kept and goes into the tel: URI.
			            				final CharSequence[] items  = clickedUnitate.getTelefon().split(",");
			            				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			            				builder.setTitle("Apela\u021bi "+clickedUnitate.getUnitateName());
			            				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			            					public void onClick(DialogInterface dialog, int item) {
			            						dialog.cancel();
			            					}});
			            				builder.setItems(items, new DialogInterface.OnClickListener() {
			            					public void onClick(DialogInterface dialog, int item) {
			            						try {
			            							// ACTION_CALL dials at once rather than opening the
			            							// dialer, and only ActivityNotFoundException is
			            							// caught and logged here.
			            							Intent callIntent = new Intent(Intent.ACTION_CALL);
			            							callIntent.setData(Uri.parse("tel:" + items[item]));
			            							activity.startActivity(callIntent);
			            						}catch (ActivityNotFoundException ex){
			            							Log.e("Call failed","Call failed", ex);
			            						}
			            					}		    		            
			            				}).show();
			            			}
			            		}	        	
			            }
					}
				}}); 
				// The menu is anchored to the tapped image.
				mQuickAction.show(v);  
			}
    });
    return rowView;
  }
  
  /**
   * Decodes a drawable resource, rotates it by the given angle and shows it unscaled and centred.
   * The angle is reduced with Java's %, which keeps the sign, so 450 becomes 90 and -30 stays -30.
   */
  private void rotateImageView(ImageView imageView, int drawable, float rotate) {

      // Decode the drawable into a bitmap
      Bitmap bitmapOrg = BitmapFactory.decodeResource(activity.getResources(), drawable);

      // Get the width/height of the drawable
      DisplayMetrics dm = new DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
      int width = bitmapOrg.getWidth(), height = bitmapOrg.getHeight();

      // Initialize a new Matrix
      Matrix matrix = new Matrix();

      // Decide on how much to rotate
      rotate = rotate % 360;

      // Actually rotate the image
      matrix.postRotate(rotate, width, height);

      // Create the rotated bitmap
      Bitmap rotatedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);

      imageView.setImageDrawable(new BitmapDrawable(activity.getResources(), rotatedBitmap));
      imageView.setScaleType(ScaleType.CENTER);
  }    
  
  /**
   * Converts both microdegree points back to degrees and measures the distance in metres with
   * Location.distanceTo. From 1000 m the result is shown in km with up to two decimals: 1234.5
   * gives round(123.45) = 123, so "1.23 km", and 1500 gives "1.5 km". Below that it is rounded
   * metres, so 999.6 shows as "1000 m", because the check runs before rounding.
   */
  public String GetDistance(GeoPoint locA, GeoPoint locB){
	  	Location locationA = new Location("point A");
	  	locationA.setLatitude(locA.getLatitudeE6()/1E6);
	  	locationA.setLongitude(locA.getLongitudeE6()/1E6);

	  	Location locationB = new Location("point B");
	  	locationB.setLatitude(locB.getLatitudeE6()/1E6);
	  	locationB.setLongitude(locB.getLongitudeE6()/1E6);
	  	float dist = locationA.distanceTo(locationB);
	  	if(dist>=1000){
	  		return Math.round(dist/10)/100.0+" km" ;
	  	}else 
	  		return Math.round(dist)+" m" ;
  }
  
  /**
   * A per-row holder stored in the row's tag; getView reassigns every field on each bind, so no
   * value carries over between items.
   */
  protected static class UnitateView  {
	
	protected Integer u_id;
	protected Integer kat_id;
	protected Unitate _unitate;
    protected TextView unitate_name;
    protected TextView unitate_address;
    protected TextView unitate_distance;
    protected TextView openToday;
    protected TextView recommended;
    protected ImageView room_status;
    protected ImageView unitate_image;    
    protected ImageView classification;
    protected RotatingImageView arrow;
  }
}
