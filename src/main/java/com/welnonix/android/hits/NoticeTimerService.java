/*
 * Runs one message-queue poll per start. onHandleIntent copies HOST and CONTEXT_ROOT from the
 * extras into fields. TimerProc then reads hitsHeadID from the pref store, calls
 * smp_sp_msgqueue.asp over HTTPS through sendRequestProcess, and broadcasts the body as
 * NoticeResult with action NOTICE_ACTION. As an IntentService it handles starts one at a time on a
 * worker thread, so the fields written for a request are the ones its URL uses. A failed or
 * non-200 request broadcasts a null NoticeResult.
 */
package com.welnonix.android.hits;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NoticeTimerService extends IntentService {

    public NoticeTimerService(String name) {
        super(name);
    }
    /**
     * The system creates the service through this no-argument constructor.
     */
    public NoticeTimerService() {
        super("NoticeTimerService");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /** ホスト **/
    public static final String HOST = "com.welnonix.android.hits.CheckStatusService.Host";
    /** HeadId **/
    public static final String HEADID = "com.welnonix.android.hits.CheckStatusService.HeadId";
    /** コンテキストルート*/
    public static final String CONTEXT_ROOT = "com.welnonix.android.hits.CheckStatusService.contextRoot";

    /**
     * Set per request in onHandleIntent. sendRequestProcess builds the URL from them, so it must
     * run after they are set.
     */
    private String contextRoot;
    private String host;

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(getClass().getSimpleName(), "NoticeTimerService 開始");
        try {
            // Starts without extras are skipped and send no broadcast.
            if(intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    host = extras.getString(HOST);
                    contextRoot = extras.getString(CONTEXT_ROOT);
                    // 通知を受け取る
                    TimerProc();
                    Log.d(getClass().getSimpleName(), "NoticeTimerService 1ループ終了");
                }
            }
        } catch(Exception e) {
            // Errors are only printed, so a failing poll ends without notifying anyone.
            e.printStackTrace();
        }
        return;
    }
    private void TimerProc() {
        SharedPreferences pref = getSharedPreferences( "pref", MODE_PRIVATE );
        // With no stored hitsHeadID, an empty headId is sent.
        String headId = pref.getString("hitsHeadID", "");

        final Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra("NoticeResult",
                sendRequestProcess("smp_sp_msgqueue.asp",
                        new String[]{"headId", headId}));
        broadcastIntent.setAction("NOTICE_ACTION");
        // Limits delivery to receivers inside this app.
        broadcastIntent.setPackage(getPackageName());
        getBaseContext().sendBroadcast(broadcastIntent);
    }

    public final String sendRequestProcess(String postUrl, String[]... params) {
        String urlConnectionResult = null;
        try {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https");
            builder.encodedAuthority(host);
            builder.path(String.format("/%s/%s", contextRoot, postUrl));
            for (String[] param : params) {
                builder.appendQueryParameter(param[0], param[1]);
            }

            URL url = new URL(builder.build().toString());
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Reads wait at most 5 s and connecting at most 10 s.
            urlConnection.setReadTimeout(5000);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setRequestMethod("GET");
            // Redirects are not followed, so a 3xx response gives null like any other non-200
            // code.
            urlConnection.setInstanceFollowRedirects(false);

            try {
                // Only HTTP_OK fills the result; every other status leaves it null.
                switch (urlConnection.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                        StringBuilder result = new StringBuilder();
                        InputStream in = urlConnection.getInputStream();
                        InputStreamReader inReader = new InputStreamReader(in, "UTF-8");
                        BufferedReader bufReader = new BufferedReader(inReader);
                        String line = null;
                        // readLine drops line breaks, so a multi-line body is joined into one
                        // string.
                        while ((line = bufReader.readLine()) != null) {
                            result.append(line);
                        }
                        urlConnectionResult = result.toString();
                        break;
                }
            } finally {
                // Disconnecting in finally releases the connection on every path, including read
                // errors.
                urlConnection.disconnect();
            }
        } catch (Throwable e) {
            // Any Throwable while building the URL, connecting or reading returns null, the same
            // as a non-200 response.
            return null;
        }
        return urlConnectionResult;
    }
}
