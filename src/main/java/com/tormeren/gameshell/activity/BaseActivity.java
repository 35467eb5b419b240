/*
 * Base class for the app's screens that fixes the setup order in onCreate. beforeCreate runs
 * before the platform onCreate; then the layout from getLayoutId is set, the toolbar with id
 * navigationBar is found and wired to finish the screen, and an optional local broadcast receiver
 * is registered. Last come init and afterCreate. Subclasses opt into broadcasts by filling the
 * shared IntentFilter in registerReceiver and returning true, and they then get each intent in
 * onReceiveBroadcast. onDestroy cancels the tips and unregisters the receiver, and onPause hides
 * the keyboard.
 */
package com.tormeren.gameshell.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tormeren.gameshell.CustomApplication;
import com.tormeren.gameshell.analytics.BackPressGuard;
import com.chelun.libraries.clui.NoStatusBarActivity;
import com.chelun.libraries.clui.tips.ActivityTips;
import com.chelun.libraries.clui.toolbar.ClToolbar;
import com.chelun.support.clutils.utils.PageTracker;
import com.chelun.support.clutils.utils.StatusBarUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.zaldelix.zcttl.R;

/**
 * Activity 基类
 */
public abstract class BaseActivity extends NoStatusBarActivity implements View.OnClickListener {

    /**
     * Created with no looper argument, so it is bound to the looper of the thread that constructs
     * the activity.
     */
    protected final Handler handler = new Handler();

    protected ClToolbar toolbar;

    protected ActivityTips tips;

    protected LocalBroadcastManager localBroadcastManager;

    /**
     * Passed to registerReceiver(IntentFilter) for subclasses to fill, then used to register the
     * receiver.
     */
    private IntentFilter intentFilter = new IntentFilter();

    static {
        // Runs once when the class loads, before any subclass inflates a layout, so vector
        // drawables from resources work in every screen.
        if (!AppCompatDelegate.isCompatVectorFromResourcesEnabled()) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }

    protected View getFocusedView() {
        return getCurrentFocus();
    }

    public ClToolbar getToolbar() {
        return toolbar;
    }

    /**
     * Does nothing when no view has focus, because the window token is taken from the focused
     * view.
     */
    protected void hideKeyboard() {
        View focusedView = getFocusedView();
        if (null != focusedView) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    public final boolean isImmersiveMode() {
        return StatusBarUtil.isImmersive(this);
    }

    public void showKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // BackPressGuard decides whether the screen simply finishes or the default back handling
        // runs.
        if (BackPressGuard.shouldFinish()) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Called before super.onCreate, so a subclass can act before the platform sets up the
        // activity and before any content view exists.
        beforeCreate();

        super.onCreate(savedInstanceState);
        PageTracker.setCurrentPage(getClass().getSimpleName());
        int layoutId = getLayoutId();
        // A layout id of 0 skips setContentView, and the toolbar lookup below then finds nothing
        // unless the subclass set a view itself.
        if (layoutId != 0) {
            setContentView(layoutId);
        }

        CustomApplication application = (CustomApplication) getApplication();

        tips = new ActivityTips(this);

        toolbar = findViewById(R.id.navigationBar);

        // The toolbar is optional, and layouts without navigationBar leave it null.
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(this::onNavigationClick);
        }

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The receiver is registered only if the subclass returns true after adding actions to the
        // filter.
        if (registerReceiver(intentFilter)) {
            localBroadcastManager.registerReceiver(receiver, intentFilter);
        }

        // Runs after tips, toolbar and receiver are ready, so subclasses can use them in init.
        init();

        afterCreate(savedInstanceState);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            onReceiveBroadcast(intent);
        }
    };

    /**
     * Lets a subclass stop broadcasts early; onDestroy unregisters again regardless.
     */
    protected void unregisterReceiver() {
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(receiver);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    protected abstract int getLayoutId();

    protected void beforeCreate() {
    }

    protected boolean registerReceiver(IntentFilter filter) {
        return false;
    }

    protected void afterCreate(Bundle savedInstanceState) {
    }

    protected abstract void init();

    protected void onReceiveBroadcast(Intent intent) {
    }

    @SensorsDataInstrumented
    private void onNavigationClick(View view) {
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onDestroy() {
        try {
            // Any exception from cancelling tips is swallowed, so the receiver is still
            // unregistered and super.onDestroy still runs.
            if (tips != null) {
                tips.cancel();
            }
        } catch (Exception e) {
        }
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(receiver);
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Hides the keyboard before super.onPause, while the focused view still holds its window
        // token.
        hideKeyboard();
        super.onPause();
        OooO0oO.OooO00o.OooO00o.OooO00o.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        OooO0oO.OooO00o.OooO00o.OooO00o.onResume(this);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title goes only to the toolbar and super is not called, so a screen without a
        // toolbar drops it.
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }
}
