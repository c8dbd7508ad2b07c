/*
 * The bar works in offsets from MIN: it runs from 0 to max - MIN, and the value is progress + MIN.
 * onSetInitialValue loads the stored or default value, onBindView moves the bar and label to it,
 * and onProgressChanged lets the change listener accept or reject each move before storing it.
 */
package com.dalravan.TouristInformator;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Integer preference set with a seek bar in the list itself (layout seek_bar_preference), used for
 * the perimeter in km. The default comes from android:defaultValue and the top from android:max
 * (50 when missing); the lowest value is 1. Every move is stored at once.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	private static final int MIN = 1;

	private final int max;
	private int value = MIN;
	private TextView valueText;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// android:max is read from the raw attributes because Preference does not parse it.
		max = attrs.getAttributeIntValue(ANDROID_NS, "max", 50);
		setLayoutResource(R.layout.seek_bar_preference);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, MIN);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		if (restorePersistedValue) {
			// When nothing is stored yet, getPersistedInt returns the current value, MIN.
			value = getPersistedInt(value);
		} else {
			value = (Integer) defaultValue;
			persistInt(value);
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		ViewGroup container = (ViewGroup) view.findViewById(R.id.seekBarPrefBarContainer);
		SeekBar bar = (SeekBar) container.getChildAt(0);
		valueText = (TextView) view.findViewById(R.id.seekBarPrefValue);
		// The listener is removed while the bar is set, so setProgress does not go through
		// onProgressChanged and store the value again. For example, max 50 and value 10 give a bar
		// max of 49 and a progress of 9.
		bar.setOnSeekBarChangeListener(null);
		bar.setMax(max - MIN);
		bar.setProgress(value - MIN);
		bar.setOnSeekBarChangeListener(this);
		valueText.setText(String.valueOf(value));
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress 0 gives the lowest value, 1.
		int newValue = progress + MIN;
		// A rejected move puts the bar back at the stored value and keeps both the label and the
		// stored value unchanged.
		if (!callChangeListener(newValue)) {
			seekBar.setProgress(value - MIN);
			return;
		}
		value = newValue;
		valueText.setText(String.valueOf(value));
		persistInt(value);
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
