/*
 * Plays one chromatic octave of PadView keys and follows an OctaveChanger. The view is inflated in
 * onCreateView, where the changer is hooked up. The keys are built in onActivityCreated, once the
 * application object can be read for the MIDI sender, the start octave and the active channel.
 * Each key calls back noteOn and noteOff, which send on whatever channel is active at that moment.
 * onDestroyView drops the listener and the views.
 */
package com.solnetra.midikontrol.piano;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.solnetra.midikontrol.MusicUtil;
import com.solnetra.midikontrol.R;
import com.solnetra.midikontrol.TheApplication;
import com.solnetra.midikontrol.midi.MidiCommander;
import com.solnetra.midikontrol.pad.PadListener;
import com.solnetra.midikontrol.pad.PadView;
import com.solnetra.midikontrol.partials.OctaveChangeListener;
import com.solnetra.midikontrol.partials.OctaveChanger;

/**
 * Keys screen: one octave of twelve keys, C to B, in the octave held by
 * TheApplication.touchPadCount. A key sends note on while pressed and note off on release, on the
 * active channel.
 */
public class PianoFragment extends Fragment implements PadListener, OctaveChangeListener {
    private View rootView;
    private OctaveChanger octaveChanger;
    private PadView[] keys;
    private TheApplication application;
    private MidiCommander midiSender;

    public PianoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_piano, container, false);
        octaveChanger = rootView.findViewById(R.id.octaveChangerSelector);
        octaveChanger.setOctaveChangeListener(this);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host has to implement PianoListener, which declares no methods; any other host fails
        // here on attach.
        if (!(context instanceof PianoListener)) {
            throw new RuntimeException(context.toString() + " must implement PianoListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        application = (TheApplication) getActivity().getApplication();
        midiSender = application.getMidiSender();
        LinearLayout keyRow = rootView.findViewById(R.id.piano_keys);
        keys = new PadView[MusicUtil.CHROMATIC_NAMES.length];
        for (int i = 0; i < keys.length; i++) {
            // Each key's note comes from its chromatic name and the application's touchPadCount,
            // used as the start octave.
            int note = MusicUtil.midiNote(MusicUtil.CHROMATIC_NAMES[i], application.touchPadCount);
            keys[i] = new PadView(getContext(), i, note, false);
            keys[i].setPadListener(this);
            // Zero width with weight 1 shares the row equally among all keys.
            keyRow.addView(keys[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unhooking the listener keeps the changer from calling into a fragment whose keys are
        // gone.
        octaveChanger.setOctaveChangeListener(null);
        octaveChanger = null;
        keys = null;
        rootView = null;
    }

    @Override
    public void noteOn(int midiNote, int velocity) {
        midiSender.sendNoteOn(application.activeChannel, midiNote, velocity);
    }

    @Override
    public void noteOff(int midiNote) {
        // Note off always goes out with velocity 127, whatever velocity the note began with.
        midiSender.sendNoteOff(application.activeChannel, midiNote, 127);
    }

    @Override
    public void onOctaveChange(int octave) {
        // Retunes the existing keys in place rather than rebuilding them; keys exist only from
        // onActivityCreated until onDestroyView clears them.
        for (int i = 0; i < keys.length; i++) {
            keys[i].setMidiNumber(MusicUtil.midiNote(MusicUtil.CHROMATIC_NAMES[i], octave));
        }
    }

    public interface PianoListener {
    }
}
