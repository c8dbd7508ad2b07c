/*
 * Feeds an ExpandableListView from a groups list and a parallel list of child lists. It has the
 * same shape CategoriesHandler produces. Group rows show a Category name. Child rows show a
 * SubCategory name with a red or green download icon, chosen each time the row is drawn. Every row
 * view is tagged with its item so click handlers can recover it.
 */
package com.dalravan.TouristInformator.categories;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravan.TouristInformator.MainPage;
import com.dalravan.TouristInformator.R;
import com.dalravan.TouristInformator.Utils;

import java.util.ArrayList;

public class EntryAdapter extends BaseExpandableListAdapter {
	 
    private Activity activity;
    private ArrayList<CategoriesItem> groups;
    private ArrayList<ArrayList<CategoriesItem>> childs;
 
    public EntryAdapter(Activity activity,ArrayList<CategoriesItem> _groups, ArrayList<ArrayList<CategoriesItem>> _childs) {
        this.activity = activity;
        groups=_groups;
        childs=_childs;
    }
 
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        CategoriesItem row = (CategoriesItem) getChild(groupPosition, childPosition);
        // A new row is inflated on every call.
        View rowView= activity.getLayoutInflater().inflate(R.layout.list_item_subcategory, null);
        TextView tv=(TextView)rowView.findViewById(R.id.list_item_entry_title);
        // The cast requires every child to be a SubCategory; any other item throws
        // ClassCastException.
        tv.setText(((SubCategory) row).getSubCategName());
        ImageView iv=(ImageView)rowView.findViewById(R.id.cityDownload);
        // An empty result from Utils.OfflineCityExists shows the red icon; any other result shows
        // the green one.
        if (Utils.OfflineCityExists(((SubCategory) row).getSubCategID(),MainPage.getInstance().GlobalVariables.getLanguage()).equalsIgnoreCase(""))
         iv.setImageResource(R.drawable.download_red);
        else 
        	 iv.setImageResource(R.drawable.download_green);
        // Listeners read the item back from the tag instead of looking it up by position.
        rowView.setTag(row);
        return rowView;
    }
 
    public int getChildrenCount(int i) {
        // Needs one child list per group; a shorter childs list throws IndexOutOfBoundsException.
        return childs.get(i).size();
    }
 
    public int getGroupCount() {
        return groups.size();
    }
 
    public boolean isChildSelectable(int groupPosition, int childPosition) {       
        return true;
    }
 
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        CategoriesItem row = (CategoriesItem) getGroup(groupPosition);
        View rowView= activity.getLayoutInflater().inflate(R.layout.list_item_category, null);
        TextView tv=(TextView)rowView.findViewById(R.id.list_item_section_text);
        // The cast requires every group to be a Category.
        tv.setText(((Category) row).getCategName());
        rowView.setTag(row);
        return rowView;
    }
 
    public long getChildId(int groupPosition, int childPosition) {
        // Child IDs are only positions, so they are unique within one group, not across groups.
        return childPosition;
    }
 
    public Object getChild(int groupPosition, int childPosition) {
        return childs.get(groupPosition).get(childPosition);
    }
 
    public boolean hasStableIds() {
        return true;
    }
 
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
 
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

}
