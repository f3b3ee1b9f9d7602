/*
 * Runs blocking HttpURLConnection requests on a background thread through ThreadHelper and hands
 * the body back on the UI thread through a Callback, with an empty string standing for any
 * failure. fetch does plain GETs, postForm sends a URL-encoded form, and sendRequest uses any
 * method with an optional Bearer token. postForm and sendRequest also report start and end through
 * the shared loadingListener. setLoadingListener replaces that listener and returns this, so it
 * can be chained before a request. buildRequestParams assembles a form from the native methods'
 * values for use with postForm.
 */
package dev.qt.hdl.calltimer.network;

import lib.app.shared.core.thread.ThreadHelper;
import lib.app.shared.core.listener.Callback;
import lib.app.shared.core.util.Codec;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpClient {

    /**
     * Told true when postForm or sendRequest starts and false when it ends. It is read again in
     * the finally block, so replacing it mid-request changes who hears the end.
     */
    private Callback<Boolean> loadingListener;
    public native String k2();
    public native String k1();
    public native String k3();
    public native String k4();
    public native String v2();
    public native String v3();
    public native String v4();

    // Form fields for the token request, built from native values
    public Map<String, Object> buildRequestParams() {
        // A LinkedHashMap keeps insertion order, so postForm encodes the fields in exactly the
        // order they are put here.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put(Codec.transform(k1(), 10),
                Codec.transform(k4(), 10));
        params.put(Codec.transform(k2(), 10),
                Codec.transform(v2(), 3));
        params.put(Codec.transform(k3(), 10),
                Codec.transform(v3(), 3));
        params.put(Codec.transform(k4(), 10),
                Codec.transform(v4(), 3));
        return params;
    }

    public void fetch(String urlString, Callback<String> callback) {
        ThreadHelper.runInBackground(() -> {
            HttpURLConnection connection = null;
            try {
                StringBuilder response = new StringBuilder();
                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // Only the connect phase is bounded, to 10 s. No read timeout is set, so a slow
                // body read waits without limit.
                connection.setConnectTimeout(10000);
                // getInputStream throws for statuses of 400 and up, which lands in the catch and
                // yields an empty result.
                InputStream inputStream = connection.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                // readLine drops line terminators, so a multi-line body comes back joined into one
                // line.
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                ThreadHelper.runOnUiThread(() -> callback.onResult(response.toString()));
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a malformed URL, reaches the caller as "" rather than an
                // exception, so callers must treat "" as the error case.
                ThreadHelper.runOnUiThread(() -> callback.onResult(""));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    public void postForm(String reqUrl, Map<String, Object> reqParams, Callback<String> callback) {
        // Called on the caller's thread before the work starts, while the matching false is posted
        // to the UI thread.
        if (loadingListener != null) {
            loadingListener.onResult(true);
        }
        ThreadHelper.runInBackground(() -> {
            HttpURLConnection httpURLConnection = null;
            try {
                URL url = new URL(reqUrl);
                StringBuilder postData = new StringBuilder();
                for (Map.Entry<String, Object> param : reqParams.entrySet()) {
                    // Adds '&' before every pair but the first. For example, {a=1, b=x y} encodes
                    // to a=1&b=x+y.
                    if (postData.length() != 0) postData.append('&');
                    postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                    postData.append('=');
                    // String.valueOf turns a null value into the text null rather than failing.
                    postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
                byte[] postDataBytes = postData.toString().getBytes(StandardCharsets.UTF_8);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpURLConnection.setRequestProperty("Accept-Charset", "UTF-8");
                // The length is counted in UTF-8 bytes, not characters, so non-ASCII values are
                // sized correctly.
                httpURLConnection.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
                httpURLConnection.setConnectTimeout(10000);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                outputStream.write(postDataBytes);
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                StringBuilder response = new StringBuilder();
                // Reads char by char, so, unlike fetch, line breaks in the body are kept.
                for (int c; (c = reader.read()) >= 0; ) {
                    response.append((char) c);
                }
                ThreadHelper.runOnUiThread(() -> callback.onResult(response.toString()));

            } catch (Exception e) {
                e.printStackTrace();
                ThreadHelper.runOnUiThread(() -> callback.onResult(""));
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                if (loadingListener != null) {
                    ThreadHelper.runOnUiThread(() -> loadingListener.onResult(false));
                }
            }
        });
    }

    public void sendRequest(String method, String urlString, String accessToken, Callback<String> callback) {
        if (loadingListener != null) {
            loadingListener.onResult(true);
        }
        ThreadHelper.runInBackground(() -> {
            HttpURLConnection connection = null;
            try {
                StringBuilder response = new StringBuilder();
                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod(method);
                connection.setConnectTimeout(10000);
                // With a null token no Authorization header is sent.
                if (accessToken != null) {
                    connection.setRequestProperty("Authorization", String.format("Bearer %s", accessToken));
                }
                InputStream inputStream = connection.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                ThreadHelper.runOnUiThread(() -> callback.onResult(response.toString()));
            } catch (Exception e) {
                e.printStackTrace();
                ThreadHelper.runOnUiThread(() -> callback.onResult(""));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                if (loadingListener != null) {
                    ThreadHelper.runOnUiThread(() -> loadingListener.onResult(false));
                }
            }
        });
    }

    /**
     * Returns this so a caller can set the listener and start a request in one chained expression.
     */
    public HttpClient setLoadingListener(Callback<Boolean> loadingListener) {
        this.loadingListener = loadingListener;
        return this;
    }
}
