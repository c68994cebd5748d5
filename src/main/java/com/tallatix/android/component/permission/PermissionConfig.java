/*
 * Maps request codes to the PermissionItem that PermissionDialog shows: a display name, a
 * description line and the manifest permission whose grant is checked.
 */
package com.tallatix.android.component.permission;

import android.Manifest;
import android.util.SparseArray;

import com.tallatix.android.component.permission.model.PermissionItem;

public class PermissionConfig {
    /**
     * Codes 101 to 104 serve only as keys into PERMISSIONS. Protected access lets
     * PermissionDialog, in the same package, read them.
     */
    protected static final int REQUEST_PHONE_STATE = 101;
    protected static final int REQUEST_STORAGE = 102;
    protected static final int REQUEST_CAMERA = 103;
    protected static final int REQUEST_WRITE_SETTINGS = 104;

    /**
     * Filled once, in the instance initializer of an anonymous SparseArray subclass.
     */
    protected static final SparseArray<PermissionItem> PERMISSIONS = new SparseArray<PermissionItem>() {
        {
            put(REQUEST_STORAGE, new PermissionItem("存储权限",
                    "-下载书籍文件，降低流量消耗", Manifest.permission.WRITE_EXTERNAL_STORAGE));
            put(REQUEST_PHONE_STATE, new PermissionItem("手机电话权限", "-检验IMEI码，保证账号安全，防止账号被盗", android.Manifest.permission.READ_PHONE_STATE));

            put(REQUEST_CAMERA, new PermissionItem("相机权限", "-修改用户头像", Manifest.permission.CAMERA));
            put(REQUEST_WRITE_SETTINGS, new PermissionItem("写入系统设置权限", "-修改屏幕关闭时间", Manifest.permission.WRITE_SETTINGS));
        }
    };
}
