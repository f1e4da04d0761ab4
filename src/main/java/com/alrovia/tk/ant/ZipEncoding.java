package com.alrovia.tk.ant;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * An interface for encoders that do a pretty encoding of ZIP
 * filename entries.
 *
 * {@link ZipEncoding} objects are
 * used for translating between Unicode strings and byte sequences
 * representing names of entries in ZIP archives.
 *
 */
interface ZipEncoding {

    /**
     * Check whether the given string may be losslessly encoded using this
     * encoding.
     *
     * @param name A filename or ZIP comment.
     */
    boolean canEncode(String name);

    /**
     * Encode a filename or a comment to a byte array suitable for
     * storing it to a serialized zip entry.
     *
     * @param name A filename or ZIP comment.
     */
    ByteBuffer encode(String name) throws IOException;

    /**
     * @param data The byte values to decode.
     * @return The decoded filename or ZIP comment.
     */
    String decode(byte[] data) throws IOException;

}
