/*
 * Shows the MIDI connection status, help links and an upgrade or rating banner on the console
 * screen. When the activity is ready, onActivityCreated sets the font and runs setupMidi only if
 * the device reports MIDI support. It then builds the banner and the links, and both look up views
 * through getView(), so they rely on onCreateView having run first. setupMidi stores the sender
 * and the device monitor on the application object, where other screens read them back, and one
 * second later it checks whether an input port has appeared. The host is cast to MainActivity and
 * to DeviceListener, and onAttach requires it to implement OnFragmentInteractionListener.
 */
package com.solnetra.midikontrol.console;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.midi.MidiManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solnetra.midikontrol.MainActivity;
import com.solnetra.midikontrol.R;
import com.solnetra.midikontrol.TheApplication;
import com.solnetra.midikontrol.midi.DeviceListener;
import com.solnetra.midikontrol.midi.DeviceMonitor;
import com.solnetra.midikontrol.midi.MidiCommander;

public class ConsoleFragment extends Fragment {
    private TextView connectionStatus;
    private MidiCommander midiSender;
    private MidiManager midiManager;
    private MainActivity activity;
    private Typeface typeface;
    /**
     * Kept so that one monitor instance is handed to MidiManager's callback list, to the sender
     * and to the application object.
     */
    private DeviceMonitor deviceCallback;


    /**
     * Rebuilds the MIDI chain when either the app-wide connection or this fragment's sender is
     * missing. The sender is published through setMidiSender, which PlayFaderFragment reads
     * back as its midiSender.
     */
    private void setupMidi(final FragmentActivity activity) {
        // A new fragment starts with a null sender, so this branch always runs on its first call
        // and replaces whatever chain the application already held. The branch is skipped only
        // when both the app-wide connection and this instance's sender already exist.
        if (((TheApplication) activity.getApplication()).getMidiConnection() == null || midiSender == null) {
            midiManager = (MidiManager) activity.getSystemService(Context.MIDI_SERVICE);
            midiSender = new MidiCommander(activity);
            ((TheApplication) activity.getApplication()).setMidiSender(midiSender);
            deviceCallback = new DeviceMonitor(midiManager, activity);
            // Devices plugged in or out later reach the monitor, which tells the host activity.
            deviceCallback.setListener((DeviceListener) activity);
            // The Handler created here is bound to the calling thread's looper. Since
            // onActivityCreated calls this method, device callbacks arrive on the UI thread.
            midiManager.registerDeviceCallback(deviceCallback, new Handler());
            midiSender.setDeviceMonitor(deviceCallback);
            ((TheApplication) activity.getApplication()).setMidiConnection(deviceCallback);
            connectionStatus.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.green));
        }

        // This text is set on every call, before any port is known to exist. Only the delayed
        // check below can replace it with the failure message.
        connectionStatus.setText("connected & ready to send messages");

        // The delayed task reads the connection from the application object, not from
        // deviceCallback. It therefore checks whatever connection is stored there when it fires.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Wait 1s, if there is still no port display not connected..
                if (((TheApplication) activity.getApplication()).getMidiConnection().getInputPort() == null) {
                    connectionStatus.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.colorRed));
                    connectionStatus.setText("not connected! \nEnable 'MIDI over USB' and restart app");
                    Drawable img = ContextCompat.getDrawable(activity.getApplicationContext(), android.R.drawable.checkbox_off_background);
                    connectionStatus.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
                }
            }
        }, 1000);
    }

    public interface OnFragmentInteractionListener {

    }

    public ConsoleFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_console, container, false);
        connectionStatus = rootView.findViewById(R.id.connectionStatus);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at attach time unless the host implements the marker interface, so a wrong host
        // fails at once instead of at a later cast.
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast ties this fragment to MainActivity, whose billing processor and purchase state
        // the banner code depends on.
        activity = (MainActivity) getActivity();


        String fontPath = "fonts/Xolonium-Regular.otf";
        // The font is loaded from the app's assets every time the activity is created. Here it is
        // applied only to the status line.
        typeface = Typeface.createFromAsset(activity.getAssets(), fontPath);
        connectionStatus.setTypeface(typeface);

        /* We can be in one of these two states. */
        if (activity.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_MIDI)) {
            // Without the MIDI feature, no MidiManager is touched and only a long toast appears.
            // The banner and links below are still set up either way.
            setupMidi(activity);
        } else {

            Toast t = Toast.makeText(activity.getApplicationContext(), "Sorry, MIDI is not supported on your device",
                    Toast.LENGTH_LONG);
            t.show();

            /* We did not find any MIDI support. */
        }

        setupBanner();
        setupLinks();

    }

   public void setupLinks() {
        // Needs the fragment's view, so this must run after onCreateView, as it does when called
        // from onActivityCreated.
        TextView tv = getView().findViewById(R.id.howtoconnect);

        tv.setText(Html.fromHtml("<br>" +
                "- <a href='https://controller-app.example/connecting-to-a-daw/'>How to Connect to a DAW or MIDI receiver</a><br><br>" +
                " - <a href='https://controller-app.example/mpe-surface/'>Working with MPE Surface</a> (Pro version only)<br><br>" +
                "- suggestions/support email: hello@controller-app.example <br><br>"));
        // Html.fromHtml turns the anchors into link spans, but taps only follow them once
        // LinkMovementMethod is set on the TextView.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }


    public void openPurchasePage() {
        String sku = "com.solnetra.midicontroller";

        // Starts a purchase flow through MainActivity's billing processor, passing a fixed product
        // id and a fixed string as the third argument.
        activity.getBillingProcessor().purchase(activity, sku , "notcollecting");
    }


    /**
     * Chooses one of three banner states from the purchase flag and a stored preference. If not
     * purchased, the layout's image stays and gets a purchase click handler. If purchased but not
     * yet rated, the rate image is shown with a store link. If purchased and rated, the banner is
     * hidden and the method returns before any click handler is set.
     */
    public void setupBanner() {

        ImageView banner = (ImageView) getView().findViewById(R.id.purchaseFullVersionBanner);

        View.OnClickListener clickListener;

        if (activity.isPurchased()) {
            SharedPreferences sharedPreferences = activity.getApplicationContext().getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
            Boolean hasPossiblyRated = sharedPreferences.getBoolean("hasPossiblyRated", false);


            if (!hasPossiblyRated) {
                banner.setImageResource(R.drawable.rate_us);

                clickListener = new View.OnClickListener() {
                    public void onClick(View v) {

                        SharedPreferences.Editor editor = activity.getApplicationContext().getSharedPreferences("AppPreferences", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("hasPossiblyRated", true);
                        // The flag is written synchronously with commit() before the store is
                        // opened. The next setupBanner call therefore hides the banner even if the
                        // store launch fails.
                        editor.commit();

                        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());

                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // NO_HISTORY keeps the store page off the back stack, and the two document
                        // flags open it as its own task entry.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            // When no app handles the market scheme, the same package id is opened
                            // as a web store page instead. A failure of this second launch is not
                            // caught.
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));

                        }
                    }
                };

            } else {
                banner.setVisibility(View.INVISIBLE);
                return;
            }
        } else {


            clickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    // Only ActivityNotFoundException from the purchase call is caught and turned
                    // into a toast. Any other exception propagates.
                    try {
                        openPurchasePage();
                    } catch (ActivityNotFoundException e) {

                        Toast ts = Toast.makeText(activity.getApplicationContext(), "Sorry Purchase only supported on Google playstore",
                                Toast.LENGTH_LONG);
                        ts.show();
                    }
                }
            };
        }

        banner.setOnClickListener(clickListener);
    }
}
