/*
 * Shows two tabs inside a reading activity. The first lists the reader's own notes for the current
 * book, which come from the local book collection service. The second is a paged feed of other
 * users' posts about the same product, fetched with Volley. onStart binds the collection service,
 * and Initializer then runs on a thread pool, filters the notes into BooknotesAdapter and signals
 * mHandler, which toggles the empty placeholder and refreshes the notes tab. The feed loads lazily
 * on its first selection through searchList, adds pages through updateList, and looks up titles
 * for shared article links in a task before redrawing. Because the feed list sits inside a
 * pull-to-refresh ScrollView, its height is set by hand from measured rows and kept in listHeight.
 * Progress dialog, reply target and image loader all live on the hosting TocMarkAcitvity, which
 * this code reads and writes directly.
 */
package org.geometerplus.android.fbreader.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.alrovia.BookInfoActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.sc.tk.tiku.activity.SeeImgActivity;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.FriendSpeakBean;
import com.alrovia.bean.ReplyBean;
import com.alrovia.db.DBAdapter;
import com.alrovia.hudong.PicListActivity;
import com.alrovia.hudong.QuestionDetailActivity;
import com.alrovia.hudong.SingleSpeekActivity;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.TKDetailActivity;
import com.alrovia.tk.bean.TikuBean;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.FBReaderApplication;
import org.geometerplus.android.fbreader.OrientationUtil;
import org.geometerplus.android.fbreader.TocMarkAcitvity;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Booknote;
import org.geometerplus.fbreader.book.SerializerUtil;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.core.resources.ZLResource;

/**
 * Must be hosted by TocMarkAcitvity. onCreateView casts the host to it, and every adapter here
 * uses its image loader, display metrics, progress dialog and reply fields.
 */
public class BooknoteTestFragment extends Fragment {

	public static final int REQUEST_CODE_LOCAL_PIC = 0x0011;

	private Activity mContext;
	private DBAdapter db;
	private GestureDetector gestureDetector;
	private Dialog delDialog;

	private final int OPEN_TIKU = 0;
	private final int OPEN_EBOOK = 1;

	private TocMarkAcitvity activity;
	private LinearLayout mno_note_layout;
	private LinearLayout rl_my_booknote;
	private TextView tv_my_booknote;
	private LinearLayout rl_all_booknote;
	private TextView tv_all_booknote;
	private FrameLayout fl_my_note;
	private FrameLayout fl_all_note;
	private ListView this_book;
	private PullToRefreshScrollView sc_view;
	private ListView lv_friendspeak;
	/**
	 * Feed rows. FriendSpeakAdapter reads this field directly on each call, so when searchList
	 * swaps in a newly parsed list, the next notifyDataSetChanged shows it.
	 */
	private ArrayList<FriendSpeakBean> list;
	private FriendSpeakAdapter speakAdapter;
	private String baseurl;
	private TextView tv_leastnum;
	/**
	 * Count of feed items not yet loaded: the server total reported on the first row minus the
	 * rows held. updateList sends no request while it is 0.
	 */
	private int leastnum;
	/**
	 * Pixel height last assigned to lv_friendspeak. setListHeight adds the height of newly
	 * appended rows to it, and replySucess adds the change in a reply list's height, so it must be
	 * reset to 0 before a full remeasure.
	 */
	private int listHeight;
	/**
	 * Page parsed by the latest updateList response. It is held here until the UI-thread runnable
	 * appends it to list and uses its size to find where the new rows start.
	 */
	private ArrayList<FriendSpeakBean> templist;
	private View view;
	private int width;

	/**
	 * What codes mHandler understands: EMPTY and NOT_EMPTY toggle the notes placeholder and the my
	 * flag, and FLUSH replays a click on the my-notes tab.
	 */
	public static final int MSG_EMPTY = 1;
	public static final int MSG_NOT_EMPTY = 2;
	public static final int MSG_FLUSH = 3;

	/**
	 * Item ids in menu group 102, shared by onCreateContextMenu and onContextItemSelected.
	 */
	private static final int OPEN_ITEM_ID = 0;
	private static final int EDIT_ITEM_ID = 1;
	private static final int DELETE_ITEM_ID = 2;
	private final BookCollectionShadow myCollection = new BookCollectionShadow();

	private final Comparator<Booknote> myComparator = new Booknote.ByTimeComparator();

	private volatile BooknotesAdapter myThisBookAdapter;
	private volatile BooknotesAdapter mySearchResultsAdapter;
	private volatile Book myBook;
	private volatile BookBean bookBean;
	private final ZLResource myResource = ZLResource.resource("bookmarksView");
	private final ZLStringOption myBookmarkSearchPatternOption = new ZLStringOption(
			"BookmarkSearch", "Pattern", "");

	/**
	 * Maps a 说说 post's shared-article link to its resolved title. An empty string marks a title
	 * still to fetch, and two spaces mark a lookup that found nothing, so later passes skip it. It
	 * is a concurrent map because the title task writes it while getView and click handlers read
	 * it.
	 */
	private Map<String, String> wenzhanglist = new ConcurrentHashMap<String, String>();

