/*
 * Shows one unit's details and reviews in a two-tab screen and lets the user call, mail, share,
 * map, favourite and review it. onCreate reads the ids from the intent extras, starts GetDataTask,
 * builds the tabs and wires every button. When the fetch returns, DrawUnitate fills the details
 * tab and stores the unit in aktunitate; most handlers return early until that happens. Reviews
 * load the first time the second tab opens (onTabChanged and GetComments, guarded by
 * reviewsLoaded), and SendReview posts the form and then reloads them. The static instance set in
 * onCreate is used as the context for dialogs and tasks.
 */
package com.dalravan.TouristInformator;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dalravan.TouristInformator.login.Inregistrare;
import com.dalravan.TouristInformator.login.Login;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShowUnitate extends TabActivity implements TabHost.OnTabChangeListener {
	/**
	 * UNIT_ID and CATEGORY_ID keep these defaults when the intent carries no extras; in that case
	 * GetDataTask is never started. DrawUnitate shows capacity fields for category 1 and the
	 * gastro type for category 2.
	 */
	public int UNIT_ID = 0;
	public int CATEGORY_ID = 1;
	private Globals GlobalVariables;
	
	/**
	 * Request codes passed to startActivityForResult by the image dialog and matched in
	 * onActivityResult.
	 */
	private static final int  PICK_FROM_CAMERA = 1, PICK_FROM_FILE = 2;
	
	/**
	 * Stays null until GetDataTask's result is drawn; the map, mail, more, share, favourite and
	 * phone handlers return early while it is null.
	 */
	Unitate aktunitate;
	/**
	 * Comma-joined list of picked image paths that starts at "0"; after picking /a.jpg and then
	 * /b.jpg it reads "0,/a.jpg,/b.jpg".
	 */
	String uploadedImages = "0";
	/**
	 * Set to true once a comments fetch has been started, so switching tabs again does not start
	 * another.
	 */
	Boolean reviewsLoaded = false;
	private ListView reviewList;
	ArrayList<String> uploadedImagesArray;
	private ShowReviewsAdapter lv_adapter;
	/**
	 * Set in onCreate and returned by getInstance; dialogs and tasks use it as their context.
	 */
	private static ShowUnitate instance;
	UploadedImageAdapter uplAdapter;
	/**
	 * Holds the file URI the camera is told to write to, or the content URI returned by the
	 * picker.
	 */
	private Uri mImageCaptureUri;
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Returns the most recently created instance; null before the first onCreate has reached the
	 * assignment.
	 */
	public static ShowUnitate getInstance()
	{
		return instance;
	}
	
	/**
	 * An open review drawer is closed first, so back needs a second press to leave the screen.
	 */
	public void onBackPressed(){
		SlidingDrawer sd = (SlidingDrawer) findViewById(R.id.review_drawer);
		if(sd.isOpened()){
			sd.animateClose();
		}else{		
			this.finish();
		}
		
	}
	
	/** Called with unit details when the activity is first created. */
	@SuppressWarnings({ "rawtypes" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalVariables = (Globals)getApplicationContext();
		GlobalVariables.setLanguage();
		 
		setContentView(R.layout.show_unitate);
		
		Bundle extras = getIntent().getExtras();
	
		// The fetch starts before the tabs and views exist. This works because onPostExecute runs
		// on the UI thread, which cannot happen until onCreate has returned.
		if (extras != null){
			UNIT_ID = extras.getInt("UNITATE_ID");
			CATEGORY_ID = extras.getInt("CATEGORY_ID");			
			new GetDataTask().execute(UNIT_ID);		
		}  	
		// setup() is needed before addTab on a TabHost found with findViewById. Tab order matters:
		// index 0 is details and index 1 is reviews, and onTabChanged, SendReview and DrawUnitate
		// all rely on that index.
		TabHost tabs = (TabHost)findViewById(android.R.id.tabhost);  // The activity TabHost
		tabs.setup();
		
		TabHost.TabSpec spec;  // Reusable TabSpec for each tab
		View tab;
		TextView tv;
		
	    spec = tabs.newTabSpec("tag1"); 	    
	    spec.setContent(R.id.details_view);
	    
	    // Each tab gets an inflated indicator view whose label is set from resources; DrawUnitate
	    // later finds this label by child position to add the review count.
	    tab = LayoutInflater.from(this).inflate(R.layout.showtab_indicator, null);
	    tv = (TextView) tab.findViewById(R.id.tab_label);
	    tv.setText(getString(R.string.tab_details));
	    spec.setIndicator(tab);
	    
	    tabs.addTab(spec);
	    
	    spec = tabs.newTabSpec("tag2"); 	    
	    spec.setContent(R.id.reviews_view);
	    
	    tab = LayoutInflater.from(this).inflate(R.layout.showtab_indicator, null);
	    tv = (TextView) tab.findViewById(R.id.tab_label);
	    tv.setText(getString(R.string.tab_reviews));
	    spec.setIndicator(tab);
	    
	    
	    tabs.addTab(spec);
	    // The listener is attached only after both tabs are added, so adding them does not trigger
	    // a comments fetch.
	    tabs.setOnTabChangedListener(this);
	    
	    // Must be assigned before the image dialog below, which builds its adapter and builder
	    // with getInstance().
	    instance = this;
	    uploadedImagesArray = new ArrayList<String>();
	    // Created here so onActivityResult can notify it even before DrawUnitate runs. DrawUnitate
	    // later replaces it with a new adapter over the same list.
	    uplAdapter = new UploadedImageAdapter(getApplicationContext(),uploadedImagesArray);
	    
	    // The review list starts empty; GetComments refills this adapter when results arrive.
	    List<Comment> review_result = new ArrayList<Comment>();
	    reviewList = (ListView)findViewById(R.id.reviewList);
	    
	    lv_adapter = new ShowReviewsAdapter(this,review_result);
	    
	    reviewList.setAdapter(lv_adapter);

	    ImageView btn = (ImageView)findViewById(R.id.btnMap);	
		btn.setOnClickListener(new View.OnClickListener(){
			// when button is clicked		
			public void onClick(View v) 
		    {
				if(aktunitate == null) return;
				Intent intent;
				
	    		intent = new Intent(ShowUnitate.this, MapUnitate.class);		    	
	    		intent.putExtra("LATITUDE",aktunitate.getLatitude());
	    		intent.putExtra("LONGITUDE", aktunitate.getLongitude());
	    			    		
	    		intent.putExtra("CATEGORY",CATEGORY_ID);
	    		intent.putExtra("UNITNAME",aktunitate.getUnitateName());
	    		intent.putExtra("MAP",aktunitate.getMap());
	    		startActivity(intent);
			}
	    });
		
		RelativeLayout btnSendReview = (RelativeLayout)findViewById(R.id.btnSendReview);	
		btnSendReview.setOnClickListener(new View.OnClickListener(){
		// when button is clicked		
			public void onClick(View v) 
			{
				// Guests get a dialog offering registration or login instead of a submission.
				if(GlobalVariables.GetisLogged()){
			
					RatingBar rb = (RatingBar) findViewById(R.id.review_rating);
					// At least one star is required; at zero the review_need_stars dialog is shown
					// and nothing is sent.
					if(rb.getRating()>0){
						String stars = String.valueOf(rb.getRating());
						
						EditText et = (EditText) findViewById(R.id.edImpresiaPositiva);
						String positive = et.getText().toString();
						
						et = (EditText) findViewById(R.id.edImpresiaNegativa);
						String negative = et.getText().toString();
						
						// Each checkbox becomes "0" when unchecked and "2" when checked.
						String amfostaici="0",vreausaajung="0",vorsarevin="0";
						CheckBox  cb = (CheckBox) findViewById(R.id.check1);
						if(cb.isChecked()) amfostaici = "2";
						cb = (CheckBox) findViewById(R.id.check2);
						if(cb.isChecked()) vreausaajung = "2";
						cb = (CheckBox) findViewById(R.id.check3);
						if(cb.isChecked()) vorsarevin ="2";
						
						Spinner sp = (Spinner) findViewById(R.id.comboVoyageType);
						// The voyage type is the selected item id plus one. With ids equal to
						// positions, picking the third entry sends "3".
						String vType = String.valueOf(sp.getSelectedItemId()+1);
						
						// SendReview reads these by position as params[0] to params[6]. Note that
						// vorsarevin comes before vreausaajung here, which differs from the
						// checkbox order.
						new SendReview().execute(stars,positive,negative,amfostaici,vorsarevin,vreausaajung,vType);
						
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						// et now points to the negative-impression field, and its window token is
						// used to hide the soft keyboard.
						imm.hideSoftInputFromWindow(et.getWindowToken(), 0);

					}else{
						AlertDialog.Builder builder = new AlertDialog.Builder(ShowUnitate.getInstance());
						builder.setMessage(getString(R.string.review_need_stars))
						.setCancelable(true)
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {		                    	                   
								dialog.cancel();
							}
						});
						builder.create().show();
					}	
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(ShowUnitate.getInstance());
					builder.setMessage(getString(R.string.review_notloggedmessage))
						.setCancelable(true)
						.setNegativeButton(getString(R.string.review_newuser), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {		                    	                   
		                	 Intent intent = new Intent(ShowUnitate.getInstance(), Inregistrare.class );
		                     startActivity(intent);
		                }
						})
						.setPositiveButton(getString(R.string.review_login), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {		                    	                   
								Intent intent = new Intent(ShowUnitate.getInstance(), Login.class );
								startActivityForResult(intent, 1);
		                }
					});					
					
					builder.create().show();
				}

			}
	    });
		
		btn = (ImageView)findViewById(R.id.btnBack);	
		btn.setOnClickListener(new View.OnClickListener(){
		// when button is clicked		
			public void onClick(View v){
				ShowUnitate.this.finish();
			}
		});
	
		// The chooser is built once. Item 0 captures with the camera and item 1 picks from
		// storage.
		final String [] items = new String [] {getString(R.string.review_image_fromCamera), getString(R.string.review_image_fromSD)};                
		ArrayAdapter<String> adapter = new ArrayAdapter<String> (getInstance(), android.R.layout.select_dialog_item,items);
		AlertDialog.Builder builder = new AlertDialog.Builder(getInstance());
		
		builder.setTitle(getString(R.string.review_select_image));
		builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int item ) {
				if (item == 0) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);				

					// The capture target is a fresh file under TIData/tmp on external storage,
					// named tmp_<current millis>.jpg; the directory is created when it is missing.
					File root = new File(Environment.getExternalStorageDirectory(), "TIData/tmp");
					
					if (!root.exists()) {
						root.mkdirs();
					}
					File file = new File(root, "tmp_"+String.valueOf(System.currentTimeMillis()) + ".jpg");					
			
					// Stored before the camera starts because onActivityResult reads the captured
					// file's path back from this field.
					mImageCaptureUri = Uri.fromFile(file);
					try {
						intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			    		intent.putExtra("return-data", true);
			    		startActivityForResult(intent, PICK_FROM_CAMERA);
						
					} catch (Exception e) {
						e.printStackTrace();
					}			
			    	dialog.cancel();				 
				} else {
					Intent intent = new Intent();							
					intent.setType("image/*");
			    	intent.setAction(Intent.ACTION_GET_CONTENT);			    
			    	// Lets the user choose any app that returns an image through
			    	// ACTION_GET_CONTENT; the result arrives with PICK_FROM_FILE.
			    	startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);				 
				}
			}							
		} );			
		// Created once and reused; each press of the add-photo button only shows it.
		final AlertDialog dialog = builder.create();		
		
        RelativeLayout btnAddPhoto = (RelativeLayout)findViewById(R.id.btnAddPhoto);	
		btnAddPhoto.setOnClickListener(new View.OnClickListener(){
		// when button is clicked		
			public void onClick(View v){										
				dialog.show();	
			}
	    });
			
		btn = (ImageView)findViewById(R.id.btnMail);	
		btn.setOnClickListener(new View.OnClickListener(){
		// when button is clicked		
			public void onClick(View v){
				if(aktunitate == null) return;
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				// EXTRA_EMAIL expects a String array, so the single address is wrapped.
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{aktunitate.getEmail()});
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.cerere_info_suplimentar));
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,String.format(getString(R.string.mail_la_unitate), aktunitate.getUnitateName()));
				// The message/rfc822 type limits the chooser to apps that handle mail.
				emailIntent.setType("message/rfc822");
				startActivity(Intent.createChooser(emailIntent, getString(R.string.trimite_mail)));
			}
	    });
	
		TextView btnMM = (TextView)findViewById(R.id.btnMaiMulte);	
		btnMM.setOnClickListener(new View.OnClickListener(){
		// when button is clicked		
			public void onClick(View v){
				if(aktunitate == null) return;
				// Opens the unit's URL with whatever app handles ACTION_VIEW for it.
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aktunitate.getUrl()));
				startActivity(myIntent);
			}
	    });
		
		btn = (ImageView)findViewById(R.id.btnShare);	
		btn.setOnClickListener(new View.OnClickListener(){
		// when button is clicked		
			public void onClick(View v){
				if(aktunitate == null) return;
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.recomandare));
				// The share text is formatted with the unit name and its URL.
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,String.format(getString(R.string.partajare), aktunitate.getUnitateName(),aktunitate.getUrl()));
				emailIntent.setType("text/plain");
				startActivity(Intent.createChooser(emailIntent, getString(R.string.share_title)));
			}
	    });
		
		btn = (ImageView)findViewById(R.id.btnFavorit);		
		// Favourites are an array of unit ids as strings. The id is only looked up when the array
		// has more than one entry; with zero or one entry the add icon is shown.
		String [] favorits = GlobalVariables.getFavorits();
		ArrayList<String> ff = new ArrayList<String>(Arrays.asList(favorits));
		Integer favidx = -1;	
		if(ff.size()>1){		
			favidx = ff.indexOf(String.valueOf(UNIT_ID));
			if(favidx==-1){
				btn.setBackgroundResource(R.drawable.h_favorit_add);				
			}else{
				btn.setBackgroundResource(R.drawable.h_favorit_remove);
			}
		}else{
			btn.setBackgroundResource(R.drawable.h_favorit_add);
		}
		btn.setOnClickListener(new View.OnClickListener(){
		// when button is clicked		
			public void onClick(View v){
				if(aktunitate == null) return;
				String [] favorits = GlobalVariables.getFavorits();
				ArrayList<String> ff = new ArrayList<String>(Arrays.asList(favorits));
				Integer favidx = -1;
				
				// Same lookup rule as above. Absent ids are appended and present ones removed, and
				// the icon and toast switch to match.
				if(ff.size()>1)
					favidx = ff.indexOf(String.valueOf(UNIT_ID));
								
				if(favidx == -1){
					ff.add(String.valueOf(UNIT_ID));
					v.setBackgroundResource(R.drawable.h_favorit_remove);
					Toast.makeText(getApplicationContext(), String.format(getString(R.string.adaugat_favorit),aktunitate.getUnitateName()), 2000).show();
				}else{
					ff.remove(String.valueOf(UNIT_ID));
					v.setBackgroundResource(R.drawable.h_favorit_add);
					Toast.makeText(getApplicationContext(), String.format(getString(R.string.sterge_favorit),aktunitate.getUnitateName()), 2000).show();
				}
				// The updated array is saved together with a refresh flag in the Globals
				// application object.
				String []fav = ff.toArray(new String[ff.size()]);
				GlobalVariables.setNeedRefresh(true);
				GlobalVariables.setFavorits(fav);								
			}
	    });
		
		btn = (ImageView)findViewById(R.id.btnPhone);	
		btn.setOnClickListener(new View.OnClickListener(){
		// when button is clicked		
			public void onClick(View v){			
				if(aktunitate == null) return;
				final CharSequence[] items;							
				// The phone field may hold several numbers separated by commas; "111,222" lists
				// two dialable entries.
				items = aktunitate.getTelefon().split(",");
									 
				AlertDialog.Builder builder = new AlertDialog.Builder(getInstance());
				builder.setTitle("Apela\u021bi "+aktunitate.getUnitateName());
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						dialog.cancel();
					}
				});
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						try {
					        Intent callIntent = new Intent(Intent.ACTION_CALL);
					        // ACTION_CALL with a tel: URI dials the chosen entry directly; an
					        // ActivityNotFoundException is logged and no call is made.
					        callIntent.setData(Uri.parse("tel:"+items[item]));
					        startActivity(callIntent);		
					      } catch (ActivityNotFoundException e) {
					      
					    	  Log.e("Call failed", "Call failed", e);									        
					      }
					      
					}
				}).show();		
				
			}
	    });
		
		// The loading panel stays up until GetDataTask ends.
		LinearLayout pb = (LinearLayout)findViewById(R.id.loading_progress);
		pb.setVisibility(View.VISIBLE);	
		
		SlidingDrawer sd = (SlidingDrawer) findViewById(R.id.review_drawer);
		// Offline, the review drawer is hidden with INVISIBLE, so it still takes up its layout
		// space.
		if(GlobalVariables.isOffline())
			sd.setVisibility(View.INVISIBLE);
		else
			sd.setVisibility(View.VISIBLE);
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Canceled or failed picks change nothing.
	    if (resultCode != RESULT_OK) return;

	    String file = "";
	    // Any request code other than PICK_FROM_FILE takes this branch and reads the path of
	    // mImageCaptureUri, the file the camera was told to write.
	    switch (requestCode) {
	        case PICK_FROM_CAMERA:
	        default:
	        	file = mImageCaptureUri.getPath();
	            break;

	        case PICK_FROM_FILE:
	        	mImageCaptureUri = data.getData();
	        	// A picked content URI is resolved to a file path through the MediaStore DATA
	        	// column; when that yields null, the URI's own path is used.
	        	file = getRealPathFromURI(mImageCaptureUri);
            
	        	if (file == null)
	        		file = mImageCaptureUri.getPath();
	        }
	    	// The uploaded-images gallery is made visible, then the path is added to both the
	    	// string and the list and the adapter is told to redraw.
	    	ShowGallery(View.VISIBLE);
			Log.d("file",file);
            uploadedImages = uploadedImages+","+file;
            uploadedImagesArray.add(file);
            uplAdapter.notifyDataSetChanged();
	    }
    
    public void ShowGallery(int state){
    	LinearLayout ll = (LinearLayout)findViewById(R.id.uploaded_gallery_container);	
        ll.setVisibility(state);
    }
    
    /**
     * Queries the DATA column for the URI and returns the first row's value. It returns null when
     * the query gives no cursor.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        if(cursor!=null){
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            res = cursor.getString(column_index);
        }
        return res;
     }

	/**
	 * Capitalises a letter at the start or after whitespace or a double quote; any other
	 * non-letter clears the flag. For example, "hotel \"maria\" 2-b" becomes "Hotel \"Maria\"
	 * 2-b", since the b follows a hyphen. Callers lowercase the text first.
	 */
	public static String UppercaseFirstLetters(String str)
	{
	    boolean prevWasWhiteSp = true;
	    char[] chars = str.toCharArray();
	    for (int i = 0; i < chars.length; i++)
	    {
	        if (Character.isLetter(chars[i]))
	        {
	            if (prevWasWhiteSp)
	            {
	                chars[i] = Character.toUpperCase(chars[i]);
	            }
	            prevWasWhiteSp = false;
	        } else {
	            prevWasWhiteSp = Character.isWhitespace(chars[i])||chars[i]=='"';
	        }
	    }
	    return new String(chars);
	}
	

	
    /** Draw the unitate on the screen**/
	@SuppressWarnings({ "deprecation", "unchecked", "rawtypes" })
	public void DrawUnitate(Unitate unit){ 
		// Stored first so the button handlers stop returning early once drawing starts.
		aktunitate = unit;
		// Walks the reviews tab indicator by child position (tab 1, its first child, that child's
		// first child) to reach the label, then appends the vote count, e.g. "<label> (12)".
		LinearLayout rLayout = (LinearLayout)getTabWidget().getChildAt(1);
		LinearLayout rLayout1=(LinearLayout) rLayout.getChildAt(0);			
		TextView ct = (TextView) rLayout1.getChildAt(0);
		ct.setText(getString(R.string.tab_reviews)+" ("+aktunitate.getVotCount()+")");
		
	    TextView tv = (TextView) findViewById(R.id.unitate_name);
	    tv.setText(UppercaseFirstLetters(unit.getUnitateName().toLowerCase()));
	    
	    tv = (TextView) findViewById(R.id.review_unitname);
	    tv.setText(UppercaseFirstLetters(unit.getUnitateName().toLowerCase()));
	    
	    tv = (TextView) findViewById(R.id.subsubcat);
	    tv.setText(unit.getUnitSubSubCat()+", "+unit.getUnitCity());

		TextView tv_caption;
		
		tv = (TextView) findViewById(R.id.capacitate);
		tv_caption = (TextView) findViewById(R.id.capacitate_caption);
		
		// For category 1, capacity is shown with "0" displayed as "-"; otherwise the value and its
		// caption are removed.
		if(this.CATEGORY_ID ==1 ){
			if(unit.getCapacitate().equalsIgnoreCase("0"))
				tv.setText("-");
			else
				tv.setText(unit.getCapacitate());
			tv.setVisibility(View.VISIBLE);
			tv_caption.setVisibility(View.VISIBLE);
		}else{
			tv.setVisibility(View.GONE);
			tv_caption.setVisibility(View.GONE);
		}
	    
	    tv = (TextView) findViewById(R.id.locuri);
	    tv_caption = (TextView) findViewById(R.id.locuri_caption);
		if(this.CATEGORY_ID ==1 ){
			if(unit.getRoomCapacitate().equalsIgnoreCase("0"))
				tv.setText("-");
			else
				tv.setText(unit.getRoomCapacitate());
			tv.setVisibility(View.VISIBLE);
			tv_caption.setVisibility(View.VISIBLE);
		}else{
			tv.setVisibility(View.GONE);
			tv_caption.setVisibility(View.GONE);
		}
	
		tv = (TextView) findViewById(R.id.gastrotype);
		tv_caption = (TextView) findViewById(R.id.gastrotype_caption);
		// The gastro type appears only in category 2 and only when it is not blank.
		if(this.CATEGORY_ID ==2 ){
			if(unit.getGastroType().trim().equals("")){
				tv.setVisibility(View.GONE);
 				tv_caption.setVisibility(View.GONE);
			}else{
				tv.setText(unit.getGastroType());
				tv.setVisibility(View.VISIBLE);
				tv_caption.setVisibility(View.VISIBLE);				
			}			
		}else{
			tv.setVisibility(View.GONE);
			tv_caption.setVisibility(View.GONE);
		}
	    
	    tv = (TextView) findViewById(R.id.address);   	     
	    tv.setText(UppercaseFirstLetters(unit.getAddress().toLowerCase()));
	    
	    tv = (TextView) findViewById(R.id.description);
	    LinearLayout dc = (LinearLayout) findViewById(R.id.description_container);
	    if(unit.getDescription().trim().equalsIgnoreCase(""))
	    	dc.setVisibility(View.GONE);
	    else{
	    	// The description is URL-decoded and then rendered as HTML, so "%3Cb%3EX%3C%2Fb%3E"
	    	// shows a bold X; a '+' in the source decodes to a space.
	    	tv.setText(Html.fromHtml(URLDecoder.decode(unit.getDescription())));
	    	dc.setVisibility(View.VISIBLE);
	    }
	    
	    tv = (TextView) findViewById(R.id.program_lucru);
	    LinearLayout llc = (LinearLayout) findViewById(R.id.program_lucru_caption);
	    String ot = "";
	    // Opening hours are '|'-separated, one entry per listed day, and need at least seven
	    // parts; fewer hide the caption block. An entry of "00:00-00:00" or "0:00-0:00" is
	    // replaced by the inchis string, and each entry goes on its own line.
	    String []pl = unit.getOpenTime().split("\\|");
	    if(pl.length>=7){
	    	for(int i = 0;i<pl.length;i++){
	    		String dayHours = pl[i];
	    		if(dayHours.equalsIgnoreCase("00:00-00:00") || dayHours.equalsIgnoreCase("0:00-0:00"))
	    			dayHours = getString(R.string.inchis);
	    		ot = ot +dayHours+"\r\n";
	    	}
	    	tv.setText(ot);
	    	llc.setVisibility(View.VISIBLE);
	    }else{
	    	llc.setVisibility(View.GONE);
	    }
	    
	    tv = (TextView) findViewById(R.id.telefon);
	    if(unit.getTelefon().trim().equalsIgnoreCase(""))
	    	tv.setVisibility(View.GONE);
	    else{
	    	tv.setText(unit.getTelefon());
	    	tv.setVisibility(View.VISIBLE);
	    	
	    }
	    
	    ImageView iv = (ImageView) findViewById(R.id.btnMail);
	    LinearLayout ll = (LinearLayout) findViewById(R.id.lineMail);
	    if(unit.getEmail().trim().equalsIgnoreCase("")){
	    	iv.setVisibility(View.GONE);
	    	ll.setVisibility(View.GONE);
	    }else{
	    	iv.setVisibility(View.VISIBLE);
	    	ll.setVisibility(View.VISIBLE);
	    }
	    
	    iv = (ImageView) findViewById(R.id.btnMap);	
	    ll = (LinearLayout) findViewById(R.id.lineMap);
	    // The map button is hidden when either coordinate is exactly 0.0.
	    if(unit.getLatitude() ==0.0 || unit.getLongitude() ==0.0){
	    	iv.setVisibility(View.GONE);
	    	ll.setVisibility(View.GONE);
	    }else{
	    	iv.setVisibility(View.VISIBLE);
	    	ll.setVisibility(View.VISIBLE);
	    }
	    
	    iv = (ImageView) findViewById(R.id.btnPhone);	
	    ll = (LinearLayout) findViewById(R.id.linePhone);
	    if(unit.getTelefon().trim().equals("")){
	    	iv.setVisibility(View.GONE);
	    	ll.setVisibility(View.GONE);
	    }else{
	    	iv.setVisibility(View.VISIBLE);
	    	ll.setVisibility(View.VISIBLE);
	    }
	    
	    ImageView classification = (ImageView) findViewById(R.id.unitClassification);
	    // Only category 1 shows a classification image; other categories hide it with INVISIBLE.
	    // The checks run in order and the first substring match wins, so "4STARS" picks star4m.
	    // With no match, the ImageView keeps whatever image it already had.
	    if(this.CATEGORY_ID != 1){
			classification.setVisibility(View.INVISIBLE);
		}else{
	    	classification.setVisibility(View.VISIBLE);	 
	    	String clas = unit.getClasification();
	    	
	    	if(clas.contains("5STARS")){
				classification.setImageResource(R.drawable.star5m);
			}else if(clas.contains("4STARS")){
				classification.setImageResource(R.drawable.star4m);
			}else if(clas.contains("3STARS")){
				classification.setImageResource(R.drawable.star3m);
			}else if(clas.contains("2STARS")){
				classification.setImageResource(R.drawable.star2m);
			}else if(clas.contains("1STARS")){
				classification.setImageResource(R.drawable.star1m);
			}else if(clas.contains("1DAISYES")){
				classification.setImageResource(R.drawable.margarets1m);
			}else if(clas.contains("2DAISYES")){
				classification.setImageResource(R.drawable.margarets2m);
			}else if(clas.contains("3DAISYES")){
				classification.setImageResource(R.drawable.margarets3m);
			}else if(clas.contains("4DAISYES")){
				classification.setImageResource(R.drawable.margarets4m);
			}else if(clas.contains("5DAISYES")){
				classification.setImageResource(R.drawable.margarets5m);
			}	    	
		    
	    }
	    	
	    	    
	    // Unit images arrive as one '|'-separated string, and each part becomes an item in the
	    // picture gallery.
	    String [] images = unit.getUnitImage().split("\\|");
	    
		Gallery gallery = (Gallery) findViewById(R.id.picture_gallery);
		// set the on item selected listener
		gallery.setOnItemSelectedListener(new GallerySelectListener(this));
	    
		// initialize the ImageAdapter
		ImageAdapter adptr = new ImageAdapter(getApplicationContext(),images);	 
	    
		// set the gallery adapter
		gallery.setAdapter(adptr);
		
		Gallery uploadedgallery = (Gallery) findViewById(R.id.uploaded_gallery);
		// set the on item selected listener
		uploadedgallery.setOnItemSelectedListener(new GallerySelectListener(this));
	    
		// initialize the UploadedImageAdapter
		uplAdapter = new UploadedImageAdapter(getApplicationContext(),uploadedImagesArray);	
	    
		// set the gallery adapter
		uploadedgallery.setAdapter(uplAdapter);
	    
	    tv = (TextView) findViewById(R.id.email);
	    if(unit.getEmail().trim().equals("")){
	    	tv.setVisibility(View.GONE);
	    }else{	    		    		    	
	    	tv.setVisibility(View.VISIBLE);
	    	tv.setText(unit.getEmail());				
	    }
		
		ll = (LinearLayout)findViewById(R.id.recomandat_panel);
		// The recommended banner appears only for a nonzero recommended value.
		if(unit.getRecomandat()==0){
			ll.setVisibility(View.GONE);
		}else{
			ll.setVisibility(View.VISIBLE);
			tv = (TextView) findViewById(R.id.recomandat);
			tv.setText("* "+ getString(R.string.recomandat).toUpperCase() +" *");
		}
		tv = (TextView) findViewById(R.id.cazare_libere);
		// For category 1, a room status containing "OFF" hides the badge, "RED" shows the no-rooms
		// text on red, and anything else shows the rooms-available text on green. Other categories
		// hide the badge when today's hours are blank or "-", otherwise they use the same OFF and
		// RED checks to set the colour. In both colours the text is the open-today label followed
		// by the hours.
		if(this.CATEGORY_ID ==1 ){
			if(unit.getRoomStatus().contains("OFF")){
				tv.setVisibility(View.GONE);
			}else{
				if(unit.getRoomStatus().contains("RED")){
					tv.setBackgroundResource(R.drawable.roomstatus_red);
					tv.setText(getString(R.string.nu_avem_cazare));									
				}else{
					tv.setBackgroundResource(R.drawable.roomstatus_green);
					tv.setText(getString(R.string.avem_cazare));							
				}
				tv.setVisibility(View.VISIBLE);	
			}
		}else{
			if(unit.getOpenToday().trim().equals("")  || unit.getOpenToday().trim().equals("-")){
				tv.setVisibility(View.GONE);
			}else{
				if(unit.getRoomStatus().contains("OFF")){
					tv.setVisibility(View.GONE);
				}else{
					if(unit.getRoomStatus().contains("RED")){
						tv.setBackgroundResource(R.drawable.roomstatus_red);
						tv.setText(getString(R.string.deschis_azi)+" "+unit.getOpenToday().trim());							
					}else{
						tv.setBackgroundResource(R.drawable.roomstatus_green);
						tv.setText(getString(R.string.deschis_azi)+" "+unit.getOpenToday().trim());
					}
					tv.setVisibility(View.VISIBLE);
				}
			}
		}	
	}


	
	/**
	 * Fetches the unit off the UI thread through ShowUnitateFetcher, using the id passed to
	 * execute and the current language.
	 */
	public class GetDataTask extends AsyncTask<Integer, Void, Unitate> {	
		Integer u_id;
		
	    protected Unitate doInBackground(Integer... ids) {		       
			u_id = ids[0];
			ShowUnitateFetcher suf = new ShowUnitateFetcher(u_id, GlobalVariables.getLanguage(), getApplicationContext());
			return suf.GetUnitate();
	    }
	
	    @Override
	    protected void onPreExecute(){
	     	super.onPreExecute();
	    }
	
	
	    protected void onPostExecute(Unitate result) { 	    
	    	// On a null result nothing is drawn; the loading panel is hidden and an error is shown.
	    	if(result != null){
		    	// The unit is drawn before the loading panel is hidden, so the panel covers the
		    	// screen until the fields are filled.
		    	DrawUnitate(result);
		    	LinearLayout pb = (LinearLayout)findViewById(R.id.loading_progress);
				pb.setVisibility(View.INVISIBLE);		
	
	        	super.onPostExecute(result);
	    	}else{
	    		findViewById(R.id.loading_progress).setVisibility(View.INVISIBLE);
	    		Toast.makeText(getApplicationContext(), "Conexiune la internet intrerupt\u0103. \u00cencearc\u0103 din nou", Toast.LENGTH_LONG).show();
	    	}
	    }
	}
	
	/**
	 * Posts a review through SendReviewFetcher with the logged-in user's token and UNIT_ID. The
	 * fetcher is kept in a field so onPostExecute can read its error message.
	 */
	public class SendReview extends AsyncTask<String, Void, Boolean> {
		Integer akt_page;
		ProgressDialog pd;
		SendReviewFetcher srf;
		
		protected Boolean doInBackground(String... params) {
			srf = new SendReviewFetcher(GlobalVariables.getLanguage(),
						GlobalVariables.GetAktUser().UserToken, 
						String.valueOf(UNIT_ID), 
						params[0],
						params[1],
						params[2],
						params[3],
						params[4],
						params[5],
						params[6]);	
			
	    	return srf.sendReview();
	    }
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// An indeterminate progress dialog covers the screen while the review is sent;
			// onPostExecute cancels it on both success and failure.
			pd = ProgressDialog.show(ShowUnitate.getInstance(), "", getString(R.string.review_dialogtext), true);			
		}
		
		@Override
		protected void onPostExecute(Boolean result) {		   
		    // On success the drawer is closed and the form and picked images are reset.
		    // reviewsLoaded is set before switching to tab 1 so that onTabChanged does not start a
		    // second fetch next to the explicit GetComments below.
		    if(result){
		    	SlidingDrawer sl = (SlidingDrawer) ShowUnitate.getInstance().findViewById(R.id.review_drawer);	
		    	if(sl.isOpened())
		    		sl.animateClose();
		    	((RatingBar) findViewById(R.id.review_rating)).setRating(0);
		    	((EditText) findViewById(R.id.edImpresiaPositiva)).setText("");
		    	((EditText) findViewById(R.id.edImpresiaNegativa)).setText("");
		    	((CheckBox) findViewById(R.id.check1)).setChecked(false);
		    	((CheckBox) findViewById(R.id.check2)).setChecked(false);
		    	((CheckBox) findViewById(R.id.check3)).setChecked(false);
		    	uploadedImagesArray.clear();
		    	uplAdapter.notifyDataSetChanged();
		    	ShowGallery(View.GONE);
		    	reviewsLoaded = true;
		    	ShowUnitate.getInstance().getTabHost().setCurrentTab(1);
				new GetComments().execute(new String[]{String.valueOf(UNIT_ID)});
			}else{
					// On failure the fetcher's error message is shown in a dialog that can only be
					// closed with its button.
					String error = srf.getErrorMessage();
					
					AlertDialog.Builder builder = new AlertDialog.Builder(ShowUnitate.getInstance());
					
					builder.setMessage(error)
					.setCancelable(false)
					.setPositiveButton(getString(R.string.review_errorclose),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
     		    		    dialog.cancel();
                        
                            }
                        });
					AlertDialog alert = builder.create();
					alert.show();					
			}			
			pd.cancel();
			super.onPostExecute(result);
		}
	}
	    
	@Override
	public void onTabChanged(String tabId) {
		// Comments load lazily, the first time the reviews tab (index 1) becomes current.
		Integer aktTabidx = getTabHost().getCurrentTab(); 
		if(aktTabidx == 1 && reviewsLoaded == false){
			reviewsLoaded = true;
			new GetComments().execute(new String[]{String.valueOf(UNIT_ID)});
		}
	}
	
	/**
	 * Fetches the unit's comments off the UI thread through ShowReviewsFetcher and fills the
	 * review list adapter.
	 */
	public class GetComments extends AsyncTask<String, Void, List<Comment>> {
		String u_id;
		
		protected List<Comment> doInBackground(String... ids) {  
			u_id = ids[0];
			ShowReviewsFetcher suf = new ShowReviewsFetcher(u_id, GlobalVariables.getLanguage(), getApplicationContext());
			return suf.GetComments();
	    }
	
	    @Override
	    protected void onPreExecute(){
	     	
	    	// The review loading panel is shown before the background work starts.
	    	LinearLayout pb = (LinearLayout)findViewById(R.id.loading_review);
	    	pb.setVisibility(View.VISIBLE);	
	    	super.onPreExecute();
	    }
	
	
	    protected void onPostExecute(List<Comment> result) { 	    
	    	// A non-null result refills the existing adapter and shows the no-review panel only
	    	// when the list is empty. A null result shows the no-review panel.
	    	if(result != null){				
	    		if(lv_adapter ==null)
	    			lv_adapter = new ShowReviewsAdapter(ShowUnitate.getInstance(), result);
				else
					lv_adapter.refill(result);
	    		
	    		LinearLayout pb = (LinearLayout)findViewById(R.id.loading_review);
				pb.setVisibility(View.INVISIBLE);
				
				if(result.size() ==0){
					LinearLayout nr = (LinearLayout)findViewById(R.id.no_review);
					nr.setVisibility(View.VISIBLE);
				}else{
					LinearLayout nr = (LinearLayout)findViewById(R.id.no_review);
					nr.setVisibility(View.INVISIBLE);
				}
				super.onPostExecute(result);
	    	}else{
	    		LinearLayout nr = (LinearLayout)findViewById(R.id.no_review);
				nr.setVisibility(View.VISIBLE);
	    	}
	    }
	}

}
