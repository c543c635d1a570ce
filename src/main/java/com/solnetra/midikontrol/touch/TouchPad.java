/*
 * A custom view that draws the touch point as rings and a crosshair on black, and turns touches
 * into two 0–127 controller values. onTouchEvent tracks the finger; on release it may move the
 * point to a snap position and have sendSmoothMove report a glide. It then reports the values
 * through the TouchListener and invalidates, so onDraw repaints. Controller numbers, snap choice
 * and glide steps come from this pad's row of touchPadSettings in the application object: columns
 * 0 and 1 hold the controllers, 2 the snap index and 3 the steps. setRange and a listener are
 * needed before touches arrive, since both are used without checks.
 */
package com.solnetra.midikontrol.touch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.solnetra.midikontrol.MainActivity;
import com.solnetra.midikontrol.TheApplication;

public class TouchPad extends View {

	private float touchX, touchY;			// coordinates of the ring
	private Paint backgroundPaint;			// Background
	private Paint ringPaint;				// Outer rings
	private Paint crosshairPaint;			// Crosshair and inner circle
	private Paint textPaint;				// Text top

	private int valueX;
	private int valueY;
	private int textX, textY;				// For drawing text on canvas

	int rangeX;
	int rangeY;

	MainActivity activity;
	int padIndex = 0;

	private TouchListener listener;

	public TouchPad(Context context, int width, int height, int index) {
		super(context);
		activity = (MainActivity) context;
		padIndex = index;

		textX = 5;
		textY = 25;
		initPaints(context);
	}

	private void initPaints(Context context) {
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(Color.BLACK);
		backgroundPaint.setStyle(Paint.Style.FILL);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(20);
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		final Typeface font = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Xolonium-Regular.otf");
		textPaint.setTypeface(font);

		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setColor(Color.parseColor("#77bebebe"));
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(5);

		crosshairPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		crosshairPaint.setColor(Color.parseColor("#77bebebe"));
		crosshairPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		crosshairPaint.setStrokeWidth(1);

		// This start point is drawn until the first touch, and because ring size follows touchX +
		// touchY, it gives an outer radius of 3333.
		touchX = 0;
		touchY = 20000;
	}

	/**
	 * Looks up the label for the snap index in column 2; onTouchEvent compares it with four fixed
	 * strings.
	 */
	public String getSnapLabel(int padNum) {
		int snapIndex = ((TheApplication) activity.getApplication()).touchPadSettings[padNum][2];
		String snapLabel = ((TheApplication) activity.getApplication()).snapOptions.get(snapIndex);
		return snapLabel;
	}

	/**
	 * Sends steps values moving from the release point (x, y) toward the snap values (valX, valY),
	 * with timestamps spaced a tenth of a second apart.
	 */
	public void sendSmoothMove(float x, float y, int valX, int valY) {
		int[] ccs = getControllerNumbers(padIndex);
		int ccX = ccs[0];
		int ccY = ccs[1];

		// normal value
		int normalX = (int) ((127 * x) / (rangeX));
		normalX = Math.max(Math.min(normalX, 127), 0);

		int normalY = 127 - (int) ((127 * y) / rangeY);
		normalY = Math.max(Math.min(normalY, 127), 0);

		// The pad's chosen number of steps towards the target value, each one scheduled a tenth
		// of a second after the previous one. With 0 steps nothing glides.
		int steps = ((TheApplication) activity.getApplication()).touchPadSettings[padIndex][3];
		long initialDelay = System.nanoTime();
		long totalDelay = 1000000000 / 10;// One tenth of a second in
											// nanoseconds.
		int xLength = Math.abs(normalX - valX) / Math.max(steps, 1);
		int yLength = Math.abs(normalY - valY) / Math.max(steps, 1);

		for (int i = 1; i <= steps; i++) {
			int xStep = xLength * i;
			int newX = normalX > valX ? normalX - xStep : normalX + xStep;
			int yStep = yLength * i;
			int newY = normalY > valY ? normalY - yStep : normalY + yStep;

			// Each call adds another tenth of a second, so the first value is stamped 0.1 s after
			// the call.
			listener.onPadTouched(newX, newY, ccX, ccY, initialDelay += totalDelay);
		}
	}

