/*
 * Hosts a bar of tab buttons that swap fragments into R.id.fragment_container, implements the
 * listener interfaces those fragments and helpers call back into, and ties the activity lifecycle
 * to the shared state kept in TheApplication. onCreate binds every button, clicks Home to show
 * ConsoleFragment, reads the stored purchase flag and creates billingProcessor only when that flag
 * is false. onResume rebuilds TheApplication's lists and then reloads stored settings over them,
 * while onPause stops the playback engine and writes the settings back. selectedButton and
 * selectedIconId record the active tab; highlightButton reads them before each click handler
 * updates selectedIconId.
 */
package com.solnetra.midikontrol;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiDeviceStatus;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import c.b.a.a.a.c_2;
import c.b.a.a.a.h;

import com.solnetra.midikontrol.chord.ChordFragment;
import com.solnetra.midikontrol.console.ConsoleFragment;
import com.solnetra.midikontrol.fader.EditFaderFragment;
import com.solnetra.midikontrol.fader.PlayFaderFragment;
import com.solnetra.midikontrol.knob.KnobPlayFragment;
import com.solnetra.midikontrol.knob.KnobSetupFragment;
import com.solnetra.midikontrol.midi.DeviceListener;
import com.solnetra.midikontrol.mpe.MpeFragment;
import com.solnetra.midikontrol.pad.PadFragment;
import com.solnetra.midikontrol.partials.UpgradeToPremiumDialog;
import com.solnetra.midikontrol.piano.PianoFragment;
import com.solnetra.midikontrol.programchange.ProgramChangeFragment;
import com.solnetra.midikontrol.settings.SettingsFragment;
import com.solnetra.midikontrol.touch.TouchFragment;

/**
 * The implemented interfaces let each hosted fragment, the billing helper and the device listener
 * call into this activity; the device callbacks and e() have empty bodies here.
 */
