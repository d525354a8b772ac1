// Stand-in for Play services' com.google.android.gms.common.GooglePlayServicesRepairableException.
// The stand-ins never throw it.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

    /**
     * Message only; the real exception also takes a status code and an Intent.
     */
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
