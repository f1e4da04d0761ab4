/*
 * Exposes methods to the JavaScript of a WebView exam page through @JavascriptInterface and
 * forwards each call to the PaperExamListener given to the constructor. The page passes some
 * indices as strings, and these are parsed to int before forwarding. Most forwarding methods wrap
 * the call in a try block. When the listener is missing or the call throws, they return a fixed
 * fallback instead: "" for text, "false" for isAudioPlay and getISBuy, "true" for getShowTj.
 */
package com.alrovia.tk.other;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alrovia.util.Logger;

public class PaperExamJS {

	Context context;
	/**
	 * May be null; every method that uses it checks it first.
	 */
	private PaperExamListener listener;

	public PaperExamJS(Context context, PaperExamListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@JavascriptInterface
	public void test(String str) {
		Logger.e("PaperExamJS", str);
	}

	@JavascriptInterface
	public void showMarkAndConllectView() {
	}

	/**
	 * 播放音频
	 *
	 * @param url
	 */
	@JavascriptInterface
	public void playYinpin(String url) {
	}

	@JavascriptInterface
	public void audioClick(String url, String title, String parentid, String lastmodify, String mAnswer, String diff) {

		try {
			if (listener != null) {
				listener.onAudioClick(url, title, parentid, lastmodify, mAnswer, diff);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@JavascriptInterface
	public String isAudioPlay(String url) {
		try {
			if (listener != null) {
				return listener.isAudioPlay(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "false";
	}

	/**
	 * 点击视频播放
	 *
	 * @param url
	 */
	@JavascriptInterface
	public void playVideo(String url) {

	}

	@JavascriptInterface
	public void videoClick() {

		try {
			if (listener != null) {
				listener.onVideoClick();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 全屏播放视频
	 */
	@JavascriptInterface
	public void videoFullScreen(String seconds) {

		try {
			// Seconds become milliseconds stepped back by 2000 and floored at 0: "5.5" gives 3500,
			// and "1" gives -1000, which becomes 0. A non-numeric value throws
			// NumberFormatException, which is caught, so no call is made.
			long position = (long) (Double.parseDouble(seconds) * 1000 - 2000);
			if (position < 0) {
				position = 0;
			}

			if (listener != null) {
				listener.videoFullScreen(position);
			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取用户已经选答案
	 *
	 * @param questionId
	 * @return
	 */
	@JavascriptInterface
	public String myAnswer(String questionId) {

		try {
			if (listener != null) {
				return listener.onUserSelectAnswer(questionId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	@JavascriptInterface
	public void openLink(String url) {

		try {
			if (listener != null) {
				listener.openLink(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取解析
	 *
	 * @return
	 */
	@JavascriptInterface
	public String getJiexi() {
		try {
			if (listener != null) {
				return listener.getQuestionAnalysis();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@JavascriptInterface
	public String getPaperMode() {

		try {
			if (listener != null) {
				return listener.getPaperMode();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * 回答当前题目
	 */
	@JavascriptInterface
	public void answerClick(String questionId, String userAnswer, String index) {

		try {

			if (listener != null) {
				// A non-numeric index throws during parsing, and the catch swallows it, so the
				// listener is not called.
				listener.answerClick(questionId, userAnswer, Integer.parseInt(index));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 保存作答结果
	 */
	@JavascriptInterface
	public void saveAnswer(String questionId, String index) {

		try {

			if (listener != null) {
				listener.saveAnswer(questionId, Integer.parseInt(index));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点击跳转下道题
	 *
	 * @param index
	 */
	@JavascriptInterface
	public void goNextAnswer(String index) {

		try {

			// An empty or null index is ignored without calling the listener.
			if (!TextUtils.isEmpty(index)) {
				if (listener != null) {
					listener.goNextAnswer(Integer.parseInt(index));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取题目答案
	 *
	 * @param index
	 * @return
	 */
	@JavascriptInterface
	public String getAnswer(int index) {

		try {
			if (listener != null) {
				return listener.getStandardAnswer(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@JavascriptInterface
	public String getISBuy(int index) {

		try {
			if (listener != null) {
				return listener.getIsBuy(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "false";
	}

	/**
	 * 显示海报
	 *
	 * @param index
	 */
	@JavascriptInterface
	public void showPoster(int index) {

		try {
			if (listener != null) {
				listener.showPoster(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示提交答案
	 *
	 * @param index
	 * @return
	 */
	@JavascriptInterface
	public String getShowTj(int index) {

		try {
			if (listener != null) {
				return listener.getShowTj(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "true";
	}

	/**
	 * 获取用户答案
	 *
	 * @param index
	 * @return
	 */
	@JavascriptInterface
	public String getUserAnswer(int index) {

		try {
			if (listener != null) {
				return listener.getUserAnswer(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 去支付
	 */
	@JavascriptInterface
	public void goBuy() {
		// This method and the ones after it have no try block, so an exception thrown by the
		// listener reaches the bridge call.
		if (listener != null)
			listener.goBuy();
	}

	/**
	 * 去登录
	 */
	@JavascriptInterface
	public void goLogin() {
		if (listener != null)
			listener.goLogin();
	}

	/**
	 * 获取题目的类型
	 *
	 * @param index
	 * @return
	 */
	@JavascriptInterface
	public String getType(int index) {
		if (listener != null)
			return listener.getType(index);
		return "";
	}

	/**
	 * 查看大图
	 *
	 * @param url
	 */
	@JavascriptInterface
	public void bigImage(String url) {
		Logger.d(getClass().getSimpleName(), "查看大图: " + url);
		if (listener != null)
			listener.bigImage(url);
	}


	@JavascriptInterface
	public void showPayDialog(String test) {
		// The argument is only logged; showPay takes no parameters.
		Logger.d("PaperExamJS", "showPayDialog: " + test);
		if (listener != null)
			listener.showPay();
	}

}
