/*
 * Shows a swipeable start-up gallery and opens MainActivity when the last page is tapped. onCreate
 * reads a stored start-image JSON string. When that string is present, showNet parses it on a data
 * task, loads the listed images on an image task and builds the pages on the UI thread; otherwise
 * showLocal builds the pages from bundled drawables. Both paths fill the shared imageList and
 * indexList, giving one dot per page, which the page listeners use to mark the current page.
 * Loaded bitmaps are kept in bitmapList and recycled in onDestroy.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alrovia.adapter.LoadingAdapter;
import com.alrovia.bean.StartBean;
import com.alrovia.cache.ImageManager;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;

import java.util.ArrayList;

public class StartActivity extends Activity {
	private Context mContext;
	private ViewPager mLocalViewPager;
	private ViewPager mNetViewPager;
	private LinearLayout indexGroup;
	private ArrayList<ImageView> imageList;// 图片存储
	/**
	 * One dot per page, in page order. The page listeners look dots up by page position, so this
	 * list must stay the same length as imageList.
	 */
	private ArrayList<ImageView> indexList;// 图片指示点
	/**
	 * Holds the bitmaps of the current network load. showNet replaces it for each load, its UI
	 * step compares its own list against it by identity, and onDestroy recycles the bitmaps and
	 * nulls it.
	 */
	private ArrayList<Bitmap> bitmapList;// 图片存储
	/**
	 * Page count for showLocal. It is read from storage only when a stored start JSON is present;
	 * otherwise it stays 0.
	 */
	private int localpic = 0;
	private int isshow = 0;
	private String json;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_layout);
		mContext = this;
		mLocalViewPager = (ViewPager) findViewById(R.id.local_view);
		mNetViewPager = (ViewPager) findViewById(R.id.net_view);
		indexGroup = (LinearLayout) findViewById(R.id.loading_index);
		imageList = new ArrayList<ImageView>();
		indexList = new ArrayList<ImageView>();

		// A non-empty stored string selects the network gallery below. Null or empty selects the
		// bundled one.
		json = SharedUtil.getStartPic(mContext);
		if (json != null && !"".equals(json)) {
			// Both stored values are parsed as decimal ints, so a non-numeric stored string throws
			// NumberFormatException here.
			localpic = Integer.parseInt(SharedUtil.getStartPicNum(mContext));
			isshow = Integer.parseInt(SharedUtil.getStartPicisShow(mContext));
		}

		mLocalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Resets every dot to point_n and then marks the selected one point_y. For example,
			// selecting page 2 of 4 marks dot 2 and leaves dots 0, 1 and 3 unmarked.
			public void onPageSelected(int index) {
				for (int i = 0; i < indexList.size(); i++) {
					indexList.get(i).setBackgroundResource(R.drawable.point_n);
				}
				indexList.get(index).setBackgroundResource(R.drawable.point_y);
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Same dot logic for the network pager. Both listeners share indexList, which only the
		// build step of the visible pager has filled.
		mNetViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int index) {
				for (int i = 0; i < indexList.size(); i++) {
					indexList.get(i).setBackgroundResource(R.drawable.point_n);
				}
				indexList.get(index).setBackgroundResource(R.drawable.point_y);

			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});

		if (json != null && !"".equals(json)) {
			showNet(json);
			// The is-show flag is stored as "1" as soon as the network path is chosen, before any
			// of its images has loaded.
			SharedUtil.setStartPicisShow(mContext, "1");
		} else {
			showLocal();
		}
	}

	@Override
	protected void onDestroy() {
		// Recycles every loaded bitmap that is still alive, freeing its memory. Nulling bitmapList
		// also makes a pending showNet UI step see a different list and skip its view work.
		if (bitmapList != null && bitmapList.size() > 0) {
			for (int i = 0; i < bitmapList.size(); i++) {
				Bitmap b = bitmapList.get(i);
				if (b != null && !b.isRecycled()) {
					b.recycle();
				}
			}
			bitmapList.clear();
			bitmapList = null;
		}
		super.onDestroy();
	}

	/**
	 * Fetches the start-image JSON with NetUtil on a data task. If it parses with run number 1,
	 * this loads each "iphone" entry's image on an image task. Every image that loads saves the
	 * fetched JSON through setStartJson, so the JSON is stored only after at least one of its
	 * images has loaded.
	 */
	private void toDownload() {
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
			@Override
			public void onTaskNumChanged(int taskNum) {
			}

			@Override
			public void execute() {
				final String json = NetUtil.startImg(mContext);
				if (json != null && !"".equals(json)) {
					StartBean bean = ParserJson.startImgParser(json);
					if (bean != null && bean.getRun_number() == 1) {
						bitmapList = new ArrayList<Bitmap>();
						final ArrayList<StartBean> list = bean.getStarts();
						TaskManagerFactory.createImageTaskManager().addTask(new ITask() {
							@Override
							public void onTaskNumChanged(int taskNum) {
							}

							@Override
							public void execute() {
								for (int i = 0; i < list.size(); i++) {
									StartBean b = list.get(i);
									if ("iphone".equals(b.getType())) {
										// The cache key is MD5Util.md5To32 of the pic string, so
										// the same pic always maps to the same key.
										Bitmap bitmap = ImageManager.instantiate().getBitmap(b.getPic(),
												MD5Util.md5To32(b.getPic()), 1000.0F);// md5加密(Cache)
										if (bitmap != null) {
											SharedUtil.setStartJson(mContext, json);
										}
									}
								}
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Builds localpic pages from the bundled drawables a1 to a5 in order, adding one dot per page
	 * and marking the first. For example, localpic 3 gives pages a1, a2 and a3 with dot 0 marked;
	 * indexes from 5 up fall to default and get no background.
	 */
	private void showLocal() {
		for (int i = 0; i < localpic; i++) {
			final ImageView imageView = new ImageView(mContext);
			switch (i) {
				case 0:
					imageView.setBackgroundResource(R.drawable.a1);
					break;
				case 1:
					imageView.setBackgroundResource(R.drawable.a2);
					break;
				case 2:
					imageView.setBackgroundResource(R.drawable.a3);
					break;
				case 3:
					imageView.setBackgroundResource(R.drawable.a4);
					break;
				case 4:
					imageView.setBackgroundResource(R.drawable.a5);
					break;
				default:
					break;
			}
			imageList.add(imageView);
			ImageView index = new ImageView(mContext);
			final LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels, 5 on each side of every dot.
			llp.setMargins(5, 0, 5, 0);
			if (i == 0) {
				index.setBackgroundResource(R.drawable.point_y);
			} else {
				index.setBackgroundResource(R.drawable.point_n);
			}
			indexGroup.addView(index, llp);
			indexList.add(index);
		}
		mLocalViewPager.setAdapter(new LoadingAdapter(imageList));
		mLocalViewPager.setVisibility(View.VISIBLE);
		mNetViewPager.setVisibility(View.GONE);
		// Only the last page opens MainActivity and finishes this activity, so the user leaves the
		// gallery by swiping to the end and tapping.
		imageList.get(imageList.size() - 1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Parses json on a data task, and only a bean with run number 1 goes further. Its "iphone"
	 * entries are loaded into a fresh list that becomes bitmapList. When at least one image loads,
	 * the views are rebuilt on the UI thread; otherwise the views are left as they are.
	 */
	private void showNet(String json) {
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
			@Override
			public void onTaskNumChanged(int taskNum) {
			}

			@Override
			public void execute() {
				StartBean bean = ParserJson.startImgParser(json);
				if (bean != null && bean.getRun_number() == 1) {
					final ArrayList<Bitmap> loaded = new ArrayList<Bitmap>();
					// Publishing the new list here lets the UI step below tell, by identity,
					// whether a later load or onDestroy has replaced it.
					bitmapList = loaded;
					final ArrayList<StartBean> list = bean.getStarts();

					TaskManagerFactory.createImageTaskManager().addTask(new ITask() {
						@Override
						public void onTaskNumChanged(int taskNum) {
						}

						@Override
						public void execute() {
							for (int i = 0; i < list.size(); i++) {
								StartBean b = list.get(i);
								// Only entries whose type equals "iphone" exactly are loaded. An
								// image that fails to load comes back as a null bitmap and adds no
								// page.
								if ("iphone".equals(b.getType())) {
									Bitmap bitmap = ImageManager.instantiate().getBitmap(b.getPic(),
											MD5Util.md5To32(b.getPic()), 1000.0F);// md5加密(Cache)
									if (bitmap != null) {
										loaded.add(bitmap);
									}
								}
							}
							if (loaded.size() > 0) {
								// View changes are posted with runOnUiThread because Android views
								// may only be touched on the UI thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Stops if bitmapList is no longer this task's list, for
										// example after onDestroy nulled it. Stale bitmaps
										// therefore never fill the pager.
										if (bitmapList != loaded) {
											return;
										}
										// Clears earlier pages and dots so that indexList again
										// holds exactly one dot per bitmap, in page order.
										imageList.clear();
										indexList.clear();
										indexGroup.removeAllViews();
										for (int i = 0; i < bitmapList.size(); i++) {
											ImageView imageView = new ImageView(mContext);
											imageView.setBackgroundDrawable(new BitmapDrawable(bitmapList.get(i)));
											imageList.add(imageView);
											ImageView index = new ImageView(mContext);
											LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
											llp.setMargins(5, 0, 5, 0);
											if (i == 0) {
												index.setBackgroundResource(R.drawable.point_y);
											} else {
												index.setBackgroundResource(R.drawable.point_n);
											}
											indexGroup.addView(index, llp);
											indexList.add(index);
										}
										mNetViewPager.setAdapter(new LoadingAdapter(imageList));
										mLocalViewPager.setVisibility(View.GONE);
										mNetViewPager.setVisibility(View.VISIBLE);
										if (bitmapList.size() <= 0) {
											indexGroup.setVisibility(View.GONE);
										} else {
											indexGroup.setVisibility(View.VISIBLE);
										}
										imageList.get(imageList.size() - 1).setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent();
												intent.setClass(mContext, MainActivity.class);
												startActivity(intent);
												finish();
											}
										});
									}
								});
							}
						}
					});
				}
			}
		});
	}
}
