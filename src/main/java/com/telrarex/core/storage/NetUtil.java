/*
 * Sends form-encoded POST requests and reports network state. postForm writes the body built by
 * buildQuery and reads the reply only on HTTP 200. Every failure path ends in an empty string, so
 * a caller cannot tell an error from an empty reply. The finally block always disconnects the
 * connection.
 */
package com.telrarex.core.storage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class NetUtil {
    public static String postForm(String requestURL, List<Pair<String, String>> params) {
        HttpURLConnection conn = null;
        try {
            URL url;
            url = new URL(requestURL);

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // With a null or empty list no body is written, and the POST is sent without
            // parameters.
            if (params != null && params.size() > 0) {
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
                writer.write(buildQuery(params));
                writer.flush();
                writer.close();
                os.close();
            }

            StringBuilder sb = new StringBuilder();
            int responseCode = conn.getResponseCode();

            // Any status other than 200 leaves the builder empty, so "" is returned just as on an
            // exception. Response lines are joined without newlines.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            }


            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return "";
    }
    /**
     * Joins key=value pairs with "&" and URL-encodes each side as UTF-8 after String.valueOf, so a
     * null key or value becomes the text "null". For example, ("q","a b") and ("n","1") give
     * "q=a+b&n=1".
     */
    private static String buildQuery(List<Pair<String, String>> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Pair<String, String> pair : params) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(String.valueOf(pair.first), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(String.valueOf(pair.second), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Returns true only when the connectivity service exists and its active network reports
     * connected. If there is no active network, the result is false.
     */
    public static boolean isOnline(Context context) {
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (cm != null) networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            connected = true;
        }
        return connected;
    }
}
