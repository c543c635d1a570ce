/*
 * Plays a chord pad in the song sequence. It turns a root name, chord symbol and octave into MIDI
 * note numbers and picks which of them to sound. It sends them to an OnSongChordListener on touch
 * down and stops them on release. Both constructors copy the chord state in, then init runs
 * computeBaseNotes and, for expandable chords, computeVoicing, and buildSerialPortion snapshots
 * the result into a ChordData. Dragging far outside the pad opens a confirm dialog that removes
 * the chord through the listener.
 */
package com.solnetra.midikontrol.chord;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.solnetra.midikontrol.MusicUtil;
import com.solnetra.midikontrol.R;
import com.solnetra.midikontrol.TheApplication;

import java.util.Arrays;

/**
 * A chord pad in the song sequence. Its chord state is mirrored into serialPortion, and
 * getSerializablePortion hands that out.
 */
public class SongChordButton extends AppCompatButton {

    /**
     * Built once at the end of each constructor; if init runs again, buildSerialPortion must
     * follow for this to match the recomputed notes.
     */
    ChordData serialPortion;

    private boolean pressed      = false;
    private String rootName;
    private String chordName     = "";
    /**
     * baseNotes are the chord's MIDI notes from computeBaseNotes. degrees are indexes into them,
     * or into their octave-up extension, and choose the notes that sound.
     */
    private int baseNotes[], degrees[];
    /**
     * The notes sent to the listener on press and release; the same array as baseNotes when the
     * chord is not expandable.
     */
    private int voicing[];
    private int octave           = 0;
    private int noteCount;

    /**
     * Only passed through into ChordData; nothing else here reads it.
     */
    private int index;

    private OnSongChordListener listener;
    private Drawable normalDrawable;
    private Drawable clickedDrawable;
    private Paint textPaint;
    private Context context;
    /**
     * Set while a delete dialog is open, so a continued drag does not open another.
     */
    private boolean dialogShown = false;
    private boolean expandable  = true;

    public SongChordButton(Context context, int index, PaletteChordButton paletteButton) {

        super(context);
        this.context   = context;
        this.index     = index;
        this.rootName  = paletteButton.chordName;
        this.chordName = paletteButton.subtitle;
        this.octave    = paletteButton.octave;
        this.noteCount = paletteButton.noteCount;
        // This is the palette button's own array, so the two buttons share it.
        this.degrees   = paletteButton.notes;
        // A note count of zero marks the chord as not expandable,
        // and init then uses the base notes unchanged as the voicing.
        if (noteCount == 0){
            expandable = false;
        }

        init();
        buildSerialPortion();
    }

    public SongChordButton(Context context, ChordData chordData) {
        super(context);
        this.context = context;
        this.index     = chordData.index;
        this.rootName  = chordData.rootName;
        this.chordName = chordData.chordName;
        this.octave    = chordData.octave;
        this.noteCount = chordData.noteCount;
        this.degrees   = chordData.degrees;
        // The stored baseNotes and voicing are overwritten when init recomputes them, so only
        // rootName, chordName, octave, noteCount and degrees shape the result.
        this.baseNotes = chordData.baseNotes;
        this.voicing   = chordData.voicing;
        if (noteCount == 0){
            expandable = false;
        }
        init();
        buildSerialPortion();
    }

    /**
     * Builds an array as long as degrees from the base notes, then the base notes again 12 higher
     * to fill the rest. With baseNotes [60, 64, 67] and five degrees it gives [60, 64, 67, 72,
     * 76]. degrees may be at most twice as long as baseNotes, or the second loop reads past
     * baseNotes.
     */
    private int[] getExpandedChord(){
        int expand[] = new int[degrees.length];
        for (int i = 0; i < baseNotes.length; i++){
            expand[i] = baseNotes[i];
        }
        for (int i = baseNotes.length; i < degrees.length; i++){
            expand[i] = baseNotes[i-baseNotes.length] + 12;
        }
        return expand;
    }

