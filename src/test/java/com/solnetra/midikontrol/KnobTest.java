/*
 * Drives the knob screen with simulated touches and checks the MIDI bytes it sends and the values
 * the application object keeps. knobFace finds the face view of one knob in the grid. turnUp
 * presses and drags at that face's top centre, so a test can set a knob to the same known value
 * before checking anything. The tests cover play-mode control changes, the setup mode that
 * start(false) blocks, controller assignments carried from setup into play mode, and the
 * double-tap colour picker.
 */
package com.solnetra.midikontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.solnetra.midikontrol.knob.KnobPlayFragment;
import com.solnetra.midikontrol.knob.KnobSetupFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class KnobTest extends AppTestBase {

    private View knobFace(int index) {
        return ((ViewGroup) activity.findViewById(R.id.knob_grid)).getChildAt(index).findViewById(R.id.knob_fg);
    }

    /** Turns the knob to straight up: angle 270, the value (270 - 120) * 127 / 300 = 63. */
    private void turnUp(int index) {
        View face = knobFace(index);
        touch(face, MotionEvent.ACTION_DOWN, face.getWidth() / 2f, 0);
        touch(face, MotionEvent.ACTION_MOVE, face.getWidth() / 2f, 0);
    }

    @Test
    public void turningSendsControlChangeAndStoresValue() {
        start(false);
        open(R.id.knobButton);
        turnUp(5);
        assertSent(0xB0, 5, 63);
        assertEquals(63, app().getKnobValue(5));

        View face = knobFace(5);
        // Dragging to the middle of the right edge puts the angle at 360, so the value is (360 -
        // 120) * 127 / 300 = 101.
        touch(face, MotionEvent.ACTION_MOVE, face.getWidth(), face.getHeight() / 2f);
        assertSent(0xB0, 5, 101);
    }

    @Test
    public void setupModeNeedsTheFullVersion() {
        start(false);
        open(R.id.knobButton);
        // Under start(false) the mode selector shows the upgrade dialog instead of switching, so
        // the play fragment stays current.
        activity.findViewById(R.id.modeSelector).performClick();
        assertTrue(upgradeDialogShown());
        assertTrue(current() instanceof KnobPlayFragment);
    }

    @Test
    public void paidSetupModeAssignsTheControllerThatPlayModeSends() {
        start(true);
        open(R.id.knobButton);
        activity.findViewById(R.id.modeSelector).performClick();
        idle();
        KnobSetupFragment setup = (KnobSetupFragment) current();
        ((Spinner) setup.knobLayouts[6].findViewWithTag(1)).setSelection(40);
        idle();
        assertEquals(40, app().getKnobAssignment(6));
        activity.findViewById(R.id.modeSelector).performClick();
        idle();
        // Drops the bytes sent while modes were switched, so assertSent sees only what the turn
        // sends.
        device.clearReceived();
        turnUp(6);
        assertSent(0xB0, 40, 63);
        // Stepping the channel moves the status byte of the next turn from 0xB0 to 0xB1.
        activity.findViewById(R.id.channelGroup).findViewById(R.id.incrementButton).performClick();
        idle();
        turnUp(6);
        assertSent(0xB1, 6, 63);
    }

    @Test
    public void doubleTapOpensColourPickerForTheKnob() {
        start(false);
        open(R.id.knobButton);
        doubleTap(knobFace(2));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        View square = picker.findViewById(R.id.colorPickerSquare);
        // The test expects the square's top-left corner to give opaque white, 0xFFFFFFFF, once the
        // positive button confirms the choice.
        touch(square, MotionEvent.ACTION_DOWN, 0, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0xFFFFFFFF, app().getKnobColor(2));
    }
}
