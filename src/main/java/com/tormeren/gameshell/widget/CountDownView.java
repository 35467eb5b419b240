/*
 * Shows a seconds countdown in a small label and, when the count reaches zero, switches the label
 * to a close text that can run a callback on click. start stores the end callback and calls
 * refresh. refresh either shows the remaining seconds and posts a CountDownRunnable one second
 * later, or, at zero or below, fires countDownEnd and attaches a click listener. Each posted run
 * calls tick, which decrements secondsLeft and calls refresh again. The countdown is therefore a
 * chain of delayed posts on a main-thread Handler, and onDetachedFromWindow cancels that chain.
 */
package com.tormeren.gameshell.widget;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chelun.support.clutils.utils.DensityUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zaldelix.zcttl.R;

public final class CountDownView extends FrameLayout {
    private final TextView countLabel;
    private Function0<Unit> end;
    private Function0<Unit> countDownEnd;
    /**
     * Whether reaching zero attaches a click listener; defaults to true.
     */
    private boolean clickAfterEnd;
    private final Handler handler;
    /**
     * Starts at 3: start shows 3, then 2, 1 and 0 appear after one, two and three seconds, and at
     * 0 the end branch of refresh runs.
     */
    private int secondsLeft;

    public CountDownView(Context context) {
        super(context);
        clickAfterEnd = true;
        handler = new Handler(Looper.getMainLooper());
        secondsLeft = 3;
        countLabel = new TextView(getContext());
        Intrinsics.checkNotNullParameter(context, "context");
        setPadding(DensityUtils.dp2px(30f), DensityUtils.dp2px(10f), DensityUtils.dp2px(10f), 0);
        setBackgroundColor(Color.WHITE);
        ViewGroup.LayoutParams layoutParams = new LayoutParams(DensityUtils.dp2px(50f), ViewGroup.LayoutParams.WRAP_CONTENT);

        countLabel.setLayoutParams(layoutParams);
        countLabel.setTextColor(Color.parseColor("#ffffff"));
        countLabel.setPadding(0, DensityUtils.dp2px(3f), 0, DensityUtils.dp2px(3f));
        countLabel.setTextSize(10f);
        countLabel.setGravity(Gravity.CENTER);
        countLabel.setBackgroundResource(R.drawable.shape_round_gray);
        countLabel.setText("剩余" + secondsLeft + "秒");
        addView(countLabel);
    }

    public final Function0<Unit> getCountDownEnd() {
        return countDownEnd;
    }

    public final Function0<Unit> getEnd() {
        return end;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping every pending post stops the chain, so no tick runs against a detached view.
        handler.removeCallbacksAndMessages(null);
    }

    private void refresh(Function0<Unit> end) {
        if (secondsLeft <= 0) {
            Function0<Unit> callback = countDownEnd;
            if (callback != null) {
                callback.invoke();
            }

            countLabel.setText("关闭");
            if (clickAfterEnd) {
                // This listener runs the end passed to start, captured now, not any later value of
                // the end field.
                countLabel.setOnClickListener(new OnCountClickListener(end));
            }
        } else {
            countLabel.setText("剩余" + secondsLeft + "秒");
            handler.postDelayed(new CountDownRunnable(end), 1000L);
        }
    }

    // One second has passed: count down and update the label
    private static void tick(CountDownView view, Function0<Unit> end) {
        view.secondsLeft--;
        view.refresh(end);
    }

    public final void setClickAfterEnd(boolean value) {
        // Assigns the flag and, only if it is true and the count is already done, attaches a
        // listener; before zero, refresh attaches one when the count gets there.
        if ((clickAfterEnd = value) && secondsLeft <= 0) {
            countLabel.setOnClickListener(new EndClickListener());
        }

    }

    public final void setCountDownEnd(Function0<Unit> countDownEnd) {
        this.countDownEnd = countDownEnd;
    }

    public final void setEnd(Function0<Unit> end) {
        this.end = end;
    }

    /**
     * Overwrites the end field with onEnd and shows the current count at once, without waiting a
     * second.
     */
    public final void start(Function0<Unit> onEnd) {
        Intrinsics.checkNotNullParameter(onEnd, "end");
        end = onEnd;
        refresh(onEnd);
    }

    private final class CountDownRunnable implements Runnable {

        private final Function0<Unit> end;

        public CountDownRunnable(Function0<Unit> end) {
            this.end = end;
        }

        public void run() {
            CountDownView.tick(CountDownView.this, this.end);
        }
    }

    private static final class OnCountClickListener implements View.OnClickListener {

        private final Function0<Unit> end;

        public OnCountClickListener(Function0<Unit> end) {
            this.end = end;
        }

        @SensorsDataInstrumented
        public final void onClick(View view) {
            this.end.invoke();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    /**
     * Reads the end field at click time, so a later setEnd changes what runs; a null end leaves
     * only the tracking call.
     */
    private final class EndClickListener implements View.OnClickListener {

        @SensorsDataInstrumented
        public final void onClick(View view) {
            Function0<Unit> callback = CountDownView.this.getEnd();
            if (callback != null) {
                callback.invoke();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }
}
