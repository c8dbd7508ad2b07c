/*
 * Shows one unit (a place) on a map. The unit's position, category, name and cached-map key arrive
 * as intent extras in onCreate. When the shared Globals object reports online mode, a MapView
 * shows the unit's category icon at zoom 16. A check box there starts GetDataTask, which downloads
 * a driving route from the Google Directions service and decodes its polyline with decodePoly;
 * RouteZoom then frames both ends and drawPath adds the route as a second overlay. In offline mode
 * the icon and a name label are drawn onto the cached map bitmap instead. The static instance
 * gives the background task a Context for its progress dialog.
 */
package com.dalravan.TouristInformator;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MapUnitate extends MapActivity {

        private Globals GlobalVariables;
        /**
         * Text size in pixels for the offline name label.
         */
        private static final int FONT_SIZE = 16;
        /**
         * Padding in pixels added around the measured label text; also the gap between the label's
         * baseline and the bottom of its box.
         */
        private static final int TITLE_MARGIN = 6;
        mapImageView iv;
        
        private int markerHeight;

        /**
         * Unit position in decimal degrees, its category id (selects the icon) and its name, all
         * read from the intent extras; _map is the key FileCache uses to find the offline map
         * image.
         */
        Double _lat, _long;
        Integer _cat;
        String _name, _map;
        Drawable drawable;
        List<Overlay> mapOverlays;
        TIItemizedOverlay itemizedOverlay;

        
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }        
        
       /**
        * Holds the most recently created MapUnitate until it is destroyed; GetDataTask uses it as
        * the context for its progress dialog.
        */
       private static MapUnitate instance = null;
       
       // Zooms and centers the map so that both the current location and the unit are visible
       public void RouteZoom( MapView mapView )
               {
                       // Spans are absolute differences in microdegrees, rounded: for a current
                       // latitude of 46.780000 and a unit at 46.770000, span_lat is 10000.
                       double span_lat = Math.round(Math.abs( (GlobalVariables.GetLocLatitude()*1000000) - (_lat*1000000.0)));
                       double span_lon=Math.round(Math.abs((GlobalVariables.GetLocLongitude()*1000000)-(_long*1000000.0)));
                       double mapDLat = mapView.getLatitudeSpan();
                       double mapDLon = mapView.getLongitudeSpan();
                       double hf = mapDLon/mapDLat;
                       double lat0, lon0; 
                       
                       // Both branches give the midpoint: start from the larger latitude and
                       // subtract half the span. In the example, 46.78 - 0.005 = 46.775. The
                       // longitude block below works the same way.
                       if( (GlobalVariables.GetLocLatitude() - _lat) > 0 )
                        lat0=GlobalVariables.GetLocLatitude()-(span_lat/1000000.0)/2.0;
                       else
                        lat0=_lat-(span_lat/1000000.0)/2.0;
                       
                       if( (GlobalVariables.GetLocLongitude() - _long) > 0 )
                        lon0=GlobalVariables.GetLocLongitude()-(span_lon/1000000.0)/2.0;
                       else
                        lon0=_long-(span_lon/1000000.0)/2.0;
                       
                       // zoomToSpan gets twice the gap so both points fit with room to spare.
                       // zoomIn then goes one level closer, which halves the visible span again.
                       mapView.getController().zoomToSpan((int)(2.00*span_lat),(int)(2.00*span_lon));
                       mapView.getController().zoomIn();
                       // The midpoint is turned back into microdegree ints for GeoPoint.
                       mapView.getController().animateTo(new GeoPoint((int)(lat0*1000000.0),(int)(lon0*1000000.0)));
                       mapView.invalidate();

                       
               }
               
        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.unitate_map);
                // The application object holds shared state used here: current location, language
                // and the offline flag.
                GlobalVariables = ((Globals)getApplicationContext());
                GlobalVariables.setLanguage();
                // Set before any route task can start, because GetDataTask.onPreExecute reads it
                // through getInstance().
                instance = this;
                Bundle extras = getIntent().getExtras(); 

                // Without extras, the unit fields are left null.
                if(extras !=null)
                {
                	_lat = extras.getDouble("LATITUDE");
                	_long = extras.getDouble("LONGITUDE");
                	_cat = extras.getInt("CATEGORY");
                	_name = extras.getString("UNITNAME");
                	_map = extras.getString("MAP");
                }

                ImageView btnBack = (ImageView) findViewById(R.id.btnBack);
                btnBack.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                		finish();
                    }
                });		                	
                	
                // GeoPoint takes integer microdegrees, so 46.77 becomes 46770000; the cast
                // truncates any further digits.
                GeoPoint point = new GeoPoint((int) (_lat * 1E6), (int) (_long * 1E6));
                MapView mv = (MapView) findViewById(R.id.map);
                iv = (mapImageView)findViewById(R.id.offline_map);

                // The online branch uses the live MapView; the offline branch hides it and shows
                // the cached image.
                if(!GlobalVariables.isOffline()) {
                	mv.setVisibility(View.VISIBLE);
                	iv.setVisibility(View.GONE);
                	MapController m_controller = mv.getController();
                    CheckedTextView checkDirection = (CheckedTextView) findViewById(R.id.checkDirection);
                    checkDirection.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                        	CheckedTextView cView = (CheckedTextView) v.findViewById(R.id.checkDirection);	   
                            
                        	// The view's selected state is the toggle flag, and the check mark
                        	// drawable is switched to match it.
                        	if( cView.isSelected() ) {
                        		cView.setSelected(false);
                    			LinearLayout routeTitle = (LinearLayout) findViewById(R.id.routeTitleContainer);
                    			routeTitle.setVisibility(View.GONE);
                    			cView.setCheckMarkDrawable(android.R.drawable.checkbox_off_background);
                    			MapView mapView= (MapView) findViewById(R.id.map);
                    			// A route that failed or found none added no overlay.
                    			if (mapView.getOverlays().size() > 1)
                    				mapView.getOverlays().remove(1);
                    			mapView.invalidate();
                    			// After the route is removed, the map returns to the unit at the
                    			// same zoom that onCreate uses.
                    			mapView.getController().animateTo(new GeoPoint((int) (_lat * 1E6), (int) (_long * 1E6)));
                    			mapView.getController().setZoom(16);
                    			                   		            		
                        	}	else {
                        		cView.setSelected(true);
                            	cView.setCheckMarkDrawable(android.R.drawable.checkbox_on_background);
                            	// The route title bar becomes visible only when the task's
                            	// onPostExecute parses a route.
                            	GetRoutePoints();
                        	}		
                        }            	
                    });
	
                    // mapOverlays is the MapView's live overlay list, so adding to it shows the
                    // overlay.
                    mapOverlays = mv.getOverlays();
		                    
                    // Unknown categories fall back to icon_13 here and in the offline branch below.
                    if( _cat == 1 ) {
                    	drawable = this.getResources().getDrawable(R.drawable.icon_1);
                    } else  if( _cat == 2 ) {
                    	drawable = this.getResources().getDrawable(R.drawable.icon_2);
                    } else if( _cat == 5 ) {
                    	drawable = this.getResources().getDrawable(R.drawable.icon_5);
                    } else if( _cat == 13 ) {
                    	drawable = this.getResources().getDrawable(R.drawable.icon_13);
                    } else if( _cat == 61 ) {
                    	drawable = this.getResources().getDrawable(R.drawable.icon_61);
                    } else {
                    	drawable = this.getResources().getDrawable(R.drawable.icon_13);
                    }
		                    
                    // The unit overlay is added before any route, so a route drawn later sits
                    // after it in the list; the uncheck branch above removes the entry at index 1.
                    itemizedOverlay = new TIItemizedOverlay(drawable);
                    OverlayItem overlayitem = new OverlayItem(point, _name, "");
		
                    itemizedOverlay.addOverlay(overlayitem);
                    mapOverlays.add(itemizedOverlay);
		                    
                    m_controller.animateTo(point);	                    

		            m_controller.setZoom(16);
		            mv.invalidate();
                } else {
                	mv.setVisibility(View.GONE);
                	iv.setVisibility(View.VISIBLE);
    		    	// decodeFile returns null when the cached file is missing or unreadable; the
    		    	// image then stays empty. The copy is needed because Canvas only draws on a
    		    	// mutable bitmap.
    		    	FileCache fc = new FileCache(this);
    		    	Bitmap cached = BitmapFactory.decodeFile(fc.getFile(_map).getPath());
    		    	if (cached == null)
    		    		return;
    		    	Bitmap bmp = cached.copy(Bitmap.Config.ARGB_8888, true);
    		    	Canvas canvas = new Canvas(bmp);
    		    	Bitmap marker = null;
    		    	if( _cat == 1 ) {
                    	marker = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_1);
                    } else  if( _cat == 2 ) {
                    	marker = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_2);
                    } else if( _cat == 5 ) {
                    	marker = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_5);
                    } else if( _cat == 13 ) {
                    	marker = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_13);
                    } else if( _cat == 61 ) {
                    	marker = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_61);
                    } else {
                    	marker = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_13);
                    }
    		    	
    		    	// This local height is used below to place the label just above the icon.
    		    	int markerHeight = marker.getHeight();
    		    	canvas.drawColor(Color.TRANSPARENT);
    		    	Paint markerPaint = new Paint();
    		    	// The icon is centred horizontally, with its bottom edge on the image centre.
    		    	// For an 800x600 map and a 40x50 icon it is drawn at (380, 250), so its bottom
    		    	// is at y=300.
    		    	canvas.drawBitmap(marker,
    		    			canvas.getWidth()/2-marker.getWidth()/2,
    		    			canvas.getHeight()/2-marker.getHeight(),
    		    			markerPaint);
    		    	TextPaint mTextPaint = new TextPaint();
                    Paint mRectpaint = new Paint();
                    Rect mTextBounds = new Rect();
                    mTextPaint.setTextSize(FONT_SIZE);
    		    	
                
                    // The text is measured first. The negative inset then grows the box by
                    // TITLE_MARGIN on every side, so text bounds of 100x12 become 112x24.
                    mTextPaint.getTextBounds(_name, 0, _name.length(), mTextBounds);
                    mTextBounds.inset(-TITLE_MARGIN, -TITLE_MARGIN);
                    // The box is centred horizontally, with its bottom at the icon's top. In the
                    // example above: top = 300 - 50 - 24 = 226, and bottom = 250, which is where
                    // the icon starts.
                    mTextBounds.offsetTo(
                            canvas.getWidth()/2 - mTextBounds.width()/2,
                	        canvas.getHeight()/2-markerHeight - mTextBounds.height());
 
                    mRectpaint.setAntiAlias(true);
                    mTextPaint.setAntiAlias(true);
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    mTextPaint.setTextSize(FONT_SIZE);
                    // Text is opaque white; the backing shape is black with alpha 100 of 255, so
                    // it is translucent.
                    mTextPaint.setARGB(255, 255, 255, 255);
                    mRectpaint.setARGB(100, 0, 0, 0);

                    // The backing shape is 5 px wider than the box on each side, has a fixed
                    // height of 24 px and ends at the box bottom. Its corner radius is half the
                    // box height.
                    canvas.drawRoundRect(new RectF(mTextBounds.left-5, mTextBounds.bottom-24, mTextBounds.right+5, mTextBounds.bottom),
                       			  								mTextBounds.height()/2, 
                       			  								mTextBounds.height()/2, 
                       			  								mRectpaint);
                  // With CENTER alignment, x is the box centre; the baseline sits TITLE_MARGIN
                  // above the box bottom.
                  canvas.drawText(_name, mTextBounds.left + mTextBounds.width() / 2,
                             mTextBounds.bottom - TITLE_MARGIN, 
                             mTextPaint);
                	iv.setImageBitmap(bmp);
                	
                }
                
        }

        /**
         * Decoded points of the last route that parsed; each successful task replaces the list.
         */
        private ArrayList<GpsCoord> coords = new ArrayList<GpsCoord>();

        /**
         * Runs the Directions request off the UI thread and returns the raw response text, or
         * null. onPostExecute parses the text and draws the route on the UI thread.
         */
        public class GetDataTask extends AsyncTask< Void, Void,String> {
            ProgressDialog pd;
        	
        	@Override
        	protected String doInBackground(Void... arg0) {
            	String s = null;
        		
        		try {
        			// The origin is the current location kept in Globals; the destination is this
        			// unit.
        			GeoPoint src = new GeoPoint((int)(GlobalVariables.GetLocLatitude()*1000000),(int)(GlobalVariables.GetLocLongitude()*1000000));
        			GeoPoint dest = new GeoPoint((int)(_lat*1000000),(int)(_long*1000000));
        			String url = getUrl(src, dest);
        			// The request URL is written to Notes/url.txt in the app's private files before
        			// each request, overwriting the previous one.
        			generateNoteOnSD("url.txt",url );
        			URL routeUrl = new URL(url);
                    
        			HttpURLConnection conn = (HttpURLConnection) routeUrl.openConnection();
        			// Connecting and reading may each take up to 60 seconds before failing.
        			conn.setConnectTimeout(60000);
        			conn.setReadTimeout(60000);
        			conn.setInstanceFollowRedirects(true);

        			InputStream is = conn.getInputStream();
        			BufferedReader r = new BufferedReader(new InputStreamReader(is));
        			StringBuilder total = new StringBuilder();
        			String line;
        			// readLine drops line breaks, so the lines are joined with no separator; for
        			// JSON those breaks are only whitespace.
        			while ((line = r.readLine()) != null) {
        			    total.append(line);
        			}
        			r.close();
        			conn.disconnect();
        			s = total.toString();
        		}
        		catch (Exception e) {
        		}
        		// If any step throws, s stays null and onPostExecute only logs.
        		return s;
            }
        	
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog is indeterminate and uses the static instance as its Context; it is
                // closed at the end of onPostExecute.
                pd = ProgressDialog.show(MapUnitate.getInstance(),"", getString(R.string.route_message), true);
                  
            }
            
            @Override
            protected void onPostExecute(String result) {
            	// Parse errors are caught below, for example a routes array with no entries when
            	// no route is found. In that case no overlay or title is added, but the dialog is
            	// still cancelled.
            	try {
                	if(result!=null){
                		JSONObject jObject = new JSONObject(result);
                		// The path used is routes[0].overview_polyline.points, an encoded polyline
                		// string.
                		String Points=jObject.getJSONArray("routes").getJSONObject(0).getJSONObject("overview_polyline").getString("points");
                		coords=decodePoly(Points);
        				MapView mapView = (MapView) findViewById(R.id.map);
        				// The map is framed before the route overlay is added.
        				RouteZoom(mapView);
                		drawPath(coords, Color.BLUE);
            			LinearLayout routeTitle = (LinearLayout) findViewById(R.id.routeTitleContainer);
            			routeTitle.setVisibility(View.VISIBLE);                			
                		// Addresses, distance and duration come from the first leg of the first
                		// route. They are shown as display text joined with CRLF line breaks.
                		JSONObject node = jObject.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0);
                		String _title = getString(R.string.route_start) + " " + node.getString("start_address") + "\r\n" +
                				getString(R.string.route_end) + " " + node.getString("end_address");
                		String dist = getString(R.string.route_distance) + " " + node.getJSONObject("distance").getString("text") + "\r\n" +
                				getString(R.string.route_time) + " " + node.getJSONObject("duration").getString("text");
                		TextView title = (TextView) findViewById(R.id.textRouteTitle);
                		title.setText(_title + "\r\n" + dist);
                	} else {
                		Log.d("null","semmi");
                	}
                	super.onPostExecute(result);
            	} catch(Exception e) {

            	}
            	// This is outside the try block, so the dialog is closed whether or not parsing
            	// succeeds.
            	pd.cancel();
            }
         }        

        /**
         * Builds the Directions JSON request in the app language. Microdegrees are turned back
         * into degrees, so 46770000 gives "46.77".
         */
        public String getUrl(GeoPoint src, GeoPoint dest){

        	String s = "http://maps.googleapis.com/maps/api/directions/json?language=" + GlobalVariables.getLanguage();

             String paramDots = "&origin="+ Double.toString(src.getLatitudeE6()/1E6)
             +"," + Double.toString(src.getLongitudeE6()/1E6)
             +"&destination=" + Double.toString(dest.getLatitudeE6()/1E6)
             +"," + Double.toString(dest.getLongitudeE6()/1E6)
             +"&sensor=false";
               return s+paramDots;

        }
        
        private void drawPath(ArrayList<GpsCoord> geoPoints, int color) {

            MapView mapView = (MapView) findViewById(R.id.map);
            List<Overlay>  mapOverlays = mapView.getOverlays();
            // Appended after the unit overlay, which is why unchecking removes index 1.
            RouteOverlay routOverLay = new RouteOverlay(coords, color);
            mapOverlays.add(routOverLay);
            mapView.invalidate();

        }
        
        /**
         * Writes sBody to a file named sFileName in a Notes folder under the app's internal files
         * directory.
         */
        public void generateNoteOnSD(String sFileName, String sBody){
            try
            {
                File root = new File(getFilesDir(), "Notes");
                // Creates the Notes folder, and any missing parents, on first use.
                if (!root.exists()) {
                    root.mkdirs();
                }
                File gpxfile = new File(root, sFileName);
                // FileWriter without append mode truncates any existing file of the same name.
                FileWriter writer = new FileWriter(gpxfile);
                try {
                    writer.append(sBody);
                    writer.flush();
                } finally {
                    // Closed in finally, so the handle is released even if writing fails.
                    writer.close();
                }
            }
            catch(IOException e)
            {
                 // Write failures are only printed; the caller's request goes ahead anyway.
                 e.printStackTrace();

            }
        }
        
        public void GetRoutePoints() {
        	// A new task is created on every call, because an AsyncTask instance can be executed
        	// only once.
        	GetDataTask rd = new GetDataTask();
        	rd.execute();
        	
        }
        
		@Override
		protected boolean isRouteDisplayed() {
			// MapActivity requires this override; true declares that route information is shown.
			return true;
		}
	
		public static MapUnitate getInstance() {
	        // Can be null before the first onCreate and after onDestroy.
	        return instance;
	   }

		@Override
		protected void onDestroy() {
			// Cleared only if it still points here, so a newer instance's reference is left
			// intact.
			if (instance == this)
				instance = null;
			super.onDestroy();
		}
		
		
		// Decodes a Google encoded polyline into a list of coordinates
		private ArrayList<GpsCoord> decodePoly(String encoded) {

			ArrayList<GpsCoord> poly = new ArrayList<GpsCoord>();
			int index = 0, len = encoded.length();
			int lat = 0, lng = 0;

			// Each pass reads one latitude delta, then one longitude delta, and appends one point.
			while (index < len) {
				int b, shift = 0, result = 0;
				do {
					// Each character carries 5 data bits after subtracting 63; a chunk of 0x20 or
					// more means another chunk follows. 'A' (65) gives 2, which ends the value.
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				// The lowest bit holds the sign. Result 2 is even, so the delta is 2>>1 = 1. '@'
				// gives 1, which is odd, so the delta is ~0 = -1.
				int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
				// Deltas are relative to the previous point; the first point is relative to zero.
				lat += dlat;

				shift = 0;
				result = 0;
				do {
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
				lng += dlng;

				// Values are in 1e-5 degrees and are scaled to microdegrees: 4677000 becomes
				// 46.77, then 46770000.
				GeoPoint p = new GeoPoint(
						(int) ((lat / 1E5) * 1E6),
						(int) ((lng / 1E5) * 1E6));
				GpsCoord gpc = new GpsCoord(p.getLatitudeE6()/1E6, p.getLongitudeE6()/1E6 , 0.0);
				poly.add(gpc);
			}

			return poly;
		}	
        
}