	/**
	 * Next feed page to request. searchList resets it to 0, and each non-empty response adds one,
	 * so after the first page the next updateList asks for page 1, in pages of pageSize (10)
	 * items.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;

	private final int VERTICALMINDISTANCE = 100;
	private final int MINVELOCITY = 100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set again in onCreateView. Code that runs before that point relies on this early
		// assignment.
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle args) {
		// width is the screen width in pixels. The note rows' swipe handler compares the delete
		// button's on-screen x against it.
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;

		view = inflater.inflate(R.layout.booknotes_test, container, false);
		mContext = (TocMarkAcitvity) getActivity();
		activity = (TocMarkAcitvity) getActivity();
		// Feed query URL carrying the current book's id from FBReader.bean. When a friend id is
		// stored, it is appended as unUserID so every page request carries it.
		baseurl = "http://app.scholar.example/app/TalkHandler/TalkQuery.ashx?method=GetAllByParam&platID=1&productID="
				+ FBReader.bean.getId() + "&type=3";
		if (SharedUtil.getFriendId(mContext) != null
				&& !SharedUtil.getFriendId(mContext).equals("")) {
			baseurl = baseurl + "&unUserID="
					+ SharedUtil.getFriendId(mContext);
		}
		rl_my_booknote = (LinearLayout) view.findViewById(R.id.rl_my_booknote);
		tv_my_booknote = (TextView) view.findViewById(R.id.tv_my_booknote);
		rl_all_booknote = (LinearLayout) view
				.findViewById(R.id.rl_all_booknote);
		tv_all_booknote = (TextView) view.findViewById(R.id.tv_all_booknote);
		fl_my_note = (FrameLayout) view.findViewById(R.id.fl_my_note);
		fl_all_note = (FrameLayout) view.findViewById(R.id.fl_all_note);
		// The notes tab is shown first. The feed frame stays hidden until its tab is clicked.
		fl_all_note.setVisibility(View.GONE);
		this_book = (ListView) view.findViewById(R.id.this_book);

		// Each note row fades from transparent to opaque while sliding from one row height above
		// into place, both over 100 ms. The 0.5 delay fraction starts each next row half an
		// animation later.
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(100);
		set.addAnimation(animation);
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(100);
		set.addAnimation(animation);
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		this_book.setLayoutAnimation(controller);

		// A null myBook makes onStart hide the notes list instead of creating its adapter.
		myBook = SerializerUtil.deserializeBook(getActivity().getIntent()
				.getStringExtra("fbreader.book"));
		bookBean = FBReader.bean;
		mno_note_layout = (LinearLayout) view.findViewById(R.id.no_note_layout);
		// The placeholder stays visible until mHandler hears that notes exist.
		mno_note_layout.setVisibility(View.VISIBLE);
		lv_friendspeak = (ListView) view.findViewById(R.id.lv_friendspeak);
		list = new ArrayList<FriendSpeakBean>();
		speakAdapter = new FriendSpeakAdapter(mContext, list);
		lv_friendspeak.setAdapter(speakAdapter);
		// Opens the post's detail screen. For posts with a cutOut link it also passes the
		// looked-up article title, which may still be empty or two spaces.
		lv_friendspeak.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent(mContext, SingleSpeekActivity.class);
				intent.putExtra("speekBean", (Serializable) list.get(position));
				String title = list.get(position).getCutOut();
				if (title != null && !title.equals("")) {
					intent.putExtra("wenzhangTitle", wenzhanglist.get(title));
				}
				mContext.startActivity(intent);
			}
		});
		// Image loads pause while the feed is scrolled or flung (both flags true) and resume when
		// it stops.
		lv_friendspeak.setOnScrollListener(new PauseOnScrollListener(
				activity.mImageLoader, true, true));
		tv_leastnum = (TextView) view.findViewById(R.id.tv_leastnum);
		// The "more remaining" label works as a load-more button, doing the same as a pull-up.
		tv_leastnum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A dialog is shown only if activity.pd already exists and is hidden. The static
				// show call replaces activity.pd with a new indeterminate dialog that closes on an
				// outside tap.
				if (activity.pd != null && !activity.pd.isShowing()) {
					activity.pd = activity.pd.show(mContext, "正在加载更多内容,请稍后...",
							true, null);
					activity.pd.setCanceledOnTouchOutside(true);
				}
				updateList();
			}
		});

		sc_view = (PullToRefreshScrollView) view.findViewById(R.id.sc_view);
		// In BOTH mode a pull-down reloads from page 0 and a pull-up appends the next page.
		sc_view.setMode(Mode.BOTH);
		sc_view.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				searchList(0);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				updateList();
			}
		});
		return view;
	}

	/**
	 * Reloads the feed from page 0. noCache == 1 adds noCache=1 to the POST parameters; any other
	 * value leaves it out. On success the list is replaced, new article links are queued for title
	 * lookup, and the redraw, count label and dialog dismissal wait until the title pass ends. An
	 * empty result shows the placeholder, and an error shows a toast; in both cases the refresh
	 * spinner is released.
	 */
	public void searchList(int noCache) {
		if (activity.pd != null && !activity.pd.isShowing()) {
			activity.pd = activity.pd.show(mContext, "正在加载,请稍后...", true, null);
			activity.pd.setCanceledOnTouchOutside(true);
		}
		pageIndex = 0;
		Map<String, String> params = new HashMap<String, String>();
		if (noCache == 1) {
			params.put("noCache", "1");
		}
		params.put("pageIndex", String.valueOf(pageIndex));
		params.put("pageSize", String.valueOf(pageSize));
		SCApplication.mQueue.add(new PostResquest(params,
				Method.POST, baseurl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String json = NetUtil.JSONTokener(response);
				// Clearing the old list first means the adapter shows nothing from it even if
				// parsing returns null, in which case getCount returns 0.
				if (list != null) {
					list.clear();
				}
				list = ParserJson.getSpeakList(json);
				speakAdapter.notifyDataSetChanged();
				if (list != null && list.size() > 0) {
					all = true;
					mno_note_layout.setVisibility(View.GONE);
					// pageIndex becomes 1 here, so the next updateList requests the second page.
					pageIndex = pageIndex + 1;
					// Only 说说 posts with a non-empty cutOut are registered. Putting "" only for
					// unseen links keeps titles resolved on earlier loads.
					for (int i = 0; i < list.size(); i++) {
						String html = list.get(i).getCutOut();
						if (html != null && !html.equals("")) {
							if (list.get(i).getTalkType().equals("说说")) {
								String title = wenzhanglist.get(html);
								if (title == null) {
									wenzhanglist.put(html, "");
								}
							}
						}
					}
					// Article titles are fetched in the background, then the list is redrawn
					TaskManagerFactory.createDataTaskManager()
							.addTask(new ITask() {

								@Override
								public void onTaskNumChanged(int taskNum) {
								}

								@Override
								public void execute() {
									// Each entry still marked "" is resolved by fetching its page
									// with ToolsUtil.getOneHtml and pulling a title from it. Any
									// exception ends the whole pass and skips the redraw below.
									try {
										Set<Entry<String, String>> set = wenzhanglist
												.entrySet();
										for (Iterator<Entry<String, String>> it = set
												.iterator(); it.hasNext(); ) {
											Map.Entry<String, String> entry = (Map.Entry<String, String>) it
													.next();
											String value = entry.getValue();
											if (value.equals("")) {
												String html = entry.getKey();
												String msg = ToolsUtil
														.getOneHtml(html);
												String title = ToolsUtil
														.getTitle(msg);
												if (title != null
														&& !title.equals("")) {
													wenzhanglist.put(html,
															title);
												} else {
													wenzhanglist.put(html,
															"  ");
												}
											}
										}
										// Posting to the list view runs the UI work on the main
										// thread after all lookups finish.
										lv_friendspeak.post(new Runnable() {

											@Override
											public void run() {
												speakAdapter.notifyDataSetChanged();
												// A full reload remeasures every row from index 0,
												// so the running height is reset first.
												listHeight = 0;
												setListHeight(lv_friendspeak, 0);
												tv_leastnum
														.setVisibility(View.VISIBLE);
												// Example: a server total of 37 with 10 rows held
												// leaves 27, which the label shows as the count
												// still below.
												leastnum = list.get(0)
														.getTotal()
														- list.size();
												tv_leastnum.setText("下面还有"
														+ String.valueOf(leastnum)
														+ "条内容");
												if (activity.pd != null
														&& activity.pd
														.isShowing()) {
													activity.pd.dismiss();
												}
												sc_view.onRefreshComplete();
												// getView rebinds a row only while its bean's
												// isreflesh flag is false. Setting the flag on every
												// row 500 ms after layout keeps already-drawn rows
												// as they are on later redraws.
												lv_friendspeak.postDelayed(
														new Runnable() {

															@Override
															public void run() {
																for (int i = 0; i < list
																		.size(); i++) {
																	list.get(i)
																			.setIsreflesh(
																					true);
																}
															}
														}, 500);
											}
										});
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
				} else {
					// An empty first page sets all to false, so switching to the feed tab shows
					// the placeholder.
					if (activity.pd != null && activity.pd.isShowing()) {
						activity.pd.dismiss();
					}
					all = false;
					mno_note_layout.setVisibility(View.VISIBLE);
					speakAdapter.notifyDataSetChanged();
					sc_view.onRefreshComplete();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error the rows already shown are kept. Only the dialog and spinner
				// are released.
				DialogUtil.showToast(mContext, "网络不给力，请稍后重试");
				if (activity.pd != null && activity.pd.isShowing()) {
					activity.pd.dismiss();
				}
				sc_view.onRefreshComplete();
			}
		}));
	}

	/**
	 * Requests page pageIndex and, once titles are resolved, appends it to the feed. When leastnum
	 * is 0, no request is made and only the dialog and spinner are released. Unlike searchList it
	 * sends no noCache parameter.
	 */
	private void updateList() {
		if (leastnum == 0) {
			if (activity.pd != null && activity.pd.isShowing()) {
				activity.pd.dismiss();
			}
			sc_view.onRefreshComplete();
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("pageIndex", String.valueOf(pageIndex));
			params.put("pageSize", String.valueOf(pageSize));
			SCApplication.mQueue.add(new PostResquest(params,
					Method.POST, baseurl, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					String json = NetUtil.JSONTokener(response);
					templist = ParserJson.getSpeakList(json);
					if (templist != null && templist.size() > 0) {
						// pageIndex advances only on a non-empty page, so an empty response leaves
						// the same page to be requested next time.
						pageIndex = pageIndex + 1;
						for (int i = 0; i < templist.size(); i++) {
							String html = templist.get(i).getCutOut();
							if (html != null && !html.equals("")) {
								if (templist.get(i).getTalkType()
										.equals("说说")) {
									String title = wenzhanglist.get(html);
									if (title == null) {
										wenzhanglist.put(html, "");
									}
								}
							}
						}
						TaskManagerFactory.createDataTaskManager().addTask(
								new ITask() {

									@Override
									public void onTaskNumChanged(int taskNum) {
									}

									@Override
									public void execute() {
										try {
											Set<Entry<String, String>> set = wenzhanglist
													.entrySet();
											for (Iterator<Entry<String, String>> it = set
													.iterator(); it.hasNext(); ) {
												Map.Entry<String, String> entry = (Map.Entry<String, String>) it
														.next();
												String value = entry.getValue();
												if (value.equals("")) {
													String html = entry.getKey();
													String msg = ToolsUtil
															.getOneHtml(html);
													String title = ToolsUtil
															.getTitle(msg);
													if (title != null
															&& !title.equals("")) {
														wenzhanglist.put(html,
																title);
													} else {
														wenzhanglist.put(html,
																"  ");
													}
												}
											}
											lv_friendspeak
													.post(new Runnable() {

														@Override
														public void run() {
															// Rows are appended on the UI thread, then only the
															// new ones are measured. With 10 rows held and 10
															// arriving, startIndex is 20 - 10 = 10, so rows 10
															// to 19 are measured and added to listHeight.
															list.addAll(templist);
															speakAdapter.notifyDataSetChanged();
															setListHeight(
																	lv_friendspeak,
																	list.size()
																			- templist
																			.size());
															// Recomputed from the first row's total. With total
															// 37 and 20 rows held, the label reads 17.
															leastnum = list
																	.get(0)
																	.getTotal()
																	- list.size();
															tv_leastnum
																	.setText("下面还有"
																			+ String.valueOf(leastnum)
																			+ "条内容");
															if (activity.pd != null
																	&& activity.pd
																	.isShowing()) {
																activity.pd.dismiss();
															}
															sc_view.onRefreshComplete();
															lv_friendspeak
																	.postDelayed(
																			new Runnable() {

																				@Override
																				public void run() {
																					for (int i = 0; i < list
																							.size(); i++) {
																						list.get(i)
																								.setIsreflesh(
																										true);
																					}
																				}
																			},
																			500);
														}
													});
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
					} else {
						// On an empty page, leastnum and pageIndex stay unchanged.
						if (activity.pd != null && activity.pd.isShowing()) {
							activity.pd.dismiss();
						}
						sc_view.onRefreshComplete();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					DialogUtil.showToast(mContext, "网络不给力，请稍后重试");
					if (activity.pd != null && activity.pd.isShowing()) {
						activity.pd.dismiss();
					}
					sc_view.onRefreshComplete();
				}
			}));
		}
	}

	/**
	 * Sets a reply ListView's height to the sum of its rows' heights, because nested inside the
	 * feed row inside a ScrollView it would not size itself. Each row is built fresh through
	 * getView and measured at exact screen width with an unspecified height spec (0). Divider
	 * heights are not added. The total is returned so replySucess can adjust the outer list.
	 */
	@SuppressWarnings("deprecation")
	private int setReplyListHeight(ListView listview, ReplyAdapter reAdapter) {
		int totalHeight = 0;
		if (reAdapter != null) {
			for (int i = 0; i < reAdapter.getCount(); i++) {
				View listItem = reAdapter.getView(i, null, listview);
				if (listItem != null) {
					listItem.measure(MeasureSpec.makeMeasureSpec(mContext
									.getResources().getDisplayMetrics().widthPixels,
							MeasureSpec.EXACTLY), 0);
					totalHeight += listItem.getMeasuredHeight();
				}
			}
		}
		LayoutParams parames = listview.getLayoutParams();
		// When reAdapter is null the loop is skipped and the list's height becomes 0.
		parames.height = totalHeight;
		listview.setLayoutParams(parames);
		return totalHeight;
	}

	/**
	 * Grows lv_friendspeak by the rows from startIndex to the end, plus one divider per such row,
	 * on top of listHeight. Example: listHeight 1200, rows 10 to 19 measuring 1500, 20 rows and
	 * divider 2 give 1500 + 10*2 + 1200 = 2720, which is stored back into listHeight. With
	 * listHeight reset to 0 and startIndex 0, it measures the whole list.
	 */
	@SuppressWarnings("deprecation")
	private void setListHeight(ListView listview, int startIndex) {
		int totalHeight = 0;
		if (speakAdapter != null) {
			for (int i = startIndex; i < speakAdapter.getCount(); i++) {
				View listItem = speakAdapter.getView(i, null, listview);
				if (listItem != null) {
					listItem.measure(MeasureSpec.makeMeasureSpec(mContext
									.getResources().getDisplayMetrics().widthPixels,
							MeasureSpec.EXACTLY), 0);
					totalHeight += listItem.getMeasuredHeight();
				}
			}
			LayoutParams params = listview.getLayoutParams();
			params.height = totalHeight
					+ (listview.getCount() - startIndex)
					* listview.getDividerHeight() + listHeight;
			listview.setLayoutParams(params);
			listHeight = params.height;
		}
	}

	/**
	 * Called once a reply has been posted. It takes the row view stored under "reply" in
	 * activity.viewMap by a reply button, adds the parsed ReplyBean to activity.replyBean's
	 * replies, and rebuilds and resizes that row's reply list. The outer feed then grows by the
	 * difference between the new and old reply-list heights.
	 */
	public void replySucess(String json) {
		FriendSpeakAdapter.ViewHolder holder = (FriendSpeakAdapter.ViewHolder) activity.viewMap.get("reply").getTag();
		holder.lv_replay_list.setVisibility(View.VISIBLE);
		LayoutParams oldParams = holder.lv_replay_list.getLayoutParams();
		// A negative height is a WRAP_CONTENT or MATCH_PARENT constant, not pixels. Counting it as
		// 0 keeps the difference right: an old -2 becomes 0, so a new 180-pixel list grows the
		// feed by 180.
		if (oldParams.height < 0) {
			oldParams.height = 0;
		}
		ArrayList<ReplyBean> rlist = activity.replyBean.getReplies();
		ReplyBean bean = ParserJson.getReplyBean(json);
		rlist.add(bean);
		activity.replyBean.setReplies(rlist);
		final int oldHeight = oldParams.height;
		ReplyAdapter reAdapter = new ReplyAdapter(mContext, rlist, holder,
				activity.replyBean, activity.tempPosition);
		holder.lv_replay_list.setAdapter(reAdapter);
		int height = setReplyListHeight(holder.lv_replay_list, reAdapter);
		LayoutParams params = lv_friendspeak.getLayoutParams();
		// Example: listHeight 3000, reply list grown from 120 to 240, so the feed becomes 3000 +
		// 240 - 120 = 3120 and listHeight follows.
		params.height = listHeight + height - oldHeight;
		lv_friendspeak.setLayoutParams(params);
		listHeight = params.height;
	}


	/**
	 * Binds the book collection service. Only in its ready callback is the notes adapter created
	 * (when a book was passed) and Initializer queued, because Initializer reads notes through
	 * that binding.
	 */
	@Override
	public void onStart() {
		super.onStart();
		myCollection.bindToService(getActivity(), new Runnable() {
			public void run() {
				if (myBook != null) {
					myThisBookAdapter = new BooknotesAdapter(this_book, false);
				} else {
					this_book.setVisibility(View.GONE);
				}

				FBReaderApplication.fixedThreadPool
						.execute(new Initializer());
			}
		});
		OrientationUtil.setOrientation(getActivity(), getActivity().getIntent());
	}

	/**
	 * Deletes only from the collection store. Callers remove the note from the adapter separately.
	 */
	private void deleteBooknote(Booknote booknote) {
		myCollection.deleteBooknote(booknote);
	}

	/**
	 * Handles only group 102, the items added by BooknotesAdapter.onCreateContextMenu, and maps
	 * the menu position back to a note through the list's adapter. Edit first jumps to the note's
	 * location, then stores the note in FBReaderApp and runs the selectionBooknote action on it.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getGroupId() == 102) {
			final int position = ((AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo()).position;
			final Booknote booknote = ((BooknotesAdapter) this_book
					.getAdapter()).getItem(position);

			switch (item.getItemId()) {
				case OPEN_ITEM_ID:
					gotoBooknote(booknote);
					return true;
				case EDIT_ITEM_ID:
					gotoBooknote(booknote);
					FBReaderApp.setBooknote(booknote);
					// 编辑笔记
					FBReaderApp.Instance().runAction("selectionBooknote",
							booknote);
					return true;
				case DELETE_ITEM_ID:
					// 删除笔记
					myThisBookAdapter.remove(booknote);
					deleteBooknote(booknote);
					return true;
			}
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Opens the reader at the note. The book is deserialized again from the same intent extra each
	 * time instead of using myBook.
	 */
	private void gotoBooknote(Booknote booknote) {
		FBReader.openBooknote(getActivity(),	SerializerUtil.deserializeBook(getActivity().getIntent()
				.getStringExtra("fbreader.book")), booknote);
	}

	/**
	 * view is assigned in onCreateView, so these two methods work only after it has run.
	 */
	public void setVisibility(int visibility) {
		view.setVisibility(visibility);
	}

	public int getVisiblitiy() {
		return view.getVisibility();
	}

	/**
	 * Releases the binding made in onStart.
	 */
	@Override
	public void onDestroy() {
		myCollection.unbind();
		super.onDestroy();
	}

	/**
	 * Wires the two tab headers. The selected tab gets red text and the epub_line_l background,
	 * and the other gets black text and epub_line_n. The my-notes tab shows the placeholder unless
	 * my is true. The feed tab calls searchList(0) only on its first selection, guarded by load,
	 * and shows the placeholder unless all is true.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		rl_my_booknote.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_my_booknote.setTextColor(getResources().getColor(R.color.red));
				rl_my_booknote
						.setBackgroundResource(R.drawable.epub_line_l);
				tv_all_booknote.setTextColor(Color.BLACK);
				rl_all_booknote
						.setBackgroundResource(R.drawable.epub_line_n);
				fl_my_note.setVisibility(View.VISIBLE);
				fl_all_note.setVisibility(View.GONE);
				if(my){
					mno_note_layout.setVisibility(View.GONE);
				}else{
					mno_note_layout.setVisibility(View.VISIBLE);
				}
			}
		});
		rl_all_booknote.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_my_booknote.setTextColor(Color.BLACK);
				rl_my_booknote
						.setBackgroundResource(R.drawable.epub_line_n);
				tv_all_booknote.setTextColor(getResources().getColor(R.color.red));
				rl_all_booknote
						.setBackgroundResource(R.drawable.epub_line_l);
				fl_my_note.setVisibility(View.GONE);
				fl_all_note.setVisibility(View.VISIBLE);
				if(!load){
					searchList(0);
					load = true;
				}
				if(all){
					mno_note_layout.setVisibility(View.GONE);
				}else{
					mno_note_layout.setVisibility(View.VISIBLE);
				}
			}
		});
		activity = (TocMarkAcitvity) getActivity();
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Backs the this_book list and registers itself as its adapter, click listener and
	 * context-menu listener. Every change to myBooknotes is posted to the UI thread, so
	 * Initializer can call these methods from a pool thread. addBooknote and remove report to
	 * mHandler so the placeholder and the my flag follow the note count.
	 */
	private final class BooknotesAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener, OnCreateContextMenuListener {
		private List<Booknote> myBooknotes = new LinkedList<Booknote>();
		private final boolean myShowAddBooknoteItem;

		BooknotesAdapter(ListView listView, boolean showAddBookmarkItem) {
			myShowAddBooknoteItem = showAddBookmarkItem;
			listView.setAdapter(this);
			listView.setOnItemClickListener(this);
			listView.setOnCreateContextMenuListener(this);
		}

		public boolean empty() {
			return myBooknotes.size() == 0;
		}

		public void addBooknote(final Booknote booknote) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					myBooknotes.add(booknote);
					notifyDataSetChanged();
					mHandler.obtainMessage();
					mHandler.sendEmptyMessage(MSG_NOT_EMPTY);
				}
			});
		}

		public void remove(final Booknote booknote) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					myBooknotes.remove(booknote);
					notifyDataSetChanged();
					// MSG_EMPTY is sent only when the last note is removed.
					if (myBooknotes.size() == 0) {
						mHandler.obtainMessage();
						mHandler.sendEmptyMessage(MSG_EMPTY);
					}
				}
			});
		}

		public void addAll(final List<Booknote> booknotes) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					myBooknotes.addAll(booknotes);
					notifyDataSetChanged();
				}
			});
		}

		public void clear() {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					myBooknotes.clear();
					notifyDataSetChanged();
				}
			});
		}

		/**
		 * Adds a menu only when the long-pressed position maps to a note. The note's text becomes
		 * the header, with open, edit and delete items in group 102.
		 */
		@Override
		public void onCreateContextMenu(ContextMenu menu, View view,
										ContextMenuInfo menuInfo) {
			final int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
			if (getItem(position) != null) {
				menu.setHeaderTitle(getItem(position).getText());
				menu.add(102, OPEN_ITEM_ID, 0, "打开章节");
				menu.add(102, EDIT_ITEM_ID, 0, "编辑笔记");
				menu.add(102, DELETE_ITEM_ID, 0, "删除笔记");
			}
		}

		/**
		 * The row's root is a HorizontalScrollView. Its inner RelativeLayout is widened to the
		 * full screen width, so the delete label sits just past the right edge and appears only
		 * when the row is scrolled sideways.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.booknote_item, null);
				viewHolder.booknote_icon = (ImageView) convertView
						.findViewById(R.id.booknote_icon);
				viewHolder.booknote_item_note = (TextView) convertView
						.findViewById(R.id.booknote_item_note);
				viewHolder.booknote_item_src = (TextView) convertView
						.findViewById(R.id.booknote_item_src);
				viewHolder.booknote_item_createtime = (TextView) convertView
						.findViewById(R.id.booknote_item_createtime);
				viewHolder.iv_booknote_delete = (TextView) convertView
						.findViewById(R.id.iv_booknote_delete);
				viewHolder.sview = (HorizontalScrollView) convertView;
				viewHolder.rl_booknote = (RelativeLayout) convertView.findViewById(R.id.rl_booknote);
				LayoutParams pa = viewHolder.rl_booknote.getLayoutParams();
				pa.width = activity.dm.widthPixels;
				viewHolder.rl_booknote.setLayoutParams(pa);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final Booknote booknote = getItem(position);
			if (booknote != null) {
				viewHolder.booknote_item_note.setText(booknote.getText());
				viewHolder.booknote_item_src.setText(booknote
						.getSrcText());

				// createtime is parsed as epoch milliseconds and shown as date, 24-hour time with
				// seconds, and weekday name.
				SimpleDateFormat dateformat1 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss E");
				String createTime = dateformat1.format(new Date(Long
						.parseLong(booknote.getCreatetime())));
				viewHolder.booknote_item_createtime.setText(createTime);
			}
			final ViewHolder holder = viewHolder;
			// On release, snap the row either open (delete button shown) or closed
			convertView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// On release, left is the delete label's screen x, and w is half its width. If
					// less than half of it shows, the row scrolls back by left - width. Example:
					// width 1080 and a 200-pixel label at 1000 shows 80 < 100, so it scrolls by
					// -80. At 950 it shows 130, so it scrolls by -130 + 200 = 70, bringing the
					// label fully into view. The scroll is posted 20 ms later, and returning false
					// passes the up event on to the scroll view.
					switch (event.getAction()) {
						case MotionEvent.ACTION_UP:
							final int[] location = new int[2];
							holder.iv_booknote_delete.getLocationOnScreen(location);
							final int left = location[0];
							int w = ((ViewHolder)v.getTag()).iv_booknote_delete
									.getWidth()/2;
							if(width - left < w){
								v.postDelayed(new Runnable() {
									@Override
									public void run() {
										holder.sview
												.smoothScrollBy(left - width, 0);
									}
								}, 20);
							}else{
								v.postDelayed(new Runnable() {
									@Override
									public void run() {
										holder.sview.smoothScrollBy(
												left - width
														+ holder.iv_booknote_delete.getWidth(), 0);
									}
								}, 20);
							}

							break;
					}
					return false;
				}
			});
			// Both dialog buttons scroll the row back to closed. Only confirm removes the note
			// from the adapter and from the collection.
			viewHolder.iv_booknote_delete
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							delDialog = DialogUtil.showAlert(mContext, "提示",
									"确认要删除所选吗?", "确认", "取消",
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											holder.sview.scrollTo(0, 0);
											myThisBookAdapter.remove(booknote);
											deleteBooknote(booknote);
											delDialog.dismiss();
										}
									}, new OnClickListener() {
										@Override
										public void onClick(View v) {
											holder.sview.scrollTo(0, 0);
											delDialog.dismiss();
										}
									});
						}
					});
			viewHolder.rl_booknote.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoBooknote(booknote);
				}
			});
			return convertView;
		}

		@Override
		public final boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public final boolean isEnabled(int position) {
			return true;
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		/**
		 * getItem returns null for positions past the end. Callers such as onItemClick and the
		 * context menu check for null.
		 */
		@Override
		public final int getCount() {
			return myBooknotes != null ? myBooknotes.size() : 0;
		}

		@Override
		public final Booknote getItem(int position) {
			return myBooknotes != null && position < myBooknotes.size() ? myBooknotes
					.get(position) : null;
		}

		@Override
		public final void onItemClick(AdapterView<?> parent, View view,
									  int position, long id) {
			final Booknote booknote = getItem(position);
			if (booknote != null) {
				gotoBooknote(booknote);
			}
		}

	}


	/**
	 * Binds feed posts. It reads the fragment's list field directly instead of the constructor
	 * argument, so replacing that field in searchList is enough to change what it shows.
	 */
	public class FriendSpeakAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public FriendSpeakAdapter(Context mContext,
								  ArrayList<FriendSpeakBean> list2) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// 返回数据总数
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		// 根据指定的位置，返回数据中的对象
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * A null observer is ignored instead of being passed to BaseAdapter.
		 */
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		// 根据位置 返回在数据 列表中的Id
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The whole binding runs inside a try block. Any exception is printed, and the view is
		 * returned as far as it got. A post is bound only while its isreflesh flag is false;
		 * afterwards the view's current content is returned unchanged.
		 */
		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			try {
				ViewHolder holder;

				if (convertView == null) {
					holder = new ViewHolder();

					// 获得要显示的每一项视图View，即ListView的Item，这儿是你自己定义的
					convertView = inflater.inflate(R.layout.friendspeak_info,
							null);

					// 显示数据
					holder.user_head = (ImageView) convertView
							.findViewById(R.id.user_head);
					holder.tv_friendname = (TextView) convertView
							.findViewById(R.id.tv_friendname);
					holder.tv_talkTime = (TextView) convertView
							.findViewById(R.id.tv_talkTime);
					holder.tv_device = (TextView) convertView
							.findViewById(R.id.tv_device);
					holder.ll_wenzhang = (LinearLayout) convertView
							.findViewById(R.id.ll_wenzhang);
					holder.rl_cai = (LinearLayout) convertView
							.findViewById(R.id.rl_cai);
					holder.rl_ding = (LinearLayout) convertView
							.findViewById(R.id.rl_ding);
					holder.tv_book_msg = (TextView) convertView
							.findViewById(R.id.tv_book_msg);
					holder.tv_content = (TextView) convertView
							.findViewById(R.id.tv_content);
					holder.iv_wenzhang = (ImageView) convertView
							.findViewById(R.id.iv_wenzhang);
					holder.tv_wenzhang = (TextView) convertView
							.findViewById(R.id.tv_wenzhang);
					holder.tv_replay = (TextView) convertView
							.findViewById(R.id.tv_replay);
					holder.tv_ding_num = (TextView) convertView
							.findViewById(R.id.tv_ding_num);
					holder.tv_cai_num = (TextView) convertView
							.findViewById(R.id.tv_cai_num);
					holder.ll_rootView = (LinearLayout) convertView
							.findViewById(R.id.ll_rootView);
					holder.iv_pic_single = (ImageView) convertView
							.findViewById(R.id.iv_pic_single);
					holder.hs_pics = (FrameLayout) convertView
							.findViewById(R.id.hs_pics);
					holder.tv_cutoff = (TextView) convertView
							.findViewById(R.id.tv_cutoff);
					holder.tablegrid = (GridView) convertView
							.findViewById(R.id.tablegrid);
					holder.linearLayout_gridtableLayout = (LinearLayout) convertView
							.findViewById(R.id.linearLayout_gridtableLayout);
					holder.lv_replay_list = (ListView) convertView
							.findViewById(R.id.lv_replay_list);
					convertView.setTag(holder);// 绑定ViewHolder对象
				} else {
					holder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
				}

				// 设置TextView显示的内容，即我们存放在动态数组中的数据
				final FriendSpeakBean bean = list.get(position);
				if (bean == null) {
					return convertView;
				} else if (!bean.isIsreflesh()) {
					// 纠错 posts on platform "1" show the quoted cutOut text and a page number.
					// Platform "3" points to a test question instead.
					if (bean.getTalkType().equals("纠错")) {
						holder.ll_wenzhang.setVisibility(View.GONE);
						holder.iv_pic_single.setVisibility(View.GONE);
						holder.hs_pics.setVisibility(View.GONE);
						if (bean.getProductPlat().equals("1")) {
							if (bean.getCutOut() != null
									&& !bean.getCutOut().equals("")) {
								holder.tv_cutoff.setVisibility(View.VISIBLE);
								holder.tv_cutoff.setText(bean.getCutOut());
							} else {
								holder.tv_cutoff.setVisibility(View.GONE);
							}
							holder.tv_book_msg.setText(Html
									.fromHtml("<font color=#cc0000>["
											+ bean.getTalkType()
											+ "]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"
											+ bean.getProductName()
											+ "</font><font color=#000000>”&nbsp;&nbsp;的第</font><font color=#cc0000>"
											+ bean.getPage()
											+ "</font><font color=#000000>页有问题：</font>"));
							SpannableString spannableString = new SpannableString(
									Html.fromHtml("<font color=#cc0000>["
											+ bean.getTalkType()
											+ "]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"
											+ bean.getProductName()
											+ "</font><font color=#000000>”&nbsp;&nbsp;的第</font><font color=#cc0000>"
											+ bean.getPage()
											+ "</font><font color=#000000>页有问题：</font>"));
							// Tapping the product name opens BookInfoActivity with the product id
							// and an empty name.
							ClickableSpan clickableSpan = new ClickableSpan() {

								@Override
								public void onClick(View widget) {
									String bookid = bean.getProductID();
									Intent intent2 = new Intent(
											mContext,
											BookInfoActivity.class);
									intent2.putExtra("id", bookid);
									intent2.putExtra("name", "");
									mContext.startActivity(intent2);
								}

								@Override
								public void updateDrawState(TextPaint ds) {
									super.updateDrawState(ds);
									ds.setColor(getResources().getColor(R.color.info_blue));
									ds.setUnderlineText(false);
									ds.clearShadowLayer();
								}

							};
							// The product name starts after the 7-character "[type]  “" prefix
							spannableString.setSpan(clickableSpan, 7, 7
									+ bean.getProductName().length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							holder.tv_book_msg.setText(spannableString);
							// LinkMovementMethod is what delivers taps to the ClickableSpans.
							// Without it the spans are only styled.
							holder.tv_book_msg.setMovementMethod(LinkMovementMethod
									.getInstance());
						} else if (bean.getProductPlat().equals("3")) {
							holder.tv_cutoff.setVisibility(View.GONE);
							holder.tv_book_msg.setText(Html
									.fromHtml("<font color=#cc0000>["
											+ bean.getTalkType()
											+ "]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"
											+ bean.getProductName()
											+ "</font><font color=#000000>”&nbsp;&nbsp;的试题有问题（</font><font color=#0066cc>查看该试题</font><font color=#000000>）：</font>"));
							// The plain text of the rendered line gives the offsets for the
							// trailing link span below.
							String str = holder.tv_book_msg.getText().toString();
							SpannableString spannableString = new SpannableString(
									Html.fromHtml("<font color=#cc0000>["
											+ bean.getTalkType()
											+ "]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"
											+ bean.getProductName()
											+ "</font><font color=#000000>”&nbsp;&nbsp;的试题有问题（</font><font color=#0066cc>查看该试题</font><font color=#000000>）：</font>"));
							ClickableSpan clickableSpan = new ClickableSpan() {

								@Override
								public void onClick(View widget) {
									Intent intent2 = new Intent(
											mContext,
											QuestionDetailActivity.class);
									intent2.putExtra("paperID",
											bean.getPaperID());
									intent2.putExtra("questionID",
											bean.getQuestionID());
									mContext.startActivity(intent2);
								}

								@Override
								public void updateDrawState(TextPaint ds) {
									super.updateDrawState(ds);
									ds.setColor(getResources().getColor(R.color.info_blue));
									ds.setUnderlineText(false);
									ds.clearShadowLayer();
								}

							};
							ClickableSpan clickableSpan2 = new ClickableSpan() {

								@Override
								public void onClick(View widget) {
									String tikuid = bean.getProductID();
									TikuBean tbean = new TikuBean();
									tbean.setId(tikuid);
									Intent intent = new Intent(
											mContext,
											TKDetailActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("tbean", tbean);
									intent.putExtras(bundle);
									intent.putExtra("isFree", false);
									mContext.startActivity(intent);
								}

								@Override
								public void updateDrawState(TextPaint ds) {
									super.updateDrawState(ds);
									ds.setColor(getResources().getColor(R.color.info_blue));
									ds.setUnderlineText(false);
									ds.clearShadowLayer();
								}

							};
							// The line ends in 查看该试题 followed by two closing punctuation marks.
							// The last 7 characters therefore start the link, and stopping 2 short
							// of the end covers just the five link characters.
							spannableString.setSpan(clickableSpan, str.length()
											- 7, str.length() - 2,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannableString.setSpan(clickableSpan2, 7, 7
									+ bean.getProductName().length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							holder.tv_book_msg.setText(spannableString);
							holder.tv_book_msg.setMovementMethod(LinkMovementMethod
									.getInstance());
						}
					} else if (bean.getTalkType().equals("评论")) {
						holder.ll_wenzhang.setVisibility(View.GONE);
						holder.iv_pic_single.setVisibility(View.GONE);
						holder.hs_pics.setVisibility(View.GONE);
						holder.tv_cutoff.setVisibility(View.GONE);
						holder.tv_book_msg.setText(Html
								.fromHtml("<font color=#cc0000>["
										+ bean.getTalkType()
										+ "]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"
										+ bean.getProductName()
										+ "</font><font color=#000000>”&nbsp;&nbsp;评论说：</font>"));
						SpannableString spannableString = new SpannableString(
								Html.fromHtml("<font color=#cc0000>["
										+ bean.getTalkType()
										+ "]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"
										+ bean.getProductName()
										+ "</font><font color=#000000>”&nbsp;&nbsp;评论说：</font>"));
						ClickableSpan clickableSpan = new ClickableSpan() {

							@Override
							public void onClick(View widget) {
								if (bean.getProductPlat().equals("1")) {
									String bookid = bean.getProductID();
									Intent intent2 = new Intent(
											mContext,
											BookInfoActivity.class);
									intent2.putExtra("id", bookid);
									intent2.putExtra("name", "");
									mContext.startActivity(intent2);
								} else {
									String tikuid = bean.getProductID();
									TikuBean tbean = new TikuBean();
									tbean.setId(tikuid);
									Intent intent = new Intent(
											mContext,
											TKDetailActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("tbean", tbean);
									intent.putExtras(bundle);
									intent.putExtra("isFree", false);
									mContext.startActivity(intent);
								}
							}

							@Override
							public void updateDrawState(TextPaint ds) {
								super.updateDrawState(ds);
								ds.setColor(getResources().getColor(R.color.info_blue));
								ds.setUnderlineText(false);
								ds.clearShadowLayer();
							}

						};
						spannableString.setSpan(clickableSpan, 7, 7
										+ bean.getProductName().length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.tv_book_msg.setText(spannableString);
						holder.tv_book_msg.setMovementMethod(LinkMovementMethod
								.getInstance());
					} else if (bean.getTalkType().equals("笔记")) {
						holder.ll_wenzhang.setVisibility(View.GONE);
						holder.iv_pic_single.setVisibility(View.GONE);
						holder.hs_pics.setVisibility(View.GONE);
						if (bean.getCutOut() != null
								&& !bean.getCutOut().equals("")) {
							holder.tv_cutoff.setVisibility(View.VISIBLE);
							holder.tv_cutoff.setText(bean.getCutOut());
						} else {
							holder.tv_cutoff.setVisibility(View.GONE);
						}
						holder.tv_book_msg.setText(Html
								.fromHtml("<font color=#cc0000>["
										+ bean.getTalkType()
										+ "]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"
										+ bean.getProductName()
										+ "</font><font color=#000000>”&nbsp;&nbsp;的第</font><font color=#cc0000>"
										+ bean.getPage()
										+ "</font><font color=#000000>页做了笔记：</font>"));
						SpannableString spannableString = new SpannableString(
								Html.fromHtml("<font color=#cc0000>["
										+ bean.getTalkType()
										+ "]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"
										+ bean.getProductName()
										+ "</font><font color=#000000>”&nbsp;&nbsp;的第</font><font color=#cc0000>"
										+ bean.getPage()
										+ "</font><font color=#000000>页做了笔记：</font>"));
						ClickableSpan clickableSpan = new ClickableSpan() {

							@Override
							public void onClick(View widget) {
								String bookid = bean.getProductID();
								Intent intent2 = new Intent(mContext,
										BookInfoActivity.class);
								intent2.putExtra("id", bookid);
								intent2.putExtra("name", "");
								mContext.startActivity(intent2);
							}

							@Override
							public void updateDrawState(TextPaint ds) {
								super.updateDrawState(ds);
								ds.setColor(getResources().getColor(R.color.info_blue));
								ds.setUnderlineText(false);
								ds.clearShadowLayer();
							}

						};
						spannableString.setSpan(clickableSpan, 7, 7
										+ bean.getProductName().length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.tv_book_msg.setText(spannableString);
						holder.tv_book_msg.setMovementMethod(LinkMovementMethod
								.getInstance());
					} else if (bean.getTalkType().equals("求助")) {
						holder.tv_cutoff.setVisibility(View.GONE);
						holder.ll_wenzhang.setVisibility(View.GONE);
						holder.tv_book_msg.setText(Html
								.fromHtml("<font color=#cc0000>["
										+ bean.getTalkType()
										+ "]&nbsp;&nbsp;</font>"));
						int width = activity.dm.widthPixels;
						// Three columns share the screen width less 80 pixels: on a 1080-pixel
						// screen each cell is 333.
						int columnWidth = (width - 80) / 3;
						int picCount = bean.getImages().size();
						if (picCount == 0) {
							holder.iv_pic_single.setVisibility(View.GONE);
							holder.hs_pics.setVisibility(View.GONE);
						} else if (picCount == 1) {
							holder.iv_pic_single.setVisibility(View.VISIBLE);
							holder.hs_pics.setVisibility(View.GONE);
							String[] parts = bean.getImages().get(0)
									.split(",");
							// Each image entry is a comma-separated pair. The single-image view
							// loads the second part, and its click handler opens the first part.
							activity.mImageLoader.displayImage(parts[1],
									holder.iv_pic_single, activity.options2);
						} else if (picCount == 4) {
							holder.iv_pic_single.setVisibility(View.GONE);
							holder.hs_pics.setVisibility(View.VISIBLE);
							int numColumns = 2;
							// Four images use a 2-by-2 square: 333*2 + 10 gap + 20 padding = 696
							// on each side.
							int width2 = columnWidth * numColumns + 10 * (2 - 1)
									+ 10 * 2;
							int height = width2;
							holder.linearLayout_gridtableLayout
									.setLayoutParams(new FrameLayout.LayoutParams(
											width2, height));
							holder.tablegrid.setNumColumns(numColumns);
							holder.tablegrid.setColumnWidth(columnWidth);
							PicAdapter picAdapter = new PicAdapter(mContext,
									bean.getImages(), columnWidth);
							holder.tablegrid.setAdapter(picAdapter);
						} else {
							holder.iv_pic_single.setVisibility(View.GONE);
							holder.hs_pics.setVisibility(View.VISIBLE);
							int numColumns = 3;
							// Any other count uses three columns and (n - 1) / 3 + 1 rows. Five
							// images give 2 rows, width 333*3 + 20 + 20 = 1039 and height 333*2 +
							// 10*3 = 696.
							int numheight = (picCount - 1) / 3 + 1;
							int width2 = columnWidth * numColumns
									+ 10 * (numColumns - 1) + 10 * 2;
							int height = columnWidth * numheight + 10
									* (numheight + 1);
							holder.linearLayout_gridtableLayout
									.setLayoutParams(new FrameLayout.LayoutParams(
											width2, height));
							holder.tablegrid.setNumColumns(numColumns);
							holder.tablegrid.setColumnWidth(columnWidth);
							PicAdapter picAdapter = new PicAdapter(mContext,
									bean.getImages(), columnWidth);
							holder.tablegrid.setAdapter(picAdapter);
						}
					} else if (bean.getTalkType().equals("说说")) {
						holder.tv_cutoff.setVisibility(View.GONE);
						holder.tv_book_msg.setText(Html
								.fromHtml("<font color=#cc0000>["
										+ bean.getTalkType()
										+ "]&nbsp;&nbsp;</font>"));
						if (!bean.getCutOut().equals("")) {
							holder.ll_wenzhang.setVisibility(View.VISIBLE);
							holder.iv_pic_single.setVisibility(View.GONE);
							holder.hs_pics.setVisibility(View.GONE);
							if (bean.getImages() != null
									&& bean.getImages().size() > 0) {
								String[] parts = bean.getImages().get(0)
										.split(",");
								activity.mImageLoader.displayImage(parts[0],
										holder.iv_wenzhang, activity.options2);
							}
							String html = bean.getCutOut();
							String title = wenzhanglist.get(html);
							if (title != null && !title.equals("")) {
								holder.tv_wenzhang.setText(title);
							} else {
								holder.tv_wenzhang.setText("");
							}
						} else {
							holder.ll_wenzhang.setVisibility(View.GONE);
							int width = activity.dm.widthPixels;
							int columnWidth = (width - 80) / 3;
							int picCount = bean.getImages().size();
							if (picCount == 0) {
								holder.iv_pic_single.setVisibility(View.GONE);
								holder.hs_pics.setVisibility(View.GONE);
							} else if (picCount == 1) {
								holder.iv_pic_single.setVisibility(View.VISIBLE);
								holder.hs_pics.setVisibility(View.GONE);
								String[] parts = bean.getImages().get(0)
										.split(",");
								activity.mImageLoader.displayImage(parts[1],
										holder.iv_pic_single,
										activity.options2);
							} else if (picCount == 4) {
								holder.iv_pic_single.setVisibility(View.GONE);
								holder.hs_pics.setVisibility(View.VISIBLE);
								int numColumns = 2;
								int width2 = columnWidth * numColumns + 10
										* (2 - 1) + 10 * 2;
								int height = width2;
								holder.linearLayout_gridtableLayout
										.setLayoutParams(new FrameLayout.LayoutParams(
												width2, height));
								holder.tablegrid.setNumColumns(numColumns);
								holder.tablegrid.setColumnWidth(columnWidth);
								PicAdapter picAdapter = new PicAdapter(mContext,
										bean.getImages(), columnWidth);
								holder.tablegrid.setAdapter(picAdapter);
							} else {
								holder.iv_pic_single.setVisibility(View.GONE);
								holder.hs_pics.setVisibility(View.VISIBLE);
								int numColumns = 3;
								int numheight = (picCount - 1) / 3 + 1;
								int width2 = columnWidth * numColumns + 10
										* (numColumns - 1) + 10 * 2;
								int height = columnWidth * numheight + 10
										* (numheight + 1);
								holder.linearLayout_gridtableLayout
										.setLayoutParams(new FrameLayout.LayoutParams(
												width2, height));
								holder.tablegrid.setNumColumns(numColumns);
								holder.tablegrid.setColumnWidth(columnWidth);
								PicAdapter picAdapter = new PicAdapter(mContext,
										bean.getImages(), columnWidth);
								holder.tablegrid.setAdapter(picAdapter);
							}
						}
					}
					// User id "0" gets the launcher icon and a fixed name instead of a loaded
					// avatar and nickname.
					if (bean.getUserID().equals("0")) {
						holder.user_head.setImageResource(R.drawable.ic_launch);
						holder.tv_friendname.setText("书海电子书");
					} else {
						activity.mImageLoader.displayImage(bean.getUserHead(),
								holder.user_head, activity.options1);
						holder.tv_friendname.setText(bean.getNickName());
					}
					holder.tv_talkTime.setText(bean.getTalkTime());
					// The location is shown when present; otherwise the device name is.
					if (bean.getAddress() != null
							&& !bean.getAddress().equals("")) {
						holder.tv_device.setText("来自" + bean.getAddress());
					} else {
						holder.tv_device.setText("来自" + bean.getDevice());
					}
					SpannableString span = ToolsUtil.replaceEmoji(mContext,
							bean.getContent());
					holder.tv_content.setText(span);
					holder.tv_ding_num.setText(String.valueOf(bean.getGood()));
					holder.tv_cai_num.setText(String.valueOf(bean.getBad()));
					holder.ll_rootView.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							activity.hideBottom();
							return false;
						}
					});
					// Opens the post detail through the host activity with request code 36, so the
					// host receives the result.
					holder.ll_rootView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								Intent intent = new Intent(mContext,
										SingleSpeekActivity.class);
								intent.putExtra("speekBean",
										(Serializable) list.get(position));
								String title = list.get(position).getCutOut();
								if (title != null && !title.equals("")) {
									if (list.get(position).getTalkType()
											.equals("说说")) {
										intent.putExtra("wenzhangTitle",
												wenzhanglist.get(title));
									}
								}
								mContext.startActivityForResult(intent, 36);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					// The reply list is shown and sized only when the post has replies. Otherwise
					// it is hidden and takes no space.
					if (bean.getReplies() == null
							|| bean.getReplies().size() <= 0) {
						holder.lv_replay_list.setVisibility(View.GONE);
					} else {
						holder.lv_replay_list.setVisibility(View.VISIBLE);

						ReplyAdapter reAdapter = new ReplyAdapter(mContext,
								bean.getReplies(), holder, bean, position);
						holder.lv_replay_list.setAdapter(reAdapter);
						setReplyListHeight(holder.lv_replay_list, reAdapter);
					}

					holder.user_head.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							activity.OpenUserDetail(bean.getUserID(),
									bean.getUserHead());
						}
					});
					holder.tv_friendname.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							activity.OpenUserDetail(bean.getUserID(),
									bean.getUserHead());
						}
					});
					holder.tablegrid
							.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
														View view, int gridPosition, long id) {
									ArrayList<String> list = bean.getImages();
									Intent intent = new Intent();
									intent.putExtra("list", list);
									intent.putExtra("position", gridPosition);
									intent.setClass(mContext, PicListActivity.class);
									mContext.startActivity(intent);
									mContext.overridePendingTransition(
											R.anim.slide_in_from_right,
											R.anim.slide_out_to_left);
								}
							});
					holder.iv_pic_single.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String[] parts = bean.getImages().get(0)
									.split(",");
							Intent intent = new Intent();
							intent.putExtra("path", parts[0]);
							intent.setClass(mContext, SeeImgActivity.class);
							mContext.startActivity(intent);
							mContext.overridePendingTransition(
									R.anim.slide_in_from_right,
									R.anim.slide_out_to_left);
						}
					});
					final ViewHolder itemHolder = holder;
					// Starts a reply to the post. It scrolls the outer ScrollView so the row
					// reaches the top, then records reply type 0, the post, its position and its
					// row view under "reply", which replySucess reads after the reply is sent.
					holder.tv_replay.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							activity.userTalkReply(bean.getTalkID(), "0", "");
							int height = itemHolder.ll_rootView.getTop()
									+ lv_friendspeak.getTop();
							((ScrollView) sc_view.getRefreshableView())
									.scrollTo(0, height);
							activity.replyType = 0;
							activity.replyBean = list.get(position);
							activity.tempPosition = position;
							activity.viewMap.put("reply", lv_friendspeak
									.getChildAt(position));
						}
					});
					holder.ll_wenzhang.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							activity.displayShareArticle(bean.getCutOut());
						}
					});
					// Down-vote. A per-user, per-post flag in SharedUtil blocks repeats. The count
					// rises at once, and the request runs afterwards. When no friend id is stored,
					// the fixed id 10009 is used. The token is an MD5 of a string built from the
					// action name and the user id.
					holder.rl_cai.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String UserId = SharedUtil.getFriendId(mContext);
							if (UserId == null || UserId.equals("")) {
								UserId = "10009";
							}
							if (SharedUtil.getCai(mContext, UserId,
									bean.getTalkID()).equals("1")) {
								DialogUtil.showToast(mContext, "你已经踩过了");
							} else {
								SharedUtil.setCai(mContext, UserId,
										bean.getTalkID(), "1");
								final int bad = bean.getBad();
								bean.setBad(bad + 1);
								list.get(position).setBad(bad + 1);
								itemHolder.tv_cai_num
										.setText(String.valueOf(bean.getBad()));
								final Map<String, String> params = new HashMap<String, String>();
								params.put("talkID", bean.getTalkID());
								if (UserId.equals("")) {
									UserId = "10009";
								}
								params.put("userID", UserId);
								params.put("token", MD5Util
										.md5To32("AddBad_" + UserId + "_TOKEN_SALT"));
								SCApplication.mQueue
										.add(new PostResquest(params,
												Method.POST,
												"http://app.scholar.example/app/TalkHandler/TalkReply.ashx?method=AddBad",
												new Response.Listener<String>() {

													@Override
													public void onResponse(
															String response) {
													}
												}, new Response.ErrorListener() {

													// On failure the local flag is cleared and the count
													// restored to its old value, so the user can try
													// again.
													@Override
													public void onErrorResponse(
															VolleyError error) {
														SharedUtil.setCai(mContext, params.get("userID"), bean.getTalkID(), "");
														bean.setBad(bad);
														itemHolder.tv_cai_num.setText(String.valueOf(bad));
														DialogUtil.showToast(mContext, "网络不给力，请稍后重试");
													}
												}));
							}
						}
					});
					// Up-vote, with the same guard, immediate increment, token and
					// rollback-on-error pattern as the down-vote above.
					holder.rl_ding.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String UserId = SharedUtil.getFriendId(mContext);
							if (UserId == null || UserId.equals("")) {
								UserId = "10009";
							}
							if (SharedUtil.getDing(mContext, UserId,
									bean.getTalkID()).equals("1")) {
								DialogUtil.showToast(mContext, "你已经顶过了");
							} else {
								SharedUtil.setDing(mContext, UserId,
										bean.getTalkID(), "1");
								final int good = bean.getGood();
								bean.setGood(good + 1);
								list.get(position).setGood(good + 1);
								itemHolder.tv_ding_num
										.setText(String.valueOf(bean.getGood()));
								final Map<String, String> params = new HashMap<String, String>();
								params.put("talkID", bean.getTalkID());
								if (UserId.equals("")) {
									UserId = "10009";
								}
								params.put("userID", UserId);
								params.put("token", MD5Util
										.md5To32("AddGood_" + UserId + "_TOKEN_SALT"));
								SCApplication.mQueue
										.add(new PostResquest(params,
												Method.POST,
												"http://app.scholar.example/app/TalkHandler/TalkReply.ashx?method=AddGood",
												new Response.Listener<String>() {

													@Override
													public void onResponse(
															String response) {
													}
												}, new Response.ErrorListener() {

													@Override
													public void onErrorResponse(
															VolleyError error) {
														SharedUtil.setDing(mContext, params.get("userID"), bean.getTalkID(), "");
														bean.setGood(good);
														itemHolder.tv_ding_num.setText(String.valueOf(good));
														DialogUtil.showToast(mContext, "网络不给力，请稍后重试");
													}
												}));
							}

						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		public class ViewHolder {
			private ImageView user_head;
			private TextView tv_friendname;
			private TextView tv_talkTime;
			private TextView tv_device;
			private LinearLayout rl_cai;
			private TextView tv_cai_num;
			private LinearLayout rl_ding;
			private TextView tv_ding_num;
			private TextView tv_book_msg;
			private TextView tv_content;
			private ListView lv_replay_list;
			private LinearLayout linearLayout_gridtableLayout;
			private GridView tablegrid;
			private FrameLayout hs_pics;
			private ImageView iv_wenzhang;
			private TextView tv_wenzhang;
			private TextView tv_replay;
			private ImageView iv_pic_single;
			private LinearLayout ll_rootView;
			private LinearLayout ll_wenzhang;
			private TextView tv_cutoff;
		}

	}

	/**
	 * Grid cells for post and reply images, each a square of the given column width. An entry that
	 * is null or empty leaves the cell untouched; otherwise the second comma-separated part is
	 * loaded.
	 */
	public class PicAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<String> mlist;
		private int width;

		public PicAdapter(Context mContext, ArrayList<String> list, int columnWidth) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mlist = list;
			width = columnWidth;
		}

		// 返回数据总数
		@Override
		public int getCount() {
			return mlist == null ? 0 : mlist.size();
		}

		// 根据指定的位置，返回数据中的对象
		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		// 根据位置 返回在数据 列表中的Id
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();

				// 获得要显示的每一项视图View，即ListView的Item，这儿是你自己定义的
				convertView = inflater.inflate(R.layout.pic_info, null);

				// 显示数据
				holder.iv_photo_view = (ImageView) convertView
						.findViewById(R.id.iv_photo_view);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
				holder.iv_photo_view.setLayoutParams(params);
				convertView.setTag(holder);// 绑定ViewHolder对象
			} else {
				holder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
			}

			// 设置TextView显示的内容，即我们存放在动态数组中的数据
			String bean = mlist.get(position);
			if (bean == null || bean.equals("")) {

			} else {
				String[] parts = bean.split(",");
				activity.mImageLoader.displayImage(parts[1],
						holder.iv_photo_view, activity.options2);
			}
			return convertView;
		}

		public class ViewHolder {
			ImageView iv_photo_view;
		}

	}

	/**
	 * Binds the replies of one feed post. location is that post's position in the feed, and
	 * rootHolder is its row. The reply button uses both to set the host's reply target and to
	 * scroll to the row.
	 */
	public class ReplyAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<ReplyBean> mlist;
		private FriendSpeakAdapter.ViewHolder rootHolder;
		private FriendSpeakBean fBean;
		private int location;
		private int white;
		private int yellow;

		public ReplyAdapter(Context mContext, ArrayList<ReplyBean> list,
							FriendSpeakAdapter.ViewHolder holder, FriendSpeakBean bean, int position) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mlist = list;
			white = mContext.getResources().getColor(R.color.white);
			yellow = mContext.getResources().getColor(R.color.yellow_reply);
			rootHolder = holder;
			fBean = bean;
			location = position;
		}

		// 返回数据总数
		@Override
		public int getCount() {
			return mlist == null ? 0 : mlist.size();
		}

		// 根据指定的位置，返回数据中的对象
		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		// 根据位置 返回在数据 列表中的Id
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();

				// 获得要显示的每一项视图View，即ListView的Item，这儿是你自己定义的
				convertView = inflater.inflate(R.layout.reply_info, null);

				// 显示数据
				holder.user_head = (ImageView) convertView
						.findViewById(R.id.user_head);
				holder.tv_friendname = (TextView) convertView
						.findViewById(R.id.tv_friendname);
				holder.tv_talkTime = (TextView) convertView
						.findViewById(R.id.tv_talkTime);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.tv_replay = (TextView) convertView
						.findViewById(R.id.tv_replay);
				holder.tv_sc_msg1 = (TextView) convertView
						.findViewById(R.id.tv_sc_msg1);
				holder.tv_sc_msg2 = (TextView) convertView
						.findViewById(R.id.tv_sc_msg2);
				holder.iv_pic_single = (ImageView) convertView
						.findViewById(R.id.iv_pic_single);
				holder.linearLayout_gridtableLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_gridtableLayout);
				holder.tablegrid = (GridView) convertView
						.findViewById(R.id.tablegrid);
				holder.fl_pic_list = (FrameLayout) convertView.findViewById(R.id.fl_pic_list);
				holder.ll_rootView = (LinearLayout) convertView
						.findViewById(R.id.ll_rootView);
				convertView.setTag(holder);// 绑定ViewHolder对象
			} else {
				holder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
			}

			// 设置TextView显示的内容，即我们存放在动态数组中的数据
			final ReplyBean bean = mlist.get(position);
			if (bean == null || bean.equals("")) {
				return convertView;
			} else {
				// Reply type "0" shows "name:" with the avatar. Type "1" shows "name 回复 target:"
				// and makes the avatar INVISIBLE, which keeps its space.
				if (bean.getReplyType().equals("0")) {
					holder.tv_friendname.setText(Html
							.fromHtml("<font color=#0066cc>"
									+ bean.getNickName()
									+ "&nbsp;&nbsp;</font><font color=#000000>:</font>"));
					holder.user_head.setVisibility(View.VISIBLE);
				} else if (bean.getReplyType().equals("1")) {
					holder.tv_friendname.setText(Html
							.fromHtml("<font color=#0066cc>"
									+ bean.getNickName()
									+ "&nbsp;&nbsp;</font><font color=#000000>回复&nbsp;&nbsp;</font><font color=#0066cc>"
									+ bean.getToNickName()
									+ "&nbsp;&nbsp;</font><font color=#000000>:</font>"));
					holder.user_head.setVisibility(View.INVISIBLE);
				}
				// Reply user type "1" gets a yellow background, the launcher icon, a fixed red
				// name that overrides the one set above, and two extra message lines. Type "0"
				// gets a white background and the user's avatar.
				if (bean.getReplyUserType().equals("0")) {
					holder.ll_rootView.setBackgroundColor(white);
					activity.mImageLoader.displayImage(bean.getUserHead(),
							holder.user_head, activity.options1);
					holder.tv_sc_msg1.setVisibility(View.GONE);
					holder.tv_sc_msg2.setVisibility(View.GONE);
				} else if (bean.getReplyUserType().equals("1")) {
					holder.ll_rootView.setBackgroundColor(yellow);
					holder.user_head.setImageResource(R.drawable.ic_launch);
					holder.tv_friendname
							.setText(Html
									.fromHtml("<font color=#cc0000>书海编辑</font>"));
					holder.tv_sc_msg1.setVisibility(View.VISIBLE);
					holder.tv_sc_msg2.setVisibility(View.VISIBLE);
				}
				// Pad with one full-width space per 10 characters of content
				int num = bean.getReplyContent().length() / 10;
				System.out.println(num);
				// Example: 25 characters of content give 25 / 10 = 2, so two U+3000 spaces are
				// appended before emoji replacement.
				String after = "";
				for (int i = 0; i < num; i++) {
					after = after + "\u3000";
				}
				SpannableString span = ToolsUtil.replaceEmoji(mContext,
						bean.getReplyContent() + after);
				holder.tv_content.setText(span);
				holder.tv_talkTime.setText(bean.getReplyTimeString());
				int width = activity.dm.widthPixels;
				// Reply images get narrower cells: (1080 - 180) / 3 = 300 on a 1080-pixel screen.
				int columnWidth = (width - 180) / 3;
				int picCount = bean.getImages().size();
				if (picCount == 0) {
					holder.iv_pic_single.setVisibility(View.GONE);
					holder.fl_pic_list.setVisibility(View.GONE);
				} else if (picCount == 1) {
					holder.iv_pic_single.setVisibility(View.VISIBLE);
					holder.fl_pic_list.setVisibility(View.GONE);
					String[] parts = bean.getImages().get(0)
							.split(",");
					activity.mImageLoader.displayImage(parts[1],
							holder.iv_pic_single, activity.options2);
				} else if (picCount == 4) {
					holder.iv_pic_single.setVisibility(View.GONE);
					holder.fl_pic_list.setVisibility(View.VISIBLE);
					int numColumns = 2;
					int width2 = columnWidth * numColumns + 10 * (2 - 1)
							+ 10 * 2;
					int height = width2;
					holder.linearLayout_gridtableLayout
							.setLayoutParams(new FrameLayout.LayoutParams(
									width2, height));
					holder.tablegrid.setNumColumns(numColumns);
					holder.tablegrid.setColumnWidth(columnWidth);
					PicAdapter picAdapter = new PicAdapter(mContext,
							bean.getImages(), columnWidth);
					holder.tablegrid.setAdapter(picAdapter);
				} else {
					holder.iv_pic_single.setVisibility(View.GONE);
					holder.fl_pic_list.setVisibility(View.VISIBLE);
					int numColumns = 3;
					int numheight = (picCount - 1) / 3 + 1;
					int width2 = columnWidth * numColumns + 10
							* (numColumns - 1) + 10 * 2;
					int height = columnWidth * numheight + 10
							* (numheight + 1);
					holder.linearLayout_gridtableLayout
							.setLayoutParams(new FrameLayout.LayoutParams(
									width2, height));
					holder.tablegrid.setNumColumns(numColumns);
					holder.tablegrid.setColumnWidth(columnWidth);
					PicAdapter picAdapter = new PicAdapter(mContext,
							bean.getImages(), columnWidth);
					holder.tablegrid.setAdapter(picAdapter);
				}
				holder.tablegrid
						.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
													View view, int gridPosition, long id) {
								ArrayList<String> list = bean.getImages();
								Intent intent = new Intent();
								intent.putExtra("list", list);
								intent.putExtra("position", gridPosition);
								intent.setClass(mContext, PicListActivity.class);
								mContext.startActivity(intent);
								mContext.overridePendingTransition(
										R.anim.slide_in_from_right,
										R.anim.slide_out_to_left);
							}
						});
				holder.iv_pic_single.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String[] parts = bean.getImages().get(0)
								.split(",");
						Intent intent = new Intent();
						intent.putExtra("path", parts[0]);
						intent.setClass(mContext, SeeImgActivity.class);
						mContext.startActivity(intent);
						mContext.overridePendingTransition(
								R.anim.slide_in_from_right,
								R.anim.slide_out_to_left);
					}
				});
				holder.tv_replay.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Renaming the bean to the fixed editor label changes it permanently, so
						// later taps and bindings also see that name.
						if (bean.getReplyUserType().equals("1")) {
							bean.setNickName("书海编辑");
						}
						// The reply is addressed to this reply's id with its author's name.
						// replyType 1 and the parent post at location tell replySucess which row
						// to update.
						activity.userTalkReply(bean.getID(), "0",
								bean.getNickName());
						int height = rootHolder.ll_rootView.getTop()
								+ lv_friendspeak.getTop();
						((ScrollView) sc_view.getRefreshableView())
								.scrollTo(0, height);
						activity.replyType = 1;
						activity.replyBean = list.get(location);
						activity.tempPosition = location;
						activity.viewMap.put("reply", lv_friendspeak
								.getChildAt(location));
					}
				});
				// Avatar and name open a user profile only for reply user type "0".
				holder.user_head.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (bean.getReplyUserType().equals("0")) {
							activity.OpenUserDetail(bean.getUserID(),
									bean.getUserHead());
						}
					}
				});
				holder.tv_friendname.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (bean.getReplyUserType().equals("0")) {
							activity.OpenUserDetail(bean.getUserID(),
									bean.getUserHead());
						}
					}
				});
				holder.ll_rootView.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						activity.hideBottom();
						return false;
					}
				});
			}
			return convertView;
		}

		public class ViewHolder {
			ImageView user_head;
			ImageView iv_pic_single;
			TextView tv_friendname;
			TextView tv_talkTime;
			TextView tv_sc_msg1;
			TextView tv_sc_msg2;
			TextView tv_content;
			TextView tv_replay;
			LinearLayout linearLayout_gridtableLayout;
			GridView tablegrid;
			FrameLayout fl_pic_list;
			LinearLayout ll_rootView;

		}

	}

	/**
	 * Runs on the shared thread pool after the service is bound. It sorts all stored notes by time
	 * and keeps those whose model id matches the current book's id, ignoring case, and whose user
	 * id is the current user's or 10009. The current user falls back to 10009 when no friend id is
	 * stored. It then posts a redraw and MSG_FLUSH to mHandler.
	 */
	private class Initializer implements Runnable {
		public void run() {
			if (bookBean != null) {
				String userid = SharedUtil.getFriendId(mContext);
				if (userid == null) {
					userid = "10009";
				} else if ("".equals(userid)) {
					userid = "10009";
				}
				final List<Booknote> booknotelist = myCollection
						.getBooknotes();
				Collections.sort(booknotelist, myComparator);
				if (booknotelist != null && !booknotelist.isEmpty() && myThisBookAdapter != null) {
					// clear and each addBooknote are all posted to the UI thread in call order, so
					// the clear runs before the adds.
					myThisBookAdapter.clear();
					for (Booknote booknote : booknotelist) {
						final String modelid = booknote.getModelId();
						final String beanid = bookBean.getId();
						final String uid = booknote.getUserId();
						if (modelid.equalsIgnoreCase(beanid)) {
							if (uid.equalsIgnoreCase(userid) || uid.equalsIgnoreCase("10009")) {
								myThisBookAdapter.addBooknote(booknote);
							}
						}
					}
				}
			}
			mHandler.post(new Runnable() {
				public void run() {
					if (myThisBookAdapter != null) {
						myThisBookAdapter.notifyDataSetChanged();
					}
				}
			});
			// MSG_FLUSH is sent even when no note matched. The replayed tab click then reapplies
			// the tab colours and sets the placeholder from the current my flag.
			mHandler.obtainMessage();
			mHandler.sendEmptyMessage(MSG_FLUSH);
		}
	}

	/**
	 * Holder for a note row: its text, source text, time, delete label, the inner layout that
	 * takes row clicks, and the outer scroll view used for the swipe.
	 */
	private class ViewHolder {
		ImageView booknote_icon;
		TextView booknote_item_createtime;
		TextView booknote_item_note;
		TextView booknote_item_src;
		TextView iv_booknote_delete;
		RelativeLayout rl_booknote;
		HorizontalScrollView sview;
	}

	/**
	 * load marks that the feed has been requested once. my and all record whether the notes list
	 * and the feed currently have content, and the tab clicks read them to show or hide the
	 * placeholder.
	 */
	private boolean load = false;
	private boolean my = false;
	private boolean all = false;

	/**
	 * Applies note-count changes and flush requests from BooknotesAdapter and Initializer on the
	 * thread of this handler's Looper, where they touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_EMPTY:
					mno_note_layout.setVisibility(View.VISIBLE);
					my = false;
					break;
				case MSG_NOT_EMPTY:
					mno_note_layout.setVisibility(View.GONE);
					my = true;
					break;
				case MSG_FLUSH:
					rl_my_booknote.performClick();
					break;
			}

		}
	};

}
