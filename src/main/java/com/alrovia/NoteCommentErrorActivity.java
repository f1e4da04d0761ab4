/*
 * Lists, in one RecyclerView, products with their note, error-report and comment counts for the
 * user id from SharedUtil, with a pull-to-refresh first page and paged loading after it.
 * queryAllData fetches page 0, prepends a reply-count row and a totals header row, then asks a
 * second endpoint for the new-reply count. addMoreData appends later pages through the
 * LoadMoreAdapter wrapper, whose pageIndex both methods advance or set to -1.
 * NoteCommentErrorAdapter maps each entry to a view type; when a row lacks cover or media details
 * it calls a request*Detail method, which stores results in the shared cursor map that binding and
 * type selection read back.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.adapter.PicsAdapter;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.BookMakeEntity;
import com.alrovia.bean.NCEEntity;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.RSAResquest;
import com.alrovia.util.Request_Result_Code;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.PullToRefreshView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NoteCommentErrorActivity extends BasePermissionActivity {
	private Activity mContext;
	private View tv_none_all;
	private PullToRefreshView pull_to_refresh_all;
	private RecyclerView rv_all_list;
	/**
	 * Wraps the NoteCommentErrorAdapter created in onCreate; its pageIndex, isRequestLoading and
	 * adapter fields are read and written directly by the request callbacks here.
	 */
	private LoadMoreAdapter mAdapter;
	/**
	 * Used both as the pageSize request parameter and in the last-page arithmetic of addMoreData
	 * and queryAllData, so the two must stay the same value.
	 */
	private int pageSize = 5;
	/**
	 * Width and height in pixels of one grid cell for image-text, live and self-made video rows;
	 * derived once in onCreate from the screen width.
	 */
	private int image_w;
	private int image_h;
	/**
	 * Number of cells that fit across the screen; also the image count at which an image-text row
	 * switches from the single-picture layout to the grid layout.
	 */
	private int columnCount;
	/**
	 * Fixed book-cover size in pixels, used by the book, package and video row layouts instead of
	 * image_w and image_h.
	 */
	private int book_w;
	private int book_h;
	/**
	 * Horizontal margins that centre a book_w cover inside an image_w-wide column, with 16dp more
	 * on the right to space it from the text.
	 */
	private int margin_left;
	private int margin_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_comment_error);

		mContext = this;
		// 计算宽高
		int screenWidth = ToolsUtil.getScreenPixels(mContext)[0];
		// One column per full 120dp of screen width; for example, on a 1080px screen where 1dp is
		// 3px, 1080 / 360 gives 3 columns.
		columnCount = screenWidth / DensityUtil.dip2px(mContext, 120);
		// Subtracts 32dp of outer space plus a 6dp gap between each pair of columns, then splits
		// the rest evenly; with 3 columns at 3px per dp that is (1080 - 132) / 3 = 316px, giving
		// image_h = 237px.
		image_w = (screenWidth - DensityUtil.dip2px(mContext, 32 + (columnCount - 1) * 6)) / columnCount;
		image_h = image_w * 3 / 4;
		book_w = DensityUtil.dip2px(mContext, 84);
		book_h = DensityUtil.dip2px(mContext, 120);
		// Continuing the example, book_w is 252px, so margin_left is (316 - 252) / 2 = 32px and
		// margin_right is 32 + 48 = 80px.
		margin_left = (image_w - book_w) / 2;
		margin_right = margin_left + DensityUtil.dip2px(mContext, 16);
		// 设置图片加载
		options1 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.examplepackage)
				.showImageForEmptyUri(R.drawable.examplepackage).showImageOnFail(R.drawable.examplepackage)
				.cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(true)
				.considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
		options2 = new DisplayImageOptions.Builder().showImageOnLoading(null).showImageForEmptyUri(null)
				.showImageOnFail(null).cacheInMemory(false).cacheOnDisc(true).displayer(new SimpleBitmapDisplayer())
				.build();
		options3 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.book_default)
				.showImageForEmptyUri(R.drawable.book_default).showImageOnFail(R.drawable.book_default)
				.cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(true)
				.considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
		View view = findViewById(R.id.top_view);
		View back = view.findViewById(R.id.iv_top_left);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mContext.finish();
			}
		});
		TextView tv_top_title = (TextView) view.findViewById(R.id.top_title);
		tv_top_title.setText("笔记/纠错/评论");
		view.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
		tv_none_all = findViewById(R.id.tv_none_all);
		pull_to_refresh_all = (PullToRefreshView) findViewById(R.id.pull_to_refresh_all);
		// Each pull-down reloads from page 0 through queryAllData, which replaces the whole list.
		pull_to_refresh_all.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				queryAllData();
			}
		});
		rv_all_list = (RecyclerView) findViewById(R.id.rv_all_list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rv_all_list.setLayoutManager(layoutManager);
		// Starts with an empty list; setList and addList in the listener below are how the wrapper
		// pushes parsed pages into it.
		NoteCommentErrorAdapter adapter = new NoteCommentErrorAdapter(new ArrayList<NCEEntity>());
		mAdapter = new LoadMoreAdapter(mContext, adapter);
		// The wrapper hands the list back as Object, so each callback checks the adapter type
		// before the unchecked cast to ArrayList of NCEEntity.
		mAdapter.setAdapterListener(rv_all_list, new LoadMoreAdapter.MyLoadMoreListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void setList(RecyclerView.Adapter baseAdapter, Object list) {
				if (baseAdapter instanceof NoteCommentErrorAdapter) {
					ArrayList<NCEEntity> rfList = (ArrayList<NCEEntity>) list;
					((NoteCommentErrorAdapter) baseAdapter).setList(rfList);
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public void addList(RecyclerView.Adapter baseAdapter, Object list) {
				if (baseAdapter instanceof NoteCommentErrorAdapter) {
					ArrayList<NCEEntity> rfList = (ArrayList<NCEEntity>) list;
					((NoteCommentErrorAdapter) baseAdapter).addList(rfList);
				}
			}

			// The page number passed in is ignored; addMoreData reads mAdapter.pageIndex itself.
			@Override
			public void loadMoreData(int pageIndex) {
				addMoreData();
			}
		});
		// 开始刷新获取数据
		if (!pull_to_refresh_all.isRefreshing()) {
			// Shows the refresh indicator for the first load; queryAllData repeats the same
			// isRefreshing check so it can also be entered from the pull gesture.
			pull_to_refresh_all.setRefreshing(true, true);
		}
	}

	// 加载更多数据
	private void addMoreData() {
		// Requests the page currently held in mAdapter.pageIndex from the same endpoint
		// queryAllData uses for page 0.
		Map<String, String> map = new HashMap<String, String>();
		int size = pageSize;
		map.put("pageSize", "" + size);
		map.put("pageIndex", String.valueOf(mAdapter.pageIndex));
		map.put("userid", "" + SharedUtil.getFriendId(mContext));
		PostResquest resquest = new PostResquest(map, Request.Method.POST,
				URL.QueryUserTalkNumFor_ErrorFeedBack_Comment_Notes, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String json = NetUtil.JSONTokener(response);
						// The index is advanced before the totals are parsed, so a response
						// without productTotalNum still moves to the next page.
						mAdapter.pageIndex++;
						int total = 0;
						try {
							JSONObject object = new JSONObject(json);
							if (object.has("productTotalNum")) {
								total = object.getInt("productTotalNum");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (total > 0) {
							// The last page index is (total - 1) / pageSize. With total 12 and
							// pageSize 5 it is 2: after page 1 loads pageIndex becomes 2 and
							// loading continues; after page 2 it becomes 3, exceeds 2, and is set
							// to -1.
							if ((total - 1) / pageSize < mAdapter.pageIndex) {
								mAdapter.pageIndex = -1;
							} else {
								mAdapter.checkAutoAddMore();
							}
						} else {
							mAdapter.checkAutoAddMore();
						}
						// addList drops entries whose productID and productPlat already appear in
						// the list, so an overlapping page adds nothing twice.
						ArrayList<NCEEntity> watchlist = ParserJson.getNCEList(json);
						mAdapter.addList(watchlist);
						// Cleared on success and on error alike so the wrapper can issue the next
						// page request.
						mAdapter.isRequestLoading = false;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mAdapter.isRequestLoading = false;
						PostResquest.showError(mContext);
					}
				});
		SCApplication.mQueue.add(resquest);
	}

	// 查询笔记、纠错、评论所有数据
	private void queryAllData() {
		if (!pull_to_refresh_all.isRefreshing()) {
			pull_to_refresh_all.setRefreshing(true, true);
		}
		Map<String, String> map = new HashMap<String, String>();
		int size = pageSize;
		map.put("pageSize", "" + size);
		// Always page 0; this request rebuilds the list from scratch rather than appending.
		map.put("pageIndex", "0");
		map.put("userid", "" + SharedUtil.getFriendId(mContext));
		PostResquest.LogURL("", URL.QueryUserTalkNumFor_ErrorFeedBack_Comment_Notes, map, "笔记评论纠错列表");
		PostResquest resquest = new PostResquest(map, Request.Method.POST,
				URL.QueryUserTalkNumFor_ErrorFeedBack_Comment_Notes, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							String json = NetUtil.JSONTokener(response);
							// The indicator is stopped before parsing so it also stops when
							// parsing later throws into the outer catch.
							if (pull_to_refresh_all.isRefreshing()) {
								pull_to_refresh_all.setRefreshing(false);
							}
							ArrayList<NCEEntity> mDataSource = ParserJson.getNCEList(json);
							// The empty view shows only when page 0 has no entries; the header
							// rows are added below only in the non-empty case, so an empty result
							// leaves the list empty.
							if (mDataSource.size() <= 0) {
								tv_none_all.setVisibility(View.VISIBLE);
							} else {
								tv_none_all.setVisibility(View.GONE);
							}
							// 获得各类型数量
							int productTotal = 0;
							int errorFeedBackTotal = 0;
							int notesTotal = 0;
							int commentTotal = 0;
							// The four totals are read only when productTotalNum is present; a
							// missing count field throws and leaves the totals parsed so far, with
							// the rest at 0.
							try {
								JSONObject object = new JSONObject(json);
								if (object.has("productTotalNum")) {
									productTotal = object.getInt("productTotalNum");
									errorFeedBackTotal = object.getInt("errorFeedBackTotalNum");
									commentTotal = object.getInt("commentTotalNum");
									notesTotal = object.getInt("notesTotalNum");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							// 数据处理
							if (productTotal > 0 && (productTotal - 1) / pageSize > 0) {
								mAdapter.pageIndex = 1;
								mAdapter.checkAutoAddMore();
							} else {
								mAdapter.pageIndex = -1;
							}

							if (mDataSource != null && mDataSource.size() > 0) {
								// Synthetic header row: makeTool selects the header view type and
								// isDeleted carries the product total, which the header binding
								// prints as the product count.
								NCEEntity bean = new NCEEntity();
								bean.makeTool = "HeadPlat";
								bean.commentNum = commentTotal;
								bean.errorFeedBackNum = errorFeedBackTotal;
								bean.notesNum = notesTotal;
								bean.isDeleted = productTotal;
								// Both rows are inserted at index 0, so after the second insert
								// the reply row sits at position 0 and the header at position 1;
								// setReplayNum relies on the reply row being first.
								mDataSource.add(0, bean);
								// 第一条新回复数
								NCEEntity bean1 = new NCEEntity();
								bean1.makeTool = "ReplayNum";
								// isDeleted doubles as the new-reply count; 0 selects the no-reply
								// view type until the count request below returns.
								bean1.isDeleted = 0;
								mDataSource.add(0, bean1);
							}
							mAdapter.setList(mDataSource);

							// Issued only after a successful first-page load, so the reply row it
							// updates already exists when a normal response arrives.
							String replayUrl = URL.BaseInterface_App + "/App/TalkHandler/latestReplay.ashx?action=num&userId="+SharedUtil.getFriendId(mContext);
							PostResquest request = new PostResquest(new HashMap<String, String>(),
									Request.Method.POST, replayUrl, new Response.Listener<String>() {
										@Override
										public void onResponse(String response) {
											String json = NetUtil.JSONTokener(response);
											try {
												JSONObject object = new JSONObject(json);
												// Requests without the data object leave the count
												// unchanged; the listener is registered with a null
												// error listener.
												if (object.has("data")) {
													JSONObject data = object.getJSONObject("data");
													int num = data.getInt("num");
													((NoteCommentErrorAdapter) mAdapter.adapter).setReplayNum(num);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}, null);
							SCApplication.mQueue.add(request);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the list keeps its previous contents; only the indicator is
						// stopped and an error is shown.
						if (pull_to_refresh_all.isRefreshing()) {
							pull_to_refresh_all.setRefreshing(false);
						}
						PostResquest.showError(mContext);
					}
				});

		SCApplication.mQueue.add(resquest);
	}

	// 查询直播详情
	private void requestLiveDetail(final NCEEntity bean, View view) {
		// Requests for item views are tagged with the view itself, so cancelling by the view drops
		// any earlier detail request for a recycled row before the new one is queued.
		SCApplication.mQueue.cancelAll(view);
		Map<String, String> map = new HashMap<String, String>();
		map.put("ebookId", "" + bean.productID);
		PostResquest resquest = new PostResquest(map, Request.Method.POST, URL.LiveDetail, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					String json = NetUtil.JSONTokener(response);
					JSONObject object = new JSONObject(json);
					if (object.has("Live")) {
						JSONObject live = object.getJSONObject("Live");
						String livePic = live.getString("liveRecordPic");
						String liveUrl = live.getString("liveRecordUrl");
						int liveRecordDuration = live.getInt("liveRecordDuration");
						String[] datas = { livePic, liveUrl, liveRecordDuration + "" };
						// Cached as picture URL, play URL and duration in seconds; later binds of
						// the live row read these three slots instead of requesting again.
						cursor.put(bean.productID, datas);
						// 图片和状态
						TextView tv_video_time = (TextView) view.findViewById(R.id.tv_video_time);
						ImageView iv_living = (ImageView) view.findViewById(R.id.iv_living);
						ImageView iv_single_pic = (ImageView) view.findViewById(R.id.iv_single_pic);
						// A play URL starting with http is treated as a recording and shows its
						// length; anything else shows the live indicator.
						if (liveUrl.startsWith("http")) {
							// 录播
							tv_video_time.setVisibility(View.VISIBLE);
							// The duration is stored in seconds and multiplied by 1000 before
							// formatting.
							tv_video_time.setText(ToolsUtil.getTime(liveRecordDuration * 1000));
							iv_living.setVisibility(View.GONE);
						} else {
							// 直播
							tv_video_time.setVisibility(View.GONE);
							iv_living.setVisibility(View.VISIBLE);
						}
						// The bind step clears the tag before requesting, so a null tag means no
						// picture has been set since; a non-null tag leaves the view's current
						// picture alone.
						if (iv_single_pic.getTag() == null) {
							// 封面图
							iv_single_pic.setImageBitmap(null);
							mImageLoader.displayImage(livePic, iv_single_pic, options2);
							iv_single_pic.setTag(livePic);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, null);
		resquest.setTag(view);
		SCApplication.mQueue.add(resquest);
	}

	// 查询视频详情
	private void requestVideoDetail(final NCEEntity bean, View view) {
		// Same cancel-then-tag pattern as requestLiveDetail, applied to self-made video rows.
		SCApplication.mQueue.cancelAll(view);
		Map<String, String> map = new HashMap<String, String>();
		map.put("ebookId", "" + bean.productID);
		PostResquest resquest = new PostResquest(map, Request.Method.POST, URL.VideoDetail, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					String json = NetUtil.JSONTokener(response);
					BookMakeEntity book = ParserJson.getVideoDetail(json);
					if (book != null) {
						String videoPic = book.videoPic;
						String liveUrl = book.VideoUrl;
						int liveRecordDuration = book.VideoDuration;
						String[] datas = { videoPic, liveUrl, liveRecordDuration + "" };
						// Stored in the same three-slot layout as live details; video rows always
						// show the duration since they have no live state.
						cursor.put(bean.productID, datas);
						// 图片和状态
						TextView tv_video_time = (TextView) view.findViewById(R.id.tv_video_time);
						ImageView iv_single_pic = (ImageView) view.findViewById(R.id.iv_single_pic);
						// 录播
						tv_video_time.setVisibility(View.VISIBLE);
						tv_video_time.setText(ToolsUtil.getTime(liveRecordDuration * 1000));
						if (iv_single_pic.getTag() == null) {
							// 封面图
							iv_single_pic.setImageBitmap(null);
							mImageLoader.displayImage(videoPic, iv_single_pic, options2);
							iv_single_pic.setTag(videoPic);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, null);
		resquest.setTag(view);
		SCApplication.mQueue.add(resquest);
	}

	// 查询图书详情或是套装信息
	private void requestBookDetail(final NCEEntity bean, View view) {
		try {
			SCApplication.mQueue.cancelAll(view);
			// Book details go through RSAResquest with a body built by BookUtil, and the whole
			// setup is inside try because building that request can throw.
			RSAResquest request = new RSAResquest(Request.Method.POST, URL.GetBookDetail_Include_LimitTime,
					BookUtil.getBookRequest(mContext, "" + bean.productID), new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								response = NetUtil.JSONTokener(response);
								BookBean book = ParserJson.bookDetailParser(response, bean.productID + "");
								if (book != null) {
									String picUrl = book.getPic();
									// Book entries keep only the cover URL; the empty play URL and
									// zero duration fill the shared three-slot layout.
									String[] datas = { picUrl, "", "0" };
									cursor.put(bean.productID, datas);
									ImageView iv_single_pic = (ImageView) view.findViewById(R.id.iv_single_pic);
									if (iv_single_pic.getTag() == null) {
										iv_single_pic.setImageBitmap(null);
										mImageLoader.displayImage(picUrl, iv_single_pic, options3);
										iv_single_pic.setTag(picUrl);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, null);
			request.setTag(view);
			SCApplication.mQueue.add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 查询图文详情
	private void requestImageTextDetail(final NCEEntity bean, View view, final int position) {
		// Image-text details decide the row's view type, so the response refreshes the row through
		// the adapter instead of editing the view directly.
		SCApplication.mQueue.cancelAll(view);
		Map<String, String> map = new HashMap<>();
		map.put("ebookId", bean.productID + "");
		PostResquest resquest = new PostResquest(map, Request.Method.POST, URL.ImageTextDetail,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							response = NetUtil.JSONTokener(response);
							BookMakeEntity bookTwo = ParserJson.getImageTextDetail(response);
							if (bookTwo != null) {
								// The comma-separated cover list becomes the cached array; its
								// length is what getItemViewType compares against columnCount.
								String[] images = bookTwo.coverImg.split(",");
								cursor.put(bean.productID, images);
								// Rebinding the position makes getItemViewType run again, so a row
								// first drawn as type 8 can become type 9 or 10 once its images
								// are cached.
								mAdapter.adapter.notifyItemChanged(position);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, null);
		resquest.setTag(view);
		SCApplication.mQueue.add(resquest);
	}

	private DisplayImageOptions options1;

	private DisplayImageOptions options2;

	private DisplayImageOptions options3;

	private ImageLoader mImageLoader = ImageLoader.getInstance();

	/**
	 * Detail cache keyed by productID, filled by the request*Detail callbacks and read by
	 * onBindViewHolder and getItemViewType; it is never cleared, so a refresh reuses earlier
	 * details.
	 */
	private Map<Integer, String[]> cursor = new HashMap<Integer, String[]>();

	/*----------------Item定义------------------*/
	private class MyViewHolder extends RecyclerView.ViewHolder {
		private ImageView iv_single_pic;// 封面
		private ImageView iv_bookpic_vedio;
		private ImageView iv_living;// 直播状态
		public TextView tv_title;// 名称
		public TextView tv_total_num;// -数量信息-
		public TextView tv_note_num;
		public TextView tv_error_num;
		public TextView tv_comment_num;
		public TextView tv_replay_num;// 新回复数
		private TextView tv_video_time;
		private GridView table_image;

		/**
		 * Looks up only the views that belong to the given view type and sizes them from the
		 * activity's computed dimensions; fields for other types stay null, so binding must use
		 * the fields matching the same type.
		 */
		public MyViewHolder(View itemView, int viewType) {
			super(itemView);
			switch (viewType) {
			case 0:// 套装
			case 1:// 电子书
			case 4:// 直播
			case 5:// 电子书包
				iv_single_pic = (ImageView) itemView.findViewById(R.id.iv_single_pic);
				// Book-shaped rows use the fixed cover size with the centring margins computed in
				// onCreate.
				RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(book_w, book_h);
				lp0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp0.setMargins(margin_left, 0, margin_right, 0);
				iv_single_pic.setLayoutParams(lp0);

				tv_title = (TextView) itemView.findViewById(R.id.tv_title);
				tv_note_num = (TextView) itemView.findViewById(R.id.tv_note_num);
				tv_error_num = (TextView) itemView.findViewById(R.id.tv_error_num);
				tv_comment_num = (TextView) itemView.findViewById(R.id.tv_comment_num);
				break;
			case 2:// 视频
			case 3:// 合成包
				iv_single_pic = (ImageView) itemView.findViewById(R.id.iv_single_pic);
				RelativeLayout.LayoutParams lp23 = new RelativeLayout.LayoutParams(book_w, book_h);
				lp23.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp23.setMargins(margin_left, 0, margin_right, 0);
				iv_single_pic.setLayoutParams(lp23);

				// The 72 by 41dp overlay that holds the small cover is placed 5dp in from the book
				// image's left edge and 30dp from the top.
				View vvv = itemView.findViewById(R.id.v_bookpic_vedio);
				RelativeLayout.LayoutParams lppp = new RelativeLayout.LayoutParams(
						DensityUtil.dip2px(NoteCommentErrorActivity.this.mContext, 72f), DensityUtil.dip2px(
								NoteCommentErrorActivity.this.mContext, 41f));
				lppp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lppp.setMargins(margin_left + DensityUtil.dip2px(NoteCommentErrorActivity.this.mContext, 5f),
						DensityUtil.dip2px(NoteCommentErrorActivity.this.mContext, 30f), 0, 0);
				vvv.setLayoutParams(lppp);

				iv_bookpic_vedio = (ImageView) itemView.findViewById(R.id.iv_bookpic_vedio);

				tv_title = (TextView) itemView.findViewById(R.id.tv_title);
				tv_note_num = (TextView) itemView.findViewById(R.id.tv_note_num);
				tv_error_num = (TextView) itemView.findViewById(R.id.tv_error_num);
				tv_comment_num = (TextView) itemView.findViewById(R.id.tv_comment_num);
				break;
			case 6:// 个人直播
				iv_single_pic = (ImageView) itemView.findViewById(R.id.iv_single_pic);
				View v = itemView.findViewById(R.id.rl_content_change);
				// Live and image-text rows size their content area to one grid-cell height and
				// their picture to one grid cell.
				v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, image_h));
				RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(image_w, image_h);
				lp6.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp6.setMargins(0, 0, DensityUtil.dip2px(mContext, 16), 0);
				iv_single_pic.setLayoutParams(lp6);

				tv_title = (TextView) itemView.findViewById(R.id.tv_title);
				tv_video_time = (TextView) itemView.findViewById(R.id.tv_video_time);
				iv_living = (ImageView) itemView.findViewById(R.id.iv_living);

				tv_note_num = (TextView) itemView.findViewById(R.id.tv_note_num);
				tv_error_num = (TextView) itemView.findViewById(R.id.tv_error_num);
				tv_comment_num = (TextView) itemView.findViewById(R.id.tv_comment_num);
			case 7:// 自制视频
			case 8:// 无图图文
			case 9:// 单图图文
			case 11:// 已失效产品
				iv_single_pic = (ImageView) itemView.findViewById(R.id.iv_single_pic);
				View vv = itemView.findViewById(R.id.rl_content_change);
				vv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, image_h));
				RelativeLayout.LayoutParams lp789 = new RelativeLayout.LayoutParams(image_w, image_h);
				lp789.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp789.setMargins(0, 0, DensityUtil.dip2px(mContext, 16), 0);
				iv_single_pic.setLayoutParams(lp789);

				tv_title = (TextView) itemView.findViewById(R.id.tv_title);
				tv_video_time = (TextView) itemView.findViewById(R.id.tv_video_time);

				tv_note_num = (TextView) itemView.findViewById(R.id.tv_note_num);
				tv_error_num = (TextView) itemView.findViewById(R.id.tv_error_num);
				tv_comment_num = (TextView) itemView.findViewById(R.id.tv_comment_num);
				break;
			case 10:// 多图图文
				// The grid uses the same cell width, column count and 6dp gap as the width formula
				// in onCreate, so its images line up with single-picture rows.
				table_image = (GridView) itemView.findViewById(R.id.table_image);
				table_image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, image_h));
				table_image.setColumnWidth(image_w);
				table_image.setNumColumns(columnCount);
				table_image.setHorizontalSpacing(DensityUtil.dip2px(mContext, 6));

				tv_title = (TextView) itemView.findViewById(R.id.tv_title);

				tv_note_num = (TextView) itemView.findViewById(R.id.tv_note_num);
				tv_error_num = (TextView) itemView.findViewById(R.id.tv_error_num);
				tv_comment_num = (TextView) itemView.findViewById(R.id.tv_comment_num);
				break;
			// The header row reuses the count fields and adds the total-products field.
			case 12:// 头部
				tv_total_num = (TextView) itemView.findViewById(R.id.tv_total_num);
				tv_note_num = (TextView) itemView.findViewById(R.id.tv_note_num);
				tv_error_num = (TextView) itemView.findViewById(R.id.tv_error_num);
				tv_comment_num = (TextView) itemView.findViewById(R.id.tv_comment_num);
				break;
			case 13:// 有新回复
				tv_replay_num = (TextView) itemView.findViewById(R.id.tv_replay_num);
				break;
			case 14:// 没有新回复
				break;
			}
		}
	}

	/**
	 * Adapter over NCEEntity rows, each of which is either one of the two synthetic rows or a
	 * product; view type, binding and clicks all go through getItemViewType.
	 */
	private class NoteCommentErrorAdapter extends RecyclerView.Adapter {
		private ArrayList<NCEEntity> mList;

		public NoteCommentErrorAdapter(ArrayList<NCEEntity> mList) {
			this.mList = mList;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup arg0, int type) {
			// The null-info layout is the fallback for type -1 and any type not listed below.
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_null_info, arg0, false);
			switch (type) {
			case 0:// 套装
			case 1:// 电子书
			case 4:// 直播
			case 5:// 电子书包
				view = LayoutInflater.from(mContext).inflate(R.layout.item_single_book_nce, arg0, false);
				break;
			case 2:// 视频
				view = LayoutInflater.from(mContext).inflate(R.layout.item_video_package_nce, arg0, false);
				break;
			case 3:// 合成包
				view = LayoutInflater.from(mContext).inflate(R.layout.item_video_package_nce, arg0, false);
				break;
			case 6:// 个人直播
				view = LayoutInflater.from(mContext).inflate(R.layout.item_single_live_nce, arg0, false);
				break;
			case 7:
			case 8:
			case 9:
			case 11:
				view = LayoutInflater.from(mContext).inflate(R.layout.item_single_image_text_nce, arg0, false);
				break;
			case 10:
				view = LayoutInflater.from(mContext).inflate(R.layout.item_more_image_text_nce, arg0, false);
				break;
			case 12:
				view = LayoutInflater.from(mContext).inflate(R.layout.item_nce_header_info, arg0, false);
				break;
			case 13:
				view = LayoutInflater.from(mContext).inflate(R.layout.item_nce_new_replay, arg0, false);
				break;
			case 14:
				view = LayoutInflater.from(mContext).inflate(R.layout.item_nce_no_replay, arg0, false);
				break;
			default:
				break;
			}
			return new MyViewHolder(view, type);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder0, int position) {
			// Every holder comes from onCreateViewHolder, so the cast always holds here.
			final MyViewHolder holder = (MyViewHolder) holder0;
			final NCEEntity bean = mList.get(position);
			final int type = getItemViewType(position);
			switch (type) {
			case 0:// 套装
			case 1:// 电子书
			case 4:// 直播
			case 5:// 电子书包
				try {
					holder.tv_title.setText(bean.productName + "");
					holder.itemView.setTag(position);
					holder.itemView.setOnClickListener(itemClick);

					// 图片
					String bookCover = "";
					// Cover source order: the entry's own URL, then a value saved locally under
					// the product id plus netCover, then a book-detail request when both are
					// empty.
					if (TextUtils.isEmpty(bean.coverPicUrl)) {
						bookCover = SharedUtil.getLocalJson(mContext, bean.productID + "netCover");
					} else {
						bookCover = bean.coverPicUrl;
					}
					if (TextUtils.isEmpty(bookCover)) {
						holder.iv_single_pic.setImageBitmap(null);
						holder.iv_single_pic.setTag(null);
						requestBookDetail(bean, holder.itemView);
					} else {
						// The tag records which URL the image view shows, so rebinding the same
						// row doesn't reload or flash the picture.
						if (holder.iv_single_pic.getTag() == null || !bookCover.equals(holder.iv_single_pic.getTag())) {
							holder.iv_single_pic.setImageBitmap(null);
							mImageLoader.displayImage(bookCover, holder.iv_single_pic, options3);
							holder.iv_single_pic.setTag(bookCover);
						}
					}
					setNCEText(type, holder, bean);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 2:// 视频
			case 3:// 合成包
				try {
					holder.tv_title.setText(bean.productName + "");
					holder.itemView.setTag(position);
					holder.itemView.setOnClickListener(itemClick);

					// 封面
					if (type == 2) {
						// The large image is a fixed background per type; the real cover goes into
						// the small overlay image below.
						holder.iv_single_pic.setImageResource(R.drawable.pic_vedio_bg);
					} else {
						holder.iv_single_pic.setImageResource(R.drawable.pic_dalibao_bg);
					}
					String coverPicUrl = bean.coverPicUrl;
					if (holder.iv_bookpic_vedio.getTag() == null
							|| !coverPicUrl.equals(holder.iv_bookpic_vedio.getTag())) {
						holder.iv_bookpic_vedio.setImageBitmap(null);
						mImageLoader.displayImage(coverPicUrl, holder.iv_bookpic_vedio, options1);
						holder.iv_bookpic_vedio.setTag(coverPicUrl);
					}
					setNCEText(type, holder, bean);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 6:// 个人直播
				try {
					holder.tv_title.setText(bean.productName + "");
					holder.itemView.setTag(position);
					holder.itemView.setOnClickListener(itemClick);
					// 数据
					String datas[] = cursor.get(bean.productID);
					if (datas == null) {
						holder.tv_video_time.setVisibility(View.GONE);
						holder.iv_living.setVisibility(View.GONE);
						holder.iv_single_pic.setImageBitmap(null);
						holder.iv_single_pic.setTag(null);
						requestLiveDetail(bean, holder.itemView);
					} else {
						String livePic = datas[0];
						String liveUrl = datas[1];
						String liveRecordDuration = datas[2];
						// Same http-prefix test as the live request callback, applied to the
						// cached play URL.
						if (liveUrl.startsWith("http")) {
							// 录播
							holder.tv_video_time.setVisibility(View.VISIBLE);
							holder.tv_video_time.setText(ToolsUtil.getTime(Integer.parseInt(liveRecordDuration) * 1000));
							holder.iv_living.setVisibility(View.GONE);
						} else {
							// 直播
							holder.tv_video_time.setVisibility(View.GONE);
							holder.iv_living.setVisibility(View.VISIBLE);
						}
						// 图片
						if (holder.iv_single_pic.getTag() == null
								|| !livePic.equals(holder.iv_single_pic.getTag())) {
							holder.iv_single_pic.setImageBitmap(null);
							mImageLoader.displayImage(livePic, holder.iv_single_pic, options2);
							holder.iv_single_pic.setTag(livePic);
						}

					}
					setNCEText(type, holder, bean);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 7:// 自制视频
				try {
					holder.iv_single_pic.setVisibility(View.VISIBLE);
					holder.tv_title.setText(bean.productName + "");
					holder.itemView.setTag(position);
					holder.itemView.setOnClickListener(itemClick);
					// 数据
					String datas[] = cursor.get(bean.productID);
					if (datas == null) {
						holder.tv_video_time.setVisibility(View.GONE);
						holder.iv_single_pic.setImageBitmap(null);
						holder.iv_single_pic.setTag(null);
						requestVideoDetail(bean, holder.itemView);
					} else {
						String livePic = datas[0];
						String liveRecordDuration = datas[2];
						// 录播
						holder.tv_video_time.setVisibility(View.VISIBLE);
						holder.tv_video_time.setText(ToolsUtil.getTime(Integer.parseInt(liveRecordDuration) * 1000));

						// 图片
						if (holder.iv_single_pic.getTag() == null
								|| !livePic.equals(holder.iv_single_pic.getTag())) {
							holder.iv_single_pic.setImageBitmap(null);
							mImageLoader.displayImage(livePic, holder.iv_single_pic, options2);
							holder.iv_single_pic.setTag(livePic);
						}

					}
					setNCEText(type, holder, bean);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 8:// 无图图文
			case 11:// 已失效产品
				try {
					holder.iv_single_pic.setVisibility(View.GONE);
					holder.tv_video_time.setVisibility(View.GONE);
					holder.tv_title.setText(bean.productName + "");
					holder.itemView.setTag(position);
					holder.itemView.setOnClickListener(itemClick);
					// 数据
					String datas[] = cursor.get(bean.productID);
					// Only type 8 asks for details; expired products (type 11) keep the text-only
					// layout.
					if (type == 8 && datas == null) {
						requestImageTextDetail(bean, holder.itemView, position);
					}
					setNCEText(type, holder, bean);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 9:// 单图图文
				try {
					holder.iv_single_pic.setVisibility(View.VISIBLE);
					holder.tv_video_time.setVisibility(View.GONE);
					holder.tv_title.setText(bean.productName + "");
					holder.itemView.setTag(position);
					holder.itemView.setOnClickListener(itemClick);
					// 数据
					String datas[] = cursor.get(bean.productID);
					// Type 9 is returned only when the cursor has a non-empty array, so the first
					// slot exists here.
					String images = datas[0];
					// 图片
					if (holder.iv_single_pic.getTag() == null || !images.equals(holder.iv_single_pic.getTag())) {
						holder.iv_single_pic.setImageBitmap(null);
						mImageLoader.displayImage(images, holder.iv_single_pic, options2);
						holder.iv_single_pic.setTag(images);
					}
					setNCEText(type, holder, bean);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 10:// 多图图文
				try {
					holder.tv_title.setText(bean.productName + "");
					holder.itemView.setTag(position);
					holder.itemView.setOnClickListener(itemClick);

					// Taps on grid pictures are forwarded to the row so they open the same product
					// screen as the rest of the row.
					holder.table_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							holder.itemView.performClick();
						}
					});

					// 数据
					String datas[] = cursor.get(bean.productID);
					// Compares the array by reference: a new PicsAdapter is built only when the
					// cursor entry for this row is a different array from the one the grid already
					// shows.
					if (holder.table_image.getTag() == null || datas != holder.table_image.getTag()) {
						PicsAdapter adapter = new PicsAdapter(mContext, datas, image_h, columnCount);
						holder.table_image.setAdapter(adapter);
						holder.table_image.setTag(datas);
					}
					setNCEText(type, holder, bean);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 12:// 头部
				// Header counts are built as label, number, unit, and setSpanText colours just the
				// number.
				String total_num = "电子书" + String.valueOf(bean.isDeleted) + "种";
				setSpanText(holder.tv_total_num, total_num, String.valueOf(bean.isDeleted));
				String tv_note_num = "笔记" + String.valueOf(bean.notesNum) + "条";
				setSpanText(holder.tv_note_num, tv_note_num, String.valueOf(bean.notesNum));
				String tv_error_num = "纠错" + String.valueOf(bean.errorFeedBackNum) + "条";
				setSpanText(holder.tv_error_num, tv_error_num, String.valueOf(bean.errorFeedBackNum));
				String tv_comment_num = "评论" + String.valueOf(bean.commentNum) + "条";
				setSpanText(holder.tv_comment_num, tv_comment_num, String.valueOf(bean.commentNum));
				break;
			case 13:// 有新回复
				// The click opens the reply page with a request code; onActivityResult resets the
				// count when it returns.
				holder.tv_replay_num.setText(bean.isDeleted + "条新回复  " + ">");
				holder.tv_replay_num.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, BookWebActivity.class);
						intent.putExtra("title", "新的回复");
						intent.putExtra("url", URL.BaseInterface_WX + "/my/newreplay.html" + "?num=" + bean.isDeleted);
						intent.putExtra("LEFT_TITLE", "");
						startActivityForResult(intent, Request_Result_Code.BOOK_COMMENT);
					}
				});
				break;
			case 14:// 没有新回复
				break;
			default:
				break;
			}
		}

		/**
		 * Fills the three counters and decides which of the counter view's siblings are visible.
		 */
		private void setNCEText(int type, MyViewHolder holder, NCEEntity bean) {
			// 非图书类只显示评论
			if (type < 5) {
				// Types 0 to 4 are the book-platform rows and show every counter; type 5 and above
				// hide every sibling and then re-show only the comment count.
				ViewGroup container = (ViewGroup) holder.tv_comment_num.getParent();
				for (int i = 0; i < container.getChildCount(); i++) {
					container.getChildAt(i).setVisibility(View.VISIBLE);
				}
			} else {
				ViewGroup container = (ViewGroup) holder.tv_comment_num.getParent();
				for (int i = 0; i < container.getChildCount(); i++) {
					container.getChildAt(i).setVisibility(View.GONE);
				}
				holder.tv_comment_num.setVisibility(View.VISIBLE);
			}
			// The texts are set whatever the visibility, so hidden counters still carry current
			// values.
			holder.tv_note_num.setText("笔记" + bean.notesNum + "条");
			holder.tv_error_num.setText("纠错" + bean.errorFeedBackNum + "条");
			holder.tv_comment_num.setText("评论" + bean.commentNum + "条");
		}

		/**
		 * Colours the first occurrence of keyWord in mText red; for "笔记12条" with keyword "12" the
		 * span covers indexes 2 to 4.
		 */
		private void setSpanText(TextView tv, String mText, String keyWord) {
			try {
				SpannableString mSpannableString = new SpannableString(mText);
				// If the keyword were absent, indexOf gives -1 and setSpan throws, which the catch
				// logs with the text left unset.
				int startIndex = mText.indexOf(keyWord);
				int endIndex = startIndex + keyWord.length();
				mSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff3e3e")), startIndex, endIndex,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.setText(mSpannableString);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Maps an entry to a layout in two steps: makeTool gives a platform group, then the group
		 * and fields such as type, productPlat or cached images give the final type, with -1 when
		 * nothing matches.
		 */
		@Override
		public int getItemViewType(int position) {
			NCEEntity bean = mList.get(position);
			int type = -1;// 默认类型
			int typeOne = -1;
			switch (bean.makeTool) {
			case "ReplayNum":// 新回复
				typeOne = 0;
				break;
			case "HeadPlat":// 统计头部
				typeOne = 1;
				break;
			case "EbookPlat":// 图书、套装、视频、直播
				typeOne = 2;
				break;
			case "AppMakerPlat":// 电子书包
				typeOne = 3;
				break;
			case "LivePlat":// 个人直播
				typeOne = 4;
				break;
			case "VideoPlat":// 自制视频
				typeOne = 5;
				break;
			case "ImageTextPlat":// 自制图文
				typeOne = 6;
				break;
			case "ZhuanFaPlat":// 转发图文
				typeOne = 7;
				break;
			// Matches the literal text null in makeTool, not a null reference.
			case "null":
				typeOne = 8;
				break;
			}
			// Types 0 to 11 are product rows, 12 is the header, 13 and 14 are the reply row with
			// and without new replies.
			switch (typeOne) {
			case 0:// 新回复
				if (bean.isDeleted > 0) {
					type = 13;
				} else {
					type = 14;
				}
				break;
			case 1:// 头部
				type = 12;
				break;
			case 2:// EbookPlat
				// Within the EbookPlat group the product's own type field chooses among package,
				// e-book, video, composite package and live layouts; other values stay -1.
				switch (bean.type) {
				case 2:// 合成包
					type = 0;
					break;
				case 3:// 电子书
					type = 1;
					break;
				case 4:// 视频
					type = 2;
					break;
				case 7:// 合成包
					type = 3;
					break;
				case 5:// 直播
					type = 4;
					break;
				default:
					break;
				}
				break;
			case 3:// 电子书包
				type = 5;
				break;
			case 4:// 个人直播
				type = 6;
				break;
			case 5:// 自制视频
				type = 7;
				break;
			case 6:
			case 7:
				// The layout for image-text rows depends on cached cover images: none gives 8,
				// fewer than columnCount gives 9, columnCount or more gives the grid, type 10.
				// With 3 columns, 2 images give 9 and 3 give 10.
				String[] images = cursor.get(bean.productID);
				if (images == null || images.length == 0) {
					type = 8;
				} else {
					if (images.length >= columnCount) {
						type = 10;// 多图图文
					} else {
						type = 9;// 单图图文
					}
				}
				break;
			case 8:
				// Entries whose makeTool is the text null fall back on productPlat: 3 uses the
				// live book layout, anything else is shown as an expired product.
				if (bean.productPlat == 3) {
					type = 4;
				} else {
					type = 11;
				}
				break;
			}
			return type;
		}

		@Override
		public int getItemCount() {
			return mList == null ? 0 : mList.size();
		}

		/**
		 * Appends in response order, skipping duplicates; the catch keeps a bad page from
		 * interrupting the caller.
		 */
		public void addList(ArrayList<NCEEntity> addList) {
			try {
				for (NCEEntity bean : addList) {
					if (!checkDuplicates(bean)) {
						mList.add(bean);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Linear scan over the current list per added entry, matching on productID and productPlat
		 * together.
		 */
		private boolean checkDuplicates(NCEEntity bean) {
			boolean isDuplicate = false;
			for (NCEEntity bean1 : mList) {
				if (bean.productID == bean1.productID && bean.productPlat == bean1.productPlat) {
					isDuplicate = true;
					break;
				}
			}
			return isDuplicate;
		}

		/**
		 * Replaces the list reference, so later addList calls append into the list passed here.
		 */
		public void setList(ArrayList<NCEEntity> mList) {
			this.mList = mList;
		}

		/**
		 * Writes the count into the reply row only if position 0 is that row, then refreshes
		 * position 0 and scrolls to the top so the row is visible.
		 */
		public void setReplayNum(int num) {
			if (getItemCount() > 0) {
				NCEEntity newReplay = mList.get(0);
				if ("ReplayNum".equals(newReplay.makeTool)) {
					newReplay.isDeleted = num;
				}
			}
			mAdapter.adapter.notifyItemChanged(0);
			rv_all_list.scrollToPosition(0);
		}

		/**
		 * Shared by all product rows; the row's position is read from the view tag set during
		 * binding.
		 */
		private View.OnClickListener itemClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The type is recomputed at click time, so a row whose images arrived after
					// binding opens with its current type.
					int position = (int) v.getTag();
					int type = getItemViewType(position);
					// Expired products show a message and open nothing.
					if (type == 11) {
						DialogUtil.showToast(mContext, "产品已失效");
						return;
					}
					Intent intent = new Intent(mContext, ProductNoteCommentErrorActivity.class);
					// isEbook uses the same below-5 split as setNCEText, so the detail screen
					// shows the same counter set as the row.
					intent.putExtra("isEbook", type < 5);
					intent.putExtra("type", type);
					intent.putExtra("bean", (Serializable) mList.get(position));
					intent.putExtra("LEFT_TITLE", "");
					mContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// BOOK_COMMENT is the request code used by the new-reply row. On return the count is reset to 0
		// whatever the result code.
		if (requestCode == Request_Result_Code.BOOK_COMMENT) {
			((NoteCommentErrorAdapter) mAdapter.adapter).setReplayNum(0);
		}
		// The base class still receives every result, including BOOK_COMMENT, after the local
		// reset.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
