/*
 * Callback passing one int; ChordFragment writes it into every palette button.
 */
package com.solnetra.midikontrol.chord;

public interface OnVelocityChangeListener {
    void setVelocity(int value);
}
