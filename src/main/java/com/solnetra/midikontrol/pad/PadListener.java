/*
 * Receives a pad's MIDI note with velocity on press, and on release.
 */
package com.solnetra.midikontrol.pad;

public interface PadListener {
    void noteOn(int midiNote, int velocity);

    void noteOff(int midiNote);
}
