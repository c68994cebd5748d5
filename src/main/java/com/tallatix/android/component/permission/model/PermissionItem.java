/*
 * Holds one permission entry: the display name and description that PermissionDialog shows, and
 * the manifest permission string it checks for a grant.
 */
package com.tallatix.android.component.permission.model;

public class PermissionItem {
    private String name;
    private String description;
    private String permission;

    public PermissionItem(String name, String description, String permission) {
        this.name = name;
        this.description = description;
        this.permission = permission;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPermission() {
        return permission;
    }

    /**
     * Instances live in the static PermissionConfig map, so changing a field here affects every
     * later dialog.
     */
    public void setPermission(String permission) {
        this.permission = permission;
    }
}
