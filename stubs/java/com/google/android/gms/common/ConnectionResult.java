/*
 * Stand-in for Google Play services' ConnectionResult, which cannot run here: why a
 * GoogleApiClient could not connect. The stand-in client always connects, so none is made.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
