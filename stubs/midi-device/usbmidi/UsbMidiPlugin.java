/*
 * STAND-IN part (see UsbMidiService): before each run's application is made, registers a fresh
 * MIDI service with no device plugged and switches the MIDI feature on.
 */
package usbmidi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.midi.IMidiManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowServiceManager;

public class UsbMidiPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ShadowServiceManager.addBinderService(Context.MIDI_SERVICE, IMidiManager.class, UsbMidiService.install());
        new ShadowPackageManager().setSystemFeature(PackageManager.FEATURE_MIDI, true);
    }
}
