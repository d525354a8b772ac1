// Stand-in for Play services' com.google.android.gms.maps.model.BitmapDescriptor: holds the
// decoded bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Not in the real API. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
