package com.dalravan.TouristInformator;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part: Robolectric's own TabActivity shadow hands out a TabHost of its own, while Android's
 * TabActivity uses the layout's @android:id/tabhost. This shadow leaves TabActivity's code as it is.
 */
@Implements(TabActivity.class)
public class ShadowLayoutTabActivity extends ShadowActivity {
}
