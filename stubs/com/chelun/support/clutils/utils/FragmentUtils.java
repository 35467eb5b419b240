// Replacement for the clutils FragmentUtils (also stands for LifecycleUtils.isDestroyed): tells whether
// a fragment is gone.
package com.chelun.support.clutils.utils;

import androidx.fragment.app.Fragment;

public final class FragmentUtils {

    private FragmentUtils() {
    }

    /** True when the fragment is null, not added, detached, being removed, or its activity is gone. */
    public static boolean isDestroyed(Fragment fragment) {
        return fragment == null || !fragment.isAdded() || fragment.isDetached() || fragment.isRemoving()
                || ActivityUtils.isDestroyed(fragment.getActivity());
    }
}
