/*
 * Binds the replies under one parent comment row into reply_info rows, using a view holder so
 * recycled rows skip the findViewById lookups. Each bind does four things. It builds the name
 * markup from the reply type. It picks the colours, avatar and notice views from the reply user
 * type. It pads the content and converts its emoji. It then sizes an image area by image count,
 * filling the grid through PicAdapter_JiuCuo. Click handlers open image viewers or user details,
 * and the reply button writes the parent row's bean, position and view into shared fields of the
 * XhtmlViewActivity and scrolls to that row.
 */
package com.valteren.reader.adapter;

import android.app.Activity;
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

import com.alrovia.R;
import com.alrovia.SeeImgActivity;
import com.alrovia.bean.FriendSpeakBean;
import com.alrovia.bean.ReplyBean;
import com.alrovia.hudong.PicListActivity;
import com.alrovia.util.ToolsUtil;
import com.valteren.reader.XhtmlViewActivity;

import java.util.ArrayList;

/**
 * 评论adapter
 * 
 */
public class ReplyAdapter_Jiucuo extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<ReplyBean> mlist;// 回复列表
	private int white; // 白色
	private int yellow;
	/**
	 * Holder of the parent comment row; the top of its root view is part of the scroll offset used
	 * when replying.
	 */
	private FriendSpeakAdapterJiuCuo.ViewHolder_JiuCuo rootHolder;
	private FriendSpeakBean fBean;
	/**
	 * Index of the parent comment in the activity's comment list; the reply button reads that list
	 * entry and the list child at this index.
	 */
	private int location;
	/**
	 * Shared screen state: image loader and options, display metrics and the reply fields that the
	 * reply button sets.
	 */
	XhtmlViewActivity activity;

	/**
	 * 构造函数
	 */

	public ReplyAdapter_Jiucuo(XhtmlViewActivity activity,
			ArrayList<ReplyBean> list, FriendSpeakAdapterJiuCuo.ViewHolder_JiuCuo holder,
			FriendSpeakBean fBean, int location) {
		this.inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.mlist = list;
		// Colours are resolved once here and reused on every bind: white for user replies, yellow
		// for editor replies.
		white = activity.getResources().getColor(R.color.white);
		yellow = activity.getResources().getColor(R.color.yellow_reply);
		this.rootHolder = holder;
		this.fBean = fBean;
		this.location = location;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows.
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
		ViewHolder_JiuCuo holder = null;
		// Views are looked up only when a row is inflated; recycled rows reuse the holder kept in
		// the view tag.
		if (convertView == null) {
			holder = new ViewHolder_JiuCuo();
			convertView = inflater.inflate(R.layout.reply_info, null);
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
			holder = (ViewHolder_JiuCuo) convertView.getTag();
		}
		final ReplyBean bean = mlist.get(position);

		if (bean != null && !bean.equals("")) {
			// Type "0" shows "nick :" with the avatar visible; type "1" shows "nick 回复 toNick :"
			// and hides the avatar with INVISIBLE, which still reserves its space.
			if (bean.getReplyType().equals("0")) {
				holder.tv_friendname
						.setText(Html
								.fromHtml("<font color=#0066cc>"
										+ bean.getNickName()
										+ "&nbsp;&nbsp;</font><font color=#000000>:</font>"));// 昵称
				holder.user_head.setVisibility(View.VISIBLE);
			} else if (bean.getReplyType().equals("1")) {
				holder.tv_friendname
						.setText(Html
								.fromHtml("<font color=#0066cc>"
										+ bean.getNickName()
										+ "&nbsp;&nbsp;</font><font color=#000000>回复&nbsp;&nbsp;</font><font color=#0066cc>"
										+ bean.getToNickName()
										+ "&nbsp;&nbsp;</font><font color=#000000>:</font>"));// 昵称
				holder.user_head.setVisibility(View.INVISIBLE);
			}
			// Must run after the name is set. User type "1" overwrites that name with a fixed red
			// label, switches to the yellow background and launcher icon, and shows both notice
			// views. Type "0" loads the avatar URL and hides those views.
			if (bean.getReplyUserType().equals("0")) {
				holder.ll_rootView.setBackgroundColor(white);
				activity.mImageLoader
						.displayImage(bean.getUserHead(), holder.user_head, activity.options1);// 头像
				holder.tv_sc_msg1.setVisibility(View.GONE);
				holder.tv_sc_msg2.setVisibility(View.GONE);
			} else if (bean.getReplyUserType().equals("1")) {
				holder.ll_rootView.setBackgroundColor(yellow);
				holder.user_head.setImageResource(R.drawable.ic_launch);
				holder.tv_friendname.setText(Html
						.fromHtml("<font color=#cc0000>墨园编辑</font>"));
				holder.tv_sc_msg1.setVisibility(View.VISIBLE);
				holder.tv_sc_msg2.setVisibility(View.VISIBLE);
			}
			// Appends one ideographic space per full ten characters of content before emoji
			// replacement; for example 25 characters gives num 2 and two spaces, while 9
			// characters gives none.
			int num = bean.getReplyContent().length() / 10;
			System.out.println(num);
			String str = "";
			for (int i = 0; i < num; i++) {
				str = str + "　";
			}

			SpannableString replaceEmoji = ToolsUtil.replaceEmoji(activity,
					bean.getReplyContent() + str);
			holder.tv_content.setText(replaceEmoji);// 内容
			holder.tv_talkTime.setText(bean.getReplyTimeString());
			int width = activity.dm.widthPixels;
			// Cell width is a third of the screen width less 180 px; on a 1080 px screen refitW is
			// (1080 - 180) / 3 = 300.
			int refitW = (width - 180) / 3;
			int numheight;
			int numWidth;
			int height;
			// getImages() must be non-null, since its size picks the layout.
			int listImg = bean.getImages().size();
			if (listImg == 0) {
				holder.iv_pic_single.setVisibility(View.GONE);
				holder.fl_pic_list.setVisibility(View.GONE);
			} else if (listImg == 1) {
				holder.iv_pic_single.setVisibility(View.VISIBLE);
				holder.fl_pic_list.setVisibility(View.GONE);
				// Each image entry is a comma-separated pair. Element 1 is loaded into the
				// thumbnail here, and element 0 is the path the click handler below opens. An
				// entry without a comma throws ArrayIndexOutOfBoundsException.
				String[] split = bean.getImages().get(0).split(",");
				activity.mImageLoader.displayImage(split[1],
						holder.iv_pic_single, activity.options2);
			} else if (listImg == 4) {
				holder.iv_pic_single.setVisibility(View.GONE);
				holder.fl_pic_list.setVisibility(View.VISIBLE);
				numWidth = 2;
				width = refitW * numWidth + 30;
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, width);
				holder.linearLayout_gridtableLayout
						.setLayoutParams(layoutParams);
				holder.tablegrid.setNumColumns(numWidth);
				holder.tablegrid.setColumnWidth(refitW);
				PicAdapter_JiuCuo adapter = new PicAdapter_JiuCuo(activity,
						bean.getImages(), refitW);
				holder.tablegrid.setAdapter(adapter);
			} else {
				holder.iv_pic_single.setVisibility(View.GONE);
				holder.fl_pic_list.setVisibility(View.VISIBLE);
				numWidth = 3;
				numheight = ((bean.getImages().size() - 1) / numWidth) + 1;
				height = refitW * numheight + (numheight + 1) * 10;
				width = refitW * numWidth + (numWidth + 1) * 10;
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
				holder.linearLayout_gridtableLayout
						.setLayoutParams(layoutParams);
				holder.tablegrid.setNumColumns(numWidth);
				holder.tablegrid.setColumnWidth(refitW);
				PicAdapter_JiuCuo adapter = new PicAdapter_JiuCuo(activity,
						bean.getImages(), refitW);
				holder.tablegrid.setAdapter(adapter);
			}
			// Listeners are set on every bind, not only on inflation, so a recycled row's handlers
			// capture the current bean.
			holder.tablegrid
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The viewer receives the whole image list plus the index of the
							// tapped cell.
							ArrayList<String> list = bean.getImages();
							Intent intent1 = new Intent();
							intent1.putExtra("list", list);
							intent1.putExtra("position", position);
							intent1.setClass(activity, PicListActivity.class);
							activity.startActivity(intent1);
							activity.overridePendingTransition(
									R.anim.slide_in_from_right,
									R.anim.slide_out_to_left);
						}
					});

			holder.iv_pic_single.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String[] split = bean.getImages().get(0).split(",");
					Intent intent = new Intent();
					intent.putExtra("path", split[0]);
					intent.setClass(activity, SeeImgActivity.class);
					activity.startActivity(intent);
					activity.overridePendingTransition(
							R.anim.slide_in_from_right,
							R.anim.slide_out_to_left);
				}
			});
			holder.tv_replay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// showView_jiucuo picks which comment list and scroll view the reply targets:
					// 0 uses list_my_jiucuo with type code "1", and any other value uses
					// list_all_jiucuo with code "2".
					if (activity.showView_jiucuo == 0) {
						// For editor replies the bean's nickname is overwritten with the fixed
						// label before it is passed on, so the stored bean keeps that name
						// afterwards.
						if (bean.getReplyUserType().equals("1")) {
							bean.setNickName("墨园编辑");
						}
						activity.userTalkReply(bean.getID(), "1",
								bean.getNickName());
						// The scroll target is the parent row's top inside the list plus the
						// list's top inside the scroll view.
						int replyY = rootHolder.ll_rootView.getTop()
								+ activity.lv_friendspeak_jiucuo.getTop();
						activity.sc_view_this_jiucuo.getRefreshableView()
								.scrollTo(0, replyY);// 滑动到对应位置
						activity.replyType = 1;
						activity.replyBean = activity.list_my_jiucuo
								.get(location);
						activity.tempPosition = location;
						// viewMap "reply" gets the list child at index location, alongside
						// replyBean and tempPosition, which name the parent comment.
						activity.viewMap.put("reply",
								activity.lv_friendspeak_jiucuo
										.getChildAt(location));
					} else {
						if (bean.getReplyUserType().equals("1")) {
							bean.setNickName("墨园编辑");
						}
						activity.userTalkReply(bean.getID(), "2",
								bean.getNickName());
						int replyY = rootHolder.ll_rootView.getTop()
								+ activity.lv_friendspeak_jiucuo_all.getTop();
						activity.sc_view_all_jiucuo.getRefreshableView()
								.scrollTo(0, replyY);// 滑动到对应位置
						activity.replyType = 1;
						activity.replyBean = activity.list_all_jiucuo
								.get(location);
						activity.tempPosition = location;
						activity.viewMap.put("reply",
								activity.lv_friendspeak_jiucuo_all
										.getChildAt(location));
					}
				}
			});
			holder.user_head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only ordinary users (type "0") open a user detail page; taps on editor
					// replies do nothing.
					if (bean.getReplyUserType().equals("0")) {
						activity.OpenUserDetail(bean.getUserID(),
								bean.getUserHead());
					}
				}
			});
			holder.tv_friendname.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (bean.getReplyUserType().equals("0")) {
						activity.OpenUserDetail(bean.getUserID(),
								bean.getUserHead());
					}
				}
			});
			// Every touch on the row hides the bottom panel; returning false leaves the event
			// unconsumed, so the row's normal touch handling still runs.
			holder.ll_rootView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					activity.hideBottom();
					return false;
				}
			});
		}

		return convertView;
	}

	/**
	 * Views of one reply row, created on inflation and stored in the row's tag.
	 */
	public class ViewHolder_JiuCuo {
		ImageView user_head;// 头像
		TextView tv_friendname;// 姓名
		TextView tv_content;// 内容
		TextView tv_talkTime;// 评论时间
		TextView tv_replay;// 回复
		TextView tv_sc_msg1;
		TextView tv_sc_msg2;
		ImageView iv_pic_single;
		LinearLayout linearLayout_gridtableLayout;
		GridView tablegrid;
		FrameLayout fl_pic_list;
		LinearLayout ll_rootView;
	}
}
