/* Stand-in for the Facebook sign-in SDK, which no registry here serves: only what the app calls. */
package com.facebook;

/** The stand-in's token never changes after sign-in, so a tracker is only started and stopped. */
public abstract class AccessTokenTracker {
    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
    }

    public void stopTracking() {
    }
}
