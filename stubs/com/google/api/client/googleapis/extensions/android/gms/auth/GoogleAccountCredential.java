// Stand-in for google-api-client-android's GoogleAccountCredential (no Google accounts here); the
// code also names it A2.GoogleAccountCredential and auth.DriveCredential (callers point here).
// It takes the account and scopes but keeps neither: the Drive stand-in keeps files on this
// machine and sends no requests, so there is nothing to authorize and no tokens.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer {
    private GoogleAccountCredential() {
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential();
    }

    public GoogleAccountCredential setSelectedAccount(Account account) {
        return this;
    }

    /**
     * Leaves the request unchanged, while the real credential adds an OAuth2 Authorization header.
     */
    @Override
    public void initialize(HttpRequest request) {
    }
}
