package com.alrovia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alrovia.R;
import com.alrovia.bean.DirEntity;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;

import java.util.ArrayList;

public class DirAdapter extends BaseAdapter
{
	private ArrayList<DirEntity> dList;
	private LayoutInflater inflater;
	/**
	 * Kept as an Activity so the thumbnail task can call runOnUiThread to hand its bitmap back to
	 * the UI thread.
	 */
	private final Activity mContext;
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	public DirAdapter(Activity mContext, ArrayList<DirEntity> dList)
	{
		super();
		this.mContext = mContext;
		this.dList = dList;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return dList == null ? 0 : dList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return dList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_dir_info, null);
			viewHolder.iv_cache = (ImageView) convertView
					.findViewById(R.id.iv_cache);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final DirEntity bean = dList.get(position);
		// The bound entry is stored as the image view's tag. When a thumbnail arrives later, that
		// tag is compared with the entry it was made for, so a row recycled for another position
		// is not given the wrong picture.
		viewHolder.iv_cache.setTag(bean);
		if (bean.type == 1)
		{
			mImageLoader.displayImage("file://" + bean.filePath,
					viewHolder.iv_cache);
		} else if (bean.type == 2)
		{
			final ViewHolder itemHolder = viewHolder;
			TaskManagerFactory.createImageTaskManager().addTask(new ITask()
			{

				@Override
				public void execute()
				{
					final Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
							bean.filePath, MediaStore.Images.Thumbnails.MICRO_KIND);
					if (bitmap != null)
					{
						mContext.runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{

								if (itemHolder.iv_cache.getTag() == bean)
								{
									itemHolder.iv_cache.setImageBitmap(bitmap);
								}
							}
						});

					}
				}

				@Override
				public void onTaskNumChanged(int taskNum)
				{
				}
			});
		}
		// For example, a dirName of "Camera" with num 12 is shown as "Camera  (12)".
		viewHolder.tv_name.setText(bean.dirName + "  (" + bean.num + ")");
		if (bean.ischoose)
		{
			convertView.setBackgroundResource(R.color.light_grey);
		} else
		{
			convertView.setBackgroundResource(R.color.white);
		}
		// A chooseNum of 3 shows the badge "3". Zero or less hides it with GONE, so it takes no
		// space in the row.
		if (bean.chooseNum > 0)
		{
			viewHolder.tv_num.setVisibility(View.VISIBLE);
			viewHolder.tv_num.setText(bean.chooseNum + "");
		} else
		{
			viewHolder.tv_num.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder
	{
		ImageView iv_cache;
		TextView tv_name;
		TextView tv_num;
	}
}
