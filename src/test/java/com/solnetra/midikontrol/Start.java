package com.solnetra.midikontrol;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import usbmidi.UsbMidiService;

/**
 * The app's start on its host, Robolectric: plugs in the stand-in USB MIDI device (a phone in
 * MIDI-over-USB mode shows as manufacturer "Android"), starts MainActivity through TheApplication
 * as Android does, lets the console's one-second connection check run and prints the first screen.
 * Run it with the README's start command; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        UsbMidiService.current().plug("Android", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("Connection status: " + ((TextView) activity.findViewById(R.id.connectionStatus)).getText());
        for (Toast toast : shadowOf(activity.getApplication()).getShownToasts()) {
            System.out.println("Toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
        }
        ViewGroup menu = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.menuScrollView)).getChildAt(0);
        for (int i = 0; i < menu.getChildCount(); i++) {
            System.out.println("Menu: " + ((Button) menu.getChildAt(i)).getText());
        }
    }
}
