/*
 * Checks the touch surface end to end: finger events go to TouchPad views in touch_grid, and the
 * bytes recorded by device are compared with expected MIDI messages. Settings change either
 * directly in app().touchPadSettings, indexed by pad and then X action, Y action, snap mode and
 * snap steps, or through the settings screen and its stored preferences. Each position sends two
 * three-byte messages, X first, so byte counts are multiples of six.
 */
package com.solnetra.midikontrol.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.solnetra.midikontrol.partials.MySeekBar;
import com.solnetra.midikontrol.AppTestBase;
import com.solnetra.midikontrol.R;

import org.junit.Test;

import java.util.Arrays;

public class TouchTest extends AppTestBase {

    private TouchPad pad(int index) {
        return (TouchPad) ((ViewGroup) activity.findViewById(R.id.touch_grid)).getChildAt(index);
    }

    @Test
    public void touchSendsBothControllersPitchBendAndMutes() {
        start(false);
        open(R.id.touchSurfaceButton);
        TouchPad pad = pad(0);
        // Y is inverted. The top edge (y 0) sends 127 and the bottom (rangeY) sends 0, while X
        // runs from 0 at the left to 127 at rangeX.
        touch(pad, MotionEvent.ACTION_DOWN, pad.rangeX, 0);
        assertSent(0xB0, 1, 127, 0xB0, 2, 127);
        touch(pad, MotionEvent.ACTION_MOVE, 0, pad.rangeY);
        assertSent(0xB0, 1, 0, 0xB0, 2, 0);

        // X bends while Y stays a controller, then both bend
        app().touchPadSettings[0][0] = 0;
        touch(pad, MotionEvent.ACTION_MOVE, pad.rangeX, pad.rangeY / 2f);
        // 0xE0 is a pitch bend with the low seven bits first, so 0, 127 is close to full bend up,
        // and the Y controller at half height gives 64.
        assertSent(0xE0, 0, 127, 0xB0, 2, 64);
        app().touchPadSettings[0][1] = 0;
        touch(pad, MotionEvent.ACTION_MOVE, pad.rangeX, pad.rangeY / 2f);
        assertSent(0xE0, 0, 127, 0xE0, 0, 0x40);

        // With X muted only Y's bend is sent, which is 127 again at the top edge; with both muted
        // a move sends nothing.
        activity.findViewById(R.id.muteXBtn).performClick();
        touch(pad, MotionEvent.ACTION_MOVE, pad.rangeX, 0);
        assertSent(0xE0, 0, 127);
        activity.findViewById(R.id.muteYBtn).performClick();
        touch(pad, MotionEvent.ACTION_MOVE, 0, 0);
        assertSent();
    }

    /** Releases the first pad at its top right after the given snap and steps; returns what was sent. */
    private byte[] release(int snap, int steps) {
        app().touchPadSettings[0][2] = snap;
        app().touchPadSettings[0][3] = steps;
        TouchPad pad = pad(0);
        touch(pad, MotionEvent.ACTION_DOWN, pad.rangeX, 0);
        // Clearing after the press leaves only the bytes of the release and its snap glide.
        device.clearReceived();
        touch(pad, MotionEvent.ACTION_UP, pad.rangeX, 0);
        idle();
        return device.received();
    }

    @Test
    public void snapGlidesInThePadsStepsAndEndsWhereItGlides() {
        start(false);
        open(R.id.touchSurfaceButton);
        byte[] sent = release(3, 10); // SNAP TO ORIGIN
        // A snap with n steps sends n + 1 positions of six bytes, so 10 steps give 66 bytes and 0
        // steps give just the final position; -80 is 0xB0 printed as a signed byte.
        assertEquals(11 * 6, sent.length);
        assertEquals("[-80, 1, 0, -80, 2, 0]", Arrays.toString(Arrays.copyOfRange(sent, sent.length - 6, sent.length)));

        sent = release(2, 4); // SNAP TO Y: X stays, Y glides down to the bottom
        assertEquals(5 * 6, sent.length);
        // X keeps 127 throughout while Y's last two positions are 3 and then 0.
        assertEquals("[-80, 1, 127, -80, 2, 3, -80, 1, 127, -80, 2, 0]",
                Arrays.toString(Arrays.copyOfRange(sent, sent.length - 12, sent.length)));

        sent = release(3, 0);
        assertEquals("[-80, 1, 0, -80, 2, 0]", Arrays.toString(sent));
    }

    @Test
    public void moreThanOnePadNeedsTheFullVersion() {
        start(false);
        open(R.id.touchSurfaceButton);
        ((Spinner) activity.findViewById(R.id.numberOfPadsChooserSpinner)).setSelection(2);
        // Without the full version, choosing more pads shows the upgrade dialog and the grid keeps
        // one pad, yet the settings button leads to TouchFragment.
        assertTrue(upgradeDialogShown());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.touch_grid)).getChildCount());
        activity.findViewById(R.id.xyPadSettingsBtn).performClick();
        assertTrue(current() instanceof TouchFragment);
    }

    @Test
    public void settingsChosenForAPadAreStoredAndUsed() {
        start(true);
        open(R.id.touchSurfaceButton);
        ((Spinner) activity.findViewById(R.id.numberOfPadsChooserSpinner)).setSelection(2);
        idle();
        assertEquals(4, ((ViewGroup) activity.findViewById(R.id.touch_grid)).getChildCount());
        activity.findViewById(R.id.xyPadSettingsBtn).performClick();
        idle();
        TouchSettingsFragment settings = (TouchSettingsFragment) current();
        ((Spinner) settings.pads[1].findViewById(R.id.x_action_spinner)).setSelection(10);
        ((Spinner) settings.pads[1].findViewById(R.id.snap_spinner)).setSelection(4);
        ((MySeekBar) settings.pads[1].findViewById(R.id.snap_steps_seekbar)).setProgress(20);
        idle();
        // Pad index 1 stores under keys ending in 1; the x spinner's position 10 is stored as 10
        // and later sent as controller 10.
        assertEquals(10, activity.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE).getInt("XValueForTouchPadNumber1", -1));
        assertEquals(20, activity.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE).getInt("SnapInStepsForTouchPadNumber1", -1));

        // The pad is touched only after the surface is opened again, so the sent bytes show the
        // stored settings in use.
        open(R.id.homeButton);
        open(R.id.touchSurfaceButton);
        TouchPad pad = pad(1);
        touch(pad, MotionEvent.ACTION_MOVE, pad.rangeX, 0);
        assertSent(0xB0, 10, 127, 0xB0, 4, 127);
        touch(pad, MotionEvent.ACTION_UP, pad.rangeX, 0);
        idle();
        byte[] sent = device.received();
        assertEquals(21 * 6, sent.length);
        // SNAP TO CENTER ends on the pad's centre
        int x = 127 * (pad.getWidth() / 2) / pad.rangeX;
        int y = 127 - 127 * (pad.getHeight() / 2) / pad.rangeY;
        assertEquals(Arrays.toString(new byte[]{(byte) 0xB0, 10, (byte) x, (byte) 0xB0, 4, (byte) y}),
                Arrays.toString(Arrays.copyOfRange(sent, sent.length - 6, sent.length)));
    }
}
