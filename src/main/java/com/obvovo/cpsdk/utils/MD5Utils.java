/*
 * 文件 MD5：getFileMD5 返回文件内容的 32 位小写十六进制 MD5，读取失败时返回 null。
 */
package com.obvovo.cpsdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Utils {

    public static String getFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of file, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            // Example: an empty file gives d41d8cd98f00b204e9800998ecf8427e.
            return ObjectUtils.toHex(md.digest());
        } catch (Exception e) {
            Logger.e("MD5Utils", "file md5 fail:" + e.getMessage());
            return null;
        }
    }
}
