/*
 * Preference screen stored in the TISETTINGS file. getPrefs seeds that file with the defaults from
 * R.layout.settings and returns it, so other code can read the same values this screen edits.
 */
package com.dalravan.TouristInformator;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class Settings extends PreferenceActivity {

	// The name of the SharedPreferences file.
	static final String PREFS_NAME = "TISETTINGS";

   @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

		// Seeds defaults before the screen loads. The false argument means the defaults are
		// applied only if they have not been read before.
		getPrefs(this);
		
	    // Must come before addPreferencesFromResource, so the preferences bind to TISETTINGS
	    // rather than to the default file.
	    getPreferenceManager().setSharedPreferencesName(PREFS_NAME);
	    addPreferencesFromResource(R.layout.settings);
	  }




	    /**
	     * Create the default shared prefs
	     */
	    static SharedPreferences getPrefs(Context context) {
	        PreferenceManager.setDefaultValues(context, PREFS_NAME, MODE_PRIVATE,
	                R.layout.settings, false);
	        return context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	    }
	}
