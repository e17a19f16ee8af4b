// Stand-in for the Places SDK (the versions served have none of the members the app calls).
package com.google.android.libraries.places.api;

import android.content.Context;

/** Places stand-in: remembers that it was initialised with a key. */
public final class Places {
    private static String apiKey;

    private Places() {
    }

    /**
     * Only stores the key, so a null key leaves isInitialized false.
     */
    public static synchronized void initialize(Context context, String key) {
        apiKey = key;
    }

    public static synchronized boolean isInitialized() {
        return apiKey != null;
    }
}
