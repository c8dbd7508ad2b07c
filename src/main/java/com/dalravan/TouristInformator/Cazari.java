/*
 * Shows a paged list of the units of category 1 in a tab, and opens ShowUnitate for a tapped row.
 * doRefresh stores the page and starts GetDataTask. That task loads 20 units at offset (page-1)*20
 * through CazariFetcher off the main thread and hands them, with the page number, to the adapter's
 * refill. During a load the scroll listener is removed, and the "load more" footer appears only if
 * the list already holds 20 or more rows. After a non-null result, the footer collapses,
 * loading_progress is hidden and the scroll listener comes back.
 */
package com.dalravan.TouristInformator;

import android.app.ListActivity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class Cazari extends ListActivity{

	private  UnitateAdapter lv_adapter;
	
	private ListView lv; 
	/**
	 * Assigned in onCreate to the newest instance; getInstance gives null until some onCreate has
	 * run.
	 */
	public  static Cazari instance;

	private int int_page=1;
	Globals GlobalVariables;
	
	LinearLayout listFooter;
	
    @Override
    public boolean onKeyUp (int keyCode, KeyEvent event)
    	   {
    	            // Menu and back move the parent's tab host to its first tab; the cast needs
    	            // the parent to be a TabActivity.
    	            if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)
    	             {
    	            ((TabActivity) getParent()).getTabHost().setCurrentTab(0);
    	            }
    	            return super.onKeyDown(keyCode, event);
    	   }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance=this;
        GlobalVariables = (Globals)getApplicationContext();
		GlobalVariables.setLanguage();
        setContentView(R.layout.cazari);
        	        

		lv = getListView();
		
		listFooter = (LinearLayout) ( (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.load_more, null, false);

		// Called before setAdapter: onPreExecute runs immediately on this thread, so the footer is
		// added while the list has no adapter. onPostExecute runs only after onCreate returns,
		// when lv_adapter already exists.
		doRefresh(1);
		
		List<Unitate> unitatiResult = new ArrayList<Unitate>();
        lv_adapter = new UnitateAdapter(this, unitatiResult,1);
        lv.setAdapter(lv_adapter);

        
        // Listen for clicks
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
        int position, long id) 
        {
    		// Only rows tagged with a UnitateView open details; the footer has no such tag.
    		if (view.getTag() != null)
    		{
      		UnitateAdapter.UnitateView uview = (UnitateAdapter.UnitateView)view.getTag();
        		Intent i = new Intent(Cazari.this, ShowUnitate.class);
        		i.putExtra("UNITATE_ID", uview.u_id);
        		i.putExtra("CATEGORY_ID", 1);
                startActivity(i);
    		}
        
        }
        });
           
    }




public static  Cazari  getInstance() {
    
    return instance;
}


public int getAktPage()
{
	return int_page;
}

public void setAktPage(int pages)
{
	int_page=pages;
}


/**
 * Clears the adapter, shows the progress view and loads page 1 again.
 */
public void ClearList(){
	lv_adapter.clear();
	findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
	 doRefresh(1);
}

public void doRefresh(int page_it) {

	setAktPage(page_it);
	new GetDataTask().execute(page_it);
	Log.d("oldal",String.valueOf(page_it));
}




public class GetDataTask extends AsyncTask<Integer, Void, List<Unitate>>{
	   Integer akt_page;
		@Override
		protected List<Unitate> doInBackground(Integer... params) {
			akt_page=params[0];
			// For example, page 2 requests offset (2-1)*20 = 20, and CazariFetcher sends a limit
			// of 20.
			CazariFetcher sqf = new CazariFetcher("1", GlobalVariables.getLanguage(), (akt_page-1)*20,  getApplicationContext());
			return sqf.Fetch();
		}

		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			
			// The footer is added a single time and starts at zero height, so the first load shows
			// only loading_progress.
			if (lv.getFooterViewsCount()==0)
			{
				lv.addFooterView(listFooter);
				hideFooter(listFooter);
			}
			
			lv.setOnScrollListener(null);
			
			// With fewer than 20 rows in the list, the footer is not shown during the load.
			if (lv.getCount()>=20)
			{
				showFooter(listFooter);
			}

		}

		@Override
		protected void onPostExecute(List<Unitate> result) {

            // A null result leaves the footer, the progress view and the removed scroll listener
            // as onPreExecute left them.
            if (result!=null)
            {
                if (lv.getFooterViewsCount() == 0)
                {
                    lv.addFooterView(listFooter);
                }

                if (lv_adapter == null) {
                    lv_adapter = new UnitateAdapter(Cazari.this, result, 1);


                } else {

                    lv_adapter.refill(result, akt_page);
                }
                hideFooter(listFooter);
                findViewById(R.id.loading_progress).setVisibility(View.INVISIBLE);


                // Set again only after a page has arrived, so the listener is active only between
                // loads.
                lv.setOnScrollListener(ScrollListener);

                super.onPostExecute(result);
            }
		}
	
}

AbsListView.OnScrollListener ScrollListener = new EndlessScrollListener(4,1);

public void hideFooter(LinearLayout footer)
{
	// Zero height hides the footer's content without removing the footer from the list.
	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
	lp.height=0;
    LinearLayout ll = (LinearLayout) footer.findViewById(R.id.load_more_layout);
    ll.setLayoutParams(lp);
}

public void showFooter(View footer)
{
    // The 50 is density-independent: at density 1.5 the footer gets (int)(1.5*50) = 75 pixels.
    final float scale = this.getBaseContext().getResources().getDisplayMetrics().density;
	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(scale*50));
    LinearLayout ll = (LinearLayout) footer.findViewById(R.id.load_more_layout);
    ll.setLayoutParams(lp);
}


}
