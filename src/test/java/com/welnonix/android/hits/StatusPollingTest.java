package com.welnonix.android.hits;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: CheckStatusService, started by the alarm that login sets. */
@RunWith(RobolectricTestRunner.class)
public class StatusPollingTest {
    private final ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());

    /** Logs in, then returns the service as the login's alarm starts it the first time. */
    private ServiceController<CheckStatusService> loginAndPoll(MainActivity[] app) throws Exception {
        app[0] = Host.login("H1").get();
        AlarmManager alarms = (AlarmManager) app[0].getSystemService(Context.ALARM_SERVICE);
        Intent poll = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        shadowApp.clearStartedServices();
        while (shadowApp.getNextStartedActivity() != null) {
            // only what the poll starts counts
        }
        return Robolectric.buildService(CheckStatusService.class, poll).create().startCommand(0, 1);
    }

    private List<String> alerts() {
        List<String> messages = new ArrayList<>();
        for (Intent i; (i = shadowApp.getNextStartedActivity()) != null; ) {
            assertEquals(AlertMessageService.class.getName(), i.getComponent().getClassName());
            messages.add(i.getStringExtra(AlertMessageService.MESSAGE_KEY));
        }
        return messages;
    }

    @Test
    public void alarmBitsGiveOneAlertEachAndOneReload() throws Exception {
        Host.serve("driver.D001.status=0", "driver.D001.alarm=5");
        MainActivity[] app = new MainActivity[1];
        loginAndPoll(app);
        Host.idle();

        assertEquals(1, Host.requests("smp_get_status.asp").size());
        List<String> messages = alerts();
        assertEquals(2, messages.size());
        assertTrue(messages.contains("新しい作業指示を受信しました"));
        assertTrue(messages.contains("搬出作業が解除されました"));
        assertEquals(1, shadowOf((WebView) app[0].findViewById(R.id.webView)).getReloadInvocations());
        assertEquals(MsgQueueWatcherService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        assertNull("no coordinates sent", shadowApp.getNextStartedService());
    }

    @Test
    public void statusOneSendsCoordinatesAndDistances() throws Exception {
        Host.serve("driver.D001.status=1", "driver.D001.alarm=0");
        MainActivity[] app = new MainActivity[1];
        ServiceController<CheckStatusService> service = loginAndPoll(app);
        assertNull("no fix yet, nothing sent", shadowApp.getNextStartedService());

        LocationManager lm = (LocationManager) app[0].getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.01);
        fix.setLongitude(139.0);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        Host.idle();
        service.startCommand(0, 2);

        Intent send = shadowApp.getNextStartedService();
        assertEquals(SendCoordinateService.class.getName(), send.getComponent().getClassName());
        Robolectric.buildService(SendCoordinateService.class, send).create().get().onHandleIntent(send);
        Uri sent = Uri.parse(Host.requests("smp_register_coordinates.asp").get(0));
        assertEquals("D001", sent.getQueryParameter("user"));
        assertEquals("35.01", sent.getQueryParameter("lat"));
        assertEquals("139.0", sent.getQueryParameter("lon"));
        float[] distance = new float[1];
        Location.distanceBetween(35.0, 139.0, 35.01, 139.0, distance);
        assertEquals(distance[0], Float.parseFloat(sent.getQueryParameter("dist")), 0.01);
        assertEquals(0.0, Float.parseFloat(sent.getQueryParameter("distIC")), 1000.0);
        assertTrue(Float.parseFloat(sent.getQueryParameter("distOT")) > 1000);
        assertTrue(alerts().isEmpty());
    }

    @Test
    public void staleLocationReportWithoutFixGivesAlert() throws Exception {
        String tenMinutesAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - 10 * 60 * 1000));
        Host.serve("driver.D001.status=1", "driver.D001.alarm=0", "driver.D001.lastReport=" + tenMinutesAgo);
        loginAndPoll(new MainActivity[1]);

        List<String> expected = new ArrayList<>();
        expected.add("位置情報を送信できませんでした");
        assertEquals(expected, alerts());
    }

    @Test
    public void pastEndTimeExitsAppAndStops() throws Exception {
        Host.serve("driver.D001.status=0", "driver.D001.alarm=0");
        MainActivity[] app = new MainActivity[1];
        ServiceController<CheckStatusService> service = loginAndPoll(app);
        assertFalse(app[0].isFinishing());

        // the host's part: the end time has come
        Field shutdownTime = CheckStatusService.class.getDeclaredField("shutdownTime");
        shutdownTime.setAccessible(true);
        shutdownTime.set(service.get(), new Date(System.currentTimeMillis() - 1000));
        service.startCommand(0, 2);
        Host.idle();

        assertTrue(app[0].isFinishing());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(1, Host.requests("smp_get_status.asp").size());
    }
}
