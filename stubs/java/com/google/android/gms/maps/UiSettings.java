// Stand-in for Play services' com.google.android.gms.maps.UiSettings. The map stand-in draws
// nothing, so the settings do nothing.
package com.google.android.gms.maps;

public final class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
