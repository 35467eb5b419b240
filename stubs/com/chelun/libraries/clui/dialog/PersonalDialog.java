// Replacement for the clui item-list dialog: a bottom dialog with a title and one row per item;
// a row click reports the item's position.
package com.chelun.libraries.clui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chelun.libraries.clui.dialog.item.DialogItem;
import com.zaldelix.zcttl.R;

import java.util.List;

public class PersonalDialog extends Dialog {

    public interface OnItemClickListener {
        void onItemClick(int which);
    }

    private OnItemClickListener onItemClickListener;

    /** colorRes is the colour of the title line. */
    public PersonalDialog(Context context, String title, int colorRes, List<DialogItem> items) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.clui_personal_dialog);
        TextView titleView = findViewById(R.id.clui_dialog_title);
        titleView.setText(title);
        titleView.setTextColor(ContextCompat.getColor(context, colorRes));
        LinearLayout itemsLayout = findViewById(R.id.clui_dialog_items);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < items.size(); i++) {
            final int which = i;
            TextView itemView = (TextView) inflater.inflate(R.layout.clui_personal_dialog_item, itemsLayout, false);
            itemView.setText(items.get(i).getTitle());
            itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(which);
                }
            });
            itemsLayout.addView(itemView);
        }
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
