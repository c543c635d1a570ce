/*
 * Identifies one port of a MIDI device by its device info, port type and port number, with value
 * equality so that handles can be compared and kept in DeviceMonitor's set. toString builds a
 * display description from the matching PortInfo the first time it is called and caches it.
 */
package com.solnetra.midikontrol.midi;

import android.media.midi.MidiDeviceInfo;

public class PortHandle {
	private MidiDeviceInfo deviceInfo;
	private int portType;
	private int portNumber;
	private String description;

	public PortHandle(MidiDeviceInfo deviceInfo, int portType, int portNumber) {
		this.deviceInfo = deviceInfo;
		this.portType = portType;
		this.portNumber = portNumber;
	}

	/**
	 * Returns null when no port matches both the number and the type.
	 */
	private MidiDeviceInfo.PortInfo findPortInfo() {
		for (MidiDeviceInfo.PortInfo portInfo : deviceInfo.getPorts()) {
			if (portInfo.getPortNumber() == this.portNumber && portInfo.getType() == this.portType) {
				return portInfo;
			}
		}
		return null;
	}

	private void updateDescription() {
		if (this.deviceInfo == null) {
			this.description = "- - - - - -";
		} else {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("Pocket MIDI on Port");
			MidiDeviceInfo.PortInfo portInfo = this.findPortInfo();
			// For example, a port named "out" on device id 3 gives "Pocket MIDI on Port - out#3",
			// and with no matching port, "Pocket MIDI on Port, null#3".
			stringBuilder.append(portInfo != null ? " - " + portInfo.getName() : ", null");
			stringBuilder.append("#" + this.deviceInfo.getId());
			this.description = stringBuilder.toString();
		}
	}

	public MidiDeviceInfo getDeviceInfo() {
		return this.deviceInfo;
	}

	public int getPortNumber() {
		return this.portNumber;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (!(obj instanceof PortHandle)) {
			return false;
		} else {
			PortHandle other = (PortHandle)obj;
			if (this.portNumber != other.portNumber) {
				return false;
			} else if (this.portType != other.portType) {
				return false;
			} else {
				// Two handles with null device info are equal if their number and type match.
				return this.deviceInfo == null ? other.deviceInfo == null : this.deviceInfo.equals(other.deviceInfo);
			}
		}
	}

	@Override
	public int hashCode() {
		int result = 1;
		result = 31 * result + this.portNumber;
		result = 31 * result + this.portType;
		// Unlike equals, this requires a non-null deviceInfo.
		result = 31 * result + this.deviceInfo.hashCode();
		return result;
	}

	@Override
	public String toString() {
		// The fields are set only in the constructor, so the cached description stays current.
		if (this.description == null) {
			this.updateDescription();
		}

		return this.description;
	}
}
