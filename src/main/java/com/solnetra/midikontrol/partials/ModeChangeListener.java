package com.solnetra.midikontrol.partials;

/**
 * Told by ModeSelector when its label is tapped to switch between play and edit mode.
 */
public interface ModeChangeListener {
    void onModeChange();
}
