package com.solnetra.midikontrol.partials;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.solnetra.midikontrol.MainActivity;

/**
 * Shown when a user without the full version reaches a part that needs it. Upgrade starts the
 * purchase as the console banner does; Close dismisses it.
 */
public class UpgradeToPremiumDialog extends DialogFragment {

    public static UpgradeToPremiumDialog newInstance() {
        return new UpgradeToPremiumDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final MainActivity activity = (MainActivity) getActivity();
        return new AlertDialog.Builder(activity)
                .setTitle("Full version")
                .setMessage("This part needs the full version.")
                .setPositiveButton("Upgrade", (dialog, which) ->
                        activity.getBillingProcessor().purchase(activity, "com.solnetra.midicontroller", "notcollecting"))
                .setNegativeButton("Close", null)
                .create();
    }
}
