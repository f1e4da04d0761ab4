package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for the ShareSDK, which no registry serves: the callback of a platform action
 * (login, friend list, share).
 */
public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> result);

	void onError(Platform platform, int action, Throwable throwable);

	void onCancel(Platform platform, int action);
}
