/*
 * Exercises the MPE screen end to end. Opening it sends the zone setup. Touches on the surface
 * become notes, slide controllers and pitch bend on member channels. The panic button or a cancel
 * ends every held finger. twoFingers, pointer and coords build the two-pointer events that
 * MotionEvent.obtain needs. Settings written in the preference screen are picked up when the MPE
 * screen is opened again.
 */
package com.solnetra.midikontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;

import java.util.Arrays;

public class MpeTest extends AppTestBase {

    private static byte[] first(byte[] bytes, int count) {
        return Arrays.copyOf(bytes, count);
    }

    private View surface() {
        return activity.findViewById(R.id.touch_surface_view);
    }

    @Test
    public void openingSendsTheZoneSetupAndTouchesPlayOnMemberChannels() {
        start(true);
        activity.findViewById(R.id.mpeButton).performClick();
        idle();
        byte[] setup = device.received();
        // The setup is 72 three-byte messages, so 216 bytes: 8 for two zone messages, 4 for the
        // master channel's bend range, and 4 for each of 15 member channels.
        assertEquals((8 + 4 + 15 * 4) * 3, setup.length);
        // Reset all controllers (0x79), then RPN 6 selected through 0x64 and 0x65, then data entry
        // 6 giving 15 member channels, all on channel 0.
        assertArrayEquals(new byte[]{(byte) 0xB0, 0x79, 0, (byte) 0xB0, 0x64, 6, (byte) 0xB0, 0x65, 0, (byte) 0xB0, 6, 0x0F},
                first(setup, 12));
        device.clearReceived();

        touch(surface(), MotionEvent.ACTION_DOWN, 0, 100);
        // The first finger gets channel 15 (0x9F), because the lower zone's pool hands out 15
        // first.
        assertSent(0x9F, 36, 127);
        touch(surface(), MotionEvent.ACTION_MOVE, 0, 100);
        // Slide is 64 × ln((height − y + 1) / 127), capped at 127. On a 400-pixel surface, y = 100
        // gives 64 × ln(301/127) ≈ 55. The bend bytes 0 and 0x40 are the centre, 8192, because x
        // has not moved.
        int cc = Math.min(127, (int) (64 * Math.log((surface().getHeight() - 100f + 1) / 127)));
        assertSent(0xBF, 74, cc, 0xEF, 0, 0x40);
        touch(surface(), MotionEvent.ACTION_MOVE, 0, surface().getHeight());
        // At the bottom edge the log of 1/127 is negative, and the value expected is 0.
        assertSent(0xBF, 74, 0, 0xEF, 0, 0x40);
        touch(surface(), MotionEvent.ACTION_UP, 0, 100);
        assertSent(0x8F, 36, 127);

        touch(surface(), MotionEvent.ACTION_DOWN, 0, 100);
        assertSent(0x9F, 36, 127);
        // The second pointer (index 1) goes down while the first finger holds note 36.
        twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
        device.clearReceived();
        activity.findViewById(R.id.mpePanicButton).performClick();
        idle();
        byte[] ended = device.received();
        // Two note-offs of three bytes each, one for each finger that was down.
        assertEquals(6, ended.length);
        assertTrue((ended[0] & 0xF0) == 0x80 && (ended[3] & 0xF0) == 0x80);
        device.clearReceived();
        // the fingers still down after panic move and lift without sending
        touch(surface(), MotionEvent.ACTION_MOVE, 10, 100);
        touch(surface(), MotionEvent.ACTION_UP, 10, 100);
        assertSent();
    }

    private void twoFingers(int action) {
        // Both pointers are given on every event, at x 0 and 200 with y 100. For pointer-down, the
        // action carries the index of the pointer that went down.
        surface().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2,
                new MotionEvent.PointerProperties[]{pointer(0), pointer(1)},
                new MotionEvent.PointerCoords[]{coords(0, 100), coords(200, 100)}, 0, 0, 1, 1, 0, 0, 0, 0));
        idle();
    }

    @Test
    public void bendStaysIn14BitsAndACancelEndsEveryFinger() {
        start(true);
        open(R.id.mpeButton);
        touch(surface(), MotionEvent.ACTION_DOWN, 0, 100);
        touch(surface(), MotionEvent.ACTION_MOVE, 5000, 100);
        idle();
        byte[] moved = device.received();
        // Moving 5000 pixels right pushes the bend past its top. The last message must hold the
        // 14-bit maximum 16383, sent as LSB 0x7F then MSB 0x7F on channel 15.
        assertArrayEquals(new byte[]{(byte) 0xEF, 0x7F, 0x7F}, Arrays.copyOfRange(moved, moved.length - 3, moved.length));
        twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
        device.clearReceived();
        // A cancel must end both fingers, just as panic does.
        twoFingers(MotionEvent.ACTION_CANCEL);
        byte[] ended = device.received();
        assertEquals(6, ended.length);
        assertTrue((ended[0] & 0xF0) == 0x80 && (ended[3] & 0xF0) == 0x80);
    }

    private static MotionEvent.PointerProperties pointer(int id) {
        MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
        p.id = id;
        return p;
    }

    private static MotionEvent.PointerCoords coords(float x, float y) {
        MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
        c.x = x;
        c.y = y;
        return c;
    }

    @Test
    public void unpaidSeesTheUpgradeDialogAndNothingIsSent() {
        start(false);
        activity.findViewById(R.id.mpeButton).performClick();
        assertTrue(upgradeDialogShown());
        // Under start(false) touches on the surface send nothing.
        touch(surface(), MotionEvent.ACTION_DOWN, 0, 100);
        assertSent();
        activity.findViewById(R.id.mpeSettingsButton).performClick();
        idle();
        assertTrue(current() instanceof com.solnetra.midikontrol.mpe.MpeFragment);
    }

    @Test
    public void settingsChosenThereAreUsedByTheMpeScreen() {
        start(true);
        open(R.id.mpeButton);
        activity.findViewById(R.id.mpeSettingsButton).performClick();
        idle();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) current();
        ((ListPreference) settings.findPreference("selected_mpe_zone")).setValue("Upper");
        ((EditTextPreference) settings.findPreference("slide_cc")).setText("11");
        ((EditTextPreference) settings.findPreference("note_pitch_bend_range")).setText("24");

        open(R.id.homeButton);
        activity.findViewById(R.id.mpeButton).performClick();
        idle();
        // With the upper zone, the zone message goes out on channel 15 (0xBF).
        byte[] setup = device.received();
        assertArrayEquals(new byte[]{(byte) 0xBF, 0x79, 0, (byte) 0xBF, 0x64, 6, (byte) 0xBF, 0x65, 0, (byte) 0xBF, 6, 0x0F},
                first(setup, 12));
        // the first member channel set up gets the bend range, in semitones and 0 cents
        assertArrayEquals(new byte[]{(byte) 0xB0, 0x65, 0, (byte) 0xB0, 0x64, 0, (byte) 0xB0, 6, 24, (byte) 0xB0, 0x26, 0},
                Arrays.copyOfRange(setup, 36, 48));
        device.clearReceived();

        touch(surface(), MotionEvent.ACTION_DOWN, 0, 100);
        // The upper zone's pool hands out channel 14 first, so the note-on status is 0x9E.
        assertSent(0x9E, 36, 127);
        touch(surface(), MotionEvent.ACTION_MOVE, 0, 100);
        idle();
        // Byte 1 of the first message after the move is the controller number: 11 from slide_cc,
        // not the 74 used before.
        assertEquals(11, device.received()[1]);
    }
}
