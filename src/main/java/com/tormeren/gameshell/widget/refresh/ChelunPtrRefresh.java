/*
 * Pull-to-refresh container whose header is a PtrDefaultHeader installed by both constructors.
 */
package com.tormeren.gameshell.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 下拉刷新布局：头部是 PtrDefaultHeader（箭头随下拉转动、刷新时旋转）。
 */
public class ChelunPtrRefresh extends PtrFrameLayout {

    public ChelunPtrRefresh(Context context) {
        super(context);
        initHeader();
    }

    public ChelunPtrRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
    }

    /**
     * The header is both the visible header view and a registered UI handler, so it gets
     * pull-position and refresh begin and complete callbacks.
     */
    private void initHeader() {
        PtrDefaultHeader header = new PtrDefaultHeader(getContext());
        setHeaderView(header);
        addPtrUIHandler(header);
    }
}
