package com.solnetra.midikontrol.chord;

import java.io.Serializable;

/**
 * The saved form of one song chord. SongChordButton builds it and is rebuilt from it; ChordFragment
 * writes a list of them to a song file.
 */
public class ChordData implements Serializable {
    private static final long serialVersionUID = 1L;

    int index;
    String rootName;
    String chordName;
    int octave;
    int[] baseNotes;
    int[] voicing;
    int noteCount;
    int[] degrees;

    public ChordData(int index, String rootName, String chordName, int octave, int[] baseNotes,
                     int[] voicing, int noteCount, int[] degrees) {
        this.index = index;
        this.rootName = rootName;
        this.chordName = chordName;
        this.octave = octave;
        this.baseNotes = baseNotes;
        this.voicing = voicing;
        this.noteCount = noteCount;
        this.degrees = degrees;
    }
}
