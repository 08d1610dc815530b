/*
 * 游戏更新检查的结果 (MiguUpdateTask 的 data): the resultData of the cpsdk API's /update/check reply,
 * read by Gson. forceUpgradeFlag is true when a newer package must be installed, url is where it is
 * downloaded; when the app is current the server sends forceUpgradeFlag false and an empty url.
 */
package com.obvovo.cpsdk.bean;

public class ApkUpdateBean {
    public boolean forceUpgradeFlag;//是否强制更新
    public String url;//新安装包下载地址
    public int versionCode;//新版本号
    public String versionName;//新版本名

    @Override
    public String toString() {
        return "ApkUpdateBean{forceUpgradeFlag=" + forceUpgradeFlag + ", url='" + url
                + "', versionCode=" + versionCode + ", versionName='" + versionName + "'}";
    }
}
