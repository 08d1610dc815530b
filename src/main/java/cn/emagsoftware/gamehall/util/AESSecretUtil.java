/*
 * 门户请求与回复的加解密。约定：AES/ECB/PKCS5Padding，密钥为设置项 aesKey 的 UTF-8 字节
 * （16 个字符），密文以 android.util.Base64 NO_WRAP 文本传输；无法解密的文本解密得到 null。
 * getSignKey 返回请求签名用的密钥设置项 signKey（见 RequestHeaders）。stand-in 服务端用同样的两个值。
 */
package cn.emagsoftware.gamehall.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every call reads the current aesKey, so a changed setting applies from the next call onward.
 */
public class AESSecretUtil {
    /** 设置项：AES 密钥（16 个字符） */
    public static String aesKey = "obvovo-cpsdk-k16";
    /** 设置项：签名密钥 */
    public static String signKey = "obvovo-sign-k1";

    /**
     * A fresh Cipher is built per call; a key whose UTF-8 form is not 16, 24 or 32 bytes makes
     * init throw, and both callers then return null.
     */
    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"));
        return c;
    }

    public static String encryption(String content) {
        if (content == null) {
            return null;
        }
        try {
            // PKCS5 padding rounds up to whole 16-byte blocks, so a 5-byte input becomes 16 bytes,
            // which is 24 Base64 characters.
            byte[] enc = cipher(Cipher.ENCRYPT_MODE).doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(enc, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public static String decryption(String content) {
        if (content == null) {
            return null;
        }
        try {
            // Bad Base64, a wrong key or bad padding all throw here and end as null.
            byte[] dec = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(content, Base64.NO_WRAP));
            return new String(dec, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSignKey() {
        return signKey;
    }
}
