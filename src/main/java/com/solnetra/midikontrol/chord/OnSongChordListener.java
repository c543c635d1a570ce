/*
 * Song chord callbacks: remove a chord, stop notes, play as chord or arpeggio.
 */
package com.solnetra.midikontrol.chord;

public interface OnSongChordListener{
    void onSongChordRemoved(SongChordButton button);
    void onNotesStopped(int[] stopNotes);
    void onArpeggioStep(int[] notes, boolean arpeggiate, int velocity);
}
