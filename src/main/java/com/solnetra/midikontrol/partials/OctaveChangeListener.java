package com.solnetra.midikontrol.partials;

/**
 * Told by OctaveChanger when an octave is chosen.
 */
public interface OctaveChangeListener {
    void onOctaveChange(int octave);
}
