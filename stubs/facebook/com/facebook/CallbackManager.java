/* Stand-in for the Facebook sign-in SDK, which no registry here serves: only what the app calls. */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /** The stand-in signs in without a login screen, so no activity result belongs to it. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
