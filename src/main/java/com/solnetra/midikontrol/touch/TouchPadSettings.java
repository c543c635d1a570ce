package com.solnetra.midikontrol.touch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.solnetra.midikontrol.MainActivity;
import com.solnetra.midikontrol.MusicUtil;
import com.solnetra.midikontrol.R;
import com.solnetra.midikontrol.TheApplication;
import com.solnetra.midikontrol.partials.MySeekBar;

/**
 * Settings panel for one touch pad. Each pad owns the row touchPadSettings[padIndex] in
 * TheApplication. Slot 0 holds the x controller, 1 the y controller, 2 the snap option index and 3
 * the snap step count. Every change is written both to that row and to the "AppPreferences" file.
 */
public class TouchPadSettings extends LinearLayout {

	Context context;

	TableLayout touchPadLayout;
	TextView heading;

	MainActivity activity;

	int padIndex = 0;

	Spinner xActionSpinner, yActionSpinner, snapSpinner;
	MySeekBar snapStepsSeekBar;

	public TouchPadSettings(Context context, int width, int height, int index) {
		super(context);

		this.context = context;
		// The context must be a MainActivity, because any other context fails this cast.
		this.activity = (MainActivity) this.context;
		// padIndex is zero based and must be a valid row of touchPadSettings.
		this.padIndex = index;

		// inits all the views.
		initViews(context);
		
		// The value is zero based. We add the one here to present the one based
		// index the user views.
		String heading = String.format(getResources().getString(R.string.touchpad_number),
				String.valueOf(padIndex + 1));
		this.heading.setText(heading);
	}

	private void initViews(Context context) {
		// The layout must be inflated first. Every findViewById below, including those in
		// applyTypeface, returns null until it is attached to this view.
		LayoutInflater.from(getContext()).inflate(R.layout.touchpad_settings, this);
		// font everything before creating the touch pad views.
		applyTypeface();

		touchPadLayout = findViewById(R.id.toucpad_linear_layout);
		heading = findViewById(R.id.touch_pad_settings_heading);

		xActionSpinner = findViewById(R.id.x_action_spinner);
		yActionSpinner = findViewById(R.id.y_action_spinner);
		snapSpinner = findViewById(R.id.snap_spinner);

		snapStepsSeekBar = findViewById(R.id.snap_steps_seekbar);

		// Each setup reads this pad's touchPadSettings row, so that array must already be filled
		// when the panel is built.
		setupXSpinner();
		setupYSpinner();
		setupSnapSpinner();
		setupSnapSteps();
	}

