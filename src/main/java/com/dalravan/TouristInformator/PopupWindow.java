package com.dalravan.TouristInformator;

import android.app.Activity;
import android.os.Bundle;

/**
 * Only shows popup_content; it reads no extras and returns no result.
 */
public class PopupWindow extends Activity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_content);
    }
}
