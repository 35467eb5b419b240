// Stand-in for an analytics SDK entry point (not rebuilt): keeps the context and the SDK config it is
// given and records which activity is in front (set on resume, cleared on that activity's pause).
package OooO0oO.OooO00o.OooO00o;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public class OooO00o {

    private static Context context;
    private static Object sdkConfig;
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    /** Init: keeps the context and the SDK config (the app's SdkConfig). */
    public static void init(Context context, Object sdkConfig) {
        OooO00o.context = context.getApplicationContext();
        OooO00o.sdkConfig = sdkConfig;
    }

    /** An activity paused. */
    public static void onPause(Activity activity) {
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }

    /** An activity resumed. */
    public static void onResume(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }
}
