/*
 * Main tabbed screen. It creates five tabs whose content activities are found by the names in
 * TABS, keeps a static reference to itself for other classes, and drives the shared header
 * buttons. onCreate stores the Globals application object, starts location updates that copy
 * coordinates into it, and wires the online, offline, refresh, about, login, add and search
 * buttons. onTabChanged writes the tab index to aktTabidx. The handlers, the login popup and
 * onResume read that index to choose which list to clear, which popup layout to inflate and
 * whether the compass runs. Login state is read from the TIPrefs preferences and cleared there.
 */
package com.dalravan.TouristInformator;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dalravan.TouristInformator.QuickAction.BetterPopupWindow;
import com.dalravan.TouristInformator.add.add_step_1;
import com.dalravan.TouristInformator.login.Login;

public class TouristInformator extends TabActivity implements TabHost.OnTabChangeListener {
	/**
	 * Each entry is both the tab tag and the simple class name of that tab's activity in this
	 * package, so each must match an activity class declared for the app. The order fixes the tab
	 * index held in aktTabidx: 0 MainPage, 1 Cazari, 2 Restaurante, 3 Shopuri, 4 Atractii.
	 */
	private static final String[] TABS = { "MainPage", "Cazari", "Restaurante", "Shopuri","Atractii"};
	/**
	 * Passed to MyTabIndicator, which ignores the label, so these strings never appear on screen.
	 */
	private static final String[] CAPTIONS = { "", "", "", "", ""};
	/**
	 * Set in onCreate and never cleared, so it refers to the most recently created instance and is
	 * null before the first onCreate.
	 */
	private static TouristInformator instance;
	/**
	 * Created in onCreate. It is paused on the main tab and in onPause, and resumed on the other
	 * tabs.
	 */
	CompassManager compass;
        /**
         * Index of the selected tab. Only onTabChanged changes it, and it starts at 0.
         */
        private int aktTabidx;

    /**
     * @return the current instance
     */
    public static TouristInformator getInstance() {
        return instance;
    }

    /**
     * Counts as logged in when any one of ID, token or email is non-blank after trimming. As a
     * side effect it stores a User built from all three values in Globals, or null when all three
     * are blank. Example: with only an email saved, the result is true and the User has an empty
     * ID and an empty token.
     */
    public Boolean isLogged(){
        SharedPreferences shPref = getSharedPreferences("TIPrefs", MODE_PRIVATE);
        String uID = shPref.getString("USERID","");
        String uToken = shPref.getString("USERTOKEN","");
        String uEmail = shPref.getString("USEREMAIL","");
        Boolean b;
        if (!uID.trim().equals("") || !uToken.trim().equals("") || !uEmail.trim().equals("")){
            GlobalVariable.SetAktUser(new User(uID,uEmail,uToken));
            b = true;
        } else {
            GlobalVariable.SetAktUser(null);
            b = false;
        }
        
        
        return b;

    }

	/**
	 * Application object, assigned at the start of onCreate before any listener is registered. All
	 * the handlers and the location listener share state through it.
	 */
	public Globals GlobalVariable;

	/**
	 * Negates the heading and stores it only when it differs from the stored direction by more
	 * than 1, so small jitter is not written. Example: stored -10, new 10.5 becomes -10.5, a
	 * difference of 0.5, so -10 stays.
	 */
	public void directionEvent(float newDirection) {
		// update the compass
            newDirection = -newDirection;
            if (Math.abs(newDirection - GlobalVariable.getDirection()) > 1) {
                    GlobalVariable.setDirection(newDirection);
        }


	}

	/**
	 * Resumes the compass only away from the main tab, matching onTabChanged, which pauses it on
	 * tab 0.
	 */
	public void onResume() {
		super.onResume();
		if (compass != null && aktTabidx>0)
			compass.resume();
	}

	public void onPause() {
		super.onPause();
		if (compass != null)
			compass.pause();

	}

	/** Location updates run from onCreate until here. */
	LocationListener mlocListener;

