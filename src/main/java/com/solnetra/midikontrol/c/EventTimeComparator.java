/*
 * Orders MIDI events by ascending timestamp; equal timestamps compare as equal.
 */
package com.solnetra.midikontrol.c;

import java.util.Comparator;

public class EventTimeComparator implements Comparator<MidiEvent> {
	
	public int compare( MidiEvent a, MidiEvent b )
	{
		if( a.timestamp < b.timestamp ) return -1;
		if( a.timestamp > b.timestamp ) return 1;
		return 0;
	}
}
