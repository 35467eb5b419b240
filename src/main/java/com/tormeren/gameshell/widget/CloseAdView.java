package com.tormeren.gameshell.widget;

import OooO.o000OOo.OooO0OO.OooO00o;
import OooO.o000OOo.OooO0Oo.o0000Ooo;
import OooO.o00oO0o;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chelun.support.clutils.utils.OooOo00;
import com.zaldelix.zcttl.R;

/**
 * 关闭广告控件
 */
public final class CloseAdView extends FrameLayout {
    /**
     * The label is the only child. Its text is always "关闭", and this class never attaches a click
     * listener to it.
     */
    private final TextView closeLabel;
    private OooO00o<o00oO0o> end;

    public CloseAdView(Context context) {
        super(context);
        closeLabel = new TextView(getContext());
        o0000Ooo.OooO0o0(context, "context");
        setPadding(OooOo00.OooO00o(5f), OooOo00.OooO00o(12f), OooOo00.OooO00o(5f), 0);
        ViewGroup.LayoutParams layoutParams = new LayoutParams(OooOo00.OooO00o(50f), ViewGroup.LayoutParams.WRAP_CONTENT);

        closeLabel.setLayoutParams(layoutParams);
        closeLabel.setTextColor(Color.parseColor("#ffffff"));
        closeLabel.setPadding(0, OooOo00.OooO00o(3f), 0, OooOo00.OooO00o(3f));
        closeLabel.setTextSize(10f);
        closeLabel.setGravity(Gravity.CENTER);
        closeLabel.setBackgroundResource(R.drawable.shape_round_gray);
        closeLabel.setText("关闭");
        addView(closeLabel);
    }

    public final OooO00o<o00oO0o> getEnd() {
        return end;
    }

    /**
     * 设置关闭按钮是否可用
     */
    public final void setCloseEnabled(boolean enable) {
        // Only the container's clickable flag changes. The label keeps its own state and gets no
        // listener.
        setClickable(enable);
    }

    /**
     * Stored for callers to read back through getEnd. This class never invokes it.
     */
    public final void setEnd(OooO00o<o00oO0o> onEnd) {
        end = onEnd;
    }
}
