package com.solnetra.midikontrol.partials;

/**
 * Told by LoopModeSelector of each new loop state, 0 to 3.
 */
public interface LoopModeChangeListener {
    void onLoopModeChange(int mode);
}
