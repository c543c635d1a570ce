/*
 * Holds one timed MIDI message in public mutable fields; a null boxed timestamp throws on
 * unboxing.
 */
package com.solnetra.midikontrol.c;

public class MidiEvent {
	
	public long timestamp;
	public String command;
	public int channel;
	public int note;
	public int velocity;
	
	public MidiEvent( Long ts, String cmd, int ch, int n, int v ) {
		timestamp = ts; command = cmd; channel = ch; note = n; velocity = v; 
	}
}
