/*
 * Computes the MD5 of a string's bytes in the platform default charset and returns it as 32
 * lowercase hex characters, or "" if MD5 is unavailable.
 */
package com.solretix.coloringbook.ids;

import androidx.annotation.NonNull;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    @NonNull
    private static String md5(@NonNull final MessageDigest algorithm) {
        // Signum 1 reads the digest as positive, and toString(16) drops leading zeros, so the loop
        // pads back to 32. For example, a digest starting 0x00 0x0f gives 29 characters and gets
        // three zeros.
        final String s = new BigInteger(1, algorithm.digest()).toString(16);
        final StringBuilder sBuilder = new StringBuilder();
        for (int i = 0; i < 32 - s.length(); i++) {
            sBuilder.append('0');
        }
        sBuilder.append(s);
        return sBuilder.toString();
    }

    public static String md5FromString(final String s) {
        try {
            final MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.update(s.getBytes());
            return md5(algorithm);
        } catch (NoSuchAlgorithmException ignored) {
        }
        return "";
    }
}
