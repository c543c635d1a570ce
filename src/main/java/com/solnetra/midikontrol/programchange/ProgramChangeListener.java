/*
 * Callback that a program cell uses to report a tap and its flag.
 */
package com.solnetra.midikontrol.programchange;

public interface ProgramChangeListener {
    void onProgramChanged(int program, boolean active);
}
