/* Stand-in for the Facebook sign-in SDK, which no registry here serves: only what the app calls. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
