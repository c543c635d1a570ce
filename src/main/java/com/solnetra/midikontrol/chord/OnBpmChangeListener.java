package com.solnetra.midikontrol.chord;

/**
 * ChordFragment stores and shows the value plus 45.
 */
public interface OnBpmChangeListener {
    /**
     * Set bpm value
     */
    void setBpm(int value);
}
