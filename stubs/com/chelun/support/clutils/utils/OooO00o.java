// Replacement for the obfuscated clutils helper OooO00o: the immersive-mode check.
package com.chelun.support.clutils.utils;

import android.app.Activity;
import android.view.View;

public final class OooO00o {

    private OooO00o() {
    }

    /** Whether the activity's content is laid out under the status bar (see StatusBarUtil.setImmersive). */
    public static boolean OooO00o(Activity activity) {
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        return (flags & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
    }
}
