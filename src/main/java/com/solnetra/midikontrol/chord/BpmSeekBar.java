/*
 * A SeekBar drawn and measured turned a quarter-turn, so it runs vertically from 0 at the bottom
 * to 105 at the top, starting at 35. Touch handling is replaced: a vertical drag is mapped to
 * progress and reported to the single OnSeekBarChangeListener stored by this class, and to an
 * optional bpm listener. A change listener must be set before any touch or setProgressAndThumb
 * call, because those paths call it without a null check.
 */
package com.solnetra.midikontrol.chord;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.solnetra.midikontrol.R;

@SuppressLint("AppCompatCustomView")
public class BpmSeekBar extends SeekBar {
	
	private OnSeekBarChangeListener progressListener;
	
    /**
     * The last reported value, which suppresses repeat change callbacks; it matches the 35 set in
     * init.
     */
    private int progress = 35;
    private OnBpmChangeListener bpmListener;
    private Context context;

    public BpmSeekBar( Context context ) {
        super( context );
        this.context = context;
        init();
    }

    protected void init() {
    	setBackground( ContextCompat.getDrawable(context, R.drawable.pingu) );
        setMinimumWidth(1);
        setMinimumHeight(2);
        setProgressDrawable( ContextCompat.getDrawable(context, R.drawable.progress_drawable) );
        setMax( 105 );
        setThumb( ContextCompat.getDrawable(context, R.drawable.linear_pot_thumb) );
        setProgress( 35 );
    }

    protected void onDraw(Canvas c) {
        // Rotating by -90 and shifting by the height makes the horizontal drawing run bottom to
        // top.
        c.rotate( -90f );
        c.translate( -getHeight(), 0 );
        super.onDraw(c);
    }

    protected synchronized void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        // The specs are swapped so the superclass measures as if horizontal, and the result is
        // swapped back.
        super.onMeasure( heightMeasureSpec, widthMeasureSpec );
        setMeasuredDimension( getMeasuredHeight(), getMeasuredWidth() );
    }

    protected void onSizeChanged( int w, int h, int oldw, int oldh ) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	progressListener.onStartTrackingTouch( this );
				break;

            case MotionEvent.ACTION_MOVE:
                super.onTouchEvent(event);

                // Translate the touch position to a progress value
                int progress = getMax() - (int) (getMax() * event.getY() / getHeight());

                // Make sure progress is within bounds
                if(progress < 0) progress = 0;
                // Clamping is needed because a drag can leave the view's bounds.
                if(progress > getMax()) progress = getMax();

                // Update progress bar
                setProgress(progress);
                if( progress != this.progress ) {
                	this.progress = progress;
                	progressListener.onProgressChanged( this, progress, true );
                }
                // The bpm listener is called on every move, even when the value is unchanged.
                if( bpmListener != null ) bpmListener.setBpm(progress);

                // Also update the visual position manually
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;

            case MotionEvent.ACTION_UP:
				progressListener.onStopTrackingTouch( this );
				setPressed(false);
                setSelected(false);
                // Release and cancel return early, so only press and move reach the pressed state
                // below.
                return true;

            case MotionEvent.ACTION_CANCEL:
                super.onTouchEvent(event);
                setPressed(false);
                setSelected(false);
                return true;

            default:
                return true;
        }

        setPressed( true );
        setSelected( true );
        return true;
    }
    
    public void setOnBPMSeekbarChangeListener( OnBpmChangeListener l ) {
    	bpmListener = l;
    }
    
    @Override
    public void setOnSeekBarChangeListener( OnSeekBarChangeListener l ) {
        progressListener = l;
    }
    
    /**
     * Programmatic updates go through the same change guard, but report fromUser as true.
     */
    public synchronized void setProgressAndThumb( int progress ) {
    	setProgress( progress );
        onSizeChanged( getWidth(), getHeight(), 0, 0 );
        if( progress != this.progress ) {
        	this.progress = progress;
        	progressListener.onProgressChanged( this, progress, true );        	
        }
    }

}
