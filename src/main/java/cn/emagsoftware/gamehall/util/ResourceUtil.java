/*
 * Looks resources up by name in the host app's package through the context that AppContext.init
 * stored (ObvoVoSdk.init), so the SDK's layouts, ids, styles and mipmaps are found wherever the
 * host merged them. A name that is not found gives 0.
 */
package cn.emagsoftware.gamehall.util;

import android.content.Context;

import com.obvovo.util.AppContext;

public class ResourceUtil {

    public static int getIdentifier(String name, String type) {
        Context context = AppContext.getAppContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getStyleId(String name) {
        return getIdentifier(name, "style");
    }

    public static int getMipmapId(String name) {
        return getIdentifier(name, "mipmap");
    }
}
