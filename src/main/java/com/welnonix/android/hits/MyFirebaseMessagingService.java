/*
 * Handles each incoming FCM message by starting NoticeTimerService once, but only when the pref
 * store says the user is logged in. It then records that a push arrived under hitsPushNotice.
 */
package com.welnonix.android.hits;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * FCMからのMessageについての処理を行う
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(MyFirebaseMessagingService.class.getSimpleName(), "onMessageReceived");

        // ログインしていた場合のみ通知タイマーを起動する
        SharedPreferences pref = getSharedPreferences( "pref", MODE_PRIVATE );
        // LoginStatus defaults to false, so with no stored login nothing happens.
        boolean hitsLogin = pref.getBoolean("LoginStatus", false);
        if(hitsLogin) {
            // 保存しているログイン情報を取り出す
            String host = MainActivity.GetHost();
            String contextRoot = MainActivity.GetContextRoot();

            // GATEへの通信開始指定
            Intent initialPost = new Intent(this, NoticeTimerService.class);
            initialPost.putExtra(NoticeTimerService.HOST, host);
            initialPost.putExtra(NoticeTimerService.CONTEXT_ROOT, contextRoot);
            // 通知サービスを起動する
            startService(initialPost);
            // プッシュ通知を受けたことを保存する
            SharedPreferences.Editor e = pref.edit();
            e.putBoolean("hitsPushNotice", true);
            // commit writes synchronously, so the flag is stored before the method returns.
            e.commit();
        }
    }
}
