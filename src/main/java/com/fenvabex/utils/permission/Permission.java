package com.fenvabex.utils.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import java.util.ArrayList;
import java.util.List;

public final class Permission {

    /**
     * Readable names of the permissions, each once: the system's label, or the permission's
     * last name part when the system has none.
     */
    public static List<String> transformText(Context context, List<String> permissions) {
        PackageManager pm = context.getPackageManager();
        List<String> names = new ArrayList<>();
        for (String permission : permissions) {
            String name;
            try {
                PermissionInfo info = pm.getPermissionInfo(permission, 0);
                name = String.valueOf(info.loadLabel(pm));
            } catch (PackageManager.NameNotFoundException e) {
                name = permission.substring(permission.lastIndexOf('.') + 1);
            }
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }
}
