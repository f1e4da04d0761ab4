package com.zenlavia.im.sdk;

/**
 * Receives the result of a media conversion: the output path on success, or an error message.
 */
public interface CompressListener {
	
	/**
	 * 影像转换成功返回本地的视频路径
	 * @param fileName
	 */
	public void onCompressComplete(String fileName);
	
	/**
	 * 影像转换失败返回错误信息
	 * @param msg
	 */
	public void onCompressError(String msg);
}
