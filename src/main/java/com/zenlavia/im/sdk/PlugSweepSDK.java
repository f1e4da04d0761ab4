/*
 * Declares one operation that decodes a QR code Bitmap into a String.
 */
package com.zenlavia.im.sdk;

import android.graphics.Bitmap;

public interface PlugSweepSDK {
	//传入二维码解析二维码
	public String parseQRcodeBitmap(Bitmap bitmap);
}
