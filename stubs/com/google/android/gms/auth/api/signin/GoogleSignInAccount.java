// Stand-in for com.google.android.gms:play-services-auth (sign-in needs Google's services, which
// these machines lack): a local account, known by the name typed on the stand-in's sign-in screen.
package com.google.android.gms.auth.api.signin;

/**
 * An account signed in on this device.
 */
public class GoogleSignInAccount {
    private final String displayName;

    GoogleSignInAccount(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