public class MainActivity extends FragmentActivity implements PadFragment.OnFragmentInteractionListener,
		PlayFaderFragment.PlayInteractionListener, PianoFragment.PianoListener,
		KnobPlayFragment.OnFragmentInteractionListener,
		ConsoleFragment.OnFragmentInteractionListener,
		ProgramChangeFragment.ProgramChangeHost, MpeFragment.MpeListener,
		TouchFragment.TouchHost, ChordFragment.OnFragmentInteractionListener,
		EditFaderFragment.FaderInteractionListener,
		KnobSetupFragment.OnFragmentInteractionListener, c_2.c_3, DeviceListener, SettingsFragment.SettingsHost {

	/**
	 * Stays false until loadPurchaseState reads a stored true or savePurchaseState runs.
	 */
	boolean isPurchased = false;
	/**
	 * @return whether the app is authorized to be used without any restrictions.
	 */
	public boolean isPurchased() {
		return isPurchased;
	}

	/**
	 * Home and Settings keep one cached fragment each and reuse it on every tap, while the other
	 * tabs build a new fragment whenever they are chosen.
	 */
	ConsoleFragment homeFragment;

	SettingsFragment settingsFragment;

	/**
	 * Created only in initBilling, which onCreate calls only when isPurchased is false, so it is
	 * null for an install whose purchase flag is already stored; onDestroy checks for that.
	 */
	c_2 billingProcessor;
	public c_2 getBillingProcessor() {
		return billingProcessor;
	}
	private Button settingsButton, homeButton;
	/**
	 * selectedButton is the button currently drawn pressed. selectedIconId is the unpressed
	 * drawable of the active tab; it is used to restore that button's background and to skip
	 * reloading a tab that is already shown.
	 */
	private Button selectedButton;
	private int selectedIconId;
	private FragmentManager fragmentManager;

	private boolean isMidiDeviceConnected() {
		return ((TheApplication)getApplication()).hasMidiReceiver();
	}
	/**
	 * Home starts as selectedButton so that the first highlightButton call has a button to reset;
	 * fragmentManager is kept so that each handler can build its transactions.
	 */
	private void bindAllButtons() {

		settingsButton = findViewById(R.id.settingsButton);
		homeButton = findViewById(R.id.homeButton);
		Button mpeButton = findViewById(R.id.mpeButton);
		Button faderButton = findViewById(R.id.faderButton);
		Button padButton = findViewById(R.id.padButton);
		Button knobButton = findViewById(R.id.knobButton);
		Button pianoButton = findViewById(R.id.keysButton);
		Button chordButton = findViewById(R.id.chordButton);
		Button touchButton = findViewById(R.id.touchSurfaceButton);
		Button programChangeButton = findViewById(R.id.programChangeButton);
		selectedButton = homeButton;
		fragmentManager = getSupportFragmentManager();
		MainActivity mainActivity = this;
		bindSettingsButton(settingsButton, fragmentManager, mainActivity);
		bindHomeButton(homeButton, fragmentManager, mainActivity);
		bindMpeButton(mpeButton, fragmentManager, mainActivity);
		bindFaderButton(faderButton, fragmentManager, mainActivity);
		bindTouchButton(touchButton, fragmentManager, mainActivity);
		bindPadButton(padButton, fragmentManager, mainActivity);
		bindKnobButton(knobButton, fragmentManager, mainActivity);
		bindPianoButton(pianoButton, fragmentManager, mainActivity);
		bindChordButton(chordButton, fragmentManager, mainActivity);
		bindProgramChangeButton(programChangeButton, fragmentManager, mainActivity);
	}
	private void bindChordButton(final Button button, final FragmentManager fragmentManager, MainActivity mainActivity) {

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				highlightButton(button, "icons_chord_pressed");
				// Tapping the tab already shown only refreshes the highlight. Otherwise a new
				// ChordFragment replaces the container, a toast warns when no MIDI input port is
				// open, and selectedIconId is updated only after highlightButton has used the old
				// value.
				if (selectedIconId!=R.drawable.icons_chord) {
					ChordFragment chordFragment = new ChordFragment();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.fragment_container, chordFragment);
					fragmentTransaction.commit();
					if (!isMidiDeviceConnected()) showConnectMidiToast();
					selectedIconId = R.drawable.icons_chord;
					hideSystemUi();
				}
			}
		});
	}
	private void showToast(final String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
	/**
	 * Unlike the playing tabs, Home replaces the container even when it is already shown and
	 * leaves the system bars as they are.
	 */
	private void bindHomeButton(final Button button, final FragmentManager fragmentManager, MainActivity mainActivity) {
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				highlightButton(button, "icons_home_pressed");
				// Created on first use, which onCreate triggers through performClick.
				if (homeFragment==null) {
					homeFragment=new ConsoleFragment();
				}
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.fragment_container, homeFragment);
				fragmentTransaction.commit();
				selectedIconId = R.drawable.icons_home;
			}
		});
	}
	private void bindFaderButton(final Button button, final FragmentManager fragmentManager, MainActivity mainActivity) {
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				highlightButton(button, "icons_fader_pressed");
				// Same pattern as the chord tab: the rebuild is skipped when the fader tab is
				// already active.
				if (selectedIconId!=R.drawable.icons_fader) {
					PlayFaderFragment playFaderFragment = new PlayFaderFragment();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					fragmentTransaction.replace(R.id.fragment_container,
							playFaderFragment);
					fragmentTransaction.commit();
					if (!isMidiDeviceConnected()) showConnectMidiToast();
					selectedIconId = R.drawable.icons_fader;
					hideSystemUi();
				}
			}
		});
	}
	private void bindPianoButton(final Button button, final FragmentManager fragmentManager, MainActivity mainActivity) {
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				highlightButton(button, "icons_piano_pressed");
				if (selectedIconId!=R.drawable.icons_piano) {
					PianoFragment pianoFragment = new PianoFragment();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.fragment_container, pianoFragment);
					fragmentTransaction.commit();
					if (!isMidiDeviceConnected()) showConnectMidiToast();
					selectedIconId = R.drawable.icons_piano;
					hideSystemUi();
				}
			}
		});
	}
	private void bindKnobButton(final Button button, final FragmentManager fragmentManager, MainActivity mainActivity) {
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				highlightButton(button, "icons_knob_pressed");
				if (selectedIconId!= R.drawable.icons_knob) {
					KnobPlayFragment knobPlayFragment = new KnobPlayFragment();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.fragment_container, knobPlayFragment);
					fragmentTransaction.commit();
					if (!isMidiDeviceConnected()) showConnectMidiToast();
					selectedIconId = R.drawable.icons_knob;
					hideSystemUi();
				}
			}
		});
	}
	/**
	 * The MPE tab is the one playing tab that shows no connect-MIDI toast.
	 */
	private void bindMpeButton(final Button button, final FragmentManager fragmentManager, MainActivity mainActivity) {
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				highlightButton(button, "icons_mpe_pressed");
				if (selectedIconId!=R.drawable.icons_mpe) {
					MpeFragment mpePlayFragment = new MpeFragment();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.fragment_container, mpePlayFragment);
					fragmentTransaction.commit();
					selectedIconId = R.drawable.icons_mpe;
					hideSystemUi();
				}
			}
		});
	}
	private void bindPadButton(final Button button, final FragmentManager fragmentManager, MainActivity mainActivity) {
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				highlightButton(button, "icons_pad_pressed");
				if (selectedIconId!=R.drawable.icons_pad) {
					PadFragment padFragment = new PadFragment();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.fragment_container, padFragment);
					fragmentTransaction.commit();
					if (!isMidiDeviceConnected()) showConnectMidiToast();
					selectedIconId = R.drawable.icons_pad;
					hideSystemUi();
				}
			}
		});
	}
	private void bindProgramChangeButton(final Button button, final FragmentManager fragmentManager, MainActivity mainActivity) {
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				highlightButton(button, "icons_program_change_pressed");
				if (selectedIconId!=R.drawable.icons_program_change) {
					ProgramChangeFragment programChangeFragment = new ProgramChangeFragment();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.fragment_container, programChangeFragment);
					fragmentTransaction.commit();
					if (!isMidiDeviceConnected()) showConnectMidiToast();
					selectedIconId = R.drawable.icons_program_change;
					hideSystemUi();
				}
			}
		});
	}
	/**
	 * Works like Home: one cached SettingsFragment, always re-committed, with no check against
	 * selectedIconId and no hideSystemUi call.
	 */
	private void bindSettingsButton(final Button button,  final FragmentManager fragmentManager, MainActivity mainActivity) {
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				highlightButton(button, "icons_settings_pressed");
				if (settingsFragment==null){
					settingsFragment = new SettingsFragment();
				}
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				fragmentTransaction.replace(R.id.fragment_container,
						settingsFragment);
				fragmentTransaction.commit();
				selectedIconId = R.drawable.icons_settings;
			}
		});
	}
	private void bindTouchButton(final Button button, final FragmentManager fragmentManager, MainActivity mainActivity) {
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				highlightButton(button, "icons_touch_pressed");
				if (selectedIconId!=R.drawable.icons_touch) {
					TouchFragment touchFragment = new TouchFragment();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.fragment_container, touchFragment);
					fragmentTransaction.commit();
					if (!isMidiDeviceConnected()) showConnectMidiToast();
					selectedIconId = R.drawable.icons_touch;
					hideSystemUi();
				}
			}
		});
	}
	/**
	 * Shown after a switch to any playing tab except MPE when isMidiDeviceConnected returns false.
	 */
	private void showConnectMidiToast() {
		Toast.makeText(this,
				"Please connect a valid Midi Receiver through the MIDI port on your Device",
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Billing error callback; the toast shows only the numeric code, and the Throwable is not
	 * shown.
	 */
	@Override
	public void a(int errorCode, Throwable error) {
		showToast("Billing Error: " + Integer.toString(errorCode));
	}

	@Override
	public void onDeviceAdded(MidiDeviceInfo info) {
	}

	@Override
	public void onDeviceStatusChanged(MidiDeviceStatus status) {
	}

	/**
	 * Restores the previously highlighted button to its unpressed icon, then draws the new button
	 * pressed. Example: with Home active, a Piano tap sets homeButton to icons_home and
	 * pianoButton to icons_piano_pressed, and the handler then sets selectedIconId to icons_piano.
	 * On the first call from onCreate selectedIconId is still 0, so homeButton's background is
	 * cleared before it gets its pressed icon.
	 */
	public void highlightButton(Button button, String drawableName) {
		// The pressed drawable is looked up by name at run time; getIdentifier returns 0 for a
		// name it cannot find, which clears the button's background.
		int pressedIconId=getResources().getIdentifier(drawableName, "drawable", getPackageName());
		selectedButton.setBackgroundResource(this.selectedIconId);
		button.setBackgroundResource(pressedIconId);
		selectedButton=button;
	}

	/**
	 * Purchase callback: stores the purchased flag and asks the user to restart.
	 */
	@Override
	public void a(String productId, h details) {
		savePurchaseState(true);
		showToast("Thanks for the purchase. Please restart your app now to complete the configurations");
	}

	/**
	 * commit writes the preference synchronously, unlike the apply calls elsewhere, and the field
	 * is set afterwards so that isPurchased() changes at once.
	 */
	public void savePurchaseState(boolean purchase_state){
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isAppPurchased", purchase_state);
		editor.commit();
		isPurchased=true;
	}

	@Override
	public void onDeviceRemoved(MidiDeviceInfo info) {
	}

	@Override
	public void e() {
	}

	@Override
	public void f() {

		String states="No Purchase record found. If you have purchased earlier, please clear any cache" +
				"and try again  ";
		// When billingProcessor.e() contains this id, the flag is stored and the restore message
		// replaces the not-found text.
		if (billingProcessor.e().contains("com.solnetra.midicontroller")) {
			states = "Purchase restored. Please restart your app now";
			savePurchaseState(true);
		}
		showToast(states);
	}

	/**
	 * A missing key reads as false.
	 */
	protected void loadPurchaseState() {
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
		isPurchased = (prefs.getBoolean("isAppPurchased", false));
	}

    /**
     * Called after each switch to a playing tab, so the bars are hidden again after the user
     * swipes them in.
     */
    public void hideSystemUi() {
        // This snippet hides the system bars.
        getWindow().getDecorView().setSystemUiVisibility(
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // Hide the nav bar and status bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        // Keep the app content behind the bars even if user swipes them up.
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){

		// billingProcessor gets the first chance to handle the result; Activity's own handling
		// runs only when a(...) returns false.
		if (!billingProcessor.a(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//keep the screen on
		setContentView(R.layout.activity_main);
		// This must come before performClick, because it attaches the listeners and sets
		// selectedButton and fragmentManager.
		bindAllButtons();
		// Shows Home through the same handler a user tap would run.
		homeButton.performClick();

		//authentication
		loadPurchaseState();
		if(!isPurchased) {
			initBilling();
		}
	}
	@Override
    public void onDestroy() {
    // The billing helper's g() is called only when onCreate created it.
    Log.e("onDestroy","onDestroy Called");
    if (billingProcessor!=null){
        billingProcessor.g();
        	}
		// The connection this activity opened is closed, so that the next launch can open the device.
		if (((TheApplication)getApplication()).getMidiConnection() != null) {
			((TheApplication)getApplication()).getMidiConnection().close();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The engine is stopped and the reference cleared, so TheApplication holds no stopped
		// engine after the activity pauses.
		if(((TheApplication)getApplication()).midiEngine != null) {
			((TheApplication)getApplication()).midiEngine.stop();
			((TheApplication)getApplication()).midiEngine = null;
		}
		// Saving on each pause pairs with the loads in onResume, so edits survive leaving the app.
		SettingsStore.saveActiveChannel(this);
		SettingsStore.saveFaderSettings(this);
		SettingsStore.saveKnobSettings(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
        ((TheApplication)getApplication()).initialize();
		SettingsStore.loadActiveChannel(this);
		SettingsStore.loadFaderSettings(this);
		SettingsStore.loadKnobSettings(this);

	}

	/**
	 * Builds billingProcessor with this activity as both context and callback, then calls c() on
	 * it.
	 */
	protected void initBilling() {
		//construct billing processor and initialize get purchases
		 billingProcessor = new c_2(this,
				"YOUR_LICENSE_KEY",
				 "YOUR_MERCHANT_ID", this);
		billingProcessor.c();
	}




	public void showUpgradeDialog(){

		// The manager is fetched again here before the dialog is shown under its tag.
		fragmentManager = getSupportFragmentManager();
		UpgradeToPremiumDialog.newInstance().show(fragmentManager, "upgrade_to_premium_dialog");
	}
}
