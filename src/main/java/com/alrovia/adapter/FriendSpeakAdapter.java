/*
 * Binds feed posts from a list of FriendSpeakBean into ListView rows. Each row shows the author,
 * time, place or device, emoji text, images, a quoted passage or questions, likes and a nested
 * reply list. getView fills a cached ViewHolder, picks the layout from the post's talk type and
 * wires handlers that send like, unlike and delete requests through the shared Volley queue while
 * updating the beans at once. The outer and nested lists are sized to their content, so
 * height-changing handlers measure ll_rootView before and after the change and hand the difference
 * to setListHeight. The nested ReplyAdapter, QuestionAdapter and AnswerAdapter render replies,
 * quoted questions and answer options, sharing ImageMap and imagebip for inline HTML images. Host
 * screens get clicks and deletions through FriendSpeakListener, which has to be set before rows
 * are touched.
 */
package com.alrovia.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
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
import com.alrovia.bean.FriendBean;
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
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FriendSpeakAdapter extends BaseAdapter 
{
	/**
	 * Posts behind the rows; click handlers write like counts, like state, liker lists and the
	 * delete flag back into this list by row position.
	 */
	private ArrayList<FriendSpeakBean> flist;
	
	private LayoutInflater inflater;
	private FriendSpeakListener friendSpeakListener;
	private Activity mContext;
	/**
	 * Pixel bounds for a single inline image, set in the constructor from 60 x 90 dp and 120 x 180
	 * dp; setImageSize clamps into them and imageLoadingListener uses the maximums.
	 */
	private int imgMinWidth, imgMinHeight;
	private int imgMaxWidth, imgMaxHeight;
	/**
	 * ID sent with like, unlike and delete requests; taken from SharedUtil and replaced by "10009"
	 * whenever it is empty.
	 */
	public String userID;
	/**
	 * Html image getters for question text, standard answer text and answer options; each field is
	 * replaced every time its kind of row is bound, and the download callbacks read the field as
	 * it stands when the image arrives.
	 */
	public Html.ImageGetter mImageGetter;
	public Html.ImageGetter mImageGetter2;
	public Html.ImageGetter mImageGetter3;
	/**
	 * Cache from image URL to bitmap shared by the three image getters; an entry holding imagebip
	 * marks a URL whose download was started but has not yet succeeded.
	 */
	public Map<String,Bitmap> ImageMap = new HashMap<String, Bitmap>();
	/**
	 * Placeholder decoded once from empty_photo; getDrawable draws it at 64 x 64 instead of
	 * scaling it like a real image.
	 */
	public Bitmap imagebip;
	public ImageLoader mImageLoader = ImageLoader.getInstance();
	public Dialog alert;
	/**
	 * Avatar options: the head_women drawable is shown while loading, for an empty URL and on
	 * failure, and images are cached on disk but not in memory.
	 */
	public DisplayImageOptions options1 = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnLoading(R.drawable.head_women)
		.showImageForEmptyUri(R.drawable.head_women)
		.showImageOnFail(R.drawable.head_women)
		.cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(true)
		.considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
	/**
	 * Options for post and reply images: no placeholder drawables, RGB_565 bitmaps and disk-only
	 * caching.
	 */
	public DisplayImageOptions options2 = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.cacheOnDisc(true)
		.considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
	/**
	 * Outer list whose layout height setListHeight adjusts by hand; listHeight mirrors the last
	 * height written to it.
	 */
	public ListView lv_friendspeak;
	public int listHeight = 0;
	private DisplayMetrics dm;
	/**
	 * EXACTLY the screen width; paired with a height spec of 0, which is UNSPECIFIED mode, so
	 * measure() returns the full natural height of a row.
	 */
	private int widthMeasureSpec;

	/**
	 * Sizes an ImageView to its loaded bitmap, capped at the maximum bounds, before showing it;
	 * any failure is printed and the view keeps its previous size.
	 */
	private ImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			try {
				ImageView imageView = (ImageView) view;
				// Bitmap pixel sizes are passed through dip2px, so at density 2 a 200 x 100 bitmap
				// is treated as 400 x 200.
				int width = DensityUtil.dip2px(mContext, loadedImage.getWidth());
				int height = DensityUtil.dip2px(mContext, loadedImage.getHeight());
				// Integer division: 400 / 200 gives 2, so with imgMaxWidth 240 the image becomes
				// 240 x 120, and 120 stays under the 360 height cap.
				int ratio = width / height;
				if (width > imgMaxWidth) {
					width = imgMaxWidth;
					height = imgMaxWidth / ratio;
				}
				if (height > imgMaxHeight) {
					height = imgMaxHeight;
					width = imgMaxHeight * ratio;
				}
				ViewGroup.LayoutParams params = imageView.getLayoutParams();
				params.width = width;
				params.height = height;
				imageView.setLayoutParams(params);
				imageView.setBackgroundResource(0);
				imageView.setImageBitmap(loadedImage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Reads display metrics once, so widthMeasureSpec and every grid box size below follow the
	 * screen width at construction time.
	 */
	public FriendSpeakAdapter(Activity mContext, ArrayList<FriendSpeakBean> flist, ListView lv_friendspeak) 
	{
		this.mContext = mContext;
		this.flist = flist;
		this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.lv_friendspeak = lv_friendspeak;

		dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Built once here and reused by getListHeight and setListHeight for every measurement of a
		// full-width row.
		this.widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(dm.widthPixels, MeasureSpec.EXACTLY);
		
		userID = SharedUtil.getFriendId(mContext);
		if (TextUtils.isEmpty(userID)) {
			// Fallback ID used when no ID is stored; the like and unlike handlers repeat this
			// check before each request.
			userID = "10009";
		}
		
		// Decoded once and shared; the image getters compare cache entries to this exact instance
		// with == to spot pending downloads.
		imagebip = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.empty_photo);
		// dip2px turns dp into pixels, so at density 3 the single-image bounds become 180 x 270 up
		// to 360 x 540 pixels.
		imgMinWidth = DensityUtil.dip2px(mContext, 60);
		imgMinHeight = DensityUtil.dip2px(mContext, 90);
		imgMaxWidth = DensityUtil.dip2px(mContext, 120);
		imgMaxHeight = DensityUtil.dip2px(mContext, 180);
	}
	
	/**
	 * Replaces the backing list without calling notifyDataSetChanged, so the caller has to notify
	 * the list itself.
	 */
	public void setList(ArrayList<FriendSpeakBean> flist)
	{
		this.flist = flist;
	}
	
	public void setFriendSpeakListener(FriendSpeakListener friendSpeakListener)
	{
		this.friendSpeakListener = friendSpeakListener;
	}

	@Override
	public int getCount() 
	{
		// A null list counts as empty rather than failing.
		return this.flist == null ? 0 : flist.size();
	}

	@Override
	public Object getItem(int i) 
	{
		return this.flist.get(i);
	}

	@Override
	public long getItemId(int i) 
	{
		return i;
	}
	
	/**
	 * Passes only non-null observers on, since the base DataSetObservable throws
	 * IllegalArgumentException for null.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	    if (observer != null) {
	        super.unregisterDataSetObserver(observer);
	    }
	}
	

	/**
	 * Binds one post into a reused or new row and wires every handler of the row. The whole bind
	 * is in a try block: an exception is printed and the partly bound view is returned as it is.
	 * Visibility is reset explicitly in most branches because a recycled row still carries the
	 * last post's state.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) 
	{
		final ViewHolder holder;
		
		try 
		{
			if (view != null) 
			{
				// 已有的条目直接复用，下面重新绑定数据
				holder = (ViewHolder) view.getTag();
			}
			else 
			{
				holder = new ViewHolder();
				// Inflated without a parent, so layout params of the root come from the ListView
				// when it attaches the row.
				view = inflater.inflate(R.layout.book_info_comment, null);
				holder.user_head = (CircleImageView) view.findViewById(R.id.user_head);
				holder.tv_friendname = (TextView) view.findViewById(R.id.tv_friendname);
				holder.tv_talkTime = (TextView) view.findViewById(R.id.tv_talkTime);
				holder.tv_device = (TextView) view.findViewById(R.id.tv_device);
				holder.iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
				holder.ll_wenzhang = (LinearLayout) view.findViewById(R.id.ll_wenzhang);
				holder.tv_book_msg = (TextView) view.findViewById(R.id.tv_book_msg);
				holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
				// Starts at 13 lines with an end ellipsis; the pre-draw listener below lowers this
				// to 1, 6 or 12 once the real line count is known.
				holder.tv_content.setMaxLines(13);
				holder.tv_content.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
				holder.iv_wenzhang = (ImageView) view.findViewById(R.id.iv_wenzhang);
				holder.tv_wenzhang = (TextView) view.findViewById(R.id.tv_wenzhang);
				holder.ll_rootView = (LinearLayout) view.findViewById(R.id.ll_rootView);
				holder.iv_pic_single = (ImageView) view.findViewById(R.id.iv_pic_single);
				holder.hs_pics = (FrameLayout) view.findViewById(R.id.hs_pics);
				holder.iv_button = (ImageView) view.findViewById(R.id.iv_button);
				holder.ll_love_users = (LinearLayout) view.findViewById(R.id.ll_love_users);
				holder.tv_love_users = (TextView) view.findViewById(R.id.tv_love_users);
				holder.iv_love = (ImageView) view.findViewById(R.id.iv_love);
				holder.tv_cutoff = (TextView) view.findViewById(R.id.tv_cutoff);
				holder.tablegrid = (GridView) view.findViewById(R.id.tablegrid);
				holder.linearLayout_gridtableLayout = (LinearLayout) view.findViewById(R.id.linearLayout_gridtableLayout);
				holder.tv_up_down = (TextView) view.findViewById(R.id.tv_up_down);
				holder.middle_line = view.findViewById(R.id.middle_line);
				holder.ll_love_replay = (LinearLayout) view.findViewById(R.id.ll_love_replay);
				holder.lv_replay_list = (NoScrollListView) view.findViewById(R.id.lv_replay_list);
				// The empty footer is added once, at inflation and before any adapter is set on
				// the reply list, with footer dividers off so it adds no line below the last
				// reply.
				View tpView = new View(mContext);
				holder.lv_replay_list.addFooterView(tpView, null, true);
				holder.lv_replay_list.setFooterDividersEnabled(false);
				holder.ll_quote = (RelativeLayout) view.findViewById(R.id.ll_quote);
				holder.iv_switch_quotes = (ImageView) view.findViewById(R.id.iv_switch_quotes);
				holder.ll_switch_quotes = (RelativeLayout) view.findViewById(R.id.ll_switch_quotes);
				holder.tv_question_content = (TextView) view.findViewById(R.id.tv_question_content);
				holder.lv_questionlist = (ListView) view.findViewById(R.id.lv_questionlist);
				holder.error_orig_layout = (RelativeLayout) view.findViewById(R.id.error_orig_layout);//纠错中的原文部分
				holder.tv_orig_chapname = (TextView) view.findViewById(R.id.tv_orig_chapname);
				holder.tv_orig_content = (TextView) view.findViewById(R.id.tv_orig_content);
				holder.iv_capture = (ImageView) view.findViewById(R.id.iv_capture);
				holder.iv_big = (ImageView) view.findViewById(R.id.iv_big);
				view.setTag(holder);
			}
			
			// A null bean leaves the row unbound but still returns the view.
			final FriendSpeakBean friendSpeakBean = flist.get(position);
			if (friendSpeakBean != null) 
			{
				// Hidden first on every bind so a recycled row never keeps the delete icon of
				// another user's post.
				holder.iv_delete.setVisibility(View.GONE);
				// Posts whose user ID is "0" get the app icon and a fixed name instead of a loaded
				// avatar and nickname.
				if (friendSpeakBean.getUserID().equals("0")) 
				{
					holder.user_head.setImageResource(R.drawable.ic_launch);
					holder.tv_friendname.setText("示例教育");
				}
				else 
				{
					mImageLoader.displayImage(friendSpeakBean.getUserHead(), holder.user_head, options1);
					holder.tv_friendname.setText(friendSpeakBean.getNickName());
					// Compares with the ID stored in SharedUtil, not the userID field, so the
					// fallback ID never counts as the author; own posts show the delete icon and a
					// fixed self label.
					if (friendSpeakBean.getUserID().equals(SharedUtil.getFriendId(mContext))) 
					{
						holder.iv_delete.setVisibility(View.VISIBLE);
						holder.tv_friendname.setText("我");
					}
				}
				
				// Long press offers a copy dialog; returning false lets the view keep handling the
				// event.
				holder.tv_content.setOnLongClickListener(new View.OnLongClickListener() 
				{
					
					@Override
					public boolean onLongClick(View v) {
						onTextLongClick(holder.tv_content);
						return false;
					}
				});
				
				holder.tv_talkTime.setText(friendSpeakBean.getTalkTime());
				// A non-empty address takes precedence; otherwise the device string is shown.
				if (friendSpeakBean.getAddress() != null && !friendSpeakBean.getAddress().equals("")) 
				{
					holder.tv_device.setText(friendSpeakBean.getAddress());
				}
				else
				{
					holder.tv_device.setText(friendSpeakBean.getDevice());
				}
				
				if (friendSpeakBean.isLove()) {
					holder.iv_love.setSelected(true);
				} else {
					holder.iv_love.setSelected(false);
				}
				// A new ReplyAdapter is built on each bind because it captures this holder, bean
				// and position.
				if (friendSpeakBean.getReplies() != null && friendSpeakBean.getReplies().size() > 0) 
				{
					holder.lv_replay_list.setVisibility(View.VISIBLE);
					ReplyAdapter replyAdapter = new ReplyAdapter(mContext, friendSpeakBean.getReplies(),holder, friendSpeakBean, position);
					holder.lv_replay_list.setAdapter(replyAdapter);
				}
				else
				{
					holder.lv_replay_list.setVisibility(View.GONE);
				}
								
				// Runs with the love-users visibility left by the previous bind; the second call
				// after refleshLove is the one that matches this post.
				setReplyLoveState(holder);
				
				holder.user_head.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) {
						OpenUserDetail(friendSpeakBean.getUserID(),friendSpeakBean.getUserHead());
					}
				});
				
				// The original-text area is hidden for every talk type.
				holder.error_orig_layout.setVisibility(View.GONE);
				// The talk-type string picks which of the article card, single image, image grid
				// and quote areas are shown.
				if (friendSpeakBean.getTalkType().equals("纠错"))
				{
					holder.ll_wenzhang.setVisibility(View.GONE);
					holder.iv_pic_single.setVisibility(View.GONE);
					holder.hs_pics.setVisibility(View.GONE);
					holder.tv_book_msg.setText(friendSpeakBean.getTalkType());
					holder.tv_book_msg.setBackgroundResource(R.drawable.bg_orange_corner_2);
					
					// Product platform "1" quotes the cutOut text, and "3" quotes the attached
					// questions through showQuote.
					if (friendSpeakBean.getProductPlat().equals("1")) 
					{
						String cutOut = friendSpeakBean.getCutOut();
						if (TextUtils.isEmpty(cutOut)) 
						{
							holder.tv_cutoff.setVisibility(View.GONE);
							holder.ll_quote.setVisibility(View.GONE);
						}
						else
						{
							holder.tv_cutoff.setVisibility(View.GONE);
							holder.ll_quote.setVisibility(View.VISIBLE);
							holder.tv_question_content.setText(cutOut);
						}
					}
					else if (friendSpeakBean.getProductPlat().equals("3")) 
					{
						holder.tv_cutoff.setVisibility(View.GONE);
						// Stored on the holder so the quote click handler reads the list of the
						// post currently bound to this row.
						holder.questionBeanList = friendSpeakBean.getQuestionList();
						if (holder.questionBeanList != null && holder.questionBeanList.size() > 0) 
						{
							holder.ll_quote.setVisibility(View.VISIBLE);
							showQuote(holder);
						}
					}
				}
				else if (friendSpeakBean.getTalkType().equals("评论"))
				{
					holder.ll_wenzhang.setVisibility(View.GONE);
					holder.iv_pic_single.setVisibility(View.GONE);
					holder.hs_pics.setVisibility(View.GONE);
					holder.tv_cutoff.setVisibility(View.GONE);
					holder.tv_book_msg.setText(friendSpeakBean.getTalkType());
					holder.tv_book_msg.setBackgroundResource(R.drawable.bg_blue_corner_2);
					
					if (friendSpeakBean.getCutOut() != null && !friendSpeakBean.getCutOut().equals("")) 
					{
						holder.tv_cutoff.setVisibility(View.GONE);
						holder.ll_quote.setVisibility(View.VISIBLE);
						holder.tv_question_content.setText(friendSpeakBean.getCutOut());
					}
					else
					{
						holder.tv_cutoff.setVisibility(View.GONE);
						holder.ll_quote.setVisibility(View.GONE);
					}
					showImage(holder, friendSpeakBean);
				}
				else if (friendSpeakBean.getTalkType().equals("笔记"))
				{
					holder.ll_wenzhang.setVisibility(View.GONE);
					holder.iv_pic_single.setVisibility(View.GONE);
					holder.hs_pics.setVisibility(View.GONE);
					if (friendSpeakBean.getCutOut() != null && !friendSpeakBean.getCutOut().equals("")) 
					{
						holder.tv_cutoff.setVisibility(View.GONE);
						holder.ll_quote.setVisibility(View.VISIBLE);
						holder.tv_question_content.setText(friendSpeakBean.getCutOut());
					}
					else
					{
						holder.tv_cutoff.setVisibility(View.GONE);
						holder.ll_quote.setVisibility(View.GONE);
					}
					holder.tv_book_msg.setText(friendSpeakBean.getTalkType());
					holder.tv_book_msg.setBackgroundResource(R.drawable.bg_green_corner_2);
					
				}
				else if (friendSpeakBean.getTalkType().equals("求助"))
				{
					holder.tv_cutoff.setVisibility(View.GONE);
					holder.ll_wenzhang.setVisibility(View.GONE);
					holder.tv_book_msg.setText(friendSpeakBean.getTalkType());
					holder.tv_book_msg.setBackgroundResource(R.drawable.bg_orange_corner_2);
					showImage(holder, friendSpeakBean);
				}
				else if (friendSpeakBean.getTalkType().equals("说说"))
				{
					holder.tv_cutoff.setVisibility(View.GONE);
					holder.tv_book_msg.setText(friendSpeakBean.getTalkType());
					holder.tv_book_msg.setBackgroundResource(R.drawable.bg_green_corner_2);
					
					if (friendSpeakBean.getCutOut() != null && !friendSpeakBean.getCutOut().equals("")) 
					{
						holder.ll_wenzhang.setVisibility(View.VISIBLE);
						holder.iv_pic_single.setVisibility(View.GONE);
						holder.hs_pics.setVisibility(View.GONE);

						if (friendSpeakBean.getImages() != null && friendSpeakBean.getImages().size() > 0) {
							// Each image entry is a comma-separated pair; part 0 feeds covers and
							// previews, part 1 the single inline image. For "a.jpg,b.jpg" the card
							// loads a.jpg.
							String[] imagess = friendSpeakBean.getImages().get(0).split(",");
							mImageLoader.displayImage(imagess[0], holder.iv_wenzhang, options2);
						}
						
						String productName = friendSpeakBean.getProductName();
						if (productName != null && !productName.equals("")) {
							holder.tv_wenzhang.setText(productName);
						} else {
							// Cleared explicitly so a recycled card does not keep another post's
							// title.
							holder.tv_wenzhang.setText("");
						}
						
					}
					else 
					{
						holder.ll_wenzhang.setVisibility(View.GONE);
						showImage(holder, friendSpeakBean);
					}
				}
				
				// Emoji codes in the content are turned into image spans by ToolsUtil before the
				// text is set.
				SpannableString spannableString = ToolsUtil.replaceEmoji(mContext, friendSpeakBean.getContent());
				
				holder.tv_content.setText(spannableString);
				holder.tv_content.setVisibility(View.VISIBLE);
				
				final Drawable up = mContext.getResources().getDrawable(R.drawable.ic_comment_up);
				final Drawable down = mContext.getResources().getDrawable(R.drawable.ic_comment_down);
				// setCompoundDrawables does not size drawables itself, so both arrows get 12 dp
				// square bounds here first.
				up.setBounds(0, 0, DensityUtil.dip2px(mContext, 12),
						DensityUtil.dip2px(mContext, 12));
				down.setBounds(0, 0, DensityUtil.dip2px(mContext, 12),
						DensityUtil.dip2px(mContext, 12));
				// Runs on the first pre-draw after binding, when tv_content has been laid out and
				// getLineCount is meaningful; the listener removes itself so it fires once.
				ViewTreeObserver vto = view.getViewTreeObserver();
				vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					
					@Override
					public boolean onPreDraw() {
						holder.ll_rootView.getViewTreeObserver().removeOnPreDrawListener(this);
						
						// isStartMeasure makes the fold decision once per bean, so rebinding a
						// measured post does not fold it again.
						if (!friendSpeakBean.isStartMeasure()) {
							// The row is measured before the line limit changes so setListHeight
							// can apply only the difference.
							int viewHeight = getListHeight(holder.ll_rootView);
							
							int lineCount = holder.tv_content.getLineCount();
							// More than 12 lines: show one line and open AllTextActivity with the
							// full content on tap. 7 to 12 lines: show the fold toggle. 6 or
							// fewer: no toggle.
							if (lineCount > 12) {
								holder.tv_content.setMaxLines(1);
								holder.tv_content.setBackgroundResource(R.drawable.list_friend_selector);
								holder.tv_up_down.setVisibility(View.GONE);
								holder.tv_content.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											Intent intent = new Intent(mContext,
													AllTextActivity.class);
											intent.putExtra("content", friendSpeakBean.getContent());
											intent.putExtra("LEFT_TITLE", "返回");
											mContext.startActivity(intent);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
								holder.tv_content.setVisibility(View.VISIBLE);
								setListHeight(holder.ll_rootView, viewHeight);
							} else if (lineCount > 6) {
								holder.tv_up_down.setVisibility(View.VISIBLE);
								// The toggle label holds the fold state: "展开" means collapsed at 6
								// lines with the down arrow, any other label means expanded to 12
								// lines with the up arrow.
								if (holder.tv_up_down.getText().toString().equals("展开")) {
									holder.tv_content.setMaxLines(6);
									holder.tv_up_down.setCompoundDrawables(null, null, down, null);
								} else {
									holder.tv_up_down.setCompoundDrawables(null, null, up, null);
									holder.tv_content.setMaxLines(12);
								}
								holder.tv_content.setVisibility(View.VISIBLE);
								
								setListHeight(holder.ll_rootView, viewHeight);
							} else {
								holder.tv_up_down.setVisibility(View.GONE);
								holder.tv_content.setMaxLines(6);
								holder.tv_content.setVisibility(View.VISIBLE);
							}
							
							// Set on the list's own bean so the flag survives the next bind of
							// this position.
							flist.get(position).setStartMeasure(true);
						}
						return true;
					}
				});
				
				// Flips the label, arrow and line limit together, then resizes the outer list by
				// the height change of this row.
				holder.tv_up_down.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Measured before the change; setListHeight measures again after it and
						// applies the difference.
						int oldHeight = getListHeight(holder.ll_rootView);
						if (holder.tv_up_down.getText().toString().equals("展开")) {
							holder.tv_up_down.setText("收起");
							holder.tv_up_down.setCompoundDrawables(null, null, up, null);
							holder.tv_content.setMaxLines(12);
						} else {
							holder.tv_up_down.setText("展开");
							holder.tv_up_down.setCompoundDrawables(null, null, down, null);
							holder.tv_content.setMaxLines(6);
						}
						setListHeight(holder.ll_rootView, oldHeight);
					}
				});
				
				
				// Builds the liker line before the second setReplyLoveState so the divider and
				// container follow this post's likes.
				refleshLove(friendSpeakBean, holder, position);
				setReplyLoveState(holder);
				
				// Forwards every touch to the host and returns false so clicks and long presses on
				// children still fire.
				holder.ll_rootView.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						friendSpeakListener.onRootViewTouch();
						return false;
					}
				});
				
				// Toggles the like. The request result is ignored and there is no error listener;
				// the counts, flag and liker list change locally at once and the row is redrawn in
				// place.
				holder.iv_love.setOnClickListener(new OnClickListener() 
				{
					@SuppressWarnings("unchecked")
					@Override
					public void onClick(View v) {
						if (friendSpeakBean.isLove())
						{
							Map<String, String> params = new HashMap<String, String>();
							params.put("talkID", friendSpeakBean.getTalkID());
							if (userID == null || userID.equals("")) {
								userID = "10009";
							}
							params.put("userID", userID);
							// The token is the 32-character MD5 of the action name, the user ID
							// and a fixed suffix, matching the AddGood and DeleteTalk requests.
							params.put("token", MD5Util.md5To32("AddBad_"+userID+"_YOUR_TOKEN_SALT"));
							SCApplication.mQueue.add(new PostResquest(params, Method.POST, URL.AddBad, new Listener<String>() {
								
								@Override
								public void onResponse(String arg0) {
								}
							}, null));
							// -1 means the current user was not found among the likers.
							int pos=-1;
							int loveCount = friendSpeakBean.getLoveCount();
							int good = friendSpeakBean.getGood();
							--loveCount;
							--good;
							// The list entry and the captured bean are both written so the change
							// holds whether or not they are the same object.
							flist.get(position).setLoveCount(loveCount);
							flist.get(position).setGood(good);
							friendSpeakBean.setLoveCount(loveCount);
							friendSpeakBean.setGood(good);
							flist.get(position).setLove(false);
							friendSpeakBean.setLove(false);
							ArrayList<FriendBean> loveUsers = friendSpeakBean.getLoveUsers();
							// Keeps the last index whose ID matches, so at most one matching entry
							// is removed.
							for (int i = 0; i < loveUsers.size(); i++) {
								if (loveUsers.get(i).getId().equals(userID)) {
									pos = i;
								}
							}
							if (pos >= 0) {
								loveUsers.remove(pos);
							}
							flist.get(position).setLoveUsers(loveUsers);
							friendSpeakBean.setLoveUsers(loveUsers);
							
							// Measured before refleshLove can hide or shorten the liker line.
							int oldHeight = getListHeight(holder.ll_rootView);
							
							refleshLove(friendSpeakBean, holder, position);
							setReplyLoveState(holder);
							if (loveCount == 0 && holder.lv_replay_list.getVisibility() == View.VISIBLE) {
								ViewGroup.LayoutParams lParams = holder.lv_replay_list.getLayoutParams();
								lParams.height = lParams.height + 
										DensityUtil.dip2px(mContext, 0);
								holder.lv_replay_list.setLayoutParams(lParams);
							}
							setListHeight(holder.ll_rootView, oldHeight);
							
							holder.iv_love.setSelected(false);
						}
						else 
						{
							// Liking adds the user locally with a display name built from the
							// stored nickname.
							Map<String, String> params = new HashMap<String, String>();
							params.put("talkID", friendSpeakBean.getTalkID());
							String username = SharedUtil.getNickName(mContext);
							if (ToolsUtil.checkMobile(username))
							{
								// A nickname that is a mobile number keeps its first 3 and last 4
								// characters: "13812345678" becomes "138****5678".
								username = username.substring(0, 3) + "****" + username.substring(7);
							}
							
							// Without a stored ID the fallback ID is sent and the guest label is
							// shown as the liker name.
							if (userID == null || userID.equals("")) {
								userID = "10009";
								username = "游客";
							}
							params.put("userID", userID);
							params.put("token", MD5Util.md5To32("AddGood_"+userID+"_YOUR_TOKEN_SALT"));
							SCApplication.mQueue.add(new PostResquest(params, Method.POST, URL.AddGood, new Listener<String>() {
								
								@Override
								public void onResponse(String arg0) {
								}
							}, null));
							int loveCount = friendSpeakBean.getLoveCount();
							int good = friendSpeakBean.getGood();
							++loveCount;
							++good;
							flist.get(position).setLoveCount(loveCount);
							flist.get(position).setGood(good);
							friendSpeakBean.setLoveCount(loveCount);
							friendSpeakBean.setGood(good);
							flist.get(position).setLove(true);
							friendSpeakBean.setLove(true);
							ArrayList<FriendBean> loveUsers = friendSpeakBean.getLoveUsers();
							// The new liker is appended, so refleshLove lists them after the
							// earlier ones and shows them only when the list has at most three
							// entries.
							FriendBean friendBean = new FriendBean();
							friendBean.setId(userID);
							friendBean.setName(username);
							loveUsers.add(friendBean);
							flist.get(position).setLoveUsers(loveUsers);
							friendSpeakBean.setLoveUsers(loveUsers);
							
							int oldHeight = getListHeight(holder.ll_rootView);
							
							refleshLove(friendSpeakBean, holder, position);
							setReplyLoveState(holder);
							if (loveCount == 1 && holder.lv_replay_list.getVisibility() == View.VISIBLE) {
								ViewGroup.LayoutParams lParams = holder.lv_replay_list.getLayoutParams();
								lParams.height = lParams.height - 
										DensityUtil.dip2px(mContext, 0);
								holder.lv_replay_list.setLayoutParams(lParams);
							}
							setListHeight(holder.ll_rootView, oldHeight);
							
							holder.iv_love.setSelected(true);
						}
					}
				});
				
				// Toggles the question list under the quote. Opening sets the quote text to the
				// first question's paper, builds a QuestionAdapter, sizes the list and flips the
				// arrow. Closing restores the quote through showQuote.
				holder.tv_question_content.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) {
						if (holder.questionBeanList !=null && holder.questionBeanList.size() >0 )
						{
							int oldHeight = getListHeight(holder.ll_rootView);
							
							holder.tv_question_content.setText(holder.questionBeanList.get(0).getPaper());
							if (holder.lv_questionlist.getVisibility() == View.GONE) {
								QuestionAdapter questionAdapter = new QuestionAdapter(mContext,holder.questionBeanList,holder.ll_rootView);
								holder.lv_questionlist.setFocusable(false);
								holder.lv_questionlist.setAdapter(questionAdapter);
								// The list is given an explicit height from its measured items so
								// it shows every question inside the outer row.
								setQuestionListHeight(holder.lv_questionlist,questionAdapter);
								holder.lv_questionlist.setVisibility(View.VISIBLE);
								holder.iv_switch_quotes.setBackgroundResource(R.drawable.ic_comment_up);
								setListHeight(holder.ll_rootView, oldHeight);
							}
							else {
								// Closing only happens while the switch arrow is visible, which
								// showQuote ensures.
								if (holder.iv_switch_quotes.getVisibility() == View.VISIBLE) {
									showQuote(holder);
									holder.lv_questionlist.setVisibility(View.GONE);
									holder.iv_switch_quotes.setBackgroundResource(R.drawable.ic_comment_down);
									setListHeight(holder.ll_rootView, oldHeight);
								}
							}
						}
					}
				});
				// The switch area reuses the quote text's click handler, so both toggle the same
				// list.
				holder.ll_switch_quotes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						holder.tv_question_content.performClick();
					}
				});
				holder.iv_delete.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// Checked again so a click on a hidden icon does nothing.
						if (holder.iv_delete.getVisibility() == View.VISIBLE)
						{
							// The dialog goes into the shared alert field so the inner click can
							// dismiss it before the delete request starts.
							alert = DialogUtil.showOption(mContext, "删 除", new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									alert.dismiss();
									deleteTalk(holder, friendSpeakBean, position);
								}
							});
						}
					}
				});
				
				holder.iv_button.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) {
						friendSpeakListener.onCommentBtnClick(holder, friendSpeakBean, position);
					}
				});
				
				holder.tv_friendname.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) {
						OpenUserDetail(friendSpeakBean.getUserID(),friendSpeakBean.getUserHead());
					}
				});
				
				// Opens the preview on all of the post's images, using part 0 of each entry; this
				// position parameter is the tapped grid cell, not the row.
				holder.tablegrid.setOnItemClickListener(new OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ArrayList<String> images = friendSpeakBean.getImages();
				        Intent intent = new Intent();
				        intent.setClass(mContext, ImagePreviewActivity.class);
				        ArrayList<String> doubles = new ArrayList<>();
				        for (String image : images) {
				        	String[] imagess = image.split(",");
				        	doubles.add(imagess[0]);
				        }
				        intent.putExtra("list", doubles);
				        intent.putExtra("position", position);
				        mContext.startActivity(intent);
				        mContext.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				        
					}
				});
				// Previews only the first image, using part 0 even though the thumbnail shows part
				// 1.
				holder.iv_pic_single.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						String[] imagess = friendSpeakBean.getImages().get(0).split(",");
				        Intent intent = new Intent();
				        intent.setClass(mContext, ImagePreviewActivity.class);
				        ArrayList<String> singleUrl = new ArrayList<>();
				        singleUrl.add(imagess[0]);
				        intent.putExtra("list", singleUrl);
				        intent.putExtra("position", 0);
				        mContext.startActivity(intent);
				        mContext.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					}
				});
				// Passes the shared article's cutOut to the host, which opens the article.
				holder.ll_wenzhang.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) {
						String cutOut = friendSpeakBean.getCutOut();
						//打开文章分享的内容页
						friendSpeakListener.openShareArticle(cutOut);
					}
				});
				
				// Marks the bean as bound once the whole bind has run without an exception.
				friendSpeakBean.setIsreflesh(true);
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Shows the quote switch and fills the quote text from the questions. With one question its
	 * content is used; with several, every question flagged as feedback is written in turn, so the
	 * last flagged one stays. An empty list only shows the switch.
	 */
	protected void showQuote(ViewHolder holder)
	{
		holder.iv_switch_quotes.setVisibility(View.VISIBLE);
		holder.ll_switch_quotes.setVisibility(View.VISIBLE);
		if (holder.questionBeanList.size() == 1) {
			String questionContent = holder.questionBeanList.get(0).getQuestionContent();
			StringBuilder contentBuilder = new StringBuilder(questionContent);
			// Each removeImg call deletes at least the "<img" it found, so the loop ends; images
			// are stripped because the quote line shows text only.
			while (contentBuilder.indexOf("<img") != -1) {
				contentBuilder = removeImg(contentBuilder);
			}
			holder.tv_question_content.setText(Html.fromHtml(contentBuilder.toString()));
		}
		
		if(holder.questionBeanList.size() > 1) {
			for (QuestionBean questionBean : holder.questionBeanList) {
				if (questionBean.isIsFeedback()) {
					String questionContent = questionBean.getQuestionContent();
					StringBuilder contentBuilder = new StringBuilder(questionContent);
					while (contentBuilder.indexOf("<img") != -1) {
						contentBuilder = removeImg(contentBuilder);
					}
					holder.tv_question_content.setText(Html.fromHtml(contentBuilder.toString()));
				}
			}
		}
	}

	/**
	 * Deletes from the first "<img" through the next ">" or to the end when no ">" follows: "a<img
	 * src=x>b" becomes "ab". The caller must check that "<img" is present first.
	 */
	protected StringBuilder removeImg(StringBuilder sb) {
		int start = sb.indexOf("<img");
		int end = sb.indexOf(">", start);
		sb.delete(start, end == -1 ? sb.length() : end + 1);
		return sb;
	}

	/**
	 * Sends the delete request for the post. On a result of "1" the bean is flagged deleted and
	 * the host's onCommentDelete removes the row; other results and network errors show a failure
	 * toast and change nothing.
	 */
	private void deleteTalk(final ViewHolder holder, final FriendSpeakBean friendSpeakBean , final int position) 
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("talkID", friendSpeakBean.getTalkID());
		params.put("userID", userID);
		params.put("token", MD5Util.md5To32("DeleteTalk_"+userID+"_YOUR_TOKEN_SALT"));
		SCApplication.mQueue.add(new PostResquest(params, Method.POST, URL.DeleteTalk, new Listener<String>() {
			
			@Override
			public void onResponse(String arg0) {
				// result is null or its first field is not "1" for any failure the parser reports.
				String[] result = ParserJson.getCreateGroupResult(NetUtil.JSONTokener(arg0));
				if (result == null || !"1".equals(result[0])) {
					DialogUtil.showToast(mContext, "删除失败");
					return;
				}
				flist.get(position).setDelete(true);
				DialogUtil.showToast(mContext, "已删除");
				friendSpeakListener.onCommentDelete(position);
			}
		}, new ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				DialogUtil.showToast(mContext, "删除失败");
			}
		}));
	}
	
	/**
	 * Sets the divider and shared container from the visibility of the liker line and reply list:
	 * the divider shows only when both are visible, and the container hides only when both are
	 * GONE. INVISIBLE views match no branch and leave the state unchanged.
	 */
	public void setReplyLoveState(ViewHolder holder) {
		if (holder.ll_love_users.getVisibility() == View.VISIBLE && holder.lv_replay_list.getVisibility() == View.VISIBLE) {
			holder.middle_line.setVisibility(View.VISIBLE);
			holder.ll_love_replay.setVisibility(View.VISIBLE);
			holder.lv_replay_list.setPadding(0, 0, 0, 0);
		}
		if (holder.ll_love_users.getVisibility() == View.VISIBLE && holder.lv_replay_list.getVisibility() == View.GONE) {
			holder.middle_line.setVisibility(View.GONE);
			holder.ll_love_replay.setVisibility(View.VISIBLE);
			holder.lv_replay_list.setPadding(0, 0, 0, 0);
		}
		if (holder.ll_love_users.getVisibility() == View.GONE && holder.lv_replay_list.getVisibility() == View.VISIBLE) {
			holder.ll_love_replay.setVisibility(View.VISIBLE);
			holder.middle_line.setVisibility(View.GONE);
			holder.lv_replay_list.setPadding(0, 0, 0, 0);
		}
		if (holder.ll_love_users.getVisibility() == View.GONE && holder.lv_replay_list.getVisibility() == View.GONE) {
			holder.middle_line.setVisibility(View.GONE);
			holder.ll_love_replay.setVisibility(View.GONE);
			holder.lv_replay_list.setPadding(0, 0, 0, 0);
		}
	}
	
	/**
	 * Lists the replies of one post inside its row. rootHolder, fBean and location identify the
	 * parent row, so deletes and reply clicks can update it and tell the host which post they
	 * belong to.
	 */
	public class ReplyAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private ArrayList<ReplyBean> mlist;
		private int white;
		private int yellow;
		private FriendSpeakAdapter.ViewHolder rootHolder;
		private FriendSpeakBean fBean;
		private int location;
		
		public ReplyAdapter(Context context, ArrayList<ReplyBean> mlist, FriendSpeakAdapter.ViewHolder rootHolder,FriendSpeakBean fBean, int location) 
		{
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mlist = mlist;
			this.white = context.getResources().getColor(R.color.white);
			this.yellow = context.getResources().getColor(R.color.yellow_reply);
			this.rootHolder = rootHolder;
			this.fBean = fBean;
			this.location = location;
		}
		@Override
		public int getCount() {
			return this.mlist == null ? 0 : mlist.size();
		}

		@Override
		public Object getItem(int i) {
			return this.mlist.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * Rebuilds each reply row as one span text: the coloured name part, an optional official
		 * badge, emoji images and a clickable nickname, followed by the image layout and the click
		 * handlers.
		 */
		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) 
		{
			ViewHolder holder = null;
			
			if (view == null) 
			{
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.reply_info_test, null);
				holder.user_head = (ImageView) view.findViewById(R.id.user_head);
				holder.tv_friendname = (TextView) view.findViewById(R.id.tv_friendname);
				holder.tv_talkTime = (TextView) view.findViewById(R.id.tv_talkTime);
				holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
				holder.tv_sc_msg1 = (TextView) view.findViewById(R.id.tv_sc_msg1);
				holder.tv_sc_msg2 = (TextView) view.findViewById(R.id.tv_sc_msg2);
				holder.iv_pic_single = (ImageView) view.findViewById(R.id.iv_pic_single);
				holder.linearLayout_gridtableLayout = (LinearLayout) view.findViewById(R.id.linearLayout_gridtableLayout);
				holder.tablegrid = (GridView) view.findViewById(R.id.tablegrid);
				holder.fl_pic_list = (FrameLayout) view.findViewById(R.id.fl_pic_list);
				holder.ll_rootView = (LinearLayout) view.findViewById(R.id.ll_rootView);
				view.setTag(holder);
			}
			else {holder = (ViewHolder) view.getTag();}
			
			final ReplyBean replyBean = mlist.get(position);
			if (replyBean != null && !replyBean.equals("")) 
			{
				String content;
				String sContent = "";
				
				final ViewHolder rowHolder = holder;
				holder.tv_content.setOnLongClickListener(new View.OnLongClickListener() 
				{
					@Override
					public boolean onLongClick(View v) {
						onTextLongClick(rowHolder.tv_content);
						return false;
					}
				});
				// Type "0" is a plain reply ("Name："), type "1" answers someone ("Name回复To：");
				// other types get no prefix. sContent is the plain text and content the HTML
				// carrying the same characters.
				if (replyBean.getReplyType().equals("0")) {
					sContent = replyBean.getNickName()+"：";
					content = "<font color=#ce8d8d>"+replyBean.getNickName()+"</font><font color=#ce8d8d>：</font>";
				}
				else if(replyBean.getReplyType().equals("1")) {
					sContent = replyBean.getNickName()+"回复"+replyBean.getToNickName()+"：";
					content = "<font color=#ce8d8d>"+replyBean.getNickName()+"</font><font color=#333333>回复</font><font color=#ce8d8d>"+replyBean.getToNickName()+"</font><font color=#ce8d8d>：</font>" ;
				}
				else
					content = "";
				//官方用户的回复替换昵称
				if (replyBean.getReplyUserType().equals("0"))
				{
					holder.tv_sc_msg1.setVisibility(View.GONE);
					holder.tv_sc_msg2.setVisibility(View.GONE);
				}
				else if (replyBean.getReplyUserType().equals("1"))
				{
					// Official replies swap the nickname for a fixed label ending in a space;
					// String.replace changes every occurrence in both strings.
					sContent = sContent.replace(replyBean.getNickName(), "示例官方 ");
					content = content.replace("<font color=#ce8d8d>"+replyBean.getNickName()+"</font>", "<font color=#ff3e3e>示例官方 </font>");
					holder.tv_sc_msg1.setVisibility(View.GONE);
					holder.tv_sc_msg2.setVisibility(View.GONE);
				}
				
				
				// After Html.fromHtml the visible text equals sContent plus the reply, so offsets
				// found in sContent line up with positions in the spannable.
				content = content+"<font color=#333333>"+replyBean.getReplyContent()+"</font>";
				
				SpannableString spannableString = new SpannableString(Html.fromHtml(content));

		        //检查所有表情，设置表情
                for (Map.Entry<Pattern, Integer> entry : SmileUtils.emoticons2.entrySet()) {
                    // For each match, image spans that lie fully inside it are removed and a new
                    // one is set; a span reaching outside the match blocks the new span, so
                    // overlapping patterns never stack images.
                    Matcher matcher = entry.getKey().matcher(spannableString);
                    while (matcher.find()) {
                        boolean allowAdd = true;
                        //移除该区域内已有的表情；若有表情超出该区域则不再添加
                        for (MyImageSpan span : spannableString.getSpans(matcher.start(), matcher.end(), MyImageSpan.class)) {
                            if (spannableString.getSpanStart(span) >= matcher.start()
                                    && spannableString.getSpanEnd(span) <= matcher.end()) {
                                spannableString.removeSpan(span);
                            } else {
                                allowAdd = false;
                                break;
                            }
                        }
                        if (allowAdd) {
                        	spannableString.setSpan(new MyImageSpan(mContext, entry.getValue(),
                                            13), matcher.start(), matcher.end(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
                //官方用户的回复
				if (replyBean.getReplyUserType().equals("1") && sContent.contains("示例官方 "))
				{
					//设置官方标识图片
					Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_official);
					drawable.setBounds(0, 0, DensityUtil.dip2px(mContext, 26),DensityUtil.dip2px(mContext, 14));
					MyImageSpan comSpan = new MyImageSpan(drawable);
					// The label is four characters followed by a space, so index 4 is that space
					// and the badge is drawn there; this holds because the label starts the text
					// for reply types "0" and "1".
					spannableString.setSpan(comSpan, 4, 5,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//替换掉空格
				}
		        
				// Official replies usually fail this test because their nickname was replaced, so
				// only ordinary names become clickable.
				if (sContent.contains(replyBean.getNickName())) {
					ClickableSpan clickableSpan = new ClickableSpan()
					{
						@Override
						public void onClick(View widget) {
							OpenUserDetail(replyBean.getUserID(), replyBean.getUserHead());
						}
						@Override
						public void updateDrawState(TextPaint ds) 
						{
						    super.updateDrawState(ds);
							if ("1".equals(replyBean.getReplyUserType()))
							{
								ds.setColor(Color.parseColor("#ff3e3e"));	
							}
							else
							{
								ds.setColor(Color.parseColor("#ce8d8d"));
							}
						    ds.setUnderlineText(false);
						    ds.clearShadowLayer();
						}
					};
					int myNicknameStart=sContent.indexOf(replyBean.getNickName());
					// indexOf returns the first occurrence, which is the author's name at the
					// start of the text.
					spannableString.setSpan(clickableSpan, myNicknameStart, myNicknameStart+replyBean.getNickName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				holder.tv_content.setText(spannableString);
				// LinkMovementMethod is required for ClickableSpan taps to reach onClick.
				holder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
				holder.tv_talkTime.setText(replyBean.getReplyTimeString());
				// The usable width is the screen minus 102 dp, split into three boxes after 15 dp
				// of gaps: at 1080 px and density 3, (1080 - 306 - 45) / 3 = 243.
				int screemWidth = dm.widthPixels - DensityUtil.dip2px(mContext, 102);
				int boxSize = (screemWidth - DensityUtil.dip2px(mContext, 15))/3;
				
				int pics = replyBean.getImages().size();
				
				if (pics == 0) 
				{
					holder.iv_pic_single.setVisibility(View.GONE);
					holder.fl_pic_list.setVisibility(View.GONE);
				}
				else if (pics == 1) 
				{
					holder.iv_pic_single.setVisibility(View.VISIBLE);
					holder.fl_pic_list.setVisibility(View.GONE);
					String[] imagess = replyBean.getImages().get(0).split(",");
					// A single image is sized from the width and height in its part-1 file name
					// before loading.
					setImageSize(imagess[1], holder.iv_pic_single);
					mImageLoader.displayImage(imagess[1], holder.iv_pic_single,options2);
				}
				else 
				{
					// Four images use a 2 x 2 grid two boxes plus 5 dp wide and tall; other counts
					// use 3 columns.
					if (pics == 4)
					{
						holder.iv_pic_single.setVisibility(View.GONE);
						holder.fl_pic_list.setVisibility(View.VISIBLE);
						int grideWidth = boxSize*2 + DensityUtil.dip2px(mContext, 5);
						int gridHeight = boxSize*2 + DensityUtil.dip2px(mContext, 5);
						
						holder.linearLayout_gridtableLayout.setLayoutParams(new FrameLayout.LayoutParams(grideWidth, gridHeight));
						holder.tablegrid.setNumColumns(2);
						holder.tablegrid.setColumnWidth(boxSize);
						PicAdapter tableAdapter = new PicAdapter(mContext, replyBean.getImages(), boxSize);
						holder.tablegrid.setAdapter(tableAdapter);
					}else {
						holder.iv_pic_single.setVisibility(View.GONE);
						holder.fl_pic_list.setVisibility(View.VISIBLE);
						
						// Rows round up: 5 images give (5 - 1) / 3 + 1 = 2. Width adds one 5 dp
						// gap for up to 2 images, two otherwise; height adds (rows + 1) x 5 raw
						// pixels.
						int rows = (pics-1)/3+1;
						int grideWidth = boxSize*3 + DensityUtil.dip2px(mContext, 5)*(pics<=2?1:2);
						int gridHeight = boxSize*rows + (rows+1)*5;
						
						holder.linearLayout_gridtableLayout.setLayoutParams(new FrameLayout.LayoutParams(grideWidth, gridHeight));
						holder.tablegrid.setNumColumns(3);
						holder.tablegrid.setColumnWidth(boxSize);
						PicAdapter tableAdapter = new PicAdapter(mContext, replyBean.getImages(), boxSize);
						holder.tablegrid.setAdapter(tableAdapter);
					}
				}
				
				// Opens the preview on all of the reply's images at the tapped cell, using part 0
				// of each entry.
				holder.tablegrid.setOnItemClickListener(new OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ArrayList<String> images = replyBean.getImages();
				        Intent intent = new Intent();
				        intent.setClass(mContext, ImagePreviewActivity.class);
				        ArrayList<String> doubles = new ArrayList<>();
				        for (String image : images) {
				        	String[] imagess = image.split(",");
				        	doubles.add(imagess[0]);
				        }
				        intent.putExtra("list", doubles);
				        intent.putExtra("position", position);
				        mContext.startActivity(intent);
				        mContext.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					}
				});
				
				holder.iv_pic_single.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						String[] imagess = replyBean.getImages().get(0).split(",");
				        Intent intent = new Intent();
				        intent.setClass(mContext, ImagePreviewActivity.class);
				        ArrayList<String> singleUrl = new ArrayList<>();
				        singleUrl.add(imagess[0]);
				        intent.putExtra("list", singleUrl);
				        intent.putExtra("position", 0);
				        mContext.startActivity(intent);
				        mContext.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					}
				});
				
				// Avatar and name taps are handled only for replies from ordinary users, type "0".
				holder.user_head.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) {
						//仅普通用户响应点击
						if (replyBean.getReplyUserType().equals("0"))
						{
							OpenUserDetail(replyBean.getUserID(),replyBean.getUserHead());
						}
					}
				});
				holder.tv_friendname.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) {
						//仅普通用户响应点击
						if (replyBean.getReplyUserType().equals("0"))
						{
							OpenUserDetail(replyBean.getUserID(),replyBean.getUserHead());
						}
					}
				});
				
				// A tap on the reply text acts like a tap on the whole reply row.
				holder.tv_content.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) {
						rowHolder.ll_rootView.performClick();
					}
				});
				holder.ll_rootView.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// Compared with the stored ID so that only the reply's author is offered
						// deletion; other users trigger the host's reply callback.
						String friendId = SharedUtil.getFriendId(mContext);
						if (friendId != null && friendId.equals(replyBean.getUserID())) {
							alert = DialogUtil.showOption(mContext, "删 除", new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									alert.dismiss();
									// The parent row's holder is fetched from the outer list's
									// child at index location, and the bean from flist at the same
									// index.
									deleteReplay((FriendSpeakAdapter.ViewHolder) lv_friendspeak.getChildAt(location).getTag(),
											flist.get(location), position);
								}
							});
						}else {
							friendSpeakListener.onReplyClick(replyBean, rowHolder, location, fBean);
						}
					}
				});
			}
			
			return view;
		}

		/**
		 * Deletes the reply at index position of this adapter's list. The token is upper-cased
		 * here, unlike the post requests. On success the reply is removed from the parent bean and
		 * the reply list is rebuilt or hidden, then the divider and outer height are updated.
		 */
		private void deleteReplay(final FriendSpeakAdapter.ViewHolder holder,final FriendSpeakBean fBean, final int position) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("replyID", mlist.get(position).getID());
			params.put("userID", mlist.get(position).getUserID());
			params.put("token", MD5Util.md5To32("DeleteReply_"+mlist.get(position).getUserID()+"_YOUR_TOKEN_SALT").toUpperCase());
			PostResquest.LogURL("接口", URL.DeleteReply, params, "删除回复");
			
			SCApplication.mQueue.add(new PostResquest(params, Method.POST, URL.DeleteReply, new Listener<String>() {
				
				@Override
				public void onResponse(String arg0) {
					String[] result = ParserJson.getCreateGroupResult(NetUtil.JSONTokener(arg0));
					if (result == null || !"1".equals(result[0])) {
						DialogUtil.showToast(mContext, "删除失败");
						return;
					}
					// Measured before the reply list changes so setListHeight applies only the
					// height difference.
					int oldHeight = getListHeight(holder.ll_rootView);
					ArrayList<ReplyBean> replies = fBean.getReplies();
					replies.remove(position);
					
					if (replies != null && replies.size() > 0) 
					{
						holder.lv_replay_list.setVisibility(View.VISIBLE);
						ReplyAdapter replyAdapter = new ReplyAdapter(mContext, replies, holder, fBean,location);
						holder.lv_replay_list.setAdapter(replyAdapter);
					}
					else
					{
						holder.lv_replay_list.setVisibility(View.GONE);
					}
					setReplyLoveState(holder);
					setListHeight(holder.ll_rootView, oldHeight);
					
					DialogUtil.showToast(mContext, "已删除");
				}
			}, new ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError arg0) {
					DialogUtil.showToast(mContext, "删除失败");
				}
			}));
		}

		/**
		 * Views of one reply row; tv_content is public so host code given this holder can reach
		 * the reply text.
		 */
		public class ViewHolder
		{
			ImageView user_head;
			TextView tv_friendname;
			TextView tv_talkTime;
			public TextView tv_content;
			TextView tv_sc_msg1;
			TextView tv_sc_msg2;
			ImageView iv_pic_single;
			LinearLayout linearLayout_gridtableLayout;
			FrameLayout fl_pic_list;
			GridView tablegrid;
			LinearLayout ll_rootView;
		}
		
	}
	
	/**
	 * Lists quoted questions with their standard answers and answer options. ll_rootView is the
	 * parent post's root, measured before and after a late image redraws a question so the outer
	 * list grows by the difference.
	 */
	public class QuestionAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private ArrayList<QuestionBean> mlist;
		private int grey;
		private int yellow;
		private View ll_rootView;
		
		public QuestionAdapter(Context context, ArrayList<QuestionBean> mlist,LinearLayout ll_rootView){
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mlist = mlist;
			this.ll_rootView = ll_rootView;
			this.grey = context.getResources().getColor(R.color.pdf_list_item_bg);
			this.yellow = context.getResources().getColor(R.color.question_reply);
		}
		
		@Override
		public int getCount() {
			return this.mlist == null ? 0 : mlist.size();
		}
	
		@Override
		public Object getItem(int i) {
			return this.mlist.get(i);
		}
	
		@Override
		public long getItemId(int i) {
			return i;
		}
	
		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) 
		{
			final ViewHolder holder;
			
			if (view != null) 
			{
				// 已有的条目直接复用，不重新绑定数据
				holder = (ViewHolder) view.getTag();
				return view;
			}
			else 
			{
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.question_info_book_info, null);
				holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
				holder.lv_answer_list = (ListView) view.findViewById(R.id.lv_answer_list);
				holder.ll_answer = (LinearLayout) view.findViewById(R.id.ll_answer);
				holder.ll_rootView = (LinearLayout) view.findViewById(R.id.ll_rootView);
				holder.tv_answer = (TextView) view.findViewById(R.id.tv_answer);
				holder.tv_analysis = (TextView) view.findViewById(R.id.tv_analysis);
				holder.tv_analysis_top = (TextView) view.findViewById(R.id.tv_analysis_top);
				holder.iv_feedback_answer = (ImageView) view.findViewById(R.id.iv_feedback_answer);
				holder.tv_question_reply = (TextView) view.findViewById(R.id.tv_question_reply);
				view.setTag(holder);
			}
			
			final QuestionBean questionrBean = mlist.get(position);
			if (questionrBean != null) 
			{
				holder.tv_analysis_top.setVisibility(View.GONE);
				holder.tv_analysis.setVisibility(View.GONE);
				// The first question has no number and later ones are prefixed with their
				// position: position 2 gives "2." before the text.
				final String questionContent = (position==0?"":position+".")+questionrBean.getQuestionContent();
				// Returns the cached bitmap scaled by getDrawable, or starts a download and
				// returns a 64 x 64 placeholder. Unlike the answer getters, a cached placeholder
				// counts as a miss here, so each render while pending starts another request.
				mImageGetter = new Html.ImageGetter() 
				{
					@Override
					public Drawable getDrawable(final String source) 
					{
						Bitmap bitmap = ImageMap.get(source);
						if (bitmap == null || bitmap == imagebip)
						{
							ImageMap.put(source, imagebip);
							// Max width and height 0 ask Volley for the image at full size,
							// decoded as RGB_565; errors are ignored, so a failed URL keeps the
							// placeholder.
							SCApplication.mQueue.add(new ImageRequest(source, new Listener<Bitmap>() 
							{
								@Override
								public void onResponse(Bitmap bitmap) 
								{
		 							if (bitmap != null)
									{
		 								ImageMap.put(source, bitmap);
										int initHeight = getListHeight(ll_rootView);
										// Re-rendering the text calls the getter again, which now
										// finds the real bitmap in the cache.
										holder.tv_content.setText(Html.fromHtml(questionContent, mImageGetter, null));
										setListHeight(ll_rootView, initHeight);
									}
								}
							}, 0, 0, Config.RGB_565, new Response.ErrorListener() 
							{
								@Override
								public void onErrorResponse(VolleyError error) {}
							}));
							BitmapDrawable drawable = new BitmapDrawable(imagebip);
							drawable.setBounds(0, 0, 64, 64);
							return drawable;
						}
						
						// Qualified with the outer instance to reach FriendSpeakAdapter's private
						// getDrawable helper.
						return FriendSpeakAdapter.this.getDrawable(bitmap);
					}
				};
				holder.tv_content.setText(Html.fromHtml(questionContent,mImageGetter, null));
				holder.tv_content.setFocusable(false);
				
				final String standardAnswer = questionrBean.getStandardAnswer();
				if (TextUtils.isEmpty(standardAnswer))
				{
					holder.ll_answer.setVisibility(View.GONE);
				}else{
					holder.ll_answer.setVisibility(View.VISIBLE);
					// The same cache scheme as the question getter, but a placeholder entry counts
					// as a hit, so each URL is requested once.
					mImageGetter2 = new Html.ImageGetter() 
					{
						@Override
						public Drawable getDrawable(final String source) 
						{
							Bitmap bitmap = ImageMap.get(source);
							if (bitmap == null)
							{
								ImageMap.put(source, imagebip);
								SCApplication.mQueue.add(new ImageRequest(source, new Listener<Bitmap>() 
								{
									@Override
									public void onResponse(Bitmap bitmap) 
									{
			 							if (bitmap != null)
										{
											ImageMap.put(source, bitmap);
											
											int initHeight = getListHeight(ll_rootView);
											
											holder.tv_answer.setText(Html.fromHtml("正确答案："+standardAnswer, mImageGetter2, null));
											
											setListHeight(ll_rootView, initHeight);
										}
									}
								}, 0, 0, Config.RGB_565, new Response.ErrorListener() 
								{
									@Override
									public void onErrorResponse(VolleyError error) {}
								}));
								BitmapDrawable drawable = new BitmapDrawable(imagebip);
								drawable.setBounds(0, 0, 64, 64);
								return drawable;
							}
							return FriendSpeakAdapter.this.getDrawable(bitmap);
						}
					};
					
					holder.tv_answer.setText(Html.fromHtml("正确答案："+standardAnswer, mImageGetter2,null));
				}
				
				if (questionrBean.isHasSelectAnswer())
				{
					holder.lv_answer_list.setVisibility(View.VISIBLE);
					// The option list is given an explicit height from its measured items so every
					// option shows inside the question row.
					AnswerAdapter answerAdapter = new AnswerAdapter(mContext, questionrBean.getSelectAnswer(),holder.ll_rootView);
					holder.lv_answer_list.setAdapter(answerAdapter);
					setAnswerListHeight(holder.lv_answer_list, answerAdapter);
				}
				else
				{
					holder.lv_answer_list.setVisibility(View.GONE);
				}
				
				// The feedback highlight and badge appear only when several questions are quoted;
				// a single question always gets the grey background.
				if (questionrBean.isIsFeedback() && mlist.size() > 1) {
					holder.ll_rootView.setBackgroundColor(yellow);
					holder.iv_feedback_answer.setVisibility(View.VISIBLE);
					holder.tv_question_reply.setVisibility(View.GONE);
				}else {
					holder.ll_rootView.setBackgroundColor(grey);
					holder.iv_feedback_answer.setVisibility(View.GONE);
					holder.iv_feedback_answer.setVisibility(View.GONE);
					holder.tv_question_reply.setVisibility(View.GONE);
				}
			}
			return view;
		}
		
		class ViewHolder
		{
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
	 * Lists answer options, each a String array whose first two entries are shown as "label.text":
	 * {"A", "x"} gives "A.x". Inline images use the shared cache, and ll_rootView is the parent
	 * post's root resized when one arrives.
	 */
	public class AnswerAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private ArrayList<String[]> mlist;
		private View ll_rootView;
		
		public AnswerAdapter(Context context, ArrayList<String[]> mlist,LinearLayout ll_rootView){
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mlist = mlist;
			this.ll_rootView = ll_rootView;
		}
		
		@Override
		public int getCount() {
			return this.mlist == null ? 0 : mlist.size();
		}
	
		@Override
		public Object getItem(int i) {
			return this.mlist.get(i);
		}
	
		@Override
		public long getItemId(int i) {
			return i;
		}
	
		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) 
		{
			final ViewHolder holder;
			
			if (view != null) 
			{
				// 已有的条目直接复用，不重新绑定数据
				holder = (ViewHolder) view.getTag();
				return view;
			}
			else 
			{
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.answer_info, null);
				holder.tv_answer = (TextView) view.findViewById(R.id.tv_answer);
				view.setTag(holder);
			}
			
			final String[] answerContent = mlist.get(position);
			if (answerContent != null) 
			{
				final String str = answerContent[0]+"."+answerContent[1];
				// A cached placeholder counts as a hit, so each image URL is requested only once.
				mImageGetter3 = new Html.ImageGetter() 
				{
					@Override
					public Drawable getDrawable(final String source) 
					{
						Bitmap bitmap = ImageMap.get(source);
						if (bitmap == null) 
						{
							ImageMap.put(source, imagebip);
							SCApplication.mQueue.add(new ImageRequest(source, new Listener<Bitmap>() 
							{
								@Override
								public void onResponse(Bitmap bitmap) 
								{
		 							if (bitmap != null)
									{
		 								ImageMap.put(source, bitmap);
		 								int initHeight = getListHeight(ll_rootView);
										holder.tv_answer.setText(Html.fromHtml(str,mImageGetter3, null));
										setListHeight(ll_rootView, initHeight);
									}
								}
							}, 0, 0, Config.RGB_565, new Response.ErrorListener() 
							{
								@Override
								public void onErrorResponse(VolleyError error) {}
							}));
							BitmapDrawable drawable = new BitmapDrawable(imagebip);
							drawable.setBounds(0, 0, 64, 64);
							return drawable;
						}
						
						return FriendSpeakAdapter.this.getDrawable(bitmap);
					}
				};
				holder.tv_answer.setText(Html.fromHtml(str,mImageGetter3, null));
			}
			return view;
		}
		
		public class ViewHolder
		{
			private TextView tv_answer;
		}
	}
	
    /**
     * Measures at full screen width with unlimited height and returns the natural height, whatever
     * the view's current layout params say.
     */
    public int getListHeight(View view) {
    	view.measure(widthMeasureSpec, 0);
    	return view.getMeasuredHeight();
    }
    
    
    /**
     * Adds the row's height change to the outer list: a list at 2000 px whose row grows from 300
     * to 420 becomes 2120. The list's height has to be a pixel value already, as the ListView
     * overload sets it.
     */
    public void setListHeight(View view, int oldHeight) {
        int newHeight = getListHeight(view);
    	ViewGroup.LayoutParams lParams;
    	if (newHeight != oldHeight) {
    		lParams = lv_friendspeak.getLayoutParams();
    		lParams.height = lParams.height - 
    							oldHeight+newHeight;
    		lv_friendspeak.setLayoutParams(lParams);
    		listHeight = lParams.height;
    	}
    }
    
    /**
     * Sums the heights of freshly built rows from this adapter's getView, adds 46 dp and one
     * divider per row. Three 400 px rows at density 3 with 2 px dividers give 1200 + 138 + 6 =
     * 1344. Building rows here also registers their handlers and marks their beans bound.
     */
    public void setListHeight(ListView listView) {
        int totalHeight = 0;
        
        for (int i = 0; i < getCount(); i++) {
            View listItem = getView(i, null, listView);
            
            if (listItem != null) {
                listItem.measure(widthMeasureSpec, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
        }
        
        totalHeight += DensityUtil.dip2px(mContext, 46);
        
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (getCount()));
        listView.setLayoutParams(params);
		listHeight = params.height;
    }
    
    /**
     * Same as the overload above, but starts at row start, adds blankHeight instead of 46 dp and
     * counts attachSize dividers.
     */
    public void setListHeight(ListView listView, int start, int attachSize, int blankHeight) {
        int totalHeight = 0;
        
        for (int i = start; i < getCount(); i++) {
            View listItem = getView(i, null, listView);
            
            if (listItem != null) {
                listItem.measure(widthMeasureSpec, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
        } 
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + blankHeight + (listView.getDividerHeight() * (attachSize));
        listView.setLayoutParams(params);
		listHeight = params.height;
    }
    
    /**
     * Question rows are measured at screen width minus 115 dp; the list gets the sum plus 14 dp,
     * and the sum without the 14 dp is returned.
     */
    public int setQuestionListHeight(ListView listView, QuestionAdapter questionAdapter) {
    	int totalHeight = 0;
        
        if (questionAdapter != null) {
        	for (int i = 0; i < questionAdapter.getCount(); i++) {
                View listItem = questionAdapter.getView(i, null, listView);
                
                if (listItem != null) {
                	int width = dm.widthPixels - DensityUtil.dip2px(mContext, 115);
                	int widthSpec = View.MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                    listItem.measure(widthSpec, 0);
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
     * Answer rows are measured at screen width minus 122 dp, and the list height is their exact
     * sum.
     */
    private void setAnswerListHeight(ListView listView,AnswerAdapter answerAdapter) {
    	int totalHeight = 0;
    	if (answerAdapter != null) {
    		for (int i = 0; i < answerAdapter.getCount(); i++) {
    			View listItem = answerAdapter.getView(i, null, listView);
    			
    			if (listItem != null) {
    				int width = dm.widthPixels - DensityUtil.dip2px(mContext, 122);
    				int widthSpec = View.MeasureSpec.makeMeasureSpec(width,  MeasureSpec.EXACTLY);
    				listItem.measure(widthSpec, 0);
    				totalHeight += listItem.getMeasuredHeight();
    			}
    		}
    	}
    	ViewGroup.LayoutParams params = listView.getLayoutParams();
    	params.height = totalHeight;
    	listView.setLayoutParams(params);
    }

	/**
	 * Shows the liker line when both the count and the liker list are non-empty, otherwise hides
	 * it. The HTML preStr and plain afterStr are built in step, so offsets found in afterStr fit
	 * the spanned text.
	 */
	private void refleshLove(final FriendSpeakBean friendSpeakBean,final ViewHolder holder, final int position) 
	{
		if (friendSpeakBean.getLoveCount() > 0 && friendSpeakBean.getLoveUsers().size() > 0)
		{
			try 
			{
				holder.ll_love_users.setVisibility(View.VISIBLE);
				ArrayList<FriendBean> loves = friendSpeakBean.getLoveUsers();
				String stringLove="";
				// Over three likes adds a suffix with the total like count.
				if (friendSpeakBean.getGood() > 3) {
					stringLove = "<font color=#666666>"+"等"+friendSpeakBean.getGood()+"人觉得很赞"+"</font>";
				}
				// The leading "i" only reserves the character that the icon ImageSpan replaces at
				// index 0.
				String preStr = "<font color=#ce8d8d>"+"i"+"</font>";
				String afterStr = "i";
				String name;
				
				// At most the first three likers are named; a comma follows each name except the
				// third and the last.
				for (int i = 0; i < (loves.size()<3?loves.size():3); i++) 
				{
					name = loves.get(i).getName();
					if (name != null && !name.equals(""))
					{
						if(ToolsUtil.isMobile(name)){
							// Mobile-number names are masked the same way in both loops so the
							// indexOf search below finds the masked form.
							name = name.substring(0, 3) + "****" + name.substring(7);
						}
						
						if(i == 2 || i == loves.size()-1)
						{
							preStr = preStr + "<font color=#ce8d8d>"+name+"</font>";
							afterStr = afterStr + name;
						}
						else
						{
							preStr = preStr + "<font color=#ce8d8d>"+name+"</font><font color=#ce8d8d>"+","+"</font>";
							afterStr = afterStr + name+",";
						}
					}
				}
				afterStr=afterStr+stringLove;
				preStr=preStr+stringLove;
				SpannableString spanStr = new SpannableString(Html.fromHtml(preStr));
				String id;
				for (int i = 0; i < (loves.size()<3?loves.size():3); i++) 
				{
					id = loves.get(i).getId();
					name = loves.get(i).getName();
					if (name != null && !name.equals(""))
					{
						if (ToolsUtil.isMobile(name)) {
							name = name.substring(0, 3) + "****" + name.substring(7);
						}
						
						final String id2 = id;
						ClickableSpan clickableSpan = new ClickableSpan()
						{
							@Override
							public void onClick(View widget) {
								OpenUserDetail(id2, null);
							}
							@Override
							public void updateDrawState(TextPaint ds) 
							{
							    super.updateDrawState(ds);
								ds.setColor(Color.parseColor("#ce8d8d"));
							    ds.setUnderlineText(false);
							    ds.clearShadowLayer();
							}
						};
						// With likers "A" and "B", afterStr is "iA,B", so A spans 1 to 2 and B
						// spans 3 to 4.
						int myNicknameStart=afterStr.indexOf(name);
						spanStr.setSpan(clickableSpan, myNicknameStart, myNicknameStart+name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					
				}
				final Drawable loved_user = mContext.getResources().getDrawable(R.drawable.ic_loved_users);
				loved_user.setBounds(0, 0, DensityUtil.dip2px(mContext, 16),DensityUtil.dip2px(mContext, 16));
				ImageSpan comSpan = new ImageSpan(loved_user, 0);
				spanStr.setSpan(comSpan, 0, 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//替换掉占位字符i
				holder.tv_love_users.setText(spanStr);
				holder.tv_love_users.setMovementMethod(LinkMovementMethod.getInstance());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			holder.ll_love_users.setVisibility(View.GONE);
		}
    }
	
	public void OpenUserDetail(String uerID,String userHead)
	{
		if (uerID != null) 
		{
			try 
			{
				uerID.equals("0");
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Opens a copy dialog for the given text; choosing it dismisses the dialog through the shared
	 * alert field and puts the text on the clipboard as plain text.
	 */
	public void onTextLongClick(final TextView clickTextView)
	{
        try 
        {
        	alert=DialogUtil.showOption(mContext, "复 制", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alert.dismiss();
					ClipData clip=ClipData.newPlainText("text", clickTextView.getText().toString());
					ClipboardManager clipboardManager=(ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboardManager.setPrimaryClip(clip);
				}
			});
        }
        catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The placeholder is drawn at 64 x 64. A real bitmap takes the screen density, its size goes
	 * through dip2px and it is shrunk to at most the screen width minus 122 dp, keeping
	 * proportions.
	 */
	@NonNull
	private Drawable getDrawable(Bitmap bitmap) {
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		if (bitmap == imagebip) {
			drawable.setBounds(0, 0, 64, 64);
		}else {
			
			drawable.setTargetDensity(mContext.getResources().getDisplayMetrics());
			int x = DensityUtil.dip2px(mContext, drawable.getIntrinsicWidth());
			int y = DensityUtil.dip2px(mContext, drawable.getIntrinsicHeight());
			if (x > dm.widthPixels - DensityUtil.dip2px(mContext, 122)) {
				// At 1080 px and density 3 the limit is 714: a 900 x 300 result becomes 714 x 238.
				y = y*(dm.widthPixels - DensityUtil.dip2px(mContext, 122))/x;
				x = dm.widthPixels - DensityUtil.dip2px(mContext, 122);
			}
			drawable.setBounds(0, 0, x, y);
		}
		return drawable;
	}
	
	/**
	 * Lets the host rebuild a row's reply list, for example after adding a reply, with the same
	 * parent references a bind would use.
	 */
	public void setReplyListAdapter(Activity activity,ArrayList<ReplyBean> mlist, ViewHolder rootHolder,FriendSpeakBean fBean, int location) {
		ReplyAdapter replyAdapter = new ReplyAdapter(activity, mlist,rootHolder, fBean, location);
		rootHolder.lv_replay_list.setAdapter(replyAdapter);
	}
	
	// 从图片地址中解析宽高（形如 xxx_宽_高.jpg），并限制在最小/最大尺寸之间
	private void setImageSize(String imageUrl, ImageView imageView) {
		// For "p_300_600.jpg" parts 1 and 2 give 300 and 600. At density 2 that is 600 x 1200,
		// ratio 0.5; the width cap gives 240 x 480 and the height cap then 180 x 360. URLs without
		// "_" keep their size, and parse errors are printed.
		try {
			if (!imageUrl.contains("_")) {
				return;
			}
			String[] parts = imageUrl.split("_");
			String widthStr = parts[1];
			String heightPart = parts[2];
			String heightStr = heightPart.substring(0, heightPart.indexOf("."));
			float widthValue = Float.parseFloat(widthStr);
			float heightValue = Float.parseFloat(heightStr);
			float width = DensityUtil.dip2px(mContext, widthValue);
			float height = DensityUtil.dip2px(mContext, heightValue);
			float ratio = width / height;
			if (width < imgMinWidth) {
				width = imgMinWidth;
				height = width / ratio;
			}
			if (height < imgMinHeight) {
				height = imgMinHeight;
				width = height * ratio;
			}
			if (width > imgMaxWidth) {
				width = imgMaxWidth;
				height = width / ratio;
			}
			if (height > imgMaxHeight) {
				height = imgMaxHeight;
				width = height * ratio;
			}
			ViewGroup.LayoutParams params = imageView.getLayoutParams();
			params.width = (int) width;
			params.height = (int) height;
			imageView.setLayoutParams(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the single image or the image grid of a post. The box is a third of the screen width
	 * minus 110 dp, and the layout rules match those of ReplyAdapter but use hs_pics.
	 */
	private void showImage(ViewHolder holder, FriendSpeakBean friendSpeakBean) {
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
			// Part 1 of the entry both sizes and loads the single image.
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
				int gridSize = boxSize*2 + DensityUtil.dip2px(mContext, 5);
				
				holder.linearLayout_gridtableLayout.setLayoutParams(new FrameLayout.LayoutParams(gridSize, gridSize));
				holder.tablegrid.setNumColumns(2);
				holder.tablegrid.setColumnWidth(boxSize);
				PicAdapter tableAdapter = new PicAdapter(mContext, friendSpeakBean.getImages(), boxSize);
				holder.tablegrid.setAdapter(tableAdapter);
			}else {
				holder.iv_pic_single.setVisibility(View.GONE);
				holder.hs_pics.setVisibility(View.VISIBLE);
				
				// Rows round up, so 7 images give 3 rows; the height adds (rows + 1) x 5 raw
				// pixels, not dp.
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
	 * Views of one post row plus the question list of the post bound to it; public fields are read
	 * by host code through FriendSpeakListener callbacks.
	 */
	public class ViewHolder
	{
		private CircleImageView user_head;
		private TextView tv_friendname;
		private TextView tv_device;
		private TextView tv_book_msg;
		private TextView tv_content;
		private LinearLayout ll_wenzhang;
		private ImageView iv_wenzhang;
		private TextView tv_wenzhang;
		private ImageView iv_pic_single;
		private FrameLayout hs_pics;
		public ImageView iv_delete;
		private TextView tv_talkTime;
		private TextView tv_cutoff;
		public ImageView iv_button;
		public ImageView iv_love;
		public LinearLayout ll_rootView;
		public LinearLayout ll_love_users;
		public TextView tv_love_users;
		private LinearLayout linearLayout_gridtableLayout;
		private GridView tablegrid;
		public RelativeLayout error_orig_layout;
		public ImageView iv_capture,iv_big;
		public TextView tv_orig_chapname;
		public TextView tv_orig_content;
		public TextView tv_up_down;
		public View middle_line;
		public LinearLayout ll_love_replay;
		public NoScrollListView lv_replay_list;
		public RelativeLayout ll_quote;
		public ImageView iv_switch_quotes;
		public RelativeLayout ll_switch_quotes;
		private TextView tv_question_content;
		private ListView lv_questionlist;
		public ArrayList<QuestionBean> questionBeanList;
	}
	
	/**
	 * Callbacks to the host screen: reply taps, opening a shared article, removing a deleted post,
	 * the comment button and any touch on a row.
	 */
	public interface FriendSpeakListener {
		void onReplyClick(ReplyBean bean, ReplyAdapter.ViewHolder holder, int location, FriendSpeakBean fBean);
		void openShareArticle(String cutOut);
		void onCommentDelete(int position);
		void onCommentBtnClick(ViewHolder holder, FriendSpeakBean friendSpeakBean, int position);
		void onRootViewTouch();
	}
}
