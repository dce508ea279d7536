// Stand-in for the ads service's AdRequest (the service is not rebuilt and its package is not
// served here): only the members that the app calls.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
