/*
 * Helpers for network payloads: a JSON body built from raw bytes, and a hex-encoded HMAC-SHA256 of
 * data under a given key.
 */
package com.raltatia.datacollection.utils;

import h.b0;
import h.v;

import i.h_2;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class NetworkUtils {

    public static b0 jsonBody(byte[] data) {
        return b0.c(v.d("application/json; charset=utf-8"), data);
    }

    public static String hmacSha256Hex(byte[] dataToMac, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            byte[] baseKey = h_2.c(key).r();
            SecretKeySpec hmacKey = new SecretKeySpec(baseKey, "HmacSHA256");
            mac.init(hmacKey);
            // The 32-byte MAC becomes 64 uppercase hex characters; either caught failure returns
            // an empty string instead.
            return new String(toHex(mac.doFinal(dataToMac)));
        } catch (NoSuchAlgorithmException e) {
            return "";
        } catch (InvalidKeyException e) {
            return "";
        }
    }


    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    public static char[] toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps a negative byte into 0 to 255, so byte -1 gives 255 and the
            // output "FF".
            int byt = (int)(( bytes[i]) & 0xFF);
            chars[i * 2] = HEX_DIGITS[byt >>> 4];
            // High nibble first: 0xA7 becomes 'A' then '7'.
            chars[i * 2 + 1] = HEX_DIGITS[byt & 0x0F];
        }
        return chars;
    }
}
