/*
 * Checks MusicUtil's note naming and numbering, its range and permutation helpers, and the
 * integer-list store kept through the activity. Only the store test needs start.
 */
package com.solnetra.midikontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class MusicUtilTest extends AppTestBase {

    @Test
    public void notesAndNamesMatch() {
        // C3 is 60, so midiNote computes index + 12 × (octave + 2). The loop checks this for all
        // 128 notes, with midi 0 being C at octave −2.
        assertEquals(60, MusicUtil.midiNote("C", 3));
        assertEquals("C#3", MusicUtil.noteName(61));
        for (int midi = 0; midi < 128; midi++) {
            assertEquals(midi, MusicUtil.midiNote(MusicUtil.CHROMATIC_NAMES[midi % 12], midi / 12 - 2));
        }
        // Only sharp names are listed, so "Db" has index −1 and midiNote gives −1 + 12 × 5 = 59.
        assertEquals(-1, MusicUtil.indexOfNote("Db"));
        assertEquals(59, MusicUtil.midiNote("Db", 3));
    }

    @Test
    public void rangesAndPermutations() {
        // rangeList includes its upper end and rangeArray excludes it.
        assertEquals(Arrays.asList(2, 3, 4), MusicUtil.rangeList(2, 4));
        assertArrayEquals(new int[]{0, 1, 2}, MusicUtil.rangeArray(0, 3));
        List<List<Integer>> orders = MusicUtil.permutations(new ArrayList<>(), new int[]{0, 1, 2}, 0);
        // The string pins the exact order, so a change in how permutations walks the array fails
        // here even if the set of results is unchanged.
        assertEquals("[[0, 1, 2], [0, 2, 1], [1, 0, 2], [1, 2, 0], [2, 1, 0], [2, 0, 1]]", orders.toString());
        assertEquals(24, new HashSet<>(MusicUtil.permutations(new ArrayList<>(), new int[]{0, 1, 2, 3}, 0)).size());
        // An empty array still yields exactly one permutation.
        assertEquals(1, MusicUtil.permutations(new ArrayList<>(), new int[0], 0).size());
    }

    @Test
    public void intListStoreRoundTrips() {
        start(false);
        // A key that was never saved loads as an empty list.
        assertEquals(new ArrayList<Integer>(), MusicUtil.loadIntList("nothing", activity));
        MusicUtil.saveIntList("values", activity, Arrays.asList(5, 0, 127));
        assertEquals(Arrays.asList(5, 0, 127), MusicUtil.loadIntList("values", activity));
    }
}
