package com.zenlavia.im.sdk;

import android.content.Context;

import java.util.ArrayList;

/**
 * Media conversion calls. Each reports through the CompressListener and also returns a Boolean.
 * Destination paths must include a file name, not only a directory.
 */
public interface PlugMeidaConvertSDK {
	
	/**
	 * 压缩影像到指定路径
	 * @param context
	 * @param srcPath 来源路径
	 * @param destPath 目的路径要有文件名 比如：/storage/emulated/0/Android/data/com.zenlavia.barcodeydemo/cache/encvideo123.mp4
	 */
	public Boolean compressMp4(Context context , String srcPath , String destPath ,CompressListener compressListener);
	
	/**
	 * 合并音频到视频中(合并后音频覆盖原视频中的音频)
	 * @param context
	 * @param videoPath
	 * @param audioPath
	 * @param outputPath
	 */
	public Boolean composeMp4(Context context, String videoPath, String audioPath, String outputPath ,CompressListener compressListener);

	/**
	 * 添加视频当片段函数
	 * 
	 * @param videoSrcPaths
	 * @param outPath
	 */
	public Boolean appendMp4(Context context, ArrayList<String> videoSrcPaths, String outPath ,CompressListener compressListener);
	
}
