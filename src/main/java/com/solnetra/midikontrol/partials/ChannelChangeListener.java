package com.solnetra.midikontrol.partials;

/**
 * Told by ChannelSelector when the active channel changes.
 */
public interface ChannelChangeListener {
    void onChannelChange(int channel);
}
