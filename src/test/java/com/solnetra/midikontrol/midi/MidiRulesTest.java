/*
 * Tests the MIDI layer under the screens: MidiCommander's status bytes, MpeConfigurator's zone
 * setup, and how ChannelPool hands out member channels. It also tests PortHandle equality and
 * labels, and PlaybackThread's timing and event order. connected gives a commander the
 * application's MIDI connection as its device monitor; before that call, sends reach no device.
 * The playback tests run a thread against the test device or a recording subclass. They poll with
 * deadlines, because timing comes from that thread.
 */
package com.solnetra.midikontrol.midi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.midi.MidiDeviceInfo;
import android.os.Bundle;

import com.solnetra.midikontrol.AppTestBase;
import com.solnetra.midikontrol.TheApplication;
import com.solnetra.midikontrol.c.MidiEvent;
import com.solnetra.midikontrol.c.EventTimeComparator;
import com.solnetra.midikontrol.c.PlaybackThread;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

public class MidiRulesTest extends AppTestBase {

    private MidiCommander connected(MidiCommander commander) {
        commander.setDeviceMonitor(((TheApplication) activity.getApplication()).getMidiConnection());
        return commander;
    }

    @Test
    public void statusBytesCarryTheChannel() {
        start(false);
        MidiCommander commander = new MidiCommander(activity);
        // The commander is not yet connected, so this note goes nowhere.
        commander.sendNoteOn(9, 60, 100);
        assertSent();
        connected(commander);
        commander.sendNoteOn(9, 60, 100);
        commander.sendNoteOff(9, 60, 0);
        commander.sendControlChange(9, 7, 127);
        commander.sendProgramChange(9, 5);
        commander.sendPitchBend(9, 8192);
        commander.sendPitchBend(0, 16383);
        // The status byte is the message type ORed with the channel: 0x90 | 9 = 0x99. Bend 8192
        // splits into LSB 0 and MSB 0x40 (64 × 128), and 16383 into 0x7F, 0x7F.
        assertSent(0x99, 60, 100, 0x89, 60, 0, 0xB9, 7, 127, 0xC9, 5, 0xE9, 0, 0x40, 0xE0, 0x7F, 0x7F);
    }

    @Test
    public void mpeSetupGoesOutOnlyOnceConnectedLowerZoneFirst() {
        start(false);
        MpeConfigurator mpe = new MpeConfigurator(activity, new ChannelPool(activity));
        // The configurator sends nothing when constructed. Connecting it triggers the whole setup.
        assertSent();
        connected(mpe);
        byte[] setup = device.received();
        // The second zone message sets the upper zone, on channel 15, to 0 members.
        assertArrayEquals(new byte[]{(byte) 0xBF, 0x79, 0, (byte) 0xBF, 0x64, 6, (byte) 0xBF, 0x65, 0, (byte) 0xBF, 6, 0},
                Arrays.copyOfRange(setup, 12, 24));
        // master channel 0, then member channels 1 to 15 with the bend range 48: semitones, 0 cents
        assertArrayEquals(new byte[]{(byte) 0xB0, 0x65, 0, (byte) 0xB0, 0x64, 0, (byte) 0xB0, 6, 2, (byte) 0xB0, 0x26, 0},
                Arrays.copyOfRange(setup, 24, 36));
        assertArrayEquals(new byte[]{(byte) 0xB1, 0x65, 0, (byte) 0xB1, 0x64, 0, (byte) 0xB1, 6, 48, (byte) 0xB1, 0x26, 0},
                Arrays.copyOfRange(setup, 36, 48));
        // 72 messages: two zone messages of 4, the master bend block of 4, and 15 member blocks of
        // 4.
        assertEquals((8 + 4 + 60) * 3, setup.length);
    }

    @Test
    public void channelPoolHandsOutLastFreedFirstAndFallsBackToChannelOne() {
        start(false);
        ChannelPool lower = new ChannelPool(activity);
        assertEquals(0, lower.getMasterChannel());
        // Channels leave from the top, 15 then 14. A channel added back is the next one handed
        // out.
        assertEquals(15, lower.takeChannel());
        assertEquals(14, lower.takeChannel());
        lower.addChannel(15);
        assertEquals(15, lower.takeChannel());
        // Only 13 channels remain, so these 14 takes exhaust the pool. The asserted take after
        // them finds it empty and gets 1.
        for (int i = 0; i < 14; i++) {
            lower.takeChannel();
        }
        assertEquals(1, lower.takeChannel());

        // commit writes synchronously, so the next ChannelPool already reads the upper zone:
        // master 15, first member 14.
        activity.getSharedPreferences("mpeSettingsPreference", Context.MODE_PRIVATE).edit().putString("selected_mpe_zone", "Upper").commit();
        ChannelPool upper = new ChannelPool(activity);
        assertEquals(15, upper.getMasterChannel());
        assertEquals(14, upper.takeChannel());
        assertEquals(14, upper.getChannels().length);
    }

