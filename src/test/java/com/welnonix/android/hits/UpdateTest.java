package com.welnonix.android.hits;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the version check at the start and the update. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static final String FAILED = "アプリケーションの更新に失敗しました";

    /** Waits, as the driver does, until the installer opens or the failure is shown. */
    private static void awaitDownload(MainActivity app) throws InterruptedException {
        for (int i = 0; i < 200 && shadowOf(app).peekNextStartedActivity() == null
                && !FAILED.equals(Host.message(Host.dialog())); i++) {
            Thread.sleep(50);
            Host.idle();
        }
    }

    @Test
    public void newerVersionDownloadsPackageAndOpensInstaller() throws Exception {
        Path apk = Files.createTempFile("HiTS", ".apk");
        Files.write(apk, new byte[] {'P', 'K', 3, 4, 42});
        Host.serve("version=2.0", "apk=" + apk);
        MainActivity app = Host.launch().get();

        AlertDialog offer = Host.dialog();
        assertEquals("アプリケーション更新通知", String.valueOf(shadowOf(offer).getTitle()));
        assertTrue(Host.message(offer).endsWith("Ver.1.0→2.0"));
        // the network's part: the download takes a second
        ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            task.run();
        }).start());
        Host.press(offer, DialogInterface.BUTTON_POSITIVE);
        assertNull("the screen is not held while it downloads", shadowOf(app).peekNextStartedActivity());

        awaitDownload(app);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(apk), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void failedDownloadIsReported() throws Exception {
        Host.serve("version=2.0", "apk=missing.apk");
        MainActivity app = Host.launch().get();
        Host.press(Host.dialog(), DialogInterface.BUTTON_POSITIVE);
        awaitDownload(app);

        assertEquals(FAILED, Host.message(Host.dialog()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void sameVersionOffersNothing() throws Exception {
        Host.serve();
        Host.launch();

        assertEquals(1, Host.requests("smp_vcheck.asp").size());
        assertNull(Host.dialog());
    }
}
