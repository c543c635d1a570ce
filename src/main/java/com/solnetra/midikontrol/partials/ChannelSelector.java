/*
 * Builds a compound view that picks one of sixteen channels, stored as 0 to 15 in
 * TheApplication.activeChannel and shown as "1" to "16". initView inflates the layout, wires the
 * step buttons and then fills the spinner, so the spinner's starting selection is set before its
 * listener is attached. The spinner and both step buttons each write the shared field and call the
 * ChannelChangeListener. Without a purchase they accept only the first two channels and otherwise
 * open the upgrade dialog. The context must be a MainActivity, since it is cast to both
 * FragmentActivity and MainActivity.
 */
package com.solnetra.midikontrol.partials;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.solnetra.midikontrol.MainActivity;
import com.solnetra.midikontrol.R;
import com.solnetra.midikontrol.TheApplication;
import com.solnetra.midikontrol.spinner.ItemSpinnerAdapter;
import com.solnetra.midikontrol.spinner.SpinnerItem;

import java.util.ArrayList;

public class ChannelSelector extends LinearLayout {
    View changerView;
    Spinner channelSpinner;
    Button decrementButton;
    Button incrementButton;
    ArrayList<SpinnerItem> channels;
    Context context;
    /**
     * Static, so it is shared by every instance; each setupChannels call replaces it with the
     * adapter of the newest spinner.
     */
    private static ItemSpinnerAdapter channelAdapter;
    private ChannelChangeListener changeListener;

    public ChannelSelector(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    @SuppressWarnings("unused")
    public ChannelSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflating with this as the root attaches the layout's views to this LinearLayout, so the
        // lookups below search inside it.
        LayoutInflater.from(getContext()).inflate(R.layout.channel_changer, this);
        changerView = findViewById(R.id.channelChanger);
        TextView text = changerView.findViewById(R.id.channelChangeText);
        // Throws ClassCastException if the view is built with a context that is not a
        // FragmentActivity.
        final FragmentActivity activity = (FragmentActivity) context;
        text.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Xolonium-Regular.otf"));
        decrementButton = changerView.findViewById(R.id.decrementButton);
        incrementButton = changerView.findViewById(R.id.incrementButton);
        channelSpinner = changerView.findViewById(R.id.channelChangerSpinner);
        bindButtons();
        setupChannels();
    }

    public void setupChannels() {
        final FragmentActivity activity = (FragmentActivity) context;
        final MainActivity main = (MainActivity) context;
        // The index of each label is the stored channel, so label "n" stands for channel n-1.
        String[] channelRange = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16"};
        channels = new ArrayList<>();
        // only the first two channels are available without a purchase
        for (int i = 0; i < channelRange.length; i++) {
            channels.add(new SpinnerItem(channelRange[i], i < 2));
        }
        channelAdapter = new ItemSpinnerAdapter(
                channels,
                context,
                main);
        channelSpinner.setAdapter(channelAdapter);
        channelSpinner.setBackgroundResource(R.drawable.icons_dropdown);
        // Caps the stored value at 15, the last entry, before it is used as a spinner position.
        // Stored channels run from 0 to 15, one entry each.
        int activeChannel = Math.min(((TheApplication) activity.getApplication()).activeChannel, channelRange.length - 1);
        // Without a purchase, a stored channel above 1 opens the spinner at position 0; for
        // example, stored 5 shows "1". The field itself is not rewritten here.
        if (!main.isPurchased() && activeChannel > 1) {
            activeChannel = 0;
        }
        // This runs before the listener below exists, so this call does not go through the
        // purchase check in onItemSelected.
        channelSpinner.setSelection(activeChannel);
        channelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                final MainActivity main = (MainActivity) context;
                // Without a purchase, positions 2 to 15 open the upgrade dialog instead of storing
                // and reporting the channel.
                if (!main.isPurchased() && position > 1) {
                    main.showUpgradeDialog();
                } else {
                    // The position is the channel, as setSelection and the step buttons use it.
                    // For example, position 0 (shown as "1") gives channel 0.
                    int channel = position;
                    ((TheApplication) main.getApplication()).activeChannel = channel;
                    if (changeListener != null) {
                        changeListener.onChannelChange(channel);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    public void onDecrementClick(View view) {
        final MainActivity main = (MainActivity) context;
        // Steps down by one, clamped at 0: stored 3 gives 2, and stored 0 stays 0.
        int activeChannel = Math.max(((TheApplication) main.getApplication()).activeChannel - 1, 0);
        // Without a purchase, only a result of 0 is accepted; any other result opens the upgrade
        // dialog and leaves the field as it was.
        if (!main.isPurchased() && activeChannel > 0) {
            main.showUpgradeDialog();
        } else {
            ((TheApplication) main.getApplication()).activeChannel = activeChannel;
            // Moves the spinner so it shows the stored value; the listener is then called directly
            // with the same number.
            channelSpinner.setSelection(activeChannel);
            if (changeListener != null) {
                changeListener.onChannelChange(activeChannel);
            }
        }
    }

    public void bindButtons() {
        // Bound before setupChannels runs, so the buttons work as soon as initView returns.
        decrementButton.setOnClickListener(this::onDecrementClick);
        incrementButton.setOnClickListener(this::onIncrementClick);
    }

    public void onIncrementClick(View view) {
        final MainActivity main = (MainActivity) context;
        // Steps up by one, clamped at 15: 14 gives 15, and 15 stays 15.
        int activeChannel = Math.min(((TheApplication) main.getApplication()).activeChannel + 1, 15);
        // Without a purchase, a result of 0 or 1 is accepted, so from channel 0 the button reaches
        // 1 and then opens the dialog.
        if (!main.isPurchased() && activeChannel > 1) {
            main.showUpgradeDialog();
        } else {
            ((TheApplication) main.getApplication()).activeChannel = activeChannel;
            channelSpinner.setSelection(activeChannel);
            if (changeListener != null) {
                changeListener.onChannelChange(activeChannel);
            }
        }
    }

    /**
     * Only one listener is kept. Every notifying path checks for null, so passing null stops
     * notifications.
     */
    public void setChannelChangeListener(ChannelChangeListener changeListener) {
        this.changeListener = changeListener;
    }
}
