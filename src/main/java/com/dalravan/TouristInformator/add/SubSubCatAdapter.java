package com.dalravan.TouristInformator.add;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalravan.TouristInformator.R;
import com.dalravan.TouristInformator.Subcategory;

import java.util.List;

/**
 * Adapter over Subcategory items for a spinner. The list passed in is also the superclass's
 * backing list, so clear() and refill() change the caller's list and the item count in place.
 */
public class SubSubCatAdapter extends ArrayAdapter<Subcategory> {
	private final Activity activity;
    private final List<Subcategory> subCategories;
    Subcategory aktSubCategory;
    Boolean error=false;

    public SubSubCatAdapter(Activity activity, List<Subcategory> objects) {
            super(activity, R.layout.subsubcat_list_item, R.id.name, objects);
            this.activity = activity;
            this.subCategories = objects;
    }               

    public void clear(){
            subCategories.clear();
            notifyDataSetChanged();
    }
    
    /**
     * A null list leaves the current items untouched. Otherwise the items are replaced, not
     * appended.
     */
    public void refill(List<Subcategory> lista, Integer page_nr)
    {
    	if(lista!=null){
    		subCategories.clear();
    		subCategories.addAll(lista);
    		notifyDataSetChanged();
    	}
    }

    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            SubSubCatView sqView;
            if (rowView == null) {
                    // Get a new instance of the row layout view
                    LayoutInflater inflater = activity.getLayoutInflater();
                    // The closed spinner row uses subsubcat_list_item_main and the drop-down rows
                    // use subsubcat_list_item. Both layouts need a TextView with id name.
                    rowView = inflater.inflate(R.layout.subsubcat_list_item_main, null);

                    // Hold the view objects in an object,
                    // so they don't need to be re-fetched 
                    sqView = new SubSubCatView();
                    sqView.subsubcat_name = (TextView) rowView.findViewById(R.id.name);

                    // Cache the view objects in the tag,
                    // so they can be re-accessed later
                    rowView.setTag(sqView);
            } else {
                    // A recycled row was inflated above, so its tag is always the holder set
                    // there.
                    sqView = (SubSubCatView) rowView.getTag();
            }

            // Overwritten on every call, so it holds only the item bound most recently.
            aktSubCategory = subCategories.get(position);
            // The ID travels with the row holder, so the bound row carries its item's ID alongside
            // the shown name.
            sqView.subsubcat_id= aktSubCategory.getID();
            sqView.subsubcat_name.setText(aktSubCategory.getName());

            return rowView;
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            SubSubCatView sqView;
            if (rowView == null) {
                    // Get a new instance of the row layout view
                    LayoutInflater inflater = activity.getLayoutInflater();
                    rowView = inflater.inflate(R.layout.subsubcat_list_item, null);

                    // Hold the view objects in an object,
                    // so they don't need to be re-fetched 
                    sqView = new SubSubCatView();
                    sqView.subsubcat_name = (TextView) rowView.findViewById(R.id.name);

                    // Cache the view objects in the tag,
                    // so they can be re-accessed later
                    rowView.setTag(sqView);
            } else {
                    sqView = (SubSubCatView) rowView.getTag();
            }

            aktSubCategory = subCategories.get(position);
            sqView.subsubcat_id= aktSubCategory.getID();
            sqView.subsubcat_name.setText(aktSubCategory.getName());

            return rowView;
    }

    /**
     * Cache of the children views for a row
     * 
     */
    protected static class SubSubCatView {

            protected TextView subsubcat_name;
            protected String subsubcat_id;
    }
}
