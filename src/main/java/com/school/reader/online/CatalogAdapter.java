/*
 * Backs a table-of-contents list in which each row shows a chapter title in a font loaded from
 * assets, indented by its level. A row whose position is below feeChapter is drawn as free; any
 * other row gets the fee color and icon, and the row at curChapter is highlighted on top of that.
 * setBuy and setmContentDetails compute feeChapter from the isFree flags, and setmFeeChapter sets
 * it directly. The constructor and setThemeNight choose the day or night palette, and each setter
 * calls notifyDataSetChanged so the visible rows are rebound.
 */
package com.school.reader.online;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.Logger;

import java.util.ArrayList;

/**
 * 描述：目录icon适配
 * 
 */
public class CatalogAdapter extends BaseAdapter {
	/**
	 * Replaced by reference in the constructor and in setmContentDetails; getCount and getItem
	 * read it directly.
	 */
	private ArrayList<ChapOnlineEntity> chapList = new ArrayList<ChapOnlineEntity>();
	private LayoutInflater mInflater;
	/**
	 * Starts at 0, so until a setter runs, no position is below it and every row shows the fee
	 * style.
	 */
	private int feeChapter;// 收费的第一页的索引
	private int colorDefault = Color.parseColor("#333333");
	private int colorFee = Color.parseColor("#9b9b9b");
	private int colorTemp = Color.parseColor("#ff3e3e");
	private int colorLine = Color.parseColor("#eeeeee");
	private Typeface tf;
	/**
	 * Defaults to 0, so the first row is highlighted until setmContentDetails supplies the real
	 * chapter.
	 */
	private int curChapter;
	private Context context;
	private boolean isNight;
	private int bgColor = R.drawable.toc_level;
	private int bgColorChild = R.drawable.toc_bg;

	public CatalogAdapter(Context context, ArrayList<ChapOnlineEntity> chapList, boolean isNight) {
		this.context = context;
		this.isNight = isNight;
		this.chapList = chapList;
		// Same night palette as in setThemeNight; the two must be kept in step.
		if (isNight) {
			colorTemp = Color.parseColor("#3e6e9c");
			colorDefault = Color.parseColor("#9b9b9b");
			colorFee = Color.parseColor("#646464");
			colorLine = Color.parseColor("#343434");
			bgColor = R.drawable.toc_level_night;
			bgColorChild = R.drawable.toc_bg_night;
		}
		mInflater = LayoutInflater.from(context);
		AssetManager assetManager = context.getAssets();
		// Loaded once here and reused for every row bound in getView.
		tf = Typeface.createFromAsset(assetManager, "font/granthali.ttf");
	}

	/** 设置购买状态 */
	public void setBuy(boolean isBuy) {
		if (isBuy) {
			// When the book is bought, the boundary equals the list size, so every row is drawn as
			// free.
			feeChapter = chapList.size();
		} else {
			// Otherwise feeChapter is the first non-free index + 1, so that chapter still shows as
			// free. For example, first paid at index 3 gives 4, and rows 0–3 look free. If every
			// chapter is free, feeChapter stays at the size, so every row shows as free.
			feeChapter = chapList.size();
			for (int i = 0; i < chapList.size(); i++) {
				if (!chapList.get(i).isFree) {
					feeChapter = i + 1;
					break;
				}
			}
		}
		notifyDataSetChanged();
	}

