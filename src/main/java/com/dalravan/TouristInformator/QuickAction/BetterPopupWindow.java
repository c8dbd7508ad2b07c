package com.dalravan.TouristInformator.QuickAction;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dalravan.TouristInformator.R;

/**
 * A popup tied to an anchor view. Subclasses build their content in onCreate with setContentView;
 * onCreate runs each time the popup is shown. Touching outside closes it.
 */
public abstract class BetterPopupWindow {

	protected final View anchor;
	private final PopupWindow window;

	public BetterPopupWindow(View anchor) {
		this.anchor = anchor;
		window = new PopupWindow(anchor.getContext());
	}

	/** Builds the content; must call setContentView. */
	protected abstract void onCreate();

	public void setContentView(View root) {
		window.setContentView(root);
	}

	/** Shows the popup just below the anchor, its left edge at the anchor's. */
	public void showLikePopDownMenu() {
		onCreate();
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background is needed for outside touches to close the window.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setAnimationStyle(R.style.Animations_PopDownMenu_Center);
		window.showAsDropDown(anchor);
	}

	public void dismiss() {
		window.dismiss();
	}
}
