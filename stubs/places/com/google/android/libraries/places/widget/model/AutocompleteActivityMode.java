// Stand-in for the Places SDK (the versions served have none of the members the app calls).
package com.google.android.libraries.places.widget.model;

/** Places stand-in: how the picker is shown. */
public enum AutocompleteActivityMode { OVERLAY, FULLSCREEN }
