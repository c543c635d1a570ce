/*
 * Callback that a pad uses to send its XY values, streams and time.
 */
package com.solnetra.midikontrol.touch;

public interface TouchListener {
    void onPadTouched(float x, float y, int xCC, int yCC, long timeStamp);
}
