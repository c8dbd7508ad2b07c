package com.dalravan.TouristInformator.QuickAction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalravan.TouristInformator.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup with a row of action items (icon and title, layout action_item) pointing at the view it
 * is shown for (layout quickaction). It opens above the anchor when there is more room above,
 * otherwise below, and closes when an item is clicked or the user touches outside.
 */
public class QuickAction {

	/** setAnimStyle: grows from the arrow's left, right or centre, or (auto) by where the anchor is. */
	private static final int ANIM_GROW_FROM_LEFT = 1;
	private static final int ANIM_GROW_FROM_RIGHT = 2;
	private static final int ANIM_GROW_FROM_CENTER = 3;
	private static final int ANIM_AUTO = 4;

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final Context context;
	private final LayoutInflater inflater;
	private final PopupWindow window;
	private final View root;
	private final ViewGroup tracks;
	private final ImageView arrowUp;
	private final ImageView arrowDown;
	private final List<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener listener;
	private int animStyle = ANIM_AUTO;

	public QuickAction(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		root = inflater.inflate(R.layout.quickaction, null);
		tracks = (ViewGroup) root.findViewById(R.id.tracks);
		arrowUp = (ImageView) root.findViewById(R.id.arrow_up);
		arrowDown = (ImageView) root.findViewById(R.id.arrow_down);

		window = new PopupWindow(context);
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background is needed for outside touches to close the window.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setContentView(root);
	}

	/**
	 * Appends an item; its position is the number of items added before it.
	 */
	public void addActionItem(ActionItem action) {
		actionItems.add(action);
		final int pos = actionItems.size() - 1;
		final int actionId = action.getActionId();

		View item = inflater.inflate(R.layout.action_item, tracks, false);
		ImageView icon = (ImageView) item.findViewById(R.id.iv_icon);
		TextView title = (TextView) item.findViewById(R.id.tv_title);
		if (action.getIcon() != null)
			icon.setImageDrawable(action.getIcon());
		else
			icon.setVisibility(View.GONE);
		if (action.getTitle() != null)
			title.setText(action.getTitle());
		else
			title.setVisibility(View.GONE);

		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null)
					listener.onItemClick(QuickAction.this, pos, actionId);
				window.dismiss();
			}
		});
		item.setFocusable(true);
		item.setClickable(true);
		tracks.addView(item);
	}

	public ActionItem getActionItem(int index) {
		return actionItems.get(index);
	}

	/** One of 1 (from left), 2 (from right), 3 (from centre), 4 (auto, the default). */
	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the popup centred on the anchor, kept inside the screen, with the arrow at the
	 * anchor's centre.
	 */
	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
				location[1] + anchor.getHeight());

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		boolean onTop = anchorRect.top > screenHeight - anchorRect.bottom;

		ImageView arrow = onTop ? arrowDown : arrowUp;
		arrow.setVisibility(View.VISIBLE);
		(onTop ? arrowUp : arrowDown).setVisibility(View.GONE);

		root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int rootWidth = root.getMeasuredWidth();
		int rootHeight = root.getMeasuredHeight();

		int xPos = Math.max(0, Math.min(anchorRect.centerX() - rootWidth / 2, screenWidth - rootWidth));
		int yPos = onTop ? anchorRect.top - rootHeight : anchorRect.bottom;

		ViewGroup.MarginLayoutParams arrowParams = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
		arrowParams.leftMargin = anchorRect.centerX() - xPos - arrow.getMeasuredWidth() / 2;
		arrow.setLayoutParams(arrowParams);

		window.setAnimationStyle(animationStyle(anchorRect.centerX(), screenWidth, onTop));
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	private int animationStyle(int anchorX, int screenWidth, boolean onTop) {
		int style = animStyle;
		if (style == ANIM_AUTO) {
			if (anchorX <= screenWidth / 4)
				style = ANIM_GROW_FROM_LEFT;
			else if (anchorX >= screenWidth * 3 / 4)
				style = ANIM_GROW_FROM_RIGHT;
			else
				style = ANIM_GROW_FROM_CENTER;
		}
		switch (style) {
		case ANIM_GROW_FROM_LEFT:
			return onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left;
		case ANIM_GROW_FROM_RIGHT:
			return onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right;
		default:
			return onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center;
		}
	}
}