    @Test
    public void portHandlesAreEqualByDeviceTypeAndNumber() {
        // Both infos are USB devices with two input ports named "a" and "b" and no output ports.
        // They differ only in id, 7 against 8.
        MidiDeviceInfo info = new MidiDeviceInfo(MidiDeviceInfo.TYPE_USB, 7, 2, 0, new String[]{"a", "b"}, new String[0],
                new Bundle(), false, MidiDeviceInfo.PROTOCOL_UNKNOWN);
        MidiDeviceInfo other = new MidiDeviceInfo(MidiDeviceInfo.TYPE_USB, 8, 2, 0, new String[]{"a", "b"}, new String[0],
                new Bundle(), false, MidiDeviceInfo.PROTOCOL_UNKNOWN);
        assertEquals(new PortHandle(info, 1, 0), new PortHandle(info, 1, 0));
        assertEquals(new PortHandle(info, 1, 0).hashCode(), new PortHandle(info, 1, 0).hashCode());
        assertNotEquals(new PortHandle(info, 1, 0), new PortHandle(info, 1, 1));
        assertNotEquals(new PortHandle(info, 1, 0), new PortHandle(info, 2, 0));
        assertNotEquals(new PortHandle(info, 1, 0), new PortHandle(other, 1, 0));
        // A null device info is allowed. It never equals a handle that has an info, and two
        // null-info handles with the same numbers are equal.
        assertNotEquals(new PortHandle(info, 1, 0), new PortHandle(null, 1, 0));
        assertEquals(new PortHandle(null, 1, 0), new PortHandle(null, 1, 0));
        assertEquals("Pocket MIDI on Port - b#7", new PortHandle(info, 1, 1).toString());
    }

    @Test
    public void playbackPlaysEventsUnderAMillisecondApartTogetherAndNoEventsAsNothing() throws Exception {
        start(false);
        MidiCommander output = app().getMidiSender();
        // With null events, run on this thread returns without sending anything.
        new PlaybackThread(null, output, System.nanoTime()).run();
        assertSent();

        TreeSet<MidiEvent> events = new TreeSet<>(new EventTimeComparator());
        long t = System.nanoTime();
        events.add(new MidiEvent(t, "noteOn", 0, 60, 127));
        events.add(new MidiEvent(t + 500000, "noteOff", 0, 60, 127));
        // each pass starts a second after the last event of the one before
        PlaybackThread playback = new PlaybackThread(events, output, t + 500000 + 1000000000L);
        playback.start();
        // Records when the note-on and then the note-off arrive. Less than 500 ms between them
        // shows the two were sent together, not a second apart.
        long first = receivedBy(3);
        long second = receivedBy(6);
        playback.stop();
        // Six bytes means one pass only, because stop comes before the next pass starts a second
        // later.
        assertEquals(6, device.received().length);
        assertTrue(second - first < 500);
    }

    /**
     * Polls every millisecond until the device holds the given number of bytes or five seconds
     * pass. It returns the wall-clock time either way.
     */
    private long receivedBy(int bytes) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (device.received().length < bytes && System.currentTimeMillis() < deadline) {
            Thread.sleep(1);
        }
        return System.currentTimeMillis();
    }

    @Test
    public void playbackReplaysEventsInTimeOrder() throws Exception {
        start(false);
        List<String> played = new ArrayList<>();
        // The overrides record note names instead of sending. A lock guards the list because the
        // playback thread adds while this thread reads.
        MidiCommander recorder = new MidiCommander(activity) {
            @Override
            public void sendNoteOn(int channel, int note, int velocity) {
                synchronized (played) {
                    played.add("on" + note);
                }
            }

            @Override
            public void sendNoteOff(int channel, int key, int velocity) {
                synchronized (played) {
                    played.add("off" + key);
                }
            }
        };
        long t = System.nanoTime();
        TreeSet<MidiEvent> events = new TreeSet<>(new EventTimeComparator());
        events.add(new MidiEvent(t + 2_000_000, "noteOff", 0, 60, 127));
        events.add(new MidiEvent(t, "noteOn", 0, 60, 127));
        // The comparator treats equal times as equal, so the TreeSet keeps only the first event at
        // t + 1 ms, note 62. That is why on64 never appears.
        events.add(new MidiEvent(t + 1_000_000, "noteOn", 0, 62, 127));
        events.add(new MidiEvent(t + 1_000_000, "noteOn", 0, 64, 127));
        // Ending the pass 1 ms after the last event makes it repeat quickly, so the first six
        // entries are two passes, each in time order.
        PlaybackThread playback = new PlaybackThread(events, recorder, t + 3_000_000);
        playback.start();
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            synchronized (played) {
                if (played.size() >= 6) {
                    break;
                }
            }
            Thread.sleep(5);
        }
        playback.stop();
        synchronized (played) {
            assertEquals(Arrays.asList("on60", "on62", "off60", "on60", "on62", "off60"), played.subList(0, 6));
        }
    }
}
