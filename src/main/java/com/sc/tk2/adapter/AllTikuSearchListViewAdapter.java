/*
 * Binds TikuBean items to list rows whose layout and third text depend on the type chosen at
 * construction. getView recycles rows through a holder cached in the view tag. It builds a
 * highlighted title and a size line, then either a publish date or a download count. Images load
 * through the shared ImageLoader with the application's display options, and the image view's tag
 * records which URL it last showed.
 */
package com.sc.tk2.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sc.tk.R;
import com.sc.tk.utils.StringUtils;
import com.sc.tk2.application.TiKuApplication;
import com.sc.tk2.bean.TikuBean;

import java.util.ArrayList;

public class AllTikuSearchListViewAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<TikuBean> data;
	private LayoutInflater inflater;
	/**
	 * Compared against TYPE_FREE and TYPR_NEW; the constructors without a type leave it 0, which
	 * picks the standard layout and the download-count text.
	 */
	private int type;
	public static final int TYPE_FREE = 1;
	/**
	 * With this type the third text shows the publish date instead of the download count.
	 */
	public static final int TYPR_NEW = 2;

	/**
	 * 
	 * @param context
	 * @param data
	 * @param type
	 *            区分资源类型：免费资源使用免费资源布局，新资源显示发布日期而非下载次数
	 */
	public AllTikuSearchListViewAdapter(Context context,
			ArrayList<TikuBean> data, int type) {
		this.context = context;
		this.data = data;
		this.type = type;
		this.inflater = LayoutInflater.from(context);

	}

	public AllTikuSearchListViewAdapter(Context context,
			ArrayList<TikuBean> data) {
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(context);

	}

	public AllTikuSearchListViewAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHodlerView holder = null;
		if (convertView == null) {
			holder = new MyHodlerView();
			// The type is fixed for the adapter's life, so a recycled row was inflated with the
			// same layout it needs now.
			if (this.type == TYPE_FREE) {
				convertView = inflater.inflate(
						R.layout.adapter_tiku_listview_free, null);
			} else {
				convertView = inflater.inflate(R.layout.adapter_tiku_listview,
						null);
			}
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.textViewTitle);
			holder.tvSize = (TextView) convertView
					.findViewById(R.id.textViewSize);
			holder.tvDownum = (TextView) convertView
					.findViewById(R.id.textViewDownum);
			holder.imgView = (ImageView) convertView
					.findViewById(R.id.imageView);
			holder.content = convertView
					.findViewById(R.id.wise_grid_item_content);
			convertView.setTag(holder);
		} else {
			holder = (MyHodlerView) convertView.getTag();
		}
		TikuBean bean = data.get(position);
		// The name is wrapped in two bracketed markers, and each marker is passed with its own hex
		// colour to StringUtils.changeKeyWordColor.
		SpannableStringBuilder style = StringUtils.changeKeyWordColor("[3D题库]"
				+ bean.getName() + "[免费下载]", "[3D题库]", "#F02929", "[免费下载]",
				"#00427C");
		holder.tvTitle.setText(style);
		String sizeString = bean.getSize();
		holder.tvSize.setText("大小:" + sizeString + "M");
		if (this.type == TYPR_NEW) {
			String date = bean.getDate();
			// Only the first 10 characters of the date are shown, so a 19-character timestamp
			// loses its time part; a null or shorter date throws, and the placeholder text is
			// shown instead.
			try {
				holder.tvDownum.setText(date.subSequence(0, 10));
			} catch (Exception e) {
				holder.tvDownum.setText("暂无发布时间");
			}
		} else {
			// The download count appears in the text and is also passed as the keyword to colour.
			holder.tvDownum.setText(StringUtils.changeKeyWordColor("下载："
					+ bean.getDownum() + " 次", bean.getDownum(), "#cc3300"));
		}

		// A fresh image view has no tag, so the picture is loaded and its URL stored.
		if (holder.imgView.getTag() == null) {
			ImageLoader.getInstance().displayImage(bean.getPic(),
					holder.imgView,
					TiKuApplication.getInstance().getmLoadImageOptions());
			holder.imgView.setTag(bean.getPic());
		}

		// A recycled row whose tag matches this item's URL skips the reload; a different URL
		// triggers a new load and retags the view.
		if (holder.imgView.getTag() != null && !holder.imgView.getTag().equals(bean.getPic())) {
			ImageLoader.getInstance().displayImage(bean.getPic(),
					holder.imgView,
					TiKuApplication.getInstance().getmLoadImageOptions());
			holder.imgView.setTag(bean.getPic());
		}

		return convertView;
	}

	class MyHodlerView {
		TextView tvTitle;
		TextView tvSize;
		TextView tvDownum;
		ImageView imgView;
		View content;
	}

}
