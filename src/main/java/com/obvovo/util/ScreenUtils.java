/*
 * Returns the current display size in pixels from the application resources' DisplayMetrics; both
 * calls need AppContext.init to have run first.
 */
package com.obvovo.util;

import android.util.DisplayMetrics;

public final class ScreenUtils {

    public static int getScreenWidth() {
        DisplayMetrics dm = AppContext.getAppContext().getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics dm = AppContext.getAppContext().getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
