/*
 * Adapter for a grid of 24 fixed colour swatches. getView draws each cell as an oval filled with
 * the colour at its index and overlays a check-mark image. Position 0 gets a stroked white
 * background and a red mark, while every other position gets its oval and a white mark. Items and
 * ids are just the positions.
 */
package com.alrovia.bookeditor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alrovia.R;

public class ColorGridViewAdapter extends BaseAdapter {

	/**
	 * Exactly 24 entries, matching getCount; changing the list length means changing getCount too.
	 */
	String[] colorList = {"#ffffff", "#cccccc", "#999999", "#666666", "#333333", "#000000", "#cc6600", "#990000",
			"#cc0000", "#ff0000", "#ff6600", "#ff9900", "#ffcc00", "#99cc00", "#66cc00", "#009900", "#66ccff",
			"#0099ff", "#0066cc", "#000066", "#330066", "#660099", "#ff3399", "#ffcccc"};
	private Context context;
	
	public ColorGridViewAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return 24;
	}

	@Override
	public Object getItem(int position) {
		// The position itself, boxed as an Integer, is the item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		ViewHolder holder;
		// Recycled cells reuse their holder from the tag, so findViewById runs only when a cell is
		// first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_color_cover_edit, null);
			holder = new ViewHolder();
			holder.colorItem = (ImageView) convertView.findViewById(R.id.iv_color);
			holder.iv_color_chose = (ImageView) convertView.findViewById(R.id.iv_color_chose);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
		shapeDrawable.getPaint().setColor(Color.parseColor(colorList[position]));
		if(position == 0){
			holder.colorItem.setBackgroundResource(R.drawable.white_point_strock);
			holder.iv_color_chose.setBackgroundResource(R.drawable.ic_color_chose_red);
		}else{
			holder.colorItem.setBackgroundDrawable(shapeDrawable);
			holder.iv_color_chose.setBackgroundResource(R.drawable.ic_color_chose_white);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView colorItem;
		ImageView iv_color_chose;
	}

	/**
	 * Looks a drawable up by name in the app's package; getIdentifier returns 0 when no drawable
	 * has that name.
	 */
	public int getResource(String imgName) {
		return context.getResources().getIdentifier(imgName, "drawable", context.getPackageName());
	}

}
