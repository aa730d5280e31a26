/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode under a key and IV fixed at class load.
 * Ciphertext moves as unwrapped Base64. Each call builds a fresh Cipher, and both directions turn
 * any failure into null.
 */
package com.bridetra.alone.ssp.ad;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口数据加解密：AES/CBC/PKCS5Padding，固定 key 与 iv，UTF-8 文本，结果为不换行的 Base64。
 */
public class StringCipher {

    /**
     * The byte length of this string sets the AES key size and must be 16, 24 or 32. Any other
     * length makes every call fail and return null.
     */
    private static final byte[] KEY = "bT7x!q2Lm9#zR4vW".getBytes(StandardCharsets.UTF_8);
    /**
     * CBC needs exactly 16 IV bytes. Otherwise init throws and both methods return null.
     */
    private static final byte[] IV = "k3P@8sYd1&nF6hQe".getBytes(StandardCharsets.UTF_8);

    private static Cipher cipher(int mode) throws Exception {
        // A new instance is made per call because Cipher objects hold state and are not
        // thread-safe.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }

    /**
     * 加密并转成 Base64；失败返回 null
     */
    public static String encryptToBase64(String text) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Base64 解码后解密；输入不是本类加密的结果时返回 null（空串解出空串）
     */
    public static String decryptFromBase64(String base64) {
        try {
            // trim drops surrounding whitespace, such as a trailing newline in a response body,
            // before the Base64 decode.
            byte[] in = Base64.decode(base64.trim(), Base64.NO_WRAP);
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
