/* Stand-in for the AdMob SDK, which no registry here serves: plain ads that load at once, only what the app calls. */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
