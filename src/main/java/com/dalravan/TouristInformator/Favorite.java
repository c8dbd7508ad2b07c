/*
 * Shows the user's favourite places in a list filled by a background fetch. onCreate starts a
 * fetch, takes the Globals application object and installs an empty adapter. GetDataTask builds a
 * FavoriteFetcher from the language and the stored favourites string, then on the main thread
 * refills the adapter, hides the progress view and shows the empty-state layout when nothing came
 * back. onResume fetches again whenever Globals' needRefresh flag is set, and tapping a row opens
 * ShowUnitate for that entry.
 */
package com.dalravan.TouristInformator;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class Favorite extends ListActivity{

	
	/**
	 * Last created activity, reached by other screens through getInstance; null until onCreate has
	 * run.
	 */
	public static Favorite instance;
	private UnitateAdapter lv_adapter;
	Globals GlobalVariables;
	
	LinearLayout listFooter;
	private ListView lv;
	
	@Override
	public void onResume() {
		super.onResume();
			
        // Another screen raised this flag; it is cleared right after the fetch starts, so each
        // change causes one refresh.
        if(GlobalVariables.getNeedRefresh())
        {
        	doRefresh();
        	Toast.makeText(this, getString(R.string.actualizare), 2000).show();
    		GlobalVariables.setNeedRefresh(false);
        }    
     	
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		instance = this;
		
		setContentView(R.layout.favorite);
		
		lv = getListView();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listFooter = (LinearLayout) inflater.inflate(R.layout.load_more, null, false);
		
		// Runs before GlobalVariables is assigned; if the background step still sees null it
		// returns null and onPostExecute starts another task.
		doRefresh();
		
		GlobalVariables = ((Globals)getApplicationContext());
		
		GlobalVariables.setLanguage();
		
		ImageView btn = (ImageView)findViewById(R.id.btnBack);
		btn.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		       finish();
		    }
		});
		
		List<Unitate> unitatiResult = new ArrayList<Unitate>();
		// onPostExecute runs on the main thread only after onCreate returns, so by then this
		// adapter exists and results go through refill.
		lv_adapter = new UnitateAdapter(this, unitatiResult, -1);
		lv.setAdapter(lv_adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                    long id) {

                // Rows built by UnitateAdapter carry a UnitateView holder as their tag; rows
                // without one are ignored.
                if (v.getTag() != null) {
                    UnitateAdapter.UnitateView uview = (UnitateAdapter.UnitateView) v.getTag();
                    Intent ShowIntent = new Intent(Favorite.this,
               			 ShowUnitate.class);
                    ShowIntent.putExtra("UNITATE_ID",uview.u_id);
               	    ShowIntent.putExtra("CATEGORY_ID",uview.kat_id);
               	    startActivity(ShowIntent);
                }
            }
        });
	}
	
	public static Favorite getInstance()
	{
		return instance;
	}
	
    public void doRefresh(){

    	// Call the server for the data
    	new GetDataTask().execute();    	
    }
	
    /**
     * Empties the list and shows the progress view before refetching, so the user sees loading
     * rather than stale rows.
     */
    public void ClearList()
    {
    	
    	lv_adapter.clear();
    	findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
    	doRefresh();
    	
    	
    }

    public class GetDataTask extends AsyncTask<Void, Void, List<Unitate>> {
    	
    	Integer akt_page;
    	
        @Override
        protected List<Unitate> doInBackground(Void... params) {
        	
        	List<Unitate> unitati = null;
        	        	
            if(GlobalVariables!=null)
            {
            FavoriteFetcher sqf = new FavoriteFetcher(GlobalVariables.getLanguage(),GlobalVariables.getTextFavorits(),getApplicationContext());
        	unitati = sqf.Fetch(); 
            }
    		         
            return unitati;
        }
        
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<Unitate> result) {
            if(result!=null)
            {
            if (lv_adapter == null){
            	lv_adapter = new UnitateAdapter(Favorite.this, result, 1);
            }
            else
            {
            	lv_adapter.refill(result, 1);
            }
            
            findViewById(R.id.loading_progress).setVisibility(View.INVISIBLE);
            LinearLayout ll = (LinearLayout)findViewById(R.id.niciointrebare);
            // An empty answer shows the niciointrebare layout in place of rows.
            if(result.size() == 0)
            	ll.setVisibility(View.VISIBLE);
            else
            	ll.setVisibility(View.GONE);
            	
            super.onPostExecute(result);
            }
            else
            {
            	// No result yet (globals not ready or request failed): try again
            	new GetDataTask().execute();
            }
        }
	}
}
