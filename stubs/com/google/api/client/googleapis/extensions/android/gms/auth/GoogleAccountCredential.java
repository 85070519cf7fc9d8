// Stand-in for google-api-client-android's GoogleAccountCredential (no Google accounts here); the
// code also names it A2.GoogleAccountCredential and auth.DriveCredential (callers point here).
// It holds the chosen account and scopes and marks each request with the account; there are no
// tokens, since the Drive stand-in keeps files on this machine.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GoogleAccountCredential implements HttpRequestInitializer {
    private final Context context;
    private final List<String> scopes;
    private Account selectedAccount;

    private GoogleAccountCredential(Context context, Collection<String> scopes) {
        this.context = context;
        this.scopes = new ArrayList<String>(scopes);
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential(context, scopes);
    }

    public GoogleAccountCredential setSelectedAccount(Account account) {
        selectedAccount = account;
        return this;
    }

    public Account getSelectedAccount() {
        return selectedAccount;
    }

    public String getSelectedAccountName() {
        return selectedAccount == null ? null : selectedAccount.name;
    }

    public List<String> getScopes() {
        return scopes;
    }

    @Override
    public void initialize(HttpRequest request) {
        if (selectedAccount != null) request.getHeaders().set("X-Account", selectedAccount.name);
    }
}
