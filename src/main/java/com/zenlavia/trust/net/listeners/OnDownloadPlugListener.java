package com.zenlavia.trust.net.listeners;

import android.util.Log;

import com.zenlavia.trust.data.PlugDownloadState;
import com.zenlavia.trust.net.SendDownloadInfoCmd;
import com.zenlavia.trust.net.requests.SendDownloadInfoRequest;

import org.synebex.plugin.DownloadListener;
import org.synebex.plugin.PlugDownloadManager;

/**
 * Adapts DownloadListener to simpler abstract callbacks and mirrors each event into the
 * PlugDownloadManager state for that entity key. Exceptions are printed and swallowed so that no
 * event escapes to the downloader.
 */
public abstract class OnDownloadPlugListener implements DownloadListener {
	public abstract void onSuccess(String entityId, String filePath);
	public abstract void onFailure(String msg);
	public abstract void onProgress(String entityId,String filePath,long bytesWritted,long totalBytes);

	@Override
	public void onCancel(int requestId, String key, String statusCode) {
		try {
			PlugDownloadManager.getInstance().getPlugState(key).setState("cancel");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onFailure(final int error, final String entityId, String url, int errorCode, String errorReason) {
		try {
			// The subclass callback runs first. If it throws, the state stays unchanged and no
			// failure report is sent.
			onFailure(errorReason);
			PlugDownloadManager.getInstance().getPlugState(entityId).setState("failuer");
			
			PlugDownloadState	send=PlugDownloadManager.getInstance().getPlugState(entityId);
			// Reads the state after it is marked failed, so the report carries it with "FAIL".
			SendDownloadInfoRequest	sendDownloadInfoRequest=new SendDownloadInfoRequest(send, "FAIL", entityId);
			sendDownloadInfoRequest.setError_code("download_failed");
			sendDownloadInfoRequest.setError_msg( errorReason);
			SendDownloadInfoCmd cmd=new SendDownloadInfoCmd();
			cmd.sendDownladInfo(sendDownloadInfoRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onProgress(int requestId, String entityId,String url, long bytesWritted, long totalBytes) {
		onProgress(entityId, url, bytesWritted, totalBytes);
		// Percent is a 0..1 fraction kept to two decimals. For example, 512 of 2048 bytes gives
		// 25.0 and then 0.25. A totalBytes of 0 gives NaN, which Math.round turns into 0.
		float x=((float)bytesWritted/(float)totalBytes)*100;
		try {
			x=Math.round(x);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		float percent=(float)((x)/100d);
		try {
			PlugDownloadManager.getInstance().getPlugState(entityId).setPercent(percent);
			PlugDownloadManager.getInstance().getPlugState(entityId).setByteWritted(bytesWritted);
			PlugDownloadManager.getInstance().getPlugState(entityId).setTotalByte(totalBytes);
			PlugDownloadManager.getInstance().getPlugState(entityId).setState("progress");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRetry(int requestId, String key, String statusCode) {
		try {
			PlugDownloadManager.getInstance().getPlugState(key).setState("retry");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart(int requestId, String key, String file,
			long downloadedLength) {
		try {
			Log.d("start", "onstart");
			PlugDownloadManager.getInstance().getPlugState(key).setFilePath(file);
			PlugDownloadManager.getInstance().getPlugState(key).setState("start");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop(int requestId, String key, String statusCode) {
		try {
			PlugDownloadManager.getInstance().getPlugState(key).setState("stop");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSuccess(int requestId, String key, String filePath) {
		try {
			// The subclass is notified before the state becomes "success". If it throws, the state
			// is left as it was.
			onSuccess(key, filePath);
			PlugDownloadManager.getInstance().getPlugState(key).setState("success");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
