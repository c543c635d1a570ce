/*
 * Encodes MIDI channel messages into a three-byte buffer and sends them through the input port of
 * the DeviceMonitor set with setDeviceMonitor, optionally vibrating after each send. While no
 * monitor is set, or the monitor has no open port, messages are dropped.
 */
package com.solnetra.midikontrol.midi;

import android.content.Context;
import android.media.midi.MidiReceiver;
import android.os.Vibrator;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;

/**
 * Builds each MIDI status byte as the message type plus the channel. For example, 0x90 + 2 = 0x92
 * is a note on for channel 2.
 */
public class MidiCommander
{
	private DeviceMonitor deviceMonitor;

	/**
	 * Reused for every message, and only the first length bytes are sent.
	 */
	private byte[] buffer = new byte[3];
	private boolean vibrateOnSend = false;
	private Vibrator vibrator;

	public MidiCommander(FragmentActivity activity)
	{
		vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
	}

	private void sendBytes(byte[] bytes, int length, long timestamp)
	{
		if (deviceMonitor != null)
		{
			try
			{
				MidiReceiver receiver = deviceMonitor.getInputPort();
				if (receiver != null)
				{
					receiver.send(bytes, 0, length, timestamp);
				}
				// Once a monitor is set, vibration happens even when no port was open and nothing
				// was sent.
				if (vibrateOnSend)
				{
					vibrator.vibrate(50);
				}
			}
			catch (IOException ex)
			{
				Log.e("MidiCommander", "midiInputPortSelector.send() failed " + ex);
			}
		}
	}

	public void sendPitchBend(int channel, int bend)
	{
		// Splits the 14-bit bend into two 7-bit bytes. For example, 8192 gives least 0 and most
		// 64.
		byte least = (byte) (bend & 0x7f);
		byte most = (byte) (bend >> 7);
		sendMessage(0xE0 + channel, least, most, 3, System.nanoTime());
	}

	public void sendControlChange(int channel, int controller, int value)
	{
		// The channel must be 0–15. For example, 0xB0 + 16 is 0xC0, which is a program change.
		sendMessage(0xB0 + channel, controller, value, 3, System.nanoTime());
	}

	protected void sendMessage(int command, int key, int velocity, int length, long time)
	{
		buffer[0] = (byte)command;
		buffer[1] = (byte)key;
		// -1 leaves buffer[2] from the previous message, which a length of 2 does not send.
		if (velocity != -1)
		{
			buffer[2] = (byte)velocity;
		}
		sendBytes(buffer, length, time);
	}

	public void sendControlChangeAt(int channel, int controller, int value, long time)
	{
		sendMessage(0xB0 + channel, controller, value, 3, time);
	}

	public void setDeviceMonitor(DeviceMonitor deviceMonitor)
	{
		this.deviceMonitor = deviceMonitor;
	}

	public void setVibrateOnSend(boolean set)
	{
		this.vibrateOnSend = set;
	}

	public boolean isVibrateOnSend()
	{
		return vibrateOnSend;
	}

	public void sendProgramChange(int channel, int program)
	{
		// A program change is two bytes, so no third byte is set.
		sendMessage(0xC0 + channel, program, -1, 2, System.nanoTime());
	}

	public void sendNoteOff(int channel, int key, int velocity)
	{
		sendMessage(0x80 + channel, key, velocity, 3, System.nanoTime());
	}

	public void sendNoteOn(int channel, int note, int velocity) {
		sendMessage(0x90 + channel, note, velocity, 3, System.nanoTime());
	}
}
