package com.welnonix.android.hits;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5 and 6: the web menu and reload buttons, logging out and quitting. */
@RunWith(RobolectricTestRunner.class)
public class WebMenuTest {
    private static final String MENU = "https://www.hits.example/SP/index.aspx?driverid=D001&password=pw1";

    @Test
    public void menuLoadsOnlyWhenItsPageAnswers() throws Exception {
        Host.serve();
        MainActivity app = Host.login("H1").get();
        WebView web = app.findViewById(R.id.webView);
        web.loadUrl("https://www.hits.example/SP/gate_accept.aspx");

        Host.down();
        app.findViewById(R.id.webMenu).performClick();
        assertEquals("https://www.hits.example/SP/gate_accept.aspx", shadowOf(web).getLastLoadedUrl());

        Host.serve();
        app.findViewById(R.id.webMenu).performClick();
        assertEquals(MENU, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void reloadReloadsAnsweringPageAndRestartsNoticeWatching() throws Exception {
        Host.serve();
        MainActivity app = Host.login("H1").get();
        ShadowWebView web = shadowOf((WebView) app.findViewById(R.id.webView));
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        shadowApp.clearStartedServices();

        Host.down();
        app.findViewById(R.id.webReload).performClick();
        assertEquals(0, web.getReloadInvocations());

        Host.serve();
        app.findViewById(R.id.webReload).performClick();
        assertEquals(1, web.getReloadInvocations());
        Intent watcher = shadowApp.getNextStartedService();
        assertEquals(MsgQueueWatcherService.class.getName(), watcher.getComponent().getClassName());
    }

    @Test
    public void logoutFinishesAndClearsLoginState() throws Exception {
        Host.serve();
        ActivityController<MainActivity> controller = Host.login("H1");
        MainActivity app = controller.get();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        app.findViewById(R.id.webClose).performClick();
        Host.idle();

        assertEquals("ログアウトを行い、終了してよろしいですか？", Host.message(Host.dialog()));
        Host.press(Host.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.isFinishing());
        controller.pause().stop().destroy();

        assertEquals(1, Host.requests("smp_logout.asp").size());
        assertTrue(Host.requests("smp_logout.asp").get(0).contains("user=D001&password=pw1"));
        assertFalse(Host.prefs().getBoolean("LoginStatus", true));
        assertEquals("", Host.prefs().getString("hitsPassword", null));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void backKeyAsksBeforeQuitting() throws Exception {
        Host.serve();
        MainActivity app = Host.launch().get();
        app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.idle();

        assertEquals("終了してよろしいですか？", Host.message(Host.dialog()));
        Host.press(Host.dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(app.isFinishing());
        Host.dialog().show();
        Host.press(Host.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.isFinishing());
        assertTrue(Host.requests("smp_logout.asp").isEmpty());
    }
}
