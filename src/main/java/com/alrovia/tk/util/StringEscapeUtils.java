package com.alrovia.tk.util;

/**
 * The bank's string escaping is Apache Commons Lang's StringEscapeUtils (commons-lang 2.6), used
 * here under the bank's own package name.
 */
public class StringEscapeUtils extends org.apache.commons.lang.StringEscapeUtils {
}
