/*
 * STAND-IN for the system MIDI service, which Robolectric (the app's host here) does not have. It
 * holds the plugged-in USB MIDI receivers (UsbMidiDevice), so that the app's own code runs
 * unchanged through the real MidiManager, MidiDevice and MidiInputPort. UsbMidiPlugin registers a
 * fresh one before each run.
 */
package usbmidi;

import android.media.midi.IMidiDeviceListener;
import android.media.midi.IMidiDeviceOpenCallback;
import android.media.midi.IMidiManager;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiDeviceStatus;
import android.media.midi.MidiManager;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UsbMidiService extends IMidiManager.Default {
    private static UsbMidiService current;

    private final List<UsbMidiDevice> devices = new ArrayList<>();
    private final Map<IBinder, IMidiDeviceListener> listeners = new LinkedHashMap<>();
    private int nextId = 1;

    /** The service registered for the running test or start. */
    public static UsbMidiService current() {
        return current;
    }

    static UsbMidiService install() {
        current = new UsbMidiService();
        return current;
    }

    /** Plugs in a USB MIDI receiver with this manufacturer and number of input ports. */
    public UsbMidiDevice plug(String manufacturer, int inputPorts) {
        UsbMidiDevice device = new UsbMidiDevice(this, nextId++, manufacturer, inputPorts);
        devices.add(device);
        for (IMidiDeviceListener listener : new ArrayList<>(listeners.values())) {
            call(() -> listener.onDeviceAdded(device.info));
        }
        return device;
    }

    /** Pulls a device out: its ports close and the listeners hear of it. */
    public void unplug(UsbMidiDevice device) {
        devices.remove(device);
        device.closeAllPorts();
        for (IMidiDeviceListener listener : new ArrayList<>(listeners.values())) {
            call(() -> listener.onDeviceRemoved(device.info));
        }
    }

    void statusChanged(MidiDeviceStatus status) {
        for (IMidiDeviceListener listener : new ArrayList<>(listeners.values())) {
            call(() -> listener.onDeviceStatusChanged(status));
        }
    }

    @Override
    public MidiDeviceInfo[] getDevices() {
        MidiDeviceInfo[] infos = new MidiDeviceInfo[devices.size()];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = devices.get(i).info;
        }
        return infos;
    }

    @Override
    public MidiDeviceInfo[] getDevicesForTransport(int transport) {
        return transport == MidiManager.TRANSPORT_MIDI_BYTE_STREAM ? getDevices() : new MidiDeviceInfo[0];
    }

    @Override
    public void registerListener(IBinder clientToken, IMidiDeviceListener listener) {
        listeners.put(listener.asBinder(), listener);
    }

    @Override
    public void unregisterListener(IBinder clientToken, IMidiDeviceListener listener) {
        listeners.remove(listener.asBinder());
    }

    @Override
    public void openDevice(IBinder clientToken, MidiDeviceInfo info, IMidiDeviceOpenCallback callback)
            throws RemoteException {
        UsbMidiDevice found = null;
        for (UsbMidiDevice device : devices) {
            if (device.info.equals(info)) {
                found = device;
            }
        }
        callback.onDeviceOpened(found, found == null ? null : found.asBinder());
    }

    @Override
    public MidiDeviceStatus getDeviceStatus(MidiDeviceInfo info) {
        for (UsbMidiDevice device : devices) {
            if (device.info.equals(info)) {
                return device.status();
            }
        }
        return new MidiDeviceStatus(info);
    }

    private interface RemoteCall {
        void run() throws RemoteException;
    }

    private static void call(RemoteCall call) {
        try {
            call.run();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
