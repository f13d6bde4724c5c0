/* Stand-in for the Facebook sign-in SDK, which no registry here serves: only what the app calls. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * Gives null until sdkInitialize has run, whereas the real SDK throws when it is not
     * initialized.
     */
    public static Context getApplicationContext() {
        return applicationContext;
    }
}
