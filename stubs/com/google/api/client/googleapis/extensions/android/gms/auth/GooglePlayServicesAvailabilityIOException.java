// Stand-in for google-api-client-android's GooglePlayServicesAvailabilityIOException (see GoogleAccountCredential):
// Google Play services are missing or out of date; the code says which (a ConnectionResult code).
package com.google.api.client.googleapis.extensions.android.gms.auth;

import java.io.IOException;

public class GooglePlayServicesAvailabilityIOException extends IOException {

    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityIOException(String message, int connectionStatusCode) {
        super(message);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
