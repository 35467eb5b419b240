/*
 * Requests one runtime permission through PermissionManager and reduces its four outcomes to one
 * boolean callback. Only onGranted reports true. Denial shows a toast naming label as not
 * obtained. Permanent denial shows a toast pointing to system settings. A cancel reports false
 * with no toast.
 */
package com.tormeren.gameshell.utils;

import android.content.Context;

import com.chelun.libraries.clui.tips.CLToast;
import com.chelun.support.permission.PermissionManager;
import com.chelun.support.permission.listener.PermissionListener;
import com.chelun.support.permission.model.PermissionItem;

import java.util.List;

/**
 * 申请单个运行时权限；被拒绝时用 label（如“相机权限”）提示用户。
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * The single permission is wrapped in a one-element array; context is used both for the
     * request and for the denial toasts.
     */
    public static void requestPermission(Context context, String permission, String label, Callback callback) {
        PermissionManager.request(context, new String[]{permission}, new PermissionListener() {
            @Override
            public void onCancel() {
                callback.onResult(false);
            }

            @Override
            public void onPermanentlyDenied(List<PermissionItem> deniedList) {
                CLToast.show(context, "请在系统设置中开启" + label);
                callback.onResult(false);
            }

            @Override
            public void onDenied(List<PermissionItem> deniedList) {
                CLToast.show(context, "未获得" + label);
                callback.onResult(false);
            }

            @Override
            public void onGranted(List<PermissionItem> allowedList) {
                callback.onResult(true);
            }
        });
    }

    public interface Callback {
        void onResult(boolean isGranted);
    }
}
