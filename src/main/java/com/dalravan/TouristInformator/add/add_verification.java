/*
 * Shows a read-only summary of the draft unit and sends it to the server when the user taps Send.
 * A user who is not logged in gets a dialog offering registration or login instead. The send runs
 * in SendUnit: a progress dialog appears first, the background work uploads the draft with the
 * user's token, and the result then shows a success or error dialog. Confirming the success dialog
 * finishes this screen and all four earlier add steps through their static instances, closing the
 * whole flow.
 */
package com.dalravan.TouristInformator.add;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.maps.Overlay;
import com.dalravan.TouristInformator.Globals;
import com.dalravan.TouristInformator.R;
import com.dalravan.TouristInformator.TIItemizedOverlay;
import com.dalravan.TouristInformator.login.Inregistrare;
import com.dalravan.TouristInformator.login.Login;

import java.util.List;

public class add_verification extends Activity {
	private static add_verification instance;
	/**
	 * Returns the activity most recently created; SendUnit and the dialogs use it as their
	 * context.
	 */
	public static add_verification getInstance() { 
		return instance; 
	}
	
	Globals GlobalVariables;
	
	TIItemizedOverlay itemizedOverlay;
	List<Overlay> mapOverlays;
	Drawable drawable;
	
	/**
	 * AsyncTask order: onPreExecute and onPostExecute run on the UI thread, and doInBackground
	 * runs between them on a worker thread.
	 */
	public class SendUnit extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Kept as a field so that onPostExecute can read the error message from the same fetcher
		 * that did the send.
		 */
		SendUnitFetcher suf;
		ProgressDialog pd;

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// The user token is read here, which relies on the login check made before execute()
			// in the Send listener.
			suf = new SendUnitFetcher(GlobalVariables.getLanguage(),GlobalVariables.GetAktUser().getUserToken(), GlobalVariables.getAddedUnitate());

