/*
 * Draws a pad with a chord name and a subtitle and shows a pressed image while touched. Each touch
 * down is reported to an OnPaletteChordClickListener. The constructor fills octave and notes, then
 * init takes the name from MusicUtil.NATURAL_NOTES and prepares the images and text paint.
 * onMeasure sizes those images and onDraw uses them, while setLabels replaces both text lines and
 * redraws.
 */
package com.solnetra.midikontrol.chord;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.solnetra.midikontrol.MusicUtil;
import com.solnetra.midikontrol.R;
import com.solnetra.midikontrol.TheApplication;

/**
 * A palette pad showing a chord name and a subtitle. SongChordButton copies chordName, subtitle,
 * octave, noteCount and notes from it, so these public fields are the state it hands on.
 */
public class PaletteChordButton extends AppCompatButton {

    /**
     * True from touch down to touch up; onDraw picks the pressed image from it.
     */
    private boolean pressed = false;
    public String subtitle = "";
    public String chordName;
    public int octave;
    /**
     * Never assigned in this class, so it stays 0 unless other code sets it; SongChordButton
     * treats 0 as a chord that is not expandable.
     */
    public int noteCount;
    public int [] notes;

    private OnPaletteChordClickListener listener;
    private Drawable normalDrawable;
    private Drawable clickedDrawable;
    private Paint textPaint;

    private Context context;
    private int chordIndex;

    public PaletteChordButton(Context context, int chordIndex, int octave, int notesLength) {
        super(context);
        this.context = context;
        this.chordIndex = chordIndex;
        this.octave = octave;
        // SongChordButton takes this same array object as its degrees, not a copy, so later
        // changes to it reach both.
        this.notes = MusicUtil.rangeArray(0, notesLength);
        init();
    }

    public void init() {
        // chordIndex must be a valid index into NATURAL_NOTES or this throws; setLabels can
        // replace the name afterwards.
        chordName = MusicUtil.NATURAL_NOTES[chordIndex];
        Resources resources = getResources();
        normalDrawable = resources.getDrawable(R.drawable.pad_yellow_small, null);
        clickedDrawable = resources.getDrawable(R.drawable.pad_clicked_small, null);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The casts need a context that is a FragmentActivity whose application is TheApplication;
        // any other context throws ClassCastException.
        Typeface typeface = ((TheApplication) ((FragmentActivity)context).getApplication()).setCustomFont(context, "fonts/Xolonium-Regular.otf");
        textPaint.setTypeface(typeface);
        textPaint.setColor(ContextCompat.getColor(context, R.color.golden));
        textPaint.setTextSize(35);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public void setLabels(String name, String subtitle) {
        this.chordName = name;
        this.subtitle = subtitle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = pressed ? clickedDrawable : normalDrawable;
        drawable.draw(canvas);
        // Text goes at fixed pixel baselines, 50 and 80, so it does not scale with the pad size.
        canvas.drawText(chordName, 10, 50, textPaint);
        canvas.drawText(subtitle, 10, 80, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever the mode, and both images are sized to fill the pad before
        // onDraw uses them.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        normalDrawable.setBounds(0, 0, width, height);
        clickedDrawable.setBounds(0, 0, width, height);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // super runs first so the base button's own touch handling still happens.
        super.onTouchEvent(e);
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                invalidate();
                if (listener != null){
                    // The listener fires on touch down, not on release.
                    listener.onPaletteChordClicked(this);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // invalidate only schedules a redraw, so the next line's change is in place when
                // onDraw runs.
                invalidate();
                pressed = false;
                return true;
        }
        return false;
    }

    /**
     * The octave is not drawn here, so no redraw follows.
     */
    public void setOctave(int octave) {
        this.octave = octave;
    }

    public void setOnPaletteChordButtonClickedListener(OnPaletteChordClickListener listener) {
        this.listener = listener;
    }
}
