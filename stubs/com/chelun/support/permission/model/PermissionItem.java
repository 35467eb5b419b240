// Replacement for the permission library model: one runtime permission by name.
package com.chelun.support.permission.model;

public class PermissionItem {

    private final String permission;

    public PermissionItem(String permission) {
        this.permission = permission;
    }
}
