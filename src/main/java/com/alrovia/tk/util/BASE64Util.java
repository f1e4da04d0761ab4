package com.alrovia.tk.util;

/**
 * The bank module exists twice in the app (com.sc.tk and com.alrovia.tk); this module's BASE64Util
 * is com.sc.tk.utils.BASE64Util.
 */
public class BASE64Util extends com.sc.tk.utils.BASE64Util {
}
