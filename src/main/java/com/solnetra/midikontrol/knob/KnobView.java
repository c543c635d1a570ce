/*
 * A rotary knob view that turns one-finger drags on its foreground image into an integer value and
 * reports each change to a listener, with the controller number and knob index. The constructor
 * inflates the layout, sets up touch handling, loads the stored value and color from the
 * application object, and prepares the text paint and a gesture detector. Drags and setValue both
 * set the angle field and then rebuild the foreground image matrix. A double tap opens a color
 * picker whose choice is saved back to the application, and onDraw tints the background and draws
 * the controller number and value.
 */
package com.solnetra.midikontrol.knob;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.solnetra.midikontrol.R;
import com.solnetra.midikontrol.TheApplication;
import com.solnetra.midikontrol.partials.ColorPicker;

public class KnobView extends LinearLayout
{
	private ImageView backgroundImage;
	private ImageView foregroundImage;
	private int value;
	private int maxValue;
	private Bitmap knobBitmap;
	private KnobListener knobListener;
	/**
	 * Angles are in degrees as angleOf returns them. The knob sweeps 300 degrees, from 120 to 420.
	 * The angle field holds the absolute angle minus startAngle, which is the rotation applied to
	 * the image.
	 */
	private float startAngle;
	private float minAngle;
	private float maxAngle;
	private float angle;
	Context context;
	int knobIndex;
	int controllerNumber;
	private GestureDetector gestureDetector;
	Paint paint;
	private int color;

