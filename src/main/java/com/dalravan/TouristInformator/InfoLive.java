/*
 * Shows the info-live units in a list that fills itself asynchronously. onCreate sets up an empty
 * InfoLiveAdapter and starts a GetDataTask. The task's background step calls InfoLiveFetcher, and
 * its post-execute step, on the UI thread, refills the adapter, hides the loading spinner and
 * writes the result count into the help text. Tapping a row opens ShowInfoLive for that unit, the
 * map button opens MapInfoLive, and ClearList repeats the load from scratch. The adapter field and
 * the static instance are the state these steps share.
 */
package com.dalravan.TouristInformator;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * List screen for info-live units. The static instance is published in onCreate so getInstance can
 * return it, and cleared in onDestroy.
 */
public class InfoLive extends ListActivity {
	public static InfoLive instance;
	/**
	 * Starting page number. The load calls pass 1 directly, so nothing reads or changes this
	 * value.
	 */
	private int int_page = 1;
	private InfoLiveAdapter  lv_adapter;
	private ListView lv;
	Globals GlobalVariables;
	
	 @Override 
     public void onCreate(Bundle savedInstanceState){
		   super.onCreate(savedInstanceState);
		   
		   // getInstance returns whichever InfoLive most recently ran onCreate, until it is destroyed.
		   instance=this; 
		   setContentView(R.layout.info_live);
		   
		   // The application object is the Globals instance; it holds the language and location
		   // that InfoLiveFetcher reads later.
		   GlobalVariables = (Globals) getApplicationContext();
	       GlobalVariables.setLanguage();
	       
	   	   TextView tv = (TextView)findViewById(R.id.map_help);
		   // Formats the help text with an empty count until the first load finishes;
		   // onPostExecute then fills in the number of results.
		   tv.setText(String.format(getString(R.string.infolive_help), ""));
		   
		   lv = getListView();
		   // The task is started before lv_adapter exists, but onPostExecute runs on the UI thread
		   // after onCreate returns, so by then the adapter below is assigned and gets refilled
		   // rather than replaced.
		   this.doRefresh(1);
		   List<Unitate> unitatiResult = new ArrayList<Unitate>();
			   
		   // Starts with an empty backing list; the adapter mutates this same list when results
		   // arrive.
		   lv_adapter = new InfoLiveAdapter(this, unitatiResult,1);
		   lv.setAdapter(lv_adapter);
		   
		   lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
	                	
							// The tag is the UnitateView holder that InfoLiveAdapter.getView
							// attaches to each row, so u_id is the id of the unit shown in the
							// tapped row.
							if(view.getTag()!=null){
								InfoLiveAdapter.UnitateView p= (InfoLiveAdapter.UnitateView) view.getTag();
								  
									Intent intent;
									 intent = new Intent(InfoLive.this, ShowInfoLive.class);
									 intent.putExtra("UNITATE_ID", p.u_id);
									 intent.putExtra("CATEGORY_ID", 5); //5 - Info live category
								       InfoLive.this.startActivity(intent);
								}
	           }
            });
		   
		   //Back button
		   ImageView btn = (ImageView) findViewById(R.id.btnBack);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					InfoLive.this.finish();					
				}
			});
		   
			//Harta button (Map)
			ImageView btn1 = (ImageView) findViewById(R.id.btnMap);
			btn1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent;
					intent = new Intent(InfoLive.this, MapInfoLive.class);
				    InfoLive.this.startActivity(intent);					
				}
			});
	 }

	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still points at this activity, so destroying an
		// older InfoLive does not erase a newer one that has already published itself.
		if (instance == this) instance = null;
		super.onDestroy();
	}

	public static InfoLive getInstance() {
         return instance;
 	}
	
	
	
	/**
	 * Loads units off the UI thread and applies them on it; akt_page is stored in doInBackground
	 * and read in onPostExecute to tell refill whether to replace or append.
	 */
	public class GetDataTask extends AsyncTask<Integer, Void, List<Unitate>> {
		Integer akt_page;
		@Override
		protected List<Unitate> doInBackground(Integer... params) {
			akt_page = params[0];
			// Runs on the worker thread, so the GPS read in the fetcher's constructor and the
			// network call in Fetch both happen off the UI thread.
			InfoLiveFetcher sqf = new InfoLiveFetcher(GlobalVariables.getLanguage(),getApplicationContext());
			return sqf.Fetch();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<Unitate> result) {
			// A null result, which Fetch returns on any failure, leaves the list, spinner and help
			// text unchanged.
			if(result != null){
			if (lv_adapter == null)
			   	  {
						lv_adapter = new InfoLiveAdapter(InfoLive.this, result,1);
			  	  } else {
			   		// With page 1, refill empties the list before adding the results, so a reload
			   		// replaces the rows instead of duplicating them.
			   		lv_adapter.refill(result,akt_page);
			  	  }

				InfoLive.this.findViewById(R.id.loading_progress).setVisibility(View.INVISIBLE);
				
		    	TextView tv = (TextView)findViewById(R.id.map_help);
		    	// With 12 results, the help string's placeholder receives "(12)".
		    	tv.setText(String.format(getString(R.string.infolive_help), "(" + String.valueOf(result.size()) +")"));

		    	
			super.onPostExecute(result);
		   }
		}
	}	

	
	public void doRefresh(int page_nr){new GetDataTask().execute(page_nr);}
	
	
	/**
	 * Empties the rows at once and shows the spinner again; the new page-1 load hides it when
	 * results arrive.
	 */
	public void ClearList(){
		lv_adapter.clear();
		findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
		doRefresh(1);
	}
	
	
	public void hideFooter(LinearLayout v){
		 // A zero-height layout keeps the footer in the hierarchy but makes it take no space;
		 // showFooter restores it.
		 LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
		    lp.height = 0;
		    LinearLayout ll=(LinearLayout) v.findViewById(R.id.load_more_layout);
		    ll.setLayoutParams(lp);
	 }

	public void showFooter(View v){
		 final float scale = getBaseContext().getResources().getDisplayMetrics().density;
		 // Converts 50 dp to pixels, for example 100 px at density 2.0; the cast truncates, so 1.5
		 // gives exactly 75.
		 int pixels = (int) (50 * scale);

		 LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, pixels);
		 
		 LinearLayout ll=(LinearLayout) v.findViewById(R.id.load_more_layout);
		    ll.setLayoutParams(lp);
	 }	
}
