/*
 * Checks how the main screen finds, opens and reports the USB MIDI device, and how billing answers
 * an unpaid user. Tests plug a device through UsbMidiService before or after building
 * MainActivity. Most then let a second of frames pass, since the status text changes only after
 * that delay. The connection status, the device's open state and the toasts are then read back.
 */
package com.solnetra.midikontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import usbmidi.UsbMidiDevice;
import usbmidi.UsbMidiService;

public class ConsoleTest extends AppTestBase {

    private String status() {
        return ((TextView) activity.findViewById(R.id.connectionStatus)).getText().toString();
    }

    @Test
    public void pluggedDeviceShowsConnected() {
        start(false);
        idleFor(1000);
        assertEquals("connected & ready to send messages", status());
        assertTrue(device.isOpen());
        assertFalse(org.robolectric.shadows.ShadowToast.showedToast("no device connected"));
    }

    @Test
    public void aDeviceWithoutManufacturerIsPassedOverAndTheMatchingOneOpens() {
        // A device with no manufacturer is plugged first, so the one matching Android has to be
        // found past it.
        UsbMidiDevice unnamed = UsbMidiService.current().plug(null, 1);
        start(false);
        idleFor(1000);
        assertEquals("connected & ready to send messages", status());
        assertTrue(device.isOpen());
        assertFalse(unnamed.isOpen());
    }

    @Test
    public void startingAgainAfterBackOpensTheDeviceWithNoneReadBackFromDisk() {
        // "None" as the settings screen stores it, read back as a string that is not the literal
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("AppPreferences", 0).edit()
                .putString("defaultMidiDeviceManufacturer", new String("None")).commit();
        start(false);
        // Destroying the activity closes the device, and a device plugged afterwards is not
        // opened; it is unplugged so the next activity sees only the first one.
        controller.pause().stop().destroy();
        assertFalse(device.isOpen());
        UsbMidiDevice later = UsbMidiService.current().plug("Android", 1);
        idle();
        assertFalse(later.isOpen());
        UsbMidiService.current().unplug(later);

        controller = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
        activity = controller.get();
        idleFor(1000);
        assertEquals("connected & ready to send messages", status());
        open(R.id.faderButton);
        touch(((android.view.ViewGroup) activity.findViewById(R.id.fader_grid)).getChildAt(0), android.view.MotionEvent.ACTION_MOVE, 5, 0);
        // A move at the top of fader 0 sends control change 0 with value 127 on channel 0, showing
        // that the reopened device gets messages.
        assertSent(0xB0, 0, 127);
    }

    @Test
    public void noDeviceSaysNotConnectedAfterOneSecond() {
        controller = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
        activity = controller.get();
        idle();
        // With nothing plugged the status still reads connected at first and only a toast reports
        // no device; the status changes after a second.
        assertEquals("connected & ready to send messages", status());
        assertEquals("no device connected", latestToast());
        idleFor(1000);
        assertTrue(status().startsWith("not connected!"));
    }

    @Test
    public void deviceOfAnotherMakerIsNotOpened() {
        // A device from another maker stays closed, and the app reports no MIDI support.
        UsbMidiDevice other = UsbMidiService.current().plug("Acme", 1);
        controller = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
        activity = controller.get();
        idleFor(1000);
        assertFalse(other.isOpen());
        assertEquals("Could not detect MIDI support", latestToast());
        assertTrue(status().startsWith("not connected!"));
    }

    @Test
    public void bannerAndUpgradeButtonAskBillingWhichAnswersUnpaid() {
        start(false);
        activity.findViewById(R.id.purchaseFullVersionBanner).performClick();
        idle();
        // Billing reports error 3 here, so the purchase flag stays unset.
        assertEquals("Billing Error: 3", latestToast());
        assertFalse(activity.isPurchased());

        activity.showUpgradeDialog();
        idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Billing Error: 3", latestToast());
        assertFalse(activity.getSharedPreferences("AppPreferences", 0).getBoolean("isAppPurchased", false));
    }

    @Test
    public void deviceEventsOpenAndCloseLaterDevices() {
        controller = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
        activity = controller.get();
        idle();
        // Plugged after start, the device is opened through the device event alone, and the
        // application gains a MIDI receiver.
        UsbMidiDevice later = UsbMidiService.current().plug("Android", 1);
        idle();
        assertTrue(later.isOpen());
        assertTrue(app().hasMidiReceiver());

        app().getMidiSender().sendNoteOn(0, 60, 100);
        // Channel 0 note on is status 0x90, followed by note 60 and velocity 100.
        assertArrayEquals(new byte[]{(byte) 0x90, 60, 100}, later.received());

        UsbMidiService.current().unplug(later);
        idle();
        assertFalse(later.isOpen());
        assertFalse(app().hasMidiReceiver());
    }

    /**
     * Narrows the JUnit assertion to byte arrays for the check above.
     */
    private static void assertArrayEquals(byte[] expected, byte[] actual) {
        org.junit.Assert.assertArrayEquals(expected, actual);
    }
}
