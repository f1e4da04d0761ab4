/*
 * Lists nearby friends. Each row shows a name (preferring the remark), distance and login time,
 * age, a sex badge, a location label and a signature prefixed with online status. Avatars load
 * lazily: loadImg queues Volley image requests for a range of positions and stores each bitmap in
 * map2 under its position. getView records in map which avatar view currently shows each position,
 * so a finished download can update that view directly. Each FriendBean's isload flag chooses
 * between the cached bitmap and a placeholder. Both maps use the position as a string key, so the
 * list order must not change while avatars load.
 */
package com.alrovia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.FriendBean;
import com.alrovia.view.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 周边朋友列表适配器
 * 
 */
@SuppressLint("ResourceAsColor")
public class FriendListNewAdapter extends BaseAdapter {

	// 存储已加载的item引用
	private HashMap<String, XCRoundRectImageView> map = new HashMap<String, XCRoundRectImageView>();
	// 存储已下载完成的bitmap
	private HashMap<String, Bitmap> map2 = new HashMap<String, Bitmap>();

	/**
	 * Rows by position; loadImg and getView both index this list and key their caches by the same
	 * positions.
	 */
	private ArrayList<FriendBean> mlist;
	private LayoutInflater inflater;

	public FriendListNewAdapter(Context mContext, ArrayList<FriendBean> list) {
		// Inflater used by getView to create new rows.
		this.inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mlist = list;

		// Resets every flag because map2 starts empty. A flag left true would make getView draw a
		// null bitmap for that position.
		for (int i = 0; i < mlist.size(); i++) {
			mlist.get(i).setIsload(false);
		}
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row gets its child views looked up once and cached in a ViewHolder on its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.friend_info, null);

			holder.tv_friendname = (TextView) convertView
					.findViewById(R.id.tv_friendname);
			holder.tv_disandtime = (TextView) convertView
					.findViewById(R.id.tv_disandtime);
			holder.rl_sexandage = (RelativeLayout) convertView
					.findViewById(R.id.rl_sexandage);
			holder.iv_photo = (XCRoundRectImageView) convertView
					.findViewById(R.id.iv_photo);
			holder.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
			holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
			holder.tv_location = (TextView) convertView
					.findViewById(R.id.tv_location);
			holder.iv_location = (ImageView) convertView
					.findViewById(R.id.iv_location);
			holder.tv_sign = (TextView) convertView.findViewById(R.id.tv_sign);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 添加到引用列表
		map.values().removeAll(Collections.singleton(holder.iv_photo));
		map.put(String.valueOf(position), holder.iv_photo);

