// Replacement for the third-party page notice: a DialogFragment saying the page is provided by the named
// third party, with continue / cancel buttons.
package com.chelun.support.privacy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zaldelix.zcttl.R;

public class PrivacyDialog extends DialogFragment {

    private static final String ARG_PARTY_NAME = "party_name";

    public static final Companion Companion = new Companion();

    private DialogInterface.OnClickListener positiveListener;

    private DialogInterface.OnClickListener negativeListener;

    public void setPositiveListener(DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
    }

    public void setNegativeListener(DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
    }

    public void show(FragmentManager manager) {
        show(manager, "PrivacyDialog");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        String partyName = requireArguments().getString(ARG_PARTY_NAME);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.clui_privacy_party_title)
                .setMessage(getString(R.string.clui_privacy_party_message, partyName))
                .setPositiveButton(R.string.clui_privacy_party_continue, positiveListener)
                .setNegativeButton(R.string.clui_privacy_party_cancel, negativeListener)
                .create();
    }

    public static final class Companion {

        private Companion() {
        }

        public PrivacyDialog newInstance(String partyName) {
            PrivacyDialog dialog = new PrivacyDialog();
            Bundle args = new Bundle();
            args.putString(ARG_PARTY_NAME, partyName);
            dialog.setArguments(args);
            return dialog;
        }
    }
}
