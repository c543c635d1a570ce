/*
 * Builds a grid of touch pads for the chosen key and scale, sends each pad press and release to
 * the MIDI sender on the application's active channel, and records and replays loops. onCreateView
 * inflates the layout and wires the loop and octave selectors. onActivityCreated then fetches the
 * shared MIDI sender and starting octave and calls setupViews, which fills both spinners, prepares
 * the grid and builds the pads. A spinner change rebuilds every pad through updatePads, while an
 * octave change shifts the existing pads in place. Loop modes decide when pad events go into
 * noteEvents and when a PlaybackThread, kept on the application, plays them back or stops.
 */
package com.solnetra.midikontrol.pad;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solnetra.midikontrol.MainActivity;
import com.solnetra.midikontrol.MusicUtil;
import com.solnetra.midikontrol.R;
import com.solnetra.midikontrol.TheApplication;
import com.solnetra.midikontrol.c.EventTimeComparator;
import com.solnetra.midikontrol.c.MidiEvent;
import com.solnetra.midikontrol.c.PlaybackThread;
import com.solnetra.midikontrol.midi.MidiCommander;
import com.solnetra.midikontrol.partials.LoopModeSelector;
import com.solnetra.midikontrol.partials.LoopModeChangeListener;
import com.solnetra.midikontrol.partials.OctaveChanger;
import com.solnetra.midikontrol.partials.OctaveChangeListener;
import com.solnetra.midikontrol.spinner.ItemSpinnerAdapter;
import com.solnetra.midikontrol.spinner.SpinnerItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

public class PadFragment extends Fragment implements PadListener, OctaveChangeListener, LoopModeChangeListener {

    /**
     * Static, so every instance of this fragment shares the two adapters; each call to
     * setupKeySpinner or setupScaleSpinner replaces them.
     */
    private static ItemSpinnerAdapter keyAdapter;
    private static ItemSpinnerAdapter scaleAdapter;
    private FragmentActivity activity;
    private MidiCommander midiController;
    private List<PadView> padViews;
    private View rootView;
    private OctaveChanger octaveChanger;
    /**
     * Octave the pads currently sound in; onOctaveChange needs the old value to work out how far
     * to shift each pad.
     */
    private int octave;
    private LoopModeSelector loopModeSelector;
    /**
     * Recorded loop events, ordered by EventTimeComparator; null until loop mode 1 creates the
     * set, and set back to null when mode 0 stops a running loop.
     */
    private TreeSet<MidiEvent> noteEvents;
    /**
     * Mode from the selector: 1 records only the first press and then clicks the selector, 2
     * records presses and releases, 3 starts playback and 0 stops it.
     */
    private int loopMode;

    private Spinner keySpinner;
    private Spinner scaleSpinner;
    private GridLayout padGrid;
    private TextView keyText;
    private TextView modeText;
    private String fontPath;
    private Typeface typeface;
    ArrayList<SpinnerItem> keyItems;
    ArrayList<SpinnerItem> scaleItems;

    /**
     * Last grid size seen by the layout listener in observeGridSize; both stay 0 until a layout
     * pass has run, and updatePads divides them into cell sizes.
     */
    private int gridWidth;
    private int gridHeight;
    /**
     * Set when mode 1 captures its first note; mode 1 ignores further presses while it is set, and
     * mode 0 stops playback only when it is set.
     */
    private boolean loopStarted = false;


    public PadFragment() {
        // Required empty public constructor
    }

    /**
     * Detaches the fragment from the selector and octave changer so those views no longer call
     * back into it, then drops every view reference; padViews is null until the views are built
     * again.
     */
    @Override
    public void onDestroyView() {

        super.onDestroyView();
        octaveChanger.setOctaveChangeListener(null);
        octaveChanger = null;

        midiController = null;
        activity = null;

        scaleSpinner = null;
        keySpinner = null;
        loopModeSelector.setLoopModeChangeListener(null);
        loopModeSelector = null;

        padGrid.removeAllViews();
        padGrid = null;
        keyText = null;
        modeText = null;

        fontPath = null;
        typeface = null;
        padViews = null;

        rootView = null;

    }


