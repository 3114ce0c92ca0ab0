/*
 * Tests the notification sound service that login starts and NoticeActivity binds. The first test
 * gets a bindable service from Host.soundService and marks the sound as loaded through the
 * service's SoundPool field. It then opens NoticeActivity with the auto flag and, after waiting,
 * expects three playbacks and a 500 ms vibration. The second test only creates, starts and
 * destroys the service with nothing played, and passes if that throws nothing.
 */
package com.welnonix.android.hits;

import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: the notification sound, started at login and bound by NoticeActivity. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSoundServiceTest {

    @Test
    public void boundByNoticePlaysThreeTimesAndVibrates() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationSoundService service = Host.soundService();
        // the host's part: the sound has finished loading
        Field pool = NotificationSoundService.class.getDeclaredField("mNotificationSoundPool");
        pool.setAccessible(true);
        SoundPool sounds = (SoundPool) pool.get(service);
        shadowOf(sounds).notifyResourceLoaded(R.raw.notification_sound, true);

        Intent auto = new Intent(app, NoticeActivity.class)
                .putExtra("INFO", "").putExtra(NoticeActivity.EXTRA_IS_INVOKED_AUTO, true);
        // Opened with the auto flag, which makes the screen bind the sound service.
        Robolectric.buildActivity(NoticeActivity.class, auto).setup();
        Host.idle();
        // Waits on the real clock before counting, so that plays made after the screen opened are
        // included.
        Thread.sleep(3500);

        assertEquals(3, shadowOf(sounds).getResourcePlaybacks(R.raw.notification_sound).size());
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void stopsCleanlyWhenNothingWasPlayed() {
        Robolectric.buildService(NotificationSoundService.class).create().startCommand(0, 1).destroy();
    }
}
