/*
 * Inflates a raw deflate file into an output file, passing a reference file to StreamCopier for
 * the copy. It returns a status code instead of throwing.
 */
package org.synebex.plugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class ZlibUtil {

    // returns 0 on success, -1 if a file is missing, -2 on I/O error, -3 if zlib is not usable
    public static int inflateFile(
            final String referenceFile, final String output,
            final String file) {

        // Stays 0 unless one of the catch blocks below changes it.
        int stat = 0;

        final boolean compatible = new ZlibCompatChecker().isCompatible();

        if (!compatible) {
            System.err.println("zlib not compatible on this system");
            return -3;
        }

        // ensure output path exists
        File outFile = new File(output);
        // Parent directories are created only when the output file does not exist yet.
        if (!outFile.exists())
            outFile.getParentFile().mkdirs();

        File reference = new File(referenceFile);

        // create a new Inflater instance
        Inflater inflater = new Inflater(true);

        InputStream in = null;
        InflaterInputStream iis = null;
        OutputStream out = null;
        try {

            in = new FileInputStream(file);
            // Uses a 32 KB input buffer for the inflater.
            iis = new InflaterInputStream(in, inflater,
                    32768);
            // Opening the output truncates any existing file before the copy.
            out = new FileOutputStream(output);

            new StreamCopier().copy(reference, iis, out);

        } catch (FileNotFoundException e) {
            stat = -1;
            e.printStackTrace();
        } catch (IOException e) {
            stat = -2;
            e.printStackTrace();
        } finally {
            // A failure while closing is printed and does not change stat.
            try {
                if (in != null)
                    in.close();
                if (iis != null)
                    iis.close();
                if (out != null)
                    out.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // Frees the inflater's native memory. InflaterInputStream does not end an Inflater
            // that was passed in to it.
            inflater.end();
        }

        return stat;
    }
}
