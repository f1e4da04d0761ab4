/*
 * Static helper that forwards device-identity and crypto calls to CryptoUtil. It adds two plain
 * file routines: writeFile replaces a file's whole content with a string, and readFile returns a
 * whole file as a string, or null when the file does not exist. The Context parameters of the file
 * routines are not read.
 */
package org.synebex.plugin;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtil2 {

    public static String getDeviceId(Context context) {
        return CryptoUtil.getDeviceId(context);
    }

    public static String encrypt(String key, String data)
            throws Exception {
        return CryptoUtil.encrypt(key, data);
    }

    public static void writeFile(Context context,String fileName,String fileContent) throws IOException {
        FileOutputStream outputStream = null;
        File file = new File(fileName);
        // Parent directories are created only when the file is missing. getParentFile returns null
        // for a bare name, so fileName needs a directory part.
        if(!file.exists()){
            file.getParentFile().mkdirs();
        }
        // Opening the stream truncates an existing file, so the write replaces the content rather
        // than appending. The bytes use the platform default charset.
        outputStream = new FileOutputStream(file);
        try {
            outputStream.write(fileContent.getBytes());
        } finally {
            outputStream.close();
        }
    }

    public static String getDeviceCode(Context context) {
        return CryptoUtil.getDeviceCode(context);
    }

    public static String getDeviceHash(String sourceString) {
        return CryptoUtil.getDeviceHash(sourceString);
    }

    public static byte[] decrypt(byte[] eccryptData, String key)
            throws Exception {
        return CryptoUtil.decrypt(eccryptData, key);
    }

    public static String readFile(Context context,String fileName) throws IOException{
        File file = new File(fileName);
        if(!file.exists()){
            return null;
        }
        RandomAccessFile r = null;

        r = new RandomAccessFile(file, "r");
        byte[] b;
        try {
            // The whole file is read into one array sized from its length. The int cast limits
            // this to files under 2 GB.
            b = new byte[(int) r.length()];
            r.readFully(b);
        } finally {
            r.close();
        }
        // Decodes with the platform default charset, the same encoding writeFile uses.
        String result = new String(b);
        return result;

    }

    public static byte[] decode(String eccryptData) {
        return CryptoUtil.decode(eccryptData);
    }

    public static String getMac() {
        return CryptoUtil.getMac();

    }
}
