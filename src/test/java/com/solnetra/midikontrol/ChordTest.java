/*
 * Drives the chord screen through its views and checks the MIDI bytes sent. The palette follows
 * key, mode and chord family, and palette taps add chords to the song row. Song chords sound
 * either stepped at the tempo or all at once, and songs are saved, reopened and pruned by
 * dragging. The palette and song grids are reached by child index, and tapPalette sends a down and
 * an up, then lets frames run so the new song chord is laid out. Later families, saving and
 * opening are checked to need the full version.
 */
package com.solnetra.midikontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.solnetra.midikontrol.chord.PaletteChordButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

public class ChordTest extends AppTestBase {

    private PaletteChordButton palette(int index) {
        return (PaletteChordButton) ((ViewGroup) activity.findViewById(R.id.chordPaletteGrid)).getChildAt(index);
    }

    private ViewGroup song() {
        return activity.findViewById(R.id.songChordsGrid);
    }

    private void select(int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    private void tapPalette(int index) {
        touch(palette(index), MotionEvent.ACTION_DOWN, 5, 5);
        touch(palette(index), MotionEvent.ACTION_UP, 5, 5);
        idle();
    }

    @Test
    public void paletteShowsTheChordsOfKeyModeAndFamily() {
        start(true);
        open(R.id.chordButton);
        String[] triads = {"C Maj", "D min", "E min", "F Maj", "G Maj", "A min", "B dim"};
        for (int i = 0; i < 7; i++) {
            assertEquals(triads[i], palette(i).chordName + " " + palette(i).subtitle);
        }
        // Key position 2 makes the first chord D major.
        select(R.id.keySpinner, 2);
        assertEquals("D Maj", palette(0).chordName + " " + palette(0).subtitle);
        // Family 1 gives seventh chords; with mode position 1 as well, the second and third chords
        // become E min7(b5) and F Maj7.
        select(R.id.chordGroupSpinner, 1);
        select(R.id.scaleModeSpinner, 1);
        assertEquals("F Maj7", palette(2).chordName + " " + palette(2).subtitle);
        assertEquals("E min7(b5)", palette(1).chordName + " " + palette(1).subtitle);
    }

    @Test
    public void familiesPastTheFirstNeedTheFullVersion() {
        start(false);
        open(R.id.chordButton);
        // Unpaid, family 2 opens the upgrade dialog and the palette keeps its triads, as the min
        // subtitle shows.
        select(R.id.chordGroupSpinner, 2);
        assertTrue(upgradeDialogShown());
        assertEquals("min", palette(1).subtitle);
    }

    @Test
    public void songChordPlaysArpeggioAtBpmAndStopsOnRelease() {
        start(true);
        open(R.id.chordButton);
        tapPalette(0);
        assertEquals(1, song().getChildCount());
        device.clearReceived();
        View chord = song().getChildAt(0);
        // C major in octave 4, three steps at 80 bpm: 250 ms a step
        touch(chord, MotionEvent.ACTION_DOWN, 5, 0);
        // A press first sends note off for the top note 79, then note on for the lowest, 72; each
        // later step turns off the note before it and sounds the next.
        assertSent(0x80, 79, 127, 0x90, 72, 127);
        idleFor(250);
        assertSent(0x80, 72, 127, 0x90, 76, 127);
        touch(chord, MotionEvent.ACTION_UP, 5, 0);
        // Release sends note off for all three chord notes, lowest first.
        assertSent(0x80, 72, 127, 0x80, 76, 127, 0x80, 79, 127);
    }

    @Test
    public void withoutStepsTheChordSoundsAtOnce() {
        start(true);
        open(R.id.chordButton);
        // Step position 0 turns stepping off, so the chord's notes go out together on the press.
        select(R.id.stepChangerSpinner, 0);
        // Palette chord 5 is A min, sounding as 81, 84 and 88.
        tapPalette(5);
        device.clearReceived();
        View chord = song().getChildAt(0);
        touch(chord, MotionEvent.ACTION_DOWN, 5, 0);
        assertSent(0x90, 81, 127, 0x90, 84, 127, 0x90, 88, 127);
        touch(chord, MotionEvent.ACTION_UP, 5, 0);
        assertSent(0x80, 81, 127, 0x80, 84, 127, 0x80, 88, 127);
        // a touch that a parent takes over ends in a cancel, which stops the chord too
        touch(chord, MotionEvent.ACTION_DOWN, 5, 0);
        touch(chord, MotionEvent.ACTION_CANCEL, 5, 0);
        assertSent(0x90, 81, 127, 0x90, 84, 127, 0x90, 88, 127, 0x80, 81, 127, 0x80, 84, 127, 0x80, 88, 127);
    }

    @Test
    public void songSavedUnderANameOpensAgain() {
        start(true);
        open(R.id.chordButton);
        tapPalette(0);
        tapPalette(4);
        activity.findViewById(R.id.saveSongBtn).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.buttonSubmit).performClick();
        // An empty name is refused with a toast and the dialog stays open, so the same dialog
        // takes the name next.
        assertEquals("Must specify a filename", latestToast());
        ((EditText) dialog.findViewById(R.id.saveAsFileEditText)).setText("verse");
        dialog.findViewById(R.id.buttonSubmit).performClick();
        idle();
        assertEquals("File Saved", latestToast());

        // A third chord is added after saving, so reopening must bring the row back to the two
        // saved chords.
        tapPalette(1);
        assertEquals(3, song().getChildCount());
        activity.findViewById(R.id.openSongBtn).performClick();
        idle();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("verse", menu.getMenu().getItem(0).getTitle().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        idle();
        assertEquals(2, song().getChildCount());
        device.clearReceived();
        touch(song().getChildAt(1), MotionEvent.ACTION_DOWN, 5, 0);
        // The second saved chord is G Maj: its press turns off its top note 86 and sounds 79, the
        // stepped pattern seen above.
        assertSent(0x80, 86, 127, 0x90, 79, 127);
    }

    @Test
    public void savingAndOpeningNeedTheFullVersion() {
        start(false);
        open(R.id.chordButton);
        activity.findViewById(R.id.saveSongBtn).performClick();
        assertTrue(upgradeDialogShown());
        ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("upgrade_to_premium_dialog")).dismiss();
        assertFalse(upgradeDialogShown());
        activity.findViewById(R.id.openSongBtn).performClick();
        assertTrue(upgradeDialogShown());
    }

    @Test
    public void draggingASongChordAwayAndConfirmingDeletesIt() {
        start(true);
        open(R.id.chordButton);
        tapPalette(0);
        tapPalette(1);
        View chord = song().getChildAt(0);
        // A move that ends 700 pixels past the chord's right edge counts as dragging it away and
        // asks for confirmation.
        touch(chord, MotionEvent.ACTION_MOVE, chord.getWidth() + 700, 5);
        idle();
        // closed with Back, the next drag asks again
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        touch(chord, MotionEvent.ACTION_MOVE, chord.getWidth() + 700, 5);
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming removes the first chord, C Maj; the one left is D min, whose press sends off
        // 81 then on 74.
        assertEquals(1, song().getChildCount());
        device.clearReceived();
        touch(song().getChildAt(0), MotionEvent.ACTION_DOWN, 5, 0);
        assertSent(0x80, 81, 127, 0x90, 74, 127);
    }
}
