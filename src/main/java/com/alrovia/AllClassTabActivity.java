/*
 * Shows every book category as a grid of tags that can be reordered by dragging. It returns the
 * tapped tag to the caller. The caller supplies the current tag ("tag") and the full list ("list")
 * as serializable extras. The adapter reorders that same list object in place, so after a drag
 * onFinishDrag saves the new order of the movable tags (positive ids) through SharedUtil. Tags
 * with an id of zero or below are locked: they cannot be long-pressed into a drag or moved past.
 */
package com.alrovia;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrovia.bean.BookTypeBean;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.MyItemTouchCallback;
import com.alrovia.util.OnRecyclerItemClickListener;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 全部标签页面
 */
public class AllClassTabActivity extends BasePermissionActivity implements MyItemTouchCallback.OnDragListener {
	private RecyclerView listView;
	private Activity mContext;
	private ItemTouchHelper itemTouchHelper;
	/**
	 * width is the screen width in pixels. itemCount is the number of grid columns, and each view
	 * holder also uses it to size its tag.
	 */
	private int width, itemCount;
	/**
	 * The tag that was current when the screen opened; it is highlighted and compared against on
	 * tap.
	 */
	private BookTypeBean temp;
	/**
	 * This is the same list object the adapter holds as mList, so moves made by the adapter show
	 * up here when onFinishDrag reads it.
	 */
	private ArrayList<BookTypeBean> list;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_tab);
		mContext = this;
		width = ToolsUtil.getScreenPixels(mContext)[0];
		// Integer division sets the column count. For example, if 80dp converts to 240px on a
		// 1080px-wide screen, itemCount is 1080 / 240 = 4.
		itemCount = width / DensityUtil.dip2px(mContext, 80);
		TextView tv_title = (TextView) findViewById(R.id.top_title);
		tv_title.setText("全部分类");
		findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
		findViewById(R.id.iv_top_left).setVisibility(View.INVISIBLE);
		ImageView iv_right = (ImageView) findViewById(R.id.iv_top_right);
		iv_right.setImageResource(R.drawable.close_button);
		int dp_6 = DensityUtil.dip2px(mContext, 6);
		iv_right.setPadding(dp_6, dp_6, dp_6, dp_6);
		iv_right.setVisibility(View.VISIBLE);
		iv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		listView = (RecyclerView) findViewById(R.id.listView);
		// Every tag id is parsed with Integer.parseInt in this class, so ids are expected to be
		// numeric strings.
		temp = (BookTypeBean) getIntent().getSerializableExtra("tag");
		list = (ArrayList<BookTypeBean>) getIntent().getSerializableExtra(
				"list");
		DragRecyclerAdapter adapter = new DragRecyclerAdapter(list);
		listView.setHasFixedSize(true);
		listView.setAdapter(adapter);
		// The grid has itemCount spans, matching the item widths.
		GridLayoutManager layoutManager = new GridLayoutManager(mContext, itemCount);
		listView.setLayoutManager(layoutManager);

		// The callback routes drag moves to the adapter's onMove and drag completion to this
		// activity's onFinishDrag.
		itemTouchHelper = new ItemTouchHelper(new MyItemTouchCallback(adapter)
				.setOnDragListener(this));
		itemTouchHelper.attachToRecyclerView(listView);

		listView.addOnItemTouchListener(new OnRecyclerItemClickListener(
				listView) {

			@Override
			public void onLongClick(RecyclerView.ViewHolder vh) {
				try {
					// Only tags with a positive id start a drag and a 70 ms vibration. The catch
					// absorbs a non-numeric id or a stale position.
					if (Integer.parseInt(list.get(vh.getLayoutPosition()).getId()) > 0) {
						itemTouchHelper.startDrag(vh);
						Vibrator vibrator = (Vibrator) mContext.getSystemService(Service.VIBRATOR_SERVICE);
						vibrator.vibrate(70);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onItemClick(RecyclerView.ViewHolder vh) {
				BookTypeBean tag = list.get(vh.getLayoutPosition());
				// Tapping the tag that is already current closes the screen without calling
				// setResult, so the caller gets no tag back.
				if (tag.getId().equals(temp.getId())) {
					finish();
				} else {
					Intent intent = new Intent();
					intent.putExtra("tag", tag);
					// The position is the tag's index in the list after any reordering on this
					// screen, not its index when the screen opened.
					intent.putExtra("position", vh.getLayoutPosition());
					mContext.setResult(RESULT_OK, intent);
					mContext.finish();
				}
			}
		});
	}

	/**
	 * Binds tags into the grid and carries out the drag moves and swipe removals on the shared
	 * list.
	 */
	private class DragRecyclerAdapter extends RecyclerView.Adapter<AllClassTabActivity.DragRecyclerAdapter.MyViewHolder> implements MyItemTouchCallback.ItemTouchAdapter {
		private int colorNormal = Color.parseColor("#333333");
		private int colorUnDrag = Color.parseColor("#999999");
		/**
		 * The selected colour is applied last in onBindViewHolder, so it overrides the normal and
		 * locked colours for the current tag.
		 */
		private int colorSelect = Color.parseColor("#ff3e3e");
		private final ArrayList<BookTypeBean> mList;

		public DragRecyclerAdapter(ArrayList<BookTypeBean> list) {
			mList = list;
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_class_tag, parent, false);
			MyViewHolder itemViewHolder = new MyViewHolder(itemView);
			return itemViewHolder;
		}

		@Override
		public void onBindViewHolder(AllClassTabActivity.DragRecyclerAdapter.MyViewHolder holder, int position) {
			BookTypeBean tag = mList.get(position);
			holder.tv_tag.setText(tag.getName());
			if (Integer.parseInt(tag.getId()) > 0) {
				// 默认分类
				holder.tv_tag.setTextColor(colorNormal);
			} else {
				// 不可编辑分类
				holder.tv_tag.setTextColor(colorUnDrag);
			}
			if (temp.getId().equals(tag.getId())) {
				holder.tv_tag.setTextColor(colorSelect);
			}
		}

		@Override
		public int getItemCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public void onMove(int fromPosition, int toPosition) {
			// Both ids are parsed before anything moves, so a non-numeric id at either end throws
			// here.
			int fromId = Integer.parseInt(mList.get(fromPosition).getId());
			int toId = Integer.parseInt(mList.get(toPosition).getId());
			// A move is refused if either end has an id of zero or below, so locked tags keep their
			// positions.
			if (fromId <= 0 || toId <= 0) {
				return;
			}
			// Adjacent swaps shift every item in between by one step. For example, moving position
			// 1 to 3 swaps (1,2) and then (2,3): the dragged item ends at 3 and the old items at 2
			// and 3 move to 1 and 2.
			if (fromPosition < toPosition) {
				for (int i = fromPosition; i < toPosition; i++) {
					Collections.swap(mList, i, i + 1);
				}
			} else {
				for (int i = fromPosition; i > toPosition; i--) {
					Collections.swap(mList, i, i - 1);
				}
			}
			notifyItemMoved(fromPosition, toPosition);
		}

		@Override
		public void onSwiped(int position) {
			// Removes the tag from the shared list itself, so the removal also reaches the list
			// that onFinishDrag later saves.
			mList.remove(position);
			notifyItemRemoved(position);
		}

		public class MyViewHolder extends RecyclerView.ViewHolder {
			TextView tv_tag;

			public MyViewHolder(View itemView) {
				super(itemView);
				int parentPadding = DensityUtil.dip2px(mContext, 24);
				int rightMargin = DensityUtil.dip2px(mContext, 8);
				// Each tag's width fills its column minus the margin. For example, with a 1080px
				// width, 72px of padding, 4 columns and a 24px margin: (1080 - 72) / 4 - 24 =
				// 228px.
				int itemWidth = (width - parentPadding) / itemCount - rightMargin;
				tv_tag = (TextView) itemView.findViewById(R.id.tv_tag);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				tv_tag.setLayoutParams(params);
			}
		}
	}

	@Override
	public void onFinishDrag() {
		// Locked tags (id zero or below) are left out, so only the order of the movable tags is
		// saved.
		ArrayList<BookTypeBean> tags = new ArrayList<BookTypeBean>();
		for (BookTypeBean tag : list) {
			if (Integer.parseInt(tag.getId()) > 0) {
				tags.add(tag);
			}
		}
		// The list is saved under URL.bookGetTopCategory each time a drag ends, even if no move
		// took place.
		SharedUtil.setBookTopCategory(mContext, URL.bookGetTopCategory, tags);
	}
}
