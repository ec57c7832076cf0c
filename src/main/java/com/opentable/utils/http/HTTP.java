/*
 * Performs one blocking HTTP request over HttpURLConnection and returns the response body as text.
 * Each public method turns its url into a string with toString() and passes it to exchange. That
 * method sets the verb, per-URL timeouts and headers, writes any body, then reads the response. A
 * status outside 200 to 299 becomes an IOException carrying the status, the URL and the error
 * body. The connection is disconnected however the call ends.
 */
package com.opentable.utils.http;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.opentable.Constants;
import com.opentable.OpenTableApplication;
import com.opentable.accountmanager.LoginManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * One blocking HTTP exchange with the web service; answers the body as text. An answer outside
 * 2xx is thrown as an IOException. With invokeAuth the signed-in diner's token goes along.
 */
public class HTTP {

    public String get(Object url, boolean invokeAuth) throws IOException {
        return exchange(url.toString(), "GET", invokeAuth, null, null);
    }

    public String post(Object url, List<NameValuePair> form, boolean invokeAuth) throws IOException {
        // The form pairs are URL-encoded as UTF-8; exchange then sends the entity's content type
        // as Content-Type.
        return exchange(url.toString(), "POST", invokeAuth, null, new UrlEncodedFormEntity(form, "UTF-8"));
    }

    public String post(Object url, boolean invokeAuth, Header[] headers, HttpEntity body) throws IOException {
        return exchange(url.toString(), "POST", invokeAuth, headers, body);
    }

    private String exchange(String url, String method, boolean invokeAuth, Header[] headers, HttpEntity body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(HttpConfigurations.getConnectionTimeoutForUrl(url));
            connection.setReadTimeout(HttpConfigurations.getReadTimeoutForUrl(url));
            connection.setRequestProperty("Accept", "application/json");
            if (invokeAuth) {
                String token = userToken();
                // With no cached token the request still goes out, just without an Authorization
                // header.
                if (token != null) {
                    connection.setRequestProperty("Authorization", "Bearer " + token);
                }
            }
            // Caller headers are set after Accept and Authorization, so one with the same name
            // replaces those values.
            if (headers != null) {
                for (Header header : headers) {
                    connection.setRequestProperty(header.getName(), header.getValue());
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                if (body.getContentType() != null) {
                    connection.setRequestProperty("Content-Type", body.getContentType().getValue());
                }
                try (OutputStream out = connection.getOutputStream()) {
                    body.writeTo(out);
                }
            }
            int status = connection.getResponseCode();
            // Below 400 the body is on the input stream. From 400 on, getInputStream would throw,
            // so the error stream is read instead. This lets, for example, a 404's text reach the
            // exception message.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = read(in);
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " from " + url + ": " + text);
            }
            return text;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can be null when the server sent no body; that reads as empty text.
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            // Decoding once at the end keeps a multi-byte character that spans two buffer reads
            // intact.
            return bytes.toString(StandardCharsets.UTF_8.name());
        }
    }

    private static String userToken() {
        Account account = LoginManager.getAccount();
        // peekAuthToken returns only a token already cached for the account and never prompts, so
        // null means the request goes without a token.
        return account == null ? null
                : AccountManager.get(OpenTableApplication.getContext()).peekAuthToken(account, Constants.ACCOUNT_MANAGER_ACCOUNT_TYPE);
    }
}
