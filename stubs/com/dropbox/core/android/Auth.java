// Stand-in for dropbox-core-sdk's com.dropbox.core.android.Auth, the Dropbox sign-in. The real one hands the sign-in
// to the Dropbox app or Dropbox's web page through its AuthActivity (and needs the Kotlin runtime), none of which runs
// here. This one signs in at the token endpoint of the stand-in cloud server named by the system property
// cloud.rootUrl (cloudstandin.CloudStandInServer) and keeps the token it hands back for getOAuth2Token(), which the
// app stores; with no server set or reachable, the sign-in ends without a token, as when the user backs out of it.
package com.dropbox.core.android;

import android.content.Context;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.jackson2.JacksonFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Auth {

    private static String oauth2Token;

    public static void startOAuth2Authentication(Context context, String appKey) {
        oauth2Token = null;
        String rootUrl = System.getProperty("cloud.rootUrl");
        if (rootUrl == null) {
            return;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(rootUrl + "oauth2/token").openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(("grant_type=authorization_code&client_id=" + appKey).getBytes(StandardCharsets.UTF_8));
            oauth2Token = (String) JacksonFactory.getDefaultInstance()
                    .fromInputStream(connection.getInputStream(), GenericJson.class).get("access_token");
        } catch (IOException e) {
            oauth2Token = null;
        }
    }

    /** The token of the last sign-in, or null when it gave none. */
    public static String getOAuth2Token() {
        return oauth2Token;
    }
}
