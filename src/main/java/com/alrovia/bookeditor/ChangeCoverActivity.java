/*
 * Lets the user pick a cover template from the category in the "id" extra and returns the choice
 * to the caller. searchList posts the category id, parses the reply into CoverModeEntity items and
 * hands them to ModeEditAdapter. The adapter loads each image into a grid cell sized from the
 * screen width. The list loads once on create and again on every pull to refresh. Tapping a cell
 * sets RESULT_OK with the chosen entity under "coverMode" and finishes.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择封面模板
 */
public class ChangeCoverActivity extends Activity {

	private Activity mContext;
	private GridView classlist_view;
	private ModeEditAdapter adapter;
	private MyProgressDialog pd;
	private SwipeRefreshLayout sc_view;
	private String classId;
	/**
	 * This is only the adapter's starting list; setList swaps the adapter's reference, so this
	 * list stays empty after loading.
	 */
	private ArrayList<CoverModeEntity> mlist = new ArrayList<CoverModeEntity>();
	private ImageLoader mImageLoader;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_change_cover);
		this.mContext = this;
		this.mImageLoader = ImageLoader.getInstance();
		this.pd = new MyProgressDialog(mContext);
		classId = getIntent().getStringExtra("id");
		View top_view = findViewById(R.id.top_view);
		((TextView) top_view.findViewById(R.id.top_title)).setText("请选择封面模板");
		ToolsUtil.exDo(ChangeCoverActivity.this, top_view, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		sc_view = (SwipeRefreshLayout) findViewById(R.id.sc_view);
		classlist_view = (GridView) findViewById(R.id.classgrid_view);
		sc_view.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		sc_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				searchList();
			}
		});
		
		// Worked example: a 1080 px screen at density 3 gives columnWidth 360, partWidth 96 and
		// partHeight 48. So column = 1080 / 360 = 3, and width = (1080 - 96) / 3 - 48 = 280 px.
		int[] ints = ToolsUtil.getScreenPixels(mContext);
		int screenWidth = ints[0];

		int columnWidth = DensityUtil.dip2px(mContext, 120);
		int partWidth = DensityUtil.dip2px(mContext, 32);
		int partHeight = DensityUtil.dip2px(mContext, 16);

		int column = screenWidth / columnWidth;
		int width = (screenWidth - partWidth) / column - partHeight;
		
		classlist_view.setColumnWidth(width);
		
		// The computed width goes into the parameter named itemHeight and is used as each image's
		// width.
		adapter = new ModeEditAdapter(mContext, mlist, mImageLoader,width);
		classlist_view.setAdapter(adapter);

		searchList();
	}

	private void searchList() {
		// 获取封面模板列表
		pd = pd.show(mContext, "正在加载全部封面...", true, null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("categoryId", this.classId);
		SCApplication.mQueue.add(new PostResquest(params, 1, "http://www.materials.example/Topper/Ajax/AppMaterialManagement.ashx?action=CoverTemp", new Response.Listener<String>() {

			@Override
			public void onResponse(String jsonResult) {
				// Both callbacks stop the spinner and the refresh indicator, so a pull to refresh
				// never stays stuck.
				pd.dismiss();
				sc_view.setRefreshing(false);
				String jsonString = NetUtil.JSONTokener(jsonResult);
				// An empty body shows a failure toast. A non-empty body that parses to no items
				// leaves the grid unchanged without any message.
				if (jsonString != null && !"".equals(jsonString)) {
					ArrayList<CoverModeEntity> templist = ParserJson.getCoverModes(jsonString, classId);
					if (templist != null && templist.size() > 0) {
						adapter.setList(templist);
						adapter.notifyDataSetChanged();
					}
				} else {
					DialogUtil.showToast(mContext, "获取封面信息失败");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				pd.dismiss();
				sc_view.setRefreshing(false);
				PostResquest.showError(mContext);
			}
		}));
	}

	public class ModeEditAdapter extends BaseAdapter {
		private final Activity mContext;
		private ArrayList<CoverModeEntity> iList;
		private int mItemHeight = 0;
		private float W_H = 0.7070707f;
		private DisplayImageOptions options;
		private ImageLoader mImageLoader;

		public ModeEditAdapter(Activity context, ArrayList<CoverModeEntity> temp, ImageLoader imageLoader, int itemHeight) {
			this.mContext = context;
			this.mItemHeight = itemHeight;
			this.iList = temp;
			this.mImageLoader = imageLoader;
			// Images are cached on disk only, not in memory, and follow EXIF orientation.
			this.options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
		}

		@Override
		public int getCount() {
			return iList == null ? 0 : iList.size();
		}

		@Override
		public Object getItem(int position) {
			return iList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cover_info, parent, false);
				holder.iv_mode_image = (ImageView) convertView.findViewById(R.id.iv_mode_image);
				// The size is set only when a cell is inflated, since all cells share one width.
				// The height is the width divided by W_H, so a 280 px width gives about 396 px.
				holder.iv_mode_image.setLayoutParams(new LinearLayout.LayoutParams(this.mItemHeight, ((int) (this.mItemHeight / W_H))));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final CoverModeEntity bean = iList.get(position);
			// Clears the recycled cell's old picture so it does not show while the new one loads.
			holder.iv_mode_image.setImageBitmap(null);
			// 填充封面
			mImageLoader.displayImage(bean.url, holder.iv_mode_image, options);
			
			// The listener is rebound on every call, so a recycled cell returns its current item;
			// finish here is the enclosing activity's.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent data = new Intent();
					data.putExtra("coverMode", bean);
					mContext.setResult(RESULT_OK, data);
					finish();
				}
			});

			return convertView;
		}

		/**
		 * 修改源数据
		 * 
		 * @param templist
		 */
		public void setList(ArrayList<CoverModeEntity> templist) {
			// Replaces the reference without notifying the grid; callers must call
			// notifyDataSetChanged afterwards, as searchList does.
			this.iList = templist;
		}
		public ArrayList<CoverModeEntity> getList() {
			return iList;
		}
		
		class ViewHolder {
			ImageView iv_mode_image;
		}
	}
}
