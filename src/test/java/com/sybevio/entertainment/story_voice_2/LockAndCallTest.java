/*
 * A long press locks the screen behind a keypad that opens only for the code 155, with a
 * brightness slider on it, and a ringing or answered call finishes the activity.
 */
package com.sybevio.entertainment.story_voice_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.telephony.TelephonyManager;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockAndCallTest {

    /**
     * Clicks each keypad button in the order given.
     */
    private static void type(Dialog keypad, int... keys) {
        for (int key : keys) {
            keypad.findViewById(key).performClick();
        }
    }

    @Test
    public void longPressLocksUntil155IsTypedAndTheSliderSetsBrightness() {
        ActivityMain a = App.launch().get();
        a.lockIcon.performClick();
        // A short click only shows the lock hint; the long click below is what locks.
        assertEquals(a.getString(R.string.lock_message), ShadowToast.getTextOfLatestToast());
        a.lockIcon.performLongClick();
        Dialog keypad = ShadowDialog.getLatestDialog();
        assertTrue(a.locked);
        assertTrue(keypad.isShowing());
        assertEquals(R.drawable.lock, App.drawable(a.lockIcon));

        ((SeekBar) keypad.findViewById(R.id.sbScreen)).setProgress(50);
        // Slider progress 50 is expected to give a window brightness of 0.5.
        assertEquals(0.5f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        ActivityMain.adEnabled = false;
        try {
            // With ads off for this press, back while locked must open no other dialog: the keypad
            // stays the latest.
            a.onBackPressed();
        } finally {
            ActivityMain.adEnabled = true;
        }
        assertSame(keypad, ShadowDialog.getLatestDialog());

        type(keypad, R.id.btn1, R.id.btn5, R.id.btn5);
        assertFalse(keypad.isShowing());
        assertFalse(a.locked);
        assertEquals(R.drawable.unlock, App.drawable(a.lockIcon));
    }

    @Test
    public void keypadClearsOnAFourthDigitOrATapOnTheCodeAndOnlyOpensFor155() {
        ActivityMain a = App.launch().get();
        a.lockIcon.performLongClick();
        Dialog keypad = ShadowDialog.getLatestDialog();
        TextView code = keypad.findViewById(R.id.txtLockResult);
        type(keypad, R.id.btn1, R.id.btn5, R.id.btn4);
        assertEquals("154", code.getText().toString());
        assertTrue(keypad.isShowing());
        // A fourth digit after 154 clears the code instead of being appended.
        type(keypad, R.id.btn2);
        assertEquals("", code.getText().toString());
        type(keypad, R.id.btn1, R.id.btn5);
        // Tapping the code text clears it as well, so 1 5 then a tap leaves it empty.
        code.performClick();
        assertEquals("", code.getText().toString());
        // 551 has the right digits in the wrong order and keeps the screen locked.
        type(keypad, R.id.btn5, R.id.btn5, R.id.btn1);
        assertTrue(a.locked);
        assertTrue(keypad.isShowing());
    }

    @Test
    public void ringingCallClosesTheScreenAndStopsTheStory() {
        ActivityController<ActivityMain> screen = App.launch();
        screen.get().storyImage02.performClick();
        // Zero looper time still runs the queued work that starts the player.
        App.run(0);
        assertTrue(G.mediaPlayer.isPlaying());
        TelephonyManager phone = screen.get().getSystemService(TelephonyManager.class);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(screen.get().isFinishing());
        // The player is expected stopped once the finishing activity has gone through pause, stop
        // and destroy.
        screen.pause().stop().destroy();
        assertFalse(G.mediaPlayer.isPlaying());
    }

    @Test
    public void answeredCallClosesTheScreenAndAnIdleLineDoesNot() {
        ActivityMain a = App.launch().get();
        a.storyImage02.performClick();
        App.run(0);
        TelephonyManager phone = a.getSystemService(TelephonyManager.class);
        // An idle line leaves the screen open; going off hook, as when a call is answered,
        // finishes it.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(a.isFinishing());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(a.isFinishing());
    }
}
