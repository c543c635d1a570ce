/*
 * Taps cells of the program-change grid. Each tap must send a program change on the active channel
 * and move the highlight, which is read from each cell's private selected field through
 * reflection.
 */
package com.solnetra.midikontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class ProgramChangeTest extends AppTestBase {

    private View cell(int program) {
        return ((ViewGroup) activity.findViewById(R.id.program_change_grid)).getChildAt(program);
    }

    private boolean highlighted(int program) {
        return ReflectionHelpers.getField(cell(program), "selected");
    }

    @Test
    public void tappingACellSendsProgramChangeAndMovesTheHighlight() {
        start(false);
        // Setting channel 3 before opening makes each message 0xC3 followed by the cell's index as
        // the program number.
        app().activeChannel = 3;
        open(R.id.programChangeButton);
        // once the cells have their size the grid is not laid out again every frame
        assertFalse(activity.findViewById(R.id.program_change_grid).isLayoutRequested());
        assertEquals(true, highlighted(0));
        touch(cell(42), MotionEvent.ACTION_DOWN, 5, 5);
        assertSent(0xC3, 42);
        assertEquals(true, highlighted(42));
        assertEquals(false, highlighted(0));
        touch(cell(7), MotionEvent.ACTION_DOWN, 5, 5);
        assertSent(0xC3, 7);
        // Tapping cell 7 also clears the highlight on cell 42.
        assertEquals(false, highlighted(42));
    }
}
