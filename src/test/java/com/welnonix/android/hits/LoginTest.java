/*
 * Drives MainActivity's login screen against Host's server and checks shared preferences, dialogs
 * and the server's request log. Each test first calls Host.serve so the server answers from the
 * BASE data, then launches the app as the launcher would. Tests cover the first screen with saved
 * IDs, clearing of a saved session on relaunch, input checks that send no request, the ten presses
 * held while no push token exists, refusals sent by the server, and the switch to the web menu
 * with its alarm and services. A last test covers the register-driver link.
 */
package com.welnonix.android.hits;

import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 3 and 4: the login screen, logging in, and the register-driver link. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void openShowsLoginScreenWithSavedIds() throws Exception {
        Host.serve();
        // Written before launch, so the inputs can only be filled from the preferences.
        Host.prefs().edit().putString("hitsDriverID", "D001").putString("hitsHeadID", "H9").commit();
        MainActivity app = Host.launch().get();

        assertEquals("D001", ((EditText) app.findViewById(R.id.userInput)).getText().toString());
        assertEquals("H9", ((EditText) app.findViewById(R.id.headInput)).getText().toString());
        for (int id : new int[] {R.id.logo, R.id.userInput, R.id.passwordInput, R.id.headInput,
                R.id.loginButton, R.id.regDriverBtn, R.id.copyrightLabel}) {
            assertEquals(View.VISIBLE, app.findViewById(id).getVisibility());
        }
        // The web view exists from the start but stays INVISIBLE until login succeeds.
        assertEquals(View.INVISIBLE, app.findViewById(R.id.webView).getVisibility());
        Spanned link = (Spanned) ((TextView) app.findViewById(R.id.regDriverBtn)).getText();
        // The link text carries exactly one UnderlineSpan.
        assertEquals(1, link.getSpans(0, link.length(), UnderlineSpan.class).length);
    }

    @Test
    public void relaunchWhileLoggedInResetsLoginState() throws Exception {
        Host.serve();
        // Preferences as a logged-in session leaves them.
        Host.prefs().edit().putBoolean("LoginStatus", true).putString("hitsPassword", "pw1")
                .putString("hitsHeadID", "H1").putBoolean("hitsPushNotice", true).commit();
        Host.launch();

        SharedPreferences prefs = Host.prefs();
        // Each getter's default is the opposite of the expected value, so a removed key fails the
        // check instead of passing.
        assertFalse(prefs.getBoolean("LoginStatus", true));
        assertEquals("", prefs.getString("hitsPassword", null));
        assertEquals("", prefs.getString("hitsHeadID", null));
        assertFalse(prefs.getBoolean("hitsPushNotice", true));
    }

    @Test
    public void emptyFieldsAreRefusedWithoutRequest() throws Exception {
        Host.serve();
        MainActivity app = Host.launch().get();
        // Each row holds the driver ID, password, head ID and expected dialog message. A password
        // of one space counts as empty.
        String[][] cases = {
                {"", "pw1", "H1", "ドライバIDを入力してください"},
                {"D001", " ", "H1", "パスワードを入力してください"},
                {"D001", "pw1", "", "ﾍｯﾄﾞIDを入力してください"},
        };
        for (String[] c : cases) {
            Host.type(app, c[0], c[1], c[2]);
            app.findViewById(R.id.loginButton).performClick();
            Host.idle();
            assertEquals(c[3], Host.message(Host.dialog()));
        }
        // None of the three refused inputs reached the server.
        assertTrue(Host.requests("smp_login.asp").isEmpty());
    }

    @Test
    public void loginHoldsTenTimesForTheTokenThenGoesOn() throws Exception {
        Host.serve();
        MainActivity app = Host.launch().get();
        // The head ID is typed lower-case, but the request is expected to carry headid=H1.
        Host.type(app, "D001", "pw1", "h1");
        // No push token can arrive here, so each of the first ten presses only shows the wait
        // dialog and sends nothing.
        for (int i = 0; i < 10; i++) {
            app.findViewById(R.id.loginButton).performClick();
            Host.idle();
            assertEquals("アプリの初期設定中。しばらく待ってログインしてください", Host.message(Host.dialog()));
        }
        assertTrue(Host.requests("smp_login.asp").isEmpty());
        app.findViewById(R.id.loginButton).performClick();
        assertEquals(1, Host.requests("smp_login.asp").size());
        // Only the prefix is compared, because the registrationid value is not fixed in the test.
        assertTrue(Host.requests("smp_login.asp").get(0).startsWith(
                "https://www.hits.example/SP/server/smp_login.asp?user=D001&password=pw1&headid=H1&registrationid="));
    }

    @Test
    public void refusedLoginsShowTheirAlerts() throws Exception {
        // Adds an unapproved driver D003, while the restricted D002 comes from BASE.
        Host.serve("driver.D003.password=pw3", "driver.D003.login=unapproved");
        MainActivity app = Host.launch().get();
        String[][] cases = {
                {"D001", "wrong", "ドライバIDまたはパスワードが違います"},
                {"D002", "pw2", "ご入力いただいたドライバIDは、ログインが制限されています。"},
                {"D003", "pw3", "ご入力いただいたドライバＩＤは承認されていません。承認依頼先へご確認ください。"},
        };
        Host.type(app, "D001", "pw1", "H1");
        // Uses up the ten held presses, so every press in the loop below reaches the server.
        for (int i = 0; i < 10; i++) {
            app.findViewById(R.id.loginButton).performClick();
        }
        for (String[] c : cases) {
            Host.type(app, c[0], c[1], "H1");
            app.findViewById(R.id.loginButton).performClick();
            Host.idle();
            assertEquals(c[2], Host.message(Host.dialog()));
        }
        // After all three refusals no login state is saved and the web menu stays hidden.
        assertFalse(Host.prefs().getBoolean("LoginStatus", false));
        assertEquals(View.INVISIBLE, app.findViewById(R.id.webView).getVisibility());
    }

    @Test
    public void loginSwitchesToWebMenuAndStartsServices() throws Exception {
        Host.serve();
        // Host.login launches the app and presses eleven times, so the eleventh press logs in.
        MainActivity app = Host.login("H1").get();

        assertEquals(View.VISIBLE, app.findViewById(R.id.webView).getVisibility());
        assertEquals(View.INVISIBLE, app.findViewById(R.id.loginButton).getVisibility());
        // The menu page is loaded with the driver ID and the password as query parameters.
        assertEquals("https://www.hits.example/SP/index.aspx?driverid=D001&password=pw1",
                shadowOf((android.webkit.WebView) app.findViewById(R.id.webView)).getLastLoadedUrl());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // 300 s from terminal.T1.cycle in BASE, scheduled in milliseconds as 300000.
        assertEquals(300 * 1000L, alarm.getIntervalMs());
        Intent poll = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(CheckStatusService.class.getName(), poll.getComponent().getClassName());
        assertEquals("D001", poll.getStringExtra(CheckStatusService.USERID));
        // The polling intent carries the terminal's end time 2359 and its IC latitude 35.01, both
        // from BASE.
        assertEquals("2359", poll.getStringExtra(CheckStatusService.ENDTIME));
        assertEquals(35.01, poll.getDoubleExtra(CheckStatusService.TERMINAL_LATITUDE_IC, 0), 0);

        SharedPreferences prefs = Host.prefs();
        assertTrue(prefs.getBoolean("LoginStatus", false));
        assertEquals("D001", prefs.getString("hitsDriverID", null));
        assertEquals("H1", prefs.getString("hitsHeadID", null));
        // 30 comes from terminal.T1.gateCheck in BASE.
        assertEquals(30, prefs.getInt("hitsGateChkInterval", 0));

        List<String> started = new ArrayList<>();
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        // Drains every recorded service start. contains is used so that other starts or their
        // order do not matter.
        for (Intent i; (i = shadowApp.getNextStartedService()) != null; ) {
            started.add(i.getComponent().getShortClassName());
        }
        assertTrue(started.toString(), started.contains(".NoticeTimerService"));
        assertTrue(started.toString(), started.contains(".MsgQueueWatcherService"));
        assertTrue(started.toString(), started.contains(".NotificationSoundService"));
    }

    @Test
    public void registerLinkOpensDriverPageInBrowser() throws Exception {
        Host.serve();
        MainActivity app = Host.launch().get();
        app.findViewById(R.id.regDriverBtn).performClick();

        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The driver registration page opens in a browser through ACTION_VIEW rather than in the
        // app's web view.
        assertEquals("https://www.hits.example/sp/driver_info.aspx", browser.getDataString());
    }
}
