package com.galdano.sdk.helpers;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * The developer payload sent with a Google Play purchase: a fresh nonce and a digest that binds it
 * to the product id, so the payload that comes back can be checked against the product bought.
 */
public class EncryptionHelper {

    public static String getEncryptedToken(String productId) {
        String nonce = UUID.randomUUID().toString();
        return nonce + "." + digest(nonce, productId);
    }

    public static boolean validateEncryptedToken(String productId, String token) {
        if (productId == null || token == null || token.indexOf('.') < 0) {
            return false;
        }
        String nonce = token.substring(0, token.indexOf('.'));
        return token.equals(nonce + "." + digest(nonce, productId));
    }

    private static String digest(String nonce, String productId) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((nonce + "|" + productId).getBytes("UTF-8"));
            return Base64.encodeToString(hash, Base64.NO_WRAP | Base64.URL_SAFE);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
