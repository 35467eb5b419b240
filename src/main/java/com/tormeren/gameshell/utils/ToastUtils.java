/*
 * Singleton, reached through INSTANCE, that shows short toasts. It offers either a plain system
 * toast or a full-width toast inflated from a custom layout. The custom path keeps the last toast
 * in a static field, so each new call cancels the one still showing.
 */
package com.tormeren.gameshell.utils;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.chelun.support.clutils.utils.ActivityUtils;
import com.zaldelix.zcttl.R;

public final class ToastUtils {

    private static Toast currentToast;

    public static final ToastUtils INSTANCE = new ToastUtils();

    private ToastUtils() {
    }

    public final void showToast(Context context, String string) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(string, "string");
        Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
    }

    public final void showCustomToast(Context context, String string) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(string, "string");

        // Returns early for a destroyed activity context, so nothing is inflated into it.
        if (ActivityUtils.isDestroyed(context)) {
            return;
        }

        // Cancels the earlier custom toast first, so calls replace each other and do not queue.
        if (currentToast != null) {
            currentToast.cancel();
        }

        View view = LayoutInflater.from(context).inflate(R.layout.layout_show_toast_normal, null);



        currentToast = new Toast(context);

        TextView tvText = view.findViewById(R.id.tv_text);

        // An empty string returns after the old toast is cancelled and a new one created but not
        // shown, so nothing appears.
        if (string.length() == 0) {
            return;
        }
        tvText.setText(string);

        if (currentToast != null) {
            currentToast.setView(view);
        }
        if (currentToast != null) {
            // FILL_HORIZONTAL stretches the toast across the screen width.
            currentToast.setGravity(Gravity.FILL_HORIZONTAL, 0, 0);
        }
        if (currentToast != null) {
            currentToast.setDuration(Toast.LENGTH_SHORT);
        }
        if (currentToast != null) {
            currentToast.show();
        }
    }
}
