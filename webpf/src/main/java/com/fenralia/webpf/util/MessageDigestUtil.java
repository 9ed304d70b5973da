package com.fenralia.webpf.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MessageDigestUtil {
    private MessageDigest md;
    
    private MessageDigestUtil() {
    }

    /**
     * Each call gives a new instance with its own digest, so callers on other threads or with
     * other algorithms do not share one.
     */
    public static MessageDigestUtil getInstance(String algorithm) {
        MessageDigestUtil instance = new MessageDigestUtil();
        
        try {
            instance.md = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        return instance;
    }
    
    public String digest(String str) {
        // getBytes uses the platform default charset, so non-ASCII text hashes by that encoding.
        return toHexString(md.digest(str.getBytes()));
    }

    /**
     * Lowercase hex, two digits per byte. Example: bytes 0x0A, 0xFF give "0aff".
     */
    private String toHexString(byte[] bytes) {
        final StringBuffer buf = new StringBuffer("");
        for (int i = 0; i < bytes.length; i++) {
            final int c = 0xff & bytes[i];
            if (c < 0x10) {
                buf.append("0");
            }
            buf.append(Integer.toString(c, 16));
        }
        return buf.toString();
    }
}
