/* Stand-in for the Facebook sign-in SDK, which no registry here serves: only what the app calls. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
