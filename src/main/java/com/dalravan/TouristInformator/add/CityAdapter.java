/*
 * Feeds city names to an auto-complete list. getView shows each city's name from items. nameFilter
 * matches typed text against itemsAll, a copy taken at construction, ignoring case and the listed
 * Romanian and Hungarian accents. publishResults replaces the adapter's contents with the matches,
 * which changes items too, because ArrayAdapter keeps the list it was given. The copy keeps every
 * city available to later searches after the shown list has been narrowed.
 */
package com.dalravan.TouristInformator.add;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dalravan.TouristInformator.City;
import com.dalravan.TouristInformator.R;

import java.util.ArrayList;

public class CityAdapter extends ArrayAdapter<City> implements Filterable {
	
	   
    /**
     * Same list the base adapter shows, so filtering changes it in place.
     */
    private ArrayList<City> items;
    /**
     * Shallow copy taken at construction; every filter run searches this full set.
     */
    private ArrayList<City> itemsAll;
    /**
     * Latest matches, replaced by a new list on each filter run.
     */
    private ArrayList<City> suggestions;
    private int viewResourceId;
    private final String MY_DEBUG_TAG = "CustomerAdapter";
    
    public CityAdapter(Context context, ArrayList<City> items) {
        super(context, R.layout.city_list_item, items);
        this.items = items;
        this.itemsAll = (ArrayList<City>) items.clone();
        this.suggestions = new ArrayList<City>();
        this.viewResourceId = viewResourceId;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated only when no recycled row is passed in; a recycled row is reused as it is.
            v = vi.inflate(R.layout.city_list_item, null);
        }
        City city = items.get(position);
        if (city != null) {
            TextView cityNameLabel = (TextView) v.findViewById(R.id.name);
            if(cityNameLabel != null) {
                cityNameLabel.setText(city.getCityName());                            
            }
            // The City is stored as the row's tag so a click handler can read it back.
            v.setTag(city);
        }
        return v;
    }
    /**
     * Maps each listed accented letter to its plain Latin letter, one replace per letter, so
     * 'Brașov' and 'Brasov' compare equal; letters not listed stay unchanged.
     */
    public String RemoveSpecialChars(String str) {
    	str = str.replace("ă", "a");
    	str = str.replace("î", "i");
    	str = str.replace("ș", "s");
    	str = str.replace("ş", "s");
    	str = str.replace("ț", "t");
    	str = str.replace("ţ", "t");
    	str = str.replace("â", "a");
    	
    	str = str.replace("Ă", "A");
    	str = str.replace("Î", "I");
    	str = str.replace("Ș", "S");
    	str = str.replace("Ş", "S");
    	str = str.replace("Ț", "T");
    	str = str.replace("Â", "A");
    	
    	str = str.replace("ö", "o");
    	str = str.replace("ü", "u");
    	str = str.replace("ó", "o");
    	str = str.replace("ő", "o");
    	str = str.replace("ú", "u");
    	str = str.replace("é", "e");
    	str = str.replace("á", "a");
    	str = str.replace("ű", "u");
    	str = str.replace("í", "i");
    	
    	str = str.replace("Ö", "O");
    	str = str.replace("Ü", "U");
    	str = str.replace("Ó", "O");
    	str = str.replace("Ő", "O");
    	str = str.replace("Ú", "U");
    	str = str.replace("É", "E");
    	str = str.replace("Á", "A");
    	str = str.replace("Ű", "U");
    	str = str.replace("Í", "I");


    	return str; 
    }
    
    @Override
    public Filter getFilter() {
        // Returns the same filter instance on every call.
        return nameFilter;
    }
    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // Puts the city's name, rather than toString(), into the text field when a suggestion
            // is picked.
            return ((City)(resultValue)).getCityName();
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results;

            // A null constraint returns empty results with count 0, which publishResults ignores.
            if(constraint != null) {
                // A new list each run: the last one may still be read by publishResults.
                suggestions = new ArrayList<City>();
                for (City city : itemsAll) {
                    // Lower-cases before stripping accents, so upper and lower accented forms both
                    // match; for example typed 'cluj' matches 'Cluj-Napoca' as a substring.
                    if(RemoveSpecialChars(city.getCityName().toLowerCase()).contains(RemoveSpecialChars(constraint.toString().toLowerCase()))){
                    	suggestions.add(city);
                     }
                }
                results = new FilterResults();
                results.values = suggestions;
                results.count = suggestions.size();

                return results;
            }
            results = new FilterResults();
            return results;
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<City> filteredList = (ArrayList<City>) results.values;         
            // With no matches the list is left untouched, so the previous suggestions stay shown.
            if(results != null && results.count > 0) {
                // clear and add act on the shared list, so items is narrowed to the matches.
                clear();
                for (int i=0;i<filteredList.size(); i++) {
                	City c = filteredList.get(i);
                    if(c != null) {
                        add(c);
                    }
                }
                notifyDataSetChanged();
            }
           
        }
    };    
}
