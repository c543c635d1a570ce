package com.solnetra.midikontrol.midi;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import com.solnetra.midikontrol.mpe.TouchPoint;

/**
 * Sets up the MPE channels once the MIDI connection is handed on. The zone messages go first, then
 * the master channel, then every member channel in the pool.
 */
public class MpeConfigurator extends MidiCommander
{

	private ChannelPool zonePool;
	private FragmentActivity activity;

	public MpeConfigurator(FragmentActivity activity, ChannelPool zonePool)
	{
		super(activity);
		this.activity = activity;
		this.zonePool = zonePool;
	}

	@Override
	public void setDeviceMonitor(DeviceMonitor deviceMonitor)
	{
		super.setDeviceMonitor(deviceMonitor);
		applyZoneSetting();
		configureMasterChannel();
		configureMemberChannels();
	}

	/**
	 * Sends value 0x0f to channel 0 and value 0 to channel 15. configureUpperZone is the mirror
	 * image, with the two channels swapped.
	 */
	private void configureLowerZone()
	{
		sendControlChangeAt(0x00, 0x79, 0x00, System.nanoTime());
		sendControlChangeAt(0x00, 0x64, 0x06, System.nanoTime());
		sendControlChangeAt(0x00, 0x65, 0x00, System.nanoTime());
		sendControlChangeAt(0x00, 0x06, 0x0f, System.nanoTime());
		sendControlChangeAt(0x0f, 0x79, 0x00, System.nanoTime());
		sendControlChangeAt(0x0f, 0x64, 0x06, System.nanoTime());
		sendControlChangeAt(0x0f, 0x65, 0x00, System.nanoTime());
		sendControlChangeAt(0x0f, 0x06, 0x00, System.nanoTime());
	}

	private void configureUpperZone()
	{
		sendControlChangeAt(0x0f, 0x79, 0x00, System.nanoTime());
		sendControlChangeAt(0x0f, 0x64, 0x06, System.nanoTime());
		sendControlChangeAt(0x0f, 0x65, 0x00, System.nanoTime());
		sendControlChangeAt(0x0f, 0x06, 0x0f, System.nanoTime());
		sendControlChangeAt(0x00, 0x79, 0x00, System.nanoTime());
		sendControlChangeAt(0x00, 0x64, 0x06, System.nanoTime());
		sendControlChangeAt(0x00, 0x65, 0x00, System.nanoTime());
		sendControlChangeAt(0x00, 0x06, 0x00, System.nanoTime());
	}

	/**
	 * Any stored value other than "Upper", including no value at all, selects the lower zone.
	 */
	private void applyZoneSetting()
	{
		SharedPreferences sharedPrefs = activity.getApplicationContext()
				.getSharedPreferences("mpeSettingsPreference", Context.MODE_PRIVATE);
		String zone = sharedPrefs.getString("selected_mpe_zone", "Lower");
		if ("Upper".equals(zone))
		{
			configureUpperZone();
		}
		else
		{
			configureLowerZone();
		}
	}

	private void configureMasterChannel()
	{
		int mch = zonePool.getMasterChannel();
		sendControlChange(mch, 0x65, 0x00);
		sendControlChange(mch, 0x64, 0x00);
		sendControlChange(mch, 0x06, 0x02);
		sendControlChange(mch, 0x26, 0x00);
	}

	private void configureMemberChannels()
	{
		SharedPreferences sharedPrefs = activity.getApplicationContext()
				.getSharedPreferences("mpeSettingsPreference", Context.MODE_PRIVATE);
		// The range is stored as a string with default "48". A non-numeric entry throws
		// NumberFormatException here.
		int pitchBendRange = Integer.parseInt(sharedPrefs.getString("note_pitch_bend_range", "48"));
		// Before any note starts the pool still holds all fifteen member channels.
		Integer[] channels = zonePool.getChannels();
		for (int c = 0; c < channels.length; c++)
		{
			sendControlChange(channels[c], 0x65, 0x00);
			sendControlChange(channels[c], 0x64, 0x00);
			sendControlChange(channels[c], 0x06, pitchBendRange);
			sendControlChange(channels[c], 0x26, 0x00);
		}
	}

	public void sendMpePitchBend(TouchPoint touchPoint, int value)
	{
		sendPitchBend(touchPoint.getChannel(), value);
	}

	/**
	 * The taken channel is kept on the touch point, and pitch bend and slide read it
	 * back from there. When the pool is empty this is channel 1.
	 */
	public void startNote(TouchPoint touchPoint, int key, int velocity)
	{
		int channel = zonePool.takeChannel();
		touchPoint.setChannel(channel);
		sendMessage(0x90 + channel, key, velocity, 3, System.nanoTime());
	}

	public void sendSlide(TouchPoint touchPoint, int controller, int slideValue)
	{
		int channel = touchPoint.getChannel();
		// A control change to the slide controller that the MPE settings name (74 unless changed).
		sendMessage(0xB0 + channel, controller, slideValue, 3, System.nanoTime());
	}

	/**
	 * Returns the channel to the pool after the note off, so it is the next one handed out.
	 */
	public void endNote(int channel, int key)
	{
		sendMessage(0x80 + channel, key, 0x7f, 3, System.nanoTime());
		zonePool.addChannel(channel);
	}

}
