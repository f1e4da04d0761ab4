/*
 * Builds the rows of a list of posts shown in EpubReaderActivity, reading the post list, article
 * titles, image loader and reply state straight from the activity's fields rather than keeping its
 * own copy. It shows rows only while the activity's showView_jiucuo is 0. For each post, getView
 * fills a recycled holder. It builds a coloured header whose product name (and, for questions, a
 * link phrase) opens a book, question or question-bank screen, and sizes a picture grid from the
 * screen width. It then wires user, reply, article, image and vote taps. Up and down votes are
 * counted locally first, recorded in SharedUtil, posted through the app's Volley queue, and rolled
 * back if the request fails.
 */
package com.school.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.school.reader.activity.EpubReaderActivity;
import com.alrovia.BookInfoActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.sc.tk.tiku.activity.SeeImgActivity;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Adapter over the activity's list_my_jiucuo. Every row handler writes back into activity fields,
 * so the adapter must only be used with the activity instance passed to its constructor.
 */
public class FriendSpeakAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
    /**
     * mContext and activity always refer to the same activity. mContext is used for intents,
     * preferences and toasts, and activity is used for its shared list, maps and helper methods.
     */
    private EpubReaderActivity mContext;
	private EpubReaderActivity activity;
	
	public FriendSpeakAdapter(EpubReaderActivity context,
			ArrayList<FriendSpeakBean> data) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = context;
		activity = context;
	}

	@Override
	public int getCount() {
		// Rows exist only while showView_jiucuo is 0 and the list is non-null. In any other state
		// the list view is empty, so getView and getItem are never asked for a position.
		if (activity.showView_jiucuo == 0 && activity.list_my_jiucuo != null) {
			return activity.list_my_jiucuo.size();
		}else {
			return 0;
		}
		
	}

	@Override
	public Object getItem(int position) {
		if (activity.showView_jiucuo == 0) {
			// Reached only for positions below getCount, which is nonzero only when list_my_jiucuo
			// is non-null.
			return activity.list_my_jiucuo.get(position);
		}else {
			return null;
		}
		
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	    // Passing null on to the base DataSetObservable throws IllegalArgumentException, so a null
	    // observer is ignored here instead.
	    if (observer != null) {
	        super.unregisterDataSetObserver(observer);
	    }
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever posts are inserted or removed ahead
		// of a row.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			final ViewHolder_JiuCuo viewHolder;
			// Views are inflated and looked up once per new row. Recycled rows reuse the holder
			// stored in the tag, so each branch below must set every view's visibility and text,
			// or the previous post's values show through.
			if (convertView == null) {
				viewHolder = new ViewHolder_JiuCuo();
				convertView = inflater.inflate(R.layout.friendspeak_info, null);
				viewHolder.user_head = (ImageView) convertView
						.findViewById(R.id.user_head);
				viewHolder.tv_friendname = (TextView) convertView
						.findViewById(R.id.tv_friendname);
				viewHolder.tv_talkTime = (TextView) convertView
						.findViewById(R.id.tv_talkTime);
				viewHolder.tv_device = (TextView) convertView
						.findViewById(R.id.tv_device);
				//文章
				viewHolder.ll_wenzhang = (LinearLayout) convertView
						.findViewById(R.id.ll_wenzhang);
				//踩
				viewHolder.rl_cai = (LinearLayout) convertView
						.findViewById(R.id.rl_cai);
				//顶
				viewHolder.rl_ding = (LinearLayout) convertView
						.findViewById(R.id.rl_ding);
				//书的信息
				viewHolder.tv_book_msg = (TextView) convertView
						.findViewById(R.id.tv_book_msg);
				//内容
				viewHolder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				viewHolder.iv_wenzhang = (ImageView) convertView
						.findViewById(R.id.iv_wenzhang);
				//文章的名称
				viewHolder.tv_wenzhang = (TextView) convertView
						.findViewById(R.id.tv_wenzhang);
				//回复
				viewHolder.tv_replay = (TextView) convertView
						.findViewById(R.id.tv_replay);
				
				viewHolder.tv_ding_num = (TextView) convertView
						.findViewById(R.id.tv_ding_num);
				viewHolder.tv_cai_num = (TextView) convertView
						.findViewById(R.id.tv_cai_num);
				//整个线性布局
				viewHolder.ll_rootView = (LinearLayout) convertView
						.findViewById(R.id.ll_rootView);
				//帖子的单张图片
				viewHolder.iv_pic_single = (ImageView) convertView.findViewById(R.id.iv_pic_single);
				//帖子的图片集
				viewHolder.hs_pics = (FrameLayout) convertView.findViewById(R.id.hs_pics);
				//大概内容
				viewHolder.tv_cutoff = (TextView) convertView.findViewById(R.id.tv_cutoff);
				viewHolder.tablegrid = (GridView) convertView.findViewById(R.id.tablegrid);
				//取得Layout 水平布局
				viewHolder.linearLayout_gridtableLayout = (LinearLayout)convertView.findViewById(R.id.linearLayout_gridtableLayout);
				//评论的内容
				viewHolder.lv_replay_list = (ListView) convertView.findViewById(R.id.lv_replay_list);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder_JiuCuo) convertView.getTag();
			}
			// A row hidden by an earlier failure in the catch block below can be recycled, so it
			// is made visible again before binding.
			convertView.setVisibility(View.VISIBLE);

			final FriendSpeakBean speakBean;
			if (activity.showView_jiucuo == 0) {
				speakBean = activity.list_my_jiucuo.get(position);
			} else {
				speakBean = null;
			}

			// Posts flagged by isIsreflesh() get no binding at all. Their recycled view keeps
			// whatever it showed before.
			if(speakBean != null && !speakBean.isIsreflesh()){
				// The talk type picks the header layout. Each branch hides the article card and
				// picture views it does not use, because recycled rows may have them visible.
				if (speakBean.getTalkType().equals("纠错")) {
					viewHolder.ll_wenzhang.setVisibility(View.GONE);
					viewHolder.iv_pic_single.setVisibility(View.GONE);
					viewHolder.hs_pics.setVisibility(View.GONE);
					// For an error report, product plat "1" builds a page-numbered header with an
					// optional cut-out line, and "3" builds a question header with two links.
					if(speakBean.getProductPlat().equals("1")) {
						if (speakBean.getCutOut()!=null && !speakBean.getCutOut().equals("")) {
							viewHolder.tv_cutoff.setVisibility(View.VISIBLE);
							viewHolder.tv_cutoff.setText(speakBean.getCutOut());
						}else {
							viewHolder.tv_cutoff.setVisibility(View.GONE);
						}
						viewHolder.tv_book_msg.setText(Html
								.fromHtml("<font color=#cc0000>["+speakBean.getTalkType()+"]&nbsp;&nbsp;</font>"
										+ "<font color=#000000>“</font>"
										+ "<font color=#0066cc>"+speakBean.getProductName()+ "</font>"
										+ "<font color=#000000>”&nbsp;&nbsp;的第</font>"
										+ "<font color=#cc0000>"+speakBean.getPage()+"</font>"
										+ "<font color=#000000>页有问题：</font>"));
						
						// The same markup is parsed again into a SpannableString so that clickable
						// spans can be attached to it. Html.fromHtml turns each &nbsp; into one
						// character.
						SpannableString spannableString = new SpannableString(Html
								.fromHtml("<font color=#cc0000>["+speakBean.getTalkType()+"]&nbsp;&nbsp;</font>"
										+ "<font color=#000000>“</font>"
										+ "<font color=#0066cc>"+speakBean.getProductName()+ "</font>"
										+ "<font color=#000000>”&nbsp;&nbsp;的第</font>"
										+ "<font color=#cc0000>"+speakBean.getPage()+"</font>"
										+ "<font color=#000000>页有问题：</font>"));
						
						// Tapping the product name opens BookInfoActivity for the product ID with
						// an empty name.
						ClickableSpan clickableSpan = new ClickableSpan() {  
							@Override
							public void onClick(View widget) { 
								String bookid = speakBean.getProductID();
								Intent intent2 = new Intent(mContext, BookInfoActivity.class);
								intent2.putExtra("id", bookid);
								intent2.putExtra("name", "");
								mContext.startActivity(intent2);
							}  

							@Override  
							public void updateDrawState(TextPaint ds) {  
								super.updateDrawState(ds);  
								// getResources() here resolves to the adapter's own method, which
								// reads the colour from the activity. The link is drawn in
								// info_blue with no underline or shadow.
								ds.setColor(getResources().getColor(R.color.info_blue));
								ds.setUnderlineText(false);  
								ds.clearShadowLayer();  
							}  
						};
						
						// The name starts at offset 7 when the talk type has two characters: "["
						// (1) + type (2) + "]" (1) + two non-breaking spaces (2) + opening quote
						// (1) = 7. A 6-character name is therefore spanned over 7 to 13.
						spannableString.setSpan(clickableSpan, 7, 7+speakBean.getProductName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						viewHolder.tv_book_msg.setText(spannableString); 
						// Without LinkMovementMethod, the ClickableSpan never receives taps from
						// the TextView.
						viewHolder.tv_book_msg.setMovementMethod(LinkMovementMethod.getInstance());
					}else if(speakBean.getProductPlat().equals("3")) {
						//试题纠错
						viewHolder.tv_cutoff.setVisibility(View.GONE);
						viewHolder.tv_book_msg.setText(Html
								.fromHtml("<font color=#cc0000>["+speakBean.getTalkType()+"]&nbsp;&nbsp;</font>"
										+ "<font color=#000000>“</font>"
										+ "<font color=#0066cc>"+speakBean.getProductName()+ "</font>"
										+ "<font color=#000000>”&nbsp;&nbsp;的试题有问题（</font>"
										+ "<font color=#0066cc>查看该试题</font>"
										+ "<font color=#000000>）：</font>"));
						 
						// The plain text of the header is read back only to find its length for
						// the second link's end-anchored offsets.
						String oldStr = viewHolder.tv_book_msg.getText().toString();
						SpannableString spannableString = new SpannableString(Html
								.fromHtml("<font color=#cc0000>["+speakBean.getTalkType()+"]&nbsp;&nbsp;</font>"
										+ "<font color=#000000>“</font>"
										+ "<font color=#0066cc>"+speakBean.getProductName()+ "</font>"
										+ "<font color=#000000>”&nbsp;&nbsp;的试题有问题（</font>"
										+ "<font color=#0066cc>查看该试题</font>"
										+ "<font color=#000000>）：</font>"));

						// The link phrase opens QuestionDetailActivity for this post's paper and
						// question IDs.
						ClickableSpan clickableSpan1 = new ClickableSpan() {  
							@Override
							public void onClick(View widget) { 
								Intent it = new Intent(mContext,QuestionDetailActivity.class);
								it.putExtra("paperID", speakBean.getPaperID());
								it.putExtra("questionID", speakBean.getQuestionID());
								it.putExtra("LEFT_TITLE", "阅读");
								mContext.startActivity(it);
							}  

							@Override  
							public void updateDrawState(TextPaint ds) {  
								super.updateDrawState(ds);  
								ds.setColor(getResources().getColor(R.color.info_blue));  
								ds.setUnderlineText(false);  
								ds.clearShadowLayer();  
							}  
						}; 
						
						// The product name opens TKDetailActivity with a TikuBean carrying only
						// the product ID, marked not free.
						ClickableSpan clickableSpan2 = new ClickableSpan() {  
							@Override
							public void onClick(View widget) { 
								String tikuid = speakBean.getProductID();
								TikuBean tbean = new TikuBean();
								tbean.setId(tikuid);
								Intent it = new Intent(mContext,TKDetailActivity.class);
								Bundle mBundle = new Bundle();
								mBundle.putSerializable("tbean", tbean);
								it.putExtras(mBundle);
								it.putExtra("isFree", false);
								mContext.startActivity(it);

							}  

							@Override  
							public void updateDrawState(TextPaint ds) {  
								super.updateDrawState(ds);  
								ds.setColor(getResources().getColor(R.color.info_blue));  
								ds.setUnderlineText(false);  
								ds.clearShadowLayer();  
							}  
						};
						
						// The link phrase is located from the end of the text: the last 2
						// characters are the closing bracket and colon, and the 5 before them are
						// the link phrase. So for a length of 30 the span covers 23 to 28.
						spannableString.setSpan(clickableSpan1, oldStr.length()-7, oldStr.length()-2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						spannableString.setSpan(clickableSpan2, 7, 7+speakBean.getProductName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						viewHolder.tv_book_msg.setText(spannableString); 

						viewHolder.tv_book_msg.setMovementMethod(LinkMovementMethod.getInstance());
					}
				}else if (speakBean.getTalkType().equals("评论")) {
					viewHolder.ll_wenzhang.setVisibility(View.GONE);
					viewHolder.iv_pic_single.setVisibility(View.GONE);
					viewHolder.hs_pics.setVisibility(View.GONE);
					viewHolder.tv_cutoff.setVisibility(View.GONE);
					viewHolder.tv_book_msg.setText(Html
								.fromHtml("<font color=#cc0000>["+speakBean.getTalkType()+"]&nbsp;&nbsp;</font>"
										+ "<font color=#000000>“</font>"
										+ "<font color=#0066cc>"+speakBean.getProductName()+ "</font>"
										+ "<font color=#000000>”&nbsp;&nbsp;评论说：</font>"));
					
					SpannableString spannableString = new SpannableString(Html
								.fromHtml("<font color=#cc0000>["+speakBean.getTalkType()+"]&nbsp;&nbsp;</font>"
										+ "<font color=#000000>“</font>"
										+ "<font color=#0066cc>"+speakBean.getProductName()+ "</font>"
										+ "<font color=#000000>”&nbsp;&nbsp;评论说：</font>"));
					
					ClickableSpan clickableSpan = new ClickableSpan() {  
						@Override
						public void onClick(View widget) { 
							// Plat "1" goes to the book page. Every other plat is treated as a
							// question-bank item.
							if(speakBean.getProductPlat().equals("1")) {
								String bookid = speakBean.getProductID();
								Intent intent2 = new Intent(mContext, BookInfoActivity.class);
								intent2.putExtra("id", bookid);
								intent2.putExtra("name", "");
								mContext.startActivity(intent2);
							}else {
								
								String tikuid = speakBean.getProductID();
								TikuBean tbean = new TikuBean();
								tbean.setId(tikuid);
								Intent it = new Intent(mContext,TKDetailActivity.class);
								Bundle mBundle = new Bundle();
								mBundle.putSerializable("tbean", tbean);
								it.putExtras(mBundle);
								it.putExtra("isFree", false);
								mContext.startActivity(it);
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
					
					// The same offset-7 rule as above applies, so it also relies on the talk type
					// being two characters long.
					spannableString.setSpan(clickableSpan, 7, 7+speakBean.getProductName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					viewHolder.tv_book_msg.setText(spannableString); 
					viewHolder.tv_book_msg.setMovementMethod(LinkMovementMethod.getInstance());
				}else if (speakBean.getTalkType().equals("笔记")) {
					viewHolder.ll_wenzhang.setVisibility(View.GONE);
					viewHolder.iv_pic_single.setVisibility(View.GONE);
					viewHolder.hs_pics.setVisibility(View.GONE);
					if (speakBean.getCutOut()!=null && !speakBean.getCutOut().equals("")) {
						viewHolder.tv_cutoff.setVisibility(View.VISIBLE);
						viewHolder.tv_cutoff.setText(speakBean.getCutOut());
					}else {
						viewHolder.tv_cutoff.setVisibility(View.GONE);
					}
					viewHolder.tv_book_msg.setText(Html
								.fromHtml("<font color=#cc0000>["+speakBean.getTalkType()+"]&nbsp;&nbsp;</font>"
										+ "<font color=#000000>“</font>"
										+ "<font color=#0066cc>"+speakBean.getProductName()+ "</font>"
										+ "<font color=#000000>”&nbsp;&nbsp;的第</font>"
										+ "<font color=#cc0000>"+speakBean.getPage()+"</font>"
										+ "<font color=#000000>页做了笔记：</font>"));
					
					SpannableString spannableString = new SpannableString(Html
								.fromHtml("<font color=#cc0000>["+speakBean.getTalkType()+"]&nbsp;&nbsp;</font>"
										+ "<font color=#000000>“</font>"
										+ "<font color=#0066cc>"+speakBean.getProductName()+ "</font>"
										+ "<font color=#000000>”&nbsp;&nbsp;的第</font>"
										+ "<font color=#cc0000>"+speakBean.getPage()+"</font>"
										+ "<font color=#000000>页做了笔记：</font>"));
					
					ClickableSpan clickableSpan = new ClickableSpan() {  
						@Override
						public void onClick(View widget) { 
							String bookid = speakBean.getProductID();
							Intent intent2 = new Intent(mContext, BookInfoActivity.class);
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
					
					spannableString.setSpan(clickableSpan, 7, 7+speakBean.getProductName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					viewHolder.tv_book_msg.setText(spannableString); 
					viewHolder.tv_book_msg.setMovementMethod(LinkMovementMethod.getInstance());
				}else if (speakBean.getTalkType().equals("求助")) {
					viewHolder.tv_cutoff.setVisibility(View.GONE);
					viewHolder.ll_wenzhang.setVisibility(View.GONE);
					viewHolder.tv_book_msg.setText(Html
							.fromHtml("<font color=#cc0000>["+speakBean.getTalkType()+"]&nbsp;&nbsp;</font>"));
					int w =activity.dm.widthPixels;
					// Each picture cell is a third of the screen width after an 80-pixel
					// allowance. For example, widthPixels 1080 gives p = 333.
					int p = (w-80)/3;
					// getImages() must be non-null here. A null list throws, and the outer catch
					// then hides the row.
					int no = speakBean.getImages().size();
					if (no==0) {
						viewHolder.iv_pic_single.setVisibility(View.GONE);
						viewHolder.hs_pics.setVisibility(View.GONE);
					}else if (no==1) {
						viewHolder.iv_pic_single.setVisibility(View.VISIBLE);
						viewHolder.hs_pics.setVisibility(View.GONE);
						// Each image entry is a comma-separated pair. Index 1 is loaded into the
						// single image view, and index 0 is what the full-screen viewer receives
						// on tap. An entry without a comma throws and hides the row.
						String [] str = speakBean.getImages().get(0).split(",");
						activity.mImageLoader.displayImage(str[1],viewHolder.iv_pic_single, activity.options2);
					}else if (no==4) {
						viewHolder.iv_pic_single.setVisibility(View.GONE);
						viewHolder.hs_pics.setVisibility(View.VISIBLE);
						
						// With p = 333, the 2×2 container is (333×2)+3×10 = 696 pixels on each
						// side, which leaves room for three 10-pixel gaps.
						int columnSpacing=10;
						// 水平方向上列的个数
						int numOfRow=2;
						//计算出gridview要显示的宽度
						int widthTablegrid= (p*numOfRow)+3*columnSpacing;
						//外层布局的大小
						FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(widthTablegrid,widthTablegrid);
						viewHolder.linearLayout_gridtableLayout.setLayoutParams(layoutParams);
						//设置gridview的列数
						viewHolder.tablegrid.setNumColumns(numOfRow);
						//设置gridview每列的宽度  图片跟着每列的宽度变化 默认是每列显示一个图片
						viewHolder.tablegrid.setColumnWidth(p);
						// PicAdapter receives the cell size p so each image matches the column
						// width set just above.
						PicAdapter picAdapter=new PicAdapter(mContext, speakBean.getImages(), p);
						viewHolder.tablegrid.setAdapter(picAdapter);
					}else {
						viewHolder.iv_pic_single.setVisibility(View.GONE);
						viewHolder.hs_pics.setVisibility(View.VISIBLE);
						
						// For the three-column grid, the row count is ((no-1)/3)+1. With 5
						// pictures and p = 333, that gives 2 rows, width (333×3)+4×10 = 1039 and
						// height (333×2)+3×10 = 696.
						int columnSpacing=10;
						// 水平方向上列的个数
						int numOfRow=3;
						//计算有多少行
						int numheight=((no-1)/3)+1;
						//计算出gridview要显示的宽度
						int widthTablegrid= (p*numOfRow)+4*columnSpacing;
						//计算出gridview要显示的高度
						int heightTableGrid = (p*numheight)+(numheight+1)*columnSpacing;
						//外层布局的大小
						FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(widthTablegrid,heightTableGrid);
						// The size is set on the grid's wrapper rather than the GridView, so the
						// grid is given a fixed box instead of measuring its own height.
						viewHolder.linearLayout_gridtableLayout.setLayoutParams(layoutParams);
						//设置gridview的列数
						viewHolder.tablegrid.setNumColumns(numOfRow);
						//设置gridview每列的宽度  图片跟着每列的宽度变化 默认是每列显示一个图片
						viewHolder.tablegrid.setColumnWidth(p);
						PicAdapter picAdapter=new PicAdapter(mContext, speakBean.getImages(), p);
						viewHolder.tablegrid.setAdapter(picAdapter);
					}
				}else if (speakBean.getTalkType().equals("说说")) {
					viewHolder.tv_cutoff.setVisibility(View.GONE);
					viewHolder.tv_book_msg.setText(Html
							.fromHtml("<font color=#cc0000>["+speakBean.getTalkType()+"]&nbsp;&nbsp;</font>"));
					
					if (speakBean.getCutOut() != null && !speakBean.getCutOut().equals("")) {
						viewHolder.ll_wenzhang.setVisibility(View.VISIBLE);
						viewHolder.iv_pic_single.setVisibility(View.GONE);
						viewHolder.hs_pics.setVisibility(View.GONE);
						if (speakBean.getImages() != null && speakBean.getImages().size() > 0) {
							String [] str = speakBean.getImages().get(0).split(",");
							// The article card uses index 0 of the first image entry, while
							// single-picture rows display index 1.
							activity.mImageLoader.displayImage(str[0],viewHolder.iv_wenzhang, activity.options2);
						}
						String html = speakBean.getCutOut();
						// The article title is looked up in the activity's wenzhanglist_jiucuo map
						// by the cut-out key. A missing or empty title clears the text so a
						// recycled title does not remain.
						String title = activity.wenzhanglist_jiucuo.get(html);
						if (title!=null && !title.equals("")) {
							viewHolder.tv_wenzhang.setText(title);
						}else {
							viewHolder.tv_wenzhang.setText("");
						}
					}else {
						// Without an article, a plain post lays out its pictures exactly as a help
						// request does.
						viewHolder.ll_wenzhang.setVisibility(View.GONE);

						int w =activity.dm.widthPixels;
						int p = (w-80)/3;
						int no = speakBean.getImages().size();
						if (no==0) {
							viewHolder.iv_pic_single.setVisibility(View.GONE);
							viewHolder.hs_pics.setVisibility(View.GONE);
						}else if (no==1) {
							viewHolder.iv_pic_single.setVisibility(View.VISIBLE);
							viewHolder.hs_pics.setVisibility(View.GONE);
							String [] str = speakBean.getImages().get(0).split(",");
							activity.mImageLoader.displayImage(str[1],viewHolder.iv_pic_single, activity.options2);
						}else if (no==4) {
							viewHolder.iv_pic_single.setVisibility(View.GONE);
							viewHolder.hs_pics.setVisibility(View.VISIBLE);
							
							int columnSpacing=10;
							// 水平方向上列的个数
							int numOfRow=2;
							//计算出gridview要显示的宽度
							int widthTablegrid= (p*numOfRow)+3*columnSpacing;
							//外层布局的大小
							FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(widthTablegrid,widthTablegrid);
							viewHolder.linearLayout_gridtableLayout.setLayoutParams(layoutParams);
							//设置gridview的列数
							viewHolder.tablegrid.setNumColumns(numOfRow);
							//设置gridview每列的宽度  图片跟着每列的宽度变化 默认是每列显示一个图片
							viewHolder.tablegrid.setColumnWidth(p);
							PicAdapter picAdapter=new PicAdapter(mContext, speakBean.getImages(), p);
							viewHolder.tablegrid.setAdapter(picAdapter);
						}else {
							viewHolder.iv_pic_single.setVisibility(View.GONE);
							viewHolder.hs_pics.setVisibility(View.VISIBLE);
							
							int columnSpacing=10;
							// 水平方向上列的个数
							int numOfRow=3;
							//计算有多少行
							int numheight=((no-1)/3)+1;
							//计算出gridview要显示的宽度
							int widthTablegrid= (p*numOfRow)+4*columnSpacing;
							//计算出gridview要显示的高度
							int heightTableGrid = (p*numheight)+(numheight+1)*columnSpacing;
							//外层布局的大小
							FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(widthTablegrid,heightTableGrid);
							viewHolder.linearLayout_gridtableLayout.setLayoutParams(layoutParams);
							//设置gridview的列数
							viewHolder.tablegrid.setNumColumns(numOfRow);
							//设置gridview每列的宽度  图片跟着每列的宽度变化 默认是每列显示一个图片
							viewHolder.tablegrid.setColumnWidth(p);
							PicAdapter picAdapter=new PicAdapter(mContext, speakBean.getImages(), p);
							viewHolder.tablegrid.setAdapter(picAdapter);
						}		}
				}
				
				//用户名字
				if (speakBean.getUserID().equals("0")) {
					 // User ID "0" is shown with the app's launcher icon and a fixed name instead
					 // of a loaded avatar and nickname.
					 viewHolder.user_head.setImageResource(R.drawable.ic_launch);
	    			 viewHolder.tv_friendname.setText("示例学院");
				}else {
	    			 activity.mImageLoader.displayImage(speakBean.getUserHead(), viewHolder.user_head, activity.options1);
	    			 viewHolder.tv_friendname.setText(speakBean.getNickName());
				}
				//发表时间
				viewHolder.tv_talkTime.setText(speakBean.getTalkTime());
				// A non-empty address is preferred. Otherwise the device string follows the same
				// prefix.
				if (speakBean.getAddress() !=null && !speakBean.getAddress().equals("")) {
					viewHolder.tv_device.setText("来自"+speakBean.getAddress());
				}else {
					viewHolder.tv_device.setText("来自"+speakBean.getDevice());
				}
				// Content is passed through ToolsUtil.replaceEmoji so that emoji codes become
				// image spans before display.
				SpannableString span = ToolsUtil.replaceEmoji(mContext, speakBean.getContent());
				viewHolder.tv_content.setText(span);
				//顶踩
				viewHolder.tv_ding_num.setText(String.valueOf(speakBean.getGood()));
				viewHolder.tv_cai_num.setText(String.valueOf(speakBean.getBad()));
				
				//触摸时隐藏底部栏
				viewHolder.ll_rootView.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning false leaves the touch unconsumed, so the click listener below
						// still fires after the bottom bar is hidden.
						activity.hideBottom();
						return false;
					}
				});
				
				// Tapping the row opens the single-post screen. The bean is re-read from the list
				// at tap time, and failures are only logged.
				viewHolder.ll_rootView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						try {
							if (activity.showView_jiucuo == 0) {
								Intent intent = new Intent(mContext, SingleSpeekActivity.class);
								intent.putExtra("speekBean", activity.list_my_jiucuo.get(position));
								intent.putExtra("LEFT_TITLE", "纠错");
								String title = activity.list_my_jiucuo.get(position).getCutOut();
								// The article title is passed along only for plain posts that
								// carry a cut-out key, using the same map as the article card.
								if (title != null && !title.equals("") && activity.list_my_jiucuo.get(position).getTalkType().equals("说说")) {
									intent.putExtra("wenzhangTitle",
											activity.wenzhanglist_jiucuo.get(title));
								}
								// Request code 36 lets the activity recognise the result when the
								// single-post screen returns.
								mContext.startActivityForResult(intent, 36);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				// Posts with replies get a nested ReplyAdapter, which also receives this holder,
				// the post and its position.
				if (speakBean.getReplies() != null && speakBean.getReplies().size() > 0) {
					viewHolder.lv_replay_list.setVisibility(View.VISIBLE);
					// 设置评论列表数据
					ReplyAdapter reAdapter = new ReplyAdapter(activity,
							speakBean.getReplies(), viewHolder, speakBean, position);
					viewHolder.lv_replay_list.setAdapter(reAdapter);
					// The activity sets the nested list's height from its adapter, because a
					// ListView inside another list's row does not size itself to its content.
					activity.setReplyListHeight_jiucuo(viewHolder.lv_replay_list,reAdapter);
				} else {
					viewHolder.lv_replay_list.setVisibility(View.GONE);
				}
				
				viewHolder.user_head.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// The avatar and nickname both open the poster's detail page through the
						// activity, passing the user ID and avatar URL.
						activity.OpenUserDetail(speakBean.getUserID(),speakBean.getUserHead());
					}
				});
				viewHolder.tv_friendname.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						activity.OpenUserDetail(speakBean.getUserID(),speakBean.getUserHead());
					}
				});
				//帖子的图片集合查看
				viewHolder.tablegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int pos, long id) {
						// The whole image list and the tapped index are handed to PicListActivity,
						// so the viewer can page through all the pictures.
						ArrayList<String> list = speakBean.getImages();
						Intent intent = new Intent();
						intent.putExtra("list", list);
						intent.putExtra("position", pos);
						intent.setClass(mContext, PicListActivity.class);
						mContext.startActivity(intent);
						// The slide animation must be set immediately after startActivity to apply
						// to that transition.
						mContext.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
					}
				});
				
				//单张图片查看
				viewHolder.iv_pic_single.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						String [] str = speakBean.getImages().get(0).split(",");
						Intent intent = new Intent();
						intent.putExtra("path", str[0]);
						intent.setClass(mContext, SeeImgActivity.class);
						mContext.startActivity(intent);
						mContext.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
					}
				});
				
				//回复按钮
				final ViewHolder_JiuCuo cuo = viewHolder;
				// The holder is captured as the final variable cuo so the reply and vote handlers
				// can reach its views later.
				viewHolder.tv_replay.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if (activity.showView_jiucuo == 0) {
							// Starting a reply asks the activity to open its reply input. The row
							// is then scrolled into view by its top offset within the list plus
							// the list's top within the scroll view.
							activity.userTalkReply(speakBean.getTalkID(), "1", "");
							int locationBottom = cuo.ll_rootView.getTop() + activity.lv_friendspeak_jiucuo.getTop();
							activity.sc_view_this_jiucuo.getRefreshableView().scrollTo(0,locationBottom);
							activity.replyType = 0;
							activity.replyBean = activity.list_my_jiucuo.get(position);
							activity.tempPosition = position;
							// The activity's reply fields record the target post, its position and
							// a view, so the activity can refresh the right row after the reply is
							// sent.
							activity.viewMap.put("reply", activity.lv_friendspeak_jiucuo.getChildAt(position));
						}
					}
				});
			
				//文章查看
				viewHolder.ll_wenzhang.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// The article card asks the activity to display the shared article
						// identified by the cut-out key.
						activity.displayShareArticle(speakBean.getCutOut());
					}
				});
				
				//踩
				viewHolder.rl_cai.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						//得到用户ID
						String UserId=SharedUtil.getFriendId(mContext);
						// Without a stored friend ID, a fixed fallback ID is used both for the
						// local record and the request.
						if (UserId==null || UserId.equals("")) {
							UserId="10009";
						}
						// A local record of "1" for this user and post blocks a second down-vote,
						// showing a toast instead of sending anything.
						if (SharedUtil.getCai(mContext, UserId, speakBean.getTalkID()).equals("1")) {
							DialogUtil.showToast(mContext, "你已经踩过了");
						}else {
							// The vote is applied optimistically: it is recorded first, then the
							// count is raised on the bean and on the list entry, then shown, all
							// before the server replies.
							SharedUtil.setCai(mContext, UserId, speakBean.getTalkID(), "1");
							final int a = speakBean.getBad();
							speakBean.setBad(a+1);
							if (activity.showView_jiucuo == 0) {
								activity.list_my_jiucuo.get(position).setBad(a+1);
							}
							cuo.tv_cai_num.setText(String.valueOf(speakBean.getBad()));
							//请求服务器
							final Map<String, String> params = new HashMap<String, String>();
							params.put("talkID", speakBean.getTalkID());
							if (!UserId.equals("")) {
								params.put("userID", UserId);
							}else if (UserId.equals("")) {
								params.put("userID", "10009");
							}
							
							// The token is an MD5 hash of a string built from the action name and
							// the user ID, and it is sent along with the post and user IDs.
							String pass = "AddBad_"+UserId+"_TOKEN_SALT";
							String newpass = MD5Util.md5To32(pass);
							params.put("token", newpass);
							// A successful response needs no handling because the count has
							// already been updated.
							SCApplication.mQueue.add(new PostResquest(params,Request.Method.POST,"http://app.reader.example/app/TalkHandler/TalkReply.ashx?method=AddBad",
									new Response.Listener<String>() {
										@Override
										public void onResponse(String str) {
										}
									} ,new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {
											// On failure the local record is cleared, the bean's
											// count is restored to the captured value a, and an
											// error is shown, so the user can vote again.
											SharedUtil.setCai(mContext, params.get("userID"), speakBean.getTalkID(), "");
											speakBean.setBad(a);
											cuo.tv_cai_num.setText(String.valueOf(a));
											PostResquest.showError(mContext);
										}
									}));
						}
					}
				});
				//顶
				viewHolder.rl_ding.setOnClickListener(new View.OnClickListener() {
					
					// The up-vote handler mirrors the down-vote one: it checks the local record,
					// raises the good count, posts with its own action name, and rolls back on
					// error.
					@Override
					public void onClick(View arg0) {
						//得到用户ID
						String UserId=SharedUtil.getFriendId(mContext);
						if (UserId==null || UserId.equals("")) {
							UserId="10009";
						}
						if (SharedUtil.getDing(mContext, UserId, speakBean.getTalkID()).equals("1")) {
							DialogUtil.showToast(mContext, "你已经顶过了");
						}else {
							SharedUtil.setDing(mContext, UserId, speakBean.getTalkID(), "1");
							final int a = speakBean.getGood();
							speakBean.setGood(a+1);
							if (activity.showView_jiucuo == 0) {
								activity.list_my_jiucuo.get(position).setGood(a+1);
							}
							cuo.tv_ding_num.setText(String.valueOf(speakBean.getGood()));
							//请求服务器
							final Map<String, String> params = new HashMap<String, String>();
							params.put("talkID", speakBean.getTalkID());
							if (!UserId.equals("")) {
								params.put("userID", UserId);
							}else if (UserId.equals("")) {
								params.put("userID", "10009");
							}
							
							String pass = "AddGood_"+UserId+"_TOKEN_SALT";
							String newpass = MD5Util.md5To32(pass);
							params.put("token", newpass);
							SCApplication.mQueue.add(new PostResquest(params,Request.Method.POST,"http://app.reader.example/app/TalkHandler/TalkReply.ashx?method=AddGood",
									new Response.Listener<String>() {
										@Override
										public void onResponse(String str) {
										}
									} ,new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {
											SharedUtil.setDing(mContext, params.get("userID"), speakBean.getTalkID(), "");
											speakBean.setGood(a);
											cuo.tv_ding_num.setText(String.valueOf(a));
											PostResquest.showError(mContext);
										}
									}));
						}
					}
				});
			}
		} 
		catch (Exception E) {
			// Any exception while binding only logs and hides this row. The next binding makes it
			// visible again.
			E.printStackTrace();
			if (convertView != null) {
				convertView.setVisibility(View.GONE);
			}
		}
		// The view is returned even after a failure, because getView must never return null.
		return convertView;
	}

	/**
	 * This lets the anonymous ClickableSpans resolve colours through the activity's resources.
	 */
	protected Resources getResources() {  
        return activity.getResources();
    }
	
	/**
	 * 存放控件
	 * 
	 */
	public class ViewHolder_JiuCuo {
		//头像
		private ImageView user_head;
		//好友的名字
		private TextView tv_friendname;
		//说说发表时间
		private TextView tv_talkTime;
		//来自xx
		private TextView tv_device;
		//文章
		private LinearLayout ll_wenzhang;
		//踩
		private LinearLayout rl_cai;
		//顶
		private LinearLayout rl_ding;
		//回复说说
		private TextView tv_replay;
		/**
		 * Shows the post's up-vote count and is updated directly by the up-vote handler.
		 */
		private TextView tv_ding_num;
		/**
		 * Shows the post's down-vote count and is updated directly by the down-vote handler.
		 */
		private TextView tv_cai_num;
		//书的信息
		private TextView tv_book_msg;
		//内容
		private TextView tv_content;
		//布局的根
		LinearLayout ll_rootView;
		//帖子的单张图片
		private ImageView iv_pic_single;
		//帖子的图片集
		private FrameLayout hs_pics;
		/**
		 * The picture grid inside hs_pics. Its column count and width are reset on every bind.
		 */
		private GridView tablegrid;
		//取得Layout 水平布局
		private LinearLayout linearLayout_gridtableLayout;
		/**
		 * Public because it is passed along with the holder to ReplyAdapter and to the activity's
		 * height routine.
		 */
		public ListView lv_replay_list;
		
		/**
		 * 文章
		 */
		private ImageView iv_wenzhang;
		/**
		 * Shows the shared article's title for plain posts with a cut-out key, and is cleared when
		 * no title is found.
		 */
		private TextView tv_wenzhang;
		//截出的内容
		private TextView tv_cutoff;
		
		
	}
}
