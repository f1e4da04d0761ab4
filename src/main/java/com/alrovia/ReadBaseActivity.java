/*
 * Runs a reading screen for one item, whose numeric id comes from the "ebookId" intent extra. The
 * screen is a vertical RecyclerView of fixed slots, a recommendation block and a paged comment
 * list, with follow, like and dislike controls in the header. onCreate reads the intent and screen
 * size, then initView wires the header, seeds mModelList with five SEAT slots, and wraps
 * RootAdapter in LoadMoreAdapterWrapper, whose load callback runs requestComment. initView ends by
 * calling the subclass's requestDetail. Every network callback edits the shared mModelList, then
 * calls rootAdapter.setList and a notify on the wrapper, never on RootAdapter directly. Requests
 * go through SCApplication.mQueue, and each response passes through NetUtil.JSONTokener before
 * JSON parsing.
 */
package com.alrovia;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.adapter.LoadMoreAdapterWrapper;
import com.alrovia.adapter.RcvBaseAdapter;
import com.alrovia.bean.BookMakeEntity;
import com.alrovia.bean.FriendSpeakBean;
import com.alrovia.bean.ReplyBean;
import com.alrovia.bean.ShopEntity;
import com.alrovia.gift.GiftChatParentView;
import com.alrovia.hudong.AllTextActivity;
import com.alrovia.jzvideo.JZVideoPlayer;
import com.alrovia.jzvideo.JZVideoPlayerManager;
import com.alrovia.jzvideo.JZVideoPlayerStandard;
import com.alrovia.myview.CustomRelativeLayout;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.tk.bean.TikuBean;
import com.alrovia.tk.util.Utility;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.CircleImageView;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.PublishCommentView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the detail rows and the reactions to server state through the abstract hooks
 * at the end of the class. The protected request helpers take ids that come from detail data:
 * checkFollow takes the author's user id, initShop a shop owner's id, while initRecommend and
 * checkGoodBad use eBookId.
 */
public abstract class ReadBaseActivity extends BasePermissionActivity {
	// 控件
	protected CustomRelativeLayout rl_root;
	protected RelativeLayout top_view;
	protected RelativeLayout rl_top_video;
	protected ImageView book_music_bg;

	protected LinearLayout ll_user_info_top;
	protected TextView top_title;
	protected ImageView top_head;
	protected TextView top_autohr;
	protected ImageView iv_back_white;
	protected ImageView iv_more_white;
	protected ImageView iv_more;
	protected ImageView iv_good_anim;
	protected View top_focus;
	protected View top_focused;
	/**
	 * Public, unlike the other views, so code outside this class can reach the player; nothing in
	 * this class assigns it.
	 */
	public JZVideoPlayerStandard jzvd_player;

	protected RecyclerView rv_root;
	protected GiftChatParentView gift_view; // 礼物，评论
	protected PublishCommentView publish_comment_view;
	protected LinearLayoutManager layoutManager;

	/**
	 * Frame animation taken from iv_good_anim in initView and set to one-shot; goodClick plays it
	 * after a like succeeds.
	 */
	protected AnimationDrawable goodAnim;

	protected Activity mContext;
	protected ImageLoader mImageLoader;
	protected DisplayImageOptions options;

	protected int width; // 手机宽度
	protected int videoHeight; // 视频控件高度
	/**
	 * Pixel size from ToolsUtil.getScreenPixels; only index 0 is read here, as the width used for
	 * video height and recommendation sizing.
	 */
	protected int[] screen;
	/**
	 * Rows backing RootAdapter: indexes 0 to 4 start as SEAT placeholders, index 3 is replaced by
	 * the RECOMMEND row, and COMMENT rows follow after index 4.
	 */
	protected List<ListEntity> mModelList;
	protected MediaPlayer bgMusicPlayer;

	protected int mLastScrollY = 0; // 滚动位置
	protected int mLastPosition = 0; // 滚动位置

	// 公用参数
	protected String friendId;// 顶部头像需要，评论，礼物需要，动画点赞接口需要
	/**
	 * Set only by checkFollow; while it is empty the head tap, follow and unfollow handlers return
	 * without doing anything.
	 */
	protected String authorId;
	protected int eBookId; // ebookid 推荐阅读
	/**
	 * Loaded from the server's RecordCount, then moved by one on each local publish or delete; the
	 * COMMENT_TOP row reads it when bound.
	 */
	protected int commentTotal;
	protected int mIsFocus = -1;
	protected int mIsGood = -1;
	protected int goodCount = 0;
	protected int badCount = 0;

	/**
	 * Created in onCreate; the code shown does not open it.
	 */
	private MyProgressDialog pd;
	/**
	 * One shared field for the current option dialog; each dialog's button dismisses whatever
	 * alert holds at click time, so opening a new dialog replaces the reference.
	 */
	protected Dialog alert;

	/**
	 * Wraps rootAdapter and is the adapter actually set on rv_root, so every insert, remove and
	 * change notification must go through it.
	 */
	protected LoadMoreAdapterWrapper loadMoreCommentAdapter;
	/**
	 * Gate for requestComment: it starts true, so requestComment returns without a request until
	 * other code sets it to false.
	 */
	protected boolean isLoading = true;
	protected RootAdapter rootAdapter;
	/**
	 * isTalk2 is a copy so two different callbacks can each jump to the comments once:
	 * requestComment consumes isTalk, and initRecommend consumes isTalk2.
	 */
	protected boolean isTalk, isTalk2;
	/**
	 * Filled by initShop from the basicInfo object of the shop response; it stays as before when
	 * that key is missing.
	 */
	protected ShopEntity shopEntity;
	protected boolean isMine;

	protected Timer timer;
	protected TimerTask task;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			mContext = this;
			// The layout must hold every id that initView looks up; a missing one throws inside
			// initView and is swallowed there.
			setContentView(R.layout.activity_article_read);

			Intent intent = getIntent();
			// parseInt throws on a missing or non-numeric extra; the outer catch then swallows it,
			// so initView never runs and the screen stays empty.
			eBookId = Integer.parseInt(intent.getStringExtra("ebookId"));
			isTalk = intent.getBooleanExtra("isTalk", false);
			isTalk2 = isTalk;
			friendId = SharedUtil.getFriendId(this);
			screen = ToolsUtil.getScreenPixels(mContext);
			width = screen[0]; // 手机宽度
			// 16:9 height from the width in pixels, using integer division, e.g. a width of 1080
			// gives 1080 * 9 / 16 = 607.
			videoHeight = width * 9 / 16;
			mImageLoader = ImageLoader.getInstance();
			pd = new MyProgressDialog(mContext);
			// One options object used by every displayImage call in this class: images are cached
			// in memory but not on disk, scaled down by an integer sample size, and EXIF
			// orientation is honoured.
			options = new DisplayImageOptions.Builder().cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisc(false).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();

