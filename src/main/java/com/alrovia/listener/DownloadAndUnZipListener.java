package com.alrovia.listener;

import com.alrovia.bookeditor.FontEntity;

/**
 * Progress of a font download and the unzipping that follows it.
 */
public interface DownloadAndUnZipListener {
	void onDownloadStart(FontEntity font);

	void onDownloadProgress(int percent, FontEntity font);

	void onDownloadFinish(FontEntity font);

	void onDownloadException(FontEntity font);

	void onUnZipFinish(FontEntity font);

	void onUnZipException(FontEntity font);
}
