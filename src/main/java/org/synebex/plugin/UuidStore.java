/*
 * Static holder for the loaded identifier and the two file paths that UuidManager sets and reads.
 */
package org.synebex.plugin;

public class UuidStore {
    public static String uuid;
    public static String externalUuidPath;
    public static String internalUuidPath;
}