			// Its own try so that a failure reporting user activity does not stop initView from
			// running.
			try {
				NetUtil.UserActive("1", String.valueOf(eBookId), "0", this);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Called last because initView and the requests it starts read eBookId, friendId,
			// width, options and mImageLoader set above.
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		try {
			// When the video player handles back itself, return without finishing the activity.
			if (JZVideoPlayer.backPress()) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		try {
			// Pauses every player managed by JZVideoPlayerManager before the activity goes to the
			// background; an error is logged and super still runs.
			JZVideoPlayerManager.pauseAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	/** 资讯详情 初始化控件 */
	protected void initView() {
		try {
			rl_root = (CustomRelativeLayout) findViewById(R.id.rl_root);
			top_view = (RelativeLayout) findViewById(R.id.top_view);
			rl_top_video = (RelativeLayout) findViewById(R.id.rl_top_video);

			ImageView top_left = (ImageView) findViewById(R.id.top_left);// 返回
			top_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ll_user_info_top = (LinearLayout) findViewById(R.id.ll_user_info_top);

			iv_good_anim = (ImageView) findViewById(R.id.iv_good_anim);
			// The cast needs the ImageView's drawable to be an AnimationDrawable; otherwise the
			// exception skips the rest of initView.
			goodAnim = (AnimationDrawable) iv_good_anim.getDrawable();
			goodAnim.setOneShot(true);

			top_focus = findViewById(R.id.top_focus);
			top_focus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The header row fades through its alpha; at alpha 0 it is fully transparent,
					// so taps on the invisible follow button are ignored.
					if (ll_user_info_top.getAlpha() == 0)
						return; // 全透明
					followClick.onClick(v);
				}
			});
			top_focused = findViewById(R.id.top_focused);
			top_focused.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same transparency guard as the follow button, before running the shared
					// unfollow handler.
					if (ll_user_info_top.getAlpha() == 0)
						return;
					cancelFollowClick.onClick(v);
				}
			});
			iv_more = (ImageView) findViewById(R.id.iv_more);
			book_music_bg = (ImageView) findViewById(R.id.book_music_bg);

			top_head = (ImageView) findViewById(R.id.top_head);
			top_head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// authorId is still empty until checkFollow has run with a nonzero user
						// id, so early taps do nothing.
						if (TextUtils.isEmpty(authorId)) {
							return;
						}
						if (ll_user_info_top.getAlpha() == 0)
							return;// 全透明
						ToolsUtil.openUserHome(mContext, v, authorId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			top_title = (TextView) findViewById(R.id.tv_top_title);
			top_autohr = (TextView) findViewById(R.id.top_author);
			top_autohr.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Forwards to the head's click handler, so the author text shares its authorId
					// and alpha checks.
					top_head.performClick();
				}
			});

			rv_root = (RecyclerView) findViewById(R.id.rv_root);
			layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
			rv_root.setLayoutManager(layoutManager);
			// Seeds five placeholder rows at indexes 0 to 4; all five point at the same entity,
			// and later code replaces slots with set() instead of changing that object.
			mModelList = new ArrayList<>();
			ListEntity entity;
			entity = new ListEntity();
			entity.type = ModelType.SEAT;
			mModelList.add(entity);
			mModelList.add(entity);
			mModelList.add(entity);
			mModelList.add(entity);
			mModelList.add(entity);

			rootAdapter = new RootAdapter(mContext, mModelList);

			// The wrapper decides when to load more; this callback just hands its page index, page
			// size and callback on to requestComment.
			loadMoreCommentAdapter = new LoadMoreAdapterWrapper(rootAdapter, new LoadMoreAdapterWrapper.OnLoad() {
				@Override
				public void load(int pageIndex, int pageSize, LoadMoreAdapterWrapper.ILoadCallback callback) {
					requestComment(pageIndex, pageSize, callback);
				}
			});

			loadMoreCommentAdapter.setEndView(R.layout.list_item_no_more_comment);
			// Page size 10 comes back into requestComment as pageSize, and the request sends it to
			// the server.
			loadMoreCommentAdapter.setPageSize(10);
			rv_root.setAdapter(loadMoreCommentAdapter);

			gift_view = (GiftChatParentView) findViewById(R.id.gift_view);
			gift_view.setOnTalkListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// After a successful publish, the new comment becomes the first comment row,
					// and the comment count and header are updated.
					publish_comment_view.publishComment(new PublishCommentView.CommentCallback() {
						@Override
						public void onSucceed(FriendSpeakBean friendSpeakBean) {
							ListEntity entity = new ListEntity();
							entity.type = ModelType.COMMENT;
							entity.bean = friendSpeakBean;
							// commentTotal is still the old value here, so zero or less means this
							// is the first comment; the footer switches from the empty state to
							// the end-of-list view and paging stops.
							if (commentTotal <= 0) {
								loadMoreCommentAdapter.setEndView(R.layout.list_item_no_more_comment);
								loadMoreCommentAdapter.setHasMoreData(false);
							}
							// Walks back over the trailing run of COMMENT rows, e.g.
							// [SEAT,SEAT,SEAT,RECOMMEND,SEAT,COMMENT,COMMENT] gives lastIndex 5,
							// so the new comment goes in front of the old ones.
							int lastIndex = mModelList.size();
							while (lastIndex > 0 && mModelList.get(lastIndex - 1).type == ModelType.COMMENT) {
								lastIndex--;
							}
							mModelList.add(lastIndex, entity);
							rootAdapter.setList(mModelList);
							loadMoreCommentAdapter.notifyItemInserted(lastIndex);
							commentTotal++;
							// Index 4 is refreshed after the count changes and then scrolled to
							// the top, so the view opens on the comment area.
							loadMoreCommentAdapter.notifyItemChanged(4);
							layoutManager.scrollToPositionWithOffset(4, 0);
						}
					});
				}
			});
			gift_view.initView(this, String.valueOf(eBookId), new GiftChatParentView.InitCallback() {
				@Override
				public void initEnd() {
					// Bottom padding of 50dp is added only once the gift bar has finished its
					// setup, so the last rows are not hidden behind it.
					rv_root.setPadding(0, 0, 0, DensityUtil.dip2px(mContext, 50));
					gift_view.initCollect();
					gift_view.fl_comment.setVisibility(View.VISIBLE);
					// setOnClickListener on the next line makes an Android view clickable again,
					// so the comment button does respond to taps after this.
					gift_view.fl_comment.setClickable(false);
					gift_view.fl_comment.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// Only NumberFormatException is caught here; any other exception
								// from the subclass hook reaches the click dispatcher.
								onCommentBtnClick();
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
			publish_comment_view = (PublishCommentView) findViewById(R.id.publish_comment_view);
			// The comment view needs the numeric eBookId before publishComment or replyComment is
			// used.
			publish_comment_view.initView(this, eBookId);
			// Hands control to the subclass to load the item's detail; this call comes last so
			// that the list and adapters it fills already exist.
			requestDetail();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only passes the result to the superclass, which keeps permission-related result handling
		// in BasePermissionActivity.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		try {
			// If initView failed before gift_view was assigned, the call throws and is logged, and
			// super.onDestroy still runs.
			gift_view.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/** 查询店铺 */
	protected void initShop(int userId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("meUserId", SharedUtil.getFriendId(mContext));
		params.put("shopUserId", userId + "");
		params.put("method", "GetSingleShopFirstPage");
		PostResquest.LogURL("", URL.ZhiShiShop, params, "查询知识店铺");
		SCApplication.mQueue.add(new PostResquest(params, 1, URL.ZhiShiShop, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					String json = NetUtil.JSONTokener(response);
					if (!TextUtils.isEmpty(json)) {
						JSONObject jb = new JSONObject(json);
						// With no basicInfo key, shopEntity and the header are left unchanged, but
						// showDetail still runs below.
						if (jb.has("basicInfo")) {
							JSONObject obj = jb.getJSONObject("basicInfo");
							shopEntity = new ShopEntity();
							shopEntity._UserID = obj.getInt("_UserId");
							shopEntity._UserHead = obj.getString("_LogoUrl");
							shopEntity._ShopName = obj.getString("_ShopName");
							shopEntity._Intro = obj.getString("_Intro");

							// The view update has its own try, so an image or text failure does
							// not stop the call to showDetail.
							try {
								top_autohr.setText(shopEntity._ShopName);
								mImageLoader.displayImage(shopEntity._UserHead, top_head, options);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Outside the parse try, so showDetail runs after every successful response, even
				// unparsable ones; the error listener calls it too, giving one call per initShop
				// in either case.
				showDetail();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showDetail();
			}
		}));
	}

	/** 推荐阅读 加载 */
	protected void initRecommend() {
		Map<String, String> map = new HashMap<>();
		map.put("id", "" + eBookId);
		map.put("PageSize", "30");
		map.put("PageIndex", "1");
		map.put("userId", friendId);
		PostResquest.LogURL("接口", URL.ConfigImageTextEbook, map, "推荐");
		SCApplication.mQueue.add(new PostResquest(map, 1, URL.ConfigImageTextEbook, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					String json = NetUtil.JSONTokener(response);
					Logger.d(response, "推荐:" + json);

					ArrayList<BookMakeEntity> list = ParserJson.getRecommendList(json);
					// With no items, slot 3 stays a SEAT placeholder, so no recommendation block
					// appears.
					if (list == null || list.size() <= 0) {
						return;
					}
					ListEntity entity = new ListEntity();
					entity.type = ModelType.RECOMMEND;
					entity.bean = list;
					// Replaces only slot 3's reference; the other placeholder slots still share
					// the original entity.
					mModelList.set(3, entity);
					rootAdapter.setList(mModelList);
					loadMoreCommentAdapter.notifyItemChanged(3);
					// Consumes the second jump flag, so a screen opened to its comments scrolls to
					// row 4 once, after the recommendations have changed the layout above.
					if (isTalk2) {
						isTalk2 = false;
						layoutManager.scrollToPositionWithOffset(4, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				PostResquest.showError(mContext);
			}
		}));
	}

	/** 点赞点踩状态 */
	protected void checkGoodBad() {
		try {
			// An id of 0 means onCreate did not set an item id, so no request is made.
			if (eBookId == 0)
				return;
			HashMap<String, String> map = new HashMap<>();
			map.put("method", "GetGoodBadDo");
			map.put("userId", friendId);
			map.put("ObjectId", String.valueOf(eBookId));
			map.put("objectType", "Ebook");
			PostResquest.LogURL("接口", URL.A_UserGoodBad, map, "当前读者对此文章的评价状态");
			SCApplication.mQueue.add(new PostResquest(map, 1, URL.A_UserGoodBad, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						String json = NetUtil.JSONTokener(response);
						Logger.d("当前读者对此文章的评价状态", json);
						JSONObject job = new JSONObject(json);
						int result = job.getInt("result");
						if (result == 1) {
							int good = job.getInt("good");
							int bad = job.getInt("bad");
							// Only three combinations call the hook: 0/0 is neutral, 1/0 is liked
							// and 0/1 is disliked; a 1/1 answer or any non-1 result leaves the UI
							// untouched.
							if (good == 0 && bad == 0) {
								onGoodBadChange(false, false, false);
							} else if (good == 1 && bad == 0) {
								onGoodBadChange(true, false, false);
							} else if (good == 0 && bad == 1) {
								onGoodBadChange(false, true, false);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					PostResquest.showError(mContext);
				}
			}));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 检查关注状态 */
	protected void checkFollow(final int userId) {
		if (userId == 0)
			return;
		try {
			// Set before the self check, so the head tap still opens the profile when the reader
			// is the author.
			authorId = String.valueOf(userId);
			// A reader viewing their own item sees neither button and no request is sent; a null
			// friendId throws here, and the outer catch skips the request.
			if (friendId.equals(authorId)) {
				top_focus.setVisibility(View.GONE);
				top_focused.setVisibility(View.GONE);
				return;
			}
			HashMap<String, String> map = new HashMap<>();
			map.put("method", "IsMeFocus");
			map.put("userId", friendId);
			map.put("focusUserId", String.valueOf(userId));
			PostResquest.LogURL("接口", URL.A_UserFocus, map, "当前读者是否关注作者");
			SCApplication.mQueue.add(new PostResquest(map, 1, URL.A_UserFocus, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						String json = NetUtil.JSONTokener(response);
						Logger.d("当前读者是否关注作者", json);
						JSONObject job = new JSONObject(json);
						int result = job.getInt("result");
						if (result == 1) {
							// isFocus 1 means following; any other value is treated as not
							// following.
							boolean isFocus = job.getInt("isFocus") == 1;
							if (isFocus) {
								onFocusChange(true);
								top_focus.setVisibility(View.GONE);
								top_focused.setVisibility(View.VISIBLE);
							} else {
								onFocusChange(false);
								top_focus.setVisibility(View.VISIBLE);
								top_focused.setVisibility(View.GONE);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					PostResquest.showError(mContext);
				}
			}));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 加载评论 */
	private void requestComment(final int pageIndex, int pageSize, final LoadMoreAdapterWrapper.ILoadCallback callback) {
		try {
			// Stops a second request while one is in flight; the flag is cleared on success, on
			// empty or unparsable data, and on error.
			if (isLoading)
				return;
			isLoading = true;
			// 本文下评论加载接口
			Map<String, String> pagePrams = new HashMap<>();
			pagePrams.put("platID", "1");
			pagePrams.put("productID", String.valueOf(eBookId));
			pagePrams.put("pageIndex", String.valueOf(pageIndex));
			pagePrams.put("pageSize", String.valueOf(pageSize));
			pagePrams.put("noCache", "1");
			// Sends the reader's id when there is one, otherwise a fixed id, so getGoodUserID is
			// never empty.
			if (!TextUtils.isEmpty(friendId)) {
				pagePrams.put("getGoodUserID", friendId);
			} else {
				pagePrams.put("getGoodUserID", "10009");
			}
			PostResquest.LogURL("接口", URL.GetAllFSByParam2, pagePrams, "加载评论");
			SCApplication.mQueue.add(new PostResquest(pagePrams, 1, URL.GetAllFSByParam2, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					String json = NetUtil.JSONTokener(response);
					Logger.d(response, "加载评论:" + json);
					if (json != null && !json.equals("")) {
						try {
							JSONObject job = new JSONObject(json);
							int result = job.getInt("result");
							if (result == 1) {
								JSONObject page = job.getJSONObject("page");
								// Only a result of 1 updates the count; otherwise commentTotal
								// keeps its previous value for the checks below.
								commentTotal = page.getInt("RecordCount");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Refreshes row 3 after the count arrives, whatever the result code was.
						loadMoreCommentAdapter.notifyItemChanged(3);
						// First jump flag: the first non-empty comment response scrolls to row 4
						// once.
						if (isTalk) {
							isTalk = false;
							layoutManager.scrollToPositionWithOffset(4, 0);
						}
						// No comments: the footer shows the empty-state layout and paging ends.
						// This path returns without clearing isLoading, so later load calls return
						// at once.
						if (commentTotal <= 0) {
							loadMoreCommentAdapter.setEndView(R.layout.list_item_no_comment);
							callback.onEnd();
							return;
						} else {
							loadMoreCommentAdapter.setEndView(R.layout.list_item_no_more_comment);
						}

						List<FriendSpeakBean> speakBeanList = ParserJson.getSpeakList(json);
						if (speakBeanList != null && speakBeanList.size() != 0) {
							// Example: with 5 slots and 2 comments, size 7 gives lastIndex 6;
							// adding 10 comments refreshes row 6 and inserts rows 7 to 16.
							int lastIndex = mModelList.size() - 1;
							for (int i = 0; i < speakBeanList.size(); i++) {
								ListEntity entity = new ListEntity();
								entity.type = ModelType.COMMENT;
								entity.bean = speakBeanList.get(i);
								mModelList.add(entity);
							}
							rootAdapter.setList(mModelList);
							loadMoreCommentAdapter.notifyItemChanged(lastIndex);
							loadMoreCommentAdapter.notifyItemRangeInserted(lastIndex + 1, speakBeanList.size());
							callback.onSuccess();
							// Ends paging when this page index equals the page count in the first
							// bean minus one; e.g. a page count of 3 ends at pageIndex 2.
							if (pageIndex == speakBeanList.get(0).getPageCount() - 1) {
								callback.onEnd();
							}
							isLoading = false;
							return;
						}
						// A non-empty body that gives no comments falls through to end paging
						// below.
						Logger.d("接口", "json数据解析错误");
					}
					// Reached for an empty body or an empty parse; paging ends and the gate opens
					// again.
					isLoading = false;
					callback.onEnd();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// The error path clears the gate but does not call the callback, so the
					// wrapper is not told that this page ended.
					isLoading = false;
					DialogUtil.showToast(mContext, "加载评论失败");
				}
			}));
		} catch (Exception e) {
			isLoading = false;
			e.printStackTrace();
		}
	}

	/** 长按评论文本弹窗复制 */
	public void onTextLongClick(TextView tv) {
		try {
			alert = DialogUtil.showOption(mContext, "复 制", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alert.dismiss();
					ClipData clip = ClipData.newPlainText("text", tv.getText().toString());
					ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					// 把PrimaryCilp对象放入剪贴板中
					cm.setPrimaryClip(clip);
					DialogUtil.showToast(mContext, "已复制");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除评论
	 * 
	 * @param position
	 * @param talkID
	 *            讨论ID
	 */
	private void deleteTalk(final int position, String talkID) {
		DialogUtil.showToast(mContext, "发送中...");
		Map<String, String> params = new HashMap<>();
		params.put("talkID", talkID);
		params.put("userID", friendId);
		// The token is the 32-character MD5 of the method name, the user id and a fixed suffix;
		// this hash is sent as returned, while deleteReplay uppercases its own.
		params.put("token", MD5Util.md5To32("DeleteTalk_" + friendId + "_TOKEN_SALT_PLACEHOLDER"));
		SCApplication.mQueue.add(new PostResquest(params, 1, URL.DeleteTalk, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject job = new JSONObject(NetUtil.JSONTokener(response));
					if (job.getInt("result") != 1) {
						DialogUtil.showToast(mContext, "删除失败");
						return;
					}
					// Removes by the position passed in, so the row at that index must still be
					// the comment being deleted when the response arrives.
					mModelList.remove(position);
					commentTotal--;
					rootAdapter.setList(mModelList);
					loadMoreCommentAdapter.notifyItemRemoved(position);
					// Once the last comment is gone, the footer switches back to the empty-state
					// layout and paging stops.
					if (commentTotal <= 0) {
						loadMoreCommentAdapter.setEndView(R.layout.list_item_no_comment);
						loadMoreCommentAdapter.setHasMoreData(false);
					}
					// Row 4 is refreshed so the count display matches the new commentTotal.
					loadMoreCommentAdapter.notifyItemChanged(4);
					DialogUtil.showToast(mContext, "已删除");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DialogUtil.showToast(mContext, "删除失败");
			}
		}));
	}

	/**
	 * 删除自己的回复
	 * 
	 * @param parentPosition
	 * @param position
	 * @param replyID
	 *            回复ID
	 */
	private void deleteReplay(final int parentPosition, final int position, String replyID) {
		DialogUtil.showToast(mContext, "发送中...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("replyID", replyID);
		params.put("userID", friendId);
		// Same token scheme as deleteTalk with a different prefix, but this MD5 is sent in
		// uppercase.
		params.put("token", MD5Util.md5To32("DeleteReply_" + friendId + "_TOKEN_SALT_PLACEHOLDER").toUpperCase());
		PostResquest.LogURL("接口", URL.DeleteReply, params, "删除回复");
		SCApplication.mQueue.add(new PostResquest(params, 1, URL.DeleteReply, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject job = new JSONObject(NetUtil.JSONTokener(response));
					if (job.getInt("result") != 1) {
						DialogUtil.showToast(mContext, "删除失败");
						return;
					}
					// The row at parentPosition must still hold a FriendSpeakBean, and the reply
					// index must still match; otherwise the exception is only logged.
					FriendSpeakBean bean = (FriendSpeakBean) mModelList.get(parentPosition).bean;
					bean.getReplies().remove(position);
					rootAdapter.setList(mModelList);
					loadMoreCommentAdapter.notifyItemChanged(parentPosition);
					DialogUtil.showToast(mContext, "已删除");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DialogUtil.showToast(mContext, "删除失败");
			}
		}));
	}

	/** 推荐多图条目的图片网格 */
	private class PicsAdapter extends BaseAdapter {
		private final String[] mlist;
		private final int height;
		private final int imageCount;

		public PicsAdapter(String[] mlist, int height, int imageCount) {
			super();
			this.mlist = mlist;
			// The cell height is 1dp less than the row height passed in, so images fit inside the
			// grid row.
			this.height = height - DensityUtil.dip2px(mContext, 1f);
			this.imageCount = imageCount;
		}

		@Override
		public int getCount() {
			// Caps the cells at imageCount, e.g. 5 URLs with imageCount 3 show 3; a null array
			// gives 0.
			return mlist == null ? 0 : Math.min(imageCount, mlist.length);
		}

		@Override
		public Object getItem(int position) {
			return mlist[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated for every position, and convertView is never reused.
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_image_info, null);
			try {
				// Any failure leaves the inflated cell without an image.
				String url = mlist[position];
				ImageView iv_single_pic = (ImageView) view.findViewById(R.id.iv_single_pic);
				iv_single_pic.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.height));
				mImageLoader.displayImage(url, iv_single_pic, options);
			} catch (Exception e) {
			}
			return view;
		}
	}

	/**
	 * Adapter for every row: maps ModelType to a view holder and binds the built-in types, and
	 * passes any other type to the subclass hooks.
	 */
	protected class RootAdapter extends RcvBaseAdapter<ListEntity> {
		List<ListEntity> mList = new ArrayList<>();
		/**
		 * The up and down arrows are shared by all comment rows; up gets its bounds in the
		 * constructor, down in bindComment.
		 */
		final Drawable up = mContext.getResources().getDrawable(R.drawable.ic_comment_up);
		final Drawable down = mContext.getResources().getDrawable(R.drawable.ic_comment_down);

		public RootAdapter(Activity context, List<ListEntity> mlist) {
			super();
			try {
				mList = mlist;
				up.setBounds(0, 0, DensityUtil.dip2px(context, 12), DensityUtil.dip2px(context, 12));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void setList(List<ListEntity> list) {
			try {
				// Keeps the reference and does not copy; callers pass mModelList itself, so
				// adapter and activity share one list.
				this.mList = list;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getItemViewType(int position) {
			try {
				// The view type is the enum ordinal, and onCreateViewHolder turns it back with
				// values(); a failed lookup falls back to 0, which is SEAT.
				return mList.get(position).type.ordinal();
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			try {
				RecyclerView.ViewHolder viewHolder;
				switch (ModelType.values()[viewType]) {
				case SEAT:
					// A bare View with no layout, so placeholder slots take up no visible space.
					viewHolder = new SeatVH(new View(mContext));
					break;
				case SHOP:
					View shopView = LayoutInflater.from(mContext).inflate(R.layout.item_shop_info, parent, false);
					// SHOP rows get their holder here, but onBindViewHolder has no SHOP case, so
					// they are bound through bindCustomViewHolder.
					viewHolder = new SHOPVH(shopView);
					break;
				case RECOMMEND: // 推荐文章
					View recommendView = LayoutInflater.from(mContext).inflate(R.layout.item_img_video_recommend, parent, false);
					viewHolder = new RecommendVH(recommendView);
					break;
				case COMMENT: // 评论
					View holder = LayoutInflater.from(mContext).inflate(R.layout.item_gift_chat_comment, parent, false);
					viewHolder = new CommentVH(holder);
					break;
				case COMMENT_TOP: // 评论列表头部
					View commentTop = LayoutInflater.from(mContext).inflate(R.layout.item_comment_top, parent, false);
					viewHolder = new CommentTopVH(commentTop);
					break;
				default:
					// IMG_TOP, IMG_ARTICLE, VIDEO_TOP and VIDEO_ARTICLE holders come from the
					// subclass.
					viewHolder = createCustomViewHolder(parent, viewType);
					break;
				}
				return viewHolder;
			} catch (Exception e) {
				e.printStackTrace();
				// Returns null when creation fails.
				return null;
			}
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			try {
				final ListEntity listEntity = mList.get(position);
				ModelType curType = listEntity.type;
				switch (curType) {
				case SEAT:
					break;
				case RECOMMEND: // 推荐阅读
					bindRecommend((RecommendVH) holder, listEntity);
					break;
				case COMMENT_TOP:
					CommentTopVH ctop = (CommentTopVH) holder;
					// A negative total shows a bare label; otherwise the count is capped, e.g.
					// 1500 shows as 999+ and 42 as 42.
					if (commentTotal < 0) {
						ctop.tv_comment_list_count.setText("评论");
					} else {
						String count = commentTotal > 999 ? "999+" : String.valueOf(commentTotal);
						ctop.tv_comment_list_count.setText("评论（" + count + "）");
					}
					break;
				case COMMENT: // 评论
					bindComment((CommentVH) holder, listEntity, position);
					break;
				default:
					bindCustomViewHolder(holder, listEntity);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Builds the recommendation list into the holder's container once per holder, showing
		 * three rows up front and the rest when more is tapped.
		 */
		private void bindRecommend(RecommendVH holder, ListEntity listEntity) {
			if (listEntity == null)
				return;
			try {
				// A tag of 1 marks a container that is already filled, so later rebinds of the
				// same holder skip rebuilding and keep their expanded state.
				if (holder.ll_recommend_container.getTag() != null)
					return;
				final ArrayList<BookMakeEntity> list = (ArrayList<BookMakeEntity>) listEntity.bean;
				if (list == null || list.size() < 0)
					return;
				holder.ll_recommend_container.removeAllViews();
				final int size = list.size();
				// With more than three items, the first three rows are added now and the rest when
				// more is tapped; e.g. 5 items show 0 to 2, then add 3 and 4.
				if (size > 3) {
					for (int i = 0; i < 3; i++) {
						BookMakeEntity entity = list.get(i);
						setRecommendList(holder.ll_recommend_container, i, entity);
					}
					// A local drawable with 24x16dp bounds, apart from the shared 12dp field of
					// the same name.
					Drawable down = mContext.getResources().getDrawable(R.drawable.ic_comment_down);
					down.setBounds(0, 0, DensityUtil.dip2px(mContext, 24), DensityUtil.dip2px(mContext, 16));
					holder.tv_recommend_show_more.setCompoundDrawables(down, null, null, null);
					holder.fl_recommend_show_more.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							for (int i = 3; i < size; i++) {
								BookMakeEntity entity = list.get(i);
								setRecommendList(holder.ll_recommend_container, i, entity);
							}
							holder.tv_recommend_show_more.setText("没有更多了");
							holder.tv_recommend_show_more.setCompoundDrawables(null, null, null, null);
							// After expanding, the more link shows its end text, loses its icon
							// and stops reacting to taps.
							holder.fl_recommend_show_more.setOnClickListener(null);
						}
					});
				} else {
					holder.tv_recommend_show_more.setText("没有更多了");
					holder.tv_recommend_show_more.setCompoundDrawables(null, null, null, null);
					holder.fl_recommend_show_more.setOnClickListener(null);
				}
				holder.ll_recommend_container.setTag(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Inflates one recommendation row for an entity and appends it to the container; the
		 * layout and click target are chosen from bookType and platNum.
		 */
		private void setRecommendList(LinearLayout container, int position, final BookMakeEntity entity) {
			if (entity == null)
				return;
			try {
				String name = entity.name;
				String author = entity.author;
				author = SharedUtil.getUserNameHideMoblie(mContext, author, false);
				// Image size example: if dip2px(120) is 360 and width is 1080, imageCount is 3;
				// the margins (2*6+32 = 44dp, say 132px) leave 948 / 3 = 316px per image, and the
				// height is 316 * 3 / 4 = 237.
				int imageCount = width / DensityUtil.dip2px(mContext, 120); // 每个item中显示图片个数
				int space = (width - DensityUtil.dip2px(mContext, (imageCount - 1) * 6 + 32)) / imageCount;
				int height = space * 3 / 4;
				String time;
				try {
					// Drops every non-digit before parsing, e.g. "ab12cd34" becomes 1234; a parse
					// failure or null publishTime gives no time text.
					long l = Long.parseLong(Pattern.compile("[^0-9]").matcher(entity.publishTime).replaceAll("").trim());
					// 345600000 ms is 4 * 24 * 3600 * 1000, i.e. four days; older items show no
					// time.
					if (System.currentTimeMillis() - l < 345600000L) { // 四天内显示相对时间
						time = TimeUtil.getStringTimeToNow(l).toString();
					} else
						time = null;
				} catch (Exception e) {
					time = null;
				}
				String read = ToolsUtil.getReadNum(entity.readCount);

				// Style codes: 0 has no image, 1 and 4 one image, 2 an image grid, 5 and 8 video,
				// 6 and 7 are special types; unknown types stay at -1.
				int layoutStyle = -1; // 用来区分布局/点击效果
				switch (entity.bookType) {
				case "ImageText":
					if (TextUtils.isEmpty(entity.ImageUrls)) {
						layoutStyle = 0; // 无图
					} else if (entity.ImageUrls.split(",").length >= imageCount) {
						layoutStyle = 2; // 多图
					} else {
						layoutStyle = 1; // 1个图
					}
					break;
				case "classic": // 经典
					layoutStyle = 4;
					break;
				case "Video":
					layoutStyle = 8;
					break;
				case "Ebook":
					layoutStyle = 4;
					break;
				case "Live":
					layoutStyle = 5;
					break;
				case "Header":
					layoutStyle = 6;
					break;
				case "Footer":
					layoutStyle = 7;
					break;
				default:
					layoutStyle = -1;
				}
				// platNum 3 forces the single-image style whatever the bookType, and its click
				// opens the question-bank detail.
				if (entity.platNum == 3) {
					layoutStyle = 4;
				}
				View view;
				if (layoutStyle == 2) {
					view = LayoutInflater.from(mContext).inflate(R.layout.item_more_image_text, null, false);
					GridView table = (GridView) view.findViewById(R.id.table_image);
					table.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
					table.setColumnWidth(space);
					table.setNumColumns(imageCount);
					table.setHorizontalSpacing(DensityUtil.dip2px(mContext, 6));
					TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
					TextView tv_author = (TextView) view.findViewById(R.id.tv_author);
					TextView tv_time = (TextView) view.findViewById(R.id.tv_time);

					tv_title.setText(name);
					tv_author.setText(author);
					tv_time.setText((TextUtils.isEmpty(time) ? "" : time) + "  " + (TextUtils.isEmpty(read) ? "" : read + "阅读"));
					try {
						String[] images = entity.ImageUrls.split(",");
						// split returns a new array each time, and the freshly inflated grid has
						// no tag, so the adapter is always set here.
						if (table.getTag() == null || images != table.getTag()) {
							table.setAdapter(new PicsAdapter(images, height, imageCount));
							table.setTag(images);
						}
					} catch (Exception e) {
					}

					// Taps on the row and on any grid cell both open the same article reader for
					// this entity.
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intents = new Intent();
							intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intents.setClass(mContext, ImgArticleReadActivity.class);
							intents.putExtra("ebookId", entity.ebookId);
							mContext.startActivity(intents);
						}
					});
					table.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View itemView, int itemPosition, long id) {
							Intent intents = new Intent();
							intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intents.setClass(mContext, ImgArticleReadActivity.class);
							intents.putExtra("ebookId", entity.ebookId);
							mContext.startActivity(intents);
						}
					});
				} else {
					view = LayoutInflater.from(mContext).inflate(R.layout.item_single_image_text, null, false);
					ImageView iv_single_pic = (ImageView) view.findViewById(R.id.iv_single_pic);
					// The content block and the image are both set to the computed height, and the
					// image is space pixels wide with a 16dp right margin.
					view.findViewById(R.id.rl_content_change).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(space, height);
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lp.setMargins(0, 0, DensityUtil.dip2px(mContext, 16), 0);
					iv_single_pic.setLayoutParams(lp);

					TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
					TextView tv_author = (TextView) view.findViewById(R.id.tv_author);
					TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
					View iv_video_play = view.findViewById(R.id.iv_video_play);
					TextView tv_video_time = (TextView) view.findViewById(R.id.tv_video_time);

					tv_title.setText(name);
					tv_author.setText(author);
					// Styles -1, 6 and 7 match no case, so their row shows only title and author,
					// with no time and no click action.
					switch (layoutStyle) {
					case 0:
						tv_video_time.setVisibility(View.GONE);
						iv_video_play.setVisibility(View.GONE);
						iv_single_pic.setVisibility(View.GONE);

						tv_time.setText((TextUtils.isEmpty(time) ? "" : time) + "  " + (TextUtils.isEmpty(read) ? "" : read + "阅读"));
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intents = new Intent();
								intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intents.setClass(mContext, ImgArticleReadActivity.class);
								intents.putExtra("ebookId", entity.ebookId);
								mContext.startActivity(intents);
							}
						});
						iv_video_play.setVisibility(View.GONE);
						break;
					case 1:
					case 4:
						tv_video_time.setVisibility(View.GONE);
						iv_video_play.setVisibility(View.GONE);
						iv_single_pic.setVisibility(View.VISIBLE);

						tv_time.setText((TextUtils.isEmpty(time) ? "" : time) + "  " + (TextUtils.isEmpty(read) ? "" : read + "阅读"));
						// A null ImageUrls throws here and the outer catch drops the whole row; an
						// empty string gives one empty URL.
						String[] images = entity.ImageUrls.split(",");
						mImageLoader.displayImage(images[0], iv_single_pic, options);
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Click target: ImageText opens the article reader, platNum 3 the
								// question-bank detail, and everything else the ebook detail.
								if ("ImageText".equals(entity.bookType)) { // 点击1图文建立和promo配置的跳转一致
									Intent intents = new Intent();
									intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intents.setClass(mContext, ImgArticleReadActivity.class);
									intents.putExtra("ebookId", entity.ebookId);
									mContext.startActivity(intents);
								} else if (entity.platNum == 3) { // 点击单图题库推荐，做题
									TikuBean bean = new TikuBean();
									bean.setId(entity.ebookId);
									bean.setName(entity.name);
									bean.setPic(entity.coverImg);
									OpenActivityUtils.openTkDetail(mContext, bean);
								} else {
									OpenActivityUtils.openEbookDetail(mContext, entity.ebookId + "");
								}
							}
						});
						break;
					case 5:
					case 8:
						iv_video_play.setVisibility(View.GONE);
						tv_video_time.setVisibility(View.VISIBLE);
						// VideoDuration is multiplied by 1000 before being formatted by
						// ToolsUtil.getTime.
						String duration = ToolsUtil.getTime(entity.VideoDuration * 1000);
						tv_video_time.setText(duration);
						iv_single_pic.setVisibility(View.VISIBLE);

						tv_time.setText((TextUtils.isEmpty(time) ? "" : time) + "  " + (TextUtils.isEmpty(read) ? "" : read + "次观看"));
						mImageLoader.displayImage(entity.videoPic, iv_single_pic, options);
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Live and Video release all players before opening their own
								// screen; other bookTypes in these styles do nothing on tap.
								if ("Live".equals(entity.bookType)) {
									try {
										JZVideoPlayer.releaseAllVideos();
									} catch (Exception e) {
									}
									Intent intents = new Intent();
									Bundle bundle = new Bundle();
									bundle.putString("url", entity.VideoUrl);
									bundle.putString("ebookId", entity.ebookId);
									intents.putExtras(bundle);
									intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intents.setClass(mContext, LiveVideoPlayActivity.class);
									mContext.startActivity(intents);
								}
								if ("Video".equals(entity.bookType)) {
									try {
										JZVideoPlayer.releaseAllVideos();
									} catch (Exception e) {
									}
									Intent intents = new Intent();
									intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intents.setClass(mContext, VideoArticlePlayActivity.class);
									intents.putExtra("ebookId", entity.ebookId);
									mContext.startActivity(intents);
								}
							}
						});
						break;
					}
				}

				// Each row gets the same light background before it is added, in list order.
				view.setBackgroundColor(Color.parseColor("#f4f5f7"));
				container.addView(view);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Binds one comment: author display, emoji text with a collapse state, delete and reply
		 * actions, and its nested replies.
		 */
		private void bindComment(final CommentVH holder, final ListEntity entity, final int position) {
			try {
				final FriendSpeakBean bean = (FriendSpeakBean) entity.bean;
				if (bean != null) {
					String userName;
					String nickName;
					nickName = bean.getNickName(); // 昵称用来做隐藏
					// User id "0" marks an official account: it shows the app icon and a fixed
					// name, and is never deletable.
					if (bean.getUserID().equals("0")) { // 官方账号头像
						holder.iv_comment_user_img.setImageResource(R.drawable.ic_launch);
						userName = "知行学堂";
						holder.iv_comment_delete.setVisibility(View.GONE);
					} else {
						mImageLoader.displayImage(bean.getUserHead(), holder.iv_comment_user_img, options);
						// Only the reader's own comments show the delete icon and the name "我";
						// other names go through getUserNameHideMoblie.
						if (bean.getUserID().equals(friendId)) { // 自己的评论
							holder.iv_comment_delete.setVisibility(View.VISIBLE);
							userName = "我";
						} else {
							holder.iv_comment_delete.setVisibility(View.GONE);
							userName = SharedUtil.getUserNameHideMoblie(mContext, nickName, false);
						}
					}
					holder.tv_comment_user_name.setText(userName);
					// Returning false leaves the long press unconsumed after the copy dialog is
					// shown.
					holder.tv_comment_content.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							onTextLongClick(holder.tv_comment_content);
							return false;
						}
					});
					holder.tv_comment_publish_time.setText("发表于" + bean.getTalkTime());
					SpannableString span = ToolsUtil.replaceEmoji(mContext, bean.getContent());
					holder.tv_comment_content.setText(span);
					TextPaint textPaint = holder.tv_comment_content.getPaint();
					// Measures the line count off-screen, at the text width (row width minus 88dp)
					// and a 1.2 line spacing, to pick the collapse mode.
					StaticLayout staticLayout = new StaticLayout(span, textPaint, width - DensityUtil.dip2px(mContext, 88), Layout.Alignment.ALIGN_NORMAL, (float) 1.2, 0.0f, false);
					int lines = staticLayout.getLineCount();
					// The shared down arrow gets 12dp bounds here, before setCommentTextLines may
					// put it on the toggle.
					down.setBounds(0, 0, DensityUtil.dip2px(mContext, 12), DensityUtil.dip2px(mContext, 12));
					setCommentTextLines(lines, holder.tv_comment_content, holder.tv_comment_content_up_down, bean.getContent());
					holder.tv_comment_content_up_down.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The toggle's own text holds the state: expanded allows 6 lines,
							// collapsed 3.
							if (holder.tv_comment_content_up_down.getText().toString().equals("展开")) {
								holder.tv_comment_content.setMaxLines(6);
								holder.tv_comment_content_up_down.setText("收起");
								holder.tv_comment_content_up_down.setCompoundDrawables(null, null, up, null);
							} else {
								holder.tv_comment_content.setMaxLines(3);
								holder.tv_comment_content_up_down.setText("展开");
								holder.tv_comment_content_up_down.setCompoundDrawables(null, null, down, null);
							}
						}
					});
					holder.iv_comment_delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The delete icon is hidden for other users' comments, so this check
							// repeats the ownership test made at bind time.
							if (holder.iv_comment_delete.getVisibility() == View.VISIBLE) {
								alert = DialogUtil.showOption(mContext, "删 除", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										alert.dismiss();
										// Uses the holder's current adapter position at click
										// time, not the position from bind time.
										deleteTalk(holder.getAdapterPosition(), bean.getTalkID());
									}
								});
							}
						}
					});
					final String finalNickName = userName;
					holder.iv_comment_reply_icon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							publish_comment_view.replyComment(bean.getTalkID(), finalNickName, new PublishCommentView.ReplyCallback() {
								@Override
								public void onSucceed(ReplyBean replyBean) {
									try {
										// Uses the position captured at bind time; after rows
										// above it are inserted or removed, this index may point
										// at another row.
										FriendSpeakBean speakBean = (FriendSpeakBean) mModelList.get(position).bean;
										speakBean.getReplies().add(replyBean);
										rootAdapter.setList(mModelList);
										loadMoreCommentAdapter.notifyItemChanged(position);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					});
					holder.iv_comment_user_img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ToolsUtil.openUserHome(mContext, v, bean.getUserID());
						}
					});

					if (bean.getReplies() != null && bean.getReplies().size() > 0) {
						holder.ll_comment_reply_container.setVisibility(View.VISIBLE);
						setReplyList(holder.ll_comment_reply_container, position, bean);
						// Rows with replies get a 10dp bottom padding below the reply block.
						holder.ll_comment_root.setPadding(DensityUtil.dip2px(mContext, 16), 0, 0, DensityUtil.dip2px(mContext, 10));
					} else {
						holder.ll_comment_reply_container.setVisibility(View.GONE);
					}
					// The bottom divider is hidden only for list position 0.
					if (position != 0) {
						holder.view_comment_divider_bottom.setVisibility(View.VISIBLE);
					} else {
						holder.view_comment_divider_bottom.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Picks a display mode from the measured line count: more than 6 lines shows 1 line and
		 * opens the full text on tap; 4 to 6 lines collapse to 3 with an expand toggle; 3 or fewer
		 * show plainly with no toggle.
		 */
		private void setCommentTextLines(int lines, final TextView content, final TextView isUpOrDown, final String text) {
			try {
				if (lines > 6) {
					content.setMaxLines(1);
					content.setBackgroundResource(R.drawable.list_selector); // 水波纹
					isUpOrDown.setVisibility(View.GONE);
					content.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								Intent intent = new Intent(mContext, AllTextActivity.class);
								intent.putExtra("content", text);
								intent.putExtra("LEFT_TITLE", "返回");
								mContext.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} else if (lines > 3) {
					content.setBackgroundResource(R.drawable.item_selector);
					isUpOrDown.setVisibility(View.VISIBLE);
					content.setMaxLines(3);
					content.setOnClickListener(null);
					isUpOrDown.setText("展开");
					isUpOrDown.setCompoundDrawables(null, null, down, null);
				} else {
					content.setBackgroundResource(R.drawable.item_selector);
					isUpOrDown.setVisibility(View.GONE);
					content.setOnClickListener(null);
					content.setMaxLines(3);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Rebuilds the reply list under a comment: one HTML-styled TextView per reply, with
		 * delete-or-reply on tap, copy on long press, and dividers between replies.
		 */
		private void setReplyList(LinearLayout container, final int parentPosition, FriendSpeakBean entity) {
			try {
				if (entity == null || entity.getReplies().size() <= 0)
					return;
				ArrayList<ReplyBean> list = entity.getReplies();
				// The container is cleared first, so rebinding never duplicates replies.
				container.removeAllViews();
				for (int i = 0; i < list.size(); i++) {
					final int position = i;
					final ReplyBean bean = list.get(i);
					if (bean == null)
						continue;

					String userName = "";
					String nickName;
					nickName = bean.getNickName();
					if (bean.getUserID().equals("0")) {
						userName = "知行学堂";
					} else {
						userName = SharedUtil.getUserNameHideMoblie(mContext, nickName, false);
						if (bean.getUserID().equals(friendId)) {
							userName = "我";
						}
					}
					// Names longer than 11 characters become their first 10 plus "...", e.g. 12
					// characters become 10 + "..."; exactly 11 are kept.
					if (userName.length() > 11) {
						userName = userName.substring(0, 10) + "...";
					}

					final String finalNickName = userName;
					String prep = "";
					// Type "0" renders "name：", type "1" renders "name 回复 target：", and any other
					// type gets no prefix.
					if (bean.getReplyType().equals("0")) {
						prep = "<font color=#999999>" + finalNickName + "</font><font color=#999999>：</font>";
					} else if (bean.getReplyType().equals("1")) {
						prep = "<font color=#999999>" + finalNickName + "</font>" + "<font color=#333333>回复</font><font color=#999999>"
								+ SharedUtil.getUserNameHideMoblie(mContext, bean.getToNickName(), false) + "</font><font color=#999999>：</font>";
					}
					// Reply user type "1" replaces the grey name span with a red fixed label; it
					// matches only when the exact grey name markup was built above.
					if (bean.getReplyUserType().equals("1")) {
						prep = prep.replace("<font color=#999999>" + finalNickName + "</font>", "<font color=#ff3e3e>知行官方</font>");
					}
					// The reply content is joined into the HTML without escaping before
					// Html.fromHtml renders it.
					String content = prep + "<font color=#333333>" + bean.getReplyContent() + "</font>";

					TextView textView = new TextView(mContext);
					textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					// A reply shows at most 6 lines and ends with an ellipsis.
					textView.setMaxLines(6);
					textView.setEllipsize(TextUtils.TruncateAt.END);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
					int pad = DensityUtil.dip2px(mContext, 8);
					textView.setPadding(pad, pad, pad, pad);
					textView.setText(Html.fromHtml(content));

					textView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reads the reader id again at click time; the local name hides the
							// field of the same name.
							String friendId = SharedUtil.getFriendId(mContext);
							if (friendId != null && friendId.equals(bean.getUserID())) {
								alert = DialogUtil.showOption(mContext, "删 除", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										alert.dismiss();
										// Passes this reply's index in the list and its parent
										// row, which deleteReplay uses to remove it.
										deleteReplay(parentPosition, position, bean.getID());
									}
								});
							} else {
								// Tapping someone else's reply starts a reply to it; the new reply
								// is appended to the parent comment's list and that row is
								// refreshed.
								publish_comment_view.replyReply(bean.getID(), finalNickName, new PublishCommentView.ReplyCallback() {
									@Override
									public void onSucceed(ReplyBean replyBean) {
										try {
											FriendSpeakBean speakBean = (FriendSpeakBean) mModelList.get(parentPosition).bean;
											speakBean.getReplies().add(replyBean);
											rootAdapter.setList(mModelList);
											loadMoreCommentAdapter.notifyItemChanged(parentPosition);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							}
						}
					});

					textView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							alert = DialogUtil.showOption(mContext, "复 制", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									alert.dismiss();
									ClipData clip = ClipData.newPlainText("text", bean.getReplyContent());
									ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
									// 把PrimaryCilp对象放入剪贴板中
									cm.setPrimaryClip(clip);
									DialogUtil.showToast(mContext, "已复制");
								}
							});
							// Returns true so the long press is consumed and no tap follows it.
							return true;
						}
					});

					LinearLayout ll = new LinearLayout(mContext);
					ll.setTag(i);
					ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					ll.setOrientation(LinearLayout.VERTICAL);
					ll.addView(textView);
					// Each reply but the last gets a 0.5dp divider underneath.
					if (i != list.size() - 1) {
						View line = new View(mContext);
						line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 0.5f)));
						line.setBackgroundColor(0xffe9e9e9);
						ll.addView(line);
					}
					container.addView(ll);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getItemCount() {
			return mList == null ? 0 : mList.size();
		}

		/** 评论item */
		class CommentVH extends RecyclerView.ViewHolder {
			private RelativeLayout ll_comment_root;
			private CircleImageView iv_comment_user_img;
			private TextView tv_comment_user_name;
			private TextView tv_comment_publish_time;
			private TextView tv_comment_content;
			private TextView tv_comment_content_up_down;
			private ImageView iv_comment_delete;
			private ImageView iv_comment_reply_icon;
			private LinearLayout ll_comment_reply_container;
			private View view_comment_divider_bottom;

			public CommentVH(View itemView) {
				super(itemView);
				try {
					ll_comment_root = (RelativeLayout) itemView.findViewById(R.id.ll_comment_root);
					iv_comment_user_img = (CircleImageView) itemView.findViewById(R.id.iv_comment_user_img);
					tv_comment_user_name = (TextView) itemView.findViewById(R.id.tv_comment_user_name);
					tv_comment_publish_time = (TextView) itemView.findViewById(R.id.tv_comment_publish_time);
					tv_comment_content = (TextView) itemView.findViewById(R.id.tv_comment_content);
					tv_comment_content_up_down = (TextView) itemView.findViewById(R.id.tv_comment_content_up_down);
					iv_comment_delete = (ImageView) itemView.findViewById(R.id.iv_comment_delete);
					iv_comment_reply_icon = (ImageView) itemView.findViewById(R.id.iv_comment_reply_icon);
					ll_comment_reply_container = (LinearLayout) itemView.findViewById(R.id.ll_comment_reply_container);
					view_comment_divider_bottom = itemView.findViewById(R.id.view_comment_divider_bottom);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/** 知识店铺 */
		class SHOPVH extends RecyclerView.ViewHolder {
			ImageView shop_head;
			private TextView tv_shop_name;
			private TextView tv_info;
			private View tv_focus;
			private View tv_focused;

			public SHOPVH(View itemView) {
				super(itemView);
				try {
					shop_head = (ImageView) itemView.findViewById(R.id.shop_head);
					tv_shop_name = (TextView) itemView.findViewById(R.id.tv_shop_name);
					tv_info = (TextView) itemView.findViewById(R.id.tv_info);
					tv_focus = itemView.findViewById(R.id.tv_focus);
					tv_focused = itemView.findViewById(R.id.tv_focused);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		/**
		 * The container gets recommendation rows; the frame and text form the show-more control.
		 */
		class RecommendVH extends RecyclerView.ViewHolder {
			LinearLayout ll_recommend_container;
			FrameLayout fl_recommend_show_more;
			TextView tv_recommend_show_more;

			public RecommendVH(View itemView) {
				super(itemView);
				try {
					ll_recommend_container = (LinearLayout) itemView.findViewById(R.id.ll_recommend_container);
					fl_recommend_show_more = (FrameLayout) itemView.findViewById(R.id.fl_recommend_show_more);
					tv_recommend_show_more = (TextView) itemView.findViewById(R.id.tv_recommend_show_more);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Holder for the empty placeholder view used by SEAT rows.
		 */
		class SeatVH extends RecyclerView.ViewHolder {
			public SeatVH(View itemView) {
				super(itemView);
			}
		}

		class CommentTopVH extends RecyclerView.ViewHolder {
			TextView tv_comment_list_count;

			public CommentTopVH(View itemView) {
				super(itemView);
				try {
					tv_comment_list_count = (TextView) itemView.findViewById(R.id.tv_comment_list_count);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** listView数据 可扩展 */
	protected class ListEntity<T> {
		public T bean;
		public ModelType type;
	}

	/** value 可扩展 */
	protected enum ModelType {
		SEAT, IMG_TOP, IMG_ARTICLE, VIDEO_TOP, VIDEO_ARTICLE, SHOP, RECOMMEND, COMMENT_TOP, COMMENT
	}

	/**
	 * Sends a like for this item; on success it tells the subclass with animation on, and plays
	 * the like animation.
	 */
	View.OnClickListener goodClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Called with the tapped view and 2000 before the request is built.
			Utility.avoidViolentOperation(mContext, v, 2000);
			HashMap<String, String> map = new HashMap<>();
			map.put("method", "DoGood");
			map.put("userId", friendId);
			map.put("ObjectId", String.valueOf(eBookId));
			map.put("objectType", "Ebook");
			PostResquest.LogURL("接口", URL.A_UserGoodBad, map, "赞");
			SCApplication.mQueue.add(new PostResquest(map, 1, URL.A_UserGoodBad, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						String json = NetUtil.JSONTokener(response);
						Logger.d("赞", json);
						JSONObject job = new JSONObject(json);
						int result = job.getInt("result");
						if (result == 1) {
							onGoodBadChange(true, false, true);
							goodAnim.start();
							iv_good_anim.setVisibility(View.VISIBLE);
							// The animation is stopped and hidden after 1280 ms.
							iv_good_anim.postDelayed(new Runnable() {
								@Override
								public void run() {
									goodAnim.stop();
									iv_good_anim.setVisibility(View.GONE);
								}
							}, 1280);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					PostResquest.showError(mContext);
				}
			}));
		}
	};

	/**
	 * Sends a dislike for this item; on success it reports disliked with animation on, and shows
	 * no extra effect here.
	 */
	View.OnClickListener badClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Utility.avoidViolentOperation(mContext, v, 2000);
			HashMap<String, String> map = new HashMap<>();
			map.put("method", "DoBad");
			map.put("userId", friendId);
			map.put("ObjectId", String.valueOf(eBookId));
			map.put("objectType", "Ebook");
			PostResquest.LogURL("接口", URL.A_UserGoodBad, map, "踩");
			SCApplication.mQueue.add(new PostResquest(map, 1, URL.A_UserGoodBad, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						String json = NetUtil.JSONTokener(response);
						Logger.d("踩", json);
						JSONObject job = new JSONObject(json);
						int result = job.getInt("result");
						if (result == 1) {
							onGoodBadChange(false, true, true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					PostResquest.showError(mContext);
				}
			}));
		}
	};

	/**
	 * Follows the author; a non-1 result puts the buttons back to not-following.
	 */
	View.OnClickListener followClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Utility.avoidViolentOperation(mContext, v, 2000);
			// Nothing is sent before checkFollow has set authorId.
			if (TextUtils.isEmpty(authorId)) {
				return;
			}
			HashMap<String, String> map = new HashMap<>();
			map.put("method", "Focus");
			map.put("userId", friendId);
			map.put("focusUserId", authorId);
			PostResquest.LogURL("接口", URL.A_UserFocus, map, "关注作者");
			SCApplication.mQueue.add(new PostResquest(map, 1, URL.A_UserFocus, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						String json = NetUtil.JSONTokener(response);
						Logger.d("关注作者", json);
						JSONObject job = new JSONObject(json);
						int result = job.getInt("result");
						if (result == 1) {
							top_focused.setVisibility(View.VISIBLE);
							top_focus.setVisibility(View.GONE);
							onFocusChange(true);
						} else {
							top_focused.setVisibility(View.GONE);
							top_focus.setVisibility(View.VISIBLE);
							onFocusChange(false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					PostResquest.showError(mContext);
				}
			}));
		}
	};

	/**
	 * Unfollows the author; a non-1 result puts the buttons back to following.
	 */
	View.OnClickListener cancelFollowClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Utility.avoidViolentOperation(mContext, v, 2000);
			if (TextUtils.isEmpty(authorId))
				return;
			HashMap<String, String> map = new HashMap<>();
			map.put("method", "FocusCancel");
			map.put("userId", friendId);
			map.put("focusUserId", authorId);
			PostResquest.LogURL("接口", URL.A_UserFocus, map, "取消关注作者");
			SCApplication.mQueue.add(new PostResquest(map, 1, URL.A_UserFocus, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						String json = NetUtil.JSONTokener(response);
						Logger.d("取消关注作者", json);
						JSONObject job = new JSONObject(json);
						int result = job.getInt("result");
						if (result == 1) {
							top_focused.setVisibility(View.GONE);
							top_focus.setVisibility(View.VISIBLE);
							onFocusChange(false);
						} else {
							top_focused.setVisibility(View.VISIBLE);
							top_focus.setVisibility(View.GONE);
							onFocusChange(true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					PostResquest.showError(mContext);
				}
			}));
		}
	};

	/**
	 * Receives the like and dislike state from the server; needAnim is true only after the
	 * reader's own like or dislike succeeds.
	 */
	protected abstract void onGoodBadChange(boolean isGood, boolean isBad, boolean needAnim);

	/**
	 * Receives the follow state from checkFollow and from the follow and unfollow handlers.
	 */
	protected abstract void onFocusChange(boolean isFocus);

	/**
	 * Runs when the gift bar's comment button is tapped.
	 */
	protected abstract void onCommentBtnClick();

	/**
	 * Takes a recommendation entity.
	 */
	protected abstract void onShareClick(BookMakeEntity bean);

	/**
	 * Creates holders for view types that RootAdapter does not build itself.
	 */
	protected abstract RecyclerView.ViewHolder createCustomViewHolder(ViewGroup parent, int viewType);

	/**
	 * Binds every row type without a case in onBindViewHolder, including SHOP.
	 */
	protected abstract void bindCustomViewHolder(RecyclerView.ViewHolder holder, ListEntity entity);

	/**
	 * Called at the end of initView to start loading the item's detail.
	 */
	protected abstract void requestDetail();

	/**
	 * Called after initShop gets its response or its error.
	 */
	protected abstract void showDetail();

}