	/** 设置界面数据 */
	public void setmContentDetails(ArrayList<ChapOnlineEntity> mChapList, int curChapter, boolean isBuy) {
		// Uses the same boundary rule as setBuy, but computes it from the new list before it
		// replaces chapList.
		if (isBuy) {
			feeChapter = mChapList.size();
		} else {
			feeChapter = mChapList.size();
			for (int i = 0; i < mChapList.size(); i++) {
				if (!mChapList.get(i).isFree) {
					feeChapter = i + 1;
					break;
				}
			}
		}
		this.chapList = mChapList;
		this.curChapter = curChapter;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChapOnlineEntity entity = (ChapOnlineEntity) getItem(position);

		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Rows are inflated only when no recycled view is offered. Otherwise the cached
			// ViewHolder is reused, which is why every attribute below is set again on each bind.
			convertView = mInflater.inflate(R.layout.toc_list, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		TextView text = viewHolder.getTitle();

		ImageView iv_catalog_fee = viewHolder.getFee();

		View lineView = viewHolder.getLine();
		// Set on every bind so recycled rows pick up the current theme after setThemeNight.
		lineView.setBackgroundColor(colorLine);
		if (isNight) {
			iv_catalog_fee.setImageResource(R.drawable.iv_catalog_fee_night);
		} else {
			iv_catalog_fee.setImageResource(R.drawable.iv_catalog_fee);
		}
		// Indents by 16 dp per level: level 2 gives 32 dp, converted to pixels by
		// DensityUtil.dip2px.
		int paddingLeft = DensityUtil.dip2px(context, 16*entity.lever);
		convertView.setPadding(paddingLeft, 0, 0, 0);
		// Levels 0 and 1 use the top-level background, and deeper levels use the child background.
		if(entity.lever<2){
			convertView.setBackgroundResource(bgColor);
		}else{
			convertView.setBackgroundResource(bgColorChild);
		}
		text.setText(entity.title);
		if (tf != null) {
			text.setTypeface(tf);
		} else {
			Logger.e("", "字体运用失败..");
		}
		if (position < feeChapter) {
			text.setTextColor(colorDefault);
			iv_catalog_fee.setVisibility(View.INVISIBLE);
		} else {
			text.setTextColor(colorFee);
			iv_catalog_fee.setVisibility(View.VISIBLE);
		}
		try {
			// Runs after the free/fee coloring, so the current chapter's highlight color overrides
			// both.
			if (curChapter==position) {
				text.setTextColor(colorTemp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return chapList.size();
	}

	@Override
	public Object getItem(int position) {
		return chapList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setmFeeChapter(int feeChapter) {
		// Zero or negative values are ignored, so nothing is redrawn and the previous boundary
		// stays.
		if (feeChapter > 0) {
			this.feeChapter = feeChapter;
			notifyDataSetChanged();
		}
	}

	/**
	 * Looks up each child view lazily on first request and then caches it for the life of the row.
	 */
	private class ViewHolder {
		private View mRow;
		private TextView mTitleHolder = null;
		private ImageView iv_catalog_fee = null;
		private View v_divider_line;

		public ViewHolder(View row) {
			mRow = row;
		}

		public TextView getTitle() {
			if (mTitleHolder == null) {
				mTitleHolder = (TextView) mRow.findViewById(R.id.title);
			}
			return mTitleHolder;
		}

		public ImageView getFee() {
			if (iv_catalog_fee == null) {
				iv_catalog_fee = (ImageView) mRow.findViewById(R.id.iv_catalog_fee);
			}
			return iv_catalog_fee;
		}

		public View getLine() {
			if (v_divider_line == null) {
				v_divider_line = mRow.findViewById(R.id.v_divider_line);
			}
			return v_divider_line;
		}
	}

	public void setThemeNight(boolean isNight) {
		this.isNight = isNight;
		if (isNight) {
			colorTemp = Color.parseColor("#3e6e9c");
			colorDefault = Color.parseColor("#9b9b9b");
			colorFee = Color.parseColor("#646464");
			colorLine = Color.parseColor("#343434");
			bgColor = R.drawable.toc_level_night;
			bgColorChild = R.drawable.toc_bg_night;
		} else {
			colorDefault = Color.parseColor("#333333");
			colorFee = Color.parseColor("#9b9b9b");
			colorTemp = Color.parseColor("#ff3e3e");
			colorLine = Color.parseColor("#eeeeee");
			bgColor = R.drawable.toc_level;
			bgColorChild = R.drawable.toc_bg;
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the raw boundary: either the list size, or one past the first non-free chapter.
	 */
	public int getFeeChapIndex() {
		return feeChapter;
	}
}
