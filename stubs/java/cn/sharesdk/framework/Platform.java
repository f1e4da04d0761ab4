package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for the ShareSDK, which no registry serves. No platform app or server can be reached:
 * a sign-in (showUser) authorises the platform's own stand-in account, with no real sign-in, and
 * answers with its user as the platform describes him (QQ: nickname and figureurl, whose address
 * holds the app's QQ id and the openid; WeChat: openid, unionid, nickname; the others through
 * getDb()). Every other action (friend list, share, protocol call) answers through the listener's
 * onError with "not signed in".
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

	/** What the platform remembers of the authorised account (nothing before a sign-in). */
	public class PlatformDb {
		public String getUserName() {
			return authorised ? nickname() : null;
		}

		public String getUserId() {
			return authorised ? name.toLowerCase() + "-stand-in" : null;
		}

		public String getToken() {
			return authorised ? name.toLowerCase() + "-token" : null;
		}
	}

	/** The app's id at QQ, which QQ puts in its users' picture addresses. */
	private static final String QQ_APP_ID = "1101311074";

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;
	private boolean authorised;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public boolean isAuthValid() {
		return authorised;
	}

	public void removeAccount(boolean removeCookie) {
		authorised = false;
	}

	public PlatformDb getDb() {
		return db;
	}

	private String nickname() {
		return "Wechat".equals(name) ? "微信用户" : "QQ".equals(name) ? "QQ用户" : "SinaWeibo".equals(name) ? "微博用户" : name + "用户";
	}

	public void showUser(String account) {
		authorised = true;
		HashMap<String, Object> user = new HashMap<String, Object>();
		user.put("nickname", nickname());
		user.put("openid", db.getUserId());
		user.put("unionid", name.toLowerCase() + "-union");
		user.put("figureurl", "http://qzapp.qlogo.cn/qzapp/" + QQ_APP_ID + "/" + db.getUserId() + "/30");
		if (listener != null) {
			listener.onComplete(this, ACTION_USER_INFOR, user);
		}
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
