package com.dalravan.TouristInformator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part that Robolectric lacks: Android's LocalActivityManager, which creates a tab's
 * activity from the tab's Intent, with the TabActivity as its parent and its window as container (so no
 * title of its own), and shows it in the tab content.
 */
public final class Host {
	private static final Map<String, Activity> started = new HashMap<String, Activity>();

	private Host() {
	}

	/**
	 * Starts the launcher's current tab and, as Android does, creates each tab's activity when the tab
	 * becomes current, before the TabActivity hears of the change.
	 */
	public static void install(final TouristInformator tabActivity) {
		TabHost tabs = tabActivity.getTabHost();
		showIndicators(tabActivity);
		tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				show(tabActivity, tabId);
				tabActivity.onTabChanged(tabId);
			}
		});
		show(tabActivity, tabActivity.getTabHost().getCurrentTabTag());
	}

	/** Robolectric's TabHost keeps the tab indicators as its own children: Android shows them in the TabWidget. */
	public static void showIndicators(TabActivity tabActivity) {
		TabHost tabs = tabActivity.getTabHost();
		List<View> indicators = new ArrayList<View>();
		for (int i = 0; i < tabs.getChildCount(); i++)
			if (tabs.getChildAt(i).findViewById(android.R.id.tabcontent) == null)
				indicators.add(tabs.getChildAt(i));
		for (View indicator : indicators) {
			tabs.removeView(indicator);
			indicator.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
			tabs.getTabWidget().addView(indicator);
		}
	}

	/** The activity of the current tab. */
	public static Activity current(TabActivity tabActivity) {
		return started.get(System.identityHashCode(tabActivity) + "/" + tabActivity.getTabHost().getCurrentTabTag());
	}

	private static Activity show(TabActivity tabActivity, String tag) {
		TabHost tabs = tabActivity.getTabHost();
		tabs.getTabWidget().setCurrentTab(tabs.getCurrentTab());
		String key = System.identityHashCode(tabActivity) + "/" + tag;
		Activity child = started.get(key);
		if (child == null) {
			Intent intent = Shadow.<ShadowTabHost.ShadowTabSpec>extract(shadowOf(tabs).getSpecByTag(tag))
					.getContentAsIntent();
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent);
			child = controller.get();
			shadowOf(child).setParent(tabActivity);
			child.getWindow().setContainer(tabActivity.getWindow());
			controller.create().start().postCreate(null).resume();
			started.put(key, child);
		}
		FrameLayout content = (FrameLayout) tabActivity.findViewById(android.R.id.tabcontent);
		content.removeAllViews();
		View decor = child.getWindow().getDecorView();
		if (decor.getParent() != null)
			((ViewGroup) decor.getParent()).removeView(decor);
		content.addView(decor);
		return child;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
