/*
 * Checks purchase signatures on the device with an RSA public key. verifyPurchase rejects empty
 * input, builds the key with generatePublicKey and passes it to verify, which checks the signature
 * over the signed data. Bad signature encoding and key or signature failures return false. A key
 * that cannot be parsed as X.509 surfaces as an IOException instead.
 */
package com.fenvabex.googlemax;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Security-related methods for verifying purchase signatures on the device.
 */
public class Security {
    private static final String LOG_TAG = "FENVABEX_GP_IAB";
    // 密钥工厂算法
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    // 签名算法
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * 从 base64 编码的公钥字符串生成一个PublicKey 实例验证
     *
     * @param encodedPublicKey Base64编码的公钥 RSA
     * @throws IOException
     */
    public static PublicKey generatePublicKey(String encodedPublicKey) throws IOException {
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which is not
            // caught here and reaches the caller.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            // The decoded bytes must be an X.509 SubjectPublicKeyInfo encoding; anything else
            // raises InvalidKeySpecException, which becomes a logged IOException.
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // "RSA" should always be available
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;
            Log.e(LOG_TAG, msg);
            throw new IOException(msg);
        }
    }

    /**
     * 验证给定签名数据字符串和签名的RSA公钥。返回 true 如果签名正确，假如反之
     *
     * @param publicKey  与应用程序开发人员帐户关联的公钥
     * @param signedData 签名数据字符串 （包含purchase，sign）
     * @param signature  base64 编码签名
     */
    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            // A signature that is not valid Base64 yields false rather than an exception.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "Base64 decoding failed.");
            return false;
        }
        try {
            // 签名算法
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // getBytes uses the platform default charset, UTF-8 on Android, so the bytes checked
            // are the string's encoding in that charset.
            sig.update(signedData.getBytes());
            if (!sig.verify(signatureBytes)) {
                Log.w(LOG_TAG, "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            // "RSA" 应该一直有的
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            Log.w(LOG_TAG, "Invalid key specification.");
        } catch (SignatureException e) {
            Log.w(LOG_TAG, "Signature exception.");
        }
        // Reached only after an InvalidKeyException or SignatureException. Both are logged and
        // reported as a failed verification.
        return false;
    }

    /**
     * 验证购买信息
     *
     * @param base64PublicKey Base64 编码的公钥
     * @param signedData      签名数据字符串 （包含purchase，sign）
     * @param signature       base64 编码签名
     * @throws IOException
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        // TextUtils.isEmpty is true for null or zero length, so a missing key, data or signature
        // returns false before any key parsing.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            Log.w(LOG_TAG, "Purchase verification failed: missing data.");
            return false;
        }

        PublicKey key = generatePublicKey(base64PublicKey);
        return verify(key, signedData, signature);
    }
}
