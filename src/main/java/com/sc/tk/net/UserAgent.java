/*
 * getUserAgent ignores its context and returns a private field that nothing here reassigns, so it
 * is null.
 */
package com.sc.tk.net;

import android.content.Context;

public class UserAgent {
    private static String userAgent = null;

    public static String getUserAgent(Context context) {
        
    	return userAgent;
    }
}
