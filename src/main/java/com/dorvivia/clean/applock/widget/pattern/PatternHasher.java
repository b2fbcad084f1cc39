/*
 * Turns a drawn pattern into a storable hash. toBytes maps each cell to column plus three times
 * row, in drawing order, and hashPattern Base64-encodes the SHA-1 digest of those bytes. The same
 * cells drawn in a different order give a different hash.
 */
package com.dorvivia.clean.applock.widget.pattern;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public final class PatternHasher {
    public static byte[] toBytes(List<CustomPatternView.CustomPatternCell> list) {
        int size = list.size();
        byte[] bytes = new byte[size];

        for (int i = 0; i < size; i++) {
            CustomPatternView.CustomPatternCell cell = list.get(i);
            bytes[i] = (byte) (cell.column + 3 * cell.row);
        }
        return bytes;
    }

    private static byte[] sha1(byte[] input) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] digest = md.digest(input);
            return digest;
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to support SHA-1, so this branch is not expected to
            // run in practice.
            throw new RuntimeException(e);
        }
    }

    public static String hashPattern(List<CustomPatternView.CustomPatternCell> list) {
        // The 20-byte digest always encodes to a 28-character string.
        return Base64.encodeToString(sha1(toBytes(list)), Base64.NO_WRAP);
    }
}