    /**
     * Only inflates and wires listeners; the spinners, grid and pads are filled later in
     * onActivityCreated, which needs the activity's application.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_pad, container, false);
        loopModeSelector = rootView.findViewById(R.id.loopModeSelector);
        loopModeSelector.setLoopModeChangeListener(this);
        keySpinner = rootView.findViewById(R.id.keySpinner);
        scaleSpinner = rootView.findViewById(R.id.scaleModeSpinner);
        octaveChanger = rootView.findViewById(R.id.octaveChangerSelector);
        octaveChanger.setOctaveChangeListener(this);
        return rootView;
    }


    /**
     * Throws a RuntimeException for any host that does not implement
     * OnFragmentInteractionListener, so the fragment can only be attached to such an activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            OnFragmentInteractionListener mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Timestamps with System.nanoTime, the same clock that gives PlaybackThread its start time in
     * mode 3, and always stores velocity 127 whatever the pad sent.
     */
    public void addNoteEvent(String state, int channel, int note) {
        long time = System.nanoTime();
        noteEvents.add(new MidiEvent(time, state, channel, note, 127));
    }

    /**
     * Sends the note at once on the active channel, read on every press so a channel change takes
     * effect immediately, then records it according to loopMode.
     */
    @Override
    public void noteOn(int midiNote, int velocity) {

        int activeChannel = ((TheApplication) activity.getApplication()).activeChannel;
        midiController.sendNoteOn(activeChannel, midiNote, velocity);

        if (loopMode == 1) {
            if (!loopStarted) {
                addNoteEvent("noteOn", activeChannel, midiNote);
                // Enabling and clicking the selector follows the first captured note; loopStarted
                // keeps later presses in mode 1 from doing this again.
                loopModeSelector.setEnabled(true);
                loopModeSelector.performClick();
                loopStarted = true;
            }
        } else if (loopMode == 2) {
            addNoteEvent("noteOn", activeChannel, midiNote);
        }

    }

    /**
     * Runs after onCreateView, so the views setupViews reads are already found; activity is set
     * first because setupLabels and the spinner adapters use it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();
        midiController = ((TheApplication) activity.getApplication()).getMidiSender();
        // The application's touchPadCount serves as the starting octave; updatePads reads the same
        // value on every rebuild.
        octave = ((TheApplication) activity.getApplication()).touchPadCount;
        setupViews();

    }

    /**
     * Mode 2, and mode 0 with no loop started, change nothing but loopMode.
     */
    @Override
    public void onLoopModeChange(int mode) {
        loopMode = mode;
        // Stopping discards the recording; mode 1 creates a fresh set.
        if (loopMode == 0 && loopStarted) {
            ((TheApplication) activity.getApplication()).midiEngine.stop();
            loopStarted = false;
            noteEvents = null;
        } else {
            // Mode 3 hands the current noteEvents and MIDI sender to a new PlaybackThread started
            // at the current nanoTime and keeps it on the application, where mode 0 finds it to
            // stop.
            if (loopMode == 1) {
                // A TreeSet keeps events sorted by the comparator and drops any new event the
                // comparator rates equal to one it already holds.
                EventTimeComparator comparator = new EventTimeComparator();
                noteEvents = new TreeSet<>(comparator);
            } else if (loopMode == 2) {

            } else if (loopMode == 3) {
                ((TheApplication) activity.getApplication()).midiEngine = new PlaybackThread(noteEvents, midiController, System.nanoTime());
                ((TheApplication) activity.getApplication()).midiEngine.start();
            }
        }
    }

