// Replacement for the clui tip dialog: a plain untitled dialog holding one tip line.
package com.chelun.libraries.clui.tips.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.zaldelix.zcttl.R;

public class TipDialog extends Dialog {

    public TipDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView textView = new TextView(context);
        textView.setId(R.id.clui_tip_text);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density + 0.5f);
        textView.setPadding(padding, padding, padding, padding);
        setContentView(textView);
    }
}
