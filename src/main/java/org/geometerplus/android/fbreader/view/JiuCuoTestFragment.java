/*
 * Shows two paged feeds of posts about the current book in one fragment, one requested with a
 * UserID filter and one with an unUserID filter, and switches between them with two tabs. showView
 * (0 or 1) decides which feed searchList, updateList and the row listeners act on, and each feed
 * keeps its own list, page index, remaining count and measured height. searchList reloads page 0
 * into a list in place, updateList appends the next page, and both queue a background task that
 * fills the shared wenzhanglist title map before posting the UI update to the list view. Each
 * ListView sits inside a pull-to-refresh ScrollView, so its height is set from measured rows and
 * kept in listHeight/listHeight2, which replySucess adjusts when a reply arrives. The fragment
 * reads the host TocMarkAcitvity's progress dialog, image loader, display metrics and reply fields
 * directly.
 */
package org.geometerplus.android.fbreader.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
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
import com.alrovia.util.WebViewGestureListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.OrientationUtil;
import org.geometerplus.android.fbreader.TocMarkAcitvity;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.SerializerUtil;

/**
 * Needs onCreate, onCreateView and onViewCreated to have run before a tab click or initMyJiuCuo
 * starts a load, because the loaders dereference the views, lists and URLs set up there. The host
 * activity must be a TocMarkAcitvity, or the casts in onCreateView and onViewCreated throw
 * ClassCastException.
 */
