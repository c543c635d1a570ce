/*
 * Builds a settings grid of TouchPadSettings views with the same columns and rows as the touch
 * screen, read from the application. The views are created in onActivityCreated, after
 * onCreateView has inflated the layout, and each one is resized whenever the grid is laid out.
 */
package com.solnetra.midikontrol.touch;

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

public class TouchSettingsFragment extends Fragment {

    public TouchPadSettings pads[];
    GridLayout grid;
    FragmentActivity activity;
    View rootView;
    public TouchSettingsFragment() {
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView           = inflater.inflate(R.layout.fragment_touch_settings, container, false);
        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        activity           = getActivity();
        // The grid is looked up by the same id name as in the touch layout, but inside this
        // fragment's own inflated layout.
        grid               = rootView.findViewById(R.id.touch_grid);
        int columns        = ((TheApplication)activity.getApplication()).touchPadColumns;
        int rows           = ((TheApplication)activity.getApplication()).touchPadRows;
        grid.setColumnCount(columns);
        grid.setRowCount(rows);
        // There is one view per cell, in row-major order: index = row*columns + col, so row 1,
        // column 1 of a 2 by 2 grid is 3.
        pads  = new TouchPadSettings[columns * rows];

        for (int row = 0; row < rows; ++row)
        {
            for (int col = 0; col < columns; ++col)
            {
                int index               = row * columns + col;
                TouchPadSettings pad    = new TouchPadSettings(this.getContext(), col, row, index);
                pads[index]             = pad;
                grid.addView(pad);
            }
        }

        grid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int parentWidth   = grid.getWidth();
                int parentHeight  = grid.getHeight();
                int columns       = grid.getColumnCount();
                int rows          = grid.getRowCount();

                // This is integer division; for example, a 1000 px wide grid with 2 columns gives
                // 500 px cells, so each view is 490 px wide with a 5 px margin on both sides.
                int cellWidth = parentWidth / columns;
                int cellHeight = parentHeight /rows;

                for (int row = 0; row < rows; ++row)
                {
                    for (int col = 0; col < columns; ++col)
                    {
                        int index = row * columns + col;
                        GridLayout.LayoutParams params = (GridLayout.LayoutParams)pads[index].getLayoutParams();
                        params.width  = (cellWidth - 10);
                        params.height = (cellHeight - 10);
                        params.setMargins(5, 5, 5, 5);
                        // The view is told its new size, height first, before the params are
                        // applied.
                        pads[index].setTouchPadSize(params.height, params.width);
                        pads[index].setLayoutParams(params);
                    }
                }
            }
        });
    }
}
