/* Stand-in for Google sign-in (needs Google Play services): starts the account chooser. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .setPackage("com.google.android.gms")
                .putExtra("serverClientId", options.serverClientId);
    }
}
