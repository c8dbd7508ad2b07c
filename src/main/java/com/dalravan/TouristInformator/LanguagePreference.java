/*
 * A ListPreference whose summary shows the currently chosen entry and is redrawn as soon as the
 * value is set.
 */
package com.dalravan.TouristInformator;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

  public class LanguagePreference extends ListPreference {
	  Context _con;
	  
      public LanguagePreference(Context context) {
            this(context, null);
            
            // Runs after the two-argument constructor, so the context is kept only when this
            // one-argument form is used.
            _con=context;
      }

      public LanguagePreference(Context context, AttributeSet attrs) {
            super(context, attrs);
      }


    // formats the summary with the currently selected entry
    @Override
	public CharSequence getSummary() {
        // With a summary of "Language: %s" and "English" selected, this returns "Language:
        // English"; if either is missing, it returns null.
        final CharSequence lang = getEntry();
        CharSequence sum = super.getSummary();
        return sum == null || lang == null ? null : String.format(
                sum.toString(), lang);
    }
    @Override
    public void setValue(final String value) {
        super.setValue(value);
        // Makes the preference screen redraw this item, so the summary shows the new entry right
        // away.
        notifyChanged();
    }

   
}
