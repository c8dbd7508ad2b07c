/*
 * Registration screen. The button handler first checks that both password fields match. It then
 * starts doRegister, which runs RegistrareProcess off the main thread while a progress view shows.
 * On failure the process's error message is toasted. On success the user's email, id and token go
 * into the TIPrefs preferences, Globals is marked logged in with that user, and the screen closes.
 */
package com.dalravan.TouristInformator.login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalravan.TouristInformator.Globals;
import com.dalravan.TouristInformator.R;
import com.dalravan.TouristInformator.User;

public class Inregistrare extends Activity {
	private Globals GlobalVariables;
	
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inregistrare);
        // The application object is cast to Globals, so the app must run with Globals as its
        // application class or this cast throws.
        GlobalVariables = (Globals) getApplicationContext();
        GlobalVariables.setLanguage();
        Button registrareButton = (Button) findViewById(R.id.btnRegistrare);
        registrareButton.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View v) 
        	{
        		EditText uemail = (EditText) findViewById(R.id.regEmail);
        		EditText pass = (EditText) findViewById(R.id.regParola);
        		EditText nume = (EditText) findViewById(R.id.regName);
        		EditText passAgain = (EditText) findViewById(R.id.regreParola);
        		EditText country = (EditText) findViewById(R.id.regCountry);
        		EditText city = (EditText) findViewById(R.id.regCity);

        		// A confirmation that differs from the password is tinted red and focused, and
        		// nothing is sent; a send with both equal clears the tint.
        		if(!passAgain.getText().toString().equals(pass.getText().toString()))
        		{
        			passAgain.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
        			passAgain.requestFocus();
        			return;
        		}
        		passAgain.getBackground().clearColorFilter();
        		// The argument order (email, password, name, city, country) must match the
        		// RegistrareProcess constructor, which takes city before country.
        		new doRegister().execute(uemail.getText().toString(),pass.getText().toString(),nume.getText().toString(),city.getText().toString(),country.getText().toString());
        	}
        });
    }
     
    /**
     * Each click creates a new instance because an AsyncTask can be executed only once.
     */
    public class doRegister extends AsyncTask<String, Void, User> {

		/**
		 * Kept from doInBackground so onPostExecute, on the UI thread, can read the error message.
		 */
		RegistrareProcess rp;
		Integer akt_page;

		@Override
		protected User doInBackground(String... params) 
		{
			rp = new RegistrareProcess(params[0],params[1],params[2],params[3],params[4]);
			return rp.Register();
		}

		@Override
		protected void onPreExecute() {
			findViewById(R.id.registrationProgress).setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		
		@Override
		protected void onPostExecute(final User result) {
			if(result==null)
			{
				// A null result means the server returned no usable id and token, or the request
				// threw; in both cases rp holds the message.
				Toast.makeText(Inregistrare.this, rp.getErrorMessage(), 40).show();
			}
			else
			{
				// Uses the same preferences file and keys as Login.
				SharedPreferences shPref = getSharedPreferences("TIPrefs", MODE_PRIVATE);
				SharedPreferences.Editor shEdit = shPref.edit();
				shEdit.putString("USEREMAIL", result.getUserEmail());
				shEdit.putString("USERID", result.getUserID());
				shEdit.putString("USERTOKEN", result.getUserToken());
			    shEdit.commit();
			    GlobalVariables.SetisLogged(true);
			    GlobalVariables.SetAktUser(result);
				Toast.makeText(Inregistrare.this, getString(R.string.login_alert), 40).show();
				// The screen is finished only on success, so after a failed attempt the form stays
				// open for another try.
				finish();
			}
			// The progress view is hidden in both branches, after the result has been handled.
			findViewById(R.id.registrationProgress).setVisibility(View.INVISIBLE);
			super.onPostExecute(result);

		}
	}
}
