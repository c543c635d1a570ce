package com.solnetra.midikontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import usbmidi.UsbMidiDevice;
import usbmidi.UsbMidiService;

/**
 * Starts the app as Android does, with the stand-in USB MIDI device of manufacturer "Android"
 * plugged in, and reads back what the device received.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected UsbMidiDevice device;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** Test code only: marks the app as paid before it starts. */
    protected static void setPaid(Context context) {
        context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE).edit().putBoolean("isAppPurchased", true).commit();
    }

    protected MainActivity start(boolean paid) {
        if (paid) {
            setPaid(org.robolectric.RuntimeEnvironment.getApplication());
        }
        device = UsbMidiService.current().plug("Android", 1);
        controller = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
        activity = controller.get();
        idle();
        device.clearReceived();
        return activity;
    }

    protected TheApplication app() {
        return (TheApplication) activity.getApplication();
    }

    /**
     * The fader, knob, pad and chord grids set their cells' layout params on every global layout,
     * so the screen lays itself out again each frame. Robolectric's running choreographer moves the
     * clock on with each frame, so an idle would never end: frames run only as the clock is moved.
     */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Runs what is due and a few frames. */
    protected static void idle() {
        idleFor(100);
    }

    /** Moves the clock on frame by frame, so that frames and animations run as time passes. */
    protected static void idleFor(long millis) {
        for (long passed = 0; passed < millis; passed += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(20, millis - passed)));
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T open(int menuButtonId) {
        activity.findViewById(menuButtonId).performClick();
        idle();
        device.clearReceived();
        return (T) current();
    }

    protected Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Checks, after one frame, what the device received since it was last checked. */
    protected void assertSent(int... expected) {
        idleFor(20);
        byte[] bytes = new byte[expected.length];
        for (int i = 0; i < expected.length; i++) {
            bytes[i] = (byte) expected[i];
        }
        assertArrayEquals(bytes, device.received());
        device.clearReceived();
    }

    protected boolean upgradeDialogShown() {
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag("upgrade_to_premium_dialog") != null;
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Two taps 60 ms apart, as a GestureDetector takes a double tap. */
    protected static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i * 60, actions[i], 10, 10, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }
}
