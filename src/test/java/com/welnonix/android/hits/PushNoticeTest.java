package com.welnonix.android.hits;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 14: a push notice, to MyFirebaseMessagingService and to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PushNoticeTest {

    private static void push() {
        Bundle message = new Bundle();
        message.putString("from", "000000000000");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(message));
    }

    @Test
    public void pushWhileLoggedInPollsAtOnceAndSetsFlag() throws Exception {
        Host.serve();
        Host.login("H1");
        Host.nextStarted(Void.class);
        push();

        Intent poll = Host.nextStarted(NoticeTimerService.class);
        assertEquals("www.hits.example", poll.getStringExtra(NoticeTimerService.HOST));
        assertEquals("SP/server", poll.getStringExtra(NoticeTimerService.CONTEXT_ROOT));
        assertTrue(Host.prefs().getBoolean("hitsPushNotice", false));
    }

    @Test
    public void pushWhileLoggedOutDoesNothing() throws Exception {
        Host.serve();
        Host.launch();
        push();

        assertNull(Host.nextStarted(NoticeTimerService.class));
        assertFalse(Host.prefs().getBoolean("hitsPushNotice", false));
    }

    @Test
    public void notificationOpeningTheAppSetsFlag() throws Exception {
        Host.serve();
        ActivityController<MainActivity> app = Host.login("H1");
        app.newIntent(new Intent(Intent.ACTION_MAIN));

        assertTrue(Host.prefs().getBoolean("hitsPushNotice", false));
    }
}
