// Stand-in for Play services' GoogleSignInClient (no Google sign-in here). The sign-in intent names
// no real screen: the result that comes back to onActivityResult stands for the user's choice, and
// GoogleSignIn.getSignedInAccountFromIntent turns it into the local test account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.setPackage(context.getPackageName());
        return intent;
    }
}