	/**
	 * removeUpdates drops every request made with this listener, which covers both the fine and
	 * the coarse provider.
	 */
	public void onDestroy() {
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
		super.onDestroy();
	}
        
        /**
         * Reads POPUPNR and writes it back incremented before deciding, so every call uses up one
         * showing. It returns true while SHOWPOPUP is true and the count read was at most 5.
         * Counts 0 through 5 give true, so at most six calls return true.
         */
        public Boolean isPopupShow(){
            SharedPreferences shPref = getSharedPreferences("TIPrefs", MODE_PRIVATE);
            Integer drb = shPref.getInt("POPUPNR",0);
            Boolean show_popup = shPref.getBoolean("SHOWPOPUP", true);
            shPref.edit().putInt("POPUPNR",drb + 1).commit();
            if (show_popup && drb <= 5){
                    return true;
            } else {
                    return false;
            }
        }
        
	/**
	 * GlobalVariable is assigned and the language set first, because every handler and the
	 * location listener registered below use it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalVariable = (Globals)getApplicationContext();
		
		GlobalVariable.setLanguage();
		
		setContentView(R.layout.main);
		instance = this;
		compass = new CompassManager(this);
                LocationManager mlocManager=(LocationManager)getSystemService(Context.LOCATION_SERVICE); 
    		mlocListener = new MyLocationListener();
    		// One Criteria object is reused. Accuracy is set to fine to pick the best fine
    		// provider, then back to coarse for the coarse one, so the first coarse setting is
    		// overwritten. With enabledOnly true, getBestProvider returns only an enabled
    		// provider, or null when none matches.
    		Criteria criteria = new Criteria();
    		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
    		criteria.setAltitudeRequired(false);
    		criteria.setBearingRequired(false);
    		criteria.setCostAllowed(false);
    		criteria.setPowerRequirement(Criteria.POWER_LOW);
    		criteria.setAccuracy(Criteria.ACCURACY_FINE);
    		String providerFine = mlocManager.getBestProvider(criteria, true);
    		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
    		String providerCoarse = mlocManager.getBestProvider(criteria, true);
    		// Both requests use the same listener with at least 60000 ms and 100 m between
    		// updates. If neither provider is found, no updates arrive and Globals keeps whatever
    		// coordinates it already has.
    		if (providerCoarse!=null){
    			mlocManager.requestLocationUpdates(providerCoarse, 60000, 100, mlocListener);
    		}
    		if (providerFine != null){
    			mlocManager.requestLocationUpdates(providerFine, 60000, 100, mlocListener);
    		}		
		TabHost tabs = getTabHost();
		tabs.getTabWidget().setDividerDrawable(R.drawable.tab_divider);

	    // Each tab's content is an explicit Intent naming com.dalravan.TouristInformator plus the
	    // TABS entry. The indicator view is chosen by index.
	    for (int i = 0; i < TABS.length; i++) {
	        TabHost.TabSpec tab = tabs.newTabSpec(TABS[i]);
	        ComponentName oneActivity = new ComponentName("com.dalravan.TouristInformator", "com.dalravan.TouristInformator."+ TABS[i]);
	        tab.setContent(new Intent().setComponent(oneActivity));

	        tab.setIndicator(new MyTabIndicator(this, CAPTIONS[i], i));
	        tabs.addTab(tab);
	    }
		
		// Registered after the tabs are added, so aktTabidx stays 0 until the first tab change
		// reaches onTabChanged.
		tabs.setOnTabChangedListener(this);
                final TextView online = (TextView) findViewById(R.id.btnOnline);
                final TextView offline = (TextView) findViewById(R.id.btnOffline);
                online.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Acts only when a city list is active and the app is offline. It switches
                        // to online, colours Online green and Offline faint, then clears the list
                        // of the current tab. Tab 0 has no list to clear.
                        if (GlobalVariable.IsCityList()){
                            if (GlobalVariable.isOffline()){
                                GlobalVariable.setOffline(false);

                                    ((TextView) findViewById(R.id.btnOnline)).setTextColor(0xFF7FBE55);
                                    ((TextView) findViewById(R.id.btnOffline)).setTextColor(0x40000000);
                                    switch (aktTabidx){
                                        case 1:
                                            Cazari.getInstance().ClearList();
                                            break;
                                        case 2:
                                            Restaurante.getInstance().ClearList();
                                            break;
                                        case 3:
                                            Shopuri.getInstance().ClearList();
                                            break;
                                        case 4:
                                            Atractii.getInstance().ClearList();
                                            break;
                                    }

                            }
                        }
                    }
                });
                offline.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (GlobalVariable.IsCityList()){
                            if (!GlobalVariable.isOffline()){
                                // An empty result is treated as no offline data for this city and
                                // language. In that case the user is offered a download, and the
                                // mode stays online.
                                String _file = Utils.OfflineCityExists(GlobalVariable.getCityID(), GlobalVariable.getLanguage());
                                if (_file.equalsIgnoreCase("")){
                                    AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                                    builder.setMessage(getString(R.string.download_nodata))
                                         .setCancelable(true)
                                         .setPositiveButton(getString(R.string.download_download), new DialogInterface.OnClickListener() {
                                             public void onClick(DialogInterface dialog, int id) {
                                                     dialog.cancel();
                                                     String _id = GlobalVariable.getCityID();
                                                     String _name = GlobalVariable.getCityName();
							// start download of offline data 
							MainPage.DownloadTask task = MainPage.getInstance().new DownloadTask();
							task.notification_id = Integer.valueOf(_id);
							task.execute(_id,_name);
                                                    }
                                             })
                                             .setNegativeButton(getString(R.string.download_cancel), new DialogInterface.OnClickListener() {
                                             public void onClick(DialogInterface dialog, int id) {
                                                     dialog.cancel();
                                             }
                                         });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                } else {
                                    // With offline data present, the mode switches to offline and
                                    // the colours swap: Online faint, Offline red. The current
                                    // tab's list is then cleared as in the online handler.
                                    GlobalVariable.setOffline(true);

                                        ((TextView) findViewById(R.id.btnOnline)).setTextColor(0x40000000);
                                        ((TextView) findViewById(R.id.btnOffline)).setTextColor(0xFFFF0000);
                                        switch (aktTabidx){
                                            case 1:
                                                Cazari.getInstance().ClearList();
                                                break;
                                            case 2:
                                                Restaurante.getInstance().ClearList();
                                                break;
                                            case 3:
                                                Shopuri.getInstance().ClearList();
                                                break;
                                            case 4:
                                                Atractii.getInstance().ClearList();
                                                break;
                                        }
                                }
                            }
                        }
                    }
                });

                // Clears the current tab's list. On tab 0 nothing happens, and onTabChanged hides
                // this button there.
                ImageView refreshList = (ImageView) findViewById(R.id.refreshList);
                refreshList.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        switch (aktTabidx){
                            case 1:
                                Cazari.getInstance().ClearList();
                                break;
                            case 2:
                                Restaurante.getInstance().ClearList();
                                break;
                            case 3:
                                Shopuri.getInstance().ClearList();
                                break;
                            case 4:
                                Atractii.getInstance().ClearList();
                                break;
                        }
                    }
                });
                // isLogged also stores the current User in Globals, so the flag and the User are
                // set together.
                GlobalVariable.SetisLogged(isLogged());
		ImageView btnAbout = (ImageView) findViewById(R.id.btnAbout);
		btnAbout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			
			
			Intent about = new Intent(TouristInformator.this,About.class);
			startActivity(about);

			}
		});
		// The popup is anchored to the tapped view, and its content depends on aktTabidx and the
		// login state at the time of the tap.
		ImageView btnLogin = (ImageView) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			
    			LoginPopup bpw = new LoginPopup(view);
    			
    			bpw.showLikePopDownMenu();
				
			}
		});		
		ImageView btnAddUnit = (ImageView) findViewById(R.id.btnAddUnit);
		btnAddUnit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			
				Intent intent = new Intent(TouristInformator.this,add_step_1.class);
				startActivity(intent);

			}
		});

		ImageView btnSearch = (ImageView) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			
				// Opens the local search UI with an empty query, no text selected and no app data.
				startSearch("", false, null, false);

			}
		});

		
	}
        
        /**
         * An inner class, so it can write the coordinates into the activity's GlobalVariable.
         */
        public class MyLocationListener implements LocationListener
    {
        public void onLocationChanged(Location loc)
        {
            if (loc != null){
                    // Stored when the latitude or the longitude changed.
                    if (loc.getLatitude() != GlobalVariable.GetLocLatitude()
                            || loc.getLongitude() != GlobalVariable.GetLocLongitude()){
                    GlobalVariable.SetLocLatitude(loc.getLatitude());
                    GlobalVariable.SetLocLongitude(loc.getLongitude());
                    }
            }

        }

