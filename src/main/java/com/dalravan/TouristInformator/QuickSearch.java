/*
 * Search screen listing units. onCreate chooses a path by intent action. ACTION_SEARCH runs
 * GetDataTask with the query, and its results fill the SearchAdapter. An intent with no recognised
 * action carries a "unitId|categoryId" extra; it opens ShowUnitate at once and finishes.
 * ACTION_VIEW does neither. Tapping a result row opens ShowUnitate with the ids stored in the
 * row's tag.
 */
package com.dalravan.TouristInformator;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class QuickSearch extends ListActivity {
	
	Bundle bundle;
	private UnitateAdapter lv_adapter;
	private ListView lv;
	Globals GlobalVariables;
        	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Typing on this screen starts a local search.
        setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
        GlobalVariables = ((Globals)getApplicationContext());
        setContentView(R.layout.search);
   		ListView lv = getListView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Rows without a tag are ignored.
					if(view.getTag() != null){
						// Clears the shared offline flag before opening the unit.
						GlobalVariables.setOffline(false);
						SearchAdapter.UnitateView uview = (SearchAdapter.UnitateView)view.getTag();
						Intent intent = new Intent(QuickSearch.this, ShowUnitate.class);
						intent.putExtra("UNITATE_ID", uview.u_id);
						intent.putExtra("CATEGORY_ID", uview.u_katid);
						startActivity(intent);
					}
				}
		});
        
        
		Intent intent = getIntent();
		String action = intent.getAction();
	    if (Intent.ACTION_SEARCH.equals(action)) {
        	Toast.makeText(getApplicationContext(), "search", Toast.LENGTH_SHORT).show();
        } else if(Intent.ACTION_VIEW.equals(action)) {
        	
        } else {
        	GlobalVariables.setOffline(false);
        	 	
        	// The extra must hold two integers separated by a pipe; "12|5" gives unit 12 and
        	// category 5. The pipe is escaped because split takes a regular expression.
        	String data = intent.getStringExtra(SearchManager.EXTRA_DATA_KEY);
            String[] datas = data.split("\\|");
            Integer unit_id = Integer.valueOf(datas[0]);
            Integer kat_id = Integer.valueOf(datas[1]);
            
		    Intent suIntent = new Intent(this, ShowUnitate.class);
			suIntent.putExtra("UNITATE_ID", unit_id);
			suIntent.putExtra("CATEGORY_ID", kat_id);
			startActivity(suIntent);
			// Finishes so this search screen does not stay under the unit screen.
			finish();
        }
              
		bundle = savedInstanceState;
        super.onCreate(savedInstanceState);
        // Only an ACTION_SEARCH intent starts a fetch here.
        handleIntent(getIntent());
        // The alpha byte of 0xFFFFFF is zero, so the background is fully transparent.
        getListView().setBackgroundColor(0xFFFFFF);
        
		// The list starts empty; GetDataTask later refills the same adapter.
		List<Unitate> _results = new ArrayList<Unitate>();
        SearchAdapter adapter = new SearchAdapter(this, _results);
        setListAdapter(adapter);
    }
    
    /**
     * Only the starting intent is searched; a later intent goes to super without a new search.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void handleIntent(Intent intent) {
        
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            GetDataTask rd = new GetDataTask();
            rd.execute(query);
        }

}
    	/**
    	 * Runs SearchFetcher in the background. The pre and post steps update the progress view
    	 * and title on the UI thread.
    	 */
    	public class GetDataTask extends AsyncTask<String, Void,List<Unitate>> {
    		String keyword;
    		
			@Override
			protected List<Unitate> doInBackground(String... params) {
		    	keyword = params[0];
				// The search uses the app language kept in Globals.
				SearchFetcher sqf = new SearchFetcher(keyword, GlobalVariables.getLanguage(), getApplicationContext());
				return sqf.Fetch();
			}
		
		
		    @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		     	// The progress view is shown and the title is set to a fixed message until results
		     	// arrive.
		     	findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
   			    ((TextView)findViewById(R.id.search_title)).setText("C\u0103utare \u00een curs de desf\u0103\u015furare...");
		            
		    }
		   
		    @Override
		    protected void onPostExecute(List<Unitate> result) {
		    	// A null result hides the progress view and tells in the title that the search failed.
		    	if(result!=null){
		    		SearchAdapter adapter=(SearchAdapter)getListAdapter();
		    		adapter.refill(result);
		    		
		    		findViewById(R.id.loading_progress).setVisibility(View.INVISIBLE);
		    	 	TextView tv = ((TextView)findViewById(R.id.search_title));
		
		    	 	// More than one result uses the plural text; zero and one use the singular.
		    	 	if(result.size() > 1)
		    	  			tv.setText("Am g\u0103sit " + String.valueOf(result.size()) + " obiective");
		    	  		else
		    	  			tv.setText("Am g\u0103sit " + String.valueOf(result.size()) + " obiectiv");
		    	  		
		        super.onPostExecute(result);
		    	}else{
		    		findViewById(R.id.loading_progress).setVisibility(View.INVISIBLE);
		    		((TextView)findViewById(R.id.search_title)).setText("Conexiune la internet intrerupt\u0103. \u00cencearc\u0103 din nou");
		    	}
		    }

			
       }
}
