/*
 * Runs one HTTP GET off the UI thread for the URL given as the first execute argument and returns
 * the response body as text. The result is null when no argument is given, the status is not 200,
 * or an IOException occurs. The URL is logged without its query string. The whole body is read
 * into memory and decoded as Shift_JIS when the URL contains "/SP/server/" and as UTF-8 otherwise,
 * and an empty body gives "". sendRequest builds the URL and waits for this result.
 */
package com.welnonix.android.hits;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestTask extends AsyncTask<String, Void, String> {

    // 非同期で処理する内容(.execute()により処理開始）
    @Override
    protected String doInBackground(String... params) {
        // Null stays the result on every early return and after an IOException, so callers must
        // check for null rather than for an empty string.
        String responseString = null;
        if (params.length == 0) {
            return responseString;
        }

        HttpURLConnection connection = null;
        InputStream bufferStream = null;
        try {
            // 認証情報を含むクエリはログに出さない
            String loggedUrl = params[0];
            if (loggedUrl != null && loggedUrl.indexOf('?') >= 0) {
                loggedUrl = loggedUrl.substring(0, loggedUrl.indexOf('?'));
            }
            Log.d(RequestTask.class.getSimpleName(), "Request URL = " + loggedUrl);
            URL url = new URL(params[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // Redirects are not followed, so a 3xx answer fails the 200 check below and gives
            // null.
            connection.setInstanceFollowRedirects(false);
            // Keep-alive is turned off for the whole process, and only on API levels below Froyo.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                System.setProperty("http.keepAlive", "false");
            }
            connection.connect();
            // Any code other than 200, including other 2xx codes such as 204, returns null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d(RequestTask.class.getSimpleName(), "not respond (" + String.valueOf(connection.getResponseCode()) + ")");
                return responseString;
            }
            bufferStream = new BufferedInputStream(connection.getInputStream());
            // 応答は最後まで読む
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] bodyByte = new byte[1024];
            int bufLength;
            // Each pass copies only bufLength bytes, so a short final read adds none of the older
            // bytes left in the 1024-byte buffer.
            while ((bufLength = bufferStream.read(bodyByte)) != -1) {
                body.write(bodyByte, 0, bufLength);
            }
            bufferStream.close();
            Log.d(RequestTask.class.getSimpleName(), "Response Encoding = " + connection.getContentEncoding());
            String responseEncoding;
            // The charset is picked from the URL path, not from the response headers logged above.
            if (params[0].contains("/SP/server/")) {
                responseEncoding = "shift_jis";
            } else {
                responseEncoding = "UTF-8";
            }
            if (body.size() > 0) {
                responseString = new String(body.toByteArray(), responseEncoding);
            } else {
                responseString = "";
            }
            Log.d(RequestTask.class.getSimpleName(), "Response string = " + responseString);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // On success the stream is already closed after reading, so this close matters when an
            // exception cut the read short.
            if (bufferStream != null) {
                try {
                    bufferStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return responseString;
    }
}
