/* Stand-in for the Facebook sign-in SDK, which no registry here serves: only what the app calls. */
package com.facebook;

public final class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }
}
