/*
 * Binds the ReplyBean replies under one parent post row to reply_info row views, reusing each row
 * through a ViewHolder_JiuCuo stored as the view tag. getView sets the name line, background and
 * avatar from the reply type and user type codes. It then pads the text, renders its emoji, and
 * lays out either one image or a GridView of PicAdapter thumbnails sized by how many images there
 * are. Click handlers read and write fields of the owning EpubReaderActivity: starting a reply
 * scrolls to the parent row through rootHolder and records the parent's list position from
 * location, while image taps open viewer activities.
 */
package com.school.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableString;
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
import android.widget.TextView;

import com.school.reader.activity.EpubReaderActivity;
import com.alrovia.R;
import com.sc.tk.tiku.activity.SeeImgActivity;
import com.alrovia.bean.FriendSpeakBean;
import com.alrovia.bean.ReplyBean;
import com.alrovia.hudong.PicListActivity;
import com.alrovia.util.ToolsUtil;

import java.util.ArrayList;

public class ReplyAdapter extends BaseAdapter
{
	private ArrayList<ReplyBean> mlist;
	private LayoutInflater			inflater;
	EpubReaderActivity				activity;
	private int							white;
	private int							yellow;
	/**
	 * Holder of the parent post row; the top of its ll_rootView is used to scroll the page when a
	 * reply is started.
	 */
	private FriendSpeakAdapter.ViewHolder_JiuCuo rootHolder;
	private FriendSpeakBean 			fBean;
	private int location;//列表的位置

	/**
	 * Both colors are resolved once here, so getView does not look them up for each row.
	 */
	public ReplyAdapter(EpubReaderActivity activity,
			ArrayList<ReplyBean> list,FriendSpeakAdapter.ViewHolder_JiuCuo rootHolder , FriendSpeakBean fBean,int location) 
	{

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mlist = list;
		this.white = activity.getResources().getColor(R.color.white);
		this.yellow = activity.getResources().getColor(R.color.yellow_reply);
		this.rootHolder = rootHolder;
		this.fBean = fBean;
		this.location = location;
		this.activity = activity;
	}

