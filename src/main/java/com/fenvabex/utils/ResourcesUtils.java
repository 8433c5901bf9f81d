package com.fenvabex.utils;

import com.fenvabex.MyApplication;

public final class ResourcesUtils {

    /**
     * The id of the app's resource with this name and type ("drawable", "string"...); 0 when there
     * is none.
     */
    public static int findIdByResName(String name, String type) {
        MyApplication application = MyApplication.getInstance();
        return application.getResources().getIdentifier(name, type, application.getPackageName());
    }
}
