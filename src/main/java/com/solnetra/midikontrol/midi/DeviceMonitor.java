/*
 * Finds MIDI devices whose manufacturer property matches the application's default manufacturer
 * and opens their input ports, so that MidiCommander can send through getInputPort. Only one
 * device and input port are held at a time: openPort closes the current pair, and the asynchronous
 * open callback closes whatever is open again before storing the new pair. As a
 * MidiManager.DeviceCallback it also opens ports on added devices, closes the port on removal,
 * tracks other open input ports in a set, and forwards each event to the DeviceListener.
 */
package com.solnetra.midikontrol.midi;

import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiDeviceStatus;
import android.media.midi.MidiInputPort;
import android.media.midi.MidiManager;
import android.media.midi.MidiReceiver;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.solnetra.midikontrol.TheApplication;

import java.io.IOException;
import java.util.HashSet;

public class DeviceMonitor extends MidiManager.DeviceCallback {
	private MidiInputPort inputPort;

	private MidiManager midiManager;
	private MidiDevice device;
	protected FragmentActivity activity;
	/**
	 * The last handle that addPorts created. scanDevices uses it to tell whether any device
	 * matched, and onDeviceStatusChanged skips that port.
	 */
	private PortHandle lastPort;
	private int portType;
	private HashSet<PortHandle> openPorts;
	private DeviceListener listener;

	public DeviceMonitor(MidiManager midiManager, FragmentActivity activity) {
		// Input is the only port type set anywhere in this class.
		this.portType = MidiDeviceInfo.PortInfo.TYPE_INPUT;
		this.openPorts = new HashSet<>();
		this.midiManager = midiManager;
		this.activity = activity;
		this.scanDevices();
	}

	private void addPorts(MidiDeviceInfo deviceInfo) {
		int portCount = deviceInfo.getInputPortCount();

		// Each open closes the previous pair, so for a device with several input ports, the port
		// whose callback arrives last stays open.
		for (int i = 0; i < portCount; ++i) {
			this.lastPort = new PortHandle(deviceInfo, this.portType, i);
			this.openPort(this.lastPort);
		}
	}

	/**
	 * Closes the current port first, then opens the device asynchronously. The device and port
	 * fields are set only inside the callback, which closes any that an earlier open left, and a
	 * failure only shows a toast.
	 */
	private void openPort(final PortHandle port) {
		this.closePort();
		final MidiDeviceInfo deviceInfo = port.getDeviceInfo();
		if(deviceInfo != null) {
			this.midiManager.openDevice(deviceInfo, new MidiManager.OnDeviceOpenedListener() {
				@Override
				public void onDeviceOpened(MidiDevice device) {
					if (device == null) {
						Toast.makeText(activity, "could not open" + deviceInfo, Toast.LENGTH_SHORT).show();
					} else {
						DeviceMonitor.this.closePort();
						DeviceMonitor.this.device = device;
						DeviceMonitor.this.inputPort = DeviceMonitor.this.device.openInputPort(port.getPortNumber());
						if (DeviceMonitor.this.inputPort == null) {
							Toast.makeText(activity, "could not open input port on" + deviceInfo, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}, null);
		}
	}

	/**
	 * An IOException from either close skips the remaining steps, and the fields keep their
	 * values.
	 */
	private void closePort() {
		try {
			if(this.inputPort != null) {
				this.inputPort.close();
			}

			this.inputPort = null;
			if(this.device != null) {
				device.close();
			}

			this.device = null;
		} catch (IOException ignored) {
			return;
		}
	}

	private void scanDevices() {
		MidiDeviceInfo[] deviceInfos = this.midiManager.getDevices();
		// "None" is read as "Android". Only exact matches count, and a device without a
		// manufacturer property reads as "".
		String defaultManufacturer = ((TheApplication)activity.getApplication()).defaultMidiManufacturer;
		if("None".equals(defaultManufacturer)) { defaultManufacturer = "Android"; }
		for (MidiDeviceInfo deviceInfo : deviceInfos)
		{
			String deviceManufacturer = deviceInfo.getProperties().getCharSequence(MidiDeviceInfo.PROPERTY_MANUFACTURER, "").toString();

			if (deviceManufacturer.equals(defaultManufacturer))
			{
				addPorts(deviceInfo);
			}
		}
		// The port opens asynchronously, so this asks whether a matching device was found.
		if(this.lastPort == null && deviceInfos.length != 0) {
			Toast.makeText(activity, "Could not detect MIDI support", Toast.LENGTH_LONG).show();
		} else if (deviceInfos.length == 0) {
			Toast.makeText(activity, "no device connected", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Stops listening for devices and closes the open device and port, so that another monitor
	 * can open them.
	 */
	public void close() {
		this.midiManager.unregisterDeviceCallback(this);
		this.closePort();
	}

	public void setListener(DeviceListener listener) {
		this.listener = listener;
	}

	/**
	 * This is null until an open callback succeeds, and again after closePort.
	 */
	public MidiReceiver getInputPort() {
		return this.inputPort;
	}

	@Override
	public void onDeviceAdded(MidiDeviceInfo device) {
		super.onDeviceAdded(device);

		// Opens every input port of the new device, and the last callback to arrive wins. The
		// listener is called once per input port and not at all when there are none. setListener
		// must be called before any callback arrives.
		int portCount = device.getInputPortCount();

		for (int i = 0; i < portCount; i++) {
			openPort(new PortHandle(device, portType, i));
			this.listener.onDeviceAdded(device);
		}
	}

	@Override
	public void onDeviceRemoved(MidiDeviceInfo device) {
		super.onDeviceRemoved(device);

		// Closes the current port whichever device was removed. The listener is called once per
		// input port of that device.
		this.closePort();
		int portCount = device.getInputPortCount();

		for (int i = 0; i < portCount; i++) {
			this.listener.onDeviceRemoved(device);
		}
	}

	@Override
	public void onDeviceStatusChanged(MidiDeviceStatus status) {
		super.onDeviceStatusChanged(status);

		if (portType == MidiDeviceInfo.PortInfo.TYPE_INPUT) {
			MidiDeviceInfo deviceInfo = status.getDeviceInfo();
			int portCount = deviceInfo.getInputPortCount();
			listener.onDeviceStatusChanged(status);
			for (int i = 0; i < portCount; i++) {
				PortHandle newPortHandle = new PortHandle(deviceInfo, portType, i);

				// Skips the scanned port. Otherwise the set gains a port when status reports it
				// open and loses it when closed.
				if (newPortHandle.equals(lastPort)) {
					continue;
				}

				if (status.isInputPortOpen(i)) {
					if (!openPorts.contains(newPortHandle)) {
						openPorts.add(newPortHandle);
					}
				} else {
					openPorts.remove(newPortHandle);
				}
			}
		}
	}
}
