/*
 * Holds five fixed tables of chord-quality labels, one per chord family: triads, sevenths, ninths,
 * sus2 and sus4. The tables line up cell for cell, so a given row and column pick matching labels
 * across the families. The -b and -# suffixes sit at the same positions in all five tables.
 * Nothing in this class reads the tables; they are public static fields read as
 * table.get(row).get(column).
 */
package com.solnetra.midikontrol.chord;

import com.solnetra.midikontrol.MusicUtil;

import java.util.List;

// Each table holds seven rows of seven chord-quality labels.
public class ChordTables {

    /**
     * Row 0 has no suffixed label and row 6 has the most, five. Row 0, column 6 reads "dim" here
     * and pairs with "min7(b5)" in seventhChords and "sus4(b5)" in sus4Chords.
     */
    public static List<List<String>> majorTriads = MusicUtil.listOf(
            MusicUtil.listOf("Maj", "min", "min", "Maj", "Maj", "min", "dim"),
            MusicUtil.listOf("min", "dim", "Maj-b", "min", "min", "Maj-b", "Maj-b"),
            MusicUtil.listOf("min", "min", "Maj-b", "Maj", "min", "dim", "Maj-b"),
            MusicUtil.listOf("min", "Maj-b", "Maj-b", "min", "dim", "Maj-b", "min-b"),
            MusicUtil.listOf("Maj", "Maj", "min", "dim-#", "Maj", "min", "min"),
            MusicUtil.listOf("Maj", "min", "dim", "Maj", "min", "min", "Maj-b"),
            MusicUtil.listOf("dim", "Maj-b", "min-b", "min", "Maj-b", "Maj-b", "min-b")
    );

    /**
     * Each row has exactly one "7" label, plain or with -b, and it always falls on a cell where
     * majorTriads has a major label; the other major cells become "Maj7".
     */
    public static List<List<String>> seventhChords = MusicUtil.listOf(
            MusicUtil.listOf("Maj7", "min7", "min7", "Maj7", "7", "min7", "min7(b5)"),
            MusicUtil.listOf("min7", "min7(b5)", "Maj7-b", "min7", "min7", "Maj7-b", "7-b"),
            MusicUtil.listOf("min7", "min7", "Maj7-b", "7", "min7", "min7(b5)", "Maj7-b"),
            MusicUtil.listOf("min7", "Maj7-b", "7-b", "min7", "min7(b5)", "Maj7-b", "min7-b"),
            MusicUtil.listOf("Maj7", "7", "min7", "min7(b5)-#", "Maj7", "min7", "min7"),
            MusicUtil.listOf("7", "min7", "min7(b5)", "Maj7", "min7", "min7", "Maj7-b"),
            MusicUtil.listOf("min7(b5)", "Maj7-b", "min7-b", "min7", "Maj7-b", "7-b", "min7-b")
    );

    /**
     * Minor cells of seventhChords split here between "min9" and "min7(b9)", and every "min7(b5)"
     * cell becomes "min7(b5b9)".
     */
    public static List<List<String>> ninthChords = MusicUtil.listOf(
            MusicUtil.listOf("Maj9", "min9", "min7(b9)", "Maj9", "9", "min9", "min7(b5b9)"),
            MusicUtil.listOf("min9", "min7(b5b9)", "Maj9-b", "min9", "min7(b9)", "Maj9-b", "9-b"),
            MusicUtil.listOf("min9", "min7(b9)", "Maj9-b", "9", "min9", "min7(b5b9)", "Maj9-b"),
            MusicUtil.listOf("min7(b9)", "Maj9-b", "9-b", "min9", "min7(b5b9)", "Maj9-b", "min9-b"),
            MusicUtil.listOf("Maj9", "9", "min9", "min7(b5b9)-#", "Maj9", "min9", "min7(b9)"),
            MusicUtil.listOf("9", "min9", "min7(b5b9)", "Maj9", "min9", "min7(b9)", "Maj9-b"),
            MusicUtil.listOf("min7(b5b9)", "Maj9-b", "min9-b", "min7(b9)", "Maj9-b", "9-b", "min9-b")
    );

    /**
     * Every cell is sus2, sus(b2) or sus(b2b5), with the suffix its cell carries in the other
     * tables; the sus(b2b5) cells are the ones marked dim in majorTriads.
     */
    public static List<List<String>> sus2Chords = MusicUtil.listOf(
            MusicUtil.listOf("sus2", "sus2", "sus(b2)", "sus2", "sus2", "sus2", "sus(b2b5)"),
            MusicUtil.listOf("sus2", "sus(b2b5)", "sus2-b", "sus2", "sus(b2)", "sus2-b", "sus2-b"),
            MusicUtil.listOf("sus2", "sus(b2)", "sus2-b", "sus2", "sus2", "sus(b2b5)", "sus2-b"),
            MusicUtil.listOf("sus(b2)", "sus2-b", "sus2-b", "sus2", "sus(b2b5)", "sus2-b", "sus2-b"),
            MusicUtil.listOf("sus2", "sus2", "sus2", "sus(b2b5)-#", "sus2", "sus2", "sus(b2)"),
            MusicUtil.listOf("sus2", "sus2", "sus(b2b5)", "sus2", "sus2", "sus(b2)", "sus2-b"),
            MusicUtil.listOf("sus(b2b5)", "sus2-b", "sus2-b", "sus(b2)", "sus2-b", "sus2-b", "sus2-b")
    );

    /**
     * Uses sus4, sus#4 and sus4(b5), again with the shared suffixes; sus4(b5) takes the same cells
     * as sus(b2b5) in sus2Chords.
     */
    public static List<List<String>> sus4Chords = MusicUtil.listOf(
            MusicUtil.listOf("sus4", "sus4", "sus4", "sus#4", "sus4", "sus4", "sus4(b5)"),
            MusicUtil.listOf("sus4", "sus4(b5)", "sus4-b", "sus4", "sus4", "sus#4-b", "sus4-b"),
            MusicUtil.listOf("sus4", "sus4", "sus#4-b", "sus4", "sus4", "sus4(b5)", "sus4-b"),
            MusicUtil.listOf("sus4", "sus#4-b", "sus4-b", "sus4", "sus4(b5)", "sus4-b", "sus4-b"),
            MusicUtil.listOf("sus#4", "sus4", "sus4", "sus4(b5)-#", "sus4", "sus4", "sus4"),
            MusicUtil.listOf("sus4", "sus4", "sus4(b5)", "sus4", "sus4", "sus4", "sus#4-b"),
            MusicUtil.listOf("sus4(b5)", "sus4-b", "sus4-b", "sus4", "sus#4-b", "sus4-b", "sus4-b")
    );
}
