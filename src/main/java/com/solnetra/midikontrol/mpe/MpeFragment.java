/*
 * Runs the MPE keyboard screen, turning MPETouchSurfaceView's touch callbacks into MIDI calls on
 * an MpeConfigurator. onCreateView binds the views. onActivityCreated then builds the channel pool
 * and sender, reads the slide CC and bend range from the shared preferences, and attaches the seek
 * bar and button handlers. The touch callbacks use the sender and scale created there. A touch
 * start begins a note at velocity 127, each move sends a slide CC and a pitch bend from the finger
 * position, and a touch end or the panic button ends notes.
 */
package com.solnetra.midikontrol.mpe;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.solnetra.midikontrol.MainActivity;
import com.solnetra.midikontrol.R;
import com.solnetra.midikontrol.TheApplication;
import com.solnetra.midikontrol.midi.ChannelPool;
import com.solnetra.midikontrol.midi.MpeConfigurator;

public class MpeFragment extends Fragment implements SurfaceEventListener {

    private MPETouchSurfaceView touchSurface; //Custom SurfaceView widget that detects multi touch events
    private SeekBar octaveSeekBar; //Used for scrolling the keyboard left/right
    private MpeConfigurator midiController; //Sends MIDI messages
    private Button settingsButton;
    private Button panicButton;

    int slideCc; //ControlChange to send for Y axis pressure
    /**
     * Bend units per pixel of horizontal travel, computed in onActivityCreated.
     */
    float pitchBendScale;


    @Override 
    public void onDestroyView() {
        super.onDestroyView();
        midiController = null;
        // Frees the keyboard bitmap and paints held by the view.
        touchSurface.release();
        touchSurface = null;
        octaveSeekBar = null;
        settingsButton = null;
        panicButton = null;


    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.fragment_mpe, container, false);

        touchSurface = rootView.findViewById(R.id.touch_surface_view);
        touchSurface.setOnSurfaceEventListener(this);

        octaveSeekBar = rootView.findViewById(R.id.octaveChangerSeekbar);
        settingsButton = rootView.findViewById(R.id.mpeSettingsButton);
        panicButton = rootView.findViewById(R.id.mpePanicButton);



        return rootView;
    }

    @Override  
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the type check matters here: a host activity that does not implement MpeListener
        // makes attaching fail with a RuntimeException.
        if (context instanceof MpeFragment.MpeListener) {
            MpeFragment.MpeListener listener = (MpeFragment.MpeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override  
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //Setup MIDI Channels
        final MainActivity mainActivity = (MainActivity)getActivity();
        ChannelPool midiChannels = new ChannelPool(mainActivity);
        midiController = new MpeConfigurator(mainActivity, midiChannels);

        // Without a purchase, the upgrade dialog is shown and no device monitor is set on the
        // sender.
        if(!mainActivity.isPurchased()) {
            mainActivity.showUpgradeDialog();
        } else {
            midiController.setDeviceMonitor(((TheApplication) mainActivity.getApplication()).getMidiConnection());
        }

        SharedPreferences preferences = mainActivity.getApplicationContext().getSharedPreferences("mpeSettingsPreference", Context.MODE_PRIVATE);
        // These preferences are stored as strings and parsed here, so non-numeric text throws
        // NumberFormatException. The defaults are CC 74 and a bend range of 48.
        slideCc = Integer.parseInt(preferences.getString("slide_cc", "74"));
        int pitchBendRange = Integer.parseInt(preferences.getString("note_pitch_bend_range", "48"));
        // 8192 / pitchBendRange is integer division, so range 48 gives 170. Dividing by 55 dp in
        // pixels (110 at density 2) gives about 1.545 units per pixel.
        pitchBendScale = 8192 / pitchBendRange  / (55 * touchSurface.getScreenDensity()) ;

        octaveSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is used directly as the pixel scroll offset.
                touchSurface.setKeyboardScrollX(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The maximum is refreshed at the start of each drag because it depends on the
                // canvas width, which is known only after measurement.
                octaveSeekBar.setMax(touchSurface.getScreenScrollMax());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!mainActivity.isPurchased()) {
                    mainActivity.showUpgradeDialog();
                } else {
                    // The transaction is committed without addToBackStack, so the settings screen
                    // replaces this one outright.
                    mainActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new MpeSettingsFragment()).commit();
                }
            }
        });

        panicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each held note is ended before clearTouches, because clearing the map sends no
                // onTouchEnded callbacks.
                for(TouchPoint tp : touchSurface.getAllTouches()) {
                    int channel = tp.getChannel();
                    int note = tp.getNote();
                    midiController.endNote(channel, note);
                }

                touchSurface.clearTouches();
            }
        });
    }

    @Override  
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTouchEnded(int pointerId) {
        // The view calls this before removing the touch, so the lookup still finds it.
        TouchPoint tp = touchSurface.getTouch(pointerId);
        int channel = tp.getChannel();
        int note = tp.getNote();
        midiController.endNote(channel, note);
    }

    @Override
    public void onTouchMoved(int pointerId) {
        TouchPoint tp = touchSurface.getTouch(pointerId);
        // Larger values come nearer the top. Example: height 1000 and y 0 give 64·ln(1001/127) ≈
        // 132, capped to 127; near the bottom the logarithm is negative, held at 0.
        int cc = (int)(64 * Math.log((touchSurface.getCanvasHeight() - tp.getY() + 1)/127)); //Y 'pressure' as CC
        cc = Math.max(Math.min(cc, 127), 0);
        midiController.sendSlide(tp, slideCc, cc);

        float deltaX = tp.getDeltaX();        
        // The bend is relative to the touch-down x. 8192 is centre, meaning no bend. Example:
        // deltaX 110 at scale 1.545 gives 170, so 8362 is sent. It is held in the 14-bit range.
        int pitchBend = (int)(pitchBendScale * deltaX);

        midiController.sendMpePitchBend(tp,Math.max(Math.min(pitchBend + 8192, 16383), 0));
    }

    @Override
    public void onTouchStarted(int pointerId) {
        TouchPoint tp = touchSurface.getTouch(pointerId);
        // The note comes from the touch-down x and the current scroll, the same inputs the view
        // used when it stored the TouchPoint.
        int note = touchSurface.noteForX(tp.x);
        midiController.startNote(tp, note, 127);
    }

    public interface MpeListener {
    }
}
