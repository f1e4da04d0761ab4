package com.alrovia.tk.util;

/**
 * The bank module exists twice in the app (com.sc.tk and com.alrovia.tk); this module's TimeUtils is the
 * same thing as com.sc.tk.utils.TimeUtils, whose static members it shares.
 */
public class TimeUtils extends com.sc.tk.utils.TimeUtils {
}
