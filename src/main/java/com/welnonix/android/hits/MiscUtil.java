/*
 * Tests whether a URL answers by opening its connection on an AsyncTask and waiting up to five
 * seconds for the result. Any failure, timeout or interruption yields false.
 */
package com.welnonix.android.hits;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

/**
 * ユーティリティ
 */
public class MiscUtil {

    /**
     * URLに接続できるかを確認する
     * @param url 確認するURL
     * @return 5秒以内に接続できた場合true
     */
    public boolean isPreviousLoadUrl(String url)  {
        boolean result = true;
        try {
            checkTask task = new checkTask();
            task.execute(url);
            // Blocks the calling thread for at most 5000 ms. A timeout throws and is caught below
            // as false, and a null result means the task hit an IOException.
            String rr = task.get(5000, TimeUnit.MILLISECONDS);
            if(rr == null) {
                result = false;
            } else {
                result = true;
            }
        } catch(Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Urlが有効かどうかのチェックタスク
     */
    public class checkTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            if (params.length == 0) {
                return null;
            }
            String urlpath = params[0];
            String res = null;
            // 文字列からURLを作成
            try {
                URL url = new URL(urlpath);
                URLConnection conn = url.openConnection();
                // Getting the input stream forces the request to complete. It is closed at once
                // because only success matters.
                conn.getInputStream().close();
                res = "ok";
            } catch (IOException e) {
                Log.d("checkTask", e.toString());
            }
            return res;
        }
    }
}
