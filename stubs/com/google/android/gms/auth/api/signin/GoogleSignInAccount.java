// Stand-in for Play services' GoogleSignInAccount (no Google sign-in here). Obfuscated getters kept
// as the app calls them: l() getAccount, m() getEmail, n() getDisplayName.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    private final String email;
    private final String displayName;

    public GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public Account l() {
        return new Account(email, "com.google");
    }

    public String m() {
        return email;
    }

    public String n() {
        return displayName;
    }
}
