/*
 * Tests the notice screen, which lays out receive and delivery blocks from a ": :"-separated INFO
 * string and reacts to NOTICE_ACTION broadcasts. open passes the server host, context root,
 * message path and auto flag. returnMode first asserts that the activity is finishing, then reads
 * RETURN_MODE from its result. The first test checks labels, destination colours and which rows
 * show, then that the back button returns mode 2. The second serves a queue and starts the sound
 * service so that the auto-opened screen can bind. Its broadcast answers then redraw the screen,
 * close it with mode 1, or close it with mode 0.
 */
package com.welnonix.android.hits;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: the notice screen. */
@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {
    /** Receive 1 full with a slot; delivery 1 empty-out with an address; no second blocks. */
    private static final String NOTICE = "FI: :W1: :C1: :A-01: :S7: :EO: :W2: :: :: :B-02: :: :: :: :: :: :: :: :: :: :通常: :T1";

    private static NoticeActivity open(String info, boolean auto) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeActivity.class)
                .putExtra("INFO", info).putExtra("HEADID", "H1").putExtra("NORMALMSG", "至急")
                .putExtra(NoticeActivity.HOST, "www.hits.example")
                .putExtra(NoticeActivity.CONTEXT_ROOT, "SP/server")
                .putExtra(NoticeActivity.MSGURL, "SP")
                .putExtra(NoticeActivity.EXTRA_IS_INVOKED_AUTO, auto);
        return Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * The cast requires a plain colour background, so any other drawable fails the test with a
     * ClassCastException.
     */
    private static int background(Activity a, int id) {
        return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
    }

    private static int returnMode(Activity a) {
        assertTrue(a.isFinishing());
        // -1 is returned only when RETURN_MODE is absent, so no real mode matches by accident.
        return shadowOf(a).getResultIntent().getIntExtra("RETURN_MODE", -1);
    }

    @Test
    public void showsBlocksByWorkTypeAndDestinationsThenBackReturnsToMenu() {
        NoticeActivity notice = open(NOTICE, false);

        assertEquals("H1", Host.text(notice, R.id.head));
        assertEquals("搬入（実入り）", Host.text(notice, R.id.recvLabel1));
        // The slot S7 is shown as 待機(S7) on red, while the delivery address B-02 below is shown on
        // green #00b050.
        assertEquals("待機(S7)", Host.text(notice, R.id.recvdestination1));
        assertEquals(Color.RED, background(notice, R.id.recvdestination1));
        assertEquals(View.VISIBLE, visibility(notice, R.id.recvWorkLinear1));
        assertEquals("搬出（空コン）", Host.text(notice, R.id.delvLabel1));
        assertEquals("B-02", Host.text(notice, R.id.delvdestination1));
        assertEquals(Color.parseColor("#00b050"), background(notice, R.id.delvdestination1));
        // Delivery work and container rows are hidden and the booking row is shown.
        assertEquals(View.GONE, visibility(notice, R.id.delvWorkLinear1));
        assertEquals(View.GONE, visibility(notice, R.id.delvContLinear1));
        assertEquals(View.VISIBLE, visibility(notice, R.id.delvBookLinear1));
        // The second blocks in NOTICE are empty, so both are hidden.
        assertEquals(View.GONE, visibility(notice, R.id.recv2));
        assertEquals(View.GONE, visibility(notice, R.id.delv2));
        assertEquals("通常", Host.text(notice, R.id.normalMssage));
        assertEquals("至急", Host.text(notice, R.id.alartMessage));
        // A screen the user opened (auto false) binds no service.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());

        notice.findViewById(R.id.backButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(notice).getResultCode());
        assertEquals(2, returnMode(notice));
    }

    @Test
    public void followsEachNoticeAnswer() throws Exception {
        // The queue for H1 holds N1 with status 0 and N2 with status 1. N1 is NOTICE with its type
        // changed to SI, and N2 is a gate-error style INFO.
        Host.serve("queue.H1=N1,0,T1;N2,1,T2", "notice.N1=" + NOTICE.replace("FI: :W1", "SI: :W1"),
                "notice.N2=FI: :W1: :C1: :: :: :: :: :NG: :1: :: :: :");
        Host.prefs().edit().putString("hitsHeadID", "H1").commit();
        // Registers the sound service's binder, so the auto-opened screen's bind succeeds and one
        // connection is expected below.
        Host.soundService();
        NoticeActivity notice = open("", true);
        // An empty INFO leaves the first receive block hidden until an answer arrives.
        assertEquals(View.GONE, visibility(notice, R.id.recv1));
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());

        // The answer names N1, and the screen then shows N1's served data, whose SI type gives the
        // 常設品 label and hides the work row.
        broadcast("N1: :0: :T1");
        assertEquals("搬入（常設品）", Host.text(notice, R.id.recvLabel1));
        assertEquals(View.GONE, visibility(notice, R.id.recvWorkLinear1));

        // A status-1 answer closes the screen with mode 1 and hands back N2's info.
        broadcast("N2: :1: :T2");
        assertEquals(1, returnMode(notice));
        assertTrue(shadowOf(notice).getResultIntent().getStringExtra("RETURN_INFO").endsWith(":NG: :1: :: :: :"));

        notice = open(NOTICE, false);
        // An empty answer closes the screen with mode 0.
        broadcast("");
        assertEquals(0, returnMode(notice));
    }

    private static void broadcast(String answer) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("NOTICE_ACTION").putExtra("NoticeResult", answer));
        // The receiver runs on the main looper, so idle is needed before the screen is checked.
        Host.idle();
    }
}
