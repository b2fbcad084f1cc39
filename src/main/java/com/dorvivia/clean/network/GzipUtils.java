package com.dorvivia.clean.network;

import com.taltevel.ads.internal.utils.CompressionUtils;

import java.io.IOException;

/**
 * Gzip for request and response bodies: the same as the ad SDK's CompressionUtils.
 */
public final class GzipUtils {

    public static byte[] compress(byte[] data) throws IOException {
        return CompressionUtils.compress(data);
    }

    public static byte[] decompress(byte[] data) throws IOException {
        return CompressionUtils.decompress(data);
    }
}
