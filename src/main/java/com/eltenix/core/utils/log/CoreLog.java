/*
 * Debug logging; String.valueOf turns a null message, such as a null exception message, into the
 * text "null".
 */
package com.eltenix.core.utils.log;

import android.util.Log;

public class CoreLog {

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