	@Override
	public int getCount() 
	{
		// A null list yields zero rows instead of an exception.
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder_JiuCuo holder = null;

		// New views are inflated and their children looked up once; recycled views reuse the
		// holder from the tag, so every visibility, text and listener set below has to be set
		// again on each bind.
		if (convertView == null) 
		{
			holder = new ViewHolder_JiuCuo();
			convertView = inflater.inflate(R.layout.reply_info, null);
			holder.user_head = (ImageView) convertView.findViewById(R.id.user_head);

			holder.tv_friendname = (TextView) convertView.findViewById(R.id.tv_friendname);
			holder.tv_talkTime = (TextView) convertView.findViewById(R.id.tv_talkTime);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_replay = (TextView) convertView.findViewById(R.id.tv_replay);

			holder.tv_sc_msg1 = (TextView) convertView.findViewById(R.id.tv_sc_msg1);
			holder.tv_sc_msg2 = (TextView) convertView.findViewById(R.id.tv_sc_msg2);
			
			holder.iv_pic_single = (ImageView) convertView.findViewById(R.id.iv_pic_single);

			holder.linearLayout_gridtableLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_gridtableLayout);
			holder.tablegrid = (GridView) convertView.findViewById(R.id.tablegrid);
			holder.fl_pic_list = (FrameLayout) convertView.findViewById(R.id.fl_pic_list);
			holder.ll_rootView = (LinearLayout) convertView.findViewById(R.id.ll_rootView);
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder_JiuCuo) convertView.getTag();
		}

		
		final ReplyBean bean = mlist.get(position);

		if (bean != null && !bean.equals("")) 
		{

			
			// Type "0" shows the name and a colon with the avatar visible; type "1" shows the
			// name, the reply word and the target's name, and hides the avatar with INVISIBLE so
			// its space stays reserved.
			if(bean.getReplyType().equals("0"))
			{
				holder.tv_friendname.setText(Html.fromHtml("<font color=#0066cc>"+ bean.getNickName()+ "&nbsp;&nbsp;</font>"
						+ "<font color=#000000>:</font>"));
				holder.user_head.setVisibility(View.VISIBLE);
			}else if(bean.getReplyType().equals("1"))
			{
				holder.tv_friendname.setText(Html.fromHtml("<font color=#0066cc>"+ bean.getNickName()+ "&nbsp;&nbsp;</font>"
						+ "<font color=#000000>回复&nbsp;&nbsp;</font>"
						+"<font color=#0066cc>"+bean.getToNickName()+"&nbsp;&nbsp;</font>"
						+ "<font color=#000000>:</font>"));
				holder.user_head.setVisibility(View.INVISIBLE);
			}
			
			// This runs after the reply type block, so user type "1" overwrites the name line with
			// a fixed red label, uses the launcher icon and yellow background, and shows the two
			// extra message views; type "0" loads the avatar from its URL.
			if(bean.getReplyUserType().equals("0"))
			{
				holder.ll_rootView.setBackgroundColor(white);
				activity.mImageLoader.displayImage(bean.getUserHead(),holder.user_head,activity.options1);
				holder.tv_sc_msg1.setVisibility(View.GONE);
				holder.tv_sc_msg2.setVisibility(View.GONE);
			
			}else if(bean.getReplyUserType().equals("1"))
			{
				holder.ll_rootView.setBackgroundColor(yellow);
				holder.user_head.setImageResource(R.drawable.ic_launch);
				holder.tv_friendname.setText(Html.fromHtml("<font color=#cc0000>星桥编辑</font>"));
				holder.tv_sc_msg1.setVisibility(View.VISIBLE);
				holder.tv_sc_msg2.setVisibility(View.VISIBLE);
			}
				
		
			// Appends one full-width space per ten characters of reply text, so 25 characters
			// gives 2 spaces, before emoji spans are applied.
			int num = bean.getReplyContent().length()/10;
			System.out.println(num);
			String after = "";
			for(int i = 0;i<num;i++)
			{
				 after = after + "　";
			}
			
			SpannableString spannable = ToolsUtil.replaceEmoji(activity,bean.getReplyContent()+after);
			holder.tv_content.setText(spannable);
			holder.tv_talkTime.setText(bean.getReplyTimeString());

			//动态加载较多的图片
			int screenWidth = activity.dm.widthPixels;
			// Each thumbnail side is screen width minus 180 pixels, divided by three; a 1080-pixel
			// screen gives 300.
			int imgHeight = (screenWidth - 180) / 3;
			// getImages must be non-null; its size picks one of the four layouts below.
			int n = bean.getImages().size();
			// 没有图片
			if (n == 0) 
			{
				holder.iv_pic_single.setVisibility(View.GONE);
				holder.fl_pic_list.setVisibility(View.GONE);
			// 如果只有一个图片
			} 
			else if (n == 1)
			{
				holder.iv_pic_single.setVisibility(View.VISIBLE);
				holder.fl_pic_list.setVisibility(View.GONE);

				// Each image entry is a comma-separated pair: index 1 is loaded for display here,
				// and index 0 is passed as the path when the single image is tapped.
				String[] str = bean.getImages().get(0).split(",");
				activity.mImageLoader.displayImage(str[1],holder.iv_pic_single,activity.options2);
				
			//如果是4张
			}else if(n == 4)
			{
				holder.iv_pic_single.setVisibility(View.GONE);
				holder.fl_pic_list.setVisibility(View.VISIBLE);
				int numColumns;
				numColumns = 2;
				// Four images use a square 2x2 grid; with 300-pixel thumbnails the box is 300*2+30
				// = 630 pixels on each side.
				int gridtablewidth = imgHeight * numColumns + 30;
				holder.linearLayout_gridtableLayout.setLayoutParams(new FrameLayout.LayoutParams(gridtablewidth, gridtablewidth));

				// 设置GridView的列数
				holder.tablegrid.setNumColumns(numColumns);
				// 设置列宽
				holder.tablegrid.setColumnWidth(imgHeight);
				PicAdapter picAdapter = new PicAdapter(activity, bean.getImages(), imgHeight);
				holder.tablegrid.setAdapter(picAdapter);

			} else 
			{// 如果是多个图片
				holder.iv_pic_single.setVisibility(View.GONE);
				holder.fl_pic_list.setVisibility(View.VISIBLE);
				int numColumns;
				numColumns = 3;
				// Covers every count other than 0, 1 and 4, using three columns; for 5 images,
				// rows = (5-1)/3+1 = 2, width = 300*3+40 = 940 and height = 2*300+3*10 = 630.
				int numheight = (n - 1) / 3 + 1;
				int gridtablewidth = imgHeight * numColumns + 40;
				int gridtableheight = numheight * imgHeight + (numheight + 1) * 10;
				holder.linearLayout_gridtableLayout.setLayoutParams(new FrameLayout.LayoutParams(gridtablewidth, gridtableheight));

				// 设置GridView的列数
				holder.tablegrid.setNumColumns(numColumns);
				// 设置列宽
				holder.tablegrid.setColumnWidth(imgHeight);
				PicAdapter picAdapter = new PicAdapter(activity, bean.getImages(), imgHeight);
				holder.tablegrid.setAdapter(picAdapter);
			}

			// Listeners are replaced on every bind so they capture the current bean rather than
			// the one a recycled row last showed; a grid tap passes the full image list and the
			// tapped index to PicListActivity.
			holder.tablegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
				{
					ArrayList<String> list = bean.getImages();
					Intent intent1 = new Intent();
					intent1.putExtra("list", list);
					intent1.putExtra("position", position);
					intent1.setClass(activity, PicListActivity.class);
					activity.startActivity(intent1);
					activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

				}
			});

			// A tap on the single image sends the first part of the first image entry to
			// SeeImgActivity.
			holder.iv_pic_single.setOnClickListener(new View.OnClickListener() 
			{

				@Override
				public void onClick(View v) 
				{
					String[] str = bean.getImages().get(0).split(",");
					
					Intent intent1 = new Intent();
					intent1.putExtra("path", str[0]);
					intent1.setClass(activity, SeeImgActivity.class);
					activity.startActivity(intent1);
					activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

				}
			});
			
			
			//回复按钮及评论者头像、名称的点击事件

			holder.tv_replay.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{

					// A reply can start only while showView_jiucuo is 0.
					if (activity.showView_jiucuo == 0) 
					{
						if(bean.getReplyUserType().equals("1"))
						{
							// Writes the fixed label into the bean itself, so the reply target's
							// name matches what the row shows.
							bean.setNickName("星桥编辑");
						}
						activity.userTalkReply(bean.getID(),"1",bean.getNickName());
						
						// The scroll offset is the parent row's top within the list plus the
						// list's top within the scroll view.
						int top = rootHolder.ll_rootView.getTop() + activity.lv_friendspeak_jiucuo.getTop();
						activity.sc_view_this_jiucuo.getRefreshableView().scrollTo(0, top);
						activity.replyType = 1;
						// The parent post, taken by location from list_my_jiucuo, becomes the
						// reply target rather than this reply, and the list child at that index is
						// stored under the "reply" key.
						activity.replyBean = activity.list_my_jiucuo.get(location);
						activity.tempPosition = location;
						activity.viewMap.put("reply",activity.lv_friendspeak_jiucuo.getChildAt(location));
					}
				}
			});
			holder.user_head.setOnClickListener(new View.OnClickListener() 
			{

				@Override
				public void onClick(View v) 
				{
					// Only replies of user type "0" open a user detail page; taps on other types
					// do nothing.
					if(bean.getReplyUserType().equals("0"))
					{
						activity.OpenUserDetail(bean.getUserID(),bean.getUserHead());
					}
				}
			});
			
			holder.tv_friendname.setOnClickListener(new View.OnClickListener() 
			{

				@Override
				public void onClick(View v) 
				{
					if(bean.getReplyUserType().equals("0"))
					{
						activity.OpenUserDetail(bean.getUserID(),bean.getUserHead());
					}
				}
			});
			
			// 空白处点击隐藏
			holder.ll_rootView.setOnTouchListener(new View.OnTouchListener()
			{

				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					activity.hideBottom();
					// Returning false leaves the touch unconsumed, so the row's child click
					// handlers still receive it after hideBottom runs.
					return false;
				}
			});
			
			return convertView;
		} else 
		{
			return convertView;
		}

	}

	/**
	 * Caches the child views of one reply_info row and is stored as that row's tag.
	 */
	public class ViewHolder_JiuCuo 
	{
		ImageView 		user_head;
		TextView 		tv_friendname;
		TextView 		tv_content;
		TextView 		tv_talkTime;
		TextView 		tv_replay;
		
		TextView 		tv_sc_msg1;
		TextView 		tv_sc_msg2;
		
		ImageView 		iv_pic_single;
		LinearLayout    linearLayout_gridtableLayout;
		GridView 		tablegrid;
		FrameLayout 	fl_pic_list;
		LinearLayout 	ll_rootView;
	}
}
