package com.tormeren.gameshell.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tormeren.gameshell.activity.BaseActivity;
import com.tormeren.gameshell.base.BaseFragment;
import com.zaldelix.zcttl.R;

import java.util.List;

/**
 * 通用浏览器页：在 container 中放一个 BrowserFragment，intent 的 extras 就是它的参数
 * （news_url、news_title、extra_type、extra_jump、extra_inject_js ...）。
 */
public class CommonBrowserActivity extends BaseActivity {

    public static void start(Context context, Intent intent) {
        // setClass replaces any component already on the intent; its extras are kept.
        intent.setClass(context, CommonBrowserActivity.class);
        // Starting an activity from a non-activity context needs NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_browser_host;
    }

    @Override
    protected void init() {
        // After recreation the manager restores the fragment itself; adding another would stack a
        // second page.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            // getExtras may be null when the intent carries no extras.
            BrowserFragment fragment = BrowserFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The page goes back first; only when it has nothing to go back to does the activity close.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Only a BaseFragment page can take the back press.
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Results of the photo picker for the page: the picked photos' paths, a failure, or a cancel
     * (the page then drops what it was waiting for).
     */
    public interface FragmentCallback {
        void onImagesLoaded(@NonNull List<String> selectPhotos);

        void onImagesError(@Nullable Throwable error);

        void onReloadRequested();
    }
}
