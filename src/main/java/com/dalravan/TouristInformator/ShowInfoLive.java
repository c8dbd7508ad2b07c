/*
 * Detail screen for one unit. onCreate reads the UNITATE_ID and CATEGORY_ID extras and starts
 * GetDataTask, which fetches the unit with ShowUnitateFetcher in the background. DrawUnitate then
 * fills the views and stores the unit in aktunitate. The map, mail, share and phone handlers all
 * read aktunitate, so each returns early until a fetch has succeeded. A static instance holds the
 * latest activity, which the phone dialog uses as its context.
 */
package com.dalravan.TouristInformator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLDecoder;

public class ShowInfoLive extends Activity {

	/**
	 * Defaults are used when the activity is started without extras.
	 */
	public int UNIT_ID=0;
	public int CATEGORY_ID=1;
	Unitate aktunitate;
	private static ShowInfoLive instance;
	Globals GlobalVariables;

	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	   super.onConfigurationChanged(newConfig);
	}
	
    public static  ShowInfoLive  getInstance() {
        
        return instance;
    }

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		GlobalVariables = (Globals)getApplicationContext();
		GlobalVariables.setLanguage();
	    setContentView(R.layout.show_infolive);

    	instance=this;
    	
	    
	    Bundle extras = getIntent().getExtras();
        
        // Without extras no fetch starts, so the spinner stays visible and the buttons do nothing.
        if (extras !=null)
        {
        	UNIT_ID = extras.getInt("UNITATE_ID");
        	CATEGORY_ID = extras.getInt("CATEGORY_ID");
        	(new GetDataTask()).execute(UNIT_ID);
        }


        ImageView btn = (ImageView) findViewById(R.id.btnMap);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (aktunitate == null) return;
                Intent i = new Intent(ShowInfoLive.this, MapUnitate.class);
                i.putExtra("LATITUDE",aktunitate.getLatitude());
                i.putExtra("LONGITUDE",aktunitate.getLongitude());
                i.putExtra("CATEGORY", 61);
                i.putExtra("UNITNAME", aktunitate.getUnitateName());

                startActivity(i);

            }
        });

        ImageView btn1 = (ImageView) findViewById(R.id.btnBack);
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            	finish();
            
            }
        });
        
		ImageView btn2 = (ImageView) findViewById(R.id.btnMail);
		btn2.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		     if (aktunitate == null) return;
		     final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		    // EXTRA_EMAIL takes an array of addresses; here it holds only the unit's address.
		    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{aktunitate.getEmail()});
		    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.solicitare_informatii));
		    emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.contactare_cit));
		    // The message/rfc822 type limits the chooser to apps that handle email.
		    emailIntent.setType("message/rfc822");
		    startActivity(Intent.createChooser(emailIntent,getString(R.string.trimite_mail)));
		    
		    }
		   });

		
        ImageView btn3 = (ImageView) findViewById(R.id.btnShare);
        btn3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (aktunitate == null) return;
            	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            	emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.recomandare));
            	emailIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.recomandare_cit),aktunitate.getUnitateName()+" "+aktunitate.getUnitCity(),aktunitate.getUrl()));
            	emailIntent.setType("text/plain");
            startActivity(Intent.createChooser(emailIntent, "Share with friends"));
            
            }
        });

        ImageView btn4= (ImageView) findViewById(R.id.btnPhone);
        btn4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (aktunitate == null) return;
                // The phone field is split on commas, one dialog item per number: "111,222" gives
                // two items. Spaces around numbers are not trimmed.
                final CharSequence[] items = aktunitate.getTelefon().split(",");
 
                AlertDialog.Builder builder = new AlertDialog.Builder(ShowInfoLive.getInstance());
                builder.setTitle("Apela\u021bi "+aktunitate.getUnitateName());
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog,int item) {
                        dialog.cancel();
                    }
                });
                
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                    	
                    	try
                    	{
     	        		  	// ACTION_CALL dials at once instead of opening the dialer; only
     	        		  	// ActivityNotFoundException is caught.
     	        		  	final Intent callIntent = new Intent(Intent.ACTION_CALL);
     	                    callIntent.setData(Uri.parse("tel:"+String.valueOf(items[item])));
     	                    startActivity(callIntent);
                    	}
                    	catch (ActivityNotFoundException activityException) {
                            Log.e("Call failed", "Call failed", activityException);
                    	}
                    	
                    }
                }).show();

            }
        });

	    
        LinearLayout pb = (LinearLayout) findViewById(R.id.loading_progress);
        // The spinner stays visible until GetDataTask's onPostExecute hides it.
        pb.setVisibility(View.VISIBLE);
     
	}
	
	/**
	 * Capitalizes a letter at the start of the text or after whitespace or a double quote; any
	 * other non-letter prevents it. Example: hotel "lac" 2-x becomes Hotel "Lac" 2-x, because the
	 * x follows a hyphen.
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
	            prevWasWhiteSp = Character.isWhitespace(chars[i]) || chars[i] == '"';
	        }
	    }
	    return new String(chars);
	}	
	
	public void DrawUnitate(Unitate unit)
	{
		aktunitate=unit;
		
		TextView tv = (TextView) findViewById(R.id.unitate_name);
        // Lowercasing first leaves capitals only at word starts: "GRAND HOTEL" becomes "Grand
        // Hotel".
        tv.setText(UppercaseFirstLetters(unit.getUnitateName().toLowerCase()));
        
        tv = (TextView) findViewById(R.id.address);
        tv.setText(UppercaseFirstLetters(unit.getAddress().toLowerCase()));
        
        tv = (TextView) findViewById(R.id.description);
        if (!unit.getDescription().trim().equalsIgnoreCase(""))
        {
            // The description is URL-decoded, which also turns '+' into spaces, and then rendered
            // as HTML.
            tv.setText(Html.fromHtml(URLDecoder.decode(unit.getDescription())));
            tv.setVisibility(View.VISIBLE);
        }
        else
        {
            tv.setVisibility(View.GONE);
        }
        
        tv = (TextView) findViewById(R.id.program_lucru);
        LinearLayout llc = (LinearLayout) findViewById(R.id.program_lucru_caption);
        
        String ot="";
        
        
        // Opening hours are split on '|'. With fewer than seven segments the whole section is
        // hidden. Otherwise every segment becomes one line, and 00:00-00:00 or 0:00-0:00 is shown
        // as the closed string.
        String[] pl = unit.getOpenTime().split("\\|");
        if (pl.length>=7)
        {
	        for (int i =0; i<pl.length;i++)
	        {
	        	String dayHours=pl[i];
	        	if (dayHours.equalsIgnoreCase("00:00-00:00")|| dayHours.equalsIgnoreCase("0:00-0:00"))
	        	{
	        		dayHours=getString(R.string.inchis);
	        	}
	        	ot=ot + dayHours+"\r"+"\n";
	        }
	        
	
	        tv.setText(ot);
	        llc.setVisibility(View.VISIBLE);
        }
        else
        {
        	llc.setVisibility(View.GONE);
        }
        
        tv = (TextView) findViewById(R.id.telefon);
        tv.setText(unit.getTelefon());
        
        ImageView iv = (ImageView) findViewById(R.id.btnMail);
        
        if (unit.getEmail().trim().equals(""))
        {
        	iv.setVisibility(View.GONE);
        }
        else
        {
        	iv.setVisibility(View.VISIBLE);
        }
        
        iv = (ImageView) findViewById(R.id.btnMap);
        // If either coordinate is exactly 0, the map button is hidden.
        if ((unit.getLatitude()==0) || (unit.getLongitude()==0))
        {
        	iv.setVisibility(View.GONE);
        }
        else
        {
        	iv.setVisibility(View.VISIBLE);
        }
        
        iv = (ImageView) findViewById(R.id.btnPhone);
        if (unit.getTelefon().trim().equals(""))
        {
        	iv.setVisibility(View.GONE);
        }
        else
        {
        	iv.setVisibility(View.VISIBLE);
        }
        
        tv = (TextView) findViewById(R.id.email);
        
        if (unit.getEmail().trim().equals(""))
        {
        	tv.setVisibility(View.GONE);
        }
        else
        {
        	tv.setVisibility(View.VISIBLE);
            tv.setText(unit.getEmail());
        }
       

        
        tv = (TextView) findViewById(R.id.open_state);
        LinearLayout ll = (LinearLayout) findViewById(R.id.open_state_bg);
        
        // Any status containing "RED" shows the closed-now text on red; every other status shows
        // open-now on green.
        if (unit.getRoomStatus().contains("RED"))
        {
                ll.setBackgroundColor(Color.RED);
                tv.setText(getString(R.string.inchis_acum));
        }
        else
        {
	            ll.setBackgroundColor(Color.argb(0xE1, 0x7F, 0xBE, 0x55));
	            tv.setText(getString(R.string.deschis_acum));
        }
	
	}
	
public class GetDataTask extends AsyncTask<Integer, Void, Unitate>{
		
	Integer u_id;
		

		@Override
		protected Unitate doInBackground(Integer... params) {
			// Runs off the main thread; only the unit id and the current language are passed to
			// the fetcher.
			u_id=params[0];
			ShowUnitateFetcher suf = new ShowUnitateFetcher(u_id, GlobalVariables.getLanguage(),getApplicationContext());
			return suf.GetUnitate();
			
		}

		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
		}


		@Override
		protected void onPostExecute(Unitate result) {

			// On a null result the spinner is hidden and a connection toast is shown. aktunitate
			// stays null, so the buttons keep doing nothing.
			if (result!=null)
			{
                DrawUnitate(result);
                LinearLayout pb = (LinearLayout) findViewById(R.id.loading_progress);
                pb.setVisibility(View.INVISIBLE);
			super.onPostExecute(result);
			}
			else
			{
                findViewById(R.id.loading_progress).setVisibility(View.INVISIBLE);
                Toast.makeText(ShowInfoLive.this, "Conexiune la internet intrerupt\u0103. \u00cencearc\u0103 din nou", Toast.LENGTH_LONG).show();
			}
		}
		

    }
	
}
