/*
 * Checks three parts of the main screen. The first is the side menu, which the toggler slides off
 * and back. The second is the ProgramChanger view's step buttons, spinner and listener. The third
 * is HandlerExecutor posting work to the looper it is given. The UI tests run on Robolectric's
 * main looper, so each click is followed by idle or idleFor before its effect is checked.
 */
package com.solnetra.midikontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.google.android.gms.common.util.concurrent.HandlerExecutor;
import com.solnetra.midikontrol.partials.ProgramChanger;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MainScreenTest extends AppTestBase {

    @Test
    public void menuTogglerSlidesTheMenuOutAndBack() {
        start(false);
        View menu = activity.findViewById(R.id.menuScrollView);
        // The width is read before the slide because the menu ends GONE. The translation must then
        // equal minus this width, within half a pixel.
        int width = menu.getWidth();
        activity.findViewById(R.id.togglerButton).performClick();
        // A second of looper time lets the slide animation run to its end.
        idleFor(1000);
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(-width, menu.getTranslationX(), 0.5f);
        activity.findViewById(R.id.togglerButton).performClick();
        idleFor(1000);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(0, menu.getTranslationX(), 0.5f);
    }

    @Test
    public void programChangerStepsAndPicksAProgramAndTellsItsListener() {
        start(false);
        List<Integer> heard = new ArrayList<>();
        ProgramChanger changer = new ProgramChanger(activity);
        changer.setProgramChangeListener(heard::add);
        ((ViewGroup) activity.findViewById(R.id.fragment_container)).addView(changer);
        idle();
        // Decrementing at program 0 must leave the selection at 0, and the last increment at 127
        // must leave it at 127. Both ends stay inside the MIDI range 0 to 127.
        changer.findViewById(R.id.decrementButton).performClick();
        idle();
        assertEquals(0, app().selectedProgram);
        changer.findViewById(R.id.incrementButton).performClick();
        idle();
        ((Spinner) changer.findViewById(R.id.programChangerSpinner)).setSelection(127);
        idle();
        changer.findViewById(R.id.incrementButton).performClick();
        idle();
        assertEquals(127, app().selectedProgram);
        assertEquals(List.of(0, 1, 127), heard);
    }

    @Test
    public void executorRunsWhatItIsGivenOnItsLooper() throws Exception {
        List<Thread> ranOn = new ArrayList<>();
        new HandlerExecutor(Looper.getMainLooper()).execute(() -> ranOn.add(Thread.currentThread()));
        // execute posts the task rather than running it inline, so nothing has run until the
        // paused main looper is idled.
        assertTrue(ranOn.isEmpty());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), ranOn.get(0));

        HandlerThread worker = new HandlerThread("worker");
        worker.start();
        CountDownLatch done = new CountDownLatch(1);
        new HandlerExecutor(worker.getLooper()).execute(() -> {
            ranOn.add(Thread.currentThread());
            done.countDown();
        });
        // The latch's countDown and await also make the worker's add to ranOn visible to this
        // thread before get(1) reads it.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertSame(worker, ranOn.get(1));
        // quit ends the worker's loop so its thread does not outlive the test.
        worker.quit();
    }
}