        /**
         * Changes in provider state and status are ignored, and the requested updates stay
         * registered.
         */
        public void onProviderDisabled(String provider)
        {

        }
        public void onProviderEnabled(String provider)
        {

        }
        public void onStatusChanged(String provider, int status, Bundle extras)
        {

        }
    }


    /**
     * An Intent with a non-empty ID extra selects that city. Globals is switched to a city list in
     * offline mode, tab 1 is shown, and the ID is shown in a toast. Intents without extras or
     * without an ID change nothing before the superclass call.
     */
    @Override
    protected void onNewIntent(Intent intent) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                // get intent parameters
                String cityID = extras.getString("ID");

                if(cityID != null && !cityID.equals("")) {
                        GlobalVariable.setCityList(true);
                        GlobalVariable.setCityID(cityID);
                        GlobalVariable.setOffline(true);
                        getTabHost().setCurrentTab(1);
                        Toast.makeText(this, cityID, 200).show();
                    }
    }


    super.onNewIntent(intent);
}

/**
 * aktTabidx is updated first because the buttons, the popup and onResume read it later. The
 * colours are ARGB values: 0x40000000 is a faint translucent black, 0xFF7FBE55 is green and
 * 0xFFFF0000 is red. On the main tab the compass is paused and only About is shown among these
 * four views.
 */
