/*
 * Shows the 128 MIDI programs as a 16 by 8 grid of cells and sends a program change on the
 * application's active channel when one is tapped. Each cell reports back through
 * onProgramChanged, which moves the highlight from the program stored in the application to the
 * tapped one and then stores it there, so the choice survives the fragment being rebuilt. The
 * cells are made in onActivityCreated, after onCreateView has inflated the layout, and sized once
 * the grid has been laid out. onDestroyView drops every view reference, and the layout callback
 * checks for that before it runs.
 */
package com.solnetra.midikontrol.programchange;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solnetra.midikontrol.R;
import com.solnetra.midikontrol.TheApplication;
import com.solnetra.midikontrol.midi.MidiCommander;

public class ProgramChangeFragment extends Fragment implements ProgramChangeListener {
    private ProgramChangeCell[] cells;
    private GridLayout grid;
    private View view;
    private FragmentActivity activity;
    private MidiCommander midiSender;

    public ProgramChangeFragment() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cells = null;
        grid = null;
        midiSender = null;
        activity = null;
        view = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_program_change, container, false);
        return view;
    }

    @Override
    public void onProgramChanged(int program, boolean active) {
        // The stored program must be a valid index, 0..127. Touching the cell that is already
        // highlighted toggles it off in the cell itself, but this line and the next turn it back
        // on, so it stays highlighted and the program change is sent again; the active flag is not
        // read.
        cells[((TheApplication)activity.getApplication()).selectedProgram].deselect();
        cells[program].select();
        int channel = ((TheApplication)activity.getApplication()).activeChannel;
        midiSender.sendProgramChange(channel, program);
        ((TheApplication)activity.getApplication()).selectedProgram = program;
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // Attaching to a context that does not implement ProgramChangeHost fails at once with a
        // RuntimeException.
        if (context instanceof ProgramChangeHost) {
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        activity               = getActivity();
        midiSender             = ((TheApplication)activity.getApplication()).getMidiSender();
        grid                   = view.findViewById(R.id.program_change_grid);

        grid.setColumnCount(16);
        grid.setRowCount(8);
        cells  = new ProgramChangeCell[128];

        for (int row = 0; row < 8; ++row)
        {
            for (int col = 0; col < 16; ++col)
            {
                // The row-major index equals the program number; for example, row 2, column 5
                // gives 2*16+5 = 37.
                int index = row * 16 + col;
                ProgramChangeCell cell = new ProgramChangeCell(getContext(), index);
                cell.setOnProgramChangeListener(this);
                cells[index] = cell;
                grid.addView(cell);
            }
        }

        grid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // grid is null once onDestroyView has run, so a late layout pass does nothing.
                if (grid != null) {

                    int parentWidth      = grid.getWidth();
                    int parentHeight     = grid.getHeight();
                    int columns          = grid.getColumnCount();
                    int rows             = grid.getRowCount();

                    // This is integer division; for example, a 960 px wide grid gives 60 px
                    // columns, so each cell is 54 px wide plus a 3 px margin on each side, filling
                    // its column exactly.
                    int childWidth = parentWidth / columns;
                    int childHeight = parentHeight /rows;

                    for (int row = 0; row < rows; ++row)
                    {
                        for (int col = 0; col < columns; ++col)
                        {
                            int index = row * columns + col;
                            GridLayout.LayoutParams params = (GridLayout.LayoutParams)cells[index].getLayoutParams();
                            // Setting the params asks for another layout, so it is done only
                            // when the size changes; otherwise every layout would start the next.
                            boolean resized = params.width != childWidth - 6 || params.height != childHeight - 6;
                            params.width  = (childWidth - 6);
                            params.height = (childHeight - 6);
                            params.setMargins(3, 3, 3, 3);
                            if (resized) {
                                cells[index].setLayoutParams(params);
                            }

                        }
                    }
                }
            }
        });
        // Highlights the program kept in the application so that the grid shows the current choice
        // when it is reopened.
        cells[((TheApplication)activity.getApplication()).selectedProgram].select();
    }

    public interface ProgramChangeHost {
    }
}
