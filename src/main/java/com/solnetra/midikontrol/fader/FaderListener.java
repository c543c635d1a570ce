/*
 * Callback for fader drags, carrying value, controller number and slot.
 */
package com.solnetra.midikontrol.fader;

public interface FaderListener {

    public void onFaderMoved(int value, int controllerNumber, int slot);

}
