/*
 * Lists the texture sets saved through SharedUtil.getLocalTextures so the user can reorder them by
 * dragging or take them out, with storage changed only when the top-right button is tapped. The
 * activity's list is handed to the adapter by reference, so the drop listener, the row remove
 * buttons and the adapter see every change at once. Committing deletes the on-disk files of each
 * stored set no longer in the edited list, saves that list and finishes with RESULT_OK. Leaving
 * through the listener given to ToolsUtil.exDo just finishes, so removed sets and their files
 * remain stored.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alrovia.R;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.DragSortListView;

import java.io.File;
import java.util.List;

public class TextureManageActivity extends Activity {

	private Activity mContext;
	private DragSortListView parentListView;
	/**
	 * Read once in onCreate; the same object backs the adapter and is what gets saved on commit.
	 */
	private List<TextureTabEntity> list;
	private TextureAdapter adapter;
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_manage_texture);
		mContext = this;

		View topView = findViewById(R.id.top_view);
		TextView top_title = ((TextView) topView.findViewById(R.id.top_title));
		top_title.setText("已下载的贴图");
		ToolsUtil.exDo(this, topView, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView top_right = ((TextView) topView.findViewById(R.id.top_right));
		top_right.setVisibility(View.VISIBLE);
		top_right.setText("完成");
		top_right.setTextColor(mContext.getResources().getColor(R.color.green_txt));
		top_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getLocalTextures must run before setLocalTextures replaces the stored list,
				// otherwise the comparison would see no removed sets and delete nothing.
				DeleteFile(SharedUtil.getLocalTextures(mContext), list);
				SharedUtil.setLocalTextures(mContext, list);
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		parentListView = (DragSortListView) findViewById(R.id.parentListView);

		list = SharedUtil.getLocalTextures(mContext);

		// Fixed height of one 67dp row per texture set; with dip2px giving 134 for 67, four sets
		// make 536 pixels. Each remove tap subtracts one row's height from it.
		int height = list.size() * DensityUtil.dip2px(mContext, 67);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		parentListView.setLayoutParams(ll);

		parentListView.setLayoutParams(ll);
		adapter = new TextureAdapter(mContext, list);
		parentListView.setAdapter(adapter);

		parentListView.setDropListener(new DragSortListView.DropListener() {

			@Override
			public void drop(int oldPos, int newPos) {
				// Dropping an item where it started needs no change.
				if (oldPos == newPos) {
					return;
				}

				// The adapter's list is this same list, so remove-then-insert relocates the item;
				// moving 2 to 0 on [A,B,C] gives [A,B] and then [C,A,B].
				TextureTabEntity oldUnit = (TextureTabEntity) adapter.getItem(oldPos);
				list.remove(oldUnit);
				list.add(newPos, oldUnit);

				adapter.setList(list);
				adapter.notifyDataSetChanged();
			}
		});
	}

	public class TextureAdapter extends BaseAdapter {

		private List<TextureTabEntity> mList;
		private int grey;
		private int green;
		private LayoutInflater inflater;

		protected List<TextureTabEntity> getList() {
			return mList;
		}

		public void setList(List<TextureTabEntity> mList) {
			this.mList = mList;
		}

		public TextureAdapter(Activity mContext, List<TextureTabEntity> list) {
			this.mList = list;
			this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			grey = Color.parseColor("#cccccc");
			green = mContext.getResources().getColor(R.color.green_txt);
		}

		@Override
		public int getCount() {
			// With a null list the adapter reports no rows.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflated rows keep their ViewHolder in the tag so recycled rows skip the view
			// lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = this.inflater.inflate(R.layout.item_texture_manage_info, null);
				holder.tv_tabs_name = (TextView) convertView.findViewById(R.id.tv_tabs_name);
				holder.tv_tabs_num = (TextView) convertView.findViewById(R.id.tv_tabs_num);
				holder.tv_tabs_down = (TextView) convertView.findViewById(R.id.tv_tabs_down);
				holder.iv_tabs_icon = (ImageView) convertView.findViewById(R.id.iv_tabs_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Binding errors are printed and the row view is still returned.
			try {
				TextureTabEntity bean = mList.get(position);
				mImageLoader.displayImage("file://" + bean.tabIcon, holder.iv_tabs_icon);
				holder.tv_tabs_name.setText(bean.name);
				holder.tv_tabs_num.setText(bean.num + "张");
				// The tap shrinks the list view by one row and removes the set at the position
				// captured when the row was bound; the set's files are deleted only when the
				// commit button runs DeleteFile.
				holder.tv_tabs_down.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ViewGroup.LayoutParams params = parentListView.getLayoutParams();
						params.height = params.height - DensityUtil.dip2px(mContext, 67);
						parentListView.setLayoutParams(params);
						list.remove(position);
						adapter.setList(list);
						adapter.notifyDataSetChanged();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		public class ViewHolder {
			public TextView tv_tabs_name;
			public TextView tv_tabs_num;
			public TextView tv_tabs_down;
			public ImageView iv_tabs_icon;
		}
	}

	/**
	 * Walks the stored sets and, for each whose id TextureDownloadActivity.checkExsit does not
	 * find in the edited list, deletes its tab icon and the smallFile and filePath of every entry
	 * in textures.
	 */
	private void DeleteFile(List<TextureTabEntity> localList, List<TextureTabEntity> newList) {
		for (int i = 0; i < localList.size(); i++) {
			if (!TextureDownloadActivity.checkExsit(localList.get(i).id, newList)) {
				// 不存在，就移除此图集
				TextureTabEntity bean = localList.get(i);
				DeleteFile(bean.tabIcon);
				for (int j = 0; j < bean.textures.size(); j++) {
					DeleteFile(bean.textures.get(j).smallFile);
					DeleteFile(bean.textures.get(j).filePath);
				}
			}
		}
	}

	/**
	 * Null paths and paths that are not existing regular files are ignored; a failed delete goes
	 * unnoticed.
	 */
	public void DeleteFile(String fullname) {
		if (fullname != null) {
			File file = new File(fullname);
			if (file == null || !file.isFile()) {
				return;
			}
			file.delete();
		}
	}
}
