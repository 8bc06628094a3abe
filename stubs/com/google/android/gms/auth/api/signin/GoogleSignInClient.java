// Stand-in for com.google.android.gms:play-services-auth (sign-in needs Google's services, which
// these machines lack): the client that gives the intent of the stand-in's sign-in screen.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

/**
 * Client for signing in from one activity.
 */
public class GoogleSignInClient {
    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * Intent for SignInActivity; start it for a result and pass the result to
     * GoogleSignIn.getSignedInAccountFromIntent.
     */
    public Intent getSignInIntent() {
        return new Intent(activity, SignInActivity.class);
    }
}
