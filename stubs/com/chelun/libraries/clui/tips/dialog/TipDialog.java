// Replacement for the clui tip dialog: a plain untitled dialog.
package com.chelun.libraries.clui.tips.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class TipDialog extends Dialog {

    public TipDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
