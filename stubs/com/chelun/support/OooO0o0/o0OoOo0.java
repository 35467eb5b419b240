// Stand-in for a support SDK started at launch (not rebuilt): keeps the context it is given
// and whether it was started.
package com.chelun.support.OooO0o0;

import android.content.Context;

public class o0OoOo0 {

    private static o0OoOo0 instance;

    private final Context context;
    private boolean started;

    private o0OoOo0(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The instance for this application. */
    public static synchronized o0OoOo0 getInstance(Context context) {
        if (instance == null) {
            instance = new o0OoOo0(context);
        }
        return instance;
    }

    /** Starts it. */
    public void start() {
        started = true;
    }
}
