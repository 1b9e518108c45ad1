package com.obroro.xiaoyi.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * Same as PHP's md5(): lower-case hex of the MD5 of the UTF-8 text.
     */
    public static String md5Php(String text) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return HexUtils.bytesToHexString(digest);
    }
}
