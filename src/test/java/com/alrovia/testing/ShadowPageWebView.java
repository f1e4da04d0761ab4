package com.alrovia.testing;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.htmlunit.BrowserVersion;
import org.htmlunit.Page;
import org.htmlunit.StringWebResponse;
import org.htmlunit.HttpMethod;
import org.htmlunit.WebConnection;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.WebResponseData;
import org.htmlunit.util.NameValuePair;
import org.htmlunit.WebClient;
import org.htmlunit.WebWindow;
import org.htmlunit.corejs.javascript.BaseFunction;
import org.htmlunit.corejs.javascript.Context;
import org.htmlunit.corejs.javascript.NativeObject;
import org.htmlunit.corejs.javascript.Scriptable;
import org.htmlunit.corejs.javascript.ScriptableObject;
import org.htmlunit.corejs.javascript.Undefined;
import org.htmlunit.html.DomNode;
import org.htmlunit.html.HtmlAnchor;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlImage;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlTextArea;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.javascript.JavaScriptEngine;
import org.htmlunit.util.UrlUtils;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's WebView for the start command, which turns it on: besides what Robolectric's WebView
 * keeps, each page is loaded into HtmlUnit (a headless browser) and its script runs there with the
 * interfaces the app adds, so that a tap on a text of the page reaches the page's script, and a
 * link the app's client, as on a phone. It draws nothing: in a picture the page stays blank, and
 * the run prints its texts.
 */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {

	/** On for the start command; the tests call the pages' interfaces themselves. */
	public static boolean on;
	private static final String ASSETS = "file:/android_asset/";
	private static final String ASSETS_DIR = new File("src/main/assets").getAbsoluteFile().toURI().toString();

	@RealObject
	private WebView view;
	private WebClient browser;
	private final Map<String, Object> bridges = new LinkedHashMap<>();
	private String page; // the page's URL: a javascript: URL runs in the page and leaves it there, as on a phone

	@Implementation
	protected void loadUrl(String url) {
		super.loadUrl(url);
		if (on) {
			open(url, null);
		}
	}

	@Implementation
	protected void loadUrl(String url, Map<String, String> headers) {
		super.loadUrl(url, headers);
		if (on) {
			open(url, null);
		}
	}

	@Implementation
	protected String getUrl() {
		return page != null ? page : super.getUrl();
	}

	@Implementation
	protected void reload() {
		super.reload();
		if (on && view.getUrl() != null) {
			open(view.getUrl(), null); // the page asked for again
		}
	}

	@Implementation
	protected void loadDataWithBaseURL(String base, String data, String mime, String encoding, String history) {
		super.loadDataWithBaseURL(base, data, mime, encoding, history);
		if (on) {
			open(base, data);
		}
	}

	@Implementation
	protected void loadData(String data, String mime, String encoding) {
		super.loadData(data, mime, encoding);
		if (on) {
			open(null, data);
		}
	}

	/** New layout parameters lay the view out anew, as on a phone (Robolectric's WebView only keeps them). */
	@Implementation
	protected void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		if (on) {
			view.requestLayout();
		}
	}

	/** The view takes the place its parent gives it, as a phone's WebView does (Robolectric's leaves it at nothing). */
	@Implementation
	protected boolean setFrame(int left, int top, int right, int bottom) {
		return on && reflector(ViewFrame.class, view).setFrame(left, top, right, bottom);
	}

	@ForType(View.class)
	interface ViewFrame {
		@Direct
		boolean setFrame(int left, int top, int right, int bottom);
	}

	@Implementation
	protected void addJavascriptInterface(Object object, String name) {
		super.addJavascriptInterface(object, name);
		bridges.put(name, object);
	}

	@Implementation
	protected void evaluateJavascript(String script, ValueCallback<String> callback) {
		super.evaluateJavascript(script, callback);
		if (on) {
			Object r = run(script);
			if (callback != null) {
				callback.onReceiveValue(r instanceof String ? JSONObject.quote((String) r)
						: r == null || r instanceof Undefined ? "null" : Context.toString(r));
			}
		}
	}

	/** Loads the page (a URL, or the data under its base URL), then tells the app's clients it is done. */
	private void open(String url, String data) {
		try {
			if (url != null && url.startsWith("javascript:")) {
				run(url.substring("javascript:".length()));
				return;
			}
			page = url;
			browser().getOptions().setJavaScriptEnabled(view.getSettings().getJavaScriptEnabled());
			URL at = url == null || url.isEmpty() || url.startsWith("about:") ? UrlUtils.URL_ABOUT_BLANK : new URL(url);
			if (data == null) {
				browser().getPage(browser().getCurrentWindow(), new WebRequest(at));
			} else {
				browser().loadWebResponseInto(new StringWebResponse(data, at), browser().getCurrentWindow());
			}
		} catch (Exception e) {
			System.out.println("page not loaded: " + url + ": " + e);
		}
		new Handler(Looper.getMainLooper()).post(() -> {
			WebViewClient client = getWebViewClient();
			if (client != null) {
				client.onPageFinished(view, url);
			}
			WebChromeClient chrome = getWebChromeClient();
			if (chrome != null) {
				chrome.onProgressChanged(view, 100);
			}
		});
	}

	private Object run(String script) {
		HtmlPage page = page();
		return page == null ? null : page.executeJavaScript(script).getJavaScriptResult();
	}

	private HtmlPage page() {
		if (browser == null) {
			return null;
		}
		Page p = browser.getCurrentWindow().getEnclosedPage();
		return p instanceof HtmlPage ? (HtmlPage) p : null;
	}

	private WebClient browser() {
		if (browser == null) {
			browser = new WebClient(BrowserVersion.CHROME) {
				@Override
				public WebResponse loadWebResponse(WebRequest request) throws IOException {
					// the app's assets, file:///android_asset/..., are read from src/main/assets
					String u = request.getUrl().toString();
					if (u.startsWith(ASSETS)) {
						request.setUrl(new URL(ASSETS_DIR + u.substring(ASSETS.length())));
					}
					// each request carries the user agent the app gave the view's settings, as on a phone
					String agent = view.getSettings().getUserAgentString();
					if (agent != null) {
						request.setAdditionalHeader("User-Agent", agent);
					}
					return super.loadWebResponse(request);
				}
			};
			browser.getOptions().setThrowExceptionOnScriptError(false);
			browser.getOptions().setThrowExceptionOnFailingStatusCode(false);
			browser.getOptions().setPrintContentOnFailingStatusCode(false);
			browser.getOptions().setUseInsecureSSL(true);
			browser.getOptions().setTimeout(10000);
			browser.setWebConnection(new Fetch());
			browser.setJavaScriptEngine(new JavaScriptEngine(browser) {
				@Override
				public void initialize(WebWindow window, Page page) {
					super.initialize(window, page);
					bind(window.getScriptableObject());
				}
			});
		}
		return browser;
	}

	/** Puts each interface the app added on the page's window, with its @JavascriptInterface methods. */
	private void bind(Scriptable window) {
		for (Map.Entry<String, Object> bridge : bridges.entrySet()) {
			NativeObject js = new NativeObject();
			js.setParentScope(window);
			js.setPrototype(ScriptableObject.getObjectPrototype(window));
			for (Method m : bridge.getValue().getClass().getMethods()) {
				if (m.isAnnotationPresent(JavascriptInterface.class)) {
					final Object target = bridge.getValue();
					final String name = m.getName();
					BaseFunction f = new BaseFunction() {
						@Override
						public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
							return invoke(target, name, args);
						}
					};
					f.setParentScope(window);
					f.setPrototype(ScriptableObject.getFunctionPrototype(window)); // call, apply
					js.put(name, js, f);
				}
			}
			ScriptableObject.putProperty(window, bridge.getKey(), js);
		}
	}

	private static Object invoke(Object target, String name, Object[] args) {
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length
					&& m.isAnnotationPresent(JavascriptInterface.class)) {
				Class<?>[] types = m.getParameterTypes();
				Object[] in = new Object[args.length];
				for (int i = 0; i < args.length; i++) {
					Object a = args[i];
					boolean none = a == null || a instanceof Undefined;
					in[i] = types[i] == int.class ? (int) Context.toNumber(a)
							: types[i] == long.class ? (long) Context.toNumber(a)
							: types[i] == float.class ? (float) Context.toNumber(a)
							: types[i] == double.class ? Context.toNumber(a)
							: types[i] == boolean.class ? Context.toBoolean(a)
							: none ? null : Context.toString(a);
				}
				try {
					Object out = m.invoke(target, in);
					return out == null ? Undefined.instance : out;
				} catch (Exception e) {
					e.printStackTrace();
					return Undefined.instance;
				}
			}
		}
		return Undefined.instance;
	}

	/**
	 * Taps the text on the shown page as a finger does: a link is handed to the app's client (and
	 * loaded when the client leaves it), else the page's own handlers run. False when no page shows it.
	 */
	public boolean tap(String text) throws Exception {
		HtmlPage page = page();
		HtmlElement hit = null;
		if (page != null && page.getBody() != null) {
			for (HtmlElement e : page.getBody().getHtmlElementDescendants()) {
				if ((hit == null || hit.isAncestorOf(e)) && e.isDisplayed()
						&& (text.equals(e.asNormalizedText().trim()) || picture(e, text))) {
					hit = e;
				}
			}
		}
		return hit != null && tap(page, hit);
	}

	/** Taps the page's N-th picture (img, from 0, in the page's order) that it shows, as a finger does; false when it shows fewer. */
	public boolean tapPicture(int n) throws Exception {
		HtmlPage page = page();
		for (HtmlElement e : page == null || page.getBody() == null ? List.<HtmlElement>of() : page.getBody().getHtmlElementDescendants()) {
			if (e instanceof HtmlImage && e.isDisplayed() && n-- == 0) {
				return tap(page, e);
			}
		}
		return false;
	}

	private boolean tap(HtmlPage page, HtmlElement hit) throws Exception {
		finger(50); // the finger on the page: the window and the views over the page feel it first
		for (DomNode n = hit; n != null; n = n.getParentNode()) {
			String href = n instanceof HtmlAnchor ? ((HtmlAnchor) n).getHrefAttribute().trim() : "";
			if (!href.isEmpty() && !href.startsWith("javascript:") && !href.startsWith("#")) {
				String url = href.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*") ? href : page.getFullyQualifiedUrl(href).toString();
				WebViewClient client = getWebViewClient();
				if (client == null || !client.shouldOverrideUrlLoading(view, url)) {
					view.loadUrl(url);
				}
				return true;
			}
		}
		hit.click();
		return true;
	}

	/**
	 * Holds a finger on the text of the shown page for a second (a long press). The page is not laid
	 * out here, so the renderer's hit test is this stand-in: the text lies under the finger, which
	 * goes down on the view's middle, and a caret asked for at that point of the page
	 * (document.caretRangeFromPoint, in CSS pixels) stands at the text's start. False when no text
	 * of the page holds it.
	 */
	public boolean press(String text) {
		HtmlPage page = page();
		if (page != null && page.getBody() != null) {
			for (HtmlElement e : page.getBody().getHtmlElementDescendants()) {
				if (e.isDisplayed() && picture(e, text)) {
					// a picture held: the finger, then the page's contextmenu on it, as a phone's WebView fires
					finger(1000);
					e.fireEvent("contextmenu");
					return true;
				}
			}
		}
		float density = view.getResources().getDisplayMetrics().density;
		if (page == null || page.getBody() == null || !Boolean.TRUE.equals(page.executeJavaScript("(function (text, x, y) {"
				+ " var walk = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false), n, all = '', at, before = [];"
				+ " while ((n = walk.nextNode()) && (at = (all + n.data).indexOf(text)) < 0) { before.push(n); all += n.data; }"
				+ " if (!n) return false;"
				+ " while (at < all.length) { n = before.pop(); all = all.substring(0, all.length - n.data.length); }" // a text the page split"
				+ " document.caretRangeFromPoint = function (px, py) {"
				+ "  if (Math.abs(px - x) > 1 || Math.abs(py - y) > 1) return null;"
				+ "  var r = document.createRange(); r.setStart(n, at - all.length); r.collapse(true); return r;"
				+ " };"
				+ " return true; })(" + JSONObject.quote(text) + ", " + view.getWidth() / 2f / density + ", "
				+ view.getHeight() / 2f / density + ")").getJavaScriptResult())) {
			return false;
		}
		finger(1000);
		return true;
	}

	/**
	 * A tap on the page's view itself (by its id): a finger on its middle, which the view feels
	 * first. On a page that can be edited the caret then goes where a phone puts it for a finger on
	 * the page's blank part, after the last text of its last editable block, and the page hears of
	 * the change (selectionchange), as a browser tells it, and the view asks for the keyboard.
	 */
	public void tapMiddle() {
		finger(50);
		HtmlPage page = page();
		if (page != null && Boolean.TRUE.equals(page.executeJavaScript("(function () {"
					+ " var all = document.querySelectorAll('[contenteditable=true]'), b = all[all.length - 1];"
					+ " if (!b) return false;"
					+ " while (b.lastElementChild && /^(P|DIV|H[1-6]|LI|BLOCKQUOTE)$/.test(b.lastElementChild.nodeName)) b = b.lastElementChild;"
					+ " var r = document.createRange(); r.selectNodeContents(b); r.collapse(false);"
					+ " var s = window.getSelection(); s.removeAllRanges(); s.addRange(r);"
					+ " document.dispatchEvent(new Event('selectionchange')); return true; })()").getJavaScriptResult())) {
			view.requestFocus();
			((InputMethodManager) view.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
		}
	}

	/** A picture of the page (img) that the user names by what it shows: its alt text. */
	private static boolean picture(HtmlElement e, String text) {
		return e instanceof HtmlImage && text.equals(((HtmlImage) e).getAltAttribute().trim());
	}

	/** Types the text into the page's shown field (input or textarea) of that name; false when the page has none. */
	public boolean type(String name, String text) {
		HtmlPage page = page();
		if (page == null || page.getBody() == null) {
			return false;
		}
		for (HtmlElement e : page.getBody().getHtmlElementDescendants()) {
			if (e.isDisplayed() && name.equals(e.getAttribute("name"))) {
				if (e instanceof HtmlTextArea) {
					((HtmlTextArea) e).setText(text);
				} else if (e instanceof HtmlInput) {
					((HtmlInput) e).setValue(text);
				} else {
					continue;
				}
				return true;
			}
		}
		return false;
	}

	/** The first page of the screen with a field of that name, the text typed into it; false when none has one. */
	public static boolean type(View v, String name, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof WebView) {
			int[] at = new int[2];
			v.getLocationOnScreen(at);
			return at[0] >= 0 && at[0] < v.getRootView().getWidth() && ((ShadowPageWebView) Shadow.extract(v)).type(name, text);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (type(((ViewGroup) v).getChildAt(i), name, text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A finger down on the view's middle, held, then lifted. A page's view that follows touches (an
	 * OnTouchListener: the EPUB readers' pages) feels it first, as the start command's rows were
	 * written for; on other pages the touch goes through the window, so that the layers over the
	 * page (a reader's gesture layer) feel it before the page does.
	 */
	private void finger(long hold) {
		View root = shadowOf(view).getOnTouchListener() != null ? view : view.getRootView();
		int[] at = new int[2], base = new int[2];
		view.getLocationInWindow(at);
		root.getLocationInWindow(base);
		float x = at[0] - base[0] + view.getWidth() / 2f, y = at[1] - base[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + hold, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The texts of the shown page, a line each. */
	public List<String> texts() {
		List<String> out = new ArrayList<>();
		HtmlPage page = page();
		if (page != null && page.getBody() != null) {
			for (String line : page.getBody().asNormalizedText().split("\n")) {
				if (!line.trim().isEmpty()) {
					out.add(line.trim());
				}
			}
		}
		return out;
	}

	/** The first page of the screen (a WebView on it) that shows the text, tapped; false when none does. */
	public static boolean tap(View v, String text) throws Exception {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof WebView) {
			// on the screen (Robolectric lays a page out with no height; a pager's other pages lie beside it)
			int[] at = new int[2];
			v.getLocationOnScreen(at);
			return at[0] >= 0 && at[0] < v.getRootView().getWidth() && ((ShadowPageWebView) Shadow.extract(v)).tap(text);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (tap(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The first page of the screen that shows the text, long pressed there; false when none does. */
	public static boolean press(View v, String text) throws Exception {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof WebView) {
			int[] at = new int[2];
			v.getLocationOnScreen(at);
			return at[0] >= 0 && at[0] < v.getRootView().getWidth() && ((ShadowPageWebView) Shadow.extract(v)).press(text);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (press(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** Fetches the page's http(s) requests through java.net: Android's own org.apache.http classes stand before HtmlUnit's. */
	private static final class Fetch implements WebConnection {
		@Override
		public WebResponse getResponse(WebRequest request) throws IOException {
			long start = System.currentTimeMillis();
			HttpURLConnection c = (HttpURLConnection) request.getUrl().openConnection();
			c.setRequestMethod(request.getHttpMethod().name());
			for (Map.Entry<String, String> h : request.getAdditionalHeaders().entrySet()) {
				c.setRequestProperty(h.getKey(), h.getValue());
			}
			if (request.getHttpMethod() == HttpMethod.POST) {
				StringBuilder body = new StringBuilder(request.getRequestBody() == null ? "" : request.getRequestBody());
				for (NameValuePair p : request.getRequestParameters()) {
					body.append(body.length() == 0 ? "" : "&").append(java.net.URLEncoder.encode(p.getName(), "UTF-8"))
							.append('=').append(java.net.URLEncoder.encode(p.getValue(), "UTF-8"));
				}
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream()) {
					out.write(body.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
			int code = c.getResponseCode();
			InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
			byte[] bytes = in == null ? new byte[0] : in.readAllBytes();
			List<NameValuePair> headers = new ArrayList<>();
			for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
				if (h.getKey() != null && !h.getKey().equalsIgnoreCase("Content-Encoding")) {
					for (String v : h.getValue()) {
						headers.add(new NameValuePair(h.getKey(), v));
					}
				}
			}
			return new WebResponse(new WebResponseData(bytes, code, String.valueOf(c.getResponseMessage()), headers),
					request, System.currentTimeMillis() - start);
		}

		@Override
		public void close() {
		}
	}
}
