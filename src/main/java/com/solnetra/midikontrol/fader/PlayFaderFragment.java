/*
 * Runs the playing screen: six FaderView controls in one grid row, each sending a MIDI control
 * change when moved. onActivityCreated fetches the MidiCommander that ConsoleFragment.setupMidi
 * stored on the application object, creates the faders from the stored controller assignments, and
 * sizes them after layout. Each move goes through onFaderMoved to the sender, the on-screen
 * readout and the application's stored fader values. A channel change reloads every fader's
 * assignment, value and colour from the application. A mode change opens EditFaderFragment only
 * when MainActivity reports a purchase; otherwise it asks the activity for its upgrade dialog.
 */
package com.solnetra.midikontrol.fader;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.solnetra.midikontrol.MainActivity;
import com.solnetra.midikontrol.R;
import com.solnetra.midikontrol.TheApplication;
import com.solnetra.midikontrol.midi.MidiCommander;
import com.solnetra.midikontrol.partials.ChannelChangeListener;
import com.solnetra.midikontrol.partials.ChannelSelector;
import com.solnetra.midikontrol.partials.ModeChangeListener;
import com.solnetra.midikontrol.partials.ModeSelector;

/**
 * An {@link Fragment} subclass.
 */
public class PlayFaderFragment extends Fragment implements FaderListener, ModeChangeListener, ChannelChangeListener {
    /**
     * One entry per fader index, 0 to 5. It is created in onActivityCreated and nulled together
     * with the view.
     */
    private FaderView[] faders;
    private GridLayout faderGrid;
    private TextView controllerNumberView;
    private TextView controllerValueView;
    private ChannelSelector channelSelector;
    private ModeSelector modeSelector;
    private MainActivity activity;
    private View rootView;
    private MidiCommander midiSender;

    public PlayFaderFragment() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        channelSelector.setChannelChangeListener(null);
        modeSelector.setModeChangeListener(null);
        controllerNumberView = null;
        controllerValueView = null;
        faders = null;
        faderGrid = null;

