/*
 * Checks the settings screen: the MIDI device spinner built from plugged devices, the
 * vibrate-on-touch box and its effect on note sends, and the unlock code field. prefs opens the
 * AppPreferences store where these choices are written.
 */
package com.solnetra.midikontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;

import usbmidi.UsbMidiService;

public class SettingsTest extends AppTestBase {

    private android.content.SharedPreferences prefs() {
        return activity.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
    }

    @Test
    public void deviceListShowsManufacturersAndChoosingOneStoresIt() {
        UsbMidiService.current().plug("Acme", 2);
        // a device that gives no manufacturer is listed with an empty name
        UsbMidiService.current().plug(null, 1);
        start(false);
        open(R.id.settingsButton);
        Spinner devices = activity.findViewById(R.id.midi_devices_spinner);
        // "None" comes first, then one entry per device. The device with a null manufacturer shows
        // as an empty string.
        assertEquals(4, devices.getAdapter().getCount());
        assertEquals("None", devices.getAdapter().getItem(0));
        assertEquals("Acme", devices.getAdapter().getItem(1));
        assertEquals("", devices.getAdapter().getItem(2));
        assertEquals("Android", devices.getAdapter().getItem(3));
        devices.setSelection(1);
        idle();
        assertEquals("Acme", prefs().getString("defaultMidiDeviceManufacturer", null));
        assertEquals("MIDI device updated", latestToast());
    }

    @Test
    public void vibrateBoxStoresItsValueAndSendsVibrateOrNot() {
        start(false);
        open(R.id.settingsButton);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        CheckBox box = activity.findViewById(R.id.shouldVibrateOnTouch);
        // The box starts checked, so sending a note-on also vibrates.
        assertTrue(box.isChecked());
        app().getMidiSender().sendNoteOn(0, 60, 1);
        assertTrue(shadowOf(vibrator).isVibrating());
        // Lets the first vibration's time run out before the unchecked case is tested.
        idleFor(100);

        box.performClick();
        assertFalse(prefs().getBoolean("shouldVibrateOnTouch", true));
        app().getMidiSender().sendNoteOn(0, 60, 1);
        assertFalse(shadowOf(vibrator).isVibrating());
        // Vibration does not hold back MIDI: both note-ons reach the device.
        assertSent(0x90, 60, 1, 0x90, 60, 1);
    }

    @Test
    public void wrongUnlockCodeToastsAndUnlocksNothing() {
        start(false);
        open(R.id.settingsButton);
        EditText code = activity.findViewById(R.id.unlock_coupon_et);
        code.setText("LET-ME-IN");
        // The Done action submits the code. A wrong code leaves isAppPurchased unset, which reads
        // back as the default false.
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Invalid promocode", latestToast());
        assertFalse(prefs().getBoolean("isAppPurchased", false));
    }
}
