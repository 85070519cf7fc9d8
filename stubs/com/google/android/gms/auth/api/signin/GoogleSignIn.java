// Stand-in for Play services' GoogleSignIn (no Google sign-in here). Signing in gives a local test
// account (TEST_EMAIL, or the "authAccount" extra of the result intent when a test sets one); it
// then stays the last signed-in account for this process, as the real one does per device.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static final String TEST_EMAIL = "test.user@localhost";
    public static final String EXTRA_ACCOUNT = "authAccount";

    static volatile GoogleSignInAccount signedIn;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            // Play services fails this task with an ApiException instead.
            return new Task<GoogleSignInAccount>(null, new Exception("sign-in canceled"));
        }
        String email = data.getStringExtra(EXTRA_ACCOUNT);
        if (email == null || email.isEmpty()) email = TEST_EMAIL;
        // Display name is the text before '@' (test.user); Play services uses the profile name.
        GoogleSignInAccount account = new GoogleSignInAccount(email, email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@')));
        signedIn = account;
        return new Task<GoogleSignInAccount>(account, null);
    }
}