        midiSender = null;
        rootView = null;
        activity = null;
        modeSelector = null;
        channelSelector = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_fader, container, false);

        controllerNumberView = rootView.findViewById(R.id.controllerNumber);
        controllerValueView = rootView.findViewById(R.id.controllerValue);

        modeSelector = rootView.findViewById(R.id.modeSelector);
        modeSelector.setModeChangeListener(this); // update play view ..
        modeSelector.setText(R.string.play_mode);
        channelSelector = rootView.findViewById(R.id.channelGroup);
        channelSelector.setChannelChangeListener(this); // update play view ..

        return rootView;
    }

    @Override
    public void onFaderMoved(int value, int controllerNumber, int faderIndex) {
        // The channel is read from the application on every move, so a newly chosen channel
        // applies to the next move without rebuilding the faders.
        int channel = ((TheApplication) activity.getApplication()).activeChannel;
        // For example, value 64 on controller 7 sends a control change with those numbers on the
        // active channel and shows 7 and 64 in the readout.
        midiSender.sendControlChange(channel, controllerNumber, value);
        controllerNumberView.setText(String.valueOf(controllerNumber));
        controllerValueView.setText(String.valueOf(value));
        // set the fader view value as the user adjusts fader
        ((TheApplication) activity.getApplication()).setFaderValue(faderIndex, value);
    }

    @Override
    public void onChannelChange(int channel) {

        // Every fader is refreshed from the application's stored assignment, value and colour, not
        // from any state kept in this fragment.
        for (int i = 0; i < faders.length; i++) {
            faders[i].setControllerNumber(((TheApplication) activity.getApplication()).getFaderAssignment(i));
            faders[i].setProgressAndThumb(((TheApplication) activity.getApplication()).getFaderValue(i));
            faders[i].setColor(((TheApplication) activity.getApplication()).getFaderColor(i));
        }
    }

    @Override
    public void onModeChange() {
        // if purchased
        if (activity.isPurchased()) {
            // Edit mode can only be reached after a purchase. The new fragment replaces this one
            // inside fragment_container.
            EditFaderFragment newFragment = new EditFaderFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // Replace whatever is in the fragment_container view with this fragment
            transaction.replace(R.id.fragment_container, newFragment);
            transaction.commit();
        } else {
            activity.showUpgradeDialog();
        }
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws unless the host implements PlayInteractionListener, so a wrong host fails as soon
        // as it attaches.
        if (!(context instanceof PlayInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Looks the labels up through rootView, so this must run after onCreateView. The local
     * modeSelector shadows the field of the same name.
     */
    private void applyTypeface() {

        TextView controllerLabel = rootView.findViewById(R.id.controllerNumberText);
        TextView controller = rootView.findViewById(R.id.controllerNumber);
        TextView valueLabel = rootView.findViewById(R.id.controllerValueText);
        TextView value = rootView.findViewById(R.id.controllerValue);
        TextView modeValueLabel = rootView.findViewById(R.id.modeValueText);
        TextView modeSelector = rootView.findViewById(R.id.modeSelector);

        String fontPath = "fonts/Xolonium-Regular.otf";
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), fontPath);

        controllerLabel.setTypeface(typeface);
        controller.setTypeface(typeface);
        valueLabel.setTypeface(typeface);
        value.setTypeface(typeface);
        modeValueLabel.setTypeface(typeface);
        modeSelector.setTypeface(typeface);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // activity must be set before applyTypeface and the application lookups below, because all
        // of them go through it.
        activity = (MainActivity) getActivity();
        applyTypeface();

        // This fragment never creates a sender; it reuses the one ConsoleFragment.setupMidi placed
        // on the application.
        midiSender = ((TheApplication) activity.getApplication()).getMidiSender();
        faderGrid = rootView.findViewById(R.id.fader_grid);

        final int fadersPerRow = 6;
        final int rows = 1;

        faderGrid.setColumnCount(fadersPerRow);
        faderGrid.setRowCount(rows);
        faders = new FaderView[fadersPerRow]; // manage faders...

        for (int y = 0; y < rows; y++) {

            for (int x = 0; x < fadersPerRow; x++) {
                // Fader Index == Y * grid width + X
                int faderIndex = (y * fadersPerRow) + x;

                int controllerNumber = ((TheApplication) activity.getApplication()).getFaderAssignment(faderIndex);

                // Each fader starts with its stored controller number. It reports moves to
                // onFaderMoved through the listener set on the next line.
                FaderView fader = new FaderView(getContext(), faderIndex, controllerNumber);
                fader.setFaderChangeListener(this);
                fader.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        seekBar.setProgress(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                faders[faderIndex] = fader;
                faderGrid.addView(fader);
            }
        }

        // Because the listener is never removed, sizes are recomputed on every global layout pass.
        // For example, a 1080 by 600 grid gives each fader 180 by 600 pixels with zero margins.
        faderGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // We have to set the width from children after
            // inflating layout
            @Override
            public void onGlobalLayout() {

                // After onDestroyView faderGrid is null, but this listener can still fire, so the
                // check skips the resize in that case.
                if (faderGrid != null) {
                    int grid_width = faderGrid.getWidth();
                    int grid_height = faderGrid.getHeight();

                    int column_count = faderGrid.getColumnCount();
                    int row_count = faderGrid.getRowCount();

                    int cell_width = (grid_width / (column_count));
                    int cell_height = (grid_height / (row_count));
                    // try and remove gap
                    for (int y = 0; y < row_count; y++) {
                        for (int x = 0; x < column_count; x++) {
                            int faderIndex = (y * column_count) + x;

                            GridLayout.LayoutParams glp = (GridLayout.LayoutParams)
                                    faders[faderIndex].getLayoutParams();

                            glp.width = cell_width;
                            glp.height = cell_height;
                            glp.setMargins(0, 0, 0, 0);
                            faders[faderIndex].setLayoutParams(glp);
                        }
                    }

                }
            }
        });
    }

    public interface PlayInteractionListener {
    }


}
