/*
 * Binds each row of a friend feed list to a layout. Rows are read from the hosting
 * XhtmlViewActivity's list, and the row also uses that activity's image loader, screen metrics,
 * article-title map and reply helpers. getView inflates or recycles a row and caches its child
 * views in a ViewHolder. It then builds a header that depends on the talk type: linked product
 * text for error reports, comments and notes, or image layouts for help requests and shares. After
 * that it fills author, time, source, content and vote counts, attaches a nested reply list, and
 * wires taps that open other screens or call back into the activity. Up and down votes change the
 * count and a per-user local flag at once, post to the server through the app's Volley queue, and
 * undo both on a network error.
 */
package com.valteren.reader.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.BookInfoActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.SeeImgActivity;
import com.alrovia.bean.FriendSpeakBean;
import com.alrovia.hudong.PicListActivity;
import com.alrovia.hudong.QuestionDetailActivity;
import com.alrovia.hudong.SingleSpeekActivity;
import com.alrovia.tk.TKDetailActivity;
import com.alrovia.tk.bean.TikuBean;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.valteren.reader.XhtmlViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FriendSpeakAdapter extends BaseAdapter {

	/**
	 * Caches the row's child views, which are looked up once at inflation and stored as the row's
	 * tag, so recycled rows skip findViewById. The whole holder is also handed to ReplyAdapter,
	 * and lv_replay_list is public.
	 */
	public class ViewHolder {
		private ImageView user_head, iv_wenzhang, iv_pic_single;
		private TextView tv_talkTime, tv_wenzhang, tv_friendname, tv_device,
				tv_content, tv_cutoff, tv_book_msg, tv_replay, tv_cai_num,
				tv_ding_num;
		private GridView tablegrid;
		private LinearLayout ll_wenzhang, rl_cai, rl_ding,
				linearLayout_gridtableLayout;
		public ListView lv_replay_list;
		LinearLayout ll_rootView;
		private FrameLayout hs_pics;
	}

	/**
	 * activity and mContext point to the same object passed to the constructor. activity reaches
	 * that screen's fields and helpers, while mContext starts screens, applies transitions and
	 * reads resources.
	 */
	XhtmlViewActivity activity;
	Activity mContext;
	private LayoutInflater inflater;

	/**
	 * Rows are always read from activity.list, not from the list argument, so the activity's
	 * changes to that list appear after the adapter is notified.
	 */
	public FriendSpeakAdapter(final XhtmlViewActivity context,
			ArrayList<FriendSpeakBean> list) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		activity = context;

	}

	@Override
	public int getCount() {
		// A null list counts as zero rows instead of throwing.
		return activity.list == null ? 0 : activity.list.size();
	}

	@Override
	public Object getItem(int position) {
		// There is no bounds check, so position must be a valid index into activity.list.
		return activity.list.get(position);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// The framework's observable throws IllegalArgumentException on a null observer, so a null
		// is ignored here instead of being passed up.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they shift whenever rows are inserted or removed and are not
		// stable.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;
			// A new row is inflated with no parent, each child is looked up once, and the holder
			// is stored as the tag that later recycled calls read back.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.friendspeak_info, null);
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
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The bean is read by position at bind time, and most click handlers below capture
			// this same object.
			final FriendSpeakBean bean = activity.list.get(position);

			if (bean != null) {
				// When a bean reports isIsreflesh(), no binding at all is done, and the new or
				// recycled view is returned as it is.
				if (!bean.isIsreflesh()) {
					// For an error report the article card and images are hidden. Product platform
					// "1" links to BookInfoActivity with a page number. Platform "3" links to
					// TKDetailActivity and also to QuestionDetailActivity. A null talk type or
					// platform throws here and ends in the outer catch.
					if (bean.getTalkType().equals("纠错")) {
						holder.ll_wenzhang.setVisibility(View.GONE);
						holder.iv_pic_single.setVisibility(View.GONE);
						holder.hs_pics.setVisibility(View.GONE);
						if (bean.getProductPlat().equals("1")) {

							// The cut-out text shows only when it is non-null and non-empty.
							// Otherwise it is hidden, so a recycled row does not keep the previous
							// row's text.
							if (bean.getCutOut() != null
									&& !bean.getCutOut().equals("")) {
								holder.tv_cutoff.setVisibility(View.VISIBLE);
								holder.tv_cutoff.setText(bean.getCutOut());
							} else {
								holder.tv_cutoff.setVisibility(View.GONE);
							}

							// htmlText escapes each value before it goes into the font markup, so
							// a name containing < or & is shown as text rather than parsed as a
							// tag.
							holder.tv_book_msg
									.setText(android.text.Html
											.fromHtml("<font color=#"
													+ "cc0000"
													+ ">["
													+ htmlText(bean.getTalkType())
													+ "]&nbsp;&nbsp;</font><font color=#"
													+ "000000"
													+ ">“</font><font color=#"
													+ "0066cc"
													+ ">"
													+ htmlText(bean.getProductName())
													+ "</font><font color=#"
													+ "000000"
													+ ">”&nbsp;&nbsp;的第</font><font color=#"
													+ "cc0000"
													+ ">"
													+ htmlText(bean.getPage())
													+ "</font><font color=#"
													+ "000000"
													+ ">页有问题：</font>"));

							// The same markup is parsed again into a SpannableString so a
							// clickable span can lie over the product name. Html.fromHtml turns
							// each &nbsp; into one character.
							SpannableString spannableString2 = new SpannableString(
									android.text.Html
											.fromHtml("<font color=#"
													+ "cc0000"
													+ ">["
													+ htmlText(bean.getTalkType())
													+ "]&nbsp;&nbsp;</font><font color=#"
													+ "000000"
													+ ">“</font><font color=#"
													+ "0066cc"
													+ ">"
													+ htmlText(bean.getProductName())
													+ "</font><font color=#"
													+ "000000"
													+ ">”&nbsp;&nbsp;的第</font><font color=#"
													+ "cc0000"
													+ ">"
													+ htmlText(bean.getPage())
													+ "</font><font color=#"
													+ "000000"
													+ ">页有问题：</font>"));

							ClickableSpan clickableSpan2 = new ClickableSpan() {
								// 可点击的内容
								@Override
								public void onClick(View widget) {
									// Opens the book detail screen with the product id and an
									// empty name.
									String bookid = bean.getProductID();

									Intent intent = new Intent(mContext,
											BookInfoActivity.class);
									intent.putExtra("id", bookid);
									intent.putExtra("name", "");
									mContext.startActivity(intent);

								}

								@Override
								public void updateDrawState(TextPaint ds) {
									super.updateDrawState(ds);
									ds.setColor(mContext.getResources()
											.getColor(R.color.info_blue));
									ds.setUnderlineText(false);
									ds.clearShadowLayer();
								}
							};
							// Worked trace: "[纠错]" is 4 characters, the two &nbsp; add 2 and the
							// opening quote adds 1, so the product name starts at index 7 and ends
							// at 7 plus its length. Escaped characters decode back, so the length
							// matches the raw name. A null product name throws here.
							spannableString2.setSpan(clickableSpan2, 7,
									bean.getProductName().length() + 7,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							holder.tv_book_msg.setText(spannableString2);
							// LinkMovementMethod is what lets the ClickableSpan receive taps
							// inside the TextView.
							holder.tv_book_msg
									.setMovementMethod(LinkMovementMethod
											.getInstance());

						} else if (bean.getProductPlat().equals("3")) {

							holder.tv_cutoff.setVisibility(View.GONE);

							holder.tv_book_msg
									.setText(android.text.Html
											.fromHtml("<font color=#"
													+ "cc0000"
													+ ">["
													+ htmlText(bean.getTalkType())
													+ "]&nbsp;&nbsp;</font><font color=#"
													+ "000000"
													+ ">“</font><font color=#"
													+ "0066cc"
													+ ">"
													+ htmlText(bean.getProductName())
													+ "</font><font color=#"
													+ "000000"
													+ ">”&nbsp;&nbsp;的试题有问题（</font><font color=#"
													+ "0066cc"
													+ ">查看该试题</font><font color=#"
													+ "000000" + ">）：</font>"));

							// str is the plain text of the header just set, and it is used only to
							// measure where the trailing question link sits.
							String str = holder.tv_book_msg.getText()
									.toString();

							SpannableString spannableString2 = new SpannableString(
									android.text.Html
											.fromHtml("<font color=#"
													+ "cc0000"
													+ ">["
													+ htmlText(bean.getTalkType())
													+ "]&nbsp;&nbsp;</font><font color=#"
													+ "000000"
													+ ">“</font><font color=#"
													+ "0066cc"
													+ ">"
													+ htmlText(bean.getProductName())
													+ "</font><font color=#"
													+ "000000"
													+ ">”&nbsp;&nbsp;的试题有问题（</font><font color=#"
													+ "0066cc"
													+ ">查看该试题</font><font color=#"
													+ "000000" + ">）：</font>"));

							// cal opens the single question by paper and question ids, while
							// clickableSpan2 opens the question-bank detail for the product.
							ClickableSpan cal = new ClickableSpan() {
								@Override
								public void onClick(View widget) {
									Intent intent = new Intent(mContext,
											QuestionDetailActivity.class);
									intent.putExtra("paperID",
											bean.getPaperID());
									intent.putExtra("questionID",
											bean.getQuestionID());
									mContext.startActivity(intent);
								}

								@Override
								public void updateDrawState(TextPaint ds) {
									super.updateDrawState(ds);
									ds.setColor(mContext.getResources()
											.getColor(R.color.info_blue));
									ds.setUnderlineText(false);
									ds.clearShadowLayer();
								}
							};

							ClickableSpan clickableSpan2 = new ClickableSpan() {
								// 可点击的内容
								@Override
								public void onClick(View widget) {
									String tikuid = bean.getProductID();
									// TKDetailActivity receives a TikuBean that carries only the
									// id, passed in the extras bundle under "tbean" together with
									// isFree false.
									TikuBean tbean = new TikuBean();
									tbean.setId(tikuid);
									Intent intent = new Intent(mContext,
											TKDetailActivity.class);
									Bundle b = new Bundle();
									b.putSerializable("tbean", tbean);
									intent.putExtras(b);
									intent.putExtra("isFree", false);
									mContext.startActivity(intent);

								}

								@Override
								public void updateDrawState(TextPaint ds) {
									super.updateDrawState(ds);
									ds.setColor(mContext.getResources()
											.getColor(R.color.info_blue));
									ds.setUnderlineText(false);
									ds.clearShadowLayer();
								}
							};

							// Worked trace: the text ends with "查看该试题）：", which is 7 characters.
							// So the span from length-7 to length-2 covers the five-character
							// "查看该试题" and leaves out the closing bracket and colon.
							spannableString2.setSpan(cal, str.length() - 7,
									str.length() - 2,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							spannableString2.setSpan(clickableSpan2, 7,
									bean.getProductName().length() + 7,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							holder.tv_book_msg.setText(spannableString2);
							holder.tv_book_msg
									.setMovementMethod(LinkMovementMethod
											.getInstance());

						}
					} else if (bean.getTalkType().equals("评论")) {
						// A comment row has no cut-out and no images. Its header shows only the
						// type and the linked product name.
						holder.ll_wenzhang.setVisibility(View.GONE);
						holder.iv_pic_single.setVisibility(View.GONE);
						holder.hs_pics.setVisibility(View.GONE);

						holder.tv_cutoff.setVisibility(View.GONE);
						holder.tv_book_msg.setText(android.text.Html
								.fromHtml("<font color=#" + "cc0000" + ">["
										+ htmlText(bean.getTalkType())
										+ "]&nbsp;&nbsp;</font><font color=#"
										+ "000000" + ">“</font><font color=#"
										+ "0066cc" + ">"
										+ htmlText(bean.getProductName())
										+ "</font><font color=#" + "000000"
										+ ">”&nbsp;&nbsp;评论说：</font>"));

						SpannableString spannableString2 = new SpannableString(
								android.text.Html
										.fromHtml("<font color=#"
												+ "cc0000"
												+ ">["
												+ htmlText(bean.getTalkType())
												+ "]&nbsp;&nbsp;</font><font color=#"
												+ "000000"
												+ ">“</font><font color=#"
												+ "0066cc"
												+ ">"
												+ htmlText(bean.getProductName())
												+ "</font><font color=#"
												+ "000000"
												+ ">”&nbsp;&nbsp;评论说：</font>"));

						ClickableSpan clickableSpan3 = new ClickableSpan() {
							// 可点击的内容
							@Override
							public void onClick(View widget) {
								// The platform is checked at tap time. "1" opens the book detail,
								// and any other value opens the question-bank detail.
								if (bean.getProductPlat().equals("1")) {
									String bookid = bean.getProductID();
									Intent intent = new Intent(mContext,
											BookInfoActivity.class);
									intent.putExtra("id", bookid);
									intent.putExtra("name", "");
									mContext.startActivity(intent);
								} else {
									String tikuid = bean.getProductID();
									TikuBean tbean = new TikuBean();
									tbean.setId(tikuid);
									Intent intent = new Intent(mContext,
											TKDetailActivity.class);
									Bundle b = new Bundle();
									b.putSerializable("tbean", tbean);
									intent.putExtras(b);
									intent.putExtra("isFree", false);
									mContext.startActivity(intent);
								}

							}

							@Override
							public void updateDrawState(TextPaint ds) {
								super.updateDrawState(ds);
								// getResources() here is the adapter's own helper, which returns
								// mContext's resources.
								ds.setColor(getResources().getColor(
										R.color.info_blue));
								ds.setUnderlineText(false);
								ds.clearShadowLayer();
							}
						};
						spannableString2.setSpan(clickableSpan3, 7,
								bean.getProductName().length() + 7,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						holder.tv_book_msg.setText(spannableString2);
						holder.tv_book_msg.setMovementMethod(LinkMovementMethod
								.getInstance());
					} else if (bean.getTalkType().equals("笔记")) {
						// A note row follows the book error-report layout: the cut-out shows when
						// present, the header names the page, and the product name links to the
						// book detail.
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
						holder.tv_book_msg
								.setText(android.text.Html
										.fromHtml("<font color=#"
												+ "cc0000"
												+ ">["
												+ htmlText(bean.getTalkType())
												+ "]&nbsp;&nbsp;</font><font color=#"
												+ "000000"
												+ ">“</font><font color=#"
												+ "0066cc"
												+ ">"
												+ htmlText(bean.getProductName())
												+ "</font><font color=#"
												+ "000000"
												+ ">”&nbsp;&nbsp;的第</font><font color=#"
												+ "cc0000"
												+ ">"
												+ htmlText(bean.getPage())
												+ "</font><font color=#"
												+ "000000" + ">页做了笔记：</font>"));

						SpannableString spannableString2 = new SpannableString(
								android.text.Html
										.fromHtml("<font color=#"
												+ "cc0000"
												+ ">["
												+ htmlText(bean.getTalkType())
												+ "]&nbsp;&nbsp;</font><font color=#"
												+ "000000"
												+ ">“</font><font color=#"
												+ "0066cc"
												+ ">"
												+ htmlText(bean.getProductName())
												+ "</font><font color=#"
												+ "000000"
												+ ">”&nbsp;&nbsp;的第</font><font color=#"
												+ "cc0000"
												+ ">"
												+ htmlText(bean.getPage())
												+ "</font><font color=#"
												+ "000000"
												+ ">页做了笔记：</font>"));

						ClickableSpan clickableSpan4 = new ClickableSpan() {
							// 可点击的内容
							@Override
							public void onClick(View widget) {
								String bookid = bean.getProductID();

								Intent intent = new Intent(mContext,
										BookInfoActivity.class);
								intent.putExtra("id", bookid);
								intent.putExtra("name", "");
								mContext.startActivity(intent);

							}

							@Override
							public void updateDrawState(TextPaint ds) {
								super.updateDrawState(ds);
								ds.setColor(getResources().getColor(
										R.color.info_blue));
								ds.setUnderlineText(false);
								ds.clearShadowLayer();
							}
						};
						spannableString2.setSpan(clickableSpan4, 7,
								bean.getProductName().length() + 7,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.tv_book_msg.setText(spannableString2);
						holder.tv_book_msg
								.setMovementMethod(LinkMovementMethod
										.getInstance());
					} else if (bean.getTalkType().equals("求助")) {
						// A help-request header is only the bracketed type, and the images below
						// are laid out according to how many there are.
						holder.tv_cutoff.setVisibility(View.GONE);
						holder.ll_wenzhang.setVisibility(View.GONE);

						holder.tv_book_msg.setText(android.text.Html
								.fromHtml("<font color=#cc0000" + ">["
										+ bean.getTalkType()
										+ "]&nbsp;&nbsp;</font>"));
						// Worked trace: on a screen 1080 px wide, each column is (1080 - 80) / 3 =
						// 333 px.
						int width = activity.dm.widthPixels;// 屏幕宽
						int cloumnWidth = (width - 80) / 3;// 根据屏幕大小计算每列大小
						// A null image list throws here and falls into the outer catch.
						int n = bean.getImages().size();
						if (n == 0) {
							holder.iv_pic_single.setVisibility(View.GONE);
							holder.hs_pics.setVisibility(View.GONE);
						} else if (n == 1) {
							holder.iv_pic_single.setVisibility(View.VISIBLE);
							holder.hs_pics.setVisibility(View.GONE);
							// Each image entry is a comma-separated string. The single image view
							// loads part 1, while tapping it opens part 0.
							String[] str = bean.getImages().get(0).split(",");
							activity.mImageLoader.displayImage(str[1],
									holder.iv_pic_single, activity.options2);
						} else if (n == 4) {
							holder.iv_pic_single.setVisibility(View.GONE);
							holder.hs_pics.setVisibility(View.VISIBLE);
							int cols = 2;
							int w = cloumnWidth * cols + 30;
							// The size is set on the grid's container, so the grid area fits
							// exactly the computed columns and rows.
							FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, w);
							holder.linearLayout_gridtableLayout
									.setLayoutParams(lp);
							holder.tablegrid.setNumColumns(cols);
							holder.tablegrid.setColumnWidth(cloumnWidth);
							// A new PicAdapter is built on every bind, using the same column width
							// as the grid.
							PicAdapter adp = new PicAdapter(activity,
									bean.getImages(), cloumnWidth);

							holder.tablegrid.setAdapter(adp);
						} else {
							// Counts of 2, 3 and 5 or more use 3 columns, and the row count is
							// ceil(n / 3) via (n - 1) / 3 + 1. For n = 5 that gives 2 rows: width
							// 333 * 3 + 40 = 1039 and height 2 * 333 + 3 * 10 = 696, with 10 px
							// for each gap including top and bottom.
							holder.iv_pic_single.setVisibility(View.GONE);
							holder.hs_pics.setVisibility(View.VISIBLE);

							int cols = 3;
							int numheight = (n - 1) / 3 + 1;
							int w = cloumnWidth * cols + 40;
							int h = numheight * cloumnWidth + (numheight + 1)
									* 10;

							FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
							holder.linearLayout_gridtableLayout
									.setLayoutParams(lp);

							holder.tablegrid.setNumColumns(cols);
							holder.tablegrid.setColumnWidth(cloumnWidth);
							PicAdapter adp = new PicAdapter(activity,
									bean.getImages(), cloumnWidth);

							holder.tablegrid.setAdapter(adp);
						}
					} else if (bean.getTalkType().equals("说说")) {
						// In a share row, a non-empty cut-out means an attached article, shown as
						// a card with a thumbnail and title. Without one, the images use the same
						// layout as a help request. A null cut-out throws here.
						holder.tv_cutoff.setVisibility(View.GONE);
						holder.tv_book_msg.setText(android.text.Html
								.fromHtml("<font color=#cc0000" + ">["
										+ bean.getTalkType()
										+ "]&nbsp;&nbsp;</font>"));
						if (!bean.getCutOut().equals("")) {
							holder.ll_wenzhang.setVisibility(View.VISIBLE);
							holder.iv_pic_single.setVisibility(View.GONE);
							holder.hs_pics.setVisibility(View.GONE);
							if (bean.getImages() != null
									&& bean.getImages().size() > 0) {
								String[] str = bean.getImages().get(0)
										.split(",");
								// The article thumbnail uses part 0 of the first image entry, and
								// the thumbnail is left unchanged when there are no images.
								activity.mImageLoader.displayImage(str[0],
										holder.iv_wenzhang, activity.options2);

							}

							String html = bean.getCutOut();
							// The title is looked up in activity.wenzhanglist by the cut-out
							// value. A missing or empty title sets "" so a recycled row's title is
							// cleared.
							String title = activity.wenzhanglist.get(html);

							if (title != null && !title.equals("")) {
								holder.tv_wenzhang.setText(title);
							} else {
								holder.tv_wenzhang.setText("");
							}

						} else {
							holder.ll_wenzhang.setVisibility(View.GONE);

							// The sizing matches the help-request branch, for example 333 px
							// columns on a 1080 px screen.
							int width = activity.dm.widthPixels;// 屏幕宽
							int cloumnWidth = (width - 80) / 3;// 根据屏幕大小计算每列大小
							int n = bean.getImages().size();
							if (n == 0) {
								holder.iv_pic_single.setVisibility(View.GONE);
								holder.hs_pics.setVisibility(View.GONE);
							} else if (n == 1) {
								holder.iv_pic_single
										.setVisibility(View.VISIBLE);
								holder.hs_pics.setVisibility(View.GONE);
								String[] str = bean.getImages().get(0)
										.split(",");
								activity.mImageLoader.displayImage(str[1],
										holder.iv_pic_single, activity.options2);
							} else if (n == 4) {
								holder.iv_pic_single.setVisibility(View.GONE);
								holder.hs_pics.setVisibility(View.VISIBLE);
								int cols = 2;
								int w = cloumnWidth * cols + 30;
								FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, w);
								holder.linearLayout_gridtableLayout
										.setLayoutParams(lp);
								holder.tablegrid.setNumColumns(cols);
								holder.tablegrid.setColumnWidth(cloumnWidth);
								PicAdapter adp = new PicAdapter(activity,
										bean.getImages(), cloumnWidth);

								holder.tablegrid.setAdapter(adp);
							} else {
								holder.iv_pic_single.setVisibility(View.GONE);
								holder.hs_pics.setVisibility(View.VISIBLE);

								int cols = 3;
								int numheight = (n - 1) / 3 + 1;
								int w = cloumnWidth * cols + 40;
								int h = numheight * cloumnWidth
										+ (numheight + 1) * 10;

								FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
								holder.linearLayout_gridtableLayout
										.setLayoutParams(lp);

								holder.tablegrid.setNumColumns(cols);
								holder.tablegrid.setColumnWidth(cloumnWidth);
								PicAdapter adp = new PicAdapter(activity,
										bean.getImages(), cloumnWidth);

								holder.tablegrid.setAdapter(adp);
							}

						}

					}

					// User id "0" shows the launcher icon and the fixed name "官方账号" instead of
					// loading an avatar.
					if (bean.getUserID().equals("0")) {
						holder.user_head.setImageResource(R.drawable.ic_launch);
						holder.tv_friendname.setText("官方账号");
					} else {
						activity.mImageLoader.displayImage(bean.getUserHead(),
								holder.user_head, activity.options1);
						holder.tv_friendname.setText(bean.getNickName());
					}
					holder.tv_talkTime.setText(bean.getTalkTime());

					// A non-empty address is preferred, and otherwise the device name follows the
					// "来自" prefix.
					if (bean.getAddress() != null
							&& !bean.getAddress().equals("")) {
						holder.tv_device.setText("来自" + bean.getAddress());
					} else {
						holder.tv_device.setText("来自" + bean.getDevice());
					}

					// Emoji codes in the content are converted by ToolsUtil into a SpannableString
					// before display.
					SpannableString str = ToolsUtil.replaceEmoji(mContext,
							bean.getContent());

					holder.tv_content.setText(str);
					holder.tv_ding_num.setText(String.valueOf(bean.getGood()));
					holder.tv_cai_num.setText(String.valueOf(bean.getBad()));
					// The holder is copied into a final local so the listeners below can update
					// this row's views.
					final ViewHolder holder1 = holder;
					holder.ll_rootView
							.setOnTouchListener(new View.OnTouchListener() {

								// It returns false so the touch is not consumed and the row's
								// click listener still fires. Any touch in the row hides the
								// activity's bottom panel.
								@Override
								public boolean onTouch(View arg0, MotionEvent arg1) {
									activity.hideBottom();
									return false;
								}
							});

					// The bean is re-read from activity.list when the row is tapped. For a share
					// row with a cut-out, the article title is also passed. The screen is started
					// for a result, so the activity's result handler runs on return. Any exception
					// is printed and swallowed.
					holder.ll_rootView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							try {
								Intent intent = new Intent(mContext,
										SingleSpeekActivity.class);
								intent.putExtra("speekBean",
										activity.list.get(position));
								String title = activity.list.get(position)
										.getCutOut();
								if (title != null && !title.equals("")
										&& activity.list.get(position)
												.getTalkType().equals("说说")) {
									intent.putExtra("wenzhangTitle",
											activity.wenzhanglist.get(title));
								}

								mContext.startActivityForResult(intent, 36);

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					// The nested reply list shows only when there are replies. Its height is set
					// by the activity after the adapter is attached, because it is computed from
					// that adapter.
					if (bean.getReplies() != null && bean.getReplies().size() > 0) {
						holder.lv_replay_list.setVisibility(View.VISIBLE);

						ReplyAdapter reAdapter = new ReplyAdapter(activity,
								bean.getReplies(), holder, bean, position);
						holder.lv_replay_list.setAdapter(reAdapter);
						activity.setReplyListHeight(holder.lv_replay_list,
								reAdapter);
					} else {
						holder.lv_replay_list.setVisibility(View.GONE);
					}

					// The avatar and the name both open the user detail with the user id and
					// avatar URL.
					holder.user_head.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							activity.OpenUserDetail(bean.getUserID(),
									bean.getUserHead());

						}
					});
					holder.tv_friendname.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							activity.OpenUserDetail(bean.getUserID(),
									bean.getUserHead());

						}
					});
					// A grid tap passes the whole image list and the tapped index to
					// PicListActivity, then plays the slide-in transition.
					holder.tablegrid
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									ArrayList<String> list = bean.getImages();
									Intent intent = new Intent();
									intent.putExtra("list", list);
									intent.putExtra("position", arg2);
									intent.setClass(mContext,
											PicListActivity.class);
									mContext.startActivity(intent);
									mContext.overridePendingTransition(
											R.anim.slide_in_from_right,
											R.anim.slide_out_to_left);
								}
							});

					holder.iv_pic_single.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Opens part 0 of the first image entry full-screen. Part 0 differs
							// from part 1, which the thumbnail shows.
							String[] str = bean.getImages().get(0).split(",");
							Intent intent = new Intent();
							intent.putExtra("path", str[0]);
							intent.setClass(mContext, SeeImgActivity.class);
							mContext.startActivity(intent);
							mContext.overridePendingTransition(
									R.anim.slide_in_from_right,
									R.anim.slide_out_to_left);
						}
					});

					holder.tv_replay.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Starts a reply with "0" and "", then scrolls the activity's scroll
							// view to y = the row's top inside the list plus the list's top. For
							// example, a list top of 200 and a row top of 450 scroll to 650.
							activity.userTalkReply(bean.getTalkID(), "0", "");
							final int top = activity.lv_friendspeak.getTop();
							int y = holder1.ll_rootView.getTop() + top;
							activity.sc_view.getRefreshableView().scrollTo(0, y);

							// Reply state is left on the activity: type 0, the bean, its position,
							// and under "reply" the list child at this index. getChildAt counts
							// visible children, not adapter positions.
							activity.replyType = 0;
							activity.replyBean = activity.list.get(position);
							activity.tempPosition = position;
							activity.viewMap.put("reply",
									activity.lv_friendspeak
											.getChildAt(position));

						}
					});

					holder.ll_wenzhang.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Tapping the article card hands the cut-out value to the activity to
							// show the shared article.
							activity.displayShareArticle(bean.getCutOut());
						}
					});

					holder.rl_cai.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// The user id comes from SharedUtil, and a null or empty id falls back
							// to the fixed id "10009".
							String UserId = SharedUtil
									.getFriendId(mContext);
							if (UserId == null || UserId.equals("")) {
								UserId = "10009";
							}

							// A stored flag of "1" for this user and talk means the vote was
							// already cast. Only a toast is shown and nothing is sent. The check
							// is local only.
							if (SharedUtil.getCai(mContext,
									UserId, bean.getTalkID()).equals("1")) {
								DialogUtil.showToast(mContext, "你已经踩过了");

							} else {
								// The update is optimistic: the flag and the shown count change
								// before the request is sent.
								SharedUtil.setCai(mContext,
										 UserId,
										bean.getTalkID(), "1");

								// bad keeps the previous count so the error handler can put it
								// back. Both the bound bean and the list entry at position get the
								// new value.
								final int bad = bean.getBad();
								bean.setBad(bad + 1);
								activity.list.get(position).setBad(bad + 1);
								holder1.tv_cai_num.setText(String.valueOf(bean
										.getBad()));

								final Map<String, String> params = new HashMap<String, String>();
								params.put("talkID", bean.getTalkID());
								if (UserId.equals("")) {
									UserId = "10009";
								}
								params.put("userID", UserId);
								// The token is the 32-character MD5 of the method name, the user
								// id and a fixed suffix, computed by MD5Util.
								params.put("token",
										MD5Util.md5To32("AddBad_" + UserId
												+ "_TOKEN_SALT"));

								PostResquest p = new PostResquest(
										params,
										1,
										"http://app.example/app/TalkHandler/TalkReply.ashx?method=AddBad",
										new Response.Listener<String>() {
											@Override
											public void onResponse(String str) {
											}
										}, new Response.ErrorListener() {
											@Override
											public void onErrorResponse(VolleyError error) {
												// On a network error, the local flag is cleared for
												// the same user id that was sent, the bean's count
												// and label are restored, and an error is shown.
												SharedUtil.setCai(mContext, params.get("userID"), bean.getTalkID(), "");
												bean.setBad(bad);
												holder1.tv_cai_num.setText(String.valueOf(bad));
												PostResquest.showError(mContext);
											}
										});
								// The request joins the app's shared Volley queue, which delivers
								// its callbacks on the main thread.
								SCApplication.mQueue.add(p);

							}
						}
					});

					// The up vote mirrors the down vote above, using the ding flag, the good count
					// and the AddGood method.
					holder.rl_ding.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							String UserId = SharedUtil
									.getFriendId(mContext);
							if (UserId == null || UserId.equals("")) {
								UserId = "10009";
							}

							if (SharedUtil.getDing(mContext,
									 UserId,
									bean.getTalkID()).equals("1")) {
								DialogUtil.showToast(mContext, "你已经顶过了");

							} else {
								SharedUtil.setDing(mContext, 
										 UserId,
										bean.getTalkID(), "1");

								final int good = bean.getGood();
								bean.setGood(good + 1);
								activity.list.get(position).setGood(good + 1);
								holder1.tv_ding_num.setText(String.valueOf(bean
										.getGood()));

								final Map<String, String> params = new HashMap<String, String>();
								params.put("talkID", bean.getTalkID());
								if (UserId.equals("")) {
									UserId = "10009";
								}
								params.put("userID", UserId);
								params.put("token", MD5Util.md5To32("AddGood_" + UserId
										+ "_TOKEN_SALT"));

								PostResquest p = new PostResquest(
										params,
										1,
										"http://app.example/app/TalkHandler/TalkReply.ashx?method=AddGood",
										new Response.Listener<String>() {
											@Override
											public void onResponse(String str) {
											}
										}, new Response.ErrorListener() {
											@Override
											public void onErrorResponse(VolleyError error) {
												SharedUtil.setDing(mContext, params.get("userID"), bean.getTalkID(), "");
												bean.setGood(good);
												holder1.tv_ding_num.setText(String.valueOf(good));
												PostResquest.showError(mContext);
											}
										});
								SCApplication.mQueue.add(p);

							}

						}
					});

				}
			}
		} catch (Exception e) {
			// Any exception while binding returns a freshly inflated row with no data and no
			// holder tag. If that row is recycled, getTag gives null, which throws again and leads
			// to another fresh row.
			e.printStackTrace();
			convertView = inflater.inflate(R.layout.friendspeak_info, null);
		}

		return convertView;

	}

	/**
	 * This helper gives the spans in the comment and note branches access to mContext's resources.
	 */
	protected Resources getResources() {
		return mContext.getResources();
	}

	/**
	 * String.valueOf turns null into the text "null". htmlEncode escapes <, >, & and quotes so the
	 * value cannot change the surrounding font markup.
	 */
	private static String htmlText(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

}