			return suf.sendUnit();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Indeterminate progress dialog shown before the background work starts; onPostExecute
			// dismisses it on both paths.
			pd = ProgressDialog.show(add_verification.getInstance(), "", getString(R.string.review_dialogtext), true);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(add_verification.getInstance());
				builder.setMessage(getString(R.string.addunit_add_ok))
     		       .setCancelable(false)
     		       .setPositiveButton(getString(R.string.review_errorclose), new DialogInterface.OnClickListener() {
     		           public void onClick(DialogInterface dialog, int id) {
     		                dialog.cancel();
     		                // Finishes the screens from last to first. The null checks cover steps
     		                // never opened in this process, such as step 4, which category 1
     		                // skips.
     		                if(add_verification.getInstance()!=null) add_verification.getInstance().finish();
     		                if(add_step_4.getInstance()!=null) add_step_4.getInstance().finish();
     		                if(add_step_3.getInstance()!=null) add_step_3.getInstance().finish();
     		                if(add_step_2.getInstance()!=null) add_step_2.getInstance().finish();
     		                if(add_step_1.getInstance()!=null) add_step_1.getInstance().finish();
     		           }
     		       });
				AlertDialog alert = builder.create();
     	       	alert.show();
			}
			else
			{
         	  // The fetcher's own message is shown as is. This dialog only closes, so the user
         	  // stays on this screen and can tap Send again.
         	  String error = suf.getErrorMessage();
         	  AlertDialog.Builder builder = new AlertDialog.Builder(add_verification.getInstance());
         	  	builder.setMessage(error)
         	  		.setCancelable(false)
         	  		.setPositiveButton(getString(R.string.review_errorclose), new DialogInterface.OnClickListener() {
         	       public void onClick(DialogInterface dialog, int id) {
         	            dialog.cancel();
         	       }
         	  	});

         	AlertDialog alert = builder.create();
         	alert.show();
			}

			// The progress dialog is dismissed after the result dialog is shown, so the screen is
			// never left without one of them.
			pd.cancel();

			super.onPostExecute(result);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set first, because SendUnit and every dialog builder here take getInstance() as their
		// context.
		instance = this;
		
		GlobalVariables = ((Globals) getApplicationContext());
		GlobalVariables.setLanguage();
		
		setContentView(R.layout.add_unit_verification);		
		
		NewUnitate adu = GlobalVariables.getAddedUnitate();
		
		TextView tvName = (TextView) findViewById(R.id.unitName);
		Log.d("name", adu.getUnitateName());
		tvName.setText(adu.getUnitateName());
		
		//Send button
  		Button btnNext = (Button) findViewById(R.id.btnNext);
  		btnNext.setOnClickListener(new View.OnClickListener() {

  			public void onClick(View v) {
  				// Only a logged-in user starts the upload; otherwise a dialog offers Register
  				// (negative button) or Login (positive button).
  				if(GlobalVariables.GetisLogged())
  				{
  					new SendUnit().execute();
  				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(getInstance());
					builder.setMessage(getString(R.string.review_notloggedmessage))
						.setCancelable(true)
						.setNegativeButton(getString(R.string.review_newuser), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                
			        	   		Intent intent = new Intent(getInstance(), Inregistrare.class);
			            	   startActivity(intent);
			            	   
			           }
			       })
			       .setPositiveButton(getString(R.string.review_login), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   
			        	   		Intent intent = new Intent(getInstance(), Login.class);
			            	   // Login is opened for a result with request code 1, while
			            	   // registration is started without one.
			            	   startActivityForResult(intent, 1);
			        	   
			           }
			       });

					AlertDialog alert = builder.create();
		       	alert.show();
				}

  			}
  		});
		
		// Type
		TextView tvType = (TextView) findViewById(R.id.unitType);
		
		// The type line is the subcategory name and the city name. Category 1 also appends the
		// classification string when its id is greater than zero, for example "name, city,
		// classification".
		if(adu.getcategory() == 1) {
			if(adu.getClassificationID() > 0)
				tvType.setText(adu.getSubSubCat().getName() + ", " + adu.getCity().getCityName() + ", " + adu.getClassificationString()); 
			else
				tvType.setText(adu.getSubSubCat().getName() + ", " + adu.getCity().getCityName()); 
		}
		else
		{
			tvType.setText(adu.getSubSubCat().getName() + ", " + adu.getCity().getCityName()); 
		}
		
		//Address
		TextView tvAddress = (TextView) findViewById(R.id.unitAddress);
		tvAddress.setText(adu.getAddress());
  		
  		//Camere
		TextView tvCamere = (TextView) findViewById(R.id.unitTotalCamere);
		// The room count applies only to category 1. Other categories use GONE, so the row takes
		// no space, and the text is cleared.
		if(adu.getcategory() == 1) {
			tvCamere.setVisibility(View.VISIBLE);
		tvCamere.setText(Html.fromHtml("<b>"+getString(R.string.addunit_camere)+": </b>" + adu.getRoomCapacitate()));
		}
		else {
			tvCamere.setVisibility(View.GONE);
			tvCamere.setText("");
		}
  		
  		//Locuri
		TextView tvLocuri = (TextView) findViewById(R.id.unitTotalLocuri);
		// The place count is shown for categories 1 and 2 and hidden the same way for all others.
		if(adu.getcategory() == 1 || adu.getcategory() == 2) {
			tvLocuri.setVisibility(View.VISIBLE);
			tvLocuri.setText(Html.fromHtml("<b>"+getString(R.string.addunit_locuri)+": </b>" + adu.getCapacitate()));
		}
		else {
			tvLocuri.setVisibility(View.GONE);
			tvLocuri.setText("");
		}
  		
  		//Telefon
  		TextView tvTelefon = (TextView) findViewById(R.id.unitTelefon);
  		// Html.fromHtml renders the label in bold, followed by the draft's value; the email,
  		// website and description rows use the same pattern.
  		tvTelefon.setText(Html.fromHtml("<b>"+getString(R.string.addunit_telefon)+": </b>" + adu.getTelefon()));
  		
  		//Email
  		TextView tvEmail = (TextView) findViewById(R.id.unitEmail);
  		tvEmail.setText(Html.fromHtml("<b>"+getString(R.string.addunit_email)+": </b>" + adu.getEmail()));
  		
  		//Site web
  		TextView tvWeb = (TextView) findViewById(R.id.unitWeb);
  		tvWeb.setText(Html.fromHtml("<b>"+getString(R.string.addunit_website)+": </b>" + adu.getWebsite()));
  		
  		//Descriere
  		TextView tvDescription = (TextView) findViewById(R.id.unitDescription);
  		tvDescription.setText(Html.fromHtml("<b>"+getString(R.string.addunit_description)+": </b>" + adu.getDescription()));
	}
}
