/*
 * Callback for knob turns, carrying value, controller number and knob index.
 */
package com.solnetra.midikontrol.knob;

public interface KnobListener {

    public void onKnobMoved(int value, int controllerNumber, int knobNumber);

}
