// Replacement for the obfuscated privacy-dialog listener (privacy.OooOO0_2): what the consent dialog
// reports.
package com.chelun.support.privacy;

import androidx.fragment.app.DialogFragment;

public interface OooOO0_2 {

    /** The user declined. */
    void OooO0OO(DialogFragment dialog);

    /** The user agreed. */
    void OooO0O0(DialogFragment dialog);

    /** A link in the agreement text was clicked. */
    void OooO00o(String url);
}
