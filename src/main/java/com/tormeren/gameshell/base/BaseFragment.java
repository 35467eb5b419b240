/*
 * Base fragment that keeps its host activity from attach to detach and creates one CLPhotoMaster
 * on first use, for picking or taking photos. Photo results arrive in onActivityResult, which
 * hands them to that photo master. Its callbacks then reach the fragment only if the subclass
 * implements CommonBrowserActivity.FragmentCallback; otherwise they are dropped. getPhotoMaster
 * must have been called before the activity result comes in, or the result goes unhandled.
 */
package com.tormeren.gameshell.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.tormeren.gameshell.web.CommonBrowserActivity;
import com.chelun.support.photomaster.CLPhotoMaster;

import java.util.List;

/**
 * Fragment 基类：保存宿主 Activity，提供选图/拍照（结果交给 CommonBrowserActivity.FragmentCallback）。
 */
public class BaseFragment extends Fragment {

    /**
     * Set only when the attach context is an Activity and cleared on detach, so subclasses must
     * check it for null.
     */
    protected Activity host;

    private CLPhotoMaster photoMaster;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            host = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    /** True when the fragment can no longer show anything: not added, detached, removing, or its activity is gone. */
    public boolean isInactive() {
        // host is tested first, so host.isFinishing() never runs on null.
        return host == null || !isAdded() || isDetached() || isRemoving() || host.isFinishing();
    }

    /** Back press handled by the fragment; false lets the activity handle it. */
    public boolean onBackPressed() {
        return false;
    }

    public CLPhotoMaster getPhotoMaster() {
        if (photoMaster == null) {
            photoMaster = new CLPhotoMaster(this, new CLPhotoMaster.Callback() {
                @Override
                public void onPhotos(List<String> paths) {
                    CommonBrowserActivity.FragmentCallback callback = fragmentCallback();
                    if (callback != null) {
                        callback.onImagesLoaded(paths);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    CommonBrowserActivity.FragmentCallback callback = fragmentCallback();
                    if (callback != null) {
                        callback.onImagesError(t);
                    }
                }

                @Override
                public void onCancel() {
                    CommonBrowserActivity.FragmentCallback callback = fragmentCallback();
                    if (callback != null) {
                        // A cancelled pick is reported as a reload request, not as an error.
                        callback.onReloadRequested();
                    }
                }
            });
        }
        return photoMaster;
    }

    // The page that takes the photo results (BrowserFragment, in CommonBrowserActivity or AppActivity).
    private CommonBrowserActivity.FragmentCallback fragmentCallback() {
        if (this instanceof CommonBrowserActivity.FragmentCallback) {
            return (CommonBrowserActivity.FragmentCallback) this;
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that arrives before any getPhotoMaster call reaches no photo master.
        if (photoMaster != null) {
            photoMaster.handleResult(requestCode, resultCode, data);
        }
    }
}