public void onTabChanged(String tabId) {
        aktTabidx = getTabHost().getCurrentTab();
        ImageView refreshList = (ImageView) findViewById(R.id.refreshList);
        ImageView btnAbout = (ImageView) findViewById(R.id.btnAbout);
        TextView online = (TextView) findViewById(R.id.btnOnline);
        TextView offline = (TextView) findViewById(R.id.btnOffline);
        if (aktTabidx==0) { // main page tab
                refreshList.setVisibility(View.GONE);
                btnAbout.setVisibility(View.VISIBLE);
                online.setVisibility(View.GONE);
                offline.setVisibility(View.GONE);
                if (compass != null)
                        compass.pause();
        } else {
                refreshList.setVisibility(View.VISIBLE);
                btnAbout.setVisibility(View.GONE);
                // With a city list, both mode buttons are shown and coloured to match the offline
                // flag. Without one, only Online is made visible and set green.
                if (GlobalVariable.IsCityList()){
                    online.setVisibility(View.VISIBLE);
                    offline.setVisibility(View.VISIBLE);
                    
                    if (GlobalVariable.isOffline()){
                            // set offline
                            ((TextView) findViewById(R.id.btnOnline)).setTextColor(0x40000000);
                            ((TextView) findViewById(R.id.btnOffline)).setTextColor(0xFFFF0000);
                    } else {
                            // set online
                            ((TextView) findViewById(R.id.btnOnline)).setTextColor(0xFF7FBE55);
                            ((TextView) findViewById(R.id.btnOffline)).setTextColor(0x40000000);

                    }

                } else {
                    // Offline keeps whatever visibility it had before, so it stays visible if an
                    // earlier city-list state showed it.
                    online.setVisibility(View.VISIBLE);
                    online.setTextColor(0xFF7FBE55);
                }
                // resume compass
                if (compass !=null)
                  compass.resume();
        }


}

/**
 * Dropdown shown from the login button. Its only clickable item either asks the user to confirm
 * logout or opens Login, and in both cases it then dismisses itself.
 */
