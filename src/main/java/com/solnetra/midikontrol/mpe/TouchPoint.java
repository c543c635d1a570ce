/*
 * Holds one finger's current screen position, its note, its MIDI channel and the x where it went
 * down. MPETouchSurfaceView creates and moves it, and MpeFragment reads it.
 */
package com.solnetra.midikontrol.mpe;

public class TouchPoint {
    public float x;
    public float y; //x & y are a screen coordinate
    private int note;
    private int channel;
    /**
     * Fixed at construction, so getDeltaX measures travel from touch-down. Example: down at 300
     * and now at 410 gives 110.
     */
    private float startX;

    /**
     * Leaves every field at zero, including startX and the note.
     */
    public TouchPoint() {

    }

    TouchPoint(float x, float y, int note) {
        this.x = x;
        this.y = y;
        this.startX = x;
        this.note = note;
    }

    public int getChannel() {
        return channel;
    }

    public void setX(float x) {
        this.x = x;
    }

    /**
     * The channel stays 0 unless this is called.
     */
    public void setChannel(int channel) {
        this.channel = channel;
    }

    float getDeltaX() {
        return x - startX;
    }

    public void setY(float y) {
        this.y = y;
    }

    int getNote() {
        return note;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * Only the current position counts. Note, channel and startX are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        } else if(obj instanceof TouchPoint) {
            TouchPoint otp = (TouchPoint)obj;
            return this.getX() == otp.getX() && this.getY() == otp.getY();
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return TouchPoint.class.getName() + "[x=" + x + ",y="+y+"]";
    }
}
