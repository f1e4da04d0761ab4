/*
 * Loads text from a classpath resource or an asset file into a String. stringFromClassNative joins
 * the lines with no separators and reads the resource again on every call. stringFromClass and
 * stringFromAssets end each line with \r\n, drop everything before the first "var", and cache the
 * result in script_class or script. Once a cache is non-empty it is returned on every later call,
 * whatever path is passed. Read errors are swallowed, which gives an empty string.
 */
package com.alrovia.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SqlUtils {

    /**
     * Caches for stringFromAssets and stringFromClass. An empty value means nothing has been
     * loaded yet, so a failed or empty read is retried on the next call.
     */
    public static String script = "";
    public static String script_class = "";

    public static String stringFromClassNative(String mclass) {

        StringBuilder fileStr = new StringBuilder();
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        try {
            // A missing resource gives a null stream, and building the reader on it throws; the
            // catch swallows this and the method returns an empty string.
            inputStream = SqlUtils.class.getResourceAsStream(mclass);
            inputStreamReader = new InputStreamReader(inputStream);
            reader = new BufferedReader(inputStreamReader);
            String line;
            // Example: lines "a" and "b" come back as "ab".
            while ((line = reader.readLine()) != null) {
                fileStr.append(line);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            // The streams are closed in finally so they are released even after a read error; a
            // failure while closing is ignored.
            try {
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception exception) {
                exception.getMessage();
            }
        }
        return fileStr.toString();
    }

    public static String stringFromClass(String mclass) {
        if (TextUtils.isEmpty(script_class)) {
            StringBuilder fileStr = new StringBuilder();
            InputStream inputStream = null;
            InputStreamReader inputStreamReader = null;
            BufferedReader reader = null;
            try {
                inputStream = SqlUtils.class.getResourceAsStream(mclass);
                inputStreamReader = new InputStreamReader(inputStream);
                reader = new BufferedReader(inputStreamReader);
                String line;
                while ((line = reader.readLine()) != null) {
                    fileStr.append(line).append("\r\n");
                }
            } catch (Exception e) {
                e.getMessage();
            } finally {
                try {
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception exception) {
                    exception.getMessage();
                }
            }

            String temp = String.valueOf(fileStr.toString());
            // indexOf finds the first "var" anywhere, even inside a longer word or a comment. For
            // "// x\r\nvar a=1;\r\n" the cached text is "var a=1;\r\n". If there is no "var" at
            // all, the whole text is kept.
            int h = temp.indexOf("var");

            if (h != -1) {
                script_class = temp.substring(h);
            } else {
                script_class = temp.toString();
            }

            return script_class;
        } else {
            return script_class;
        }
    }

    public static String stringFromAssets(Context mContext, String mclass) {
        // The asset is opened only while script is still empty; after that the cached text is
        // returned without touching the asset.
        if (TextUtils.isEmpty(script)) {
            StringBuilder fileStr = new StringBuilder();

            BufferedReader reader = null;
            InputStream inputStream = null;
            InputStreamReader inputStreamReader = null;
            try {
                inputStream = mContext.getResources().getAssets().open(mclass, AssetManager.ACCESS_RANDOM);
                inputStreamReader = new InputStreamReader(inputStream);
                reader = new BufferedReader(inputStreamReader);

                String line;
                while ((line = reader.readLine()) != null) {
                    fileStr.append(line).append("\r\n");

                }
            } catch (Exception e) {
                e.getMessage();
            } finally {
                try {
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception exception) {
                    exception.getMessage();
                }
            }
            String temp = String.valueOf(fileStr.toString());
            int h = temp.indexOf("var");

            // Same trimming as in stringFromClass, applied to the asset's text.
            if (h != -1) {
                script = temp.substring(h);
            } else {
                script = temp.toString();
            }
            return script;
        } else {
            return script;
        }
    }

}
