package com.school.utils;

/**
 * The reader's MD5 helper: the app's com.alrovia.util.MD5Util under the reader's package.
 */
public class MD5Util extends com.alrovia.util.MD5Util {
}
