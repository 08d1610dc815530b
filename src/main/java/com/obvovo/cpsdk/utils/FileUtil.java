/*
 * 文件工具：isExistSDcard 判断外部存储是否已挂载。
 */
package com.obvovo.cpsdk.utils;

import android.os.Environment;

public class FileUtil {

    /**
     * True only in the MEDIA_MOUNTED state; a read-only mount counts as absent.
     */
    public static boolean isExistSDcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
