/*
 * Sign-in screen. The login button passes email and password to doLogin, which calls LoginProcess
 * off the main thread while a progress view shows. On failure the process's error message is
 * toasted. On success the email, id and token go into the TIPrefs preferences, Globals is marked
 * logged in with the user, and the screen closes. The register button replaces this screen with
 * Inregistrare.
 */
package com.dalravan.TouristInformator.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalravan.TouristInformator.Globals;
import com.dalravan.TouristInformator.R;
import com.dalravan.TouristInformator.User;

public class Login extends Activity {
	private Globals GlobalVariables;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        GlobalVariables = (Globals) getApplicationContext();
        GlobalVariables.setLanguage();
        Button registrareButton = (Button) findViewById(R.id.registrare);
        registrareButton.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View v) 
        	{
        	    // Login is finished after starting Inregistrare, so going back from registration
        	    // does not return here.
        	    Intent intent = new Intent(Login.this, Inregistrare.class);
        	    startActivity(intent);
        	    finish();
        	}
        });
        Button loginButton = (Button) findViewById(R.id.login);
        loginButton.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View v) 
        	{

        		EditText uemail = (EditText) findViewById(R.id.edUserEmail);
        		EditText pass = (EditText) findViewById(R.id.edPassword);

        		// No field is checked here; empty input is sent to the server, and its reply
        		// decides the outcome.
        		new doLogin().execute(uemail.getText().toString(),pass.getText().toString());
  		
        	}
        });
    }
     
    public class doLogin extends AsyncTask<String, Void, User> {

		LoginProcess lp;
		Integer akt_page;

		@Override
		protected User doInBackground(String... params) 
		{
		 	// lp is stored so onPostExecute can read its error message after the background step.
		 	lp = new LoginProcess(params[0],params[1]);
		 	return lp.Login();
		}

		@Override
		protected void onPreExecute() {
			findViewById(R.id.loginProgress).setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		
		@Override
		protected void onPostExecute(final User result) {
			if(result==null)
			{
				Toast.makeText(Login.this, lp.getErrorMessage(), 40).show();
			}
			else
			{
				// commit writes synchronously, so the values are saved before the global state is
				// updated and the screen finishes.
				SharedPreferences shPref = getSharedPreferences("TIPrefs", MODE_PRIVATE);
				SharedPreferences.Editor shEdit = shPref.edit();
				shEdit.putString("USEREMAIL", result.getUserEmail());
				shEdit.putString("USERID", result.getUserID());
				shEdit.putString("USERTOKEN", result.getUserToken());
			    shEdit.commit();
			    GlobalVariables.SetisLogged(true);
			    GlobalVariables.SetAktUser(result);
				Toast.makeText(Login.this, getString(R.string.login_alert), 40).show();
				finish();
			}
			findViewById(R.id.loginProgress).setVisibility(View.INVISIBLE);
			super.onPostExecute(result);

		}
	}

}
