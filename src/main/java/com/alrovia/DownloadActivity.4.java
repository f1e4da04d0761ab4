package com.alrovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.adapter.BaseJsonArrayAdapter_Lv;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.MyProductBean;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.util.ViewUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.TextSpanUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.RoundProgressBar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "InlinedApi", "NewApi", "HandlerLeak" })
public class DownloadActivity extends BasePermissionActivity {
	private RelativeLayout mOpenBookView;
	public static MyProductAdapter productAdapter;
	private static Map<String, Integer> emap = new HashMap<String, Integer>();
	private static Map<String, Integer> tmap = new HashMap<String, Integer>();
	private ListView listView;
	public static ArrayList<MyProductBean> productlist = null;
	private Activity mcontext;
	private DisplayMetrics dm;

	protected ImageLoader mImageLoader = ImageLoader.getInstance();

	// 课程列表适配器
	private class CourseAdapter extends BaseJsonArrayAdapter_Lv {
		private DisplayImageOptions options1;
		private RelativeLayout.LayoutParams params;

		public CourseAdapter(Context context, JSONArray jsonArray) {
			super(context, jsonArray);
			// 计算宽度比率，避免图片溢出
			int realWidth = Math.min(DensityUtil.dip2px(context, 200), ToolsUtil.getScreenPixels(context)[0] / 3);
			params = new RelativeLayout.LayoutParams(realWidth, realWidth);
			params.rightMargin = DensityUtil.dip2px(context, 12);

			options1 = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565) // 可减少一半图片大小
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.cacheInMemory(false) // 内存缓存
			.cacheOnDisk(true) // 磁盘缓存
			.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.displayer(new SimpleBitmapDisplayer()).build();
		}

		@Override
		protected void initView(ViewHolder_Lv vHolder, View convertView, int position) {
			vHolder.setView("iv_cover", convertView.findViewById(R.id.iv_single_pic));
			vHolder.setView("tv_title", convertView.findViewById(R.id.tv_title));
			vHolder.setView("tv_price", convertView.findViewById(R.id.tv_price));
			vHolder.setView("tv_num", convertView.findViewById(R.id.tv_num));
			// Every row's cover shares this one LayoutParams instance.
			vHolder.getView("iv_cover").setLayoutParams(params);

		}

		@Override
		protected int createView(int position) {

			return R.layout.item_paper_search_result_v2;
		}

