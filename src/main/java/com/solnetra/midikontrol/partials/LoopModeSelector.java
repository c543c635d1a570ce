/*
 * Provides a button that cycles through four loop modes, 0 to 3, each with its own label, and
 * keeps the current mode in TheApplication.loopMode. initView reads the starting mode from that
 * field. Each click advances the mode and tells the LoopModeChangeListener, and then updateLabel
 * stores and shows the new mode. The context must be a FragmentActivity.
 */
package com.solnetra.midikontrol.partials;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.solnetra.midikontrol.R;
import com.solnetra.midikontrol.TheApplication;

@SuppressLint("AppCompatCustomView")
public class LoopModeSelector extends Button implements View.OnClickListener {
    Context context;
    int loopMode;
    private LoopModeChangeListener loopModeListener;

    public LoopModeSelector(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    @SuppressWarnings({"unused", "unused"})
    public LoopModeSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public void initView() {
        final FragmentActivity activity = (FragmentActivity) context;
        setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Xolonium-Regular.otf"));
        loopMode = ((TheApplication) activity.getApplication()).loopMode;
        setBackgroundColor(ContextCompat.getColor(context, R.color.colorText));
        setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryButton));
        updateLabel();
        this.setOnClickListener(this);
    }

    public void updateLabel() {
        // Reduces a non-negative mode into 0..3 (for example, a stored 5 becomes 1) and writes it
        // back, so the field and the label agree.
        loopMode = loopMode % 4;
        ((TheApplication) ((FragmentActivity) context).getApplication()).loopMode = loopMode;
        switch (loopMode) {
            case 0:
                setText(R.string.not_looping);
                break;
            case 1:
                setText(R.string.starting);
                // Mode 1 also disables the button, so clicks are not delivered while it stays
                // disabled.
                this.setEnabled(false);
                break;
            case 2:
                setText(R.string.started);
                break;
            case 3:
                setText(R.string.looping);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        loopMode = (loopMode + 1) % 4;
        // The listener runs before updateLabel stores the new mode, so during the callback
        // TheApplication.loopMode still holds the previous one; going from 3, the listener gets 0
        // while the field is still 3.
        if (loopModeListener != null) loopModeListener.onLoopModeChange(loopMode);
        updateLabel();
    }

    public void setLoopModeChangeListener(LoopModeChangeListener loopModeListener) {
        this.loopModeListener = loopModeListener;
    }
}
