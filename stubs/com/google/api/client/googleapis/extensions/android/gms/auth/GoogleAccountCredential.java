// Stand-in for google-api-client-android's GoogleAccountCredential, which needs Google Play services (not served
// here and not runnable under Robolectric). It holds the Google account that the user picked from Android's
// AccountManager and plugs into the real API clients as their HttpRequestInitializer. It asks no one for an
// OAuth token and invents none: requests go out without one (the cloud jobs run against a stand-in server).
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.util.BackOff;

import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer {

    public static final String ACCOUNT_TYPE = "com.google";

    private String selectedAccountName;

    /** The scopes would go into a token request; none is made here. */
    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential();
    }

    /** The back-off would pace token requests; none is made here. */
    public GoogleAccountCredential setBackOff(BackOff backOff) {
        return this;
    }

    public GoogleAccountCredential setSelectedAccountName(String accountName) {
        selectedAccountName = accountName;
        return this;
    }

    public String getSelectedAccountName() {
        return selectedAccountName;
    }

    /** Android's account chooser over the Google accounts in AccountManager; its result holds KEY_ACCOUNT_NAME. */
    public Intent newChooseAccountIntent() {
        Account selected = selectedAccountName == null ? null : new Account(selectedAccountName, ACCOUNT_TYPE);
        return AccountManager.newChooseAccountIntent(selected, null, new String[] {ACCOUNT_TYPE}, null, null, null, null);
    }

    /** No token to add: the request goes out as the client built it. */
    @Override
    public void initialize(HttpRequest request) {
    }
}
