// Replacement for the activity-bound tips (obfuscated tips.OooO0O0.OooO00o): tips tied to one
// activity; cancel() takes away the toast that activity shows.
package com.chelun.libraries.clui.tips.OooO0O0;

import android.app.Activity;

import com.chelun.libraries.clui.tips.CLToast;

public class OooO00o {

    private final Activity activity;

    public OooO00o(Activity activity) {
        this.activity = activity;
    }

    /** Cancels the toast shown for this activity, if it is still the current one. */
    public void cancel() {
        CLToast.cancel(activity);
    }
}
