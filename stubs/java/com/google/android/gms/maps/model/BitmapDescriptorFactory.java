// Stand-in for Play services' com.google.android.gms.maps.model.BitmapDescriptorFactory. Like the
// real one it needs the maps to be initialized first (MapsInitializer.initialize or a MapView),
// and it fails on a resource that is not a decodable bitmap.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.MapsInitializer;

/**
 * Only fromResource here; the real factory also has defaultMarker, fromBitmap and more.
 */
public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        Context context = MapsInitializer.getContext();
        if (context == null) {
            throw new IllegalStateException("IBitmapDescriptorFactory is not initialized");
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        if (bitmap == null) {
            throw new IllegalArgumentException("Failed to decode image resource " + resourceId);
        }
        return new BitmapDescriptor(bitmap);
    }
}
