package com.solnetra.midikontrol.c;

import com.solnetra.midikontrol.midi.MidiCommander;

import java.util.TreeSet;

/**
 * Replays a time-sorted event set to a MidiCommander in a loop until stop() interrupts the thread.
 */
public class PlaybackThread implements Runnable {

	private TreeSet<MidiEvent> events;
	private MidiCommander output;
	private long lastTimestamp;
	private long endTimestamp;
	Thread thread;

	public PlaybackThread( TreeSet<MidiEvent> events, MidiCommander output, long endTimestamp ) {
		this.events = events;
		this.output = output;
		// TreeSet.first() throws NoSuchElementException on an empty set, so events must be null or
		// non-empty.
		lastTimestamp = events != null ? events.first().timestamp : System.nanoTime();
		this.endTimestamp = endTimestamp;
	}

	private void dispatch( MidiEvent event )
	{
		switch( event.command )
		{
			case "noteOn": 	output.sendNoteOn( event.channel, event.note, event.velocity );
							break;
			case "noteOff": output.sendNoteOff( event.channel, event.note, event.velocity );
							break;
		}
	}

	private void playEvents() throws InterruptedException
	{
		lastTimestamp = events.first().timestamp;
		for( MidiEvent e : events )
		{
			// milliseconds = nanoTime() / 1000000
			long delta = (e.timestamp - lastTimestamp) / 1000000;
			// The first event, and any event sharing the previous timestamp, waits instead for the
			// gap between the last event and endTimestamp. This is what separates one loop pass
			// from the next. An event under a millisecond after the previous one waits 0 ms.
			if( e.timestamp == lastTimestamp ) delta = (endTimestamp - events.last().timestamp) / 1000000;
			Thread.sleep( delta );
			lastTimestamp = e.timestamp;
			dispatch( e );
		}
	}

	public void start() {
		if( thread == null )
		{
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * The interrupt either ends a sleep in playEvents or is seen by the loop check in run.
	 */
	public void stop() {
		if( thread != null ) {
			thread.interrupt();
		}
	}

	@Override
	public void run()
	{
		try {
			// infinite loop until thread interruption occurs; with no events there is nothing to play
			while( events != null && ! Thread.interrupted() ) playEvents();
			// interrupted, exit thread
			throw new InterruptedException();
		}
		catch( InterruptedException e )
		{}
		finally {
			// Cleared on exit, so start() can launch a new thread afterwards.
			thread = null;
		}
	}

}
