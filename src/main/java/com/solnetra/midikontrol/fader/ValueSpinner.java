/*
 * A spinner of controller numbers for one fader: it lists 0 to 127, starts on that fader's current
 * controller number, and stores each pick as the fader's assignment on the application object.
 */
package com.solnetra.midikontrol.fader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import com.solnetra.midikontrol.MusicUtil;
import com.solnetra.midikontrol.R;
import com.solnetra.midikontrol.TheApplication;

import java.util.List;

@SuppressLint("AppCompatCustomView")
public class ValueSpinner extends Spinner {
    int faderIndex;
    int controllerNumber;
    Context context;

    public ValueSpinner(Context context, int faderIndex, int controllerNumber) {
        super(context);
        this.context = context;
        this.faderIndex = faderIndex;
        this.controllerNumber = controllerNumber;

        populate();
    }

    private int getControllerNumber() {
        return this.controllerNumber;
    }

    private void populate() {

        // setSelection below treats the controller number as a position. That matches the value
        // only while this list starts at 0 and rises by one.
        List<Integer> list = MusicUtil.rangeList(0, 127);

        ArrayAdapter<Integer> dataAdapter = new ArrayAdapter<Integer>(this.context, R.layout.spinner_unopened, list);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        this.setAdapter(dataAdapter);
        this.setBackgroundResource(R.drawable.icons_dropdown);


        this.setSelection(this.getControllerNumber());
        this.setOnItemSelectedListener(
                new OnItemSelectedListener() {
                    public void onItemSelected(
                            AdapterView<?> parent, View view, int position, long id) {
                        // The stored assignment is parsed from the item's text, so it is the
                        // number shown on screen, not the position.
                        int item = Integer.valueOf(parent.getItemAtPosition(position).toString());

                        // The constructor's context must be the hosting FragmentActivity; any
                        // other context type fails this cast.
                        FragmentActivity activity = (FragmentActivity) context;
                        ((TheApplication) activity.getApplication()).setFaderAssignment(faderIndex, item);
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );
    }

}
