/*
 * Tests how notices are watched after login. MsgQueueWatcherService starts NoticeTimerService
 * again on every gate-check interval until it is destroyed. Each poll asks the server's message
 * queue for the head ID and updates MainActivity. poll() reuses the first NoticeTimerService
 * intent the app started and runs it through Host.poll. Tests check the notice button, the saved
 * insert time, NoticeActivity opening by itself on status 0 or a pending push, and an empty queue
 * with a push loading the gate accept page instead.
 */
package com.welnonix.android.hits;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: MsgQueueWatcherService, NoticeTimerService and MainActivity's notice button. */
@RunWith(RobolectricTestRunner.class)
public class NoticeWatchingTest {
    private static final String NOTICE = "FI: :W1: :C1: :A-01: :: :: :: :: :: :: :: :: :: :: :: :: :: :: :: :ok: :T1";

    /**
     * Captured once per test; JUnit makes a new instance for each test, so every test starts with
     * null.
     */
    private Intent poll;

    /** One poll of NoticeTimerService, as the app starts it. */
    private void poll() {
        if (poll == null) {
            poll = Host.nextStarted(NoticeTimerService.class);
        }
        Host.poll(poll);
    }

    @Test
    public void watcherPollsAgainEachIntervalUntilStopped() throws Exception {
        // Sets a one-second gate check, so a restart is expected within the 1.5 s sleeps below.
        Host.serve("terminal.T1.gateCheck=1");
        Host.login("H1");
        // Robolectric only records started services, so the watcher is built and started by hand
        // from the intent login used.
        Intent watch = Host.nextStarted(MsgQueueWatcherService.class);
        ServiceController<MsgQueueWatcherService> watcher =
                Robolectric.buildService(MsgQueueWatcherService.class, watch).create().startCommand(0, 1);
        Intent first = Host.nextStarted(NoticeTimerService.class);
        assertEquals("www.hits.example", first.getStringExtra(NoticeTimerService.HOST));
        // Only one start happens right away; the next comes after the interval.
        assertNull(Host.nextStarted(NoticeTimerService.class));

        Thread.sleep(1500);
        Intent again = Host.nextStarted(NoticeTimerService.class);
        assertNotNull("started again after the interval", again);
        assertEquals("SP/server", again.getStringExtra(NoticeTimerService.CONTEXT_ROOT));

        watcher.destroy();
        // Void matches no started service, so this drains every queued start before the check
        // after destroy.
        Host.nextStarted(Void.class);
        Thread.sleep(1500);
        // No start happens once the watcher is destroyed.
        assertNull(Host.nextStarted(NoticeTimerService.class));
    }

    @Test
    public void queuedNoticeShowsButtonAndOpensByItselfOnStatusZeroOrPush() throws Exception {
        // Status 1 with an insert time, which should show the button without opening the notice.
        Host.serve("queue.H1=N1,1,2026-12-17 10:00:00", "notice.N1=" + NOTICE);
        ActivityController<MainActivity> controller = Host.login("H1");
        MainActivity app = controller.get();
        poll();
        // The queue request goes to the host and context root passed on the poll intent.
        assertTrue(Host.requests("smp_sp_msgqueue.asp").get(0).startsWith("https://www.hits.example/SP/server/"));
        List<Intent> sent = shadowOf(app.getApplication()).getBroadcastIntents();
        // The last broadcast the poll sent is limited to the app's own package.
        assertEquals("only to the app itself", app.getPackageName(), sent.get(sent.size() - 1).getPackage());
        assertEquals(View.VISIBLE, app.findViewById(R.id.webNotice).getVisibility());
        assertEquals("2026-12-17 10:00:00", Host.prefs().getString("headInsertTime", null));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The same notice with status 0 makes the poll open NoticeActivity with the auto flag set.
        Host.serve("queue.H1=N1,0,2026-12-17 10:00:00", "notice.N1=" + NOTICE);
        poll();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NoticeActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra(NoticeActivity.EXTRA_IS_INVOKED_AUTO, false));

        controller.pause().resume();
        Host.serve("queue.H1=N1,1,2026-12-17 10:00:00", "notice.N1=" + NOTICE);
        Host.prefs().edit().putBoolean("hitsPushNotice", true).commit();
        poll();
        assertNotNull("a pending push opens it", shadowOf(app).getNextStartedActivity());
        // The push flag is cleared once the notice has been opened for it.
        assertFalse(Host.prefs().getBoolean("hitsPushNotice", true));
    }

    @Test
    public void noNoticeHidesButtonAndPushLoadsAcceptPage() throws Exception {
        Host.serve("queue.H1=");
        MainActivity app = Host.login("H1").get();
        WebView web = app.findViewById(R.id.webView);
        // Set visible first, so that the hiding is observable after the poll.
        app.findViewById(R.id.webNotice).setVisibility(View.VISIBLE);
        poll();
        assertEquals(View.INVISIBLE, app.findViewById(R.id.webNotice).getVisibility());
        // An empty queue stores an empty insert time.
        assertEquals("", Host.prefs().getString("headInsertTime", null));

        // A queue entry with only an ID and a pending push loads the gate accept page instead of
        // opening the notice screen.
        Host.serve("queue.H1=N9");
        Host.prefs().edit().putBoolean("hitsPushNotice", true).commit();
        poll();
        assertEquals("https://www.hits.example/SP/gate_accept.aspx?driverid=D001&headid=H1",
                shadowOf(web).getLastLoadedUrl());
        assertFalse(Host.prefs().getBoolean("hitsPushNotice", true));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