		// A null bean leaves the recycled row showing its previous content.
		FriendBean bean = mlist.get(position);
		if (bean != null) {

			// A non-empty remark is shown instead of the friend's name.
			if (bean.getRemark() != null && !bean.getRemark().equals("")) {
				holder.tv_friendname.setText(bean.getRemark());
			} else {
				holder.tv_friendname.setText(bean.getName());
			}
			// Shows distance and login time joined by " | ", for example "120 | " followed by the
			// login time.
			holder.tv_disandtime.setText(String.valueOf(bean.getDistance())
					+ " | " + bean.getLogintime());
			holder.tv_age.setText(String.valueOf(bean.getAge()));

			// 0 无性别 1 男 2 女
			if (bean.getSex() == 0) {
				holder.iv_sex.setVisibility(View.GONE);
				// The bean's sex code chooses the placeholder and badge color. A code other than
				// 0, 1 or 2 leaves the recycled row's photo, badge and background unchanged. Once
				// loaded, the photo comes from map2 under this position.
				if (!bean.isIsload()) {
					holder.iv_photo.setImageResource(R.drawable.head_women);
				} else {
					holder.iv_photo.setImageBitmap(map2.get(String
							.valueOf(position)));
				}
				holder.rl_sexandage
						.setBackgroundResource(R.drawable.corners_bg_gray);
			} else if (bean.getSex() == 1) {
				if (!bean.isIsload()) {
					holder.iv_photo.setImageResource(R.drawable.head_man);
				} else {
					holder.iv_photo.setImageBitmap(map2.get(String
							.valueOf(position)));
				}
				holder.iv_sex.setVisibility(View.VISIBLE);
				holder.iv_sex.setImageResource(R.drawable.manmark);
				holder.rl_sexandage
						.setBackgroundResource(R.drawable.corners_bg_blue);
			} else if (bean.getSex() == 2) {
				if (!bean.isIsload()) {
					holder.iv_photo.setImageResource(R.drawable.head_women);
				} else {
					holder.iv_photo.setImageBitmap(map2.get(String
							.valueOf(position)));
				}
				holder.iv_sex.setVisibility(View.VISIBLE);
				holder.iv_sex.setImageResource(R.drawable.womenmark);
				holder.rl_sexandage
						.setBackgroundResource(R.drawable.corners_bg_red);
			}

			// getLocation must not be null here, because equals is called on it.
			if (!bean.getLocation().equals("")) {
				holder.tv_location.setText(bean.getLocation());
				holder.iv_location.setVisibility(View.VISIBLE);
				// 第一个标注为离你最近 最后一个标注为离你最远
				if (position == 0) {
					holder.tv_location.setText("离你最近  " + bean.getLocation());
				}
				// The last row's label is set after the first row's, so in a one-item list the
				// single row shows the farthest label.
				if (position == mlist.size() - 1) {
					holder.tv_location.setText("离你最远  " + bean.getLocation());
				}
			} else {// 无位置信息
				holder.tv_location.setText("");
				holder.iv_location.setVisibility(View.INVISIBLE);
			}

			// 个性签名
			if (bean.getSign().equals("")) {
				// An empty signature is replaced by a placeholder in gray, and a real signature is
				// shown in black.
				holder.tv_sign.setText("这个人很懒，什么也没写。");
				holder.tv_sign.setTextColor(convertView.getResources().getColor(R.color.gray));
			} else {
				holder.tv_sign.setText(bean.getSign());
				holder.tv_sign.setTextColor(convertView.getResources().getColor(R.color.black));
			}
			// 0 离线 1 在线
			if (bean.getOnline() == 1) {
				// The online or offline prefix is added to whatever text the signature step set,
				// so it also precedes the placeholder.
				holder.tv_sign.setText("[在线]" + holder.tv_sign.getText().toString());
			} else {
				holder.tv_sign.setText("[离线]" + holder.tv_sign.getText().toString());
			}
		}

		return convertView;
	}

	// 加载图片
	public void loadImg(PullToRefreshListView listview, int start_index,
			int end_index) {
		// Clamps the range to the list, with the end exclusive. For example, start -3 and end 50
		// on 20 items load positions 0 through 19.
		if (start_index < 0)
			start_index = 0;
		if (end_index > mlist.size())
			end_index = mlist.size();

		for (int i = start_index; i < end_index; i++) {
			try {
				FriendBean bean = mlist.get(i);
				final int index = i;
				// A request still in flight keeps isload false, so calling loadImg again over the
				// same range queues a second request.
				if (!bean.isIsload()) {
					// ImageRequest with a maximum size of 0 by 0 decodes the full image, RGB_565
					// uses two bytes per pixel, and the null error listener leaves the placeholder
					// in place when a download fails.
					System.out.println("开始加载第" + (index + 1) + "个头像");
					// 加载开始
					SCApplication.mQueue.add(new ImageRequest(bean.getPhoto(),
							new Response.Listener<Bitmap>() {
								@Override
								public void onResponse(Bitmap loadedImage) {
									if (loadedImage != null) {
										try {
											System.out.println("第" + (index + 1)
													+ "个头像加载完毕");
											// The bean is marked loaded and the bitmap is cached
											// together, so a later getView for this position uses
											// map2.
											mlist.get(index).setIsload(true);
											// 存储已下载图片
											map2.put(String.valueOf(index),
													loadedImage);

											// 更新该位置当前对应的头像
											XCRoundRectImageView imageView = map
													.get(String.valueOf(index));
											// The lookup is null when no visible row currently
											// shows this position, in which case the next getView
											// draws the bitmap from map2.
											if (imageView != null) {
												imageView.setImageBitmap(loadedImage);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}, 0, 0, Bitmap.Config.RGB_565, null));

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Child views of one row, looked up once when the row is inflated and reused on recycling.
	 */
	public class ViewHolder {
		public TextView tv_friendname;
		public TextView tv_disandtime;
		public RelativeLayout rl_sexandage;
		// 头像
		public XCRoundRectImageView iv_photo;
		// 性别符号
		public ImageView iv_sex;
		public TextView tv_age;
		public TextView tv_location;
		// 位置符号
		public ImageView iv_location;
		// 个性签名
		public TextView tv_sign;
	}
}
