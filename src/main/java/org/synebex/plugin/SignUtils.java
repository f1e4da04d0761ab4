/*
 * Computes a file's MD5 as lowercase hex and compares it with an expected hex string; PatchMerger
 * uses verifyMd5 for both the patch and the merged file.
 */
package org.synebex.plugin;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utility methods for computing and verifying file md5 hashes.
 */
public class SignUtils {

    private static final String TAG = "SignUtils";


    /**
     * Compute the md5 lowercase string of a file.
     */
    public static String computeMd5(File file) throws IOException, NoSuchAlgorithmException {
        InputStream is = new FileInputStream(file);
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read = -1;
            // Reads 8192-byte chunks until read returns -1 at end of stream; the finally block
            // closes the stream even if hashing throws.
            while ((read = is.read(buffer)) > 0) {
                md.update(buffer, 0, read);
            }
            return toHex(md.digest());
        } finally {
            is.close();
        }
    }

    /**
     * Verify the md5 of the specified file is the same with the given one.
     */
    public static boolean verifyMd5(File file, String expectedMd5) throws IOException, NoSuchAlgorithmException {
        // A null or empty expected md5 throws an unchecked exception instead of returning false.
        if (TextUtils.isEmpty(expectedMd5)) {
            throw new RuntimeException("md5 cannot be empty");
        }
        // Uppercasing affects only the log line, because the comparison ignores case.
        final String md5 = computeMd5(file).toUpperCase();
        Log.d(TAG, String.format("file's md5=%s, real md5=%s", md5, expectedMd5));
        return expectedMd5.equalsIgnoreCase(md5);
    }

    private static String toHex(byte[] b) {
        char[] out = new char[b.length * 2];
        final char[] digits =
                new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        int index = 0;
        for (int i = 0; i < b.length; i++) {
            // The byte is widened to int with sign extension, so the mask is needed: byte 0xA7
            // becomes 0xFFFFFFA7, shifted gives 0x0FFFFFFA, masked gives 0xA, then the low nibble
            // 7, producing "a7".
            out[index++] = digits[(b[i] >>> 4) & 0x0F];
            out[index++] = digits[b[i] & 0x0F];
        }
        return new String(out);
    }

}
