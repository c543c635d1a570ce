package com.solnetra.midikontrol.partials;

/**
 * Told by ProgramChanger when a program number is chosen.
 */
public interface ProgramChangeListener {
    void onProgramChange(int program);
}
