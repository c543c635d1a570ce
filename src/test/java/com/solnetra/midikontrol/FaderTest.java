/*
 * Drives the fader screen and checks what reaches the MIDI device and what TheApplication stores.
 * A drag sends a control change and is kept per channel and slot. Edit mode picks controllers, the
 * channel selector changes the status byte, and a double tap opens the colour picker. Settings
 * must outlast a pause and resume. Faders are found in the grid by slot index, and each check runs
 * a frame so the sent bytes can be read.
 */
package com.solnetra.midikontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solnetra.midikontrol.fader.EditFaderFragment;
import com.solnetra.midikontrol.fader.FaderView;
import com.solnetra.midikontrol.fader.PlayFaderFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FaderTest extends AppTestBase {

    private FaderView fader(int slot) {
        return (FaderView) ((ViewGroup) activity.findViewById(R.id.fader_grid)).getChildAt(slot);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Drags to the top of the fader: the value 127. */
    private void dragToTop(int slot) {
        touch(fader(slot), MotionEvent.ACTION_DOWN, 5, 0);
        touch(fader(slot), MotionEvent.ACTION_MOVE, 5, 0);
        touch(fader(slot), MotionEvent.ACTION_UP, 5, 0);
    }

    @Test
    public void dragSendsControlChangeShowsAndStoresIt() {
        start(false);
        open(R.id.faderButton);
        FaderView fader = fader(2);
        int y = fader.getHeight() / 2;
        // Value falls from 127 at the top to 0 at the bottom; with a height of 200 and y of 100 it
        // is 127 - 63 = 64.
        int value = 127 - (int) (127f * y / fader.getHeight());
        touch(fader, MotionEvent.ACTION_MOVE, 5, y);
        // Control change on channel 0 is status 0xB0, then controller 2 for slot 2, then the
        // value.
        assertSent(0xB0, 2, value);
        assertEquals("2", text(R.id.controllerNumber));
        assertEquals(String.valueOf(value), text(R.id.controllerValue));
        // Values are kept per channel: channel 0 slot 2 holds the drag, while channel 1 slot 2
        // stays 0.
        assertEquals(value, (int) app().faderValues.get(0).get(2));
        assertEquals(0, (int) app().faderValues.get(1).get(2));
    }

    @Test
    public void editModeNeedsTheFullVersion() {
        start(false);
        open(R.id.faderButton);
        activity.findViewById(R.id.modeSelector).performClick();
        assertTrue(upgradeDialogShown());
        // Unpaid, the mode switch is refused and the play fragment stays.
        assertTrue(current() instanceof PlayFaderFragment);
    }

    @Test
    public void controllerPickedInEditModeIsSentInPlayMode() {
        start(true);
        open(R.id.faderButton);
        activity.findViewById(R.id.modeSelector).performClick();
        idle();
        EditFaderFragment edit = (EditFaderFragment) current();
        // The controller spinner for fader 1 is the view tagged 1 in its edit layout; position 20
        // maps to controller 20.
        Spinner spinner = (Spinner) edit.faderLayouts[1].findViewWithTag(1);
        spinner.setSelection(20);
        idle();
        activity.findViewById(R.id.modeSelector).performClick();
        idle();
        assertTrue(current() instanceof PlayFaderFragment);
        device.clearReceived();
        dragToTop(1);
        assertSent(0xB0, 20, 127);
    }

    @Test
    public void channelSelectorChangesChannelAndReloadsSettings() {
        start(true);
        // Channel 1's fader 0 is set to controller 33 before the screen opens, so the assignment
        // must be read per channel.
        app().faderAssignments.get(1).set(0, 33);
        open(R.id.faderButton);
        View channels = activity.findViewById(R.id.channelGroup);
        channels.findViewById(R.id.incrementButton).performClick();
        idle();
        assertEquals(1, app().activeChannel);
        dragToTop(0);
        // The status byte carries the channel in its low four bits: channel 1 gives 0xB1, 5 gives
        // 0xB5, 15 gives 0xBF.
        assertSent(0xB1, 33, 127);

        ((Spinner) channels.findViewById(R.id.channelChangerSpinner)).setSelection(5);
        idle();
        assertEquals(5, app().activeChannel);
        dragToTop(4);
        assertSent(0xB5, 4, 127);

        channels.findViewById(R.id.decrementButton).performClick();
        idle();
        assertEquals(4, app().activeChannel);

        ((Spinner) channels.findViewById(R.id.channelChangerSpinner)).setSelection(14);
        idle();
        channels.findViewById(R.id.incrementButton).performClick();
        // From position 14 the increment reaches 15, the last MIDI channel.
        idle();
        assertEquals(15, app().activeChannel);
        dragToTop(0);
        assertSent(0xBF, 0, 127);
    }

    @Test
    public void channelsPastTheFreeOnesNeedTheFullVersion() {
        start(false);
        open(R.id.faderButton);
        View channels = activity.findViewById(R.id.channelGroup);
        channels.findViewById(R.id.incrementButton).performClick();
        idle();
        assertEquals(1, app().activeChannel);
        channels.findViewById(R.id.incrementButton).performClick();
        // Unpaid, channel 1 is reached, but the step to 2 opens the upgrade dialog and leaves the
        // channel at 1.
        assertTrue(upgradeDialogShown());
        assertEquals(1, app().activeChannel);
    }

    @Test
    public void doubleTapOpensColourPickerOkStoresCancelKeeps() {
        start(false);
        open(R.id.faderButton);
        int before = app().getFaderColor(3);
        doubleTap(fader(3));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(before, app().getFaderColor(3));

        doubleTap(fader(3));
        picker = (AlertDialog) ShadowDialog.getLatestDialog();
        View square = picker.findViewById(R.id.colorPickerSquare);
        View hue = picker.findViewById(R.id.colorPickerHue);
        // A touch at the strip's bottom gives hue 0; at the square's top right corner saturation
        // and value are 1, so the preview is opaque red 0xFFFF0000.
        touch(hue, MotionEvent.ACTION_DOWN, 1, hue.getHeight());
        touch(square, MotionEvent.ACTION_DOWN, square.getWidth(), 0);
        int shown = ((ColorDrawable) picker.findViewById(R.id.colorPickerPreview).getBackground()).getColor();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0xFFFF0000, shown);
        assertEquals(shown, app().getFaderColor(3));
        assertNotEquals(before, shown);
    }

    @Test
    public void channelFaderAndKnobSettingsSurvivePauseAndResume() {
        start(true);
        open(R.id.faderButton);
        activity.findViewById(R.id.channelGroup).findViewById(R.id.incrementButton).performClick();
        idle();
        dragToTop(3);
        app().setFaderAssignment(5, 77);
        app().setKnobValue(2, 42);
        // Pausing and stopping, then starting again, must keep channel 1, fader 3 at 127, the
        // assignment 77 and knob value 42.
        controller.pause().stop();
        controller.start().resume();
        idle();
        assertEquals(1, app().activeChannel);
        assertEquals(127, app().getFaderValue(3));
        assertEquals(77, app().getFaderAssignment(5));
        assertEquals(42, app().getKnobValue(2));
    }
}
