/*
 * Entry screen of the add-unit flow. Each of four layout rows creates a fresh NewUnitate with a
 * fixed category number (1, 2, 5 or 13), stores it in the application-wide Globals object and
 * opens add_step_2. add_step_2 reads that category back to decide which fields it shows. The
 * search image opens the platform search with an empty query. A static reference to the latest
 * instance is used as the Intent context.
 */
package com.dalravan.TouristInformator.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalravan.TouristInformator.Globals;
import com.dalravan.TouristInformator.R;

public class add_step_1 extends Activity {

	private static add_step_1 instance;
	
	Globals GlobalVariables;
	
	public static add_step_1 getInstance(){
		return instance;
	}
	
	@Override public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.add_unit);

        // Kept static so the click listeners can use getInstance() as the Intent context. It
        // refers to the most recently created instance, until that one is destroyed.
        instance = this;
		
		// The application object is cast to Globals. It carries the unit being built from this
		// screen to the following steps.
		GlobalVariables=(Globals)getApplicationContext();
		GlobalVariables.setLanguage();
		
		ImageView btn = (ImageView)findViewById(R.id.btnSearch);
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Starts the Activity search with an empty initial query, no preselected text, no
				// extra app data, and local rather than global search.
				startSearch("",false,null,false);							
			}			
		});
		
		LinearLayout ll=(LinearLayout)findViewById(R.id.addCazare);
		ll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Each click creates a new unit, so any unit started earlier is replaced in
				// Globals before step 2 opens.
				NewUnitate nu = new NewUnitate();
				// In add_step_2, category 1 shows the room and classification fields. Categories 1
				// and 2 show the seat field.
				nu.setCategory(1);
				GlobalVariables.setAddedUnitate(nu);
				startActivity(new Intent(add_step_1.getInstance(), add_step_2.class));
			}
		});
		
		ll=(LinearLayout)findViewById(R.id.addGastronomie);
		ll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				NewUnitate nu = new NewUnitate();
				nu.setCategory(2);
				GlobalVariables.setAddedUnitate(nu);
				startActivity(new Intent(add_step_1.getInstance(), add_step_2.class));
			}
		});
		
		ll=(LinearLayout)findViewById(R.id.addServicii);
		ll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				NewUnitate nu = new NewUnitate();
				nu.setCategory(5);
				GlobalVariables.setAddedUnitate(nu);
				startActivity(new Intent(add_step_1.getInstance(), add_step_2.class));
			}
		});
		
		ll=(LinearLayout)findViewById(R.id.addAtractii);
		ll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				NewUnitate nu = new NewUnitate();
				nu.setCategory(13);
				GlobalVariables.setAddedUnitate(nu);
				startActivity(new Intent(add_step_1.getInstance(), add_step_2.class));
			}
		});
	}

	@Override protected void onDestroy() {
		// Clears the reference only if it still points to this instance, so a newer instance
		// created meanwhile keeps its reference.
		if(instance == this) instance = null;
		super.onDestroy();
	}
}