    public void init() {
        // Must run first, since computeVoicing and the non-expandable branch both read baseNotes.
        computeBaseNotes();
        if (expandable) {
            computeVoicing();
        } else {
            voicing = baseNotes;
        }

        Resources resources = getResources();
        normalDrawable = resources.getDrawable(R.drawable.pad_yellow_small, null);
        clickedDrawable = resources.getDrawable(R.drawable.pad_clicked_small, null);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The same cast rule as in PaletteChordButton applies: the context must be a
        // FragmentActivity backed by TheApplication.
        Typeface typeface = ((TheApplication) ((FragmentActivity)context).getApplication()).setCustomFont(context, "fonts/Xolonium-Regular.otf");
        textPaint.setTypeface(typeface);
        textPaint.setColor(ContextCompat.getColor(context, R.color.golden));
        // 30 is the size onDraw restores after drawing its smaller degrees line.
        textPaint.setTextSize(30);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Yes hands the button to the listener and leaves dialogShown set, so this button opens no
     * further dialog. No or cancel clear it so a new drag can ask again.
     */
    public void showDeleteDialog(final SongChordButton button) {
        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom))
                .setTitle("Delete Chord ?")
                .setMessage("Really delete this chord?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (listener != null) {
                            listener.onSongChordRemoved(button);
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        button.dialogShown = false;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        button.dialogShown = false;
                    }
                })
                .show();
    }

    public void buildSerialPortion(){
        // Arguments follow the ChordData constructor order: baseNotes comes before voicing, and
        // noteCount before degrees.
        serialPortion = new ChordData(index, rootName, chordName, octave, baseNotes, voicing, noteCount, degrees);
    }

    /**
     * Sounds noteCount notes, each chosen by degrees[i]. noteCount must not exceed degrees.length
     * and each degree must index inside the array read. Example: baseNotes [60, 64, 67], degrees
     * [0, 1, 2, 3, 4] and noteCount 4 give expand [60, 64, 67, 72, 76] and voicing [60, 64, 67,
     * 72].
     */
    public void computeVoicing() {
        voicing = new int[noteCount];
        // The octave-up extension is built only when degrees is longer than the chord; otherwise
        // degrees index baseNotes directly.
        if (degrees.length > baseNotes.length){
            int expand[] = getExpandedChord();
            for (int i = 0; i < voicing.length; i++){
                voicing[i] = expand[degrees[i]];
            }
        } else if (degrees.length == baseNotes.length){
            for (int i = 0; i < voicing.length; i++){
                voicing[i] = baseNotes[degrees[i]];
            }
        } else if (degrees.length < baseNotes.length){
            for (int i = 0; i < voicing.length; i++){
                voicing[i] = baseNotes[degrees[i]];
            }
        }
    }

    public void computeBaseNotes() {
        // The symbol's position in CHORD_SYMBOLS selects its interval list in CHORD_INTERVALS, so
        // the two lists must stay in the same order.
        int index = MusicUtil.indexOfItem(MusicUtil.CHORD_SYMBOLS, chordName);
        int notes[] = MusicUtil.toIntArray(MusicUtil.CHORD_INTERVALS.get(index));
        this.baseNotes = new int[notes.length];
        for (int i = 0; i < notes.length; i++) {
            int interval = notes[i];
            int rootIndex = MusicUtil.indexOfNote(this.rootName);
            // A fresh copy of the pad's octave for each note, so each interval's wrap counts from
            // that octave and is not added up across notes.
            int octave = this.octave;
            int offset = rootIndex + interval;
            // A sum past 11 wraps into the next octave. For example, root index 9 plus interval 4
            // gives 13, so the octave goes up by one and offset becomes 1; a sum of 24 or more
            // goes up two octaves.
            octave += offset / 12;
            offset = offset % 12;
            String name = MusicUtil.CHROMATIC_NAMES[offset];
            // baseNotes keep the order of the interval list, which is the order degrees index.
            baseNotes[i] = MusicUtil.midiNote(name, octave);
        }
    }

    public ChordData getSerializablePortion(){
        return serialPortion;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = pressed ? clickedDrawable : normalDrawable;
        drawable.draw(canvas);
        // The root and symbol go on one line, then the octave, then the degrees.
        canvas.drawText(rootName + " " + chordName, 10, 70, textPaint);
        canvas.drawText("octave: " + octave, 10, 95, textPaint);
        // The degrees line uses size 20 and the size goes back to 30 so the next draw starts from
        // init's value. Arrays.toString gives "[0, 1, 2]", shown here as "0, 1, 2".
        textPaint.setTextSize(20);
        canvas.drawText(Arrays.toString(degrees).replace("[", "").replace("]",""), 10, 115, textPaint);
        textPaint.setTextSize(30);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        normalDrawable.setBounds(0, 0, width, height);
        clickedDrawable.setBounds(0, 0, width, height);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        super.onTouchEvent(e);
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                // velocity falls from 127 at the top as the touch moves down
                int velocity = Math.min(127, (int) (127.0 - (int) e.getY() / 500.0 * 127.0));
                invalidate();
                if (listener != null) {
                    // Velocity is taken only on touch down; later moves do not change it.
                    listener.onArpeggioStep(voicing, expandable, velocity);
                }
                return true;
            // A cancel, when a parent takes the gesture over, stops the notes as a release does.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                invalidate();
                pressed = false;
                if (listener != null) {
                    // The same voicing array sent on press is sent here, so the notes stopped
                    // match the notes started.
                    listener.onNotesStopped(voicing);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Each move keeps the pad drawn as pressed.
                pressed = true;
                invalidate();
                int x = (int)e.getX();
                int y = (int)e.getY();
                // Dragging more than 600 px past the right or bottom edge asks to delete the
                // chord. dialogShown stops one drag from opening several dialogs, and the "No"
                // button or closing the dialog with Back or a tap outside clears it.
                if (!dialogShown && (x > getWidth() + 600 || y > getHeight() + 600)) {
                    dialogShown = true;
                    showDeleteDialog(this);
                }
                return true;
        }
        return false;
    }

    public void setOnSongChordButtonClickedListener(OnSongChordListener listener) {
        this.listener = listener;
    }
}
