// Stand-in for Play services' com.google.android.gms.location.places.Place (an interface there too).
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * The real Place has more getters, such as getId.
 */
public interface Place {

    CharSequence getName();

    CharSequence getAddress();

    LatLng getLatLng();
}
