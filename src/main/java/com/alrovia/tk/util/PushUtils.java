package com.alrovia.tk.util;

/**
 * The bank module exists twice in the app (com.sc.tk and com.alrovia.tk); this module's PushUtils is the
 * same thing as com.sc.tk2.baidupush.PushUtils, whose static members it shares.
 */
public class PushUtils extends com.sc.tk2.baidupush.PushUtils {
}
