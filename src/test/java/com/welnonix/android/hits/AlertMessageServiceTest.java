/*
 * Tests the alert activity that shows a dialog built from intent extras. open puts the title,
 * message and button flags on the intent, sets up the activity, drains the main looper and keeps
 * the controller so a test can later drive it to destroy. Tests then read the latest dialog
 * through Host. The first test checks the title, message, button labels, a hidden negative button
 * and a started sound, then that a button press finishes the activity and destroying it ends the
 * player. The second test checks that the negative button and a cancel also finish it.
 */
package com.welnonix.android.hits;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the alert dialog that CheckStatusService opens. */
@RunWith(RobolectricTestRunner.class)
public class AlertMessageServiceTest {
    /**
     * Filled by the shadow's create listener, so players.get(0) is the first MediaPlayer the
     * activity made.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private ActivityController<AlertMessageService> controller;

    /**
     * negButton goes in as the NEG_BUTTON_KEY flag: the tests expect 0 to hide the negative button
     * and 1 to show it labelled いいえ, while the positive flag is always 1.
     */
    private AlertMessageService open(String title, int negButton) {
        // the host's part: what a device knows of the sound file
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Registered before setup so that players created during onCreate are captured.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlertMessageService.class)
                .putExtra(AlertMessageService.TITLE_KEY, title)
                .putExtra(AlertMessageService.MESSAGE_KEY, "搬入作業が解除されました")
                .putExtra(AlertMessageService.POS_BUTTON_KEY, 1)
                .putExtra(AlertMessageService.NEG_BUTTON_KEY, negButton);
        controller = Robolectric.buildActivity(AlertMessageService.class, intent).setup();
        // Lets the dialog shown during setup be created before Host.dialog() looks for the latest
        // one.
        Host.idle();
        return controller.get();
    }

    @Test
    public void showsTitleMessageAskedButtonsAndSoundThenClosesOnButton() {
        AlertMessageService alert = open("お知らせ", 0);
        AlertDialog dialog = Host.dialog();

        assertTrue(dialog.isShowing());
        assertEquals("お知らせ", String.valueOf(shadowOf(dialog).getTitle()));
        assertEquals("搬入作業が解除されました", Host.message(dialog));
        assertEquals("はい", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        assertFalse(alert.isFinishing());

        Host.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(alert.isFinishing());
        // The END state is checked only after pause, stop and destroy, where the player is
        // expected to be released.
        controller.pause().stop().destroy();
        assertEquals("the sound is released", ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void closesOnNegativeButtonAndOnCancel() {
        AlertMessageService alert = open("", 1);
        assertEquals("いいえ", Host.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        Host.press(Host.dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(alert.isFinishing());

        // Host.dialog() reads the latest dialog, so it now refers to the one this second activity
        // opened.
        alert = open("", 0);
        Host.dialog().cancel();
        // Lets the cancel callback run on the main looper before isFinishing is checked.
        Host.idle();
        assertTrue(alert.isFinishing());
    }
}
