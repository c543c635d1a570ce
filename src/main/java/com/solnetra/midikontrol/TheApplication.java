/*
 * Application-wide state shared by the activity and its fragments: the active MIDI channel,
 * per-channel fader and knob lists, touch-pad settings, the MIDI sender and connection, and the
 * playback engine. Most getters and setters index the nested lists by activeChannel and then by
 * control number. initialize, which MainActivity calls on each resume, rebuilds the fader and knob
 * lists with defaults and reloads the touch-pad, vibrate and manufacturer preferences. midiSender
 * must already be set before it runs.
 */
package com.solnetra.midikontrol;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.solnetra.midikontrol.c.PlaybackThread;
import com.solnetra.midikontrol.midi.DeviceMonitor;
import com.solnetra.midikontrol.midi.MidiCommander;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TheApplication extends Application{

    /**
     * Asset path meant for setCustomFont.
     */
    public static final String XOLONIUM_REGULAR_PATH = "fonts/Xolonium-Regular.otf";

    public String defaultMidiManufacturer= "None";
    public boolean menuShown=true;
    public int touchPadCount=4;
    /**
     * Index into the outer 16-entry channel lists; SettingsStore.loadActiveChannel replaces it
     * with the stored value or 0.
     */
    public int activeChannel = 1;
    public int touchPadRows = 1;
    public int touchPadColumns=1;
    public List<String> snapOptions = Arrays.asList("DO NOT SNAP",
            "SNAP TO X",
            "SNAP TO Y",
            "SNAP TO ORIGIN",
            "SNAP TO CENTER");
    public int[][] touchPadSettings = {{1,2,0,10},{3,4,0,10},{5,6,0,10},{7,8,0,10}};//XCC, YCC, Snap option, number of steps
    public int loopMode = 0;

    /**
     * MainActivity.onPause stops this engine and sets the field to null.
     */
    public PlaybackThread midiEngine;

    /**
     * Entry i is the default color of fader or knob i, so faders use entries 0..5 and knobs use
     * entries 0..7.
     */
    int[] colors = new int[]{ 0xFFFF0000,
            0xFF4110E7,
            0xFF3DC616,
            0x0040BA1E,
            0xFFAE8522,
            0xFFFFC500,
            0xFF00E4FF,
            0xFFFF00F4,
            0x001E650E};

    /**
     * Outer lists hold 16 channels; each inner fader list holds 6 entries, and each knob list
     * below holds 8. They stay null until initialize or a setter fills them.
     */
    public List<List<Integer>> faderAssignments;
    public List<List<Integer>> faderValues;
    public List<List<Integer>> faderColors;

    public List<List<Integer>> knobAssignments;
    public List<List<Integer>> knobValues;
    public List<List<Integer>> knobColors;

    /**
     * loadVibrateSetting and setShouldVibrateOnTouch call midiSender, and hasMidiReceiver reads
     * midiConnection, so each must be set before those methods run.
     */
    private MidiCommander midiSender;
    private DeviceMonitor midiConnection;
    public int selectedProgram;



    /**
     * Two-step lookup, channel first and then fader; faderNumber must be in 0..5 for the default
     * lists.
     */
    public int getFaderColor(int faderNumber) {
        return faderColors.get(activeChannel).get(faderNumber);
    }

    public MidiCommander getMidiSender() {
        return midiSender;
    }

    /**
     * List.set replaces an entry and never grows the list, so the fader number must already exist
     * for the active channel.
     */
    public void setFaderColor(int faderNumber, int faderColor) {
        this.faderColors.get(activeChannel).set(faderNumber, faderColor);
    }

    public void setMidiSender(MidiCommander midiSender) {
        this.midiSender = midiSender;

    }

    public void setMidiConnection(DeviceMonitor midiConnection) {
        this.midiConnection = midiConnection;

    }

    /**
     * Only writes the preference; the defaultMidiManufacturer field changes on the next
     * loadDefaultMidiManufacturer, which initialize calls.
     */
    public void setDefaultMidiManufacturer(String deviceManufacturer) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        prefs.edit()
                .putString("defaultMidiDeviceManufacturer", deviceManufacturer)
                .apply();
    }

    public void setFaderAssignments(List<List<Integer>> faderAssignments) {
        this.faderAssignments = faderAssignments;

    }

    /**
     * Stores the choice and passes it to midiSender at once, so the change takes effect before the
     * next load.
     */
    public void setShouldVibrateOnTouch(boolean shouldVibrateOnTouch) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        prefs.edit()
        .putBoolean("shouldVibrateOnTouch", shouldVibrateOnTouch)
        .apply();
        this.midiSender.setVibrateOnSend(shouldVibrateOnTouch);
    }

    public int getFaderAssignment(int faderNumber) {
        return faderAssignments.get(activeChannel).get(faderNumber);
    }

    public DeviceMonitor getMidiConnection() {
        return midiConnection;
    }

    public void setFaderAssignment(int faderNumber, int control) {
        this.faderAssignments.get(activeChannel).set(faderNumber,control);
    }

    public void setFaderColors(List<List<Integer>> faderColors) {
        this.faderColors = faderColors;
    }

    public int getFaderValue(int faderNumber) {
        return faderValues.get(activeChannel).get(faderNumber);
    }

    /**
     * Any fader or knob edits held only in memory are discarded here, which is why MainActivity
     * reloads stored settings right after calling this.
     */
    public void initialize() {
        initFaderLists();
        initKnobLists();
        loadTouchPadSettings();
        loadVibrateSetting();
        loadDefaultMidiManufacturer();
    }

    public void setFaderValue(int faderNumber, int newValue) {
        this.faderValues.get(activeChannel).set(faderNumber, newValue);
    }

    public void setFaderValues(List<List<Integer>> faderValues) {
        this.faderValues = faderValues;
    }

    public int getKnobColor(int knobNumber) {
        return knobColors.get(activeChannel).get(knobNumber);
    }

    public void loadDefaultMidiManufacturer() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        defaultMidiManufacturer = prefs.getString("defaultMidiDeviceManufacturer", "None");
    }

    public void setKnobColor(int knobNumber, int color) {
        this.knobColors.get(activeChannel).set(knobNumber, color);
    }

    public void setKnobAssignments(List<List<Integer>> knobAssignments) {
        this.knobAssignments = knobAssignments;
    }

    public int getKnobAssignment(int knobNumber) {
        return knobAssignments.get(activeChannel).get(knobNumber);
    }

    /**
     * Defaults for every channel: assignment equals the fader index, value 0, color colors[index].
     * Example: channel 5, fader 3 gets assignment 3, value 0 and colors[3].
     */
    public void initFaderLists() {
        faderAssignments = new ArrayList<List<Integer>>(16);
        faderValues = new ArrayList<List<Integer>>(16);
        faderColors = new ArrayList<List<Integer>>(16);
        for (int channel = 0; channel < 16; channel++) {
            List<Integer> fAssignments = new ArrayList<Integer>(6);
            List<Integer> fValues = new ArrayList<Integer>(6);
            List<Integer> fColors = new ArrayList<Integer>(6);
            for (int fader = 0; fader < 6; fader++) {
                fAssignments.add(fader, fader);
                fValues.add(fader, 0);
                fColors.add(fader, colors[fader]);
            }
            faderAssignments.add(channel, fAssignments);
            faderValues.add(channel, fValues);
            faderColors.add(channel, fColors);
        }
    }

    public void setKnobAssignment(int knobNumber, int mapping) {
        this.knobAssignments.get(activeChannel).set(knobNumber, mapping);
    }

    public void setKnobColors(List<List<Integer>> knobColors) {
        this.knobColors = knobColors;
    }

    public int getKnobValue(int knobNumber) {
        return knobValues.get(activeChannel).get(knobNumber);
    }

    /**
     * Same defaults for 8 knobs per channel; indexes 0..7 stay inside the 9-entry colors array.
     */
    public void initKnobLists() {
        knobAssignments = new ArrayList<List<Integer>>(16);
        knobValues = new ArrayList<List<Integer>>(16);
        knobColors = new ArrayList<List<Integer>>(16);
        for (int channel = 0; channel < 16; channel++) {
            List<Integer> kAssignments = new ArrayList<Integer>(8);
            List<Integer> kValues = new ArrayList<Integer>(8);
            List<Integer> kColors = new ArrayList<Integer>(8);
            for (int knob = 0; knob < 8; knob++) {
                kAssignments.add(knob, knob);
                kValues.add(knob, 0);
                kColors.add(knob, colors[knob]);
            }
            knobAssignments.add(channel,kAssignments);
            knobValues.add(channel, kValues);
            knobColors.add(channel, kColors);
        }
    }

    public void setKnobValue(int knobNumber, int value) {
        this.knobValues.get(activeChannel).set(knobNumber, value);
    }

    public void setKnobValues(List<List<Integer>> knobValues) {
        this.knobValues = knobValues;
    }



    public void loadVibrateSetting() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        // A missing key reads as true, so vibration is on until the user turns it off.
        boolean shouldVibrate = prefs.getBoolean("shouldVibrateOnTouch", true);
        midiSender.setVibrateOnSend(shouldVibrate);
    }

    /**
     * Fills the four rows of touchPadSettings; pad i defaults to X 2i+1 and Y 2i+2, with snap
     * index 0 and 10 steps. Example: pad 2 gets 5 and 6, the same values as the field's starting
     * array.
     */
    public void loadTouchPadSettings() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        for (int i=0; i<4; i++) {
            touchPadSettings[i][0]=prefs.getInt("XValueForTouchPadNumber"+i, i*2+1);
            touchPadSettings[i][1]=prefs.getInt("YValueForTouchPadNumber"+i, i*2+2);
            touchPadSettings[i][2]=prefs.getInt("SnapIndexForTouchPadNumber"+i, 0);
            touchPadSettings[i][3]=prefs.getInt("SnapInStepsForTouchPadNumber"+i, 10);
        }

    }
    /**
     * A new Typeface is built from the assets on each call, and nothing is cached.
     */
    public Typeface setCustomFont(Context context, String fontPath) {
        return Typeface.createFromAsset(context.getAssets(), fontPath);
    }

    public boolean hasMidiReceiver() {
        // True when the stored connection has an input port; midiConnection must already be set.
        return midiConnection.getInputPort() != null;
    }

}