    /**
     * Shifts every existing pad by whole octaves instead of rebuilding: going from octave 4 to 5
     * gives diff 12, so a pad on note 60 becomes 72.
     */
    @Override
    public void onOctaveChange(int newOctave) {
        int diff = (newOctave - octave) * 12;
        for (int i = 0; i < padViews.size(); i++) {
            padViews.get(i).setMidiNumber(padViews.get(i).midiNumber + diff);
        }
        // Stored after the loop so the next change is measured from this octave.
        octave = newOctave;
    }

    /**
     * Release always goes out with velocity 127; only mode 2 records it, so mode 1 captures a
     * press without its release.
     */
    @Override
    public void noteOff(int midiNote) {
        int activeChannel = ((TheApplication) activity.getApplication()).activeChannel;
        midiController.sendNoteOff(activeChannel, midiNote, 127);
        if (loopMode == 2) {
            addNoteEvent("noteOff", activeChannel, midiNote);
        }
    }

    /**
     * Discards all pads and builds one per scale degree for the key and scale shown in the two
     * spinners, each sized to an equal share of the last measured grid.
     */
    public void updatePads() {
        padGrid.removeAllViews();
        padViews = new ArrayList<>();

        int rootNote = MusicUtil.indexOfNote(((SpinnerItem) keySpinner.getSelectedItem()).getLabel());
        String scale = ((SpinnerItem) scaleSpinner.getSelectedItem()).getLabel();

        boolean polyphonic;
        boolean different_next_row = false;

        List<Integer> scaleDegrees;
        // Chromatic gets a 6 by 2 grid with all twelve semitones and the flag PadView treats as
        // square set; any other scale is one row with a column per degree, found by its name's
        // position in SCALE_NAMES.
        if (scale.equals("Chromatic")) {
            padGrid.setColumnCount(6);
            padGrid.setRowCount(2);
            scaleDegrees = Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
            polyphonic = true;
        } else {

            int scaleIndex = MusicUtil.indexOfItem(MusicUtil.SCALE_NAMES, scale);
            scaleDegrees = MusicUtil.SCALE_DEGREES.get(scaleIndex);
            padGrid.setRowCount(1);
            padGrid.setColumnCount(scaleDegrees.size());
            polyphonic = false;

        }

        // With a 600 by 200 grid, Chromatic cells are 100 by 100; before any layout pass both
        // sizes are 0, and so are the cells.
        int cellWidth = gridWidth / padGrid.getColumnCount();
        int cellHeight = gridHeight / padGrid.getRowCount();
        // Reads the application's touchPadCount rather than the octave field.
        int padOctave = ((TheApplication) activity.getApplication()).touchPadCount;

        for (int i = 0; i < scaleDegrees.size(); i++) {
            int noteIndex = (scaleDegrees.get(i) + rootNote) % 12;
            String noteName = MusicUtil.CHROMATIC_NAMES[noteIndex];

            // notes past B move up one octave
            if (scaleDegrees.get(i) + rootNote > 11 && !different_next_row) {
                // The flag makes this happen once: with root index 9, degree 3 sums to 12, so
                // noteIndex is 0 and that pad and every later one use touchPadCount + 1.
                padOctave = ((TheApplication) activity.getApplication()).touchPadCount + 1;
                different_next_row = true;
            }
            int midiNote = MusicUtil.midiNote(noteName, padOctave);

            // getContext() has to be the hosting FragmentActivity, because PadView casts it to
            // load its font.
            PadView pad = new PadView(getContext(), i, midiNote, polyphonic);
            pad.setPadListener(this);

            padViews.add(i, pad);
            padGrid.addView(pad);
            // Params are read only after addView, because the grid gives a child added without
            // params its own default GridLayout.LayoutParams.
            GridLayout.LayoutParams params = (GridLayout.LayoutParams) padViews.get(i).getLayoutParams();
            params.width = cellWidth;
            params.height = cellHeight;
            padViews.get(i).setLayoutParams(params);
        }
    }

