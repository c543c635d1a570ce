/*
 * Callbacks that DeviceMonitor passes on when a MIDI device is added, removed or changes status.
 */
package com.solnetra.midikontrol.midi;

import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiDeviceStatus;

public interface DeviceListener
{
	void onDeviceAdded(MidiDeviceInfo device);

	void onDeviceRemoved(MidiDeviceInfo device);

	void onDeviceStatusChanged(MidiDeviceStatus status);
}
