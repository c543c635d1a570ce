/*
 * Plays one piano key and checks its note before and after an octave step, and that velocity falls
 * with touch height.
 */
package com.solnetra.midikontrol;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solnetra.midikontrol.piano.PianoFragment;

import org.junit.Test;

public class PianoTest extends AppTestBase {
    @Test
    public void keySendsNoteOnAndOffInTheChosenOctave() {
        start(true);
        PianoFragment piano = open(R.id.keysButton);
        View key = ((ViewGroup) activity.findViewById(R.id.piano_keys)).getChildAt(2);
        touch(key, MotionEvent.ACTION_DOWN, 5, 0);
        assertSent(0x90, 74, 127);
        touch(key, MotionEvent.ACTION_UP, 5, 0);
        assertSent(0x80, 74, 127);

        // Key 2 sends 74 at the starting octave. One decrement moves it down 12 to 62.
        activity.findViewById(R.id.octaveChangerSelector).findViewById(R.id.decrementButton).performClick();
        idle();
        touch(key, MotionEvent.ACTION_DOWN, 5, key.getHeight() / 2f);
        assertSent(0x90, 62, 127 - (key.getHeight() / 2) * 127 / key.getHeight());
    }
}
