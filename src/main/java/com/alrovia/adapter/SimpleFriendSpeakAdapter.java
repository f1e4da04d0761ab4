/*
 * Binds a feed of posts to an outer ListView whose height this adapter sets itself, and nests
 * reply, question and answer lists inside each row. getView inflates or recycles a row and fills
 * in the author and the emoji-converted text. It then builds a quote or image section chosen by
 * the post type, and a reply list driven by ReplyAdapter. Whenever a row's height changes, the
 * code measures the row before and after the change and adds the difference to lv_friendspeak's
 * layout height. This happens when text is expanded, the question list is toggled, an HTML image
 * arrives or a reply is deleted. Images inside question and answer HTML are fetched with Volley
 * into ImageMap, which all nested adapters share, with imagebip shown until they load.
 */
package com.alrovia.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.FriendSpeakBean;
import com.alrovia.bean.QuestionBean;
import com.alrovia.bean.ReplyBean;
import com.alrovia.huanxin3.SmileUtils;
import com.alrovia.hudong.AllTextActivity;
import com.alrovia.hudong.ImagePreviewActivity;
import com.alrovia.hudong.MyImageSpan;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.CircleImageView;
import com.alrovia.view.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description: 好友说说自定义适配器
 */
public class SimpleFriendSpeakAdapter extends BaseAdapter {

	/**
	 * Kept as an Activity, not a plain Context, because the constructor reads its window manager
	 * and the click handlers call startActivity and overridePendingTransition on it.
	 */
	private Activity mContext;
	private List<FriendSpeakBean> flist;
	private LayoutInflater inflater;
	/**
	 * Filled once in the constructor. Its widthPixels is the base for every width computed here:
	 * measure specs, grid cells and HTML image caps.
	 */
	private DisplayMetrics dm;
	/**
	 * Read from SharedUtil in the constructor, with a fixed fallback when empty. The reply row
	 * click handler reads the id again into a local of the same name instead of using this field.
	 */
	public String userID;
	/**
	 * An EXACTLY spec at full screen width, built once. getListHeight and the setListHeight loops
	 * pair it with a height spec of 0, which is UNSPECIFIED, so measure returns each view's
	 * natural height at that width.
	 */
	private int widthMeasureSpec;

	public ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Display options for avatars. head_women covers loading, empty URI and failure, so an avatar
	 * slot is never left blank. Decoded images are cached on disc and not in memory, at RGB_565.
	 */
	public DisplayImageOptions options1 = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.showImageOnLoading(R.drawable.head_women)
			.showImageForEmptyUri(R.drawable.head_women)
			.showImageOnFail(R.drawable.head_women).cacheInMemory(false)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.cacheOnDisc(true).considerExifParams(true)
			.displayer(new SimpleBitmapDisplayer()).build();
	/**
	 * Display options for post and reply pictures. Unlike options1 there is no placeholder, so the
	 * view keeps whatever it showed until the new image is set.
	 */
	public DisplayImageOptions options2 = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.cacheInMemory(false)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.cacheOnDisc(true).considerExifParams(true)
			.displayer(new SimpleBitmapDisplayer()).build();
	/**
	 * Holds the last height written by any setListHeight variant, whichever list that call
	 * targeted.
	 */
	public int listHeight = 0;
	/**
	 * The four bounds are pixel values converted in the constructor from 60×90 dp (minimum) and
	 * 120×180 dp (maximum). setImageSize clamps single pictures into them.
	 */
	private int imgMinWidth;
	private int imgMinHeight;
	private int imgMaxWidth;
	private int imgMaxHeight;

	/**
	 * lv_friendspeak must already carry layout params with a concrete pixel height.
	 * setListHeight(View, int) adjusts that height by adding deltas to it.
	 */
	public SimpleFriendSpeakAdapter(Activity mContext,
			List<FriendSpeakBean> flist, ListView lv_friendspeak) {
		super();
		this.mContext = mContext;
		this.flist = flist;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.lv_friendspeak = lv_friendspeak;

		dm = new DisplayMetrics();
		this.mContext.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// Built here so every measurement uses the same width without querying the display again.
		widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(dm.widthPixels,
				View.MeasureSpec.EXACTLY);

		userID = SharedUtil.getFriendId(mContext);
		if (TextUtils.isEmpty(userID)) {
			userID = "10009";
		}
		// Decoded once and reused as the placeholder for every HTML image still loading.
		// getDrawable(Bitmap) recognises it by reference, not by content.
		imagebip = BitmapFactory.decodeResource(mContext.getResources(),
				(R.drawable.empty_photo));

		// Converted once so that setImageSize compares pixels with pixels.
		imgMinWidth = DensityUtil.dip2px(this.mContext, 60);
		imgMinHeight = DensityUtil.dip2px(this.mContext, 90);
		imgMaxWidth = DensityUtil.dip2px(this.mContext, 120);
		imgMaxHeight = DensityUtil.dip2px(this.mContext, 180);
	}

	/**
	 * Only swaps the list reference. The caller must still call notifyDataSetChanged for the
	 * ListView to redraw.
	 */
	public void setList(List<FriendSpeakBean> flist) {
		this.flist = flist;
	}

	@Override
	public int getCount() {
		// A null list counts as empty. getItem has no such guard and expects a valid index into a
		// non-null list.
		return (flist == null) ? 0 : flist.size();
	}

