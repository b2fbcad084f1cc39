package com.taltevel.ads.internal.utils;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in 16-byte blocks for the SDK's encrypted payloads. Text is zero-padded to a whole block;
 * toText turns decrypted bytes back into text (the padding is removed by trim). The tables and round
 * keys serve the callers that run the inverse cipher themselves: roundKeys are in the order the inverse
 * cipher uses them (roundKeys[0] is the last round's key, roundKeys[rounds] the key itself).
 */
public final class AesCipher {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** How far each row of the state is shifted: row r by r columns. */
    public static final int[] shiftOffsets = {0, 1, 2, 3};
    private static final byte[] sbox = new byte[256];
    public static final byte[] inverseSbox = new byte[256];

    static {
        for (int i = 0; i < 256; i++) {
            int inverse = 0;
            for (int j = 1; i != 0 && j < 256; j++) {
                if (gfMultiply(i, (byte) j) == 1) {
                    inverse = j;
                    break;
                }
            }
            int s = inverse;
            for (int shift = 1; shift < 5; shift++) {
                s ^= ((inverse << shift) | (inverse >> (8 - shift))) & 0xFF;
            }
            s ^= 0x63;
            sbox[i] = (byte) s;
            inverseSbox[s] = (byte) i;
        }
    }

    public String text;
    public byte[][] roundKeys;
    public int rounds;
    private byte[] key;

    public static byte[] parseKey(String hex) {
        byte[] key = new byte[hex.length() / 2];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return key;
    }

    /** Multiplies in GF(2^8) modulo x^8 + x^4 + x^3 + x + 1. */
    public static int gfMultiply(int a, byte b) {
        int product = 0;
        int x = a & 0xFF;
        for (int y = b & 0xFF; y != 0; y >>= 1) {
            if ((y & 1) != 0) {
                product ^= x;
            }
            x <<= 1;
            if ((x & 0x100) != 0) {
                x ^= 0x11B;
            }
        }
        return product;
    }

    public void setKey(byte[] key) {
        this.key = key;
        int words = key.length / 4;
        rounds = words + 6;
        byte[] w = Arrays.copyOf(key, 16 * (rounds + 1));
        int rcon = 1;
        for (int i = words; i < 4 * (rounds + 1); i++) {
            byte[] t = Arrays.copyOfRange(w, (i - 1) * 4, i * 4);
            if (i % words == 0) {
                t = new byte[] {(byte) (sbox[t[1] & 0xFF] ^ rcon), sbox[t[2] & 0xFF], sbox[t[3] & 0xFF], sbox[t[0] & 0xFF]};
                rcon = gfMultiply(rcon, (byte) 2);
            } else if (words > 6 && i % words == 4) {
                for (int j = 0; j < 4; j++) {
                    t[j] = sbox[t[j] & 0xFF];
                }
            }
            for (int j = 0; j < 4; j++) {
                w[i * 4 + j] = (byte) (w[(i - words) * 4 + j] ^ t[j]);
            }
        }
        roundKeys = new byte[rounds + 1][];
        for (int r = 0; r <= rounds; r++) {
            roundKeys[rounds - r] = Arrays.copyOfRange(w, r * 16, r * 16 + 16);
        }
    }

    public byte[] encrypt(String text) {
        byte[] plain = text.getBytes(UTF8);
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(Arrays.copyOf(plain, (plain.length + 15) / 16 * 16));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toText(byte[] data) {
        return new String(data, UTF8).trim();
    }
}
