/*
 * Main menu page of a tabbed tourist guide, whose state is shared with other screens through the
 * Globals application object and a static instance field. onCreate resets the stored position,
 * starts a subcategory fetch, animates six menu tiles one after another and wires their click
 * handlers, which set Globals flags and then switch the parent tab or start an activity. Tapping a
 * city in the expandable category list opens a dialog whose options depend on whether the city has
 * stored offline data. CategoryTask and SubcategoryTask fetch in the background and post
 * themselves again 10 s after a null result; onDestroy removes those posts and the location
 * listener. DownloadTask reports progress in a dialog or in a notification and reloads the
 * categories when it finishes.
 */
package com.dalravan.TouristInformator;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalravan.TouristInformator.categories.CategoriesItem;
import com.dalravan.TouristInformator.categories.EntryAdapter;
import com.dalravan.TouristInformator.categories.SubCategory;
import com.dalravan.TouristInformator.categories.categoriesFetcher;
import com.dalravan.TouristInformator.download.DownloadFetcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Menu activity that runs inside a TabActivity, since several handlers cast or query getParent()
 * for the tab host.
 */
public class MainPage extends Activity {
    /**
     * Set in onCreate and read by the dialog, the download task and other handlers; it stays null
     * until the first onCreate runs.
     */
    private static MainPage instance;
	public Globals GlobalVariables;
    public void InitializeUI()
    {
    	
   	   
    }
    public static MainPage getInstance()
    {
    	return instance;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	super.onConfigurationChanged(newConfig);
    	
    }
    /**
     * The parent must be a TabActivity for the cast to work; the tab switch to 0 happens before
     * the panel check, so it also happens when the activity then finishes.
     */
    @Override
    public void onBackPressed() 
    {
    	((TabActivity) this.getParent()).getTabHost().setCurrentTab(0);
    	// An open category panel is closed by Back first; a second Back, with the panel hidden,
    	// finishes the page.
    	LinearLayout ll = (LinearLayout)findViewById(R.id.categoryLayout);
    	if (ll.getVisibility() == View.VISIBLE)
    	{
    		ll.setVisibility(View.GONE);
    	}
    	else
    		finish();
    	return;
    }
    /**
     * Children are deleted first because File.delete fails on a directory that still holds
     * entries.
     */
    void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                DeleteRecursive(child);

        fileOrDirectory.delete();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast works only when the manifest names Globals as the application class.
        GlobalVariables = (Globals)getApplicationContext();
        GlobalVariables.setLanguage();
        setContentView(R.layout.main_page);
        instance = MainPage.this;
        // The position is 0,0 until a menu button or the location listener stores a real fix.
        GlobalVariables.SetLocLatitude(0.0);
        GlobalVariables.SetLocLongitude(0.0);
        // Only subcategories load at start; categories load when the destinations button is
        // pressed or a download ends.
        refreshSubCategories();
   	
        // The six tiles share one animation with start offsets of 0, 100, 200, 300, 400 and 500
        // ms, so they magnify one after another, 100 ms apart.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.magnify);
        LinearLayout linlay = (LinearLayout) findViewById(R.id.jurulmeu_container);  
        linlay.startAnimation(anim); 
        anim = AnimationUtils.loadAnimation(this, R.anim.magnify);
        anim.setStartOffset(100);
        LinearLayout linlay1 = (LinearLayout) findViewById(R.id.infolive_container);  
        linlay1.startAnimation(anim); 
        anim = AnimationUtils.loadAnimation(this, R.anim.magnify);
        anim.setStartOffset(200);
        LinearLayout linlay2 = (LinearLayout) findViewById(R.id.destinatii_container);  
        linlay2.startAnimation(anim); 
        anim = AnimationUtils.loadAnimation(this, R.anim.magnify);
        anim.setStartOffset(300);
        LinearLayout linlay3 = (LinearLayout) findViewById(R.id.harta_container);  
        linlay3.startAnimation(anim); 
        anim = AnimationUtils.loadAnimation(this, R.anim.magnify);
        anim.setStartOffset(400);
        LinearLayout linlay4 = (LinearLayout) findViewById(R.id.favorite_container);  
        linlay4.startAnimation(anim); 

        anim = AnimationUtils.loadAnimation(this, R.anim.magnify);
        anim.setStartOffset(500);
        LinearLayout linlay5 = (LinearLayout) findViewById(R.id.settings_container);  
        linlay5.startAnimation(anim); 
            
