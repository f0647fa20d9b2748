/*
 * Computes MD5 digests of strings or files and returns them as lowercase hex text. Each public
 * getMD5 returns null for a null or empty string or a null or missing file, otherwise hashes
 * through a private md5sum overload and turns the 16-byte digest into 32 hex characters with
 * convertToHexString.
 */
package com.tt.love_agriculture.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    private static final String ENCODING_ALGORITHM = "MD5";

    /**
     * Hashes the whole array in one update; the result stays null only when the MD5 algorithm is
     * unavailable.
     */
    private static byte[] md5sum(byte[] data) {
        byte[] bsRet = null;
        MessageDigest mdTemp;
        try {
            mdTemp = MessageDigest.getInstance(ENCODING_ALGORITHM);
            mdTemp.update(data);
            bsRet = mdTemp.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return bsRet;
    }

    private static String convertToHexString(byte[] data) {

        StringBuffer strBuffer = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xff turns the signed byte into 0..255, so byte -1 becomes 255 and
            // prints "ff"; %02x pads single digits, so 10 prints "0a", giving two characters per
            // byte.
            strBuffer.append(String.format("%02x", 0xff & data[i]));
        }

        return strBuffer.toString();
    }

    /**
     * Streams the file through the digest in 1024-byte chunks so file size does not bound memory;
     * any exception, such as an unreadable file, yields null, and the finally block closes the
     * stream on every path.
     */
    private static byte[] md5sum(File file) {
        InputStream fis = null;
        byte[] buffer = new byte[1024];
        int numRead = 0;

        MessageDigest md5;
        byte[] bsRet = null;
        try {
            fis = new FileInputStream(file);
            md5 = MessageDigest.getInstance(ENCODING_ALGORITHM);
            // read returns -1 at end of file, which ends the loop.
            while((numRead = fis.read(buffer)) > 0) {
                md5.update(buffer, 0, numRead);
            }
            bsRet = md5.digest();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bsRet;
    }

    public static String getMD5(String str) {
        if (null != str && str.length() > 0) {
            // getBytes uses the platform default charset, so the digest of non-ASCII text follows
            // that encoding.
            return new String(convertToHexString(md5sum(str.getBytes())));
        }

        return null;
    }

    public static String getMD5(File file) {
        if (null != file && file.exists()) {
            byte[] sum = md5sum(file);
            // A null sum means reading or hashing failed, and the caller gets null as well.
            return sum == null ? null : new String(convertToHexString(sum));
        }

        return null;
    }
}
