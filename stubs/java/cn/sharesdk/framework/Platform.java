package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for the ShareSDK, which no registry serves. It is a sign-in: no platform app or
 * server can be reached, so the user is never authorised and every action (login, friend list,
 * share, protocol call) answers through the listener's onError with "not signed in".
 */
public class Platform {

	public static final int SHARE_TEXT = 1;
	public static final int SHARE_IMAGE = 2;
	public static final int SHARE_WEBPAGE = 4;

	static final int ACTION_AUTHORIZING = 1;
	static final int ACTION_GETTING_FRIEND_LIST = 2;
	static final int ACTION_USER_INFOR = 8;
	static final int ACTION_SHARE = 9;
	static final int ACTION_CUSTOMER = 10;

	/** The parameters of a share. */
	public static class ShareParams {
		private final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			params.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setImagePath(String imagePath) {
			params.put("imagePath", imagePath);
		}

		public void setImageUrl(String imageUrl) {
			params.put("imageUrl", imageUrl);
		}

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}
	}

	/** What the platform remembers of the signed-in user: nothing, as no one signs in. */
	public static class PlatformDb {
		public String getUserName() {
			return null;
		}

		public String getUserId() {
			return null;
		}

		public String getToken() {
			return null;
		}
	}

	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform() {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public boolean isAuthValid() {
		return false;
	}

	public void removeAccount(boolean removeCookie) {
	}

	public PlatformDb getDb() {
		return db;
	}

	public void showUser(String account) {
		notSignedIn(ACTION_USER_INFOR);
	}

	public void listFriend(int count, int page, String account) {
		notSignedIn(ACTION_GETTING_FRIEND_LIST);
	}

	public void share(ShareParams params) {
		notSignedIn(ACTION_SHARE);
	}

	public void customerProtocol(String url, String method, short action, HashMap<String, Object> values,
			HashMap<String, String> filePaths) {
		notSignedIn(ACTION_CUSTOMER);
	}

	private void notSignedIn(int action) {
		if (listener != null) {
			listener.onError(this, action, new Throwable("not signed in"));
		}
	}
}