    /**
     * Offers every name in CHROMATIC_NAMES as a key; only the first two items carry the flag, the
     * same two positions the listener accepts without a purchase.
     */
    public void setupKeySpinner() {

        keyItems = new ArrayList<>();

        for (int i = 0; i < MusicUtil.CHROMATIC_NAMES.length; i++) {
            boolean affectsAlpha = i < 2;
            keyItems.add(new SpinnerItem(MusicUtil.CHROMATIC_NAMES[i], affectsAlpha));
        }

        keyAdapter = new ItemSpinnerAdapter(keyItems, activity, activity);

        keySpinner.setAdapter(keyAdapter);
        keySpinner.setBackgroundResource(R.drawable.icons_dropdown);
        keySpinner.setSelection(0);

        keySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {

                // Positions above 1 need a purchase; otherwise the upgrade dialog appears and the
                // pads are not rebuilt. The view's context is cast to MainActivity, so this only
                // works inside that activity.
                MainActivity parentContext = (MainActivity) arg1.getContext();
                if (!parentContext.isPurchased() && arg2 > 1) {
                    parentContext.showUpgradeDialog();
                } else {
                    updatePads();
                }
            }

        });


    }

    /**
     * Starts at 6 by 2, the Chromatic layout, and registers the size listener before updatePads
     * first runs.
     */
    public void setupGrid() {

        padGrid = rootView.findViewById(R.id.pad_grid);
        padGrid.setColumnCount(6);
        padGrid.setRowCount(2);

        observeGridSize();

    }

    /**
     * The spinners need adapters and the grid must be found before updatePads reads their
     * selections and sets the column count.
     */
    public void setupViews() {
        setupLabels();
        setupKeySpinner();
        setupScaleSpinner();
        setupGrid();
        updatePads();
    }

    /**
     * Chromatic goes ahead of SCALE_NAMES, so scale positions shift by one; the flag marks
     * Chromatic and the first scale, again the two positions open without purchase.
     */
    public void setupScaleSpinner() {

        scaleItems = new ArrayList<>();
        scaleItems.add(new SpinnerItem("Chromatic", true));
        for (int i = 0; i < MusicUtil.SCALE_NAMES.length; i++) {
            boolean affectsAlpha = i == 0;

            scaleItems.add(new SpinnerItem(MusicUtil.SCALE_NAMES[i], affectsAlpha));
        }


        scaleAdapter = new ItemSpinnerAdapter(scaleItems, activity, activity);

        scaleSpinner.setAdapter(scaleAdapter);
        scaleSpinner.setBackgroundResource(R.drawable.icons_dropdown);
        scaleSpinner.setSelection(0);

        scaleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {

                // Same purchase check as the key spinner, with Chromatic counted as position 0.
                MainActivity parentContext = (MainActivity) arg1.getContext();
                if (!parentContext.isPurchased() && arg2 > 1) {
                    parentContext.showUpgradeDialog();
                } else {
                    updatePads();
                }

            }

        });

    }

    /**
     * Loads the bundled font asset and applies it to both labels; PadView loads the same asset
     * again for its note text.
     */
    public void setupLabels() {
        keyText = rootView.findViewById(R.id.keyText);
        modeText = rootView.findViewById(R.id.modeText);
        fontPath = "fonts/Xolonium-Regular.otf";
        typeface = Typeface.createFromAsset(activity.getAssets(), fontPath);
        keyText.setTypeface(typeface);
        modeText.setTypeface(typeface);
    }

    /**
     * The listener is not removed in this class and fires on every layout pass, so the size fields
     * follow the grid's latest size; it does not rebuild the pads.
     */
    public void observeGridSize() {

        ViewTreeObserver vto = padGrid.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // padGrid becomes null in onDestroyView, and this listener can still be called
                // after that.
                if (padGrid != null) {
                    gridWidth = padGrid.getWidth();
                    gridHeight = padGrid.getHeight();
                }
            }
        });

    }

    /**
     * Empty; onAttach only checks that the host activity implements it.
     */
    public interface OnFragmentInteractionListener {


    }


}
