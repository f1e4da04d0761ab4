package com.alrovia.tk.ant;

/**
 * Utility methods for ZIP handling.
 */
public abstract class ZipUtil {

    /**
     * Returns a copy of the given array.
     *
     * @param from the array to copy, may be null.
     * @return a copy of the array, or null if it was null.
     */
    static byte[] copy(byte[] from) {
        // A null input gives null instead of throwing, and an empty array gives a new empty array.
        if (from != null) {
            byte[] to = new byte[from.length];
            System.arraycopy(from, 0, to, 0, to.length);
            return to;
        }
        return null;
    }

}
