/*
 * A pull-to-refresh header that turns an arrow image in step with the drag and spins it while a
 * refresh runs. onUIPositionChange sets an absolute rotation in proportion to the pull distance.
 * onUIRefreshBegin starts the endless spin from whatever angle the pull left behind.
 * onUIRefreshComplete fades the arrow out while it keeps spinning, then stops the spin and
 * restores full alpha and zero rotation so the next pull starts from a visible, upright arrow. One
 * rotate animator is built in initView and reused for every refresh.
 */
package com.tormeren.gameshell.widget.refresh;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.zaldelix.zcttl.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class PtrDefaultHeader extends FrameLayout implements PtrUIHandler {

    private View headView; //刷新视图

    private ImageView arrowView;//箭头视图

    private ObjectAnimator rotateAnimator; //箭头旋转动画

    public PtrDefaultHeader(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // With a non-null root, inflate attaches the layout to this header and returns the header
        // itself, so headView is this view.
        headView = LayoutInflater.from(context).inflate(R.layout.widget_list_pull_refresh_headview, this);
        arrowView = headView.findViewById(R.id.xlistview_header_arrow);
        // The single end value is only a placeholder. onUIRefreshBegin replaces the values before every
        // start. Linear timing with infinite repeats gives a steady spin of one turn per second.
        rotateAnimator = ObjectAnimator.ofFloat(arrowView, "rotation", 1f).setDuration(1000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        // The fade takes 600 ms, and the spin keeps running during it, so the arrow turns while it
        // disappears.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(arrowView, "alpha", 1, 0).setDuration(600);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The spin is cancelled only after the fade ends. Restoring alpha 1 and rotation 0
                // undoes both animations, so the arrow is visible again when the next pull begins.
                rotateAnimator.cancel();
                ViewCompat.setAlpha(arrowView, 1);
                ViewCompat.setRotation(arrowView, 0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        float currentAngle = ViewCompat.getRotation(arrowView);
        // The spin starts from the current angle so it picks up where the pull left it without a
        // jump. For example, a pull ending at 432° spins from 432° to 791° on each repeat.
        rotateAnimator.setFloatValues(currentAngle, currentAngle + 359f);
        rotateAnimator.start();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        int offsetToRefresh = frame.getOffsetToRefresh();
        int currentPosY = ptrIndicator.getCurrentPosY();
        // Multiplying by 1.0f forces float division. Reaching the refresh offset gives 1.0 and one
        // full turn. For example, 50 px of a 100 px offset gives 0.5, which is 180°.
        float percent = 1.0f * currentPosY / offsetToRefresh;
        float currentAngle = 360f * percent * 1.0f;
        float nextAngle;

        nextAngle = currentAngle;

        ViewCompat.setRotation(arrowView, nextAngle);
    }

    /**
     * Only the drawable changes; every animator still targets the same arrowView.
     */
    public void setRefreshImg(int resResId) {
        arrowView.setImageResource(resResId);
    }
}
