// Replacement for the clui toast helpers (CLToast, TipsToast, TipToast and Tips are all this one
// class): platform Toasts, one at a time.
package com.chelun.libraries.clui.tips;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public final class CLToast {

    private static Toast current;

    private static WeakReference<Context> currentContext;

    private CLToast() {
    }

    /** Shows a short plain toast, replacing the one shown before. */
    public static void show(Context context, String text) {
        replace(context, Toast.makeText(context, text, Toast.LENGTH_SHORT));
    }

    /** Shows a short toast with a custom layout; the text goes into the TextView textViewId of layoutRes. */
    public static void showWithLayout(Context context, String text, int layoutRes, int textViewId) {
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        TextView textView = view.findViewById(textViewId);
        textView.setText(text);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        replace(context, toast);
    }

    /** Cancels the current toast if it was shown with this context. */
    public static void cancel(Context context) {
        if (current != null && currentContext != null && currentContext.get() == context) {
            current.cancel();
            current = null;
            currentContext = null;
        }
    }

    private static void replace(Context context, Toast toast) {
        if (current != null) {
            current.cancel();
        }
        current = toast;
        currentContext = new WeakReference<>(context);
        toast.show();
    }
}
