/*
 * Keeps NoticeTimerService running on a fixed interval. Each start reads the interval in seconds
 * from the pref store and starts NoticeTimerService once straight away, passing on the HOST and
 * CONTEXT_ROOT extras it received. A timer then restarts it with the same intent. Stopping this
 * service stops both NoticeTimerService and the timer.
 */
package com.welnonix.android.hits;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 通知タイマーサービスを起動するサービス
 */
public class MsgQueueWatcherService extends Service {

    private Timer mTimer;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 設定からGATE監視間隔を取り出す
        SharedPreferences pref = getSharedPreferences( "pref", MODE_PRIVATE );
        // The interval is in seconds with a default of 1; for example, 3 becomes a 3000 ms delay
        // and period.
        int hitsGateChkInterval = pref.getInt("hitsGateChkInterval", 1);
        // 通信間隔を設定
        int i = hitsGateChkInterval * 1000;

        String host = intent.getStringExtra(NoticeTimerService.HOST);
        String contextRoot = intent.getStringExtra(NoticeTimerService.CONTEXT_ROOT);

        Intent initialPost = new Intent(this, NoticeTimerService.class);
        initialPost.putExtra(NoticeTimerService.HOST, host);
        initialPost.putExtra(NoticeTimerService.CONTEXT_ROOT, contextRoot);

        startService(initialPost);

        // タイマーを生成（再度の開始では前のタイマーを止める）
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer(true);
        // The first tick comes after one full interval, since the immediate start above already
        // covers time zero.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                startService(initialPost);
            }
        }, i, i);

        // onStartCommand reads host and contextRoot from the intent, so a restart must hand the
        // original intent back.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 通知タイマーサービスを停止する
        Intent stopIntent = new Intent(this, NoticeTimerService.class);
        stopService(stopIntent);
        // タイマーの停止
        mTimer.cancel();
        mTimer.purge();
        mTimer = null;
        Log.d(getClass().getSimpleName(), "MsgQueueWatcherService停止");
    }
}
