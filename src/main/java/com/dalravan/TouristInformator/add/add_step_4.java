/*
 * Collects opening hours in seven rows, each with a from field and a to field. Next packs all
 * fourteen values into one string and stores it on the shared draft record, then opens the
 * verification screen. The copy buttons on rows 2 to 7 each call CopyTime with their own row's
 * fields, which fills them from row 1's current text. Copying and saving are independent: saving
 * reads whatever the fields hold at the moment Next is tapped.
 */
package com.dalravan.TouristInformator.add;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.maps.Overlay;
import com.dalravan.TouristInformator.Globals;
import com.dalravan.TouristInformator.R;
import com.dalravan.TouristInformator.TIItemizedOverlay;

import java.util.List;

public class add_step_4 extends Activity {

	private static add_step_4 instance;
	/**
	 * Returns the activity most recently created; the verification screen uses it to finish this
	 * step after a successful send.
	 */
	public static add_step_4 getInstance() {
		return instance; 
	}
	
	Globals GlobalVariables;
	
	TIItemizedOverlay itemizedOverlay;
	List<Overlay> mapOverlays;
	Drawable drawable;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_unit_step4);
		
		// Set before the listeners run, because the Next listener builds its Intent from
		// getInstance().
		instance = this;
		
		GlobalVariables = ((Globals) getApplicationContext());
		GlobalVariables.setLanguage();
		
		//COPY - rand 2
  		ImageView copy2 = (ImageView) findViewById(R.id.copy2);
  		// Every copy listener looks its fields up at tap time and hands them to CopyTime; only the
  		// ids differ between rows.
  		copy2.setOnClickListener(new View.OnClickListener() {

  			public void onClick(View v) {
  				EditText from = (EditText) findViewById( R.id.time_2_1);
  				EditText to = (EditText) findViewById( R.id.time_2_2);
  				
  				CopyTime(from, to);	
  			}
  		});
  		
  		//COPY - rand 3
  		ImageView copy3 = (ImageView) findViewById(R.id.copy3);
  		copy3.setOnClickListener(new View.OnClickListener() {

  			public void onClick(View v) {
  				EditText from = (EditText) findViewById( R.id.time_3_1);
  				EditText to = (EditText) findViewById( R.id.time_3_2);
  				
  				CopyTime(from, to);	
  			}
  		});
  		
  		//COPY - rand 4
  		ImageView copy4 = (ImageView) findViewById(R.id.copy4);
  		copy4.setOnClickListener(new View.OnClickListener() {

  			public void onClick(View v) {
  				EditText from = (EditText) findViewById( R.id.time_4_1);
  				EditText to = (EditText) findViewById( R.id.time_4_2);
  				
  				CopyTime(from, to);	
  			}
  		});
  		
  		//COPY - rand 5
  		ImageView copy5 = (ImageView) findViewById(R.id.copy5);
  		copy5.setOnClickListener(new View.OnClickListener() {

  			public void onClick(View v) {
  				EditText from = (EditText) findViewById( R.id.time_5_1);
  				EditText to = (EditText) findViewById( R.id.time_5_2);
  				
  				CopyTime(from, to);	
  			}
  		});
  		
  		//COPY - rand 6
  		ImageView copy6 = (ImageView) findViewById(R.id.copy6);
  		copy6.setOnClickListener(new View.OnClickListener() {

  			public void onClick(View v) {
  				EditText from = (EditText) findViewById( R.id.time_6_1);
  				EditText to = (EditText) findViewById( R.id.time_6_2);
  				
  				CopyTime(from, to);	
  			}
  		});
  		
  		//COPY - rand 7
  		ImageView copy7 = (ImageView) findViewById(R.id.copy7);
  		copy7.setOnClickListener(new View.OnClickListener() {

  			public void onClick(View v) {
  				EditText from = (EditText) findViewById( R.id.time_7_1);
  				EditText to = (EditText) findViewById( R.id.time_7_2);
  				
  				CopyTime(from, to);	
  			}
  		});  		
		
		//Next button
		Button btnNext = (Button) findViewById(R.id.btnNext);
  		// Builds the hours string from all fourteen fields, in order row 1 from, row 1 to, row 2
  		// from, and on to row 7 to.
  		btnNext.setOnClickListener(new View.OnClickListener() {
  			public void onClick(View v) {
  				
  					NewUnitate nu = GlobalVariables.getAddedUnitate();
  					
  					EditText et;
  					// With row 1 set to 09:00 and 18:00 and all other fields empty, the result is
  					// "09:00|18:00|00:00|00:00|00:00|00:00|00:00|00:00|00:00|00:00|00:00|00:00|00:00|00:00".
  					String openAt = "";
					
  					String od;
  					
  					//scriere pe rand 1
					et= (EditText) findViewById(R.id.time_1_1);

					// A field that is empty or holds only spaces is stored as "00:00". Any other
					// text is stored trimmed, exactly as typed, with no check that it is a valid
					// time.
					if(et.getText().toString().trim().equalsIgnoreCase(""))
						od="00:00";
					else
						od = et.getText().toString().trim();
						
					// Each value is followed by a pipe except the last one, so the string always
					// holds 13 separators and splits into 14 parts.
					openAt += od + "|";

					et= (EditText) findViewById(R.id.time_1_2);
					if(et.getText().toString().trim().equalsIgnoreCase(""))
						od="00:00";
					else
						od = et.getText().toString().trim();
					openAt += od + "|";
					
					//scriere pe rand 2
					et= (EditText) findViewById(R.id.time_2_1);
					if(et.getText().toString().trim().equalsIgnoreCase(""))
						od="00:00";
					else
						od = et.getText().toString().trim();					
					openAt += od + "|";
					
					et= (EditText) findViewById(R.id.time_2_2);
					if(et.getText().toString().trim().equalsIgnoreCase(""))
						od="00:00";
					else
						od = et.getText().toString().trim();						
					openAt += od+ "|";					
					
					//scriere pe rand 3
					et= (EditText) findViewById(R.id.time_3_1);
					if(et.getText().toString().trim().equalsIgnoreCase(""))
						od="00:00";
					else
						od = et.getText().toString().trim();					
					openAt += od + "|";
					
					et= (EditText) findViewById(R.id.time_3_2);	
					if(et.getText().toString().trim().equalsIgnoreCase(""))
						od="00:00";
					else
						od = et.getText().toString().trim();						
					openAt += od + "|";
					
					//scriere pe rand 4
					et= (EditText) findViewById(R.id.time_4_1);	
					if(et.getText().toString().trim().equalsIgnoreCase(""))
						od="00:00";
					else
						od = et.getText().toString().trim();						
					openAt += od + "|";
					
					et= (EditText) findViewById(R.id.time_4_2);
					if(et.getText().toString().trim().equalsIgnoreCase(""))
						od="00:00";
					else
						od = et.getText().toString().trim();						
					openAt += od+ "|";
					
					//scriere pe rand 5
					et= (EditText) findViewById(R.id.time_5_1);
					if(et.getText().toString().trim().equalsIgnoreCase(""))
						od="00:00";
					else
						od = et.getText().toString().trim();						
					openAt += od + "|";
					
					et= (EditText) findViewById(R.id.time_5_2);	
					if(et.getText().toString().trim().equalsIgnoreCase(""))
						od="00:00";
					else
						od = et.getText().toString().trim();						
					openAt += od + "|";					
					
					
					//scriere pe rand 6	
					et= (EditText) findViewById(R.id.time_6_1);	
					if(et.getText().toString().trim().equalsIgnoreCase(""))
						od="00:00";
					else
						od = et.getText().toString().trim();						
					openAt += od + "|";
					
					et= (EditText) findViewById(R.id.time_6_2);
					if(et.getText().toString().trim().equalsIgnoreCase(""))
						od="00:00";
					else
						od = et.getText().toString().trim();							
					openAt += od + "|";
					
					//scriere pe rand 7	
					et= (EditText) findViewById(R.id.time_7_1);
					if(et.getText().toString().trim().equalsIgnoreCase(""))
						od="00:00";
					else
						od = et.getText().toString().trim();							
					openAt += od + "|";
					
					et= (EditText) findViewById(R.id.time_7_2);
					if(et.getText().toString().trim().equalsIgnoreCase(""))
						od="00:00";
					else
						od = et.getText().toString().trim();		
					// No trailing separator here; adding one would produce a fifteenth empty part
					// for anything that splits the string.
					openAt += od;

  					// The string is stored on the draft record, so verification sends it along
  					// with the rest of the unit; navigation follows only after this.
  					nu.setOpenTime(openAt);
  					
  					// Go to the next step
  					startActivity(new Intent(getInstance(), add_verification.class));
  			}
  		});
	}
	
	// Copies the hours of row 1 into the given fields
	public void CopyTime(EditText from, EditText to)
	{
		EditText _from = (EditText) findViewById( R.id.time_1_1);
		EditText _to = (EditText) findViewById( R.id.time_1_2);
		
		from.setText(_from.getText().toString());
		to.setText(_to.getText().toString());
	}
}
