/*
 * Shows the image-text sets saved through SharedUtil.getLocalTexts, lets the user drag them into a
 * new order or drop them from the list, and writes changes back only when the top-right button is
 * tapped. The adapter, the drop listener and each row's remove button all edit the same list
 * object, so the adapter needs no copy to stay in step. On commit the stored list is compared with
 * the edited one, files of sets that are gone are deleted from disk, the edited list is saved and
 * RESULT_OK is returned. The listener passed to ToolsUtil.exDo only calls finish, so storage is
 * left unchanged on that path.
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

public class TextManageActivity extends Activity {
	
	private Activity mContext;
	private DragSortListView parentListView;
	/**
	 * Loaded once in onCreate and shared by reference with the adapter; it is the list saved on
	 * commit.
	 */
	private List<ImageTextTabEntity> list;
	private TextAdapter adapter;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_manage_texture);
		mContext = this;
		
		View topView=findViewById(R.id.top_view);
		TextView top_title=((TextView)topView.findViewById(R.id.top_title));
		top_title.setText("已下载的贴图");
		ToolsUtil.exDo(this, topView, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView top_right=((TextView)topView.findViewById(R.id.top_right));
		top_right.setVisibility(View.VISIBLE);
		top_right.setText("完成");
		top_right.setTextColor(mContext.getResources().getColor(R.color.green_txt));
		top_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The stored list must be read before setLocalTexts overwrites it; in the other
				// order both arguments would hold the same sets and no file would be deleted.
				DeleteFile(SharedUtil.getLocalTexts(mContext), list);
				SharedUtil.setLocalTexts(mContext, list);
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		
		parentListView = (DragSortListView) findViewById(R.id.parentListView);
		
		list = SharedUtil.getLocalTexts(mContext);
		
		// The list view gets a fixed height of one 67dp row per set; if dip2px returns 134 for 67,
		// three sets give 402 pixels. Each remove tap later takes one row's height off this value.
		int height = list.size()*DensityUtil.dip2px(mContext, 67);
		LinearLayout.LayoutParams ll = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);
		parentListView.setLayoutParams(ll);
		
		parentListView.setLayoutParams(ll);
		adapter = new TextAdapter(mContext, list);
		parentListView.setAdapter(adapter);
		
		
		parentListView.setDropListener(new DragSortListView.DropListener() {
			
			@Override
			public void drop(int oldPos, int newPos) {
				// A drop back onto the same position changes nothing, so the list is left alone.
				if (oldPos == newPos) {
					return;
				}
				
				// getItem reads from the same list, so removing the object and inserting it at
				// newPos moves it; dragging from 0 to 2 turns [A,B,C] into [B,C] and then [B,C,A].
				ImageTextTabEntity oldUnit = (ImageTextTabEntity) adapter
						.getItem(oldPos);
				list.remove(oldUnit);
				list.add(newPos, oldUnit);

				adapter.setList(list);
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	public class TextAdapter extends BaseAdapter {

		private List<ImageTextTabEntity> mList;
		private int grey;
		private int green;
		private LayoutInflater inflater;

		protected List<ImageTextTabEntity> getList() {
			return mList;
		}

		public void setList(List<ImageTextTabEntity> mList) {
			this.mList = mList;
		}

		public TextAdapter(Activity mContext, List<ImageTextTabEntity> list) {
			this.mList = list;
			this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			grey = Color.parseColor("#cccccc");
			green = mContext.getResources().getColor(R.color.green_txt);
		}

		@Override
		public int getCount() {
			// A null list shows zero rows instead of failing.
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
			// New row views get a ViewHolder stored as their tag; recycled views reuse it and skip
			// the findViewById lookups.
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

			// Any exception while binding is printed and the row is returned with whatever it
			// already showed.
			try {
				ImageTextTabEntity bean = mList.get(position);
				mImageLoader.displayImage("file://"+ bean.tabIcon, holder.iv_tabs_icon);
				holder.tv_tabs_name.setText(bean.name);
				holder.tv_tabs_num.setText(bean.num+"张");
				// Removing a set here only shrinks the list view and drops the entry from the
				// shared list; its files stay on disk until the commit button runs DeleteFile. The
				// position used is the one captured when this row was bound.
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
	 * For each stored set whose id TextDownloadActivity.checkExsit does not report in the edited
	 * list, deletes the tab icon and, for every entry in imagetexts, both its smallFile and its
	 * filePath.
	 */
	private void DeleteFile(List<ImageTextTabEntity> localList, List<ImageTextTabEntity> newList) {
		for (int i = 0; i < localList.size(); i++) {
			if (!TextDownloadActivity.checkExsit(localList.get(i).id, newList)) {
				//不存在，就移除此图集
				ImageTextTabEntity bean = localList.get(i);
				DeleteFile(bean.tabIcon);
				for (int j = 0; j < bean.imagetexts.size(); j++) {
					DeleteFile(bean.imagetexts.get(j).smallFile);
					DeleteFile(bean.imagetexts.get(j).filePath);
				}
			}
		}
	}
	
	/**
	 * A null path, or a path that is not an existing regular file, is skipped; the result of
	 * delete is not checked.
	 */
	public void DeleteFile(String fullname){  
        if (fullname != null) {
            File file = new File(fullname);  
            if(file == null || !file.isFile()){
                return;  
            }  
            file.delete();  
        }  
    }
}
