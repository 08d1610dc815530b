/*
 * Holds the application context set by init; getAppContext throws a NullPointerException with a
 * message when init was never called.
 */
package com.obvovo.util;

import android.content.Context;

import java.util.Objects;
import java.util.regex.Pattern;

/**
 * application context
 */
public final class AppContext {

    public static Context appContext;

    /**
     * Matches strings made only of the digits 2 to 9, including the empty string.
     */
    public static Pattern digitPattern = Pattern.compile("^[2-9]*$");

    public static Context getAppContext() {
        return Objects.requireNonNull(appContext, "please initsdk first");
    }

    public static void init(Context context) {
        AppContext.appContext = context.getApplicationContext();
    }
}