	@Override
	public Object getItem(int position) {
		return flist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Drops null observers before they reach the base class, whose observable throws
	 * IllegalArgumentException on null.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	/**
	 * The whole bind runs inside one try block. Any exception is printed and convertView is
	 * returned as far as it got, which is null if inflation itself failed.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		try {
			// Lookups and fixed visibility happen only on first inflation. Time, device, the extra
			// button and the like icon stay hidden for the life of the view, including when it is
			// recycled.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater
						.inflate(R.layout.book_info_comment, null);
				holder.user_head = (CircleImageView) convertView
						.findViewById(R.id.user_head);
				holder.tv_friendname = (TextView) convertView
						.findViewById(R.id.tv_friendname);
				holder.tv_talkTime = (TextView) convertView
						.findViewById(R.id.tv_talkTime);
				holder.tv_talkTime.setVisibility(View.GONE);
				holder.tv_device = (TextView) convertView
						.findViewById(R.id.tv_device);
				holder.tv_device.setVisibility(View.GONE);
				holder.iv_delete = (ImageView) convertView
						.findViewById(R.id.iv_delete);

				holder.ll_wenzhang = (LinearLayout) convertView
						.findViewById(R.id.ll_wenzhang);
				holder.tv_book_msg = (TextView) convertView
						.findViewById(R.id.tv_book_msg);

				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				// The cap of 13 sits one above the 12 that the pre-draw check compares
				// getLineCount against. That lets the check separate very long texts from texts
				// that merely need the expand toggle.
				holder.tv_content.setMaxLines(13);
				holder.tv_content.setEllipsize(TruncateAt.valueOf("END"));
				holder.iv_wenzhang = (ImageView) convertView
						.findViewById(R.id.iv_wenzhang);
				holder.tv_wenzhang = (TextView) convertView
						.findViewById(R.id.tv_wenzhang);
				holder.ll_rootView = (LinearLayout) convertView
						.findViewById(R.id.ll_rootView);

				holder.iv_pic_single = (ImageView) convertView
						.findViewById(R.id.iv_pic_single);
				holder.hs_pics = (FrameLayout) convertView
						.findViewById(R.id.hs_pics);
				holder.iv_button = (ImageView) convertView
						.findViewById(R.id.iv_button);
				holder.iv_button.setVisibility(View.GONE);
				holder.ll_love_users = (LinearLayout) convertView
						.findViewById(R.id.ll_love_users);
				holder.tv_love_users = (TextView) convertView
						.findViewById(R.id.tv_love_users);

				holder.iv_love = (ImageView) convertView
						.findViewById(R.id.iv_love);
				holder.iv_love.setVisibility(View.GONE);

				holder.tv_cutoff = (TextView) convertView
						.findViewById(R.id.tv_cutoff);

				holder.tablegrid = (GridView) convertView
						.findViewById(R.id.tablegrid);
				holder.linearLayout_gridtableLayout = (LinearLayout) convertView
						.findViewById(R.id.linearLayout_gridtableLayout);
				convertView.findViewById(R.id.ll_timeanddevice).setVisibility(
						View.GONE);

				holder.tv_up_down = (TextView) convertView
						.findViewById(R.id.tv_up_down);

				holder.middle_line = convertView.findViewById(R.id.middle_line);
				holder.ll_love_replay = (LinearLayout) convertView
						.findViewById(R.id.ll_love_replay);
				holder.lv_replay_list = (NoScrollListView) convertView
						.findViewById(R.id.lv_replay_list);
				// An empty footer is added before any adapter is set, which older ListView
				// versions require for footers. Disabling footer dividers keeps it from drawing a
				// line under the last reply.
				View rowFooterView = new View(mContext);
				holder.lv_replay_list.addFooterView(rowFooterView, null, true);
				holder.lv_replay_list.setFooterDividersEnabled(false);

				holder.ll_quote = (RelativeLayout) convertView
						.findViewById(R.id.ll_quote);
				holder.iv_switch_quotes = (ImageView) convertView
						.findViewById(R.id.iv_switch_quotes);
				holder.ll_switch_quotes = (RelativeLayout) convertView
						.findViewById(R.id.ll_switch_quotes);
				holder.tv_question_content = (TextView) convertView
						.findViewById(R.id.tv_question_content);
				holder.lv_questionlist = (ListView) convertView
						.findViewById(R.id.lv_questionlist);
				// 纠错正文
				holder.error_orig_layout = (RelativeLayout) convertView
						.findViewById(R.id.error_orig_layout);
				holder.tv_orig_chapname = (TextView) convertView
						.findViewById(R.id.tv_orig_chapname);
				holder.tv_orig_content = (TextView) convertView
						.findViewById(R.id.tv_orig_content);
				holder.iv_capture = (ImageView) convertView
						.findViewById(R.id.iv_capture);
				holder.iv_big = (ImageView) convertView
						.findViewById(R.id.iv_big);

				// The holder travels with the view, so a recycled row skips every findViewById
				// above. deleteReplay also reads it back via getTag.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A null entry skips all binding, so a recycled view keeps the previous post's
			// content.
			final FriendSpeakBean friendSpeakBean = flist.get(position);
			if (friendSpeakBean != null) {

				// A userID of "0" gets the app icon and a fixed name, and no image load is started
				// for it.
				if (friendSpeakBean.getUserID().equals("0")) {
					holder.user_head.setImageResource(R.drawable.ic_launch);
					holder.tv_friendname.setText("示例机构");
				} else {
					mImageLoader.displayImage(friendSpeakBean.getUserHead(),
							holder.user_head, options1);
					holder.tv_friendname.setText(friendSpeakBean.getNickName());
					// Compares against the id read fresh from SharedUtil. When the post is the
					// current user's, the delete icon shows and the name is replaced with "我".
					if (friendSpeakBean.getUserID().equals(
							SharedUtil.getFriendId(mContext))) {
						holder.iv_delete.setVisibility(View.VISIBLE);
						holder.tv_friendname.setText("我");
					}
				}

				// Returning false leaves the long press unconsumed. When tv_content also has a
				// click listener (the long-text case below), that listener still fires on release.
				holder.tv_content
						.setOnLongClickListener(new OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								onTextLongClick(holder.tv_content);
								return false;
							}
						});

				// 设置回复列表
				if (friendSpeakBean.getReplies() != null
						&& friendSpeakBean.getReplies().size() > 0) {
					holder.lv_replay_list.setVisibility(View.VISIBLE);
					ReplyAdapter adapter = new ReplyAdapter(mContext,
							friendSpeakBean.getReplies(), holder,
							friendSpeakBean, position);
					holder.lv_replay_list.setAdapter(adapter);
				} else {
					holder.lv_replay_list.setVisibility(View.GONE);
				}
				// Must run after the reply list visibility is set above, because it decides the
				// divider and container visibility from the current state.
				setReplyLoveState(holder);
				holder.error_orig_layout.setVisibility(View.GONE);
				// 显示图片
				if (friendSpeakBean.getTalkType().equals("纠错")) {
					holder.ll_wenzhang.setVisibility(View.GONE);
					holder.iv_pic_single.setVisibility(View.GONE);
					holder.hs_pics.setVisibility(View.GONE);
					holder.tv_book_msg.setText(friendSpeakBean.getTalkType());
					holder.tv_book_msg
							.setBackgroundResource(R.drawable.bg_orange_corner_2);
					// For platform "1" the quote is the plain cutOut text. For platform "3" it
					// comes from the question list via showQuote. Any other platform leaves
					// ll_quote untouched.
					if (friendSpeakBean.getProductPlat().equals("1")) {
						String cutOut = friendSpeakBean.getCutOut();
						if (TextUtils.isEmpty(cutOut)) {
							holder.tv_cutoff.setVisibility(View.GONE);
							holder.ll_quote.setVisibility(View.GONE);
						} else {
							holder.tv_cutoff.setVisibility(View.GONE);
							holder.ll_quote.setVisibility(View.VISIBLE);
							holder.tv_question_content.setText(cutOut);
						}
					} else if (friendSpeakBean.getProductPlat().equals("3")) {
						holder.tv_cutoff.setVisibility(View.GONE);

						// Stored on the holder rather than read from the bean in the listener. The
						// tv_question_content click handler captures only the holder, so it always
						// sees the questions of the post currently bound.
						holder.questionBeanList = friendSpeakBean
								.getQuestionList();
						if (null != holder.questionBeanList
								&& holder.questionBeanList.size() > 0) {
							holder.ll_quote.setVisibility(View.VISIBLE);
							showQuote(holder);
						}
					}

				} else if (friendSpeakBean.getTalkType().equals("评论")) {
					holder.ll_wenzhang.setVisibility(View.GONE);
					holder.iv_pic_single.setVisibility(View.GONE);
					holder.hs_pics.setVisibility(View.GONE);
					holder.tv_cutoff.setVisibility(View.GONE);
					holder.tv_book_msg.setText(friendSpeakBean.getTalkType());
					holder.tv_book_msg
							.setBackgroundResource(R.drawable.bg_blue_corner_2);
					if (friendSpeakBean.getCutOut() != null
							&& !friendSpeakBean.getCutOut().equals("")) {
						holder.tv_cutoff.setVisibility(View.GONE);
						holder.ll_quote.setVisibility(View.VISIBLE);
						holder.tv_question_content.setText(friendSpeakBean
								.getCutOut());
					} else {
						holder.tv_cutoff.setVisibility(View.GONE);
						holder.ll_quote.setVisibility(View.GONE);
					}
					showImage(holder, friendSpeakBean);
				} else if (friendSpeakBean.getTalkType().equals("笔记")) {
					holder.ll_wenzhang.setVisibility(View.GONE);
					holder.iv_pic_single.setVisibility(View.GONE);
					holder.hs_pics.setVisibility(View.GONE);
					if (friendSpeakBean.getCutOut() != null
							&& !friendSpeakBean.getCutOut().equals("")) {
						holder.tv_cutoff.setVisibility(View.GONE);
						holder.ll_quote.setVisibility(View.VISIBLE);
						holder.tv_question_content.setText(friendSpeakBean
								.getCutOut());
					} else {
						holder.tv_cutoff.setVisibility(View.GONE);
						holder.ll_quote.setVisibility(View.GONE);
					}
					holder.tv_book_msg.setText(friendSpeakBean.getTalkType());
					holder.tv_book_msg
							.setBackgroundResource(R.drawable.bg_green_corner_2);
				} else if (friendSpeakBean.getTalkType().equals("求助")) {
					/*
					 * 求助
					 */
					holder.tv_cutoff.setVisibility(View.GONE);
					holder.ll_wenzhang.setVisibility(View.GONE);
					holder.tv_book_msg.setText(friendSpeakBean.getTalkType());
					holder.tv_book_msg
							.setBackgroundResource(R.drawable.bg_orange_corner_2);
					showImage(holder, friendSpeakBean);
				} else if (friendSpeakBean.getTalkType().equals("说说")) {
					holder.tv_cutoff.setVisibility(View.GONE);
					holder.tv_book_msg.setText(friendSpeakBean.getTalkType());
					holder.tv_book_msg
							.setBackgroundResource(R.drawable.bg_green_corner_2);
					// With a cutOut the post shows as an article card, and no picture grid is
					// shown. Each image entry is a comma-separated string. Part 0 is used for
					// thumbnails like this one and for full previews, while part 1 is what the
					// single-picture views load.
					if (!friendSpeakBean.getCutOut().equals("")) {
						holder.ll_wenzhang.setVisibility(View.VISIBLE);
						holder.iv_pic_single.setVisibility(View.GONE);
						holder.hs_pics.setVisibility(View.GONE);
						if (friendSpeakBean.getImages() != null
								&& friendSpeakBean.getImages().size() > 0) {
							String[] str = friendSpeakBean.getImages().get(0)
									.split(",");
							mImageLoader.displayImage(str[0],
									holder.iv_wenzhang, options2);
						}
						String productName = friendSpeakBean.getProductName();
						if (productName != null && !productName.equals("")) {
							holder.tv_wenzhang.setText(productName);
						} else {
							holder.tv_wenzhang.setText("");
						}
					} else {
						holder.ll_wenzhang.setVisibility(View.GONE);
						showImage(holder, friendSpeakBean);
					}
				}
				// replaceEmoji turns emoji codes in the raw content into image spans before the
				// text is shown.
				SpannableString span = ToolsUtil.replaceEmoji(mContext,
						friendSpeakBean.getContent());
				holder.tv_content.setText(span);
				holder.tv_content.setVisibility(View.VISIBLE);
				// 展开内容
				final Drawable up = mContext.getResources().getDrawable(
						R.drawable.ic_comment_up);
				final Drawable down = mContext.getResources().getDrawable(
						R.drawable.ic_comment_down);
				up.setBounds(0, 0, DensityUtil.dip2px(mContext, 12),
						DensityUtil.dip2px(mContext, 12));
				down.setBounds(0, 0, DensityUtil.dip2px(mContext, 12),
						DensityUtil.dip2px(mContext, 12));
				// Line counts are known only after layout, so the collapse decision waits for the
				// pre-draw pass. It runs only while the bean's isStartMeasure is false and sets
				// the flag afterwards. More than 12 lines collapses to one line and opens
				// AllTextActivity on tap. 7 to 12 lines shows the expand toggle. 6 or fewer caps
				// at 6. Returning true lets the frame draw with the changed layout.
				convertView.getViewTreeObserver().addOnPreDrawListener(
						new ViewTreeObserver.OnPreDrawListener() {
							@Override
							public boolean onPreDraw() {
								holder.ll_rootView.getViewTreeObserver().removeOnPreDrawListener(this);
								// 在画之前就改变view
								if (!friendSpeakBean.isStartMeasure()) {
									// Measured before maxLines changes so setListHeight can add
									// only the difference this change causes.
									int height = getListHeight(holder.ll_rootView);
									int count = holder.tv_content
											.getLineCount();
									// For example, a 20-line text is capped at 13 lines, so count
									// is 13, this branch takes it, and the row shrinks to one line
									// that opens the full text.
									if (count > 12) {
										holder.tv_content.setMaxLines(1);
										holder.tv_content
												.setBackgroundResource(R.drawable.list_friend_selector);
										holder.tv_up_down
												.setVisibility(View.GONE);
										holder.tv_content
												.setOnClickListener(new OnClickListener() {

													@Override
													public void onClick(
															View v) {
														try {
															// The full text goes to AllTextActivity as the
															// "content" extra, with "返回" as the left title.
															// Launch failures are printed and ignored.
															Intent item = new Intent(
																	mContext,
																	AllTextActivity.class);
															item.putExtra(
																	"content",
																	friendSpeakBean
																			.getContent());
															item.putExtra(
																	"LEFT_TITLE",
																	"返回");
															mContext.startActivity(item);
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												});
										holder.tv_content
												.setVisibility(View.VISIBLE);
										setListHeight(holder.ll_rootView,
												height);
									} else if (count > 6) {

										holder.tv_up_down
												.setVisibility(View.VISIBLE);
										// The toggle's label holds the state. "展开" means
										// collapsed, with 6 lines and a down arrow. Any other
										// label means expanded, with 12 lines and an up arrow.
										if (holder.tv_up_down.getText()
												.toString().equals("展开")) {
											holder.tv_content.setMaxLines(6);
											holder.tv_up_down
													.setCompoundDrawables(null,
															null, down, null);
										} else {
											holder.tv_up_down
													.setCompoundDrawables(null,
															null, up, null);
											holder.tv_content
													.setMaxLines(12);
										}
										holder.tv_content
												.setVisibility(View.VISIBLE);
										setListHeight(holder.ll_rootView,
												height);
									} else {
										holder.tv_up_down
												.setVisibility(View.GONE);
										holder.tv_content.setMaxLines(6);
										holder.tv_content
												.setVisibility(View.VISIBLE);
									}
									// Marks the bean so later binds of the same post skip the
									// line-count pass.
									flist.get(position).setStartMeasure(true);
								}
								return true;
							}
						});
				// Flips between 6 and 12 visible lines, swapping the label and arrow. The row is
				// measured before and after, so the outer list grows or shrinks by the same
				// amount.
				holder.tv_up_down.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int height = getListHeight(holder.ll_rootView);

						if (holder.tv_up_down.getText().toString().equals("展开")) {
							holder.tv_up_down.setText("收起");
							holder.tv_up_down.setCompoundDrawables(null, null,
									up, null);
							holder.tv_content
									.setMaxLines(12);

						} else {
							holder.tv_up_down.setText("展开");
							holder.tv_up_down.setCompoundDrawables(null, null,
									down, null);
							holder.tv_content.setMaxLines(6);
						}

						setListHeight(holder.ll_rootView, height);
					}
				});

				// Acts only when the bound post has questions. The first tap shows the first
				// question's paper, fills and sizes the question list, and switches to an up
				// arrow. A later tap, while the list is visible and the switch arrow is shown,
				// restores the quote text and hides the list again. Each tap adjusts the outer
				// list height by the change.
				holder.tv_question_content
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (null != holder.questionBeanList
										&& holder.questionBeanList.size() > 0) {
									int height = getListHeight(holder.ll_rootView);
									holder.tv_question_content
											.setText(holder.questionBeanList
													.get(0).getPaper());
									if (holder.lv_questionlist.getVisibility() == View.GONE) {
										// 试题信息
										QuestionAdapter adapter = new QuestionAdapter(
												mContext,
												holder.questionBeanList,
												holder.ll_rootView);
										// A focusable child list inside a ListView row keeps the
										// outer row from receiving item clicks, so focus is
										// switched off.
										holder.lv_questionlist
												.setFocusable(false);
										holder.lv_questionlist
												.setAdapter(adapter);
										// The inner list gets an explicit height, because the
										// outer row's measurement would not size it otherwise.
										setQuestionListHeight(
												holder.lv_questionlist, adapter);
										holder.lv_questionlist
												.setVisibility(View.VISIBLE);
										holder.iv_switch_quotes
												.setBackgroundResource(R.drawable.ic_comment_up);
										setListHeight(holder.ll_rootView,
												height);
									} else {
										if (holder.iv_switch_quotes
												.getVisibility() == View.VISIBLE) {
											showQuote(holder);
											holder.lv_questionlist
													.setVisibility(View.GONE);
											holder.iv_switch_quotes
													.setBackgroundResource(R.drawable.ic_comment_down);
											setListHeight(holder.ll_rootView,
													height);
										}
									}
								}
							}
						});

				// Forwards taps so the whole switch area toggles the same way as tapping the quote
				// text.
				holder.ll_switch_quotes.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						holder.tv_question_content.performClick();
					}
				});

				// 多张图片
				holder.tablegrid
						.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								ArrayList<String> imageUrls = friendSpeakBean
										.getImages();
								Intent intent = new Intent();
								intent.setClass(mContext,
										ImagePreviewActivity.class);
								ArrayList<String> temlist = new ArrayList<String>();
								for (String s : imageUrls) {
									temlist.add(s.split(",")[0]);
								}
								intent.putExtra("list", temlist);
								intent.putExtra("position", position);
								mContext.startActivity(intent);
								mContext.overridePendingTransition(
										R.anim.fade_in, R.anim.fade_out);
							}
						});

				// 单张图片
				holder.iv_pic_single.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String[] path = friendSpeakBean.getImages().get(0)
								.split(",");
						Intent intent = new Intent();
						intent.setClass(mContext, ImagePreviewActivity.class);
						ArrayList<String> temlist = new ArrayList<String>();
						temlist.add(path[0]);
						intent.putExtra("list", temlist);
						intent.putExtra("position", 0);
						mContext.startActivity(intent);
						mContext.overridePendingTransition(R.anim.fade_in,
								R.anim.fade_out);
					}
				});

				// Flags the bean as bound once its row has been filled in.
				friendSpeakBean.setIsreflesh(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * 显示试题
	 * 
	 * @param holder
	 */
	protected void showQuote(ViewHolder holder) {
		// With one question, its content is shown with all img tags stripped. With several, the
		// loop sets the text for each question flagged as feedback, so the last flagged one wins.
		// If none is flagged, the text stays as it was.
		holder.iv_switch_quotes.setVisibility(View.VISIBLE);
		holder.ll_switch_quotes.setVisibility(View.VISIBLE);
		if (holder.questionBeanList.size() == 1) {
			String questionContent = holder.questionBeanList.get(0)
					.getQuestionContent();
			StringBuilder sb = new StringBuilder(questionContent);
			// removeImg strips one tag per call, so the loop repeats until no "<img" remains.
			while ((sb.indexOf("<img")) != -1) {
				sb = removeImg(sb);
			}
			holder.tv_question_content.setText(Html.fromHtml(sb.toString()));
		}
		if (holder.questionBeanList.size() > 1) {
			for (QuestionBean que : holder.questionBeanList) {
				if (que.isIsFeedback()) {
					String questionContent = que.getQuestionContent();
					StringBuilder sb = new StringBuilder(questionContent);
					while ((sb.indexOf("<img")) != -1) {
						sb = removeImg(sb);
					}
					questionContent = sb.toString();
					holder.tv_question_content.setText(Html
							.fromHtml(questionContent));
				}
			}
		}
	}

	/**
	 * 去除图片标签
	 * 
	 * @param sb
	 * @return
	 */
	protected StringBuilder removeImg(StringBuilder sb) {
		// Deletes from "<img" up to and including the next ">", or to the end when the tag never
		// closes. For example, "a<img src=x>b" becomes "ab". Callers must make sure "<img" is
		// present.
		int ii = sb.indexOf("<img");
		int end = sb.indexOf(">", ii);
		sb.delete(ii, end == -1 ? sb.length() : end + 1);
		return sb;
	}

	/**
	 * 根据点赞与回复列表的显示状态设置中间线和点赞评论区域
	 * 
	 * @param holder
	 */
	public void setReplyLoveState(ViewHolder holder) {
		// Of the four VISIBLE/GONE combinations, the middle line shows only when both the likes
		// and the replies are visible. The container hides only when both are gone. If either view
		// is INVISIBLE, no branch matches and nothing changes.
		if (holder.ll_love_users.getVisibility() == View.VISIBLE
				&& holder.lv_replay_list.getVisibility() == View.VISIBLE) {
			holder.middle_line.setVisibility(View.VISIBLE);
			holder.ll_love_replay.setVisibility(View.VISIBLE);
			holder.lv_replay_list.setPadding(0, 0, 0, 0);
		}
		if (holder.ll_love_users.getVisibility() == View.VISIBLE
				&& holder.lv_replay_list.getVisibility() == View.GONE) {
			holder.middle_line.setVisibility(View.GONE);
			holder.ll_love_replay.setVisibility(View.VISIBLE);
			holder.lv_replay_list.setPadding(0, 0, 0, 0);
		}
		if (holder.ll_love_users.getVisibility() == View.GONE
				&& holder.lv_replay_list.getVisibility() == View.VISIBLE) {
			holder.ll_love_replay.setVisibility(View.VISIBLE);
			holder.middle_line.setVisibility(View.GONE);
			holder.lv_replay_list.setPadding(0, 0, 0, 0);
		}
		if (holder.ll_love_users.getVisibility() == View.GONE
				&& holder.lv_replay_list.getVisibility() == View.GONE) {
			holder.middle_line.setVisibility(View.GONE);
			holder.ll_love_replay.setVisibility(View.GONE);
			holder.lv_replay_list.setPadding(0, 0, 0, 0);
		}
	}

	/**
	 * 获取itemView的高度
	 * 
	 * @param listItem
	 * @return
	 */
	public int getListHeight(View listItem) {
		// Measures at full screen width with unspecified height. The result is the view's natural
		// height, which can differ from its laid-out height when the real parent is narrower.
		listItem.measure(widthMeasureSpec, 0);
		// 获取到该项view的预测高度
		int mTempHeight = listItem.getMeasuredHeight();
		return mTempHeight;
	}

	/**
	 * 按itemView高度的变化重设列表高度
	 * 
	 * @param view
	 * @param itemHeight
	 */
	public void setListHeight(View view, int itemHeight) {
		// Adds the row's change in height to the outer list's fixed height. For example, a list at
		// 2000 px whose row grows from 300 to 420 becomes 2120. A MATCH_PARENT or WRAP_CONTENT
		// height would have the delta added to a negative constant.
		int finalHeight = getListHeight(view);
		if (finalHeight != itemHeight) {
			// 与原来的高度不一样时再修改
			ViewGroup.LayoutParams params = lv_friendspeak.getLayoutParams();
			params.height = -itemHeight + finalHeight + params.height;
			lv_friendspeak.setLayoutParams(params);
			listHeight = params.height;
		}
	}

	/**
	 * 重设listview高度
	 * 
	 * @param listView
	 */
	public void setListHeight(ListView listView) {
		// Inflates and binds a fresh view for every item through getView, with its full side
		// effects, and sums their natural heights. One divider per item is added, so 3 rows of 200
		// px with 2 px dividers give 606.
		int totalHeight = 0;
		for (int i = 0; i < getCount(); i++) {
			View listItem = getView(i, null, listView);
			if (listItem != null) {
				// 获取到该项view的预测高度
				listItem.measure(widthMeasureSpec, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight())
				* (getCount());
		listView.setLayoutParams(params);
		listHeight = params.height;
	}

	/**
	 * 重设listview高度
	 * 
	 * @param listView
	 * @param i
	 *            开始测量的位置
	 * @param multi
	 *            分隔线数量
	 * @param othertHeight
	 *            额外增加的高度
	 */
	public void setListHeight(ListView listView, int i, int multi,
			int othertHeight) {
		// Sums rows from index i onward and adds multi dividers plus othertHeight. For example,
		// i=1 over 3 rows of 200 px, with multi 2, 2 px dividers and 10 extra, gives 400 + 10 + 4
		// = 414.
		int totalHeight = 0;
		for (int j = i; j < getCount(); j++) {
			View listItem = getView(j, null, listView);
			if (listItem != null) {
				// 获取到该项view的预测高度
				listItem.measure(widthMeasureSpec, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + othertHeight
				+ (listView.getDividerHeight()) * multi;
		listView.setLayoutParams(params);
		listHeight = params.height;
	}

	/**
	 * 设置试题列表 高度
	 * 
	 * @param listView
	 * @param adapter
	 * @return
	 */
	public int setQuestionListHeight(ListView listView, QuestionAdapter adapter) {
		// Rows are measured at screen width minus 115 dp. The list gets 14 dp beyond their sum,
		// but the return value excludes those 14 dp.
		int totalHeight = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View listItem = adapter.getView(i, null, listView);
				if (listItem != null) {
					int width = dm.widthPixels
							- DensityUtil.dip2px(mContext, 115);
					listItem.measure(
							View.MeasureSpec.makeMeasureSpec(width,
									View.MeasureSpec.EXACTLY), 0);
					// 获取到该项view的预测高度
					totalHeight += listItem.getMeasuredHeight();

				}
			}
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + DensityUtil.dip2px(mContext, 14);
		listView.setLayoutParams(params);
		return totalHeight;
	}

	/**
	 * Same as setQuestionListHeight, but rows are measured at screen width minus 122 dp and no
	 * padding is added.
	 */
	private void setAnswerListHeight(ListView listView, AnswerAdapter adapter) {
		int totalHeight = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View listItem = adapter.getView(i, null, listView);
				if (listItem != null) {
					int width = dm.widthPixels
							- DensityUtil.dip2px(mContext, 122);
					listItem.measure(
							View.MeasureSpec.makeMeasureSpec(width,
									View.MeasureSpec.EXACTLY), 0);
					// 获取到该项view的预测高度
					totalHeight += listItem.getMeasuredHeight();
				}
			}
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}

	/**
	 * Caches the views of one feed row. questionBeanList is data, kept here so listeners that
	 * capture the holder see the post currently bound to it.
	 */
	public class ViewHolder {
		private CircleImageView user_head;
		private TextView tv_friendname;
		private TextView tv_content;// 发表内容
		private TextView tv_cutoff;
		public TextView tv_up_down;// 展开或者收起
		public View middle_line;// 中间线
		private TextView tv_talkTime;
		private TextView tv_device;

		private LinearLayout ll_wenzhang;
		private TextView tv_wenzhang;
		private TextView tv_book_msg;
		private ImageView iv_wenzhang;
		private GridView tablegrid;
		private LinearLayout linearLayout_gridtableLayout;

		public RelativeLayout ll_quote;// 引用部分
		private ImageView iv_pic_single;// 只有一张图片
		private FrameLayout hs_pics;// 多张图片
		public ImageView iv_switch_quotes;// 引用中有多条试题时切换
		public RelativeLayout ll_switch_quotes;// 引用控制
		private TextView tv_question_content;// 引用内容
		private ListView lv_questionlist;// 试题解析

		public ImageView iv_delete;
		public ImageView iv_love;
		public LinearLayout ll_love_users;
		public TextView tv_love_users;

		public ImageView iv_button;

		public RelativeLayout error_orig_layout;// 纠错原文布局
		public TextView tv_orig_chapname;// 纠错原文中的标题路径
		public TextView tv_orig_content;// 纠错原文中的内容
		public ImageView iv_capture;// 纠错原文中的抓图
		public ImageView iv_big;// 纠错原文中的大图

		public LinearLayout ll_rootView;

		public LinearLayout ll_love_replay;// 点赞评论
		public NoScrollListView lv_replay_list;// 回复列表

		/**
		 * Set only for platform "3" help posts. Other branches do not clear it, so a recycled
		 * holder can keep an earlier post's list.
		 */
		public ArrayList<QuestionBean> questionBeanList;
	}

	/**
	 * The outer list whose layout height this adapter maintains. deleteReplay also takes a row's
	 * holder from it with getChildAt.
	 */
	public ListView lv_friendspeak;
	/**
	 * The most recent option dialog, from copy or delete. Each dialog's button dismisses whatever
	 * this field holds when tapped.
	 */
	public Dialog alert;

	/**
	 * Lists the replies of one post. It keeps that post's row holder, bean and position (location)
	 * so a deletion can rebuild the reply list and resize the outer row.
	 */
	public class ReplyAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<ReplyBean> mlist;
		private SimpleFriendSpeakAdapter.ViewHolder rootHolder;
		private FriendSpeakBean fBean;
		private int location;
		private int yellow;
		private int white;

		public ReplyAdapter(Context context, ArrayList<ReplyBean> mlist,
				SimpleFriendSpeakAdapter.ViewHolder holder,
				FriendSpeakBean fBean, int location) {
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mlist = mlist;
			white = context.getResources().getColor(R.color.white);
			yellow = context.getResources().getColor(R.color.yellow_reply);
			this.rootHolder = holder;
			this.fBean = fBean;
			this.location = location;
		}

		@Override
		public int getCount() {
			return mlist == null ? 0 : mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.reply_info_test, null);
				holder.user_head = (ImageView) convertView
						.findViewById(R.id.user_head);
				holder.tv_friendname = (TextView) convertView
						.findViewById(R.id.tv_friendname);
				holder.tv_talkTime = (TextView) convertView
						.findViewById(R.id.tv_talkTime);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.tv_sc_msg1 = (TextView) convertView
						.findViewById(R.id.tv_sc_msg1);
				holder.tv_sc_msg2 = (TextView) convertView
						.findViewById(R.id.tv_sc_msg2);

				holder.iv_pic_single = (ImageView) convertView
						.findViewById(R.id.iv_pic_single);

				holder.linearLayout_gridtableLayout = (LinearLayout) convertView
						.findViewById(R.id.linearLayout_gridtableLayout);
				holder.tablegrid = (GridView) convertView
						.findViewById(R.id.tablegrid);
				holder.fl_pic_list = (FrameLayout) convertView
						.findViewById(R.id.fl_pic_list);
				holder.ll_rootView = (LinearLayout) convertView
						.findViewById(R.id.ll_rootView);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ReplyBean bean = mlist.get(position);

			if (bean != null && !bean.equals("")) {

				holder.tv_content
						.setOnLongClickListener(new OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								onTextLongClick(holder.tv_content);
								return false;
							}
						});

				// replyName is the plain form and replyNameHtml the coloured form of the same
				// prefix. Type "0" gives "Nick：" and type "1" gives "Nick回复ToNick：". Any other
				// type leaves both empty, so only the content shows.
				StringBuilder replyName = new StringBuilder();
				StringBuilder replyNameHtml = new StringBuilder();
				if (bean.getReplyType().equals("0")) {
					replyName.append(bean.getNickName());
					replyName.append("：");
					replyNameHtml.append("<font color=#ce8d8d>");
					replyNameHtml.append(bean.getNickName());
					replyNameHtml.append("</font>");
					replyNameHtml.append("<font color=#ce8d8d>");
					replyNameHtml.append("：");
					replyNameHtml.append("</font>");
				} else if (bean.getReplyType().equals("1")) {
					replyName.append(bean.getNickName());
					replyName.append("回复");
					replyName.append(bean.getToNickName());
					replyName.append("：");
					replyNameHtml.append("<font color=#ce8d8d>");
					replyNameHtml.append(bean.getNickName());
					replyNameHtml.append("</font>");
					replyNameHtml
							.append("<font color=#333333>回复</font><font color=#ce8d8d>");
					replyNameHtml.append(bean.getToNickName());
					replyNameHtml.append("</font>");
					replyNameHtml.append("<font color=#ce8d8d>");
					replyNameHtml.append("：");
					replyNameHtml.append("</font>");
				}
				// User type "1" replaces the nickname in both forms with the official label. The
				// label ends in a space, which the badge below takes over.
				if (bean.getReplyUserType().equals("0")) {
					holder.tv_sc_msg1.setVisibility(View.GONE);
					holder.tv_sc_msg2.setVisibility(View.GONE);
				}
				// 官方用户
				else if (bean.getReplyUserType().equals("1")) {
					replyName = new StringBuilder(replyName.toString().replace(
							bean.getNickName(), "示例官方 "));
					replyNameHtml = new StringBuilder(replyNameHtml.toString()
							.replace(
									new StringBuilder("<font color=#ce8d8d>")
											.append(bean.getNickName())
											.append("</font>").toString(),
									"<font color=#ff3e3e>示例官方 </font>"));

					holder.tv_sc_msg1.setVisibility(View.GONE);
					holder.tv_sc_msg2.setVisibility(View.GONE);
				}
				// 回复内容
				StringBuilder sb = new StringBuilder();

				// The reply body is wrapped in dark text after the coloured name, and the two are
				// parsed together by Html.fromHtml.
				sb.append("<font color=#333333>");
				sb.append(bean.getReplyContent());
				sb.append("</font>");

				StringBuilder s = new StringBuilder();
				s.append(replyNameHtml);
				s.append(sb);

				Spanned span = Html.fromHtml(s.toString());
				SpannableString marker = new SpannableString(span);
				// For each emoticon pattern and each match, image spans lying wholly inside the
				// match are removed first. A span that only partly overlaps the match cancels that
				// match, so spans never overlap.
				for (Map.Entry<Pattern, Integer> entry : SmileUtils.emoticons2
						.entrySet()) {
					Matcher matcher = entry.getKey().matcher(marker);
					while (matcher.find()) {
						boolean set = true;
						for (MyImageSpan span2 : marker.getSpans(
								matcher.start(), matcher.end(),
								MyImageSpan.class))
							if (marker.getSpanStart(span2) >= matcher.start()
									&& marker.getSpanEnd(span2) <= matcher
											.end())
								marker.removeSpan(span2);
							else {
								set = false;
								break;
							}
						if (set) {
							MyImageSpan imageSpan = new MyImageSpan(mContext,
									entry.getValue(), 13);
							marker.setSpan(imageSpan, matcher.start(),
									matcher.end(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
				}

				// The badge covers offset 4 to 5, the trailing space of the four-character
				// official label. The label leads the text whenever replyType is "0" or "1", so
				// that offset holds.
				if (bean.getReplyUserType().equals("1")
						&& replyName.toString().contains("示例官方 ")) {
					Drawable officialDraw = mContext.getResources()
							.getDrawable(R.drawable.ic_official);
					officialDraw.setBounds(0, 0,
							DensityUtil.dip2px(mContext, 26),
							DensityUtil.dip2px(mContext, 14));
					MyImageSpan vip = new MyImageSpan(officialDraw);
					marker.setSpan(vip, 4, 5,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				// The plain replyName and the text parsed from replyNameHtml match character for
				// character, so an index into one is valid in the other. For example, "Ann回复Bob："
				// with nickname Ann makes offsets 0 to 3 clickable.
				if (replyName.toString().contains(bean.getNickName())) {
					ClickableSpan msg = new ClickableSpan() {

						@Override
						public void onClick(View widget) {
							OpenUserDetail(bean.getUserID(), bean.getUserHead());
						}

						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);
							if ("1".equals(bean.getReplyUserType())) {
								ds.setColor(Color.parseColor("#ff3e3e"));
							} else {
								ds.setColor(Color.parseColor("#ce8d8d"));
							}
							ds.setUnderlineText(false);
							ds.clearShadowLayer();
						}
					};
					int sart = replyName.indexOf(bean.getNickName());
					marker.setSpan(msg, sart, sart + bean.getNickName()
							.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				holder.tv_content.setText(marker);
				// ClickableSpan gets taps only when the TextView uses LinkMovementMethod.
				holder.tv_content.setMovementMethod(LinkMovementMethod
						.getInstance());
				holder.tv_talkTime.setText(bean.getReplyTimeString());
				// 加载图片
				int imgWidth = (dm.widthPixels
						- DensityUtil.dip2px(mContext, 102) - DensityUtil
						.dip2px(mContext, 15)) / 3;
				// 显示图片
				int imageNum = bean.getImages().size();
				// Zero images hides both views. One image is sized from its name by setImageSize
				// and loads part 1. Four images use a 2×2 square grid. Any other count uses three
				// columns.
				if (imageNum == 0) {
					holder.iv_pic_single.setVisibility(View.GONE);
					holder.fl_pic_list.setVisibility(View.GONE);
				} else if (imageNum == 1) {
					holder.iv_pic_single.setVisibility(View.VISIBLE);
					holder.fl_pic_list.setVisibility(View.GONE);
					String[] strs = bean.getImages().get(0).split(",");
					setImageSize(strs[1], holder.iv_pic_single);
					mImageLoader.displayImage(strs[1], holder.iv_pic_single,
							options2);
				} else if (imageNum == 4) {
					holder.iv_pic_single.setVisibility(View.GONE);
					holder.fl_pic_list.setVisibility(View.VISIBLE);
					int gridWidth = imgWidth * 2
							+ DensityUtil.dip2px(mContext, 5);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							gridWidth, gridWidth);
					holder.linearLayout_gridtableLayout.setLayoutParams(params);
					holder.tablegrid.setNumColumns(2);
					holder.tablegrid.setColumnWidth(imgWidth);
					PicAdapter picAdapter = new PicAdapter(mContext,
							bean.getImages(), imgWidth);

					holder.tablegrid.setAdapter(picAdapter);
				} else {
					holder.iv_pic_single.setVisibility(View.GONE);
					holder.fl_pic_list.setVisibility(View.VISIBLE);
					// Rows are rounded up: 5 images give (5 - 1) / 3 + 1 = 2 rows, and 3 images
					// give 1. The height adds 5 px gaps, not dp, and the width adds 5 dp once for
					// up to 2 images, else twice.
					int rowCount = (imageNum - 1) / 3 + 1;
					int gridWidth = imgWidth
							* 3
							+ DensityUtil.dip2px(mContext, 5)
							* (imageNum <= 2 ? 1 : 2);
					int gridHeight = rowCount * imgWidth + 5 * (rowCount + 1);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							gridWidth, gridHeight);
					holder.linearLayout_gridtableLayout.setLayoutParams(params);
					holder.tablegrid.setNumColumns(3);
					holder.tablegrid.setColumnWidth(imgWidth);
					PicAdapter picAdapter = new PicAdapter(mContext,
							bean.getImages(), imgWidth);
					holder.tablegrid.setAdapter(picAdapter);
				}
				// 监听
				holder.tablegrid
						.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								ArrayList<String> imageUrls = bean.getImages();
								Intent intent = new Intent();
								intent.setClass(mContext,
										ImagePreviewActivity.class);
								ArrayList<String> temlist = new ArrayList<String>();
								for (String s : imageUrls) {
									temlist.add(s.split(",")[0]);
								}
								intent.putExtra("list", temlist);
								intent.putExtra("position", position);
								mContext.startActivity(intent);
								mContext.overridePendingTransition(
										R.anim.fade_in, R.anim.fade_out);
							}
						});

				// 单张图片
				holder.iv_pic_single.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String[] path = bean.getImages().get(0).split(",");
						Intent intent = new Intent();
						intent.setClass(mContext, ImagePreviewActivity.class);
						ArrayList<String> temlist = new ArrayList<String>();
						temlist.add(path[0]);
						intent.putExtra("list", temlist);
						intent.putExtra("position", 0);
						mContext.startActivity(intent);
						mContext.overridePendingTransition(R.anim.fade_in,
								R.anim.fade_out);
					}
				});

				// Avatar and name taps open the user's details only for ordinary users, type "0".
				holder.user_head.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (bean.getReplyUserType().equals("0")) {
							OpenUserDetail(bean.getUserID(), bean.getUserHead());
						}
					}
				});
				holder.tv_friendname.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (bean.getReplyUserType().equals("0")) {
							OpenUserDetail(bean.getUserID(), bean.getUserHead());
						}
					}
				});
				// Forwards plain taps on the text to the row, so both act the same. Taps on the
				// nickname span are handled by the span.
				holder.tv_content.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						holder.ll_rootView.performClick();
					}
				});
				// Only the reply's own author gets the delete option. getChildAt counts the outer
				// list's attached children, so location finds the right row only while its first
				// child is item 0. That holds while its height fits every row.
				holder.ll_rootView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String userID = SharedUtil.getFriendId(mContext);
						if (userID != null && userID.equals(bean.getUserID())) {
							alert = DialogUtil.showOption(mContext,
									"删 除",
									new OnClickListener() {

										@Override
										public void onClick(View v) {
											alert.dismiss();
											deleteReplay(
													(SimpleFriendSpeakAdapter.ViewHolder) lv_friendspeak
															.getChildAt(
																	location)
															.getTag(),
													flist.get(location),
													position);
										}
									});
						}
					}
				});
			}
			return convertView;
		}

		/**
		 * Posts replyID, userID and an upper-case MD5 token built from the reply author's id. No
		 * error listener is passed, so a network failure produces no callback here. The success
		 * path runs only when the parsed result's first field is "1".
		 */
		private void deleteReplay(final SimpleFriendSpeakAdapter.ViewHolder holder,
				final FriendSpeakBean bean, final int position) {
			String str = "DeleteReply_" + mlist.get(position).getUserID()
					+ "_SALT_PLACEHOLDER";
			final Map<String, String> params = new HashMap<String, String>();
			params.put("replyID", mlist.get(position).getID());
			params.put("userID", mlist.get(position).getUserID());
			params.put("token", MD5Util.md5To32(str).toUpperCase());
			PostResquest.LogURL("接口", URL.DeleteReply, params, "删除回复");
			PostResquest postResquest = new PostResquest(params,
					Request.Method.POST, URL.DeleteReply,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							String[] result = ParserJson.getCreateGroupResult(NetUtil.JSONTokener(response));
							if (result == null || !"1".equals(result[0])) {
								DialogUtil.showToast(SimpleFriendSpeakAdapter.this.mContext, "删除失败");
								return;
							}
							// The row is measured before the reply is removed, so the height
							// change can be applied after the list is rebuilt.
							int height = getListHeight(holder.ll_rootView);
							ArrayList<ReplyBean> items = bean.getReplies();
							items.remove(position);
							if (items != null && items.size() > 0) {
								holder.lv_replay_list.setVisibility(View.VISIBLE);
								// A new adapter replaces the old one, which also renumbers the
								// positions its delete handlers capture.
								ReplyAdapter adapter = new ReplyAdapter(mContext, items,
										holder, bean, location);
								holder.lv_replay_list.setAdapter(adapter);
							} else {
								holder.lv_replay_list.setVisibility(View.GONE);
							}

							setReplyLoveState(holder);
							setListHeight(holder.ll_rootView, height);

							DialogUtil.showToast(SimpleFriendSpeakAdapter.this.mContext, "已删除");
						}
					}, null);
			SCApplication.mQueue.add(postResquest);
		}

		public class ViewHolder {
			FrameLayout fl_pic_list;
			ImageView user_head;
			TextView tv_friendname;
			public TextView tv_content;// 发表内容

			TextView tv_talkTime;

			TextView tv_sc_msg1;
			TextView tv_sc_msg2;
			ImageView iv_pic_single;
			GridView tablegrid;
			LinearLayout linearLayout_gridtableLayout;

			LinearLayout ll_rootView;

		}
	}

	/**
	 * Lists the questions attached to a help post. ll_rootView is the outer row's root, which
	 * image callbacks measure to resize the outer list when a picture arrives.
	 */
	public class QuestionAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<QuestionBean> mlist;// 试题
		private View ll_rootView;
		private int grey;
		private int yellow;

		public QuestionAdapter(Context context,
				ArrayList<QuestionBean> questionBeanList,
				LinearLayout ll_rootView) {
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mlist = questionBeanList;
			this.ll_rootView = ll_rootView;
			grey = context.getResources().getColor(R.color.pdf_list_item_bg);
			yellow = context.getResources().getColor(R.color.question_reply);
		}

		@Override
		public int getCount() {
			return mlist == null ? 0 : mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.question_info_book_info,
						null);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.lv_answer_list = (ListView) convertView
						.findViewById(R.id.lv_answer_list);
				holder.ll_answer = (LinearLayout) convertView
						.findViewById(R.id.ll_answer);
				holder.ll_rootView = (LinearLayout) convertView
						.findViewById(R.id.ll_rootView);
				holder.tv_answer = (TextView) convertView
						.findViewById(R.id.tv_answer);
				holder.tv_analysis = (TextView) convertView
						.findViewById(R.id.tv_analysis);
				holder.tv_analysis_top = (TextView) convertView
						.findViewById(R.id.tv_analysis_top);
				holder.iv_feedback_answer = (ImageView) convertView
						.findViewById(R.id.iv_feedback_answer);
				holder.tv_question_reply = (TextView) convertView
						.findViewById(R.id.tv_question_reply);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final QuestionBean bean = mlist.get(position);
			if (bean != null) {
				holder.tv_analysis_top.setVisibility(View.GONE);
				holder.tv_analysis.setVisibility(View.GONE);

				final ViewHolder hold = holder;
				// Item 0 gets no number and later items get "n.". Position 2, for example, is
				// shown as "2." followed by the question HTML.
				String s = (position == 0 ? "" : String.valueOf(position) + ".");
				final String html = (s + bean.getQuestionContent());
				// On a cache hit the stored bitmap is scaled by getDrawable(Bitmap). On a miss the
				// placeholder goes into ImageMap first, so repeat lookups do not queue a second
				// request. A 64×64 placeholder is returned meanwhile. When the bitmap arrives it
				// replaces the placeholder, the text is parsed again to pick it up, and the outer
				// list height follows the change. On error the placeholder stays cached and
				// nothing retries.
				mImageGetter = new Html.ImageGetter() {
					public Drawable getDrawable(String source) {
						Bitmap bitmap = ImageMap.get(source);
						if (bitmap == null) {
							ImageMap.put(source, imagebip);
							ImageRequest imageRequest = new ImageRequest(
									source, new Response.Listener<Bitmap>() {

										@Override
										public void onResponse(Bitmap response) {
											if (response != null) {
												ImageMap.put(source, response);
												int height = getListHeight(ll_rootView);
												hold.tv_content.setText(Html
														.fromHtml(html,
																mImageGetter,
																null));
												setListHeight(ll_rootView,
														height);
											}
										}
									}, 0, 0, Bitmap.Config.RGB_565,
									new Response.ErrorListener() {

										@Override
										public void onErrorResponse(
												VolleyError error) {
										}
									});
							SCApplication.mQueue.add(imageRequest);
							Drawable drawable = new BitmapDrawable(imagebip);
							drawable.setBounds(0, 0, 64, 64);
							return drawable;
						}
						return SimpleFriendSpeakAdapter.this.getDrawable(bitmap);
					}
				};
				holder.tv_content.setText(Html.fromHtml(html, mImageGetter,
						null));
				// Kept unfocusable so the text does not take focus from the rows that contain it.
				holder.tv_content.setFocusable(false);
				// An empty standard answer hides the answer block. Otherwise it shows "正确答案："
				// followed by the answer HTML, with its own image getter following the same
				// fetch-and-rerender steps.
				final String standardAnswer = bean.getStandardAnswer();
				if (TextUtils.isEmpty(standardAnswer)) {
					holder.ll_answer.setVisibility(View.GONE);
				} else {
					holder.ll_answer.setVisibility(View.VISIBLE);
					mImageGetter2 = new Html.ImageGetter() {
						public Drawable getDrawable(String source) {
							Bitmap bitmap = ImageMap.get(source);
							if (bitmap == null) {
								ImageMap.put(source, imagebip);
								ImageRequest imageRequest = new ImageRequest(
										source, new Response.Listener<Bitmap>() {

											@Override
											public void onResponse(
													Bitmap response) {
												if (response != null) {
													ImageMap.put(source,
															response);
													int height = getListHeight(ll_rootView);
													hold.tv_answer
															.setText(Html
																	.fromHtml(
																			"正确答案："
																					+ standardAnswer,
																			mImageGetter2,
																			null));
													setListHeight(ll_rootView,
															height);
												}
											}
										}, 0, 0, Bitmap.Config.RGB_565,
										new Response.ErrorListener() {

											@Override
											public void onErrorResponse(
													VolleyError error) {
											}
										});
								SCApplication.mQueue.add(
										imageRequest);
								Drawable drawable = new BitmapDrawable(imagebip);
								drawable.setBounds(0, 0, 64, 64);
								return drawable;
							}
							return SimpleFriendSpeakAdapter.this.getDrawable(bitmap);
						}
					};
					holder.tv_answer.setText(Html.fromHtml("正确答案："
							+ standardAnswer, mImageGetter2, null));
				}
				// The option list is filled and given an explicit height here, because the
				// enclosing list measures rows only once.
				if (bean.isHasSelectAnswer()) {
					holder.lv_answer_list.setVisibility(View.VISIBLE);
					AnswerAdapter answerAdapter = new AnswerAdapter(mContext,
							bean.getSelectAnswer(), holder.ll_rootView);
					holder.lv_answer_list.setAdapter(answerAdapter);
					setAnswerListHeight(holder.lv_answer_list, answerAdapter);
				} else {
					holder.lv_answer_list.setVisibility(View.GONE);
				}
				// The feedback highlight and icon apply only when the post has more than one
				// question. A single question always uses the grey background.
				if (bean.isIsFeedback() && mlist.size() > 1) {
					holder.ll_rootView.setBackgroundColor(yellow);
					holder.iv_feedback_answer.setVisibility(View.VISIBLE);
					holder.tv_question_reply.setVisibility(View.GONE);
				} else {
					holder.ll_rootView.setBackgroundColor(grey);
					holder.iv_feedback_answer.setVisibility(View.GONE);
					holder.iv_feedback_answer.setVisibility(View.GONE);
					holder.tv_question_reply.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		class ViewHolder {
			private TextView tv_content;
			private ListView lv_answer_list;
			private LinearLayout ll_answer;
			private LinearLayout ll_rootView;
			private TextView tv_answer;
			private TextView tv_analysis;
			private TextView tv_analysis_top;
			private ImageView iv_feedback_answer;
			private TextView tv_question_reply;
		}
	}

	/**
	 * Reassigned on every bind by the nested adapters. A pending image response parses again with
	 * whichever getter the field holds when it arrives.
	 */
	public Html.ImageGetter mImageGetter;
	public Html.ImageGetter mImageGetter2;
	public Html.ImageGetter mImageGetter3;

	/**
	 * Maps an image URL to its bitmap, or to imagebip while loading or after a failure. It is
	 * shared by the question and answer adapters and never cleared in this adapter.
	 */
	public Map<String, Bitmap> ImageMap = new HashMap<String, Bitmap>();

	/**
	 * The placeholder bitmap decoded from empty_photo, also used as the identity marker in
	 * getDrawable(Bitmap).
	 */
	public Bitmap imagebip;

	public void OpenUserDetail(String userID, String userHead) {
		try {
			if (userID == null || userID.equals("0")) {
				return;
			}
		} catch (Exception e) {
		}
	}

	/** 长按复制 **/
	public void onTextLongClick(final TextView view) {
		try {
			alert = DialogUtil.showOption(mContext, "复 制",
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							alert.dismiss();
							// 得到剪贴板管理器
							ClipboardManager cmb = (ClipboardManager) mContext
									.getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText("text",
									view.getText().toString());
							cmb.setPrimaryClip(clip);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 跟据图片地址，自动设置图片宽高
	 * 
	 * @param imageName
	 * @param iv_image
	 */
	/** 一张、四张或多张图片的排法（同 FriendSpeakAdapter） */
	private void showImage(ViewHolder holder, FriendSpeakBean friendSpeakBean) {
		// A cell is a third of the screen less 110 dp. The sizing rules match ReplyAdapter's,
		// except for that margin.
		int boxSize = (dm.widthPixels - DensityUtil.dip2px(mContext, 110))/3;
		
		int pics = friendSpeakBean.getImages().size();
		
		if (pics == 0) 
		{
			holder.iv_pic_single.setVisibility(View.GONE);
			holder.hs_pics.setVisibility(View.GONE);
		}
		else if (pics == 1) 
		{
			holder.iv_pic_single.setVisibility(View.VISIBLE);
			holder.hs_pics.setVisibility(View.GONE);
			// A single picture loads part 1 of its entry, and setImageSize sizes the view from
			// that name before loading.
			String[] imagess = friendSpeakBean.getImages().get(0).split(",");
			setImageSize(imagess[1], holder.iv_pic_single);
			mImageLoader.displayImage(imagess[1], holder.iv_pic_single,options2);
		}
		else 
		{
			if (pics == 4)
			{
				holder.iv_pic_single.setVisibility(View.GONE);
				holder.hs_pics.setVisibility(View.VISIBLE);
				// A 2×2 grid is a square two cells wide plus one 5 dp gap.
				int gridSize = boxSize*2 + DensityUtil.dip2px(mContext, 5);
				
				holder.linearLayout_gridtableLayout.setLayoutParams(new FrameLayout.LayoutParams(gridSize, gridSize));
				holder.tablegrid.setNumColumns(2);
				holder.tablegrid.setColumnWidth(boxSize);
				PicAdapter tableAdapter = new PicAdapter(mContext, friendSpeakBean.getImages(), boxSize);
				holder.tablegrid.setAdapter(tableAdapter);
			}else {
				holder.iv_pic_single.setVisibility(View.GONE);
				holder.hs_pics.setVisibility(View.VISIBLE);
				
				// For example, 7 images give 3 rows, with a height of 3 cells plus 4 gaps of 5 px.
				int rows = (pics-1)/3+1;
				int grideWidth = boxSize*3 + DensityUtil.dip2px(mContext, 5)*(pics<=2?1:2);
				int gridHeight = boxSize*rows + (rows+1)*5;
				
				holder.linearLayout_gridtableLayout.setLayoutParams(new FrameLayout.LayoutParams(grideWidth, gridHeight));
				holder.tablegrid.setNumColumns(3);
				holder.tablegrid.setColumnWidth(boxSize);
				PicAdapter tableAdapter = new PicAdapter(mContext, friendSpeakBean.getImages(), boxSize);
				holder.tablegrid.setAdapter(tableAdapter);
			}
		}
	}
	
	/**
	 * Expects a name of the form prefix_W_H.ext, with W and H in dp. Names without "_" are left
	 * alone, and parse failures are caught with the size unchanged. The clamps run in order, each
	 * keeping the aspect ratio, so later clamps win. For example, 40×200 dp at density 1 becomes
	 * 60×300, then 36×180, ending below the minimum width.
	 */
	private void setImageSize(String imageName, ImageView iv_image) {
		try {
			if (!imageName.contains("_")) {
				return;
			}
			String str[] = imageName.split("_");
			String tempWidth = str[1];
			String h = str[2];
			// Cuts at the first dot, so "200.jpg" yields "200".
			String tempHeight = h.substring(0, h.indexOf("."));
			float w = Float.parseFloat(tempWidth);
			float ht = Float.parseFloat(tempHeight);
			float width = DensityUtil.dip2px(mContext, w);
			float height = DensityUtil.dip2px(mContext, ht);
			float scale = width / height;

			// 矫正图片宽度 x
			if (width < imgMinWidth) {
				width = imgMinWidth;
				height = width / scale;
			}

			// 矫正图片高度 y
			if (height < imgMinHeight) {
				height = imgMinHeight;
				width = height * scale;
			}

			// 矫正图片宽度 x
			if (width > imgMaxWidth) {
				width = imgMaxWidth;
				height = width / scale;
			}

			// 矫正图片高度 y
			if (height > imgMaxHeight) {
				height = imgMaxHeight;
				width = height * scale;
			}
			ViewGroup.LayoutParams layoutParams = iv_image.getLayoutParams();
			layoutParams.width = (int) width;
			layoutParams.height = (int) height;
			iv_image.setLayoutParams(layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			try {
				ImageView imageView = (ImageView) view;
				int w = loadedImage.getWidth();
				int h = loadedImage.getHeight();
				int dw = DensityUtil.dip2px(SimpleFriendSpeakAdapter.this.mContext,
						w);
				int dh = DensityUtil.dip2px(SimpleFriendSpeakAdapter.this.mContext,
						h);
				int scale = dw / dh;
				// 矫正图片宽度
				if (dw > imgMaxWidth) {
					dw = imgMaxWidth;
					dh = dw / scale;
				}
				// 矫正图片高度
				if (dh > imgMaxHeight) {
					dh = imgMaxHeight;
					dw = dh * scale;
				}
				ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
				layoutParams.width = dw;
				layoutParams.height = dh;
				imageView.setLayoutParams(layoutParams);
				imageView.setBackgroundResource(0);
				imageView.setImageBitmap(loadedImage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 答案
	 * 
	 */
	public class AnswerAdapter extends BaseAdapter {

		/**
		 * Each entry holds a label in [0] and an HTML body in [1], shown as "A.body". Images in
		 * the body load through mImageGetter3 in the same way as question images.
		 */
		private LayoutInflater inflater;
		private ArrayList<String[]> mlist;// 答案
		private View ll_rootView;

		public AnswerAdapter(Context context, ArrayList<String[]> selectAnswers,
				LinearLayout ll_rootView) {
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mlist = selectAnswers;
			this.ll_rootView = ll_rootView;
		}

		@Override
		public int getCount() {
			return mlist == null ? 0 : mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.answer_info, null);
				holder.tv_answer = (TextView) convertView
						.findViewById(R.id.tv_answer);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final String[] bean = mlist.get(position);
			if (bean != null) {
				final ViewHolder hold = holder;
				// The label and body are joined with a dot before parsing, so a bean of {"B",
				// "text"} renders as "B.text".
				final String html = (bean[0] + "." + bean[1]);
				mImageGetter3 = new Html.ImageGetter() {
					// 加载答案中的图片
					public Drawable getDrawable(String source) {
						Bitmap bitmap = ImageMap.get(source);
						if (bitmap == null) {
							ImageMap.put(source, imagebip);
							ImageRequest imageRequest = new ImageRequest(
									source, new Response.Listener<Bitmap>() {

										@Override
										public void onResponse(Bitmap response) {
											if (response != null) {
												ImageMap.put(source, response);
												int height = getListHeight(ll_rootView);
												hold.tv_answer.setText(Html
														.fromHtml(html,
																mImageGetter3,
																null));
												setListHeight(ll_rootView,
														height);
											}
										}
									}, 0, 0, Bitmap.Config.RGB_565,
									new Response.ErrorListener() {

										@Override
										public void onErrorResponse(
												VolleyError error) {
										}
									});
							SCApplication.mQueue.add(imageRequest);
							Drawable drawable = new BitmapDrawable(imagebip);
							drawable.setBounds(0, 0, 64, 64);
							return drawable;
						}
						return SimpleFriendSpeakAdapter.this.getDrawable(bitmap);
					}
				};
				holder.tv_answer
						.setText(Html.fromHtml(html, mImageGetter3, null));
			}
			return convertView;
		}

		public class ViewHolder {

			private TextView tv_answer;
		}
	}

	/**
	 * The placeholder always gets a fixed 64×64 box. Real images are set to the screen density,
	 * scaled by dip2px and capped at screen width less 122 dp, with the height scaled by the same
	 * ratio. For example, with 700 px available, a 1400×600 result becomes 700×300.
	 */
	private Drawable getDrawable(Bitmap bitmap) {
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		if (bitmap == imagebip) {
			drawable.setBounds(0, 0, 64, 64);
		} else {
			drawable.setTargetDensity(mContext.getResources()
					.getDisplayMetrics());
			int dw = DensityUtil.dip2px(mContext, drawable.getIntrinsicWidth());
			int dh = DensityUtil
					.dip2px(mContext, drawable.getIntrinsicHeight());
			if (dw > dm.widthPixels - DensityUtil.dip2px(mContext, 122)) {
				// The multiplication comes before the integer division, so the ratio is not
				// truncated to zero.
				dh = dh * (dm.widthPixels - DensityUtil.dip2px(mContext, 122))
						/ dw;
				dw = dm.widthPixels - DensityUtil.dip2px(mContext, 122);
			}
			drawable.setBounds(0, 0, dw, dh);
		}
		return drawable;
	}
}
