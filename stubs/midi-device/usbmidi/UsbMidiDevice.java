/*
 * STAND-IN for one USB MIDI receiver plugged into the phone (see UsbMidiService). It opens and
 * closes its input ports and records every byte the app sends into them, so that a test or the
 * start can read them back.
 */
package usbmidi;

import android.media.midi.IMidiDeviceServer;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiDeviceStatus;
import android.os.Bundle;
import android.os.IBinder;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class UsbMidiDevice extends IMidiDeviceServer.Default {
    public final MidiDeviceInfo info;
    private final UsbMidiService service;
    private final Map<IBinder, Integer> openPorts = new LinkedHashMap<>();
    private final Map<IBinder, FileOutputStream> portSinks = new LinkedHashMap<>();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    UsbMidiDevice(UsbMidiService service, int id, String manufacturer, int inputPorts) {
        this.service = service;
        Bundle properties = new Bundle();
        properties.putString(MidiDeviceInfo.PROPERTY_MANUFACTURER, manufacturer);
        properties.putString(MidiDeviceInfo.PROPERTY_NAME, manufacturer + " USB MIDI");
        String[] inputNames = new String[inputPorts];
        for (int i = 0; i < inputPorts; i++) {
            inputNames[i] = "in " + i;
        }
        info = new MidiDeviceInfo(MidiDeviceInfo.TYPE_USB, id, inputPorts, 0, inputNames, new String[0],
                properties, false, MidiDeviceInfo.PROTOCOL_UNKNOWN);
    }

    /** Every byte received so far, in order. */
    public synchronized byte[] received() {
        return received.toByteArray();
    }

    public synchronized void clearReceived() {
        received.reset();
    }

    public synchronized boolean isOpen() {
        return !openPorts.isEmpty();
    }

    synchronized void receive(byte[] msg, int offset, int count) {
        received.write(msg, offset, count);
    }

    MidiDeviceStatus status() {
        boolean[] inputOpen = new boolean[info.getInputPortCount()];
        for (int port : openPorts.values()) {
            inputOpen[port] = true;
        }
        return new MidiDeviceStatus(info, inputOpen, new int[0]);
    }

    @Override
    public FileDescriptor openInputPort(IBinder token, int portNumber) {
        if (portNumber < 0 || portNumber >= info.getInputPortCount() || openPorts.containsValue(portNumber)) {
            return null;
        }
        try {
            // A port hands out a descriptor on /dev/null, so bytes written to it are dropped,
            // unlike a real device's port; they are recorded only when ShadowUsbMidiInputPort
            // calls receive.
            FileOutputStream sink = new FileOutputStream("/dev/null");
            portSinks.put(token, sink);
            openPorts.put(token, portNumber);
            service.statusChanged(status());
            return sink.getFD();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void closePort(IBinder token) {
        if (openPorts.remove(token) != null) {
            closeQuietly(portSinks.remove(token));
            service.statusChanged(status());
        }
    }

    void closeAllPorts() {
        for (IBinder token : openPorts.keySet().toArray(new IBinder[0])) {
            closePort(token);
        }
    }

    @Override
    public MidiDeviceInfo getDeviceInfo() {
        return info;
    }

    private static void closeQuietly(FileOutputStream sink) {
        try {
            sink.close();
        } catch (IOException ignored) {
            // nothing was written that could be lost
        }
    }
}