public class JiuCuoTestFragment extends Fragment
{
	public static final int REQUEST_CODE_LOCAL_PIC = 17;
	private Activity mContext;
	View view;
	private TocMarkAcitvity activity;
	/**
	 * Deserialized from the "fbreader.book" intent extra in onCreateView; the feeds themselves are
	 * keyed by bookBean, not by this object.
	 */
	private volatile Book myBook;
	private DisplayMetrics dm;
	private int width;
	/**
	 * Copied from the static FBReader.bean; its id goes into both feed URLs, so it must be
	 * non-null when onCreateView runs.
	 */
	private volatile BookBean bookBean;
	private LinearLayout ll_my_jiucuo, ll_all_jiucuo, no_jiucuo_layout;
	private ListView lv_friendspeak, lv_friendspeak2;
	/**
	 * Created once in onCreateView and afterwards only cleared or appended to, never reassigned,
	 * because FriendSpeakAdapter reads these fields directly rather than keeping its own list.
	 */
	private ArrayList<FriendSpeakBean> list, list2;
	private FriendSpeakAdapter speakAdapter, speakAdapter2;
	private TextView tv_leastnum, tv_leastnum2;
	private GestureDetector mDetector;
	WebViewGestureListener mg;
	private final int OPEN_TIKU = 0, OPEN_EBOOK = 1;
	private FrameLayout fl_my_jiucuo, fl_all_jiucuo;
	private TextView tv_my_jiucuo, tv_all_jiucuo;
	private PullToRefreshScrollView sc_view, sc_view2;
	/**
	 * listHeight and listHeight2 hold the pixel height last given to each ListView so that
	 * appended pages and new replies can grow it incrementally; leastnum and leastnum2 are the
	 * server total minus rows already loaded, and 0 makes updateList stop requesting.
	 */
	private int listHeight, leastnum, leastnum2, listHeight2;
	/**
	 * Hold the page most recently parsed by updateList until the posted UI runnable appends it; a
	 * second response arriving before that runnable runs would replace the field.
	 */
	private ArrayList<FriendSpeakBean> templist, templist2;
	private String baseurl, baseurl2;
	/**
	 * Maps a post's cut-out HTML to its article title: "" means not yet resolved, two spaces means
	 * no title could be found, anything else is the title. Being a ConcurrentHashMap, it can be
	 * written on the UI thread while a background task iterates it without
	 * ConcurrentModificationException.
	 */
	private Map<String, String> wenzhanglist = new ConcurrentHashMap<String, String>();
	/**
	 * pageIndex and pageIndex2 are the next page number to request; searchList resets them to 0
	 * and every non-empty response advances them by one, so after the first load the next request
	 * asks for page 1.
	 */
	private int pageIndex = 0, pageSize = 10, pageIndex2 = 0;
	/**
	 * 0 selects the feed built from baseurl (lv_friendspeak, list, sc_view), 1 the feed built from
	 * baseurl2 (lv_friendspeak2, list2, sc_view2); set only by the two tab click handlers.
	 */
	private int showView = 0;
	/**
	 * myload and allload make each tab trigger searchList only on its first click; my and all
	 * record whether that tab's last reload returned rows, so the tab handlers can show or hide
	 * no_jiucuo_layout without a new request.
	 */
	private boolean myload = false, allload = false, my = false, all = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Cached here so the adapters and network callbacks can start activities and read
		// resources through it.
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.jiucuo_test, container, false);
		activity = (TocMarkAcitvity) getActivity();
		dm = new DisplayMetrics();
		// Reads the display size into dm; width keeps the pixel width, though row layout reads
		// activity.dm instead.
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		myBook = SerializerUtil.deserializeBook(getActivity().getIntent().getStringExtra("fbreader.book"));
		bookBean = FBReader.bean;

		ll_my_jiucuo = (LinearLayout) view.findViewById(R.id.ll_my_jiucuo);
		ll_all_jiucuo = (LinearLayout) view.findViewById(R.id.ll_all_jiucuo);
		no_jiucuo_layout = (LinearLayout) view.findViewById(R.id.no_jiucuo_layout);
		fl_my_jiucuo = (FrameLayout) view.findViewById(R.id.fl_my_jiucuo);
		fl_all_jiucuo = (FrameLayout) view.findViewById(R.id.fl_all_jiucuo);
		tv_my_jiucuo = (TextView) view.findViewById(R.id.tv_my_jiucuo);
		tv_all_jiucuo = (TextView) view.findViewById(R.id.tv_all_jiucuo);
		// Both URLs start identical; they differ only in the user parameter appended below, UserID
		// for the first feed and unUserID for the second.
		baseurl = "http://app.example/app/TalkHandler/TalkQuery.ashx?method=GetAllByParam&platID=1&productID="
				+ bookBean.getId() + "&type=1";
		baseurl2 = "http://app.example/app/TalkHandler/TalkQuery.ashx?method=GetAllByParam&platID=1&productID="
				+ bookBean.getId() + "&type=1";

		// With a stored friend id, the first feed filters by UserID and the second by unUserID,
		// both using the same id. Without one, the first feed sends UserID=0 and the second sends
		// no user parameter.
		if (SharedUtil.getFriendId(mContext) != null && !SharedUtil.getFriendId(mContext).equals(""))
		{
			baseurl = baseurl + "&UserID=" + SharedUtil.getFriendId(mContext);
			baseurl2 = baseurl2 + "&unUserID=" + SharedUtil.getFriendId(mContext);
		}
		else
		{
			baseurl = baseurl + "&UserID=0";
		}

		// 全部纠错列表
		lv_friendspeak2 = (ListView) view.findViewById(R.id.lv_friendspeak2);
		// list2 must exist before speakAdapter2 is constructed, because the adapter decides which
		// field to read by comparing its argument with list2 by reference.
		list2 = new ArrayList<FriendSpeakBean>();
		speakAdapter2 = new FriendSpeakAdapter(mContext, list2);
		lv_friendspeak2.setAdapter(speakAdapter2);
		lv_friendspeak2.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(mContext, SingleSpeekActivity.class);
				// Passes the clicked post itself to SingleSpeekActivity; FriendSpeakBean must
				// therefore be Serializable or this cast fails.
				intent.putExtra("speekBean", (Serializable) list2.get(position));
				String title = list2.get(position).getCutOut();
				if (title != null && !title.equals(""))
				{
					// The looked-up value may be null when the cut-out was never registered (only
					// "说说" posts are), "" while still pending, or two spaces when no title was
					// found.
					intent.putExtra("wenzhangTitle", wenzhanglist.get(title));
				}
				mContext.startActivity(intent);
			}
		});
		// Pauses the activity's image loader while the list scrolls and while it flings, so images
		// load only once scrolling stops.
		lv_friendspeak2.setOnScrollListener(new PauseOnScrollListener(activity.mImageLoader, true, true));
		tv_leastnum2 = (TextView) view.findViewById(R.id.tv_leastnum2);
		tv_leastnum2.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Shows a progress dialog only when one exists and is not already visible; show
				// returns the new dialog, which replaces activity.pd so later dismiss calls reach
				// it.
				if (activity.pd != null && !activity.pd.isShowing())
				{
					activity.pd = activity.pd.show(mContext, "正在加载更多内容,请稍后...", true, null);
					activity.pd.setCanceledOnTouchOutside(true);
				}
				// updateList works on whichever feed showView selects, not on the list this text
				// belongs to.
				updateList();
			}
		});
		sc_view2 = (PullToRefreshScrollView) view.findViewById(R.id.sc_view2);
		// BOTH enables pull-down and pull-up; each callback must end in onRefreshComplete on
		// sc_view2, which every branch of searchList and updateList does for this feed.
		sc_view2.setMode(Mode.BOTH);
		sc_view2.setOnRefreshListener(new OnRefreshListener2<ScrollView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				// Pull-down reloads from page 0 without the noCache parameter.
				searchList(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				// Pull-up appends the next page, or just ends the refresh when leastnum2 is
				// already 0.
				updateList();
			}
		});

		// 我的纠错列表
		lv_friendspeak = (ListView) view.findViewById(R.id.lv_friendspeak);
		list = new ArrayList<FriendSpeakBean>();
		speakAdapter = new FriendSpeakAdapter(mContext, list);
		// Same setup as the second feed, but bound to list, speakAdapter, tv_leastnum and sc_view,
		// which showView 0 selects.
		lv_friendspeak.setAdapter(speakAdapter);
		lv_friendspeak.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(mContext, SingleSpeekActivity.class);
				intent.putExtra("speekBean", (Serializable) list.get(position));
				String title = list.get(position).getCutOut();
				if (title != null && !title.equals(""))
				{
					intent.putExtra("wenzhangTitle", wenzhanglist.get(title));
				}
				mContext.startActivity(intent);
			}
		});
		// Same pause-on-scroll behaviour as the second list, sharing the activity's single image
		// loader.
		lv_friendspeak.setOnScrollListener(new PauseOnScrollListener(activity.mImageLoader, true, true));
		tv_leastnum = (TextView) view.findViewById(R.id.tv_leastnum);
		tv_leastnum.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (activity.pd != null && !activity.pd.isShowing())
				{
					activity.pd = activity.pd.show(mContext, "正在加载更多内容,请稍后...", true, null);
					activity.pd.setCanceledOnTouchOutside(true);
				}
				// Like the other button, this acts on the feed picked by showView.
				updateList();
			}
		});
		sc_view = (PullToRefreshScrollView) view.findViewById(R.id.sc_view);
		sc_view.setMode(Mode.BOTH);
		// Pull-down reloads page 0 and pull-up loads the next page of the feed chosen by showView.
		sc_view.setOnRefreshListener(new OnRefreshListener2<ScrollView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				searchList(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				updateList();
			}
		});

		return view;
	}

	/**
	 * Reloads the feed chosen by showView from page 0, replacing its rows. An argument of 1 adds
	 * noCache=1 to the POST body; any other value omits it. Results reach the screen only after
	 * the background title task finishes and posts back, so the progress dialog and
	 * pull-to-refresh state are closed there, or directly in the empty and error branches.
	 */
	public void searchList(int i)
	{
		if (showView == 0)
		{
			if (activity.pd != null && !activity.pd.isShowing())
			{
				activity.pd = activity.pd.show(mContext, "正在加载,请稍后...", true, null);
				activity.pd.setCanceledOnTouchOutside(true);
			}

			// Reset before building the request so a reload always asks for the first page,
			// whatever was loaded before.
			pageIndex = 0;
			Map<String, String> params = new HashMap<String, String>();
			if (i == 1)
				params.put("noCache", "1");

			params.put("pageIndex", String.valueOf(pageIndex));
			params.put("pageSize", String.valueOf(pageSize));
			// Page number and size travel as POST form parameters; the filter parameters are
			// already in baseurl's query string.
			SCApplication.mQueue.add(new PostResquest(params, Method.POST, baseurl, new Listener<String>()
			{
				@Override
				public void onResponse(String response)
				{
					String json = NetUtil.JSONTokener(response);
					// Cleared before parsing, so a null parse result leaves the list empty and
					// falls into the empty branch below, which shows no_jiucuo_layout.
					list.clear();
					ArrayList<FriendSpeakBean> parsed = ParserJson.getSpeakList(json);
					if (parsed != null)
					{
						list.addAll(parsed);
					}
					if (list != null && list.size() > 0)
					{
						my = true;
						no_jiucuo_layout.setVisibility(View.GONE);
						// Advances only when rows came back, so an empty reload leaves pageIndex
						// at 0.
						pageIndex += 1;
						for (int i = 0; i < list.size(); i++)
						{
							String html = list.get(i).getCutOut();
							if (html != null && !html.equals("") && list.get(i).getTalkType().equals("说说"))
							{
								String title = wenzhanglist.get(html);
								if (title == null)
								{
									wenzhanglist.put(html, "");
								}
							}
						}
						// Title lookups run on a task from TaskManagerFactory rather than in this
						// response callback; the UI update is posted back to the list view when
						// they finish.
						TaskManagerFactory.createDataTaskManager().addTask(new ITask()
						{
							@Override
							public void onTaskNumChanged(int taskNum)
							{
							}

							@Override
							public void execute()
							{
								try
								{
									Iterator<Entry<String, String>> iter = wenzhanglist.entrySet().iterator();
									while (iter.hasNext())
									{
										Map.Entry pair = (Entry) iter.next();
										// Only pending "" entries are fetched; the two-space value
										// written on failure also stops retries, since it is not
										// "".
										if (((String) pair.getValue()).equals(""))
										{
											String html = (String) pair.getKey();
											// ToolsUtil.getOneHtml fetches or reads the article
											// for the cut-out and getTitle extracts its title; a
											// null or empty title is stored as two spaces.
											String msg = ToolsUtil.getOneHtml(html);
											String title = ToolsUtil.getTitle(msg);
											if (title != null && !title.equals(""))
											{
												wenzhanglist.put(html, title);
											}
											else
											{
												wenzhanglist.put(html, "  ");
											}
										}
									}
									// post runs the block on the UI thread, where the adapter,
									// layout params and text views may be touched.
									lv_friendspeak.post(new Runnable()
									{
										public void run()
										{
											speakAdapter.notifyDataSetChanged();
											// listHeight is zeroed before setListHeight, which
											// adds to it, so the height is rebuilt from row 0
											// instead of stacking on the previous reload.
											listHeight = 0;
											setListHeight(lv_friendspeak,0);
											tv_leastnum.setVisibility(View.VISIBLE);
											// Remaining count comes from the total carried by the
											// first row; with a total of 35 and 10 rows loaded it
											// shows 25, and 0 later makes updateList stop.
											leastnum = list.get(0).getTotal() - list.size();
											tv_leastnum.setText("下面还有" + String.valueOf(leastnum) + "条内容");
											if (activity.pd != null && activity.pd.isShowing())
											{
												activity.pd.dismiss();
											}
											sc_view.onRefreshComplete();
											// The isreflesh flags are set only after this delay,
											// so the getView calls made by setListHeight and by
											// the first layout still bind each row; once the flag
											// is true, getView returns the row without rebinding
											// it.
											lv_friendspeak.postDelayed(new Runnable()
											{

												@Override
												public void run()
												{
													for (int i = 0; i < list.size(); i++)
													{
														list.get(i).setIsreflesh(true);
													}
												}
											}, 500L);
										}
									});
								}
								catch (Exception e)
								{
									// An exception in the title loop or the post call lands here,
									// so the posted UI update above does not run for this load.
									e.printStackTrace();
								}
							}
						});
					}
					else
					{
						if (activity.pd != null && activity.pd.isShowing())
						{
							activity.pd.dismiss();
						}
						// my=false lets the tab handler keep the empty layout visible when the
						// user returns to this tab.
						my = false;
						no_jiucuo_layout.setVisibility(View.VISIBLE);
						speakAdapter.notifyDataSetChanged();
						sc_view.onRefreshComplete();
					}
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					// On a network failure the current rows and pageIndex are left as they were;
					// only the dialog and refresh state are closed.
					DialogUtil.showToast(mContext, "网络不给力，请稍后重试");
					if (activity.pd != null && activity.pd.isShowing())
					{
						activity.pd.dismiss();
					}
					sc_view.onRefreshComplete();
				}
			}));
		}
		else
		{
			if (activity.pd != null && !activity.pd.isShowing())
			{
				activity.pd = activity.pd.show(mContext, "正在加载,请稍后...", true, null);
				activity.pd.setCanceledOnTouchOutside(true);
			}

			// Second-feed reload, identical in flow to the first but using baseurl2, pageIndex2,
			// list2, speakAdapter2, listHeight2 and sc_view2.
			pageIndex2 = 0;
			Map<String, String> params = new HashMap<String, String>();
			if (i == 1)
				params.put("noCache", "1");

			params.put("pageIndex", String.valueOf(pageIndex2));
			params.put("pageSize", String.valueOf(pageSize));
			SCApplication.mQueue.add(new PostResquest(params, Method.POST, baseurl2, new Listener<String>()
			{
				@Override
				public void onResponse(String response)
				{
					String json = NetUtil.JSONTokener(response);
					// list2 is cleared in place rather than replaced, because speakAdapter2 reads
					// the field and its which flag was fixed by reference to this object.
					list2.clear();
					ArrayList<FriendSpeakBean> parsed = ParserJson.getSpeakList(json);
					if (parsed != null)
					{
						list2.addAll(parsed);
					}
					if (list2 != null && list2.size() > 0)
					{
						all = true;
						no_jiucuo_layout.setVisibility(View.GONE);
						pageIndex2 += 1;
						for (int i = 0; i < list2.size(); i++)
						{
							String html = list2.get(i).getCutOut();
							// Uses the same shared wenzhanglist as the first feed, so a cut-out
							// seen in either feed is resolved once for both.
							if (html != null && !html.equals("") && list2.get(i).getTalkType().equals("说说"))
							{
								String title = wenzhanglist.get(html);
								if (title == null)
								{
									wenzhanglist.put(html, "");
								}
							}
						}
						// The worker iterates the whole shared map, so it may also resolve pending
						// entries that the other feed registered.
						TaskManagerFactory.createDataTaskManager().addTask(new ITask()
						{
							@Override
							public void onTaskNumChanged(int taskNum)
							{
							}

							@Override
							public void execute()
							{
								try
								{
									Iterator<Entry<String, String>> iter = wenzhanglist.entrySet().iterator();
									while (iter.hasNext())
									{
										Map.Entry pair = (Entry) iter.next();
										if (((String) pair.getValue()).equals(""))
										{
											String html = (String) pair.getKey();
											String msg = ToolsUtil.getOneHtml(html);
											String title = ToolsUtil.getTitle(msg);
											if (title != null && !title.equals(""))
											{
												wenzhanglist.put(html, title);
											}
											else
											{
												wenzhanglist.put(html, "  ");
											}
										}
									}
									lv_friendspeak2.post(new Runnable()
									{
										public void run()
										{
											speakAdapter2.notifyDataSetChanged();
											// Reset before measuring so setListHeight2 rebuilds
											// the height from row 0.
											listHeight2 = 0;
											setListHeight2(lv_friendspeak2,0);
											tv_leastnum2.setVisibility(View.VISIBLE);
											// Same derivation as leastnum: server total from the
											// first row minus rows now held in list2.
											leastnum2 = list2.get(0).getTotal() - list2.size();
											tv_leastnum2.setText("下面还有" + String.valueOf(leastnum2) + "条内容");
											if (activity.pd != null && activity.pd.isShowing())
											{
												activity.pd.dismiss();
											}
											sc_view2.onRefreshComplete();
											// Delayed so measuring and the first layout still bind
											// rows before isreflesh freezes them.
											lv_friendspeak2.postDelayed(new Runnable()
											{

												@Override
												public void run()
												{
													for (int i = 0; i < list2.size(); i++)
													{
														list2.get(i).setIsreflesh(true);
													}
												}
											}, 500L);
										}
									});
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						});

					}
					else
					{
						if (activity.pd != null && activity.pd.isShowing())
						{
							activity.pd.dismiss();
						}
						// all=false lets the tab handler keep the empty layout shown for this
						// feed.
						all = false;
						no_jiucuo_layout.setVisibility(View.VISIBLE);
						speakAdapter2.notifyDataSetChanged();
						sc_view2.onRefreshComplete();
					}
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					// Failure leaves list2 and pageIndex2 untouched.
					DialogUtil.showToast(mContext, "网络不给力，请稍后重试");
					if (activity.pd != null && activity.pd.isShowing())
					{
						activity.pd.dismiss();
					}
					sc_view2.onRefreshComplete();
				}
			}));
		}
	}

	/**
	 * Appends the next page of the feed chosen by showView. It requests pageIndex (or pageIndex2)
	 * without resetting it, and the new rows are added to the list only in the runnable posted
	 * after the title task. When the remaining count is 0, including before any load has set it,
	 * no request is made and only the dialog and refresh state are closed.
	 */
	private void updateList()
	{
		if (showView == 0)
		{
			if (leastnum == 0)
			{
				if (activity.pd != null && activity.pd.isShowing())
				{
					activity.pd.dismiss();
				}
				sc_view.onRefreshComplete();
			}
			else
			{
				Map<String, String> params = new HashMap<String, String>();
				// After the first reload pageIndex is 1, so the first append asks for page 1 and
				// each further non-empty page advances the index by one.
				params.put("pageIndex", String.valueOf(pageIndex));
				params.put("pageSize", String.valueOf(pageSize));
				SCApplication.mQueue.add(new PostResquest(params, Method.POST, baseurl, new Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						String json = NetUtil.JSONTokener(response);
						// The page is held in templist instead of being added at once, so the rows
						// appear only after their titles are resolved.
						templist = ParserJson.getSpeakList(json);
						if (templist != null && templist.size() > 0)
						{
							// Advanced on receipt, so a failure later in the background task does
							// not make the same page be requested again.
							pageIndex += 1;
							for (int i = 0; i < templist.size(); i++)
							{
								String html = templist.get(i).getCutOut();
								if (html != null && !html.equals("") && templist.get(i).getTalkType().equals("说说"))
								{
									String title = wenzhanglist.get(html);
									if (title == null)
									{
										wenzhanglist.put(html, "");
									}
								}
							}
							TaskManagerFactory.createDataTaskManager().addTask(new ITask()
							{
								@Override
								public void onTaskNumChanged(int taskNum)
								{
								}

								@Override
								public void execute()
								{
									try
									{
										Iterator<Entry<String, String>> iter = wenzhanglist.entrySet().iterator();
										while (iter.hasNext())
										{
											Map.Entry pair = (Entry) iter.next();
											if (((String) pair.getValue()).equals(""))
											{
												String html = (String) pair.getKey();
												String msg = ToolsUtil.getOneHtml(html);
												String title = ToolsUtil.getTitle(msg);
												if (title != null && !title.equals(""))
												{
													wenzhanglist.put(html, title);
												}
												else
												{
													wenzhanglist.put(html, "  ");
												}
											}
										}
										lv_friendspeak.post(new Runnable()
										{
											public void run()
											{
												// Appended on the UI thread, where the adapter is
												// notified right after, so the list and the adapter
												// change together.
												list.addAll(templist);
												speakAdapter.notifyDataSetChanged();
												// Measures only the rows just appended and adds them
												// to the stored listHeight. Going from 10 to 20
												// rows, startPosition is 20 - 10 = 10, so rows 10 to
												// 19 are measured.
												setListHeight(lv_friendspeak, list.size()-templist.size());
												// Recomputed after the append; with a total of 35
												// and 20 rows loaded the label shows 15.
												leastnum = list.get(0).getTotal() - list.size();
												tv_leastnum.setText("下面还有" + String.valueOf(leastnum) + "条内容");
												if (activity.pd != null && activity.pd.isShowing())
												{
													activity.pd.dismiss();
												}
												sc_view.onRefreshComplete();
												lv_friendspeak.postDelayed(new Runnable()
												{

													@Override
													public void run()
													{
														for (int i = 0; i < list.size(); i++)
														{
															list.get(i).setIsreflesh(true);
														}
													}
												}, 500L);
											}
										});
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}

								}
							});
						}
						else
						{
							// An empty page does not advance pageIndex and leaves leastnum
							// unchanged, so the next pull-up asks for the same page.
							if (activity.pd != null && activity.pd.isShowing())
							{
								activity.pd.dismiss();
							}
							sc_view.onRefreshComplete();
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						DialogUtil.showToast(mContext, "网络不给力，请稍后重试");
						if (activity.pd != null && activity.pd.isShowing())
						{
							activity.pd.dismiss();
						}
						sc_view.onRefreshComplete();
					}
				}));
			}
		}
		else
		{
			// Second-feed append, mirroring the branch above with pageIndex2, templist2, list2,
			// listHeight2 and sc_view2.
			if (leastnum2 == 0)
			{
				if (activity.pd != null && activity.pd.isShowing())
				{
					activity.pd.dismiss();
				}
				sc_view2.onRefreshComplete();
			}
			else
			{
				Map<String, String> params = new HashMap<String, String>();
				params.put("pageIndex", String.valueOf(pageIndex2));
				params.put("pageSize", String.valueOf(pageSize));
				SCApplication.mQueue.add(new PostResquest(params, Method.POST, baseurl2, new Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						String json = NetUtil.JSONTokener(response);
						// Replaced on every response; the posted runnable reads the field, not a
						// copy.
						templist2 = ParserJson.getSpeakList(json);
						if (templist2 != null && templist2.size() > 0)
						{
							pageIndex2 += 1;
							for (int i = 0; i < templist2.size(); i++)
							{
								String html = templist2.get(i).getCutOut();
								if (html != null && !html.equals("") && templist2.get(i).getTalkType().equals("说说"))
								{
									String title = wenzhanglist.get(html);
									if (title == null)
									{
										wenzhanglist.put(html, "");
									}
								}
							}
							TaskManagerFactory.createDataTaskManager().addTask(new ITask()
							{
								@Override
								public void onTaskNumChanged(int taskNum)
								{
								}

								@Override
								public void execute()
								{
									try
									{
										Iterator<Entry<String, String>> iter = wenzhanglist.entrySet().iterator();
										while (iter.hasNext())
										{
											Map.Entry pair = (Entry) iter.next();
											if (((String) pair.getValue()).equals(""))
											{
												String html = (String) pair.getKey();
												String msg = ToolsUtil.getOneHtml(html);
												String title = ToolsUtil.getTitle(msg);
												if (title != null && !title.equals(""))
												{
													wenzhanglist.put(html, title);
												}
												else
												{
													wenzhanglist.put(html, "  ");
												}
											}
										}
										lv_friendspeak2.post(new Runnable()
										{
											public void run()
											{
												// New rows are appended to list2 on the UI thread
												// after titles for them have been resolved.
												list2.addAll(templist2);
												speakAdapter2.notifyDataSetChanged();
												// Start at the old row count so only the appended
												// rows are measured and added to listHeight2.
												setListHeight2(lv_friendspeak2, list2.size()-templist2.size());
												leastnum2 = list2.get(0).getTotal() - list2.size();
												tv_leastnum2.setText("下面还有" + String.valueOf(leastnum2) + "条内容");
												if (activity.pd != null && activity.pd.isShowing())
												{
													activity.pd.dismiss();
												}
												sc_view2.onRefreshComplete();
												lv_friendspeak2.postDelayed(new Runnable()
												{

													@Override
													public void run()
													{
														for (int i = 0; i < list2.size(); i++)
														{
															list2.get(i).setIsreflesh(true);
														}
													}
												}, 500L);
											}
										});
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}

								}
							});
						}
						else
						{
							if (activity.pd != null && activity.pd.isShowing())
							{
								activity.pd.dismiss();
							}
							sc_view2.onRefreshComplete();
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						DialogUtil.showToast(mContext, "网络不给力，请稍后重试");
						if (activity.pd != null && activity.pd.isShowing())
						{
							activity.pd.dismiss();
						}
						sc_view2.onRefreshComplete();
					}
				}));
			}
		}
	}

	/**
	 * Row adapter for both feeds. It ignores the list it is given except to decide, once at
	 * construction, whether it serves list (which = 0) or list2 (which = 1), and then always reads
	 * that fragment field. Each row shows the post header by talk type, author, content, counters,
	 * images and an inline reply list, and wires reply, like, dislike and image clicks.
	 */
	public class FriendSpeakAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private int which;

		public FriendSpeakAdapter(Context mContext, ArrayList<FriendSpeakBean> list)
		{
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Reference comparison, so construction must come after list2 is assigned; an adapter
			// built before that point would serve list.
			which = (list == list2) ? 1 : 0;
		}

		@Override
		public int getCount()
		{
			if (which == 0)
			{
				// Null checks keep the count at 0 if the adapter is asked before the lists exist.
				return list != null ? list.size() : 0;
			}
			else
			{
				return list2 != null ? list2.size() : 0;
			}
		}

		@Override
		public Object getItem(int position)
		{
			if (which == 0)
			{
				return list.get(position);
			}
			else
			{
				return list2.get(position);
			}
		}

		public void unregisterDataSetObserver(DataSetObserver observer)
		{
			// Ignores null observers instead of passing them to BaseAdapter.
			if (observer != null)
			{
				super.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Cached child views of one friendspeak_info row; replySucess recovers this holder from a
		 * row's tag to append a reply.
		 */
		public class ViewHolder
		{
			private ImageView user_head;
			private TextView tv_friendname, tv_talkTime, tv_device, tv_book_msg, tv_content, tv_wenzhang, tv_replay,
					tv_ding_num, tv_cai_num, tv_cutoff;
			private LinearLayout ll_wenzhang, rl_ding, rl_cai, ll_rootView, linearLayout_gridtableLayout;
			private ImageView iv_wenzhang, iv_pic_single;
			private FrameLayout hs_pics;
			private GridView tablegrid;
			private ListView lv_replay_list;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			try
			{
				ViewHolder holder;
				// New rows inflate friendspeak_info and cache their children in the tag; recycled
				// rows reuse the tag.
				if (convertView == null)
				{
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.friendspeak_info, null);
					holder.user_head = (ImageView) convertView.findViewById(R.id.user_head);
					holder.tv_friendname = (TextView) convertView.findViewById(R.id.tv_friendname);
					holder.tv_talkTime = (TextView) convertView.findViewById(R.id.tv_talkTime);
					holder.tv_device = (TextView) convertView.findViewById(R.id.tv_device);
					holder.ll_wenzhang = (LinearLayout) convertView.findViewById(R.id.ll_wenzhang);
					holder.rl_cai = (LinearLayout) convertView.findViewById(R.id.rl_cai);
					holder.rl_ding = (LinearLayout) convertView.findViewById(R.id.rl_ding);
					holder.tv_book_msg = (TextView) convertView.findViewById(R.id.tv_book_msg);
					holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
					holder.iv_wenzhang = (ImageView) convertView.findViewById(R.id.iv_wenzhang);
					holder.tv_wenzhang = (TextView) convertView.findViewById(R.id.tv_wenzhang);
					holder.tv_replay = (TextView) convertView.findViewById(R.id.tv_replay);
					holder.tv_ding_num = (TextView) convertView.findViewById(R.id.tv_ding_num);
					holder.tv_cai_num = (TextView) convertView.findViewById(R.id.tv_cai_num);
					holder.ll_rootView = (LinearLayout) convertView.findViewById(R.id.ll_rootView);
					holder.iv_pic_single = (ImageView) convertView.findViewById(R.id.iv_pic_single);
					holder.hs_pics = (FrameLayout) convertView.findViewById(R.id.hs_pics);
					holder.tv_cutoff = (TextView) convertView.findViewById(R.id.tv_cutoff);
					holder.tablegrid = (GridView) convertView.findViewById(R.id.tablegrid);
					holder.linearLayout_gridtableLayout = (LinearLayout) convertView
							.findViewById(R.id.linearLayout_gridtableLayout);
					holder.lv_replay_list = (ListView) convertView.findViewById(R.id.lv_replay_list);
					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHolder) convertView.getTag();
				}
				FriendSpeakBean bean;
				if (which == 0)
				{
					bean = (FriendSpeakBean) list.get(position);
				}
				else
				{
					bean = (FriendSpeakBean) list2.get(position);
				}
				// A row is filled only while its bean's isreflesh flag is false; after the delayed
				// task in searchList or updateList sets it, the returned view keeps whatever
				// content it was last bound with.
				if (bean != null && !bean.isIsreflesh())
				{
					// Chooses the header by talk type: "纠错", "评论" and "笔记" get a header linking to
					// the product, "求助" and "说说" a plain tag plus images or an article card. Any
					// other type leaves the header views as they were.
					if (bean.getTalkType().equals("纠错"))
					{
						holder.ll_wenzhang.setVisibility(View.GONE);
						holder.iv_pic_single.setVisibility(View.GONE);
						holder.hs_pics.setVisibility(View.GONE);
						// Product platform "1" gets a page-numbered header linking to
						// BookInfoActivity; "3" gets a question header with two links. Other
						// values leave the header unchanged.
						if (bean.getProductPlat().equals("1"))
						{
							if (bean.getCutOut() != null && !bean.getCutOut().equals(""))
							{
								holder.tv_cutoff.setVisibility(View.VISIBLE);
								holder.tv_cutoff.setText(bean.getCutOut());
							}
							else
							{
								holder.tv_cutoff.setVisibility(View.GONE);
							}
							holder.tv_book_msg.setText(Html
									.fromHtml("<font color=#cc0000>[" + bean.getTalkType()
											+ "]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"
											+ bean.getProductName()
											+ "</font><font color=#000000>”&nbsp;&nbsp;的第</font><font color=#cc0000>"
											+ bean.getPage() + "</font><font color=#000000>页有问题：</font>"));
							SpannableString spannableString = new SpannableString(
									Html.fromHtml("<font color=#cc0000>["
											+ bean.getTalkType()
											+ "]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"
											+ bean.getProductName()
											+ "</font><font color=#000000>”&nbsp;&nbsp;的第</font><font color=#cc0000>"
											+ bean.getPage() + "</font><font color=#000000>页有问题：</font>"));
							// Clicking the product name opens the product's info screen with an
							// empty name extra.
							ClickableSpan clickableSpan = new ClickableSpan()
							{
								@Override
								public void onClick(View widget)
								{
									String bookid = bean.getProductID();
									Intent intent = new Intent(mContext, BookInfoActivity.class);
									intent.putExtra("id", bookid);
									intent.putExtra("name", "");
									mContext.startActivity(intent);
								}

								@Override
								public void updateDrawState(TextPaint ds)
								{
									super.updateDrawState(ds);
									// Draws the link in info_blue with no underline or shadow
									// instead of the default link style.
									ds.setColor(getResources().getColor(R.color.info_blue));
									ds.setUnderlineText(false);
									ds.clearShadowLayer();
								}
							};
							// The span skips the header prefix: for a two-character talk type, "["
							// + type + "]" is 4 characters, the two &nbsp; become 2 and the
							// opening quote 1, so the product name starts at index 7 and ends at 7
							// plus its length. A talk type of another length would shift it.
							spannableString.setSpan(clickableSpan, 7, bean.getProductName().length() + 7,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							holder.tv_book_msg.setText(spannableString);
							// LinkMovementMethod is needed for the ClickableSpans to receive taps.
							holder.tv_book_msg.setMovementMethod(LinkMovementMethod.getInstance());
						}
						else if (bean.getProductPlat().equals("3"))
						{
							holder.tv_cutoff.setVisibility(View.GONE);
							holder.tv_book_msg.setText(Html
									.fromHtml("<font color=#cc0000>["
											+ bean.getTalkType()
											+ "]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"
											+ bean.getProductName()
											+ "</font><font color=#000000>”&nbsp;&nbsp;的试题有问题（</font><font color=#0066cc>查看该试题</font><font color=#000000>）：</font>"));
							// The text just set is read back as plain characters, so the offsets
							// below count rendered characters rather than HTML source.
							String str = holder.tv_book_msg.getText().toString();
							SpannableString spannableString = new SpannableString(
									Html.fromHtml("<font color=#cc0000>["
											+ bean.getTalkType()
											+ "]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"
											+ bean.getProductName()
											+ "</font><font color=#000000>”&nbsp;&nbsp;的试题有问题（</font><font color=#0066cc>查看该试题</font><font color=#000000>）：</font>"));
							ClickableSpan clickableSpan = new ClickableSpan()
							{
								@Override
								public void onClick(View widget)
								{
									// Opens the question itself, identified by paper and question
									// id.
									Intent intent = new Intent(mContext, QuestionDetailActivity.class);
									intent.putExtra("paperID", bean.getPaperID());
									intent.putExtra("questionID", bean.getQuestionID());
									mContext.startActivity(intent);
								}

								@Override
								public void updateDrawState(TextPaint ds)
								{
									super.updateDrawState(ds);
									ds.setColor(getResources().getColor(R.color.info_blue));
									ds.setUnderlineText(false);
									ds.clearShadowLayer();
								}
							};
							ClickableSpan clickableSpan2 = new ClickableSpan()
							{
								@Override
								public void onClick(View widget)
								{
									// Opens the product as a TikuBean holding only its id, with
									// isFree set to false.
									String tikuid = bean.getProductID();
									TikuBean tbean = new TikuBean();
									tbean.setId(tikuid);
									Intent intent = new Intent(mContext, TKDetailActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("tbean", tbean);
									intent.putExtras(bundle);
									intent.putExtra("isFree", false);
									mContext.startActivity(intent);
								}

								@Override
								public void updateDrawState(TextPaint ds)
								{
									super.updateDrawState(ds);
									ds.setColor(getResources().getColor(R.color.info_blue));
									ds.setUnderlineText(false);
									ds.clearShadowLayer();
								}
							};
							// The header ends with the five-character link text, then "）" and "：".
							// For a rendered length of L, the span L-7 to L-2 covers exactly the
							// link text.
							spannableString.setSpan(clickableSpan, str.length() - 7, str.length() - 2,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							// The same 7-character prefix as the book header puts the product name
							// at index 7.
							spannableString.setSpan(clickableSpan2, 7, bean.getProductName().length() + 7,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							holder.tv_book_msg.setText(spannableString);
							holder.tv_book_msg.setMovementMethod(LinkMovementMethod.getInstance());
						}
					}
					else if (bean.getTalkType().equals("评论"))
					{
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
						ClickableSpan clickableSpan = new ClickableSpan()
						{
							@Override
							public void onClick(View widget)
							{
								// A "评论" header links by platform: "1" opens BookInfoActivity, any
								// other value opens the product as a TikuBean.
								if (bean.getProductPlat().equals("1"))
								{
									String bookid = bean.getProductID();
									Intent intent = new Intent(mContext, BookInfoActivity.class);
									intent.putExtra("id", bookid);
									intent.putExtra("name", "");
									mContext.startActivity(intent);
								}
								else
								{
									String tikuid = bean.getProductID();
									TikuBean tbean = new TikuBean();
									tbean.setId(tikuid);
									Intent intent = new Intent(mContext, TKDetailActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("tbean", tbean);
									intent.putExtras(bundle);
									intent.putExtra("isFree", false);
									mContext.startActivity(intent);
								}
							}

							@Override
							public void updateDrawState(TextPaint ds)
							{
								super.updateDrawState(ds);
								ds.setColor(getResources().getColor(R.color.info_blue));
								ds.setUnderlineText(false);
								ds.clearShadowLayer();
							}
						};
						// Same offset of 7 as in the "纠错" headers, because "评论" is also two
						// characters.
						spannableString.setSpan(clickableSpan, 7, bean.getProductName().length() + 7,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.tv_book_msg.setText(spannableString);
						holder.tv_book_msg.setMovementMethod(LinkMovementMethod.getInstance());
					}
					else if (bean.getTalkType().equals("笔记"))
					{
						holder.ll_wenzhang.setVisibility(View.GONE);
						holder.iv_pic_single.setVisibility(View.GONE);
						holder.hs_pics.setVisibility(View.GONE);
						if (bean.getCutOut() != null && !bean.getCutOut().equals(""))
						{
							holder.tv_cutoff.setVisibility(View.VISIBLE);
							holder.tv_cutoff.setText(bean.getCutOut());
						}
						else
						{
							holder.tv_cutoff.setVisibility(View.GONE);
						}
						// Same layout as the "纠错" book header, ending with the note wording
						// instead.
						holder.tv_book_msg.setText(Html
								.fromHtml("<font color=#cc0000>["
										+ bean.getTalkType()
										+ "]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"
										+ bean.getProductName()
										+ "</font><font color=#000000>”&nbsp;&nbsp;的第</font><font color=#cc0000>"
										+ bean.getPage() + "</font><font color=#000000>页做了笔记：</font>"));
						SpannableString spannableString = new SpannableString(
								Html.fromHtml("<font color=#cc0000>["
										+ bean.getTalkType()
										+ "]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"
										+ bean.getProductName()
										+ "</font><font color=#000000>”&nbsp;&nbsp;的第</font><font color=#cc0000>"
										+ bean.getPage() + "</font><font color=#000000>页做了笔记：</font>"));
						ClickableSpan clickableSpan = new ClickableSpan()
						{
							@Override
							public void onClick(View widget)
							{
								String bookid = bean.getProductID();
								Intent intent = new Intent(mContext, BookInfoActivity.class);
								intent.putExtra("id", bookid);
								intent.putExtra("name", "");
								mContext.startActivity(intent);
							}

							@Override
							public void updateDrawState(TextPaint ds)
							{
								super.updateDrawState(ds);
								ds.setColor(getResources().getColor(R.color.info_blue));
								ds.setUnderlineText(false);
								ds.clearShadowLayer();
							}
						};
						spannableString.setSpan(clickableSpan, 7, bean.getProductName().length() + 7,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.tv_book_msg.setText(spannableString);
						holder.tv_book_msg.setMovementMethod(LinkMovementMethod.getInstance());
					}
					else if (bean.getTalkType().equals("求助"))
					{
						holder.tv_cutoff.setVisibility(View.GONE);
						holder.ll_wenzhang.setVisibility(View.GONE);
						holder.tv_book_msg.setText(Html.fromHtml("<font color=#cc0000>[" + bean.getTalkType()
								+ "]&nbsp;&nbsp;</font>"));
						// Three columns fill the screen width minus 80 pixels; on a 1080-pixel
						// screen each column is (1080 - 80) / 3 = 333.
						int width = activity.dm.widthPixels;
						int columnWidth = (width - 80) / 3;
						// getImages must not be null here; a NullPointerException would end
						// binding in the catch at the end of getView.
						int n = bean.getImages().size();
						if (n == 0)
						{
							holder.iv_pic_single.setVisibility(View.GONE);
							holder.hs_pics.setVisibility(View.GONE);
						}
						else if (n == 1)
						{
							holder.iv_pic_single.setVisibility(View.VISIBLE);
							holder.hs_pics.setVisibility(View.GONE);
							// Image entries are comma-separated pairs; the inline view loads the
							// second part and the click handler opens the first. An entry without
							// a comma throws and stops binding in the outer catch.
							String[] str = bean.getImages().get(0).split(",");
							activity.mImageLoader.displayImage(str[1], holder.iv_pic_single, activity.options2);
						}
						else if (n == 4)
						{
							holder.iv_pic_single.setVisibility(View.GONE);
							holder.hs_pics.setVisibility(View.VISIBLE);
							// Four images form a 2 by 2 square: 333 * 2 + 30 = 696 pixels per side
							// at a 333-pixel column.
							int numColumns = 2;
							int width2 = (columnWidth * numColumns + 30);
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width2, width2);
							holder.linearLayout_gridtableLayout.setLayoutParams(params);
							holder.tablegrid.setNumColumns(numColumns);
							holder.tablegrid.setColumnWidth(columnWidth);
							PicAdapter picAdapter = new PicAdapter(mContext, bean.getImages(), columnWidth);
							holder.tablegrid.setAdapter(picAdapter);
						}
						else
						{
							holder.iv_pic_single.setVisibility(View.GONE);
							holder.hs_pics.setVisibility(View.VISIBLE);
							int numColumns = 3;
							// Rows are n divided by 3, rounded up; for 5 images, (5 - 1) / 3 + 1 =
							// 2 rows. With 333-pixel columns the box is 333 * 3 + 40 = 1039 wide
							// and 2 * 333 + 3 * 10 = 696 tall. Counts 2, 3 and 5 or more take this
							// branch.
							int numheight = (n - 1) / 3 + 1;
							int width2 = (columnWidth * numColumns + 40);
							int height = (numheight * columnWidth + (numheight + 1) * 10);
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width2, height);
							holder.linearLayout_gridtableLayout.setLayoutParams(params);
							holder.tablegrid.setNumColumns(numColumns);
							holder.tablegrid.setColumnWidth(columnWidth);
							PicAdapter picAdapter = new PicAdapter(mContext, bean.getImages(), columnWidth);
							holder.tablegrid.setAdapter(picAdapter);
						}
					}
					else if (bean.getTalkType().equals("说说"))
					{
						holder.tv_cutoff.setVisibility(View.GONE);
						holder.tv_book_msg.setText(Html.fromHtml("<font color=#cc0000>[" + bean.getTalkType()
								+ "]&nbsp;&nbsp;</font>"));
						// A "说说" post with a cut-out shows an article card, using the title cached
						// in wenzhanglist and the first part of its first image entry.
						if (bean.getCutOut() != null && !bean.getCutOut().equals(""))
						{

							holder.ll_wenzhang.setVisibility(View.VISIBLE);
							holder.iv_pic_single.setVisibility(View.GONE);
							holder.hs_pics.setVisibility(View.GONE);
							if (bean.getImages() != null && bean.getImages().size() > 0)
							{
								String[] str = bean.getImages().get(0).split(",");
								activity.mImageLoader.displayImage(str[0], holder.iv_wenzhang, activity.options2);
							}
							String html = bean.getCutOut();
							String title = wenzhanglist.get(html);
							// The two-space marker passes this check, so a post whose title could
							// not be found shows two spaces; a pending or unregistered entry shows
							// nothing.
							if (title != null && !title.equals(""))
							{
								holder.tv_wenzhang.setText(title);
							}
							else
							{
								holder.tv_wenzhang.setText("");
							}
						}
						else
						{
							holder.ll_wenzhang.setVisibility(View.GONE);
							int width = activity.dm.widthPixels;
							int columnWidth = (width - 80) / 3;
							// Without a cut-out, the images follow the same 0, 1, 4 and
							// other-count layouts as "求助".
							int n = bean.getImages().size();
							if (n == 0)
							{
								holder.iv_pic_single.setVisibility(View.GONE);
								holder.hs_pics.setVisibility(View.GONE);
							}
							else if (n == 1)
							{
								holder.iv_pic_single.setVisibility(View.VISIBLE);
								holder.hs_pics.setVisibility(View.GONE);
								String[] str = bean.getImages().get(0).split(",");
								activity.mImageLoader.displayImage(str[1], holder.iv_pic_single, activity.options2);
							}
							else if (n == 4)
							{
								holder.iv_pic_single.setVisibility(View.GONE);
								holder.hs_pics.setVisibility(View.VISIBLE);
								int numColumns = 2;
								int width2 = (columnWidth * numColumns + 30);
								FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width2, width2);
								holder.linearLayout_gridtableLayout.setLayoutParams(params);
								holder.tablegrid.setNumColumns(numColumns);
								holder.tablegrid.setColumnWidth(columnWidth);
								PicAdapter picAdapter = new PicAdapter(mContext, bean.getImages(), columnWidth);
								holder.tablegrid.setAdapter(picAdapter);
							}
							else
							{
								holder.iv_pic_single.setVisibility(View.GONE);
								holder.hs_pics.setVisibility(View.VISIBLE);
								int numColumns = 3;
								int numheight = (n - 1) / 3 + 1;
								int width2 = (columnWidth * numColumns + 40);
								int height = (numheight * columnWidth + (numheight + 1) * 10);
								FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width2, height);
								holder.linearLayout_gridtableLayout.setLayoutParams(params);
								holder.tablegrid.setNumColumns(numColumns);
								holder.tablegrid.setColumnWidth(columnWidth);
								PicAdapter picAdapter = new PicAdapter(mContext, bean.getImages(), columnWidth);
								holder.tablegrid.setAdapter(picAdapter);
							}
						}
					}

					// 用户头像与昵称，UserID为0时显示官方账号
					if (bean.getUserID().equals("0"))
					{
						holder.user_head.setImageResource(R.drawable.ic_launch);
						holder.tv_friendname.setText("示例电子书");
					}
					else
					{
						activity.mImageLoader.displayImage(bean.getUserHead(), holder.user_head, activity.options1);
						holder.tv_friendname.setText(bean.getNickName());
					}
					holder.tv_talkTime.setText(bean.getTalkTime());
					// Prefers the address for the "from" label and falls back to the device name
					// when the address is null or empty.
					if (bean.getAddress() != null && !bean.getAddress().equals(""))
					{
						holder.tv_device.setText("来自" + bean.getAddress());
					}
					else
					{
						holder.tv_device.setText("来自" + bean.getDevice());
					}
					// ToolsUtil.replaceEmoji turns the content into a SpannableString, with emoji
					// handled by that helper.
					SpannableString span = ToolsUtil.replaceEmoji(mContext, bean.getContent());
					holder.tv_content.setText(span);
					holder.tv_ding_num.setText(String.valueOf(bean.getGood()));
					holder.tv_cai_num.setText(String.valueOf(bean.getBad()));

					// Hides the activity's bottom panel on any touch and returns false, so the
					// touch still reaches the click listener.
					holder.ll_rootView.setOnTouchListener(new OnTouchListener()
					{
						@Override
						public boolean onTouch(View v, MotionEvent event)
						{
							activity.hideBottom();
							return false;
						}
					});

					holder.ll_rootView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							try
							{
								// The list is picked by showView, not by which; both usually agree
								// because only the visible tab's rows receive clicks.
								if (showView == 0)
								{
									Intent intent = new Intent(mContext, SingleSpeekActivity.class);
									intent.putExtra("speekBean", (Serializable) list.get(position));
									String title = list.get(position).getCutOut();
									if (title != null && !title.equals("") && list.get(position).getTalkType().equals("说说"))
									{
										intent.putExtra("wenzhangTitle", wenzhanglist.get(title));
									}
									// Started for result through the host activity, so the result
									// goes to the activity's onActivityResult, not to this
									// fragment.
									mContext.startActivityForResult(intent, 36);
								}
								else
								{
									Intent intent = new Intent(mContext, SingleSpeekActivity.class);
									intent.putExtra("speekBean", (Serializable) list2.get(position));
									String title = list2.get(position).getCutOut();
									if (title != null && !title.equals("") && list2.get(position).getTalkType().equals("说说"))
									{
										intent.putExtra("wenzhangTitle", wenzhanglist.get(title));
									}
									mContext.startActivityForResult(intent, 36);
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					});

					if (bean.getReplies() != null && bean.getReplies().size() > 0)
					{
						holder.lv_replay_list.setVisibility(View.VISIBLE);
						// Each bind builds a fresh ReplyAdapter holding this row's holder, bean
						// and position, which reply-to-reply later uses to find the parent row.
						ReplyAdapter reAdapter = new ReplyAdapter(mContext, bean.getReplies(), holder, bean, position);
						holder.lv_replay_list.setAdapter(reAdapter);
						// The nested list is sized to its full content, since the outer list is
						// itself fully expanded inside a ScrollView.
						setReplyListHeight(holder.lv_replay_list, reAdapter);
					}
					else
					{
						holder.lv_replay_list.setVisibility(View.GONE);
					}

					// Final copy so the listeners below can capture the bean bound to this row.
					final FriendSpeakBean finalBean = bean;
					holder.user_head.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							activity.OpenUserDetail(finalBean.getUserID(), finalBean.getUserHead());
						}
					});
					holder.tv_friendname.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							activity.OpenUserDetail(finalBean.getUserID(), finalBean.getUserHead());
						}
					});

					holder.tablegrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> parent, View itemView, int index, long rowId)
						{
							// Opens the full image list at the tapped index.
							ArrayList<String> list = finalBean.getImages();
							Intent intent = new Intent();
							intent.putExtra("list", list);
							intent.putExtra("position", index);
							intent.setClass(mContext, PicListActivity.class);
							mContext.startActivity(intent);
							mContext.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
						}
					});
					holder.iv_pic_single.setOnClickListener(new OnClickListener()
					{
						public void onClick(View v)
						{
							// The single image opens the first part of its entry, while the inline
							// view showed the second part.
							String[] str = finalBean.getImages().get(0).split(",");
							Intent intent = new Intent();
							intent.putExtra("path", str[0]);
							intent.setClass(mContext, SeeImgActivity.class);
							mContext.startActivity(intent);
							mContext.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
						}
					});

					// 回复
					final ViewHolder finalHolder = holder;
					holder.tv_replay.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (showView == 0)
							{
								// Starts a reply to the post itself, tagging the feed with "1" or
								// "2"; replySucess later receives the same tag to know which list
								// height to adjust.
								activity.userTalkReply(finalBean.getTalkID(), "1", "");
								// Scrolls so the row's top lines up with the top of the scroll
								// view: the row's offset inside the list plus the list's offset
								// inside the scroll content.
								int height = finalHolder.ll_rootView.getTop() + lv_friendspeak.getTop();
								((ScrollView) sc_view.getRefreshableView()).scrollTo(0, height);
								activity.replyType = 0;
								activity.replyBean = list.get(position);
								activity.tempPosition = position;
								// Stores the row view so replySucess can read its ViewHolder tag;
								// replyBean and tempPosition tell it which post to append to.
								activity.viewMap.put("reply", lv_friendspeak.getChildAt(position));
							}
							else
							{
								activity.userTalkReply(finalBean.getTalkID(), "2", "");
								int height = finalHolder.ll_rootView.getTop() + lv_friendspeak2.getTop();
								((ScrollView) sc_view2.getRefreshableView()).scrollTo(0, height);
								activity.replyType = 0;
								activity.replyBean = list2.get(position);
								activity.tempPosition = position;
								activity.viewMap.put("reply", lv_friendspeak2.getChildAt(position));
							}
						}
					});

					// 查看全文
					holder.ll_wenzhang.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Hands the cut-out to the activity to display the shared article.
							activity.displayShareArticle(finalBean.getCutOut());
						}
					});

					// 踩
					holder.rl_cai.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// A user who is not logged in is recorded under a fixed fallback id,
							// so all such users share one dislike record per post.
							String UserId = SharedUtil.getFriendId(mContext);
							if (UserId == null || UserId.equals(""))
							{
								UserId = "10009";
							}
							// SharedUtil keeps a per-user, per-post marker; "1" means this post
							// was already disliked from this device and no request is sent.
							if (SharedUtil.getCai(mContext, UserId, finalBean.getTalkID()).equals("1"))
							{
								DialogUtil.showToast(mContext, "你已经踩过了");
							}
							else
							{
								// Optimistic update: the marker, the bean's count and the label
								// change before the request, and the error listener below undoes
								// all three.
								SharedUtil.setCai(mContext, UserId, finalBean.getTalkID(), "1");
								final int bad = finalBean.getBad();
								finalBean.setBad(bad + 1);
								if (showView == 0)
								{
									list.get(position).setBad(bad + 1);
								}
								else
								{
									list2.get(position).setBad(bad + 1);
								}
								finalHolder.tv_cai_num.setText(String.valueOf(finalBean.getBad()));
								final Map<String, String> params = new HashMap<String, String>();
								params.put("talkID", finalBean.getTalkID());
								if (UserId.equals(""))
								{
									UserId = "10009";
								}
								params.put("userID", UserId);
								// The token is an MD5 string built by MD5Util from the action name
								// and the user id.
								params.put("token",
										MD5Util.md5To32("AddBad_" + UserId + "_TOKEN_SALT"));
								SCApplication.mQueue.add(new PostResquest(params, Method.POST,
										"http://app.example/app/TalkHandler/TalkReply.ashx?method=AddBad",
										new Listener<String>()
										{
											@Override
											public void onResponse(String response)
											{

											}
										}, new Response.ErrorListener()
										{
											@Override
											public void onErrorResponse(VolleyError error)
											{
												// Reverting the marker to "" lets the user retry,
												// and restoring the captured count undoes the
												// increment.
												SharedUtil.setCai(mContext, params.get("userID"), finalBean.getTalkID(), "");
												finalBean.setBad(bad);
												finalHolder.tv_cai_num.setText(String.valueOf(bad));
												DialogUtil.showToast(mContext, "网络不给力，请稍后重试");
											}
										}));
							}
						}
					});

					// 顶
					holder.rl_ding.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Same optimistic flow as dislike, with the ding marker and the good
							// count.
							String UserId = SharedUtil.getFriendId(mContext);
							if (UserId == null || UserId.equals(""))
							{
								UserId = "10009";
							}
							if (SharedUtil.getDing(mContext, UserId, finalBean.getTalkID()).equals("1"))
							{
								DialogUtil.showToast(mContext, "你已经顶过了");
							}
							else
							{
								// Records the like first so a second tap before the response shows
								// the already-liked toast.
								SharedUtil.setDing(mContext, UserId, finalBean.getTalkID(), "1");
								final int good = finalBean.getGood();
								finalBean.setGood(good + 1);
								if (showView == 0)
								{
									list.get(position).setGood(good + 1);
								}
								else
								{
									list2.get(position).setGood(good + 1);
								}
								finalHolder.tv_ding_num.setText(String.valueOf(finalBean.getGood()));
								final Map<String, String> params = new HashMap<String, String>();
								params.put("talkID", finalBean.getTalkID());
								if (UserId.equals(""))
								{
									UserId = "10009";
								}
								params.put("userID", UserId);
								params.put("token",
										MD5Util.md5To32("AddGood_" + UserId + "_TOKEN_SALT"));
								SCApplication.mQueue.add(new PostResquest(params, Method.POST,
										"http://app.example/app/TalkHandler/TalkReply.ashx?method=AddGood",
										new Listener<String>()
										{
											@Override
											public void onResponse(String response)
											{

											}
										}, new Response.ErrorListener()
										{
											@Override
											public void onErrorResponse(VolleyError error)
											{
												// On failure the marker is cleared and the count
												// restored to the value captured before the
												// increment.
												SharedUtil.setDing(mContext, params.get("userID"), finalBean.getTalkID(), "");
												finalBean.setGood(good);
												finalHolder.tv_ding_num.setText(String.valueOf(good));
												DialogUtil.showToast(mContext, "网络不给力，请稍后重试");
											}
										}));
							}
						}
					});
				}
			}
			catch (Exception e)
			{
				// Any exception while binding is printed and the partly filled view is still
				// returned, so one bad post does not stop the list from drawing.
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Grid adapter for a post's or reply's images; each cell is a square of the given column width
	 * and loads the second comma-separated part of its entry.
	 */
	public class PicAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private ArrayList<String> mlist;
		private int width;

		public PicAdapter(Context mContext, ArrayList<String> list, int columnWidth)
		{
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mlist = list;
			width = columnWidth;
		}

		@Override
		public int getCount()
		{
			return mlist == null ? 0 : mlist.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		public class ViewHolder
		{
			ImageView iv_photo_view;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.pic_info, null);
				holder.iv_photo_view = (ImageView) convertView.findViewById(R.id.iv_photo_view);
				// The square size is fixed when the cell is first inflated; recycled cells keep
				// the width of the adapter that created them.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
				holder.iv_photo_view.setLayoutParams(params);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			String bean = mlist.get(position);
			// Empty or null entries leave the cell's previous image in place.
			if (bean != null && !bean.equals(""))
			{
				String[] str = bean.split(",");
				activity.mImageLoader.displayImage(str[1], holder.iv_photo_view, activity.options2);
			}
			return convertView;
		}
	}

	/**
	 * Sets lv_friendspeak's height to the full height of its rows so it can sit inside the
	 * ScrollView without scrolling itself. It measures rows from startPosition to the end, adds
	 * one divider per measured row plus the stored listHeight, and saves the result back into
	 * listHeight. Callers zero listHeight before a full rebuild and pass the old row count when
	 * appending.
	 */
	private void setListHeight(ListView listview, int startPosition)
	{
		int totalHeight = 0;
		if (speakAdapter != null)
		{
			for (int i = startPosition; i < speakAdapter.getCount(); i++)
			{ // 循环计算子项的高度
				// Passing null as convertView makes getView inflate and bind a new row for
				// measuring; the on-screen rows are not touched.
				View listItem = speakAdapter.getView(i, null, listview);
				if (listItem != null)
				{
					// Measured at exactly the screen width; a height spec of 0 is UNSPECIFIED, so
					// each row reports its natural height.
					listItem.measure(MeasureSpec.makeMeasureSpec(mContext.getResources().getDisplayMetrics().widthPixels,
							MeasureSpec.EXACTLY), 0);
					totalHeight += listItem.getMeasuredHeight(); // 统计子项的总高度
				}
			}
			ViewGroup.LayoutParams params = listview.getLayoutParams();
			// With 10 rows of 200 px, a 1 px divider and listHeight 0, the first load gives 2000 +
			// 10 + 0 = 2010. Appending 10 more such rows from startPosition 10 gives 2000 + 10 +
			// 2010 = 4020.
			params.height = totalHeight + listview.getDividerHeight() * (listview.getCount()-startPosition) + listHeight;
			listview.setLayoutParams(params); // 设置列表高度
			listHeight = params.height;
		}
	}

	/**
	 * Same calculation for lv_friendspeak2, speakAdapter2 and listHeight2.
	 */
	private void setListHeight2(ListView listview, int startPosition)
	{
		int totalHeight = 0;
		if (speakAdapter2 != null)
		{
			for (int i = startPosition; i < speakAdapter2.getCount(); i++)
			{ // 循环计算子项的高度
				View listItem = speakAdapter2.getView(i, null, listview);
				if (listItem != null)
				{
					listItem.measure(MeasureSpec.makeMeasureSpec(mContext.getResources().getDisplayMetrics().widthPixels,
							MeasureSpec.EXACTLY), 0);
					totalHeight += listItem.getMeasuredHeight(); // 统计子项的总高度
				}
			}
			ViewGroup.LayoutParams params = listview.getLayoutParams();
			// getCount reflects speakAdapter2, so getCount minus startPosition is the number of
			// rows just measured.
			params.height = totalHeight + listview.getDividerHeight() * (listview.getCount()-startPosition) + listHeight2;
			listview.setLayoutParams(params); // 设置列表高度
			listHeight2 = params.height;
		}
	}

	/**
	 * Sizes a nested reply list to the sum of its rows' measured heights, without dividers, and
	 * returns that sum so replySucess can grow the outer list by the difference. With no adapter
	 * or no replies the height becomes 0.
	 */
	private int setReplyListHeight(ListView listview, ReplyAdapter reAdapter)
	{
		int totalHeight = 0;
		if (reAdapter != null)
		{
			for (int i = 0; i < reAdapter.getCount(); i++)
			{ // 循环计算所有子项的高度
				View listItem = reAdapter.getView(i, null, listview);
				if (listItem != null)
				{
					listItem.measure(MeasureSpec.makeMeasureSpec(mContext.getResources().getDisplayMetrics().widthPixels,
							MeasureSpec.EXACTLY), 0);
					totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
				}
			}
		}
		ViewGroup.LayoutParams parames = listview.getLayoutParams();
		parames.height = totalHeight;
		listview.setLayoutParams(parames);
		return totalHeight;
	}

	/**
	 * Adapter for the replies under one post. Besides its reply list it keeps the parent row's
	 * holder, bean and position, so a reply-to-reply can scroll to and update that parent row.
	 */
	public class ReplyAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private ArrayList<ReplyBean> mlist;
		private int white, yellow;
		private FriendSpeakAdapter.ViewHolder rootHolder;
		private FriendSpeakBean fBean;
		private int location;

		public ReplyAdapter(Context mContext, ArrayList<ReplyBean> list, FriendSpeakAdapter.ViewHolder holder,
				FriendSpeakBean bean, int position)
		{
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mlist = list;
			// Resolves both background colours once, since they are applied on every bind.
			white = mContext.getResources().getColor(R.color.white);
			yellow = mContext.getResources().getColor(R.color.yellow_reply);
			rootHolder = holder;
			fBean = bean;
			location = position;
		}

		@Override
		public int getCount()
		{
			return mlist == null ? 0 : mlist.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		public class ViewHolder
		{
			ImageView user_head, iv_pic_single;
			TextView tv_friendname, tv_talkTime, tv_content, tv_replay, tv_sc_msg1, tv_sc_msg2;
			LinearLayout linearLayout_gridtableLayout, ll_rootView;
			GridView tablegrid;
			FrameLayout fl_pic_list;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.reply_info, null);
				holder.user_head = (ImageView) convertView.findViewById(R.id.user_head);
				holder.tv_friendname = (TextView) convertView.findViewById(R.id.tv_friendname);
				holder.tv_talkTime = (TextView) convertView.findViewById(R.id.tv_talkTime);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tv_replay = (TextView) convertView.findViewById(R.id.tv_replay);
				holder.tv_sc_msg1 = (TextView) convertView.findViewById(R.id.tv_sc_msg1);
				holder.tv_sc_msg2 = (TextView) convertView.findViewById(R.id.tv_sc_msg2);
				holder.iv_pic_single = (ImageView) convertView.findViewById(R.id.iv_pic_single);
				holder.linearLayout_gridtableLayout = (LinearLayout) convertView
						.findViewById(R.id.linearLayout_gridtableLayout);
				holder.tablegrid = (GridView) convertView.findViewById(R.id.tablegrid);
				holder.fl_pic_list = (FrameLayout) convertView.findViewById(R.id.fl_pic_list);
				holder.ll_rootView = (LinearLayout) convertView.findViewById(R.id.ll_rootView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			final ReplyBean bean = mlist.get(position);
			if (bean != null && !bean.equals(""))
			{
				// ReplyType "0" shows a top-level reply as "name :" with the avatar; "1" shows
				// "name 回复 target :" and hides the avatar but keeps its space.
				if (bean.getReplyType().equals("0"))
				{
					holder.tv_friendname.setText(Html.fromHtml("<font color=#0066cc>" + bean.getNickName()
							+ "&nbsp;&nbsp;</font><font color=#000000>:</font>"));
					holder.user_head.setVisibility(View.VISIBLE);
				}
				else if (bean.getReplyType().equals("1"))
				{
					holder.tv_friendname.setText(Html.fromHtml("<font color=#0066cc>" + bean.getNickName()
							+ "&nbsp;&nbsp;</font><font color=#000000>回复&nbsp;&nbsp;</font><font color=#0066cc>"
							+ bean.getToNickName() + "&nbsp;&nbsp;</font><font color=#000000>:</font>"));
					holder.user_head.setVisibility(View.INVISIBLE);
				}
				// ReplyUserType "0" is an ordinary user on white with a loaded avatar; "1" gets
				// the yellow background, the launcher icon and a fixed red name that overwrites
				// the text set above, and shows both extra message views.
				if (bean.getReplyUserType().equals("0"))
				{
					holder.ll_rootView.setBackgroundColor(white);
					activity.mImageLoader.displayImage(bean.getUserHead(), holder.user_head, activity.options1);
					holder.tv_sc_msg1.setVisibility(View.GONE);
					holder.tv_sc_msg2.setVisibility(View.GONE);
				}
				else if (bean.getReplyUserType().equals("1"))
				{
					holder.ll_rootView.setBackgroundColor(yellow);
					holder.user_head.setImageResource(R.drawable.ic_launch);
					holder.tv_friendname.setText(Html.fromHtml("<font color=#cc0000>示例编辑</font>"));
					holder.tv_sc_msg1.setVisibility(View.VISIBLE);
					holder.tv_sc_msg2.setVisibility(View.VISIBLE);
				}
				// Pads the content with one full-width space per 10 characters of the reply: a
				// 25-character reply gets 25 / 10 = 2 spaces.
				int num = bean.getReplyContent().length();
				num = num / 10;
				System.out.println(num);
				String after = "";
				for (int i = 0; i < num; i++)
				{
					after += "　";
				}
				SpannableString spannable = ToolsUtil.replaceEmoji(mContext, bean.getReplyContent() + after);
				holder.tv_content.setText(spannable);
				holder.tv_talkTime.setText(bean.getReplyTimeString());
				int width = activity.dm.widthPixels;
				// Reply images use narrower columns than posts: on a 1080-pixel screen, (1080 -
				// 180) / 3 = 300 pixels.
				int columnWidth = (width - 180) / 3;
				// Unlike FriendSpeakAdapter.getView, nothing here catches exceptions, so null
				// images or an entry without a comma propagate to the ListView.
				int n = bean.getImages().size();
				if (n == 0)
				{
					holder.iv_pic_single.setVisibility(View.GONE);
					holder.fl_pic_list.setVisibility(View.GONE);
				}
				else if (n == 1)
				{
					holder.iv_pic_single.setVisibility(View.VISIBLE);
					holder.fl_pic_list.setVisibility(View.GONE);
					String[] str = bean.getImages().get(0).split(",");
					activity.mImageLoader.displayImage(str[1], holder.iv_pic_single, activity.options2);
				}
				else if (n == 4)
				{
					holder.iv_pic_single.setVisibility(View.GONE);
					holder.fl_pic_list.setVisibility(View.VISIBLE);
					int numColumns = 2;
					int width2 = (columnWidth * numColumns + 30);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width2, width2);
					holder.linearLayout_gridtableLayout.setLayoutParams(params);
					holder.tablegrid.setNumColumns(numColumns);
					holder.tablegrid.setColumnWidth(columnWidth);
					PicAdapter picAdapter = new PicAdapter(mContext, bean.getImages(), columnWidth);
					holder.tablegrid.setAdapter(picAdapter);
				}
				else
				{
					holder.iv_pic_single.setVisibility(View.GONE);
					holder.fl_pic_list.setVisibility(View.VISIBLE);
					int numColumns = 3;
					int numheight = (n - 1) / 3 + 1;
					int width2 = (columnWidth * numColumns + 40);
					int height = (numheight * columnWidth + (numheight + 1) * 10);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width2, height);
					holder.linearLayout_gridtableLayout.setLayoutParams(params);
					holder.tablegrid.setNumColumns(numColumns);
					holder.tablegrid.setColumnWidth(columnWidth);
					PicAdapter picAdapter = new PicAdapter(mContext, bean.getImages(), columnWidth);
					holder.tablegrid.setAdapter(picAdapter);
				}

				holder.tablegrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, int index, long rowId)
					{
						ArrayList<String> list = bean.getImages();
						Intent intent = new Intent();
						intent.putExtra("list", list);
						intent.putExtra("position", index);
						intent.setClass(mContext, PicListActivity.class);
						mContext.startActivity(intent);
						mContext.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
					}
				});
				holder.iv_pic_single.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						String[] str = bean.getImages().get(0).split(",");
						Intent intent = new Intent();
						intent.putExtra("path", str[0]);
						intent.setClass(mContext, SeeImgActivity.class);
						mContext.startActivity(intent);
						mContext.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
					}
				});

				holder.tv_replay.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Replies to this reply rather than the post: its ID and nickname go to
						// userTalkReply, replyType is 1, and the parent post from location is
						// stored for replySucess.
						if (showView == 0)
						{
							// Replacing the nickname on the bean makes the reply prompt show the
							// fixed editor name instead of the stored one.
							if (bean.getReplyUserType().equals("1"))
							{
								bean.setNickName("示例编辑");
							}
							activity.userTalkReply(bean.getID(), "1", bean.getNickName());
							// Scrolls to the parent post's row, found through the holder this
							// adapter was built with.
							int height = rootHolder.ll_rootView.getTop() + lv_friendspeak.getTop();
							((ScrollView) sc_view.getRefreshableView()).scrollTo(0, height);
							activity.replyType = 1;
							activity.replyBean = list.get(location);
							activity.tempPosition = location;
							activity.viewMap.put("reply", lv_friendspeak.getChildAt(location));
						}
						else
						{
							if (bean.getReplyUserType().equals("1"))
							{
								bean.setNickName("示例编辑");
							}
							activity.userTalkReply(bean.getID(), "2", bean.getNickName());
							int height = rootHolder.ll_rootView.getTop() + lv_friendspeak2.getTop();
							((ScrollView) sc_view2.getRefreshableView()).scrollTo(0, height);
							activity.replyType = 1;
							activity.replyBean = list2.get(location);
							activity.tempPosition = location;
							activity.viewMap.put("reply", lv_friendspeak2.getChildAt(location));
						}
					}
				});

				holder.user_head.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Only ordinary users' replies open a user detail screen; taps on editor
						// replies do nothing.
						if (bean.getReplyUserType().equals("0"))
							activity.OpenUserDetail(bean.getUserID(), bean.getUserHead());
					}
				});
				holder.tv_friendname.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (bean.getReplyUserType().equals("0"))
							activity.OpenUserDetail(bean.getUserID(), bean.getUserHead());
					}
				});

				holder.ll_rootView.setOnTouchListener(new OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						// Same as post rows: hides the bottom panel and lets the touch continue.
						activity.hideBottom();
						return false;
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Both methods act on the root view from onCreateView, so they need onCreateView to have run.
	 */
	public void setVisibility(int visibility)
	{
		view.setVisibility(visibility);
	}

	public int getVisiblitiy()
	{
		return view.getVisibility();
	}

	private static final int OPEN_ITEM_ID = 0;
	private static final int EDIT_ITEM_ID = 1;
	private static final int DELETE_ITEM_ID = 2;

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		return super.onContextItemSelected(item);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Applies the orientation setting carried by the host activity's intent each time the
		// fragment becomes visible.
		OrientationUtil.setOrientation(getActivity(), getActivity().getIntent());
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// Fetched again so the tab handlers use the current host activity.
		activity = (TocMarkAcitvity) getActivity();
		ll_my_jiucuo.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				tv_all_jiucuo.setTextColor(Color.BLACK);
				ll_all_jiucuo.setBackgroundResource(R.drawable.epub_line_n);
				tv_my_jiucuo.setTextColor(getResources().getColor(R.color.red));
				ll_my_jiucuo.setBackgroundResource(R.drawable.epub_line_l);
				fl_all_jiucuo.setVisibility(View.GONE);
				fl_my_jiucuo.setVisibility(View.VISIBLE);
				// Set before searchList so the load targets this tab's feed.
				showView = 0;
				// The first click loads the feed; later clicks only switch visibility and keep the
				// rows already loaded.
				if(!myload)
				{
					myload = true;
					searchList(0);
				}
				// Uses the result of the last load; on the first click the request is still
				// pending, so my is false and the empty layout shows until the response hides it.
				if(my)
				{
					no_jiucuo_layout.setVisibility(View.GONE);
				}
				else
				{
					no_jiucuo_layout.setVisibility(View.VISIBLE);
				}
			}
		});
		ll_all_jiucuo.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				tv_my_jiucuo.setTextColor(Color.BLACK);
				ll_my_jiucuo.setBackgroundResource(R.drawable.epub_line_n);
				tv_all_jiucuo.setTextColor(getResources().getColor(R.color.red));
				ll_all_jiucuo.setBackgroundResource(R.drawable.epub_line_l);
				fl_my_jiucuo.setVisibility(View.GONE);
				fl_all_jiucuo.setVisibility(View.VISIBLE);
				// Switches to the second feed and loads it once, mirroring the first tab.
				showView = 1;
				if(!allload)
				{
					allload = true;
					searchList(0);
				}
				// Restores the empty-layout state recorded for this feed.
				if(all)
				{
					no_jiucuo_layout.setVisibility(View.GONE);
				}
				else
				{
					no_jiucuo_layout.setVisibility(View.VISIBLE);
				}
			}
		});
		// The gesture detector is built from WebViewGestureListener with a null second argument
		// and kept in mDetector.
		mg = new WebViewGestureListener(getActivity(), null);
		mDetector = new GestureDetector(getActivity(), mg);
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Called after a reply is posted; "1" updates the first feed and "2" the second, the same tags
	 * the reply buttons pass to userTalkReply. It reads the row and post stored by the reply
	 * button, appends the parsed reply, rebuilds that row's reply list and grows the outer list by
	 * how much the reply list grew. Any other value does nothing.
	 */
	public void replySucess(String json, String string)
	{
		if (string.equals("1"))
		{
			// The stored row view's tag is the FriendSpeakAdapter.ViewHolder set in getView; a
			// missing "reply" entry throws NullPointerException here.
			final FriendSpeakAdapter.ViewHolder holder = (FriendSpeakAdapter.ViewHolder) activity.viewMap.get("reply")
					.getTag();
			holder.lv_replay_list.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams a = holder.lv_replay_list.getLayoutParams();
			// A negative height such as WRAP_CONTENT is clamped to 0, so a row that had no replies
			// counts its whole new reply list as growth.
			if (a.height < 0)
				a.height = 0;
			final ArrayList<ReplyBean> rlist = activity.replyBean.getReplies();
			ReplyBean bean = ParserJson.getReplyBean(json);
			// Appends to the bean's own reply list so later rebinds of the row show the new reply
			// too.
			rlist.add(bean);
			activity.replyBean.setReplies(rlist);
			final int oldHeight = a.height;
			ReplyAdapter reAdapter = new ReplyAdapter(mContext, rlist, holder, activity.replyBean, activity.tempPosition);
			holder.lv_replay_list.setAdapter(reAdapter);
			final int height = setReplyListHeight(holder.lv_replay_list, reAdapter);
			ViewGroup.LayoutParams params = lv_friendspeak.getLayoutParams();
			// Adds only the change in reply-list height: from 0 to 180 px, a 2010 px list becomes
			// 2190 px, and listHeight is kept in step for later appends.
			params.height = listHeight + (height - oldHeight);
			lv_friendspeak.setLayoutParams(params);
			listHeight = params.height;
		}
		else if (string.equals("2"))
		{
			final FriendSpeakAdapter.ViewHolder holder = (FriendSpeakAdapter.ViewHolder) activity.viewMap.get("reply")
					.getTag();
			holder.lv_replay_list.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams a = holder.lv_replay_list.getLayoutParams();
			if (a.height < 0)
				a.height = 0;
			final ArrayList<ReplyBean> rlist = activity.replyBean.getReplies();
			ReplyBean bean = ParserJson.getReplyBean(json);
			rlist.add(bean);
			activity.replyBean.setReplies(rlist);
			final int oldHeight = a.height;
			ReplyAdapter reAdapter = new ReplyAdapter(mContext, rlist, holder, activity.replyBean,
					activity.tempPosition);
			holder.lv_replay_list.setAdapter(reAdapter);
			final int height = setReplyListHeight(holder.lv_replay_list, reAdapter);
			ViewGroup.LayoutParams params = lv_friendspeak2.getLayoutParams();
			// Same delta rule for the second feed, stored in listHeight2.
			params.height = listHeight2 + (height - oldHeight);
			lv_friendspeak2.setLayoutParams(params);
			listHeight2 = params.height;
		}
	}

	/**
	 * Loads the first tab on demand by posting a click, so it runs after the current message and
	 * through the same tab logic; once myload is set it does nothing.
	 */
	public void initMyJiuCuo()
	{
		if(!myload)
		{
			ll_my_jiucuo.post(new Runnable()
			{
				public void run()
				{
					ll_my_jiucuo.performClick();
				}
			});
		}
	}
}
