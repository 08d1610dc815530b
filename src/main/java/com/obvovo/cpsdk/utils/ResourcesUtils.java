/*
 * 按名字查找本应用的资源 id（布局、控件 id），找不到时为 0。
 */
package com.obvovo.cpsdk.utils;

import android.content.Context;

public class ResourcesUtils {

    /**
     * Looks up the name at run time in the context's own package; a missing name gives 0.
     */
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    /**
     * Same lookup with resource type "id", so it finds view ids declared in layouts.
     */
    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
