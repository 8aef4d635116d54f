/*
 * Offers a connectivity check and one request helper. requestJSONObject rewrites the URL through
 * serverUrl, sends the ContentValues as a form body built by encode, reads the whole reply into
 * memory and parses it as one JSON object. Network and parse failures are logged and return null,
 * and the connection is always disconnected.
 */
package com.selnelin.scm.webservices;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends requests to the app's server and reads its JSON replies.
 * The system property "scm.server" (e.g. http://127.0.0.1:8080), when set, replaces the scheme
 * and host of every URL, so the app can be pointed at another server.
 */
public class WebServiceUtils {
    public static final String TAG = WebServiceUtils.class.getName();
    private static final String SERVER_PROPERTY = "scm.server";

    public enum METHOD {
        POST
    }

    public static boolean hasInternetConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Sends the values form-encoded.
     *
     * @param flag false at every call; it changes nothing
     * @return the reply parsed as JSON, or null when the request or the parsing fails
     */
    public static JSONObject requestJSONObject(String serviceUrl, METHOD method, ContentValues values, boolean flag) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(serverUrl(serviceUrl)).openConnection();
            connection.setRequestMethod(method.name());
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body is written and closed before getInputStream reads the reply; that call
            // throws an IOException for an HTTP error status, so such replies also give null.
            OutputStream out = connection.getOutputStream();
            out.write(encode(values).getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the reply in 4096-byte chunks until read returns -1 at the end of the stream;
            // the reply must be one JSON object, since an array fails to parse.
            for (int n; (n = in.read(buffer)) > 0; ) {
                reply.write(buffer, 0, n);
            }
            return new JSONObject(reply.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Request to " + serviceUrl + " failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * With the property unset or empty, the URL is used as given. Otherwise everything before the
     * first slash after "://" is replaced by the property. For a URL whose path is /a/b and a
     * property S, the result is S/a/b, and a URL with no path becomes S alone.
     */
    private static String serverUrl(String serviceUrl) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return serviceUrl;
        }
        int pathStart = serviceUrl.indexOf('/', serviceUrl.indexOf("://") + 3);
        return server + (pathStart < 0 ? "" : serviceUrl.substring(pathStart));
    }

    /**
     * Joins key=value pairs with &, URL-encoding both in UTF-8, in the order valueSet gives. A
     * null value is sent as the text null, and empty values give an empty body.
     */
    private static String encode(ContentValues values) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return form.toString();
    }
}
