// Stand-in for the Places SDK (the versions served have none of the members the app calls).
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Places stand-in. The picker Intent carries the asked fields and countries; whoever plays the
 * picker (a test, or the start) answers with an Intent holding the chosen Place under EXTRA_PLACE.
 */
public final class Autocomplete {
    public static final String ACTION = "com.google.android.libraries.places.AUTOCOMPLETE";
    public static final String EXTRA_PLACE = "place";

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_PLACE);
    }

    public static class IntentBuilder {
        private final Intent intent = new Intent(ACTION);

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            intent.putExtra("mode", mode.name());
            ArrayList<String> names = new ArrayList<>();
            for (Place.Field field : fields)
                names.add(field.name());
            intent.putStringArrayListExtra("fields", names);
        }

        public IntentBuilder setCountries(List<String> countries) {
            intent.putStringArrayListExtra("countries", countries == null ? null : new ArrayList<>(countries));
            return this;
        }

        /**
         * Ignores the context and hands back the same Intent each call, whereas the SDK builds one
         * aimed at its own picker activity.
         */
        public Intent build(Context context) {
            return intent;
        }
    }
}
