/*
 * Draws a horizontally scrollable keyboard image and tracks each finger on it as a TouchPoint
 * keyed by pointer id. onMeasure sizes the image and the source and destination rectangles to the
 * view, setKeyboardScrollX slides the source window, and onDraw paints that window plus a glow and
 * crosshair for each touch. onTouchEvent keeps the touch map current and reports starts, moves and
 * ends to a single SurfaceEventListener. The same map is read through getTouch and getAllTouches
 * and emptied by clearTouches. release nulls the image, paints, rectangles, map and listener.
 */
package com.solnetra.midikontrol.mpe;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceView;

import androidx.fragment.app.FragmentActivity;

import com.solnetra.midikontrol.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MPETouchSurfaceView extends SurfaceView {

    private int canvasHeight = 0;
    private int canvasWidth = 0;
    /**
     * Pixel offset of the visible window into the keyboard image, taken from the fragment's seek
     * bar progress.
     */
    private int keyboardScrollX = 0;
    /**
     * Pixel width of one note, 65 dp, set in onMeasure, so noteForX gives meaningful notes only
     * after measurement.
     */
    private int keyWidth;
    private float screenDensity;

    Paint circlePaint;
    private Paint linePaint;
    private Bitmap keyboardBitmap;
    private Paint textPaint;
    private Rect srcRect;
    private Rect destRect;
    private SurfaceEventListener surfaceListener;
    private Map<Integer, TouchPoint> touches = new HashMap<>();


    public MPETouchSurfaceView(Context context, AttributeSet attrs) {
        super(context,attrs);
        // The cast requires the view to be inflated inside a FragmentActivity; the activity is
        // used only to read the display density.
        Activity activity = (FragmentActivity)context;
        linePaint = new Paint();
        linePaint.setColor(Color.argb(255,90, 255, 0));
        textPaint = new Paint();
        textPaint.setTextSize(44f);
        textPaint.setColor(Color.argb(255,0, 240, 255));
        textPaint.setStyle(Paint.Style.FILL);
        BlurMaskFilter blurMask = new BlurMaskFilter(5, BlurMaskFilter.Blur.OUTER);
        circlePaint = new Paint();
        circlePaint.setMaskFilter(blurMask);
        circlePaint.setShadowLayer(125f, 0f,0f, Color.argb(225,255,255,255));
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        circlePaint.setColor(Color.WHITE);


        // SurfaceView skips onDraw by default, so without this flag neither the keyboard nor the
        // touches would be painted.
        setWillNotDraw(false);
        keyboardBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.keyboard1);

        DisplayMetrics dm = new DisplayMetrics ();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenDensity = dm.density;
    }

    /**
     * Adds the scroll and the touch x, both in key widths, to note 36, then truncates. Example:
     * keyWidth 130 (density 2), scroll 260 and x 300 give 2 + 2.31 + 36 = 40.31, so note 40.
     */
    public int noteForX(float x) {
        return (int)((keyboardScrollX/ (float)keyWidth) + (x / keyWidth) + 36);
    }

    public TouchPoint getTouch(int pointerId) {
        return touches.get(pointerId);
    }

    /**
     * Called from MpeFragment.onDestroyView. The bitmap is recycled before the reference is
     * dropped so its pixel memory is freed at once.
     */
    public void release() {
        keyboardBitmap.recycle();
        keyboardBitmap = null;
        srcRect = null;
        destRect = null;
        circlePaint = null;
        touches = null;
        linePaint = null;
        textPaint = null;
        surfaceListener = null;
    }

    /**
     * No onTouchEnded is sent here, so a caller that wants sounding notes stopped must end them
     * first, as the panic button does.
     */
    public void clearTouches() {
        touches.clear();
        invalidate();
    }
    /**
     * HashMap.values() is a live view of the map, not a snapshot.
     */
    public Collection<TouchPoint> getAllTouches() {
        return touches.values();
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    public float getScreenDensity() {return screenDensity;}

    /**
     * Total scroll range in pixels for a keyboard 3900 dp wide. Example: density 2 and canvas
     * width 1080 give 7800 − 1080 = 6720.
     */
    public int getScreenScrollMax() {
        return (int)(3900 * screenDensity - canvasWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // srcRect picks the scrolled window of the scaled image and destRect covers the whole view
        // at the same size, so the image is drawn at 1:1.
        canvas.drawBitmap(keyboardBitmap, srcRect, destRect, null);
        for(TouchPoint tp : touches.values()) {
            // A 90 px glowing circle marks the finger, with a cyan horizontal line (textPaint) and
            // a green vertical line (linePaint) crossing there.
            canvas.drawCircle(tp.getX(), tp.getY(), 90, circlePaint);
            canvas.drawLine(0, tp.getY(), canvasWidth, tp.getY(), textPaint);
            canvas.drawLine(tp.getX(), 0, tp.getX(), canvasHeight, linePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        canvasHeight = MeasureSpec.getSize(heightMeasureSpec);
        canvasWidth = MeasureSpec.getSize(widthMeasureSpec);
        keyWidth = (int)(65 * screenDensity);

        // Only the height is stretched to the view. The image keeps its own pixel width, which is
        // what horizontal scrolling runs over. The scaled copy replaces the field.
        keyboardBitmap = Bitmap.createScaledBitmap(keyboardBitmap, keyboardBitmap.getWidth(), canvasHeight, false);
        srcRect = new Rect(0, 0, canvasWidth, canvasHeight);
        destRect = new Rect(0,0, canvasWidth, canvasHeight);
        setMeasuredDimension(canvasWidth, canvasHeight);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int maskedAction = event.getAction() & MotionEvent.ACTION_MASK;
        // The acting pointer's index is packed into the action bits. The stable pointer id is what
        // keys the map, because indices shift as other fingers lift.
        int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int pointerId = event.getPointerId(pointerIndex);
        switch(maskedAction) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                float x = event.getX(pointerIndex);
                float y = event.getY(pointerIndex);
                // The note is fixed at touch-down from this x and the current scroll. Later
                // movement changes only the position.
                touches.put(pointerId, new TouchPoint(x,y, noteForX(x)));
                if(surfaceListener != null)
                    surfaceListener.onTouchStarted(pointerId);
                invalidate();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends every touch still held, not only the first pointer's.
                for(int id : new ArrayList<>(touches.keySet())) {
                    if(surfaceListener != null)
                        surfaceListener.onTouchEnded(id);
                    touches.remove(id);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // The listener runs before removal, so it can still fetch this touch. A touch that
                // clearTouches already dropped sends nothing.
                if(surfaceListener != null && touches.containsKey(pointerId))
                    surfaceListener.onTouchEnded(pointerId);
                touches.remove(pointerId);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE: {
                int pointerCount = event.getPointerCount();
                // One MOVE event carries every active pointer. Those that clearTouches dropped are
                // skipped.
                for(int i = 0; i < pointerCount; i++) {
                    int id = event.getPointerId(i);
                    float nx = event.getX(i);
                    float ny = event.getY(i);
                    TouchPoint tp = touches.get(id);
                    if(tp == null)
                        continue;
                    tp.setX(nx);
                    tp.setY(ny);
                    if(surfaceListener != null)
                        surfaceListener.onTouchMoved(id);
                }
                invalidate();
                break;
            }
            // Other actions change no touches and only trigger a redraw.
            default:
                invalidate();
                break;
        }

        // Returning true claims the gesture, so the view keeps receiving its MOVE and UP events.
        return true;
    }

    public void setOnSurfaceEventListener(SurfaceEventListener listener) {
        this.surfaceListener = listener;
    }

    public void setKeyboardScrollX(int x) {
        keyboardScrollX = x;
        // The window keeps the canvas width and shifts right by x pixels. Example: x 200 with
        // width 1080 shows image columns 200 to 1280.
        srcRect = new Rect(keyboardScrollX, 0, canvasWidth + keyboardScrollX, canvasHeight);
        invalidate();
    }

}
