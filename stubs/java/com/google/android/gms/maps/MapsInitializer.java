// Stand-in for Play services' com.google.android.gms.maps.MapsInitializer. It keeps the
// application Context that BitmapDescriptorFactory decodes resources with; a MapView also
// initializes it, as the real maps module does.
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {

    private static Context context;

    /**
     * Returns 0, Play services' ConnectionResult.SUCCESS.
     */
    public static synchronized int initialize(Context context) {
        MapsInitializer.context = context.getApplicationContext();
        return 0;
    }

    /**
     * Not in the real API: the Context given to initialize, or null before it.
     */
    public static synchronized Context getContext() {
        return context;
    }
}