private class LoginPopup extends BetterPopupWindow implements View.OnClickListener {

        public LoginPopup(View anchor) {
            super(anchor);
        }

        /**
         * The main tab uses popup_content and the other tabs use popup_content_units. Both layouts
         * must contain the four ids looked up below, or findViewById returns null and the calls
         * that follow fail.
         */
        @Override
        protected void onCreate() {
            // inflate layout
            LayoutInflater inflater =
                    (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup root;
            if (aktTabidx == 0){
                  root = (ViewGroup) inflater.inflate(R.layout.popup_content, null);
            } else {
                root = (ViewGroup) inflater.inflate(R.layout.popup_content_units, null);
            }
            LinearLayout login = (LinearLayout) root.findViewById(R.id.btnPLogin);
            login.setOnClickListener(this);
            TextView logint_text = (TextView) root.findViewById(R.id.btnPLoginText);
            TextView logint_status = (TextView) root.findViewById(R.id.textLoginStatus);
            TextView logint_title = (TextView) root.findViewById(R.id.textLogin_popup_title);

                    logint_title.setText(getString(R.string.login_popup_title));
            if (GlobalVariable.GetisLogged()){
                     logint_text.setText(getString(R.string.login_popup_logout));
                     // Relies on Globals holding a User whenever the logged flag is true. isLogged
                     // and the logout below keep the two in step.
                     logint_status.setText(getString(R.string.login_popup_status_yes) + GlobalVariable.GetAktUser().UserEmail);
            } else{
                    logint_text.setText(getString(R.string.login_popup_login));
                    logint_status.setText(getString(R.string.login_popup_status_no));
            }

        setContentView(root);
            
        }

        public void onClick(View v) {
        	
        	// Confirming logout clears the User and the flag in Globals and blanks the four stored
        	// credential strings, so the next isLogged call returns false.
        	if (GlobalVariable.GetisLogged()){
        		AlertDialog.Builder builder = new AlertDialog.Builder(instance);
				builder.setMessage(getString(R.string.logout_alert))
				   .setCancelable(true)
				   .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialog, int id) {
				        	GlobalVariable.SetAktUser(null);
				        	GlobalVariable.SetisLogged(false);
				        	SharedPreferences shPref = getSharedPreferences("TIPrefs", MODE_PRIVATE);
				        	SharedPreferences.Editor shEdit = shPref.edit();
				        	shEdit.putString("USEREMAIL","");
				        	shEdit.putString("USERPASSWORD","");
				        	shEdit.putString("USERID","");
				        	shEdit.putString("USERTOKEN","");
				        	shEdit.commit();
				       	    dialog.cancel();
				       }
				   })
				   .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialog, int id) {
				            dialog.cancel();
				       }
				   });
				AlertDialog alert = builder.create();
				alert.show();
        	} else{
        		Intent login = new Intent(TouristInformator.this,Login.class);
                startActivity(login);
		  }
        	// Runs right after the dialog is shown or Login is started, without waiting for the
        	// dialog's answer.
        	dismiss();
        }



    }

/**
 * Inflates one fixed layout into itself, chosen by tab number, and never uses the label. Any
 * number other than 0 to 3 gets tab_indicator_atractii.
 */
public static class MyTabIndicator extends LinearLayout {
	    public MyTabIndicator(Context context, String label, Integer tabNr) {
	        super(context);

	        if (tabNr == 0) {
	            LayoutInflater.from(context).inflate(R.layout.tab_indicator, this);
	        } else if (tabNr == 1) {
	            LayoutInflater.from(context).inflate(R.layout.tab_indicator_cazari, this);
	        } else if (tabNr == 2) {
	            LayoutInflater.from(context).inflate(R.layout.tab_indicator_gastronomie, this);
	        } else if (tabNr == 3) {
	            LayoutInflater.from(context).inflate(R.layout.tab_indicator_servicii, this);
	        } else {
	            LayoutInflater.from(context).inflate(R.layout.tab_indicator_atractii, this);
	        }
	    }

	}
}
