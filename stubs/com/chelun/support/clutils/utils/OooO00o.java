// Replacement for chelun's obfuscated clutils helper OooO00o: immersive-mode and is-destroyed checks.
package com.chelun.support.clutils.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class OooO00o {

    private OooO00o() {
    }

    /** Whether the activity's content is laid out under the status bar (see StatusBarUtil.setImmersive). */
    public static boolean OooO00o(Activity activity) {
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        return (flags & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
    }

    /** Same check as ActivityUtils.isDestroyed. */
    public static boolean OooO0O0(Context context) {
        return ActivityUtils.isDestroyed(context);
    }
}
