/*
 * Touch callbacks keyed by pointer id; each fires while that TouchPoint can still be fetched.
 */
package com.solnetra.midikontrol.mpe;

public interface SurfaceEventListener {
    void onTouchEnded(int pointerId);
    void onTouchMoved(int pointerId);
    void onTouchStarted(int pointerId);
}
