package com.school.reader.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alrovia.BookInfoActivity;
import com.alrovia.BookWebActivity;
import com.alrovia.LivingActivity;
import com.alrovia.R;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.ShadowPageWebView;
import com.alrovia.testing.StubServer;
import com.alrovia.util.BookUtil;
import com.alrovia.util.SharedUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * The online reader (EpubReaderOnlineSubChapterActivity) as the app opens it: from a book's page
 * (圈子 tab, its category, the book, read button, through EpubOpenActivity's opening animation), as
 * a guest and as the owner, and from the download manager (我的 tab, 我的下载) once the book's
 * chapters are downloaded (立即阅读); a correction from the selection window (纠错), 更多 → 直播, the end
 * page's 笔记评论 and the chapter slider.
 * Robolectric's WebView runs no JavaScript and lays out no page: the test plays the WebView that
 * finishes loading a chapter page and the page script (read/read.js) answering through its bridge
 * as it does on a device (setChapEndNew once handed a chapter); each chapter is then one screen.
 * The downloaded book's pages run read/read.js in the host's page WebView (ShadowPageWebView), so
 * its bookmark, highlight and note go through the page script.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class OnlineReadTest {

	private final Launcher launcher = new Launcher();
	private EpubReaderOnlineSubChapter reader;

	@Before
	public void onWifi() throws Exception {
		StubServer.start();
		Launcher.grantPermissions();
		// on Wi-Fi, so the book page asks nothing before it opens the book
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
	}

	@After
	public void pagesOff() {
		ShadowPageWebView.on = false;
	}

	@Test
	public void guestReadsTheFreeChapterAndIsOfferedTheRest() throws Exception {
		openFromBookPage("政治", "[电子书]考研政治核心考点");
		assertEquals("第一章 马克思主义基本原理", chapterShown());
		assertTrue(pageOf(0), pageOf(0).contains("物质与意识的关系"));

		tap(R.id.ll_catalog);
		assertEquals("[第一章 马克思主义基本原理, 第二章 毛泽东思想, 第三章 中国近现代史纲要]", contents());
		tap(R.id.v_catalog_touchout);

		tap(R.id.tv_next_chap); // the first chapter for buyers is read on trial
		pagesLoaded();
		assertEquals("第二章 毛泽东思想", chapterShown());
		tap(R.id.tv_next_chap);
		assertEquals("试看部分已结束", dialogText(R.id.alert_content));
		assertEquals("第二章 毛泽东思想", chapterShown());
	}

	@Test
	public void ownerReadsEveryChapter() throws Exception {
		signIn("50002", "1002", "c0a8e1f4-0002-4b7e-9d10-5e2a1c3b0002"); // bought book 2001
		openFromBookPage("政治", "[电子书]考研政治核心考点");

		tap(R.id.ll_catalog);
		((ListView) shown(launcher.current().getWindow().getDecorView(), R.id.content_frg_list)).performItemClick(null, 2, 2); // row 0 is the cover
		pagesLoaded();
		assertEquals("第二章 毛泽东思想", chapterShown());
		assertTrue(pageOf(1), pageOf(1).contains("实事求是"));

		drag(690, -30); // a screen on, past the chapter's end
		assertEquals("第三章 中国近现代史纲要", chapterShown());
		drag(30, 750); // and back
		assertEquals("第二章 毛泽东思想", chapterShown());

		tap(R.id.tv_next_chap);
		pagesLoaded();
		assertEquals("第三章 中国近现代史纲要", chapterShown());
	}

	@Test
	public void downloadedBookIsReadFromTheDownloadManager() throws Exception {
		ShadowPageWebView.on = true; // the pages run read/read.js: pages, selections and notes go through it
		signIn("50001", "1001", "c0a8e1f4-0001-4b7e-9d10-5e2a1c3b0001"); // bought book 2005
		Context app = RuntimeEnvironment.getApplication();
		mainTab("我的");
		assertTrue(launcher.click("我的下载", 15000));
		View row = ((RecyclerView) launcher.find(R.id.rv_list)).getChildAt(0);
		row.findViewById(R.id.rl_book_download).performClick();
		launcher.follow(5000);
		assertTrue(BookUtil.isBookDownloadComplete(app, "2005"));
		row.findViewById(R.id.ll_open).performClick(); // 立即阅读
		launcher.follow(15000);
		reader = (EpubReaderOnlineSubChapter) launcher.current().findViewById(R.id.readerView);
		pagesLoaded();
		assertEquals("第一章 供给与需求", chapterShown());

		drag(690, -30); // the next page
		assertEquals("第二章 弹性", chapterShown());
		tap(R.id.ll_catalog);
		((ListView) shown(launcher.current().getWindow().getDecorView(), R.id.content_frg_list)).performItemClick(null, 3, 3);
		pagesLoaded();
		assertEquals("第三章 市场结构", chapterShown());

		tapMiddle(); // the tool bar asks the page which text it shows
		tap(R.id.bookmarkButton);
		tap(R.id.ll_catalog);
		tap(R.id.tv_tab_bookmark);
		ListView marks = (ListView) launcher.find(R.id.epub_bookmark_list);
		assertEquals(1, marks.getAdapter().getCount());

		int notes = SharedUtil.getBookNote(launcher.current(), "2005").size(); // the user's notes from the server
		select("完全竞争市场"); // a highlight
		tap(R.id.iv_note_color_e25656);
		select("垄断厂商"); // a note
		tap(R.id.tv_note);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.error_edt)).setText("价格高于边际成本");
		ShadowDialog.getLatestDialog().findViewById(R.id.note_btn_sure).performClick();
		launcher.follow(3000);
		tap(R.id.ll_note);
		java.util.List<String> listed = notesListed();
		assertEquals(notes + 2, listed.size());
		assertTrue(listed.toString(), listed.contains("完") && listed.contains("垄")); // the character under the finger

		assertEquals(1, search("边际成本"));
		assertEquals(0, search("通货膨胀"));
		assertEquals(View.VISIBLE, launcher.find(R.id.tv_result_none_all).getVisibility());
	}

	@Test
	public void bookmarkOfAPageWithQuotesIsKeptWithTheOthers() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<BookMarkEntity> marks = new ArrayList<BookMarkEntity>();
		marks.add(new BookMarkEntity());
		marks.get(0).title = "第一章 供给与需求";
		marks.get(0).content = "价格由供求共同决定。";
		marks.add(new BookMarkEntity());
		marks.get(1).title = "第三章 市场结构";
		marks.get(1).content = "所谓\"完全竞争\"，是指市场上有很多厂商。";
		SharedUtil.setBookMark(activity, "2005", marks);
		ArrayList<BookMarkEntity> kept = SharedUtil.getBookMark(activity, "2005");
		assertEquals(2, kept.size());
		assertEquals(marks.get(1).content, kept.get(1).content);
	}

	@Test
	public void guestHasThePageReadAloudFromMore() throws Exception {
		ShadowPageWebView.on = true; // the page script hands the reader the paragraphs to read
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), BookInfoActivity.class).putExtra("id", "2001")
				.putExtra("name", "考研政治核心考点"), 15000); // the book's page, as its category list opens it
		launcher.find(R.id.read_button).performClick();
		launcher.follow(15000);
		reader = (EpubReaderOnlineSubChapter) launcher.current().findViewById(R.id.readerView);

		tap(R.id.ll_more);
		tap(R.id.TtsButton); // on Wi-Fi the speech plug-in loads at once, then reading starts
		launcher.follow(8000);
		ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertEquals("[第一章 马克思主义基本原理, 物质与意识的关系是哲学的基本问题。]",
				engine.getSpokenTextList().subList(0, 2).toString());
		assertTrue(launcher.find(R.id.cancel_tts).isShown()); // the reading bar

		tap(R.id.cancel_tts);
		assertTrue(engine.isStopped());
		assertEquals(View.GONE, ((View) launcher.find(R.id.cancel_tts).getParent().getParent()).getVisibility());
	}

	@Test
	public void correctionIsCountedAndMoreOpensTheBooksLiveCourses() throws Exception {
		ShadowPageWebView.on = true; // the page script selects the text under the finger
		signIn("50041", "1041", "c0a8e1f4-0041-4b7e-9d10-5e2a1c3b0041");
		int before = corrections("50041", 2001);
		readFromBookPage();

		select("哲学的基本问题");
		tap(R.id.tv_error);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.error_edt)).setText("应为哲学的根本问题");
		ShadowToast.reset();
		ShadowDialog.getLatestDialog().findViewById(R.id.error_btn_sure).performClick(); // the page picture goes first
		for (long end = System.currentTimeMillis() + 15000; ShadowToast.getTextOfLatestToast() == null
				&& System.currentTimeMillis() < end;) {
			launcher.follow(500);
		}
		assertEquals("提交成功，非常感谢您的反馈，我们会尽快进行纠正！", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, corrections("50041", 2001)); // under the user's 笔记评论纠错

		// the book's live course comes with the reader's first look at it
		for (long end = System.currentTimeMillis() + 20000; !(launcher.current() instanceof LivingActivity)
				&& System.currentTimeMillis() < end;) {
			tap(R.id.ll_more);
			tap(R.id.LivingButton);
		}
		launcher.follow(3000);
		assertTrue(launcher.texts().toString(), launcher.texts().contains("直播详情"));
		assertTrue(launcher.texts().toString(), launcher.texts().toString().contains("考研政治冲刺直播"));
	}

	@Test
	public void highlightRecolouredAfterItWasSavedIsSavedInItsNewColour() throws Exception {
		ShadowPageWebView.on = true; // the page script selects the text under the finger
		signIn("50041", "1041", "c0a8e1f4-0041-4b7e-9d10-5e2a1c3b0041");
		readFromBookPage();

		select("哲学的基本问题");
		tap(R.id.iv_note_color_e25656); // red, saved on the server once the finger rests
		launcher.follow(5000);
		tap(R.id.iv_note_color_3ea6ff); // then blue, the window still open
		launcher.follow(5000);
		JSONArray notes = notesOnServer("50041", 2001);
		assertEquals(4, notes.getJSONObject(notes.length() - 1).getInt("colorNo") + 1);
	}

	@Test
	public void commentWrittenFromTheNotesPanelIsListed() throws Exception {
		ShadowPageWebView.on = true;
		signIn("50041", "1041", "c0a8e1f4-0041-4b7e-9d10-5e2a1c3b0041");
		readFromBookPage();
		tap(R.id.ll_note);
		assertTrue(launcher.click("全部笔记", 15000));
		assertTrue(launcher.click("写评论", 5000));
		((EditText) launcher.find(R.id.et_content)).setText("读者41：这一章讲得很清楚");
		launcher.tap(launcher.find(R.id.rl_send), 5000); // back on the list, which asks the server again
		assertTrue(launcher.texts().toString(), launcher.texts().contains("读者41：这一章讲得很清楚"));
	}

	@Test
	public void endPagesNotesAndCommentsOpenTheBooksComments() throws Exception {
		ShadowPageWebView.on = true; // the end page's script names the comments page
		readFromBookPage();
		assertTrue(launcher.click("笔记评论", 5000)); // only while the phone names the reader as its top screen
		assertTrue(launcher.current() instanceof BookWebActivity);
		assertTrue(launcher.texts().toString(), launcher.texts().toString().contains("考点梳理得很清楚"));
	}

	@Test
	public void chapterSliderDraggedGoesToItsChapter() throws Exception {
		ShadowPageWebView.on = true;
		readFromBookPage();
		for (String step : new String[] { "下一步", "下一步", "知道了" }) {
			assertTrue(launcher.click(step, 1000)); // the reading guide over the page
		}
		assertEquals("第一章 马克思主义基本原理", chapterShown());
		tapMiddle(); // the tool bar
		launcher.drag((SeekBar) launcher.reach(R.id.book_navigateslider_help), 0.5f, 3000); // half of three chapters
		assertEquals("第二章 毛泽东思想", chapterShown());
	}

	@Test
	public void contentsDraggedAwayClose() throws Exception {
		readFromBookPage();
		tap(R.id.ll_catalog);
		View catalog = launcher.find(R.id.content_frg_list);
		while (!(catalog instanceof CatalogView)) {
			catalog = (View) catalog.getParent();
		}
		long t = SystemClock.uptimeMillis();
		catalog.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 270, 360, 0));
		for (int x = 240; x >= 30; x -= 30) { // a finger drawn to the left, past a third of the screen
			catalog.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, x, 360, 0));
		}
		catalog.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, 30, 360, 0));
		launcher.follow(1500);
		assertEquals(View.GONE, catalog.getVisibility());
	}

	/** The book's page (考研政治核心考点), as its category list opens it, and its read button. */
	private void readFromBookPage() throws Exception {
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), BookInfoActivity.class).putExtra("id", "2001")
				.putExtra("name", "考研政治核心考点"), 15000);
		launcher.find(R.id.read_button).performClick();
		launcher.follow(15000);
		reader = (EpubReaderOnlineSubChapter) launcher.current().findViewById(R.id.readerView);
	}

	/** The user's corrections of a book as his 笔记评论纠错 counts them on the server. */
	private static int corrections(String user, int book) throws Exception {
		try (InputStream in = new URL("https://wx.learnsite.example/handle/userAccountHandler.ashx"
				+ "?method=QueryUserTalkNumFor_ErrorFeedBack_Comment_Notes&userid=" + user + "&pageSize=50").openStream()) {
			JSONArray list = new JSONObject(new String(in.readAllBytes(), "UTF-8").substring(1)).getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				if (list.getJSONObject(i).getInt("productID") == book) {
					return list.getJSONObject(i).getInt("errorFeedBackNum");
				}
			}
			return 0;
		}
	}

	/** The user's notes on a book as the reader's note sync reads them from the server. */
	private static JSONArray notesOnServer(String user, int book) throws Exception {
		try (InputStream in = new URL("https://app.learnsite.example/App/TalkHandler/TalkQuery.ashx?method=GetSimple&type=3"
				+ "&userID=" + user + "&productID=" + book + "&pageSize=50").openStream()) {
			String json = new String(in.readAllBytes(), "UTF-8");
			return new JSONObject(json.substring(json.indexOf('{'))).getJSONArray("talks");
		}
	}

	/**
	 * A long press at the text on the page in place: the page script (RD.onLongClickNew) selects
	 * the character under the finger and tells the reader (selectionChanged).
	 */
	private void select(String text) throws Exception {
		assertTrue(((ShadowPageWebView) Shadow.extract(inPlace())).press(text));
		launcher.follow(1500);
	}

	private void tapMiddle() throws Exception {
		EpubReaderItem item = inPlace();
		long t = SystemClock.uptimeMillis();
		item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 180, 360, 0));
		item.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 180, 360, 0));
		launcher.follow(1500);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private java.util.List<String> notesListed() {
		RecyclerView list = (RecyclerView) launcher.find(R.id.rv_booknote);
		RecyclerView.Adapter adapter = list.getAdapter();
		java.util.List<String> texts = new java.util.ArrayList<>();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(row, i);
			texts.add(((TextView) row.itemView.findViewById(R.id.tv_orig_content)).getText().toString());
		}
		return texts;
	}

	/** Searches the whole downloaded book for a word: the number of places found. */
	private int search(String word) throws Exception {
		tap(R.id.searchButton);
		tap(R.id.tv_tab_search_all);
		((EditText) launcher.find(R.id.searchText)).setText(word);
		// on a phone the main thread shows the loading view before the search's worker asks for it
		// (within a frame: the keyboard going down has a layout pending, which holds posts till then)
		synchronized (TaskManagerFactory.createDataTaskManager()) {
			shown(launcher.current().getWindow().getDecorView(), R.id.search).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		}
		launcher.follow(3000);
		return ((ListView) launcher.find(R.id.epub_search_result)).getAdapter().getCount();
	}

	private static String dialogText(int id) {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? ((TextView) d.findViewById(id)).getText().toString() : "no dialog";
	}

	/** Taps the view with the id that is on show (the reader's panels share some ids). */
	private void tap(int id) throws Exception {
		if (shown(launcher.current().getWindow().getDecorView(), id) == null) {
			tapMiddle(); // brings up the tool bar
		}
		shown(launcher.current().getWindow().getDecorView(), id).performClick();
		launcher.follow(1500);
	}

	private static View shown(View v, int id) {
		if (v.getId() == id && v.isShown()) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = shown(((ViewGroup) v).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void signIn(String friendId, String userId, String key) {
		Context app = RuntimeEnvironment.getApplication();
		SharedUtil.setFriendId(app, friendId);
		SharedUtil.setUserId(app, userId);
		SharedUtil.setUserKey(app, key);
		SharedUtil.setTourist(app, false);
	}

	/** From the launcher through the agreement, the class prompt and the start ad to a main tab. */
	private void mainTab(String tab) throws Exception {
		launcher.open(Launcher.launcherIntent(), 20000);
		assertTrue(launcher.click("同意", 20000));
		for (String close : new String[] { "跳过", "×", "跳过" }) { // in either order
			launcher.click(close, 5000);
		}
		assertTrue(launcher.click(tab, 10000));
	}

	/** The book's page from its category list (圈子 tab), and its read button. */
	private void openFromBookPage(String category, String book) throws Exception {
		mainTab("圈子");
		assertTrue(launcher.click(category, 15000));
		assertTrue(launcher.click(book, 15000));
		launcher.find(R.id.read_button).performClick();
		launcher.follow(15000);
		reader = (EpubReaderOnlineSubChapter) launcher.current().findViewById(R.id.readerView);
		pagesLoaded();
	}

	/**
	 * Each chapter page that was handed its chapter finishes loading: the WebView tells its
	 * client, the page script is handed the chapter (RD.setChapNew) and answers setChapEndNew.
	 */
	private void pagesLoaded() throws Exception {
		for (EpubReaderItem item : items()) {
			if (!item.isLoadEnd() && shadowOf(item).getLastLoadDataWithBaseURL() != null) {
				shadowOf(item).getWebViewClient().onPageFinished(item, null);
			}
		}
		launcher.follow(1500);
		for (EpubReaderItem item : items()) {
			String js = shadowOf(item).getLastEvaluatedJavascript();
			if (!item.isLoadEnd() && js != null && js.startsWith("RD.setChapNew(")) {
				chapters.put(item, js);
				page(item).setChapEndNew("360", "720");
			}
		}
		launcher.follow(1500);
	}

	private java.util.List<EpubReaderItem> items() {
		java.util.List<EpubReaderItem> list = new java.util.ArrayList<>();
		for (int i = 0; i < reader.getChildCount(); i++) {
			if (reader.getChildAt(i) instanceof EpubReaderItem) {
				list.add((EpubReaderItem) reader.getChildAt(i));
			}
		}
		return list;
	}

	private EpubReaderItem.JavaBridgeController page(EpubReaderItem item) {
		return (EpubReaderItem.JavaBridgeController) shadowOf(item).getJavascriptInterface(EpubReaderItem.JavaBridgeController.INTERFACE_NAME);
	}

	/** The chapter the page script was handed for chapter index {@code chap}. */
	private String pageOf(int chap) {
		for (EpubReaderItem item : items()) {
			if (item.getChapIndex() == chap) {
				return String.valueOf(chapters.get(item));
			}
		}
		return "";
	}

	private final java.util.Map<EpubReaderItem, String> chapters = new java.util.HashMap<>();

	/** The chapter whose page is in place (the title the reader shows at the top). */
	private String chapterShown() {
		return ((TextView) launcher.current().findViewById(R.id.tv_top_readerinfo_bookname)).getText().toString();
	}

	private String contents() {
		ListView list = (ListView) launcher.find(R.id.content_frg_list);
		java.util.List<String> titles = new java.util.ArrayList<>();
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
		}
		return titles.toString();
	}

	private EpubReaderItem inPlace() {
		for (EpubReaderItem item : items()) {
			if (item.topMargin == 0 && item.leftMargin == 0) {
				return item;
			}
		}
		throw new AssertionError("no chapter page in place");
	}

	/** A finger drawn over the page from {@code fromY} to {@code toY} in steps of 30 px, then lifted. */
	private void drag(int fromY, int toY) throws Exception {
		View page = inPlace();
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 180, fromY, 0));
		int step = toY > fromY ? 30 : -30;
		for (int y = fromY + step; step > 0 ? y <= toY : y >= toY; y += step) {
			page.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, 180, y, 0));
		}
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 180, toY, 0)); // held still
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 510, MotionEvent.ACTION_UP, 180, toY, 0));
		pagesLoaded();
	}
}
