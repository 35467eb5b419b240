// Replacement for the privacy-dialog listener: what the consent dialog
// reports.
package com.chelun.support.privacy;

import androidx.fragment.app.DialogFragment;

public interface PrivacyAgreementListener {

    /** The user declined. */
    void onDecline(DialogFragment dialog);

    /** The user agreed. */
    void onAgree(DialogFragment dialog);

    /** A link in the agreement text was clicked. */
    void onLinkClick(String url);
}
