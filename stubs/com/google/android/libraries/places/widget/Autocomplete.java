/*
 * Stand-in for the Places SDK (not served here). The intent opens the stand-in's search screen,
 * AutocompleteActivity, which answers the caller's request code with a result intent that carries
 * the chosen Place under EXTRA_PLACE.
 */
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {
    public static final String EXTRA_PLACE = "places/selected_place";

    public static Place getPlaceFromIntent(Intent intent) {
        Place place = intent.getParcelableExtra(EXTRA_PLACE);
        if (place == null) throw new IllegalArgumentException("The intent holds no place");
        return place;
    }

    public static class IntentBuilder {
        private final Intent intent = new Intent();

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            intent.putExtra("mode", mode.name());
            ArrayList<String> names = new ArrayList<>();
            for (Place.Field field : fields) names.add(field.name());
            intent.putStringArrayListExtra("fields", names);
        }

        public IntentBuilder setCountry(String country) {
            // Never read by the search screen; results are not limited by country.
            intent.putExtra("country", country);
            return this;
        }

        public IntentBuilder setLocationRestriction(RectangularBounds bounds) {
            // Keeps only whether bounds were given; the corners are dropped.
            intent.putExtra("restricted", bounds != null);
            return this;
        }

        public Intent build(Context context) {
            return new Intent(intent).setClass(context, AutocompleteActivity.class);
        }
    }
}
