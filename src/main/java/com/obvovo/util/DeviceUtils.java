/*
 * Static helpers for device and package identifiers, all resolved through AppContext, so
 * AppContext.init must run first. The Android ID and the device ID are each looked up once and
 * cached in static fields with a loaded flag. Later calls return the cached value without querying
 * the system again.
 */
package com.obvovo.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public final class DeviceUtils {

    /**
     * the android id
     */
    public static String androidId = "";

    /**
     * whether the android id loaded
     */
    public static boolean androidIdLoaded = false;

    /**
     * the imei code
     */
    public static String deviceId = "000000000000";
    /**
     * whether the imei id loaded
     */
    public static boolean deviceIdLoaded = false;

    /**
     * get the android id
     *
     * @return android id
     */
    public static String getAndroidId() {
        if (androidIdLoaded) {
            return androidId;
        } else {
            androidId = Settings.Secure.getString(AppContext.getAppContext()
                    .getContentResolver(), Settings.System.ANDROID_ID);
            // The flag is set after the first lookup whatever value came back, so that value, null
            // included, is returned from then on.
            androidIdLoaded = true;
            return androidId;
        }
    }

    public static String getDeviceId() {
        if (deviceIdLoaded) {
            return deviceId;
        } else {
            // Any exception leaves the preset default in deviceId; the flag is set afterwards
            // anyway, so a failed lookup is never retried.
            try {
                deviceId = ((TelephonyManager) AppContext.getAppContext()
                        .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (Exception e) {
                // ignore
            }
            deviceIdLoaded = true;
            return deviceId;
        }
    }

    /**
     * 获取指定应用包名的版本号
     *
     * @param appPkgName 应用包名
     * @return 版本号
     */
    public static String getVersionName(String appPkgName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = AppContext.getAppContext().getPackageManager()
                    .getPackageInfo(appPkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        if (packageInfo != null) {
            return packageInfo.versionName;
        }
        return null;
    }

    /**
     * 获取本应用的版本号
     *
     * @return 本应用的版本号
     */
    public static String getAppVersionName() {
        return getVersionName(AppContext.getAppContext().getPackageName());
    }

}
