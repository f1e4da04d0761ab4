/*
 * Declares a single method, bindBaidu, which takes an Android Context.
 */
package com.zenlavia.im.sdk;

import android.content.Context;

public interface PlugPushSDK {
    public void bindBaidu(Context context);
}
