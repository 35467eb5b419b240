/*
 * Shows a "+N" count beside a coin icon and, when the helper reports a screen position, launches
 * red-packet icons around that point that fly and shrink onto the coin. The helper receives the
 * main-thread handler, a callback and a position listener; the listener calls showCoins, which
 * calls spawnCoins. The isAnimating flag blocks new runs until a reset posted 1500 ms later clears
 * the overlay layer. That overlay is a full-size FrameLayout created on first use, added to the
 * caller's rootLayout and reused afterwards.
 */
package com.tormeren.gameshell.widget.reward;

import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.chelun.support.clutils.utils.DensityUtils;
import com.zaldelix.zcttl.R;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * 显示红包数量，并播放红包图标飞向金币图标的动画
 */
public final class RedPkgNumberSecView extends FrameLayout {
    private final View mainView;
    private final Handler handler;
    private String numberValue;
    private final TextView numberView;
    private final ImageView coinView;
    private FrameLayout animLayer;
    private FrameLayout rootLayout;
    private boolean isAnimating;
    private RedPkgNumberHelper helper;
    public RedPkgNumberSecView(Context context, FrameLayout rootLayout, LifecycleOwner lifecycleOwner) {
        super(context);
        // Because attachToRoot is true, inflate returns this view, so mainView is the widget
        // itself.
        mainView = LayoutInflater.from(getContext()).inflate(R.layout.widget_red_pkg_number_sec, this, true);
        // The handler is bound to the main looper, so the delayed reset touches views on the UI
        // thread. The helper is given the same handler.
        handler = new Handler(Looper.getMainLooper());
        numberValue = "";
        numberView = mainView.findViewById(R.id.number);
        coinView = mainView.findViewById(R.id.coin);
        this.rootLayout = rootLayout;
        helper = new RedPkgNumberHelper(lifecycleOwner);
        if (helper != null) {
            helper.setHandler(handler);
        }
        if (helper != null) {
            // This callback does nothing but return Unit.
            helper.setCallback(() -> Unit.INSTANCE);
        }
        if (helper != null) {
            // The helper's listener takes a Kotlin Function1, so this local class extends Lambda
            // with arity 1. invoke casts its argument to Pair, and any other type throws
            // ClassCastException.
            final class PositionCallback extends Lambda implements Function1 {
                PositionCallback() {
                    super(1);
                }

                @Override
                public Object invoke(Object value) {
                    onPair((Pair<Integer, Integer>) value);
                    return Unit.INSTANCE;
                }

                public final void onPair(Pair<Integer, Integer> pair) {
                    RedPkgNumberSecView.showCoins(RedPkgNumberSecView.this, pair);
                }
            }
            helper.setListener(new PositionCallback());
        }
    }

    public final void setNumber(String number) {
        // Null or whitespace-only input is ignored and the previous text stays. For example, "5"
        // is shown as "+5".
        if (number != null && !StringsKt.isBlank(number)) {
            numberValue = number;
            numberView.setText("+" + number);
        }
    }

    /**
     * Static bridge that lets the local listener class reach the private spawnCoins.
     */
    public static final void showCoins(RedPkgNumberSecView view, Pair pair) {
        view.spawnCoins(pair);
    }

    private final void spawnCoins(Pair<Integer, Integer> pair) {
        // Positions that arrive during a run are dropped, not queued.
        if (isAnimating) {
            return;
        }
        isAnimating = true;
        // 1500 ms matches the longest flight, which is icon 0. The reset clears leftover icons and
        // allows the next run.
        handler.postDelayed(() -> resetAnimation(RedPkgNumberSecView.this), 1500L);
        // With a non-Activity context nothing is drawn. The flag is already set and the reset
        // already posted, so new runs stay blocked for 1500 ms.
        if (getContext() instanceof Activity) {
            if (animLayer == null) {
                animLayer = new FrameLayout(getContext());
                FrameLayout layer = rootLayout;
                if (layer != null) {
                    layer.addView(animLayer, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
                }
            }
            int[] coinLocation = new int[2];
            // The coin's window position is read once and is the shared target for every icon.
            coinView.getLocationInWindow(coinLocation);
            // Each list holds thirteen dp offsets, but the loop uses only indices 0 to 8. An
            // offset is subtracted from the reported point, so index 1, with (20, 35), starts 20
            // dp left of and 35 dp above it.
            ArrayList<Integer> offsetsX = CollectionsKt.arrayListOf(0, 20, 25, -10, -32, 51, 56, -60, -44, 80, -90, 50, -90);
            ArrayList<Integer> offsetsY = CollectionsKt.arrayListOf(0, 35, -23, 23, -30, 60, -49, 56, -61, 72, 55, -80, -75);
            int i = 0;
            while (true) {
                int next = i + 1;
                ImageView imageView = new ImageView(getContext());
                // The width is fixed at 25 dp; adjustViewBounds lets the height follow the image's
                // aspect ratio.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtils.dp2px(25.0f), FrameLayout.LayoutParams.WRAP_CONTENT);
                imageView.setX(pair.getFirst().intValue() - DensityUtils.dp2px(offsetsX.get(i).intValue()));
                imageView.setY(pair.getSecond().intValue() - DensityUtils.dp2px(offsetsY.get(i).intValue()));
                imageView.setLayoutParams(layoutParams);
                imageView.setAdjustViewBounds(true);
                imageView.setImageResource(R.drawable.img_red_pkg_sec);
                FrameLayout layer = animLayer;
                if (layer != null) {
                    layer.addView(imageView);
                }
                // The index sets this icon's flight time in flyToCoin.
                flyToCoin(imageView, coinLocation, i);
                // The loop returns after index 8, when next becomes 9, so exactly nine icons are
                // added.
                if (next > 8) {
                    return;
                }
                i = next;
            }
        } else {
            return;
        }
    }

    /**
     * Run by the delayed task posted in spawnCoins. It removes any icons still in flight, then
     * clears the flag so the next position can start a run.
     */
    private static final void resetAnimation(RedPkgNumberSecView view) {
        FrameLayout layer = view.animLayer;
        if (layer != null) {
            layer.removeAllViews();
        }
        view.isAnimating = false;
    }

    private final void flyToCoin(final View animView, int[] endXY, int index) {
        // If either coordinate of the coin is zero or negative, the icon is removed at once and
        // does not fly.
        if (endXY[0] <= 0 || endXY[1] <= 0) {
            FrameLayout layer = animLayer;
            if (layer != null) {
                layer.removeView(animView);
                return;
            }
            return;
        }
        // With a single value, each animator goes from the current x or y, set at spawn, to the
        // coin's window coordinate.
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(animView, "x", endXY[0]);
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(animView, "y", endXY[1]);
        // The icons start at twice their size and shrink to normal as they arrive.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(animView, "scaleX", 2.0f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(animView, "scaleY", 2.0f, 1.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(xAnimator, yAnimator, scaleXAnimator, scaleYAnimator);
        // Icon 0 flies for 1500 ms and icon 8 for 700 ms, so higher indices land first.
        animatorSet.setDuration(1500 - (index * 100));
        animatorSet.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animator) {
            }

            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationRepeat(Animator animator) {
            }

            // Each icon removes itself when it lands, so only icons still in flight are left for
            // resetAnimation to clear.
            public void onAnimationEnd(Animator animator) {
                FrameLayout layer;
                layer = RedPkgNumberSecView.this.animLayer;
                if (layer != null) {
                    layer.removeView(animView);
                }
            }
        });
        // Accelerating timing makes each icon start slowly and speed up into the coin.
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.start();
    }
}
