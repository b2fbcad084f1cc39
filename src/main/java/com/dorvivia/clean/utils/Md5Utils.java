/*
 * Computes MD5 digests of a byte array or of a file's content and returns them as 32-character
 * upper-case hex strings. Both methods catch every Throwable and return null when anything fails.
 */
package com.dorvivia.clean.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 util
 */
public final class Md5Utils {

    private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static String md5(byte[] data) {
        String resultString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data);
            resultString = toHex(md.digest());
        } catch (Throwable e) {}

        return resultString;
    }

    public static String md5(File file) {
        String resultString = null;
        InputStream fis = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            fis = new FileInputStream(file);
            int numRead = 0;
            // Reads 8 KB at a time until read() returns -1 at end of file. The stream is closed on
            // success and also in the catch path.
            while ((numRead = fis.read(buffer)) > 0) {
                md.update(buffer, 0, numRead);
            }
            fis.close();
            resultString = toHex(md.digest());
        } catch (Throwable e) {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return resultString;
    }

    /**
     * Converts the bytes to an upper-case hex {@link String}.
     */
    private static String toHex(byte[] data) {
        final int size = data.length;
        StringBuffer sb = new StringBuffer(size * 2);
        int offset = 0;
        int length = size;
        for (int i = offset; i < (offset + length); i++) {
            byte b = data[i];
            // Masking before the shift keeps negative bytes from giving negative indices: byte
            // 0xAF (-81) yields 0xA and 0xF, so "AF".
            sb.append(HEX_DIGITS[(b & 0xF0) >> 4]);
            sb.append(HEX_DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }
}
