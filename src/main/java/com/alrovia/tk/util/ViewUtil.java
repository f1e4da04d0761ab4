package com.alrovia.tk.util;

/**
 * The bank module exists twice in the app (com.sc.tk and com.alrovia.tk); this module's ViewUtil is the
 * same thing as com.sc.tk.utils.ViewUtil, whose static members it shares.
 */
public class ViewUtil extends com.sc.tk.utils.ViewUtil {
}