	/**
	 * Restores the saved snap steps value and stores every change of it.
	 */
	public void setupSnapSteps() {

		// set the progress
		TheApplication app = ((TheApplication) activity.getApplication());
		int savedProgress = app.touchPadSettings[padIndex][3];
		// The progress is restored before the listener is attached, so restoring it writes nothing
		// back to disk.
		snapStepsSeekBar.setProgress(savedProgress);

		// set the listener
		snapStepsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// keep the progress in memory.
				TheApplication app = ((TheApplication) activity.getApplication());
				app.touchPadSettings[padIndex][3] = progress;
				// The key ends in the zero-based pad index, so each pad keeps its own entry in the
				// one shared preferences file.
				String preferenceName = "SnapInStepsForTouchPadNumber" + padIndex;

				// write the progress to the disk.
				savePreference(preferenceName, progress);
			}
		});
	}

	/**
	 * 
	 * Sets the size of the touchpad layout.
	 * 
	 * @param height
	 *            the new height of the touchpad.
	 * @param width
	 *            the new width of the touchpad.
	 */
	public void setTouchPadSize(int height, int width) {
		// The parameters are height first, then width. The layout params exist here because the
		// view was inflated into this parent.
		ViewGroup.LayoutParams params = touchPadLayout.getLayoutParams();
		params.height = height;
		params.width = width;
		touchPadLayout.setLayoutParams(params);
	}

	/**
	 * 
	 * Saves a name value pair with an int value to the shared preferences file.
	 * 
	 * @param nameOfPreference
	 *            a unique identifier for the value.
	 * @param valToBeSaved
	 *            the int to be saved to the disk.
	 */
	public void savePreference(String nameOfPreference, int valToBeSaved) {
		SharedPreferences app_preferences = context.getSharedPreferences("AppPreferences",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = app_preferences.edit();
		editor.putInt(nameOfPreference, valToBeSaved);
		// commit writes synchronously and returns only after the disk write has finished.
		editor.commit();
	}

	/**
	 * Populate the spinner for snap options that correspond to (origin, x, y, center).
	 */
	public void setupSnapSpinner() {

		final Typeface font = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Xolonium-Regular.otf");

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_unopened,
				((TheApplication) activity.getApplication()).snapOptions) {
			@Override
			public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
				View v = super.getDropDownView(position, cnvtView, prnt);
				TextView t = (TextView) v;
				t.setTypeface(font);
				return v;
			}

			@Override
			public View getView(int position, View cnvtView, ViewGroup prnt) {
				View v = super.getView(position, cnvtView, prnt);
				TextView t = (TextView) v;
				t.setTypeface(font);
				v.setPadding(0, 0, 0, 0);
				// Only the closed spinner view is shrunk to 8 sp with no padding. The dropdown
				// rows keep the size set by their layout.
				t.setTextSize(8);
				return v;
			}
		};
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		snapSpinner.setAdapter(adapter);
		snapSpinner.setBackgroundResource(R.drawable.icons_dropdown);

		TheApplication app = ((TheApplication) activity.getApplication());
		int savedIndex = app.touchPadSettings[padIndex][2];
		// The saved index must lie inside snapOptions. The listener is attached afterwards, so if
		// the spinner reports this selection on layout, the same value is just written back.
		snapSpinner.setSelection(savedIndex);

		// set click listener for the spinner.
		snapSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				TheApplication app = ((TheApplication) activity.getApplication());

				// Keep it in memory.
				app.touchPadSettings[padIndex][2] = position;

				// Also write it to disk.
				String preferenceName = "SnapIndexForTouchPadNumber" + padIndex;
				savePreference(preferenceName, position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * 
	 * Populate the controller spinner for the x axis.
	 */
	public void setupXSpinner() {
		final Typeface font = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Xolonium-Regular.otf");

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_unopened,
				MusicUtil.CC_NAMES) {
			@Override
			public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
				View v = super.getDropDownView(position, cnvtView, prnt);
				TextView t = (TextView) v;
				t.setTypeface(font);
				return v;
			}

			@Override
			public View getView(int position, View cnvtView, ViewGroup prnt) {
				View v = super.getView(position, cnvtView, prnt);
				TextView t = (TextView) v;
				t.setTypeface(font);
				return v;
			}
		};

		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		xActionSpinner.setAdapter(adapter);
		xActionSpinner.setBackgroundResource(R.drawable.icons_dropdown);

		TheApplication app = ((TheApplication) activity.getApplication());
		int savedIndex = app.touchPadSettings[padIndex][0];
		xActionSpinner.setSelection(savedIndex);

		// set click listener for the spinner.
		xActionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				TheApplication app = ((TheApplication) activity.getApplication());

				// Keep it in memory.
				app.touchPadSettings[padIndex][0] = position;
				
				// Also write it to disk.
				String preferenceName = "XValueForTouchPadNumber" + padIndex;
				savePreference(preferenceName, position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * 
	 * Populate the controller spinner for the y axis.
	 */
	public void setupYSpinner() {

		final Typeface font = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Xolonium-Regular.otf");

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_unopened,
				MusicUtil.CC_NAMES) {
			@Override
			public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
				View v = super.getDropDownView(position, cnvtView, prnt);
				TextView t = (TextView) v;
				t.setTypeface(font);
				return v;
			}

			@Override
			public View getView(int position, View cnvtView, ViewGroup prnt) {
				View v = super.getView(position, cnvtView, prnt);
				TextView t = (TextView) v;
				t.setTypeface(font);
				return v;
			}
		};

		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		yActionSpinner.setAdapter(adapter);
		yActionSpinner.setBackgroundResource(R.drawable.icons_dropdown);

		TheApplication app = ((TheApplication) activity.getApplication());
		int savedIndex = app.touchPadSettings[padIndex][1];
		yActionSpinner.setSelection(savedIndex);
		// set click listener for the spinner.
		yActionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				TheApplication app = ((TheApplication) activity.getApplication());

				// Keep it in memory.
				app.touchPadSettings[padIndex][1] = position;
				
				// Also write it to disk.
				String preferenceName = "YValueForTouchPadNumber" + padIndex;
				savePreference(preferenceName, position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	/**
	 * 
	 * Sets the font of the heading and the labels of the settings view.
	 */
	public void applyTypeface() {
		// Each of these ids must exist in touchpad_settings, or the setTypeface calls below throw.
		TextView heading = this.findViewById(R.id.touch_pad_settings_heading);
		TextView textViewXController = this.findViewById(R.id.x_controller_number_tv);
		TextView textViewYController = this.findViewById(R.id.y_controller_number_tv);
		TextView textViewSnapToLabel = this.findViewById(R.id.snap_tv);
		TextView textViewSnapStepsLabel = this.findViewById(R.id.snap_steps_tv);

		final Typeface font = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Xolonium-Regular.otf");
		heading.setTypeface(font);
		textViewXController.setTypeface(font);
		textViewYController.setTypeface(font);
		textViewSnapToLabel.setTypeface(font);
		textViewSnapStepsLabel.setTypeface(font);
	}
}
