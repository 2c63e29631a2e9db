package com.eltenix.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppUtils {

    /** True in a debuggable build, whose batches are marked as test data. */
    public static boolean checkFlag(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
