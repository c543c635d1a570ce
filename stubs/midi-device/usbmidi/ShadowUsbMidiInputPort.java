/*
 * STAND-IN part (see UsbMidiService): taps the real MidiInputPort so that what the app sends
 * reaches the UsbMidiDevice behind it, which records it.
 */
package usbmidi;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.media.midi.IMidiDeviceServer;
import android.media.midi.MidiInputPort;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.FileDescriptor;

@Implements(MidiInputPort.class)
public class ShadowUsbMidiInputPort {
    @RealObject
    private MidiInputPort realPort;

    @Implementation
    protected void onSend(byte[] msg, int offset, int count, long timestamp) {
        PortReflector port = reflector(PortReflector.class, realPort);
        port.onSend(msg, offset, count, timestamp);
        IMidiDeviceServer server = port.getDeviceServer();
        if (server instanceof UsbMidiDevice) {
            ((UsbMidiDevice) server).receive(msg, offset, count);
        }
    }

    /** The real close also closes the descriptor through a path Java 17 keeps closed. */
    @Implementation
    protected void close() {
        PortReflector port = reflector(PortReflector.class, realPort);
        port.setFileDescriptor(null);
        port.close();
    }

    @ForType(MidiInputPort.class)
    interface PortReflector {
        @Direct
        void onSend(byte[] msg, int offset, int count, long timestamp);

        @Direct
        void close();

        @Accessor("mDeviceServer")
        IMidiDeviceServer getDeviceServer();

        @Accessor("mFileDescriptor")
        void setFileDescriptor(FileDescriptor fileDescriptor);
    }
}
