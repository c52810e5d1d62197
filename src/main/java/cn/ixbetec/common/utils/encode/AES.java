/*
 * Encrypts byte arrays and returns single-line Base64 text; any cipher failure is rethrown as an
 * unchecked exception.
 */
package cn.ixbetec.common.utils.encode;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 密码加密，AES/ECB/PKCS5Padding，结果为Base64，服务端用同一密钥解密
 */
public class AES {

    /**
     * The key's byte length selects the AES variant: these 16 ASCII bytes give AES-128.
     */
    private static final byte[] KEY = "fire-password-k1".getBytes();

    public String encrypt(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            // NO_WRAP keeps the output on one line with no trailing newline.
            return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
