/*
 * Reads the channel name that the channel packing step writes into an APK: the ZIP archive comment
 * (end-of-central-directory record) holds the channel name as UTF-8 text. A missing or unreadable
 * file, or an APK without a comment, gives "", and the caller then falls back to the assets file
 * CHANNEL/channel.xml.
 */
package cn.emagsoftware.gamehall.channelpack.utils;

import java.io.File;
import java.util.zip.ZipFile;

public class ChannelUtils {

    /**
     * 读取apk注释区中的渠道号，读取失败返回空串
     */
    public static String readChannel(File apk) {
        if (apk == null || !apk.isFile()) {
            return "";
        }
        try (ZipFile zip = new ZipFile(apk)) {
            String comment = zip.getComment();
            return comment == null ? "" : comment.trim();
        } catch (Exception e) {
            return "";
        }
    }
}
