/* Stand-in for the Places SDK (not served here): one search suggestion. */
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

public abstract class AutocompletePrediction {
    public abstract SpannableString getFullText(CharacterStyle matchStyle);
}
