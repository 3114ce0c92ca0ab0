package com.welnonix.android.hits;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: opening a notice from MainActivity, and what its screens hand back. */
@RunWith(RobolectricTestRunner.class)
public class OpenNoticeTest {
    /**
     * Twenty-one fields, which make MainActivity open NoticeActivity.
     */
    private static final String NOTICE = "FI: :W1: :C1: :A-01: :: :: :: :: :: :: :: :: :: :: :: :: :: :: :: :: :T1";
    /**
     * Twelve fields, which make MainActivity open GateErrActivity.
     */
    private static final String GATE_ERROR = "FI: :W1: :C1: :: :: :: :: :NG: :1: :: :: :";
    /**
     * %s takes the page name, and the driver and head IDs are those used at login.
     */
    private static final String PAGE = "https://www.hits.example/SP/%s?driverid=D001&headid=H1";

    /**
     * Kept by open so that pageAfter can drive the same activity.
     */
    private ActivityController<MainActivity> controller;

    /** Logs in, lets the watcher see the queued notice, and presses the notice button. */
    private Intent open(String notice) throws Exception {
        // One queued notice with status 1, so the poll shows the button without opening the notice
        // by itself.
        Host.serve("queue.H1=N1,1,2026-12-17 10:00:00", "notice.N1=" + notice);
        controller = Host.login("H1");
        Host.poll(Host.nextStarted(NoticeTimerService.class));
        controller.get().findViewById(R.id.webNotice).performClick();
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    private String pageAfter(Intent opened, Intent result) {
        // The result is delivered between pause and resume, as when the user comes back from a
        // started screen.
        controller.pause();
        shadowOf(controller.get()).receiveResult(opened, Activity.RESULT_OK, result);
        controller.resume();
        return shadowOf((WebView) controller.get().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void twentyOneFieldsOpenNoticeWithTerminalMessage() throws Exception {
        Intent notice = open(NOTICE);

        assertEquals(NoticeActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals(NOTICE, notice.getStringExtra("INFO"));
        assertEquals("H1", notice.getStringExtra("HEADID"));
        assertEquals("ゲート前で待機", notice.getStringExtra("NORMALMSG"));
        // Opening the notice sent one request to smp_sp_response.asp.
        assertEquals(1, Host.requests("smp_sp_response.asp").size());
        // RETURN_MODE 0 loads the gate accept page, and 2 reloads the menu with the password.
        assertEquals(String.format(PAGE, "gate_accept.aspx"), pageAfter(notice, new Intent().putExtra("RETURN_MODE", 0)));
        assertEquals("https://www.hits.example/SP/index.aspx?driverid=D001&password=pw1",
                pageAfter(notice, new Intent().putExtra("RETURN_MODE", 2)));

        // RETURN_MODE 1 opens the gate error screen with the RETURN_INFO handed back.
        pageAfter(notice, new Intent().putExtra("RETURN_MODE", 1).putExtra("RETURN_INFO", GATE_ERROR));
        Intent gateError = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(GateErrActivity.class.getName(), gateError.getComponent().getClassName());
        assertEquals(GATE_ERROR, gateError.getStringExtra("INFO"));
    }

    @Test
    public void twelveFieldsOpenGateErrorWhoseCodeNamesThePage() throws Exception {
        Intent gateError = open(GATE_ERROR);

        assertEquals(GateErrActivity.class.getName(), gateError.getComponent().getClassName());
        assertEquals(GATE_ERROR, gateError.getStringExtra("INFO"));
        assertEquals("H1", gateError.getStringExtra("HEADID"));
        // Each gate error code and the page it should load. Codes 2 and 3 share the wait page and
        // codes 5 and 6 share the destination page.
        String[][] pages = {{"1", "work_ex_input.aspx"}, {"2", "gate_accept_wait.aspx"},
                {"3", "gate_accept_wait.aspx"}, {"5", "gate_accept_dest.aspx"}, {"6", "gate_accept_dest.aspx"}};
        for (String[] page : pages) {
            Intent result = new Intent().putExtra("GATEERRORCD", Integer.parseInt(page[0]));
            // The code is also appended to the URL as the action parameter.
            assertEquals(String.format(PAGE, page[1]) + "&action=" + page[0], pageAfter(gateError, result));
        }
    }
}
