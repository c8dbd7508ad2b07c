/*
 * Plays the grow animation on the gallery item just selected and clears the animation on the one
 * selected before it, which lastView remembers. Failures in either step are swallowed, and
 * lastView is updated regardless.
 */
package com.dalravan.TouristInformator;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

public class GallerySelectListener implements AdapterView.OnItemSelectedListener {

	private Animation grow = null;
	private View lastView = null;
	public GallerySelectListener(Context c) {
		grow = AnimationUtils.loadAnimation(c, R.anim.grow);
	}
 
    public void onItemSelected(AdapterView<?> parent, View v, 
    	int position, long id)  {
    	try {
    		if (lastView != null) {
    			lastView.clearAnimation();
    		}
    	} catch (Exception e) {
    	}
    		
    	
    	try {  
    		v.startAnimation(grow);    		
    	} catch (Exception e) {
    	}
    	
    	lastView = v;
	}
 
    public void onNothingSelected(AdapterView<?> parent) {
    }
 
}
