// Replacement for the clui loading dialog: a spinner with a message.
package com.chelun.libraries.clui.tips.loading;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.zaldelix.zcttl.R;

public class LoadingDialog extends Dialog {

    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.clui_loading_dialog);
        setCanceledOnTouchOutside(false);
        messageView = findViewById(R.id.clui_loading_text);
    }

    /** Shows the dialog (if not already showing) with this message. */
    public void showLoading(String message) {
        messageView.setText(message);
        if (!isShowing()) {
            show();
        }
    }
}
