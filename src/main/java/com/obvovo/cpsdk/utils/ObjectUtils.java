/*
 * 对象与字符串工具：MD5 返回 UTF-8 文本的 32 位小写十六进制 MD5（CommNetTask 的签名）。
 */
package com.obvovo.cpsdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class ObjectUtils {

    /**
     * Example: "abc" gives 900150983cd24fb0d6963f7d28e17f72. A null s throws inside the try and
     * gives an empty string.
     */
    public static String MD5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // & 0xff makes the byte unsigned, so -1 prints as ff, and %02x pads 0x0a to 0a.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
