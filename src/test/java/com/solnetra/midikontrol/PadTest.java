/*
 * Covers the pad grid. Note-on velocity comes from touch height, and release or cancel sends the
 * note-off. The key and scale spinners relabel the pads, the octave changer shifts them, and the
 * loop recorder replays recorded presses. press taps a pad at a given height. count finds how
 * often a byte pattern occurs, so the loop test can wait for whole passes.
 */
package com.solnetra.midikontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

public class PadTest extends AppTestBase {

    private ViewGroup grid() {
        return activity.findViewById(R.id.pad_grid);
    }

    private void press(int pad, float y) {
        View view = grid().getChildAt(pad);
        touch(view, MotionEvent.ACTION_DOWN, 10, y);
        touch(view, MotionEvent.ACTION_UP, 10, y);
    }

    @Test
    public void touchSendsNoteOnWithVelocityFromHeightAndReleaseNoteOff() {
        start(true);
        open(R.id.padButton);
        View pad = grid().getChildAt(3);
        int y = pad.getHeight() / 2;
        touch(pad, MotionEvent.ACTION_DOWN, 10, y);
        // Velocity is 127 − y × 127 / height, capped at 127. On a 200-pixel pad, y = 100 gives 127
        // − 63 = 64. Pad 3 is note 75, three above pad 0's 72.
        assertSent(0x90, 75, Math.min(127, 127 - y * 127 / pad.getHeight()));
        touch(pad, MotionEvent.ACTION_UP, 10, y);
        // The note-off carries velocity 127 whatever velocity the press used.
        assertSent(0x80, 75, 127);
        // a gesture that a parent takes over ends in a cancel, which also releases the note
        touch(pad, MotionEvent.ACTION_DOWN, 10, 0);
        touch(pad, MotionEvent.ACTION_CANCEL, 10, 0);
        assertSent(0x90, 75, 127, 0x80, 75, 127);
    }

    @Test
    public void keyAndScaleSpinnersRelabelPadsFreeOnesOnly() {
        start(false);
        open(R.id.padButton);
        // unpaid, the octave changer falls back to octave 0
        assertEquals(12, grid().getChildCount());
        ((Spinner) activity.findViewById(R.id.keySpinner)).setSelection(1);
        idle();
        press(0, 0);
        // At octave 0 the pads start at 24, so key 1 moves pad 0 to 25.
        assertSent(0x90, 25, 127, 0x80, 25, 127);

        ((Spinner) activity.findViewById(R.id.scaleModeSpinner)).setSelection(1);
        idle();
        // Scale mode 1 leaves 7 pads. Pad 2 sends 29, four semitones above the key note 25.
        assertEquals(7, grid().getChildCount());
        press(2, 0);
        assertSent(0x90, 29, 127, 0x80, 29, 127);

        ((Spinner) activity.findViewById(R.id.keySpinner)).setSelection(5);
        // Key 5 is not free under start(false). The upgrade dialog shows and pad 2 still sends 29,
        // so the key did not change.
        assertTrue(upgradeDialogShown());
        press(2, 0);
        assertSent(0x90, 29, 127, 0x80, 29, 127);
    }

    @Test
    public void octaveChangerShiftsNotesByTwelve() {
        start(true);
        open(R.id.padButton);
        press(0, 0);
        // Under start(true) pad 0 starts at 72. One increment adds 12 (84), and two decrements
        // take it down 24 (60).
        assertSent(0x90, 72, 127, 0x80, 72, 127);
        activity.findViewById(R.id.octaveChangerSelector).findViewById(R.id.incrementButton).performClick();
        idle();
        press(0, 0);
        assertSent(0x90, 84, 127, 0x80, 84, 127);
        activity.findViewById(R.id.octaveChangerSelector).findViewById(R.id.decrementButton).performClick();
        activity.findViewById(R.id.octaveChangerSelector).findViewById(R.id.decrementButton).performClick();
        idle();
        press(0, 0);
        assertSent(0x90, 60, 127, 0x80, 60, 127);
    }

    private String loopLabel() {
        return ((TextView) activity.findViewById(R.id.loopModeSelector)).getText().toString();
    }

    @Test
    public void loopRecordsNotesAndPlaysThemBackUntilStopped() throws Exception {
        start(false);
        open(R.id.padButton);
        View selector = activity.findViewById(R.id.loopModeSelector);
        assertEquals("NOT LOOPING", loopLabel());
        selector.performClick();
        // The first click arms the recorder and disables the selector. The label reads STARTED
        // only after the presses.
        assertEquals("STARTING", loopLabel());
        assertFalse(selector.isEnabled());
        press(0, 0);
        // Five milliseconds between the presses give the two notes distinct recorded times.
        Thread.sleep(5);
        press(1, 0);
        assertEquals("STARTED", loopLabel());
        device.clearReceived();

        selector.performClick();
        assertEquals("LOOPING", loopLabel());
        // One pass is pad 0 (note 24) on and off, then pad 1 (note 25) on and off.
        byte[] pass = {(byte) 0x90, 24, 127, (byte) 0x80, 24, 127, (byte) 0x90, 25, 127, (byte) 0x80, 25, 127};
        long deadline = System.currentTimeMillis() + 5000;
        // Playback keeps its own timing, so the test polls for up to five seconds until two whole
        // passes have arrived.
        while (count(device.received(), pass) < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(count(device.received(), pass) >= 2);

        selector.performClick();
        assertEquals("NOT LOOPING", loopLabel());
        // The first wait lets any pass already under way finish before the clear. The second wait
        // shows that nothing more is sent after stopping.
        Thread.sleep(100);
        device.clearReceived();
        Thread.sleep(100);
        assertEquals(0, device.received().length);
    }

    /**
     * Counts every start position where the pattern matches, overlaps included, with a plain scan.
     * Data shorter than the pattern gives 0.
     */
    private static int count(byte[] data, byte[] pattern) {
        int found = 0;
        for (int i = 0; i + pattern.length <= data.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                found++;
            }
        }
        return found;
    }
}
