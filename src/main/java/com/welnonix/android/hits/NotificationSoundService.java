/*
 * Plays an alert sound and vibration up to three times, one second apart. onStartCommand builds a
 * one-stream SoundPool, starts loading the sound asynchronously and fetches the vibrator. A bound
 * client then reaches the service through NotificationSoundBinder and calls makeNotificationTimer,
 * which needs both the pool and the vibrator to exist. The load listener stores the sample id, and
 * a timer tick sees zero there until loading has finished.
 */
package com.welnonix.android.hits;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * メッセージ通知時に通知音を再生するサービス
 */
public class NotificationSoundService extends Service {
    private Timer mNotificationSoundTimer;
    private int mNotificationSampleId;
    private SoundPool mNotificationSoundPool;
    /**
     * Number of counted ticks so far; each makeNotificationTimer call resets it.
     */
    private int mPlaybackCount;
    private final int sMaxPlaybackCount = 3;
    private Vibrator mVibrator;

    /**
     * Returned to every binding client so that getService can hand out this instance.
     */
    private final IBinder mBinder = new NotificationSoundBinder();

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(getClass().getSimpleName(), "Bindされた");
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(getClass().getSimpleName(), getClass().getSimpleName() + "開始");
        initSoundPool();
        mVibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Expects onStartCommand to have run, since it creates the vibrator and the pool released
        // below.
        mVibrator.cancel();
        // 通知音を一度も再生していなければタイマーはない
        if (mNotificationSoundTimer != null) {
            mNotificationSoundTimer.cancel();
        }
        mNotificationSoundPool.release();
        Log.d(getClass().getSimpleName(), getClass().getSimpleName() + "終了");
    }

    private void initSoundPool() {
        Log.d(getClass().getSimpleName(), "SoundPool 初期化開始");
        // 再度の開始では前のSoundPoolを解放してから作り直す
        if (mNotificationSoundPool != null) {
            // Releasing first keeps only one pool alive across repeated starts.
            mNotificationSoundPool.release();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attr = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            mNotificationSoundPool = new SoundPool.Builder()
                    .setAudioAttributes(attr)
                    // 一度に1ストリームしか再生されないようにする
                    .setMaxStreams(1)
                    .build();
        } else {
            mNotificationSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
        mNotificationSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                Log.d(getClass().getSimpleName(), "通知音ロード終了、" + "status = " + String.valueOf(status));
                // The id is stored whatever status reports.
                mNotificationSampleId = sampleId;
            }
        });
        // 通知音をロードする
        mNotificationSoundPool.load(getApplicationContext(), R.raw.notification_sound, 1);
    }

    public void makeNotificationTimer() {
        Log.d(getClass().getSimpleName(), "通知音再生Timer開始");
        mPlaybackCount = 0;
        // 1秒間隔で決められた回数のみ通知音を再生する
        mNotificationSoundTimer = new Timer(true);
        // Fixed-rate ticks start at once and repeat every 1000 ms. A tick that still finds the id
        // at zero cancels the timer without playing. Once the sound is loaded, ticks at 0, 1000
        // and 2000 ms play and bring the count to 3, and the tick at 3000 ms cancels.
        mNotificationSoundTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // 通知音がロード済みで、再生回数が上限未満の場合のみ処理する
                if ((mNotificationSampleId != 0) && (mPlaybackCount < sMaxPlaybackCount)) {
                    // Counted before the ringer check, so a tick without sound still uses one of
                    // the three plays.
                    mPlaybackCount++;
                    // 音声再生設定にしているか判断する
                    AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                    Log.d(NoticeActivity.class.getSimpleName(), "Ringermode = " + audioManager.getRingerMode());
                    // Sound plays only in normal ringer mode, while the vibration below runs in
                    // every mode when the hardware has a vibrator.
                    if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                        // 決められた回数だけ通知音を再生
                        mNotificationSoundPool.play(mNotificationSampleId, 1f, 1f, 1, 0, 1.0f);
                    }
                    // バイブレーション
                    if(mVibrator.hasVibrator()) {
                        // Vibrates for 500 ms on each counted tick.
                        mVibrator.vibrate(500);
                    }
                } else {
                    Log.d(NoticeActivity.class.getSimpleName(), "通知音再生Timer キャンセル");
                    // Cancelling from inside the task stops all later ticks of this timer.
                    mNotificationSoundTimer.cancel();
                }
            }
        }, 0,1000);
    }

    /**
     * サービスクラスのバインダークラス
     */
    public class NotificationSoundBinder extends Binder {
        /**
         * Package-private, so only classes in this package can reach the service through the
         * binder.
         */
        NotificationSoundService getService() {
            return NotificationSoundService.this;
        }
    }
}