	/**
	 * Takes the height first, then the width.
	 */
	public void setRange(int hRange, int wRange) {
		rangeY = hRange;
		rangeX = wRange;
	}

	public int[] getControllerNumbers(int padNum) {
		int[] ccs = new int[2];
		int ccX = ((TheApplication) activity.getApplication()).touchPadSettings[padNum][0];
		int ccY = ((TheApplication) activity.getApplication()).touchPadSettings[padNum][1];
		ccs[0] = ccX;
		ccs[1] = ccY;

		return ccs;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// draw the background
		canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);

		// /////////////////////////////
		// draw the rings at the touch coordinates
		int photoRadius = (int) (touchX + touchY) / 6;
		int secondRadius = (int) Math.round(photoRadius / 1.7);
		int thirdRadius = secondRadius / 2;
		canvas.drawCircle(touchX, touchY, photoRadius, ringPaint);
		canvas.drawCircle(touchX, touchY, secondRadius, ringPaint);
		canvas.drawCircle(touchX, touchY, thirdRadius, crosshairPaint);
		// The crosshair spans the ranges set by setRange, not the view's own size.
		canvas.drawLine(0, touchY, rangeX, touchY, crosshairPaint);
		canvas.drawLine(touchX, 0, touchX, rangeY, crosshairPaint);

		// draw text for X value and Y value.
		canvas.drawText("X: " + valueX + ", Y: " + valueY, textX, textY, textPaint);
		// /////////////////////////////

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Down and move events take the finger position. Up may snap it. Any other action reports
		// the unchanged position.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_POINTER_DOWN:
			touchX = event.getX();
			touchY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			String snapLabel = getSnapLabel(padIndex);

			int SNAP_TO_X = 0;
			int SNAP_TO_Y = 1;
			int SNAP_TO_ORIGIN = 2;
			int SNAP_TO_CENTER = 3;

			// Stays -1 for any other label, which leaves the point where the finger was lifted.
			int snapType = -1;

			switch (snapLabel) {
			case "SNAP TO X":
				snapType = SNAP_TO_X;
				break;
			case "SNAP TO Y":
				snapType = SNAP_TO_Y;
				break;
			case "SNAP TO ORIGIN":
				snapType = SNAP_TO_ORIGIN;
				break;
			case "SNAP TO CENTER":
				snapType = SNAP_TO_CENTER;
				break;
			default:
				break;
			}

			if (snapType == SNAP_TO_X) {

				// Keeps the current Y value as the glide target, sends X to 0 and moves the point
				// to the left edge.
				int valY = 127 - (int) ((127 * touchY) / rangeY);
				valY = Math.max(Math.min(valY, 127), 0);

				sendSmoothMove(touchX, touchY, 0, valY);
				touchX = 0;
			} else if (snapType == SNAP_TO_Y) {
				// snap to Y axis
				int valX = (int) ((127 * touchX) / (rangeX));
				valX = Math.max(Math.min(valX, 127), 0);

				// Keeps X, sends Y to 0 and moves the point to the bottom edge.
				sendSmoothMove(touchX, touchY, valX, 0);
				touchY = getHeight();
			} else if (snapType == SNAP_TO_ORIGIN) {
				// snap to origin.
				sendSmoothMove(touchX, touchY, 0, 0);
				touchX = 0;
				touchY = getHeight();
			} else if (snapType == SNAP_TO_CENTER) {
				// Glides toward 65 on both axes and moves the point to the view's middle.
				sendSmoothMove(touchX, touchY, 65, 65);
				touchX = getWidth() / 2;
				touchY = getHeight() / 2;
			}

			break;
		}

		// normalize values for midi send.
		valueX = (int) ((127 * touchX) / (rangeX));
		valueX = Math.max(Math.min(valueX, 127), 0);
		valueY = 127 - (int) ((127 * touchY) / rangeY);
		valueY = Math.max(Math.min(valueY, 127), 0);

		int[] ccs = getControllerNumbers(padIndex);
		int ccX = ccs[0];
		int ccY = ccs[1];
		long timeStamp = System.nanoTime();

		listener.onPadTouched(valueX, valueY, ccX, ccY, timeStamp);

		invalidate();

		// Returning true keeps the later events of the gesture coming to this view.
		return true;
	}

	public void setOnViewTouchedListener(TouchListener listener) {
		this.listener = listener;
	}

}
