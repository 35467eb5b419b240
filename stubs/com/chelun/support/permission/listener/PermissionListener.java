// Replacement for the permission library listener: the outcome of PermissionManager.request.
package com.chelun.support.permission.listener;

import com.chelun.support.permission.model.PermissionItem;

import java.util.List;

public interface PermissionListener {

    /** The request was interrupted without an answer. */
    void onCancel();

    /** Some permissions were denied with "don't ask again". */
    void onPermanentlyDenied(List<PermissionItem> deniedList);

    /** Some permissions were denied (or could not be asked for). */
    void onDenied(List<PermissionItem> deniedList);

    /** Every requested permission is granted. */
    void onGranted(List<PermissionItem> allowedList);
}
