/*
 * Fills each row of a book list with a cover image, title and author taken from an EpubBook. The
 * constructor sets up the shared ImageLoader singleton once, and getView then reuses it with one
 * set of display options for every row. Rows are recycled from convertView when the list offers
 * one, so each call rebinds all three views.
 */
package com.school.reader.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.school.reader.model.EpubBook;
import com.alrovia.R;

import java.util.List;

public class BookListAdapter extends ArrayAdapter<EpubBook>
{
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	@SuppressWarnings("deprecation")
	public BookListAdapter(Context context, int resource, List<EpubBook> objects)
	{
		super(context, resource, objects);
		initImageLoader();
	}
	
	
	/**
	 * Configures the process-wide ImageLoader with 40 MB memory and disc caches and ten threads,
	 * but only if nothing initialised it before, so later adapters reuse whatever configuration
	 * was applied first. The book drawable is shown while loading, for an empty URI and on
	 * failure. resetViewBeforeLoading clears a recycled row's old cover before the new one
	 * arrives.
	 */
	private void initImageLoader()
	{
		int cacheSize = 40 * 1024 * 1024;
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext())
				.memoryCacheSize(cacheSize).discCacheSize(cacheSize)
				.threadPoolSize(10).build();
		mImageLoader = ImageLoader.getInstance();
		if (!mImageLoader.isInited())
		{
			mImageLoader.init(config);
		}
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.book)
				.showImageForEmptyUri(R.drawable.book)
				.showImageOnFail(R.drawable.book).cacheInMemory(false)
				.cacheOnDisc(true).considerExifParams(true)
 			     .imageScaleType(ImageScaleType.EXACTLY)
 			     .resetViewBeforeLoading(true)
				.build();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		EpubBook book = getItem(position);
		View view;
		// Inflating with attachToRoot false lets the list, not the inflater, add the row to
		// parent.
		if (convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(getContext());
			view = inflater.inflate(R.layout.book_list_item, parent, false);
		}
		else
		{
			view = convertView;
		}
		ImageView coverImageView = (ImageView) view.findViewById(R.id.img_cover);
		TextView title = (TextView) view.findViewById(R.id.txt_title);
		TextView author = (TextView) view.findViewById(R.id.txt_author);
		
		String coverImageUrl = book.getCoverImage();
		mImageLoader.displayImage(coverImageUrl, coverImageView, options);
		title.setText(book.getName());
		author.setText(book.getAuthor());
		Typeface face=Typeface.createFromAsset(getContext().getAssets(), "font/granthali.ttf"); 
		title.setTypeface(face);
		author.setTypeface(face);
		return view;
	}
}