		@Override
		protected void bindView(ViewHolder_Lv vHolder, JSONObject json, final int relPosition, int groupPosition) {
			try {
				// tv_title
				TextView iname = (TextView) (vHolder.getView("tv_title"));
				final String name = JsonUtil.getObjValue(json, "PName", "");
				iname.setText(name);
				// iv_cover
				ImageView iPhotoView = (ImageView) vHolder.getView("iv_cover");
				String coverUrl = JsonUtil.getObjValue(json, "FrontConvers", "");
				DownloadActivity.this.mImageLoader.displayImage(coverUrl, iPhotoView, options1);
				// A missing key yields an empty string, which the click then passes to openWeb as
				// is.
				final String url = JsonUtil.getObjValue(json, "FreeFileUrl", "");
				vHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ToolsUtil.openWeb(DownloadActivity.this.mContext, url, name);
					}
				});
				// tv_num
				TextView itips = (TextView) (vHolder.getView("tv_num"));
				// The span from 0 to 4 covers the whole four-character label.
				TextSpanUtil.setText(DownloadActivity.this.mcontext, itips, "立即学习", 0, 4, ForegroundColorSpan.class, 0xFFE53737);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 方便管理
	 */
	public class ViewHolder {
		ImageView bookFace;
		ImageView hasFeedBack;
		TextView title;
		TextView info2; // 进度
		TextView info3; // 文件大小
		TextView tv_open;
		ProgressBar progress;
		TextView iv_group_choose;
		LinearLayout progressPan;
		LinearLayout infoPan;
		FrameLayout fl_open;
		FrameLayout fl_book_info;
		ImageView iv_open, iv_print;
		ImageView hasNew;

		RelativeLayout rl_book_face;
		View ll_package;
		LinearLayout ll_purchase, ll_borrow, ll_share, ll_check_detail, ll_info_click;
		RelativeLayout rl_main_info;
		TextView tv_borrow, tv_fenxiao_Inch, tv_tkComputer, tv_endTime, tv_download_hide;

		public RoundProgressBar roundProgressBar;
		public ImageView iv_book_download;
		public View v_bookpic_vedio;
		public TextView download_item_limit_time;
		public View iv_limit;
		ImageView iv_bookpic_vedio;
		public RelativeLayout rl_book_download;
		HorizontalScrollView sview;
	}

	/**
	 * 列表适配器
	 */
	public class MyProductAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private boolean state = false;
		private Dialog alert;
		public static final int STATE_DOWNLOADING = 0;
		public static final int STATE_DOWNLOAD_COMPLEATE = 1;
		public static final int STATE_DOWNLOAD_ERROR = 2;

		private static final int ACTION_DOWNLOAD = 0; // 下载、打开入口
		private static final int ACTION_CON_DOWNLOAD = 1; // 暂停后，继续下载
		private static final int ACTION_BUY = 2; // 购买
		private static final int ACTION_PAUSE_DOWNLOAD = 3; // 下载暂停

		private List<Integer> mSelectedPositions = new ArrayList<Integer>();
		private ArrayList<MyProductBean> mlist;
		private BookBean ebean = null;
		private OffLineTikuBean tbean = null;

		private float faceWidth;
		private float faceHeight;
		private float rootHeight;
		private float rootWidth;

		public MyProductAdapter(Activity context, ArrayList<MyProductBean> list, ListView listView) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mlist = list;
			faceWidth = DensityUtil.dip2px(context, 62);
			faceHeight = DensityUtil.dip2px(context, 88);
			// dm is read here, so it must be assigned before this adapter is built.
			rootWidth = dm.widthPixels;
			// Usable height leaves out the status bar.
			rootHeight = dm.heightPixels - ViewUtil.getStatusBarHeight(context);
		}

		public void setScrollState(boolean meditState) {
			this.state = meditState;
		}

		public void setList(ArrayList<MyProductBean> list) {
			this.mlist = list;
		}

		@Override
		public int getCount() {
			// A null list shows as zero rows instead of failing.
			return mlist == null ? 0 : mlist.size();
		}

		@Override
		public Object getItem(int position) {
			// Relies on the list only asking for positions below getCount().
			return mlist.get(position);
		}


		/**
		 * Order matters here: the list is sorted by open time first, then pinned items are moved
		 * to the top, and only after both steps are the positions below recorded, so they match
		 * the rows as shown.
		 */
		Runnable mOpenBookViewRunnable = new Runnable() {

			@Override
			public void run() {
				mOpenBookView.setVisibility(View.GONE);

				// 按照打开顺序排序
				productlist = sortByDoTime(productlist);

				// 置顶
				productlist = setTop(productlist);

				// setList only swaps the reference, so notifyDataSetChanged is needed for the rows
				// to redraw.
				productAdapter.setList(productlist);
				productAdapter.notifyDataSetChanged();

				// 记录电子书与题库在列表中的位置
				for (int i = 0; i < productlist.size(); i++) {
					if (productlist.get(i).getType() == 1) {
						emap.put(productlist.get(i).getEbookbean().getId(), i);
					} else if (productlist.get(i).getType() == 3) {
						tmap.put(productlist.get(i).getTikubean().getQuestionID(), i);
					}
				}

				// The scroll target is computed after the maps are rebuilt, from the current ebean
				// and tbean.
				int position = getSelection(ebean, tbean, productlist);
				listView.setSelection(position);
			}
		};
	}
}