        ExpandableListView catList = (ExpandableListView)findViewById(R.id.categoriesList);
        catList.setChildDivider(new ColorDrawable(0xFFB6D5E9));
		catList.setDivider(new ColorDrawable(0xFF6C91CE));
		catList.setDividerHeight(2);
    	catList.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			@Override
			public boolean onChildClick(ExpandableListView parent, final View v,
					int groupPosition, int childPosition, long id) {
				// Each row view carries its item as its tag; section rows get no dialog.
				CategoriesItem ci = (CategoriesItem)v.getTag();

				if (ci.isSection() == false)
				{
					final Dialog dialog = new Dialog(MainPage.getInstance());
					dialog.setContentView(R.layout.view_city_dialog);
					// A non-section child is cast to SubCategory for its name and id.
					dialog.setTitle(((SubCategory)v.getTag()).getSubCategName());
					dialog.show();

					String offlineDate = "";
					TextView text = (TextView)dialog.findViewById(R.id.offline_text);
					// A non-empty result means data for this city and language is stored, and the
					// text is shown under the offline caption.
					offlineDate = Utils.OfflineCityExists(((SubCategory)v.getTag()).getSubCategID(),GlobalVariables.getLanguage());
					
					// Every panel gets the item as its tag, because each click handler reads the
					// city from the clicked view rather than from the outer row.
					LinearLayout panel_delete = (LinearLayout)dialog.findViewById(R.id.panel_delete);
					panel_delete.setTag(ci);
					panel_delete.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							// delete city folder
							String state = Environment.getExternalStorageState();
							if ( state.equals(Environment.MEDIA_MOUNTED))
							{
								// The city folder is TIData/<language>/<city id> on external
								// storage and is removed only when the storage is mounted.
								File file = new File (Environment.getExternalStorageDirectory(), "TIData/" + GlobalVariables.getLanguage() +"/"+((SubCategory)v.getTag()).getSubCategID());
								MainPage.this.DeleteRecursive(file);
							}
							dialog.dismiss();
							// The list is fetched again so the dialog for this city reflects the
							// deletion.
							refreshCategories();
					}});
					
					LinearLayout panel_offline = (LinearLayout)dialog.findViewById(R.id.panel_offline);
					panel_offline.setTag(ci);
					panel_offline.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
					//1. Set cityID = cal id
							//2. Set offlineMode = true
							//3. refresh city
							dialog.dismiss();
							String id = ((SubCategory)v.getTag()).getSubCategID();

							// Offline mode plus city id and name tell the city tab which data to
							// show; the categories panel is hidden and tab 1 is selected.
							GlobalVariables.setOffline(true);
							GlobalVariables.setCityList(true);
							GlobalVariables.setCityID(id);
							GlobalVariables.setCityName(((SubCategory)v.getTag()).getSubCategName());
							LinearLayout cat_layout = (LinearLayout)MainPage.getInstance().findViewById(R.id.categoryLayout);
							cat_layout.setVisibility(View.GONE);
							TabHost tabHost = (TabHost)MainPage.getInstance().getParent().findViewById(android.R.id.tabhost);
							tabHost.setCurrentTab(1);
							
							// The per-category screens are emptied so they reload for the new
							// city; only Cazari is not checked for null first.
							Cazari.getInstance().ClearList();
							if (Restaurante.getInstance() != null)
							Restaurante.getInstance().ClearList();
							if (Shopuri.getInstance() != null)
							Shopuri.getInstance().ClearList();
							if (Atractii.getInstance() != null)
							Atractii.getInstance().ClearList();
							
					}});

					LinearLayout panel_online = (LinearLayout)dialog.findViewById(R.id.panel_online);
					panel_online.setTag(ci);
					panel_online.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
					//1. Set CityID = cal id
							//2.Set OfflineMode = False
							//3. Show city
							dialog.dismiss();
							// Same as the offline option except that the city is loaded with
							// offline mode off.
							GlobalVariables.setOffline(false);
							GlobalVariables.setCityList(true);
							GlobalVariables.setCityID(((SubCategory)v.getTag()).getSubCategID());
							GlobalVariables.setCityName(((SubCategory)v.getTag()).getSubCategName());
							LinearLayout cat_layout = (LinearLayout)MainPage.this.findViewById(R.id.categoryLayout);
							cat_layout.setVisibility(View.GONE);
							TabHost tabHost = (TabHost)MainPage.this.getParent().findViewById(android.R.id.tabhost);
							tabHost.setCurrentTab(1);
							Cazari.getInstance().ClearList();
							if (Restaurante.getInstance() != null)
							Restaurante.getInstance().ClearList();
							if (Shopuri.getInstance() != null)
							Shopuri.getInstance().ClearList();
							if (Atractii.getInstance() != null)
							Atractii.getInstance().ClearList();
					
					}});

					LinearLayout panel_download = (LinearLayout)dialog.findViewById(R.id.panel_download);
					panel_download.setTag(ci);
					panel_download.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
					  	dialog.dismiss();
					  	String id = ((SubCategory)v.getTag()).getSubCategID();
					  	String name = ((SubCategory)v.getTag()).getSubCategName();
					  	DownloadTask task = new DownloadTask();
					  	// The city id becomes the notification id, so it must parse as an integer,
					  	// or Integer.valueOf throws.
					  	task.notification_id = Integer.valueOf(id);
					  	task.execute(id,name);
					}});

					LinearLayout panel_refresh = (LinearLayout)dialog.findViewById(R.id.panel_refresh);
					panel_refresh.setTag(ci);
					panel_refresh.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							dialog.dismiss();
							String id = ((SubCategory)v.getTag()).getSubCategID();
							String name = ((SubCategory)v.getTag()).getSubCategName();
							DownloadTask task = new DownloadTask();
							// Refresh starts the same download task as panel_download, with the
							// same id and name.
							task.notification_id = Integer.valueOf(id);
							task.execute(id,name);
					}});
					// With stored data the dialog offers offline view, refresh and delete; without
					// it only download, while panel_online is never hidden here.
					if (!offlineDate.equalsIgnoreCase("")) {
						panel_offline.setVisibility(View.VISIBLE);
						panel_refresh.setVisibility(View.VISIBLE);
						panel_delete.setVisibility(View.VISIBLE);
						panel_download.setVisibility(View.GONE);
						
						text.setText(MainPage.this.getString(R.string.view_offline) + "\r\n"+offlineDate);
						
					} else {
						panel_offline.setVisibility(View.GONE);
						panel_refresh.setVisibility(View.GONE);
						panel_delete.setVisibility(View.GONE);
						panel_download.setVisibility(View.VISIBLE);
					}
				}
				// Returning false leaves the click unconsumed, so the list's default child-click
				// handling still runs.
				return false;
			}});
    	

        
        LinearLayout btn = (LinearLayout) findViewById(R.id.menu_infolive);
    btn.setOnClickListener(new View.OnClickListener() {  
      public void onClick(View view) {  
            // A single reading is taken and stored; this button registers no listener.
            MyLocation loc = new MyLocation(getApplicationContext());
            GpsCoord gps = loc.getGPS();

            GlobalVariables.setOffline(false);
        	GlobalVariables.SetLocLatitude(gps.GetLatitude());
        	GlobalVariables.SetLocLongitude(gps.GetLongitude());
        	GlobalVariables.setCityList(false);
        	GlobalVariables.setLocal(true);
        	
        	Intent i = new Intent(MainPage.this, InfoLive.class);
        	startActivity(i);		     
      }  
    });  

    LinearLayout btn1 = (LinearLayout) findViewById(R.id.menu_jurulmeu);
    btn1.setOnClickListener(new View.OnClickListener() {  
      public void onClick(View view) {  
          // The listener is registered with GPS when enabled, otherwise with the network provider,
          // with minimums of 60000 ms and 10 m between updates.
          LocationManager mlocManager = (LocationManager) MainPage.this.getSystemService( Context.LOCATION_SERVICE );
          if (mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
          {
        	  mlocManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 60000, 10, mlocListener);
          }
          else
          {
        	  mlocManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 60000, 10, mlocListener);
          }
          // The immediate reading sets Globals now; the listener replaces it later when the
          // position changes.
          MyLocation loc = new MyLocation(getApplicationContext());
          GpsCoord gps = loc.getGPS();
          
          GlobalVariables.setOffline(false);
      	GlobalVariables.SetLocLatitude(gps.GetLatitude());
      	GlobalVariables.SetLocLongitude(gps.GetLongitude());
      	GlobalVariables.setCityList(false);
    	GlobalVariables.setLocal(true);
    	
    	TabHost tabHost = (TabHost)MainPage.this.getParent().findViewById(android.R.id.tabhost);
		tabHost.setCurrentTab(1);
		Cazari.getInstance().ClearList();
		if (Restaurante.getInstance() != null)
		Restaurante.getInstance().ClearList();
		if (Shopuri.getInstance() != null)
		Shopuri.getInstance().ClearList();
		if (Atractii.getInstance() != null)
		Atractii.getInstance().ClearList();
      }  
    });  

    LinearLayout btn2 = (LinearLayout) findViewById(R.id.menu_destinatii);
    btn2.setOnClickListener(new View.OnClickListener() {  
      public void onClick(View view) { 
    	// Each tap starts a new category fetch and shows the panel, whose progress view stays up
    	// until the fetch succeeds.
    	refreshCategories();
    	LinearLayout cat_layout = (LinearLayout)MainPage.getInstance().findViewById(R.id.categoryLayout);
		cat_layout.setVisibility(View.VISIBLE);
      }  
    });  




    
    LinearLayout btn3 = (LinearLayout) findViewById(R.id.menu_harta);
    btn3.setOnClickListener(new View.OnClickListener() {  
      public void onClick(View view) { 

    	  GlobalVariables.setOffline(false);
    	  Intent intent = new Intent(MainPage.this, MapGlobal.class);
    	  startActivity(intent);
      }  
    });
    
    LinearLayout btn4 = (LinearLayout) findViewById(R.id.menu_favoritelemele);
    btn4.setOnClickListener(new View.OnClickListener() {  
      public void onClick(View view) { 
    	  GlobalVariables.setOffline(false);
    	  // The favourites screen is opened with the refresh flag cleared.
    	  GlobalVariables.setNeedRefresh(false);
    	  Intent intent = new Intent(MainPage.this, Favorite.class);
    	  startActivity(intent);
      }});

    LinearLayout btn5 = (LinearLayout) findViewById(R.id.menu_settings);
    btn5.setOnClickListener(new View.OnClickListener() {  
      public void onClick(View view) { 
    	  // The application object serves as the Context for the intent.
    	  Intent intent = new Intent(GlobalVariables, Settings.class);
    	  startActivity(intent);
      }});
    }
    /**
     * Every call starts a new task; callers are the destinations button, the delete option, the
     * retry runnable and a finished download.
     */
    public void refreshCategories() {
        new CategoryTask().execute();
    }
    public void refreshSubCategories() {
        new SubcategoryTask().execute();
    }
    /** Fetch again, posted 10 s after a failed fetch; onDestroy drops them. */
    private final Runnable retryCategories = new Runnable() {
    	public void run() {
    		refreshCategories();
    	}
    };
    private final Runnable retrySubCategories = new Runnable() {
    	public void run() {
    		refreshSubCategories();
    	}
    };
    /** The nearby button's one listener, which keeps the position fresh until the page is destroyed. */
    private final LocationListener mlocListener = new MyLocationListener();
    /**
     * Removing the posted retries and the listener stops work from continuing after the page is
     * gone.
     */
    @Override
    protected void onDestroy() {
    	View v = getWindow().getDecorView();
    	v.removeCallbacks(retryCategories);
    	v.removeCallbacks(retrySubCategories);
    	((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
    	super.onDestroy();
    }
    
    /**
     * Fetches the category groups and their children; both lists are kept in fields written on the
     * worker thread and read in onPostExecute.
     */
    public class CategoryTask extends AsyncTask<Void, Void, ArrayList<CategoriesItem>> {
        Integer akt_page;
    	ArrayList<CategoriesItem> groups = null;
        ArrayList<ArrayList<CategoriesItem>> childs = null;
        
        @Override
        protected void onPreExecute() {
        	// The progress panel is shown before the fetch and hidden only on success.
        	LinearLayout progress = (LinearLayout)findViewById(R.id.loading_progress);
        	progress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected ArrayList<CategoriesItem> doInBackground(Void... params) {
            // The fetch runs on the worker thread for the current language; groups is both stored
            // and returned, so result and groups are the same list.
            categoriesFetcher cf = new categoriesFetcher(GlobalVariables.getLanguage());
            cf.fetch();
            groups = cf.GetCategories();
            childs = cf.GetChilds();
            
        	return groups;

        }

        @Override
        protected void onPostExecute(ArrayList<CategoriesItem> result) {
        	
        	// A null result starts a new task 10 s later, so this keeps retrying while the page
        	// lives, and the progress panel stays visible until a fetch returns a list.
        	if (result != null)
        	{        
            	ExpandableListView categoryList = (ExpandableListView)findViewById(R.id.categoriesList);
            	
            	// Groups and children go to EntryAdapter, and the first group is opened when the
            	// list has any groups.
            	categoryList.setAdapter(new EntryAdapter(MainPage.this, groups, childs));
            	if (categoryList.getCount() > 0) {	
            		categoryList.expandGroup(0);
            	}
                LinearLayout progress = (LinearLayout)findViewById(R.id.loading_progress);
                progress.setVisibility(View.GONE);
            	
                super.onPostExecute(result);
        	}
        	else
        		getWindow().getDecorView().postDelayed(retryCategories, 10000);
        }
    	
    }
    /**
     * Loads the subcategory list for the current language, with no progress display.
     */
    public class SubcategoryTask extends AsyncTask<Void, Void, List<Subcategory>> {
        Integer akt_page;
    	List<Subcategory> subcategories = null;
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Subcategory> doInBackground(Void... params) {
            // The fetcher gets the application context rather than the activity.
            SubcatFetcher cf = new SubcatFetcher(GlobalVariables.getLanguage(), MainPage.this.getApplicationContext());
            subcategories = cf.Fetch();

        	return subcategories;

        }

        @Override
        protected void onPostExecute(List<Subcategory> result) {
        	
        	// The fetched subcategories are kept in Globals for other screens. A null result
        	// starts a new task 10 s later, while the page lives.
        	if (result != null)
        	{        
        		GlobalVariables.setCategories(result);
                super.onPostExecute(result);
             }
        	else
        		getWindow().getDecorView().postDelayed(retrySubCategories, 10000);
        }
    	
    }
    /**
     * Keeps the Globals position up to date for as long as it is registered.
     */
    public class MyLocationListener implements LocationListener
    {

        @Override
        public void onLocationChanged( Location loc ) 
        {
            // Only a change in latitude or longitude triggers an update.
            if (loc != null && (loc.getLatitude() != GlobalVariables.GetLocLatitude()
            		|| loc.getLongitude() != GlobalVariables.GetLocLongitude()))
            {
            	GlobalVariables.SetLocLatitude(loc.getLatitude());
            	GlobalVariables.SetLocLongitude(loc.getLongitude());
             }
        }
        @Override
        public void onProviderDisabled( String provider )
        {   
        }
       
        @Override
        public void onProviderEnabled(String provider) 
        {   
        }
       
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }   
    }
    public class DownloadTask extends AsyncTask<String, Integer,Void>
	{
    	/**
    	 * False sends progress to the dialog; the background button sets it true, which moves
    	 * progress to the notification. It is read and written only on the UI thread.
    	 */
    	Boolean BackGround = false;
    	ProgressDialog pd;
    	NotificationManager notificationManager;
		Notification notification;
    	Integer notification_id;
    	String message;
    	String c_name;
    	String c_id;
        @Override
        protected Void doInBackground(String... params) {
        	
            // Parameters are the city id followed by its name, as passed by the download and
            // refresh options.
            c_id = params[0];
        	c_name = params[1];
        	notification_id = Integer.valueOf(c_id);
        	
            // Only the constructor is called, with this task passed in; the task then returns
            // null, which leads to onPostExecute.
            new DownloadFetcher(c_id, MainPage.getInstance().getApplicationContext(), this);

        	return null;

        }
        /**
         * Stores the status text, which is shown at the next progress update rather than right
         * away.
         */
        public void UpdateMessage(String s)
        {
        	message = s;
        	
        }
        /**
         * publishProgress is protected in AsyncTask, so this public wrapper lets outside code
         * report counts; they reach onProgressUpdate on the UI thread as index then max.
         */
        public void PublishProgress(Integer index, Integer max)
        {
        	publishProgress(index, max);
        }
       
        /**
         * Points to this task so the cancel button's listener can cancel it.
         */
        AsyncTask<String, Integer,Void> _instance;
        @Override 
        protected void onPreExecute()
        {
        	
        	super.onPreExecute();
        	// The dialog stays indeterminate until the first progress update sets a max.
        	pd = new ProgressDialog(MainPage.getInstance());
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setIndeterminate(true);
            
        	pd.setMessage(MainPage.this.getString(R.string.download_starting));
            // Back cannot dismiss the dialog, so only its two buttons close it.
            pd.setCancelable(false);
            _instance = this;
        	// cancel(true) interrupts the worker, and AsyncTask then calls onCancelled instead of
        	// onPostExecute, so no completion notice or list refresh follows.
        	pd.setButton(MainPage.this.getString(R.string.download_cancel), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					pd.hide();
					try {
		        		_instance.cancel(true);
		        	}
		        	catch(Throwable e)
		        	{
		        		e.printStackTrace();
		        	}
				}

			});
        	// Hides the dialog but lets the download go on, with progress reported in the
        	// notification from then on.
        	pd.setButton2(MainPage.this.getString(R.string.download_background), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					pd.hide();
					BackGround = true;
				}

			});
            pd.show();
            // The notification is built here but posted only by a progress update in background
            // mode; the ongoing flag keeps it from being cleared while the download runs.
            notification = new Notification(R.drawable.ti_logo, MainPage.this.getString(R.string.download_starting),
            System.currentTimeMillis());
			/*
			 * FLAG_ONGOING_EVENT - The notification can't be cleared by
			 * the user
			 */
			notification.flags |= Notification.FLAG_ONGOING_EVENT;

			notification.contentView = new RemoteViews(TouristInformator.getInstance().getApplicationContext()
					.getPackageName(), R.layout.download_progress);

			/* Define the information that must be displayed in notification */
			Intent intent = new Intent(MainPage.getInstance(),TouristInformator.class);

			intent.setAction("com.dalravan.TouristInformator");
			// The notification's intent opens TouristInformator and carries the city id as the ID
			// extra.
			intent.putExtra("ID",String.valueOf(notification_id));
			PendingIntent pendingIntent = PendingIntent.getActivity(TouristInformator.getInstance().getApplicationContext(),
					0, intent, PendingIntent.FLAG_ONE_SHOT);

			notification.contentIntent = pendingIntent;

			notification.contentView.setImageViewResource(R.id.status_icon, R.drawable.ti_logo);
			notification.contentView.setTextViewText(R.id.status_text, MainPage.this.getString(R.string.download_starting));

			Context ctx = TouristInformator.getInstance().getApplicationContext();

			notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        @Override
        protected void onProgressUpdate(Integer... values) 
        {
        	super.onProgressUpdate(values);
        	// For example, values 3 and 10 set the dialog to 3 of 10, while in background mode the
        	// notification reads message (3/10) followed by the city name.
        	if (BackGround == false)
        	{
	        	pd.setIndeterminate(false);
	        	pd.setMax(values[1]);
	        	pd.setProgress(values[0]);
	        	pd.setMessage(message + " \r\n" + c_name);
        	}        		
        	else
        	{
        		notification.contentView.setProgressBar(R.id.status_progress, values[1], values[0], false);
        		notification.contentView.setTextViewText(R.id.status_text, message + " (" + String.valueOf(values[0]) +"/"+String.valueOf(values[1])+") \r\n" + c_name);
				
        		notificationManager.notify(notification_id, notification);
        	}
        }
        @Override
        protected void onPostExecute(Void v) 
        {
            super.onPostExecute(v);
            // In dialog mode the dialog is closed; in background mode the notification is replaced
            // by a completion notice.
            if (BackGround == false)
            	pd.cancel();
            else
            {
        		// Assigning the flags drops the ongoing flag, so the completion notice can be
        		// cleared and closes itself when tapped; the full bar is drawn as 100 of 100.
        		notificationManager.cancel(notification_id);
    			notification.tickerText = "Download complete";

    			notification.contentView.setProgressBar(
    					R.id.status_progress, 100, 100, false);
    			notification.contentView.setTextViewText(R.id.status_text,
    					"Download complete" + "\r\n" + c_name);
    			notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
    			notificationManager.notify(notification_id, notification);
    			
            }
            // The list is reloaded so the city dialog reflects the newly stored data, but only
            // while a page instance exists.
            if (MainPage.getInstance() != null)
            {
                MainPage.getInstance().refreshCategories();
            	
            }
        }
            
            
        
	}

}
