// Replacement for the permission library: checks runtime permissions and asks for the missing ones
// through a headless fragment of the FragmentActivity.
package com.chelun.support.permission;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.chelun.support.permission.listener.PermissionListener;
import com.chelun.support.permission.model.PermissionItem;

import java.util.ArrayList;
import java.util.List;

public final class PermissionManager {

    private static final String TAG = "cl_permission_request";

    private PermissionManager() {
    }

    /**
     * All granted already: onGranted. Otherwise the missing ones are asked for when the context is a
     * FragmentActivity; without one to ask from, onDenied lists them.
     */
    public static void request(Context context, String[] permissions, PermissionListener listener) {
        List<PermissionItem> granted = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(new PermissionItem(permission));
            } else {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onGranted(granted);
            return;
        }
        Activity activity = findActivity(context);
        if (activity instanceof FragmentActivity) {
            FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
            if (!manager.isStateSaved()) {
                RequestFragment fragment = new RequestFragment();
                fragment.permissions = permissions;
                fragment.listener = listener;
                manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
                return;
            }
        }
        List<PermissionItem> denied = new ArrayList<>();
        for (String permission : missing) {
            denied.add(new PermissionItem(permission));
        }
        listener.onDenied(denied);
    }

    private static Activity findActivity(Context context) {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        return null;
    }

    /** Asks for the permissions once, reports the answer and removes itself. */
    public static class RequestFragment extends Fragment {

        private static final int REQUEST_CODE = 0x4c;

        String[] permissions;

        PermissionListener listener;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (listener == null) {
                // Restored after recreation: nobody waits for the answer any more.
                removeSelf();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] requested,
                                               @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || listener == null) {
                return;
            }
            PermissionListener callback = listener;
            listener = null;
            removeSelf();
            if (grantResults.length == 0) {
                callback.onCancel();
                return;
            }
            List<PermissionItem> granted = new ArrayList<>();
            List<PermissionItem> denied = new ArrayList<>();
            boolean permanently = false;
            for (int i = 0; i < requested.length && i < grantResults.length; i++) {
                PermissionItem item = new PermissionItem(requested[i]);
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(item);
                } else {
                    denied.add(item);
                    Activity activity = getActivity();
                    if (activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, requested[i])) {
                        permanently = true;
                    }
                }
            }
            if (denied.isEmpty()) {
                callback.onGranted(granted);
            } else if (permanently) {
                callback.onPermanentlyDenied(denied);
            } else {
                callback.onDenied(denied);
            }
        }

        private void removeSelf() {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
