// Replacement for the activity-bound tips: tips tied to one
// activity; cancel() takes away the toast that activity shows.
package com.chelun.libraries.clui.tips;

import android.app.Activity;

public class ActivityTips {

    private final Activity activity;

    public ActivityTips(Activity activity) {
        this.activity = activity;
    }

    /** Cancels the toast shown for this activity, if it is still the current one. */
    public void cancel() {
        CLToast.cancel(activity);
    }
}
