/*
 * Builds an https URL from the stored host and context root, a script name and name/value pairs,
 * then runs it through RequestTask and waits for the response body.
 */
package com.welnonix.android.hits;

import android.net.Uri;
import android.os.AsyncTask;

import java.util.concurrent.TimeUnit;

public class sendRequest {
    /**
     * Milliseconds to wait for the task result.
     */
    private long requestTimeout = 5000L;
    private String host = "";
    private String contextRoot = "";

    // コンストラクタでホスト名と中継場所を保存
    sendRequest(String userhost, String usercontextRoot) {
        host = userhost;
        contextRoot = usercontextRoot;
    }

    public final String sendRequestProcess(String userPhp, String[]... userPara) {
        String responseString = null;
        try {
            Uri.Builder builder = new Uri.Builder();
            // スキーム指定
            builder.scheme("https");
            // URI の authority 構文部分を指定
            builder.encodedAuthority(host);
            // パス生成
            builder.path(String.format("/%s/%s", contextRoot, userPhp));
            // パラメーター追加
            for (String[] param : userPara) {
                // Each pair needs at least two elements, and Uri.Builder percent-encodes both name
                // and value.
                builder.appendQueryParameter(param[0], param[1]);
            }
            // A timeout, an interruption or a failed task ends in the catch below, so null comes
            // back the same as for a non-200 response.
            AsyncTask<String, Void, String> task = new RequestTask().execute(builder.build().toString());
            // 同期
            responseString = task.get(requestTimeout, TimeUnit.MILLISECONDS);
        } catch (Throwable e) {
        }

        return responseString;

    }
}
