package com.alrovia.tk.ant;

import java.util.zip.ZipException;

/**
 * Extended ZipExtraField that knows how to parse the contents of the
 * local file data as well as data stored inside of the central
 * directory.
 *
 */
public interface CentralDirectoryParsingZipExtraField extends ZipExtraField {

    /**
     * Populate data from this array as if it was in central directory data.
     *
     * @param buffer the buffer to read data from
     * @param offset offset into buffer to read data
     * @param length the length of data
     * @throws ZipException on error
     */
    void parseFromCentralDirectoryData(byte[] buffer, int offset, int length)
        throws ZipException;
}
