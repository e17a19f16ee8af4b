// Stand-in for the Places SDK (the versions served have none of the members the app calls).
package com.google.android.libraries.places.api.model;

import java.util.List;

/** Places stand-in: the parts of a place's address. */
public final class AddressComponents {
    private final List<AddressComponent> components;

    /**
     * The SDK creates these through newInstance instead.
     */
    public AddressComponents(List<AddressComponent> components) {
        this.components = components;
    }

    public List<AddressComponent> asList() {
        return components;
    }
}
