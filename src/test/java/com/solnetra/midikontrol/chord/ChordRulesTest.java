/*
 * Checks how chords are built. Every chord-table label is tested against the chord its mode stacks
 * on that degree, and every named chord on every root against its intervals. The tests also cover
 * pad background sizing and the voicing that a style order produces. songChord builds a
 * PaletteChordButton with a root, symbol, style order and note count, then wraps it in a
 * SongChordButton. That button's getSerializablePortion gives the ChordData the checks read.
 */
package com.solnetra.midikontrol.chord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.solnetra.midikontrol.AppTestBase;
import com.solnetra.midikontrol.MusicUtil;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

public class ChordRulesTest extends AppTestBase {

    /** The intervals each chord symbol names, from its root. */
    private static final Object[][] NAMED = {
            {"Maj", new int[]{0, 4, 7}}, {"min", new int[]{0, 3, 7}}, {"dim", new int[]{0, 3, 6}},
            {"Maj7", new int[]{0, 4, 7, 11}}, {"min7", new int[]{0, 3, 7, 10}}, {"7", new int[]{0, 4, 7, 10}},
            {"min7(b5)", new int[]{0, 3, 6, 10}}, {"Maj9", new int[]{0, 4, 7, 11, 14}},
            {"min9", new int[]{0, 3, 7, 10, 14}}, {"9", new int[]{0, 4, 7, 10, 14}},
            {"min7(b9)", new int[]{0, 3, 7, 10, 13}}, {"min7(b5b9)", new int[]{0, 3, 6, 10, 13}},
            {"sus2", new int[]{0, 2, 7}}, {"sus(b2)", new int[]{0, 1, 7}}, {"sus(b2b5)", new int[]{0, 1, 6}},
            {"sus4", new int[]{0, 5, 7}}, {"sus4(b5)", new int[]{0, 5, 6}}, {"sus#4", new int[]{0, 6, 7}}};

    private SongChordButton songChord(String root, String symbol, int octave, int[] degrees, int noteCount) {
        PaletteChordButton palette = new PaletteChordButton(activity, 0, octave, degrees.length);
        palette.setLabels(root, symbol);
        // notes is the style order of tone indices. A noteCount of 0 keeps the plain order, as the
        // voicing test shows.
        palette.notes = degrees;
        palette.noteCount = noteCount;
        return new SongChordButton(activity, 0, palette);
    }

    @Test
    public void everyTableLabelNamesTheChordItsModeBuildsOnThatDegree() {
        List<List<List<String>>> tables = Arrays.asList(ChordTables.majorTriads, ChordTables.seventhChords,
                ChordTables.ninthChords, ChordTables.sus2Chords, ChordTables.sus4Chords);
        // the scale steps each family stacks on a degree: thirds, or a second or fourth for sus
        int[][] stacks = {{0, 2, 4}, {0, 2, 4, 6}, {0, 2, 4, 6, 8}, {0, 1, 4}, {0, 3, 4}};
        for (int t = 0; t < tables.size(); t++) {
            for (int mode = 0; mode < 7; mode++) {
                List<Integer> scale = MusicUtil.SCALE_DEGREES.get(mode);
                for (int degree = 0; degree < 7; degree++) {
                    List<Integer> built = new java.util.ArrayList<>();
                    for (int step : stacks[t]) {
                        // A step index past 6 wraps into the next octave. For degree 5 with step
                        // 4, i = 9, which takes scale entry 2 plus 12. Subtracting degree 5's own
                        // pitch leaves an interval from the chord root.
                        int i = degree + step;
                        built.add(scale.get(i % 7) + 12 * (i / 7) - scale.get(degree));
                    }
                    String label = tables.get(t).get(mode).get(degree);
                    // the suffix marks a degree lower or higher than the major scale's
                    int major = MusicUtil.SCALE_DEGREES.get(0).get(degree);
                    // Labels on unaltered degrees have no dash, and altered ones end in -b or -#.
                    // The part before the dash must be a symbol in CHORD_SYMBOLS.
                    String accidental = scale.get(degree) < major ? "-b" : scale.get(degree) > major ? "-#" : "";
                    assertEquals(MusicUtil.SCALE_NAMES[mode] + " " + degree, label.split("-")[0] + accidental, label);
                    int symbol = MusicUtil.indexOfItem(MusicUtil.CHORD_SYMBOLS, label.split("-")[0]);
                    assertTrue(label, symbol >= 0);
                    // The stacked intervals must equal that symbol's CHORD_INTERVALS entry,
                    // element by element.
                    assertEquals(MusicUtil.SCALE_NAMES[mode] + " " + degree + " " + label,
                            built, MusicUtil.CHORD_INTERVALS.get(symbol));
                }
            }
        }
    }

    @Test
    public void padBackgroundsFillTheSizeThePadIsMeasuredTo() {
        start(false);
        View[] pads = {new PaletteChordButton(activity, 0, 3, 3), songChord("C", "Maj", 3, new int[]{0, 1, 2}, 0)};
        for (View pad : pads) {
            // Exact specs of 200 × 120 must set both private drawables' bounds to the full
            // measured size.
            pad.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
            for (String name : new String[]{"normalDrawable", "clickedDrawable"}) {
                Drawable drawable = ReflectionHelpers.getField(pad, name);
                assertEquals(new Rect(0, 0, 200, 120), drawable.getBounds());
            }
        }
    }

    @Test
    public void everyChordOnEveryRootPlaysTheNotesItsNameSays() {
        start(false);
        for (Object[] named : NAMED) {
            int[] intervals = (int[]) named[1];
            for (int root = 0; root < 12; root++) {
                String rootName = MusicUtil.CHROMATIC_NAMES[root];
                ChordData data = songChord(rootName, (String) named[0], 3, new int[]{0, 1, 2}, 0).getSerializablePortion();
                int[] fromRoot = new int[data.baseNotes.length];
                for (int i = 0; i < fromRoot.length; i++) {
                    // Subtracting the root at octave 3 leaves intervals: C Maj is 60, 64, 67,
                    // which becomes 0, 4, 7.
                    fromRoot[i] = data.baseNotes[i] - MusicUtil.midiNote(rootName, 3);
                }
                assertArrayEquals(rootName + " " + named[0], intervals, fromRoot);
            }
        }
    }

    @Test
    public void voicingFollowsTheStyleOrderAndExpandsAnOctaveUp() {
        start(false);
        // Each entry of notes picks a base note by index, so {2, 0, 1} on 60, 64, 67 gives 67, 60,
        // 64. Index 3 on a triad wraps to the root an octave up, 72.
        assertArrayEquals(new int[]{67, 60, 64}, songChord("C", "Maj", 3, new int[]{2, 0, 1}, 3).getSerializablePortion().voicing);
        assertArrayEquals(new int[]{72, 60, 67, 64}, songChord("C", "Maj", 3, new int[]{3, 0, 2, 1}, 4).getSerializablePortion().voicing);
        // A noteCount of 0 keeps the base notes in their own order.
        assertArrayEquals(new int[]{60, 64, 67}, songChord("C", "Maj", 3, new int[]{2, 0, 1}, 0).getSerializablePortion().voicing);
        // min7 has four tones, so index 3 is its seventh, 70, not a wrapped root.
        assertArrayEquals(new int[]{70, 60, 63}, songChord("C", "min7", 3, new int[]{3, 0, 1}, 3).getSerializablePortion().voicing);
    }
}