	public KnobView(Context context, int knobIndex, int controllerNumber)
	{
		super(context);
		setWillNotDraw(false);
		value = 0;
		maxValue = 127;
		startAngle = 90;
		minAngle = 120;
		maxAngle = 420;
		// Starts at the minimum position, a rotation of 120 - 90 = 30 degrees.
		angle = minAngle - startAngle;
		color = 0x7D4DEE;
		this.context = context;
		this.knobIndex = knobIndex;
		this.controllerNumber = controllerNumber;

		final LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.single_knob, this, true);
		backgroundImage = view.findViewById(R.id.knob_bg);
		foregroundImage = view.findViewById(R.id.knob_fg);
		// The bitmap is decoded only for its pixel size, which updateKnobRotation uses to scale
		// the image to the view.
		knobBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.knob_fg);
		setupTouchListener();
		loadSettings();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The context must be a FragmentActivity, or this cast and the one in loadSettings throw
		// ClassCastException.
		Typeface xolo_font = Typeface.createFromAsset(((FragmentActivity) context).getAssets(), "fonts/Xolonium-Regular.otf");
		paint.setTypeface(xolo_font);
		paint.setColor((androidx.core.content.ContextCompat.getColor(this.context,R.color.colorText)));
		paint.setTextSize(30);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		setupGestures();
	}

	/**
	 * Measures from the image center, with y growing downward, so the angle grows clockwise from
	 * the right. A touch straight below the center gives 90. A touch exactly at the center gives
	 * 0/0, which is NaN, and the range check in onTouch then leaves the knob where it is.
	 */
	private float angleOf(float x, float y) {
		x = x - (foregroundImage.getWidth() / 2f);
		y = y - (foregroundImage.getHeight() / 2f);
		float magnitude = (float)Math.sqrt((x * x) + (y * y));
		x = x / magnitude;
		y = y / magnitude;
		// radians to degrees
		float angle = (float) Math.atan2(y, x) * 57.29578f;
		if (angle < 0) {
			angle += 360;
		}
		return angle;
	}

	/**
	 * Scales the bitmap to the view size first, then rotates it by angle about the view center, so
	 * the rotation is applied to the image after scaling.
	 */
	private void updateKnobRotation()
	{
		Matrix matrix = new Matrix();
		matrix.postScale((float)this.getWidth() / (float) knobBitmap.getWidth(), (float)this.getHeight() / (float) knobBitmap.getHeight());
		matrix.postRotate(angle, (this.getWidth() / 2), (this.getHeight() / 2));
		foregroundImage.setScaleType(ImageView.ScaleType.MATRIX);
		foregroundImage.setImageMatrix(matrix);
	}

	private void loadSettings()
	{
		TheApplication application = (TheApplication)((FragmentActivity) context).getApplication();
		// Goes through setValue, so a stored value of maxValue (127 here) or more is ignored and
		// the value stays 0.
		setValue(application.getKnobValue(knobIndex));
		color = application.getKnobColor(knobIndex);
	}

	private void setupGestures()
	{
		// Only a double tap does anything. All other gestures keep the defaults or return false.
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				showColorPicker();
				return false;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e)
			{
				return true;
			}

			@Override
			public boolean onDown(MotionEvent e)
			{
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e)
			{
				super.onLongPress(e);
			}
		});
	}

	@SuppressLint("ClickableViewAccessibility")
	public void setupTouchListener()
	{
		foregroundImage.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();
				// ACTION_MASK strips the pointer index bits, so ACTION_POINTER_DOWN matches
				// whichever finger went down.
				int actionCode = action & MotionEvent.ACTION_MASK;

				// Every event reaches the detector first, so a double tap is seen even during a
				// drag.
				gestureDetector.onTouchEvent(event);

				if (actionCode == MotionEvent.ACTION_POINTER_DOWN)
				{
					// When a second finger goes down, the value is recomputed from the current
					// angle without notifying the listener.
					value = (int)((angle + startAngle - minAngle) * maxValue / (maxAngle - minAngle));
				}
				else if (actionCode == MotionEvent.ACTION_MOVE)
				{
					float x1 = event.getX(0);
					float y1 = event.getY(0);
					// Angles below 90 get 360 added, so the sweep from 120 to 420 runs across 0
					// without a break. For example, a touch at 30 degrees becomes 390, which is in
					// range, and gives a rotation of 300.
					float t1 = angleOf(x1, y1) < 90 ? 360 + angleOf(x1, y1) : angleOf(x1, y1);

					// The bounds are exclusive, so touches from 60 to 120 degrees (around straight
					// down) leave the angle and value unchanged.
					if (t1 - startAngle > minAngle - startAngle && t1 - startAngle < maxAngle - startAngle)
					{
						angle = t1 - startAngle;
						// Value is (angle + 90 - 120) * maxValue / 300, for the angle just set. For
						// example, angle 181.18 with maxValue 127 gives 151.18 * 127 / 300 = 64.
						value = (int)((angle + startAngle - minAngle) * maxValue / (maxAngle - minAngle));
						if(knobListener != null)
						{
							knobListener.onKnobMoved(value, getControllerNumber(), knobIndex);
						}
					}
					updateKnobRotation();
				}
				// Every event is consumed, so the moves of the gesture keep arriving here.
				return true;
			}
		});
	}

	/**
	 * Accepts only values below maxValue and returns false otherwise, changing nothing. For
	 * example, 64 with maxValue 127 gives 64 * 300 / 127 + 120 = 271.18, a rotation of 181.18.
	 * maxValue - 1 goes straight to 420.
	 */
	public boolean setValue(int value)
	{
		if (value < maxValue)
		{
			this.value = value;
			float t;
			if (this.value == maxValue - 1)
			{
				t = maxAngle;
			}
			else
			{
				t = (float)this.value * (maxAngle - minAngle) / (float)maxValue + minAngle;
			}
			angle = t - startAngle;
			updateKnobRotation();
		}
		else
		{
			return false;
		}
		return true;
	}

	void showColorPicker()
	{
		ColorPicker colorPicker = new ColorPicker(context, color, new ColorPicker.ColorPickerListener()
		{
			@Override
			public void onColorSelected(ColorPicker dialog, int selectedColor)
			{
				color = selectedColor;
				((TheApplication)((FragmentActivity) context).getApplication()).setKnobColor(knobIndex, selectedColor);
			}

			@Override
			public void onCancel(ColorPicker dialog) {  }

		});
		colorPicker.show();
	}

	public int getControllerNumber()
	{
		return controllerNumber;
	}

	public int getValue()
	{
		return value;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Masks off the alpha bits and formats six hex digits, so the parsed color is always
		// opaque. For example, 0x7D4DEE gives "#7D4DEE".
		String colorStr = String.format("#%06X", (0xFFFFFF & color));
		// The tint is applied during drawing, which is why setColor calls invalidate.
		backgroundImage.setColorFilter(Color.parseColor(colorStr), PorterDuff.Mode.SRC_IN);
		// The number's text starts at the horizontal middle, 20 pixels above the bottom. The value
		// is drawn at (40, 40).
		canvas.drawText(String.valueOf(controllerNumber), this.getWidth()/2, this.getHeight() - 20, paint);
		canvas.drawText(String.valueOf(value), 40, 40, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Rebuilds the matrix on each measure pass, using getWidth and getHeight as they stand at
		// that point.
		updateKnobRotation();
	}

	/**
	 * Unlike the color picker, this does not save the color to the application.
	 */
	public void setColor(int color)
	{
		this.color = color;
		invalidate();
	}

	public void setControllerNumber(int controllerNumber)
	{
		this.controllerNumber = controllerNumber;
		invalidate();
	}

	public void setKnobListener(KnobListener knobListener)
	{
		this.knobListener = knobListener;
	}

	public void setMax(int max)
	{
		// Stores max + 1 so that setValue accepts 0 to max. For example, setMax(127) makes
		// maxValue 128. The knob is not moved.
		maxValue = max + 1;
	}
}
