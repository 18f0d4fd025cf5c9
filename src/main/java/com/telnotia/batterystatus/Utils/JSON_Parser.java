/*
 * Performs one blocking HTTP request with a JSON body and returns the reply parsed as a
 * JSONObject. Every failure, from connecting to parsing, is logged and turned into an empty
 * object, so callers see a missing key rather than an exception. Connect and read timeouts are 15
 * s each.
 */
package com.telnotia.batterystatus.Utils;

import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JSON_Parser {

    /**
     * Sends json with the given method and returns the server's JSON answer; an empty object when
     * the server can't be reached or does not answer JSON.
     */
    public JSONObject makeHTTPPOST(String url, String method, String json) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            // Error statuses still yield their body, so a JSON error message from the server
            // reaches the caller; a null error stream leaves the body empty.
            InputStream in = connection.getResponseCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while (in != null && (read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            // An empty or non-JSON body makes the constructor throw, and the catch below handles
            // it.
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            Log.e("JSON_Parser", "" + e.toString());
            return new JSONObject();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
