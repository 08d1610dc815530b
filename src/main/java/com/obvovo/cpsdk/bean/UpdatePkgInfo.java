/*
 * 更新包信息: where the update package of an ApkUpdateBean is downloaded to. The file goes into the
 * app's external Download folder when there is external storage, else into files/download, named
 * update_<versionCode>.apk.
 */
package com.obvovo.cpsdk.bean;

import android.app.Activity;
import android.os.Environment;

import com.obvovo.cpsdk.utils.FileUtil;

import java.io.File;

public class UpdatePkgInfo {
    public String url;//下载地址
    public String versionName;
    public String downloadDir;//下载目录
    public String fileName;//安装包文件名

    public UpdatePkgInfo(Activity activity, ApkUpdateBean bean) {
        url = bean.url;
        versionName = bean.versionName;
        File dir = FileUtil.isExistSDcard() ? activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) : null;
        if (dir == null) dir = new File(activity.getFilesDir(), "download");
        downloadDir = dir.getAbsolutePath();
        fileName = "update_" + bean.versionCode + ".apk";
    }

    public File getApkFile() {
        return new File(downloadDir, fileName);
    }
}
