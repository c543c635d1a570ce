/*
 * Shows six controller-number pickers in a single grid row, one per fader, so each fader's
 * controller assignment can be edited. onActivityCreated builds a vertical wrapper per fader,
 * holding a ValueSpinner above a fader image, and sizes the wrappers once the grid has been laid
 * out. Each picker writes its changes to the application object itself, and a channel change
 * reloads every picker from there. A mode change swaps this screen for PlayFaderFragment in the
 * fragment_container view.
 */
package com.solnetra.midikontrol.fader;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.solnetra.midikontrol.R;
import com.solnetra.midikontrol.TheApplication;
import com.solnetra.midikontrol.partials.ChannelChangeListener;
import com.solnetra.midikontrol.partials.ChannelSelector;
import com.solnetra.midikontrol.partials.ModeChangeListener;
import com.solnetra.midikontrol.partials.ModeSelector;

public class EditFaderFragment extends Fragment implements ChannelChangeListener, ModeChangeListener {
    /**
     * Indexed by fader number 0 to 5. It is filled in onActivityCreated and read by
     * onChannelChange and the layout listener.
     */
    public LinearLayout[] faderLayouts;
    FragmentActivity activity;
    ModeSelector modeSelector;
    ChannelSelector channelSelector;
    View rootView;
    GridLayout faderGrid;

    public EditFaderFragment() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing both listeners on detach makes the selectors drop their reference to this
        // fragment.
        channelSelector.setChannelChangeListener(null);
        modeSelector.setModeChangeListener(null);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fader, container, false);
        modeSelector = rootView.findViewById(R.id.modeSelector);
        modeSelector.setModeChangeListener(this);
        modeSelector.setText(R.string.edit_mode);
        channelSelector = rootView.findViewById(R.id.channelGroup);
        channelSelector.setChannelChangeListener(this);

        return rootView;
    }

    @Override
    public void onChannelChange(int channel) {


        for (int i = 0; i < faderLayouts.length; i++) {
            // findViewWithTag compares with equals, so the boxed 1 finds the spinner tagged with
            // fader_channel in onActivityCreated. The fader image has no tag, so it is never
            // matched.
            ValueSpinner spinner = faderLayouts[i].findViewWithTag(1);
            // The stored assignment is used as a list position, the same way ValueSpinner sets its
            // initial selection.
            spinner.setSelection(((TheApplication) activity.getApplication()).getFaderAssignment(i));
        }
    }

    @Override
    public void onModeChange() {
        // Returning to play mode has no purchase check, unlike the opposite switch in
        // PlayFaderFragment.
        PlayFaderFragment newFragment = new PlayFaderFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // Replace whatever is in the fragment_container view with this fragment
        transaction.replace(R.id.fragment_container, newFragment);
        // Commit the transaction
        transaction.commit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws unless the host implements FaderInteractionListener, so a wrong host fails as
        // soon as it attaches.
        if (!(context instanceof FaderInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        faderGrid = rootView.findViewById(R.id.fader_grid);

        // Six columns and one row. Since faderIndex = y * faders + x, with one row the index runs
        // 0 to 5 and always equals x.
        final int faders = 6;

        // grid view width / num of faders  will fill the layout evenly..
        final int rows = 1;

        // Used only as the spinner's tag, which onChannelChange searches for; it is not passed on
        // as a MIDI channel.
        final int fader_channel = 1;
        faderGrid.setColumnCount(faders);
        faderGrid.setRowCount(rows);

        faderLayouts = new LinearLayout[faders];

        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < faders; x++) {
                int faderIndex = (y * faders) + x;

                int controllerNumber = ((TheApplication) activity.getApplication()).getFaderAssignment(faderIndex);

                ImageView fader = new ImageView(this.getContext());
                fader.setImageResource(R.drawable.linear_pot_thumb);
                // The spinner starts on this fader's stored assignment and, through its own
                // listener, writes later picks back to the application.
                ValueSpinner spinner = new ValueSpinner(this.getContext(), faderIndex, controllerNumber);
                spinner.setTag(fader_channel);

                LinearLayout wrapper = new LinearLayout(getContext());

                wrapper.setOrientation(LinearLayout.VERTICAL);
                wrapper.addView(spinner);
                wrapper.addView(fader);

                faderLayouts[faderIndex] = wrapper;

                faderGrid.addView(wrapper);
            }
        }

        // This listener is never removed, so the sizes are reapplied on every global layout of the
        // grid.
        faderGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // We have to set the width from children after
            // inflating layout
            @Override
            public void onGlobalLayout() {

                final int gap = 0;
                int grid_width = faderGrid.getWidth();
                int grid_height = faderGrid.getHeight();

                int column_count = faderGrid.getColumnCount();
                int row_count = faderGrid.getRowCount();


                // Integer division splits the width evenly and drops the remainder. For example,
                // 1080 / 6 = 180 pixels per wrapper, while 1000 / 6 = 166 leaves 4 pixels unused.
                int cell_width = (grid_width / column_count);
                int cell_height = (grid_height / row_count);

                // the columns fit the screen width, the height is fixed
                for (int y = 0; y < row_count; y++) {
                    for (int x = 0; x < column_count; x++) {
                        int faderIndex = (y * column_count) + x;
                        GridLayout.LayoutParams glp = (GridLayout.LayoutParams) faderLayouts[faderIndex]
                                .getLayoutParams();
                        // With gap at 0 the width is exactly the cell width. The height is fixed
                        // at 200 pixels with 200-pixel top and bottom margins, whatever the grid
                        // height.
                        glp.width = cell_width + gap;
                        glp.height = 200;
                        glp.setMargins(0, 200 , 0, 200);
                        faderLayouts[faderIndex].setLayoutParams(glp);
                    }
                }

            }
        });
    }

    public interface FaderInteractionListener {
    }
}
