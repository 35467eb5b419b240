/*
 * Builds a fixed close label: a FrameLayout padded on the top and sides that wraps one centred
 * white TextView on a rounded gray drawable. The end callback is only held for callers through
 * getEnd and setEnd, and setCloseEnabled toggles whether the frame itself, not the label, takes
 * clicks.
 */
package com.tormeren.gameshell.widget;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chelun.support.clutils.utils.DensityUtils;
import com.zaldelix.zcttl.R;

/**
 * 关闭广告控件
 */
public final class CloseAdView extends FrameLayout {
    private final TextView closeLabel;
    private Function0<Unit> end;

    public CloseAdView(Context context) {
        super(context);
        closeLabel = new TextView(getContext());
        Intrinsics.checkNotNullParameter(context, "context");
        setPadding(DensityUtils.dp2px(5f), DensityUtils.dp2px(12f), DensityUtils.dp2px(5f), 0);
        // The label is 50dp wide and as tall as its text plus the 3dp of padding set above and
        // below it.
        ViewGroup.LayoutParams layoutParams = new LayoutParams(DensityUtils.dp2px(50f), ViewGroup.LayoutParams.WRAP_CONTENT);

        closeLabel.setLayoutParams(layoutParams);
        closeLabel.setTextColor(Color.parseColor("#ffffff"));
        closeLabel.setPadding(0, DensityUtils.dp2px(3f), 0, DensityUtils.dp2px(3f));
        closeLabel.setTextSize(10f);
        closeLabel.setGravity(Gravity.CENTER);
        closeLabel.setBackgroundResource(R.drawable.shape_round_gray);
        closeLabel.setText("关闭");
        addView(closeLabel);
    }

    public final Function0<Unit> getEnd() {
        return end;
    }

    /**
     * 设置关闭按钮是否可用
     */
    public final void setCloseEnabled(boolean enable) {
        // Only the frame's clickable flag changes; the label's own state is left as it is.
        setClickable(enable);
    }

    public final void setEnd(Function0<Unit> onEnd) {
        end = onEnd;
    }
}
