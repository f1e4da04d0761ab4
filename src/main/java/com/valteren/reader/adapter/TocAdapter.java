/*
 * Lists the table of contents from a NavPoints collection, one row per nav point with its text and
 * an indicator image. The indicator uses the selected drawable when the nav point's chapter equals
 * the current chapter reported by ReflowableControlUI, so every entry pointing into that chapter
 * is marked.
 */
package com.valteren.reader.adapter;

import android.content.Context;
import android.support.xhtml.NavPoint;
import android.support.xhtml.NavPoints;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrovia.R;
import com.valteren.reader.ui.ReflowableControlUI;

public class TocAdapter extends BaseAdapter {
	private Context context;
	public ReflowableControlUI rv;
	private NavPoints nps;

	public TocAdapter(Context context, ReflowableControlUI rv, NavPoints nps) {
		super();
		this.context = context;
		this.rv = rv;
		this.nps = nps;
	}

	@Override
	public int getCount() {
		// The row count comes straight from nps, so nps must be non-null.
		return nps.getSize();
	}

	@Override
	public Object getItem(int position) {
		return nps.getNavPoint(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View tocItem = null;
		ViewHolder holder = null;
		// Recycled rows reuse the holder stored in the view tag.
		if (convertView != null) {
			tocItem = convertView;
			holder = (ViewHolder) tocItem.getTag();
		} else {
			holder = new ViewHolder();
			LayoutInflater blfInflate = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			tocItem = (LinearLayout) blfInflate.inflate(
					R.layout.content_toc_item, null);
			holder.titleTextView = (TextView) tocItem
					.findViewById(R.id.titleTextView);
			holder.indicateImageView = (ImageView) tocItem
					.findViewById(R.id.indicateImageView);
			tocItem.setTag(holder);
		}
		NavPoint np = nps.getNavPoint(position);
		// The current position is read on every bind, so the rows show a new chapter only after
		// the list is redrawn.
		int chapterIndex = rv.getPageInformation().chapterIndex;
		int pageIndex = rv.getPageInformation().pageIndex;
		holder.titleTextView.setText(np.text);
		int camerId2;
		// Only the chapter is compared; pageIndex plays no part in the highlight.
		if (chapterIndex == np.chapterIndex) {
			camerId2 = R.drawable.pdf_menu_item__se;
		} else {
			camerId2 = R.drawable.pdf_menu_item_in;
		}
		holder.indicateImageView.setImageResource(camerId2);
		return tocItem;
	}

	private static class ViewHolder {
		public TextView titleTextView = null;
		public ImageView indicateImageView = null;

	}
}
