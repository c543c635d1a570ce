/*
 * Callback passing an int note array; ChordFragment assigns it to every palette button.
 */
package com.solnetra.midikontrol.chord;

public interface OnChordNotesListener{
    void setChordNotes(int[] value);
}
