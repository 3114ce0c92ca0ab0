/*
 * Tests the gate error screen, which lays out blocks from an INFO string of fields separated by ":
 * :" and shows HEADID in the header. open starts the screen from those two extras. press clicks
 * one button and reads the GATEERRORCD code that the screen returns with RESULT_OK. Tests check
 * the labels, rows and button numbering for two INFO strings, the code each button yields for
 * different work types and for a trailing D, and that an INFO with too few fields closes the
 * screen.
 */
package com.welnonix.android.hits;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: the gate error screen. */
@RunWith(RobolectricTestRunner.class)
public class GateErrActivityTest {

    private static GateErrActivity open(String info) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GateErrActivity.class)
                .putExtra("INFO", info).putExtra("HEADID", "H1");
        return Robolectric.buildActivity(GateErrActivity.class, intent).setup().get();
    }

    /** Presses a button and returns the code the screen hands back. */
    private static int press(String info, int button) {
        // A fresh screen for each press, because a click finishes the screen it is made on.
        GateErrActivity gate = open(info);
        gate.findViewById(button).performClick();
        assertTrue(gate.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());
        // -1 is returned only if the result carries no GATEERRORCD, so no real code can pass by
        // accident.
        return shadowOf(gate).getResultIntent().getIntExtra("GATEERRORCD", -1);
    }

    @Test
    public void showsBlocksMessageAndNumbersOnlyFlaggedButtons() {
        // Receive FI and delivery FO with a booking B1, the message text, and flags that ask for
        // the first and third buttons but not the second.
        GateErrActivity gate = open("FI: :W1: :C1: :FO: :W2: :C2: :B1: :予約が違います: :1: :: :1: :");

        assertEquals("H1", Host.text(gate, R.id.head));
        assertEquals("搬入（実入り）", Host.text(gate, R.id.recvLabel1));
        assertEquals("C2", Host.text(gate, R.id.delvCont1));
        assertEquals(View.VISIBLE, gate.findViewById(R.id.delvBookLinear1).getVisibility());
        assertEquals("予約が違います", Host.text(gate, R.id.destinationmessage));
        // Only flagged buttons are shown, numbered in order, so the hidden second button leaves
        // the third one as ②.
        assertEquals("①ブッキングで再受付", Host.text(gate, R.id.reAccptButton));
        assertEquals(View.GONE, gate.findViewById(R.id.chgDatButton).getVisibility());
        assertEquals("②搬出を取消して搬入へ", Host.text(gate, R.id.delvCnclButton));

        // No delivery block and no receive work are given here, and the trailing D changes the
        // delivery-cancel label to 搬出のみ取消.
        gate = open("EI: :: :C1: :: :: :: :: :NG: :: :1: :1: :D");
        assertEquals(View.GONE, gate.findViewById(R.id.delv1).getVisibility());
        assertEquals(View.GONE, gate.findViewById(R.id.recvWorkLinear1).getVisibility());
        assertEquals(View.GONE, gate.findViewById(R.id.reAccptButton).getVisibility());
        assertEquals("①コンテナ情報を修正", Host.text(gate, R.id.chgDatButton));
        assertEquals("②搬出のみ取消", Host.text(gate, R.id.delvCnclButton));
    }

    @Test
    public void eachButtonReturnsItsCode() {
        // Full receive and delivery blocks with all three button flags set, so each button can be
        // pressed.
        String single = "FI: :W1: :C1: :FO: :W2: :C2: :: :NG: :1: :1: :1: :";
        assertEquals(2, press(single, R.id.reAccptButton));
        assertEquals(1, press(single, R.id.chgDatButton));
        // The delivery-cancel button yields 5 when both sides are given, 6 when only a receive
        // (SI) or only a delivery (SO) block is given, and 3 when the INFO ends in D.
        assertEquals(5, press(single, R.id.delvCnclButton));
        assertEquals(6, press("SI: :: :C1: :: :: :: :: :NG: :: :: :1: :", R.id.delvCnclButton));
        assertEquals(6, press(": :: :: :SO: :: :C2: :: :NG: :: :: :1: :", R.id.delvCnclButton));
        assertEquals(3, press("FI: :W1: :C1: :FO: :W2: :C2: :: :NG: :: :: :1: :D", R.id.delvCnclButton));
    }

    @Test
    public void tooFewFieldsCloseTheScreen() {
        // Only three fields, so the screen finishes during setup.
        assertTrue(open("FI: :W1: :C1").isFinishing());
    }
}
