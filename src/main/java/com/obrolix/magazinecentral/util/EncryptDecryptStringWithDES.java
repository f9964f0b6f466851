/*
 * Encrypts a string with single DES in ECB mode with PKCS5 padding and the fixed key, then
 * Base64-encodes the bytes URL-safe on one line; any failure is printed and yields null. Padding
 * fills out the last 8-byte block, so a 13-byte text becomes 16 cipher bytes and 24 Base64
 * characters.
 */
package com.obrolix.magazinecentral.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class EncryptDecryptStringWithDES {

    private static final String DES_KEY = "DES_KEY8"; // 8 bytes = 64-bit DES key

    public String getEncryptedString(String clearText) {
        try {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(DES_KEY.getBytes("UTF-8"))));
            // URL-safe text, as it goes into the query as it is
            return Base64.encodeToString(cipher.doFinal(clearText.getBytes("UTF-8")), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
