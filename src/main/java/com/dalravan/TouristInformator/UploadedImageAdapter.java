/*
 * Supplies gallery cells for a list of image file paths. Each cell shows a subsampled image of one
 * path and a trash icon. Tapping the icon removes that index from ShowUnitate's
 * uploadedImagesArray, then refreshes that activity's adapter. Image views built by getView are
 * kept by position so getItem can return them. The cell count comes from Resources, so it follows
 * removals only when Resources is that same list.
 */
package com.dalravan.TouristInformator;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalravan.TouristInformator.ImageManager.ManagedImageView;

import java.util.ArrayList;
import java.util.List;

public class UploadedImageAdapter extends BaseAdapter {
	
	Context Con;
	ArrayList<String> Resources;
    /**
     * Views by position, padded with nulls as needed; an entry stays null until its cell is built
     * from a non-blank path.
     */
    List<ManagedImageView> views;
    
    public UploadedImageAdapter(Context context, ArrayList<String> resources) {
    	this.Con = context;
    	this.Resources = resources;
    	// Only sets the initial capacity; the list itself starts empty.
    	views = new ArrayList<ManagedImageView>(resources.size());
    }
	
	public int getCount() {
		// Count follows the path list, not views, so every path gets a cell whether or not its
		// view has been built.
		return Resources.size();
	}

	public Object getItem(int position) {

		// Gives null for positions not yet built or whose path is blank.
		return position < views.size() ? views.get(position) : null;
	}

	public long getItemId(int position) {
		// The position is used as the id, so ids shift when an earlier path is removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		try
		{
            // Density converts the dp sizes below to pixels; for example 200 at density 1.5 gives
            // 300 pixels.
            float scale = Con.getResources().getDisplayMetrics().density;

			// A new view is built on every call; convertView is not reused.
			ManagedImageView img = new ManagedImageView(Con);
			img.setBackgroundResource(R.drawable.gallery_background);
	        // A blank path leaves the framed view without an image and not recorded in views.
	        if( !Resources.get(position).trim().equals("") )
	        {

	        	int _scale = 1;
	        	BitmapFactory.Options _opt = new BitmapFactory.Options();
				_opt.inJustDecodeBounds = true;
				// With inJustDecodeBounds only outWidth and outHeight are filled; no pixels are
				// decoded.
				BitmapFactory.decodeFile(Resources.get(position), _opt);
				// Resample a nicer image if the image is larger. Limit the number of pixels.
				while ( _opt.outWidth*_opt.outHeight * (1 / Math.pow(_scale, 2)) >  30000 ) _scale++;
				// Example: 400x300 = 120000 px. At _scale 2 that is 30000, not above the limit, so
				// the loop stops at 2 and subsampling is 1. Images of at most 30000 px are shown
				// at full size.
				if (_scale > 1) {
					// now sample the image
					img.setSubsampling( _scale - 1 );
				}
				img.setImage(Resources.get(position));
				// Kept at its position, so getItem's position indexes Resources.
				while (views.size() <= position) views.add(null);
				views.set(position, img);
	
	        }
			final RelativeLayout layout = new RelativeLayout(Con);

	        Gallery.LayoutParams lp = new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.FILL_PARENT);
	        layout.setLayoutParams(lp);
	        // The image box is fixed at 200 by 150 dp whatever the picture's proportions.
	        img.setLayoutParams(new RelativeLayout.LayoutParams((int) (200 * scale), (int) (150 * scale)));
	        layout.setGravity(Gravity.CENTER);
	        final ImageView imgTrash = new ImageView(Con);
	        
	        RelativeLayout llTrash = new RelativeLayout(Con);
	        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams( (int) (40 * scale), (int) (40 * scale));
	        		
	        imgTrash.setLayoutParams(rlp);
	        llTrash.setGravity(Gravity.RIGHT);
	        llTrash.addView(imgTrash);
	        
	        imgTrash.setImageResource(R.drawable.trash);
	        // The tag holds this cell's position so the click handler knows which path to remove.
	        imgTrash.setTag(position);
	        imgTrash.setOnClickListener(new View.OnClickListener(){
	        	
	        	
	        	public void onClick(View v) {
	        		if(v.getTag() != null){
	        			// intValue() selects remove(int), so an index is removed; a boxed Integer
	        			// would call remove(Object) instead.
	        			ShowUnitate.getInstance().uploadedImagesArray.remove(((Integer) v.getTag()).intValue());
	        			ShowUnitate.getInstance().uplAdapter.notifyDataSetChanged();
	        			if(ShowUnitate.getInstance().uploadedImagesArray.size() == 0){
	        				// Hides the gallery once the last path has been removed.
	        				ShowUnitate.getInstance().ShowGallery(View.GONE);
	        			}
	        		}
	        	}
	        });
	
	        layout.addView(img);
	        layout.addView(llTrash);
	        
	    	// The trash container spans the image width, so its right gravity puts the icon at the
	    	// image's right edge.
	    	llTrash.setLayoutParams(new RelativeLayout.LayoutParams((int) (200 * scale), RelativeLayout.LayoutParams.FILL_PARENT));

	        return layout;

		}
		catch( Exception ex ){ ex.printStackTrace(); }
        // Any failure while building a cell is printed and replaced by an empty view, so one bad
        // path does not stop the other cells.
        return(new View(Con));
	}

}
