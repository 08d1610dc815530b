/*
 * 编码工具。encode：门户请求签名用的摘要，为 UTF-8 文本的 SHA-256，小写十六进制（64 位）；
 * stand-in 服务端按同样方式校验。numberToString：null 得到 ""，否则为 String.valueOf。
 */
package com.obvovo.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class CodecUtils {

    public static String encode(String s) {
        try {
            // The charset is fixed to UTF-8, so the digest does not depend on the device's default
            // charset.
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                // Masking gives 0 to 255, so every byte prints as exactly two digits; for example,
                // byte -1 prints as ff, and 32 bytes give 64 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String numberToString(Integer number) {
        return number == null ? "" : String.valueOf(number);
    }
}
