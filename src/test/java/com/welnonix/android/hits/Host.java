package com.welnonix.android.hits;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import terminal.TerminalServer;

import static org.robolectric.Shadows.shadowOf;

/** What the device and the terminal's server do around the app in the tests. */
final class Host {
    /** A terminal, a driver D001 (password pw1) at it, and one that is restricted. */
    static final String[] BASE = {
            "version=1.0",
            "terminal.T1.position=35.0,139.0",
            "terminal.T1.ic=35.01,139.01",
            "terminal.T1.ot=34.99,138.99",
            "terminal.T1.endTime=2359",
            "terminal.T1.cycle=300",
            "terminal.T1.gateCheck=30",
            "terminal.T1.message=ゲート前で待機",
            "driver.D001.password=pw1",
            "driver.D001.terminal=T1",
            "driver.D002.password=pw2",
            "driver.D002.login=restricted",
    };

    private static TerminalServer server;

    private Host() {
    }

    /** The server answers from BASE and these lines from now on. */
    static void serve(String... lines) throws Exception {
        List<String> all = new ArrayList<>(Arrays.asList(BASE));
        all.addAll(Arrays.asList(lines));
        Path data = Files.createTempFile("terminal", ".properties");
        Files.write(data, all, StandardCharsets.UTF_8);
        if (server == null) {
            server = new TerminalServer(data);
            server.start(80, 443, Paths.get(System.getProperty("stub.keystore")), "changeit".toCharArray());
        }
        server.setDataFile(data);
        server.requests().clear();
    }

    /** The server stops answering until the next serve(). */
    static void down() {
        server.stop();
        server = null;
    }

    /** The requests the server got for a page, as "scheme://host/path?query". */
    static List<String> requests(String page) {
        List<String> found = new ArrayList<>();
        synchronized (server.requests()) {
            for (String request : server.requests()) {
                if (request.contains("/" + page)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    /** The next service the app started of that class; the others on the way are dropped. */
    static Intent nextStarted(Class<?> service) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent i; (i = app.getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(service.getName())) {
                return i;
            }
        }
        return null;
    }

    /** NotificationSoundService as login starts it, reachable by NoticeActivity's bind as on a device. */
    static NotificationSoundService soundService() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, NotificationSoundService.class);
        NotificationSoundService service =
                Robolectric.buildService(NotificationSoundService.class, intent).create().startCommand(0, 1).get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, NotificationSoundService.class), service.onBind(intent));
        return service;
    }

    /** One poll of NoticeTimerService with the intent the app started it with. */
    static void poll(Intent poll) {
        Robolectric.buildService(NoticeTimerService.class, poll).create().get().onHandleIntent(poll);
        idle();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app as the launcher does: FirebaseInitProvider first, then MainActivity. */
    static ActivityController<MainActivity> launch() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class,
                "com.welnonix.android.hits.firebaseinitprovider");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        idle();
        return app;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(MainActivity app, String user, String password, String head) {
        ((EditText) app.findViewById(R.id.userInput)).setText(user);
        ((EditText) app.findViewById(R.id.passwordInput)).setText(password);
        ((EditText) app.findViewById(R.id.headInput)).setText(head);
    }

    /** Logs in as D001: no token can come here, so login holds ten times, then goes on. */
    static ActivityController<MainActivity> login(String head) throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity app = controller.get();
        type(app, "D001", "pw1", head);
        for (int i = 0; i <= 10; i++) {
            app.findViewById(R.id.loginButton).performClick();
        }
        idle();
        return controller;
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a dialog's button; the dialog handles it on the main looper. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }
}
