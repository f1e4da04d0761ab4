/*
 * Full-screen image pager that takes a list of comma-separated entries and a start index, and uses
 * each entry's first field as both the image URL and the cache key. The start image is requested
 * first, and its response builds one zoomable ImageView per entry from imagemap, with a
 * placeholder for anything not yet loaded. That response also sets the adapter and swaps in a
 * fixed-speed scroller. The other images are requested at the same time and patched into their
 * views as they arrive. A one-second timer hides the "n/total" indicator once no page change has
 * happened for a few ticks.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.Logger;
import com.alrovia.view.MyProgressDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PicListActivity extends BasePermissionActivity {
private Activity mContext;
private ViewPager vPager_face;
private TextView tv_position;
private int position;
private ArrayList<ImageView> views;
/**
 * Putting the placeholder in before a request is sent also marks that URL as requested, so the
 * later loop skips it and duplicate URLs get only one request.
 */
private Map<String, Bitmap> imagemap = new HashMap<String, Bitmap>();
private ArrayList<String> list;
private MyProgressDialog pd;
private Bitmap imagebip;
private ImageAdapter adapter;
private int total;
private Timer timer;
private TimerTask task;
/**
 * Counts timer ticks since the indicator was last shown; every place that shows the indicator
 * resets it to 0.
 */
private int hide = 0;
/**
 * Milliseconds handed to FixedSpeedScroller, replacing whatever duration ViewPager asks for.
 */
private int mMyDuration = 500;
private FixedSpeedScroller mScroller;

	@Override
	protected void onDestroy() {
		// Cancelling the timer and task stops further ticks from posting to tv_position, and
		// swallowing exceptions ensures super.onDestroy always runs.
		try {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if(task != null){
				task.cancel();
				task = null;
			}
			if(imagemap != null){
				imagemap.clear();
				imagemap = null;
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	} 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_list);
		mContext = this;
		pd = new MyProgressDialog(mContext);
		tv_position = (TextView)findViewById(R.id.tv_position);
		vPager_face = (ViewPager)findViewById(R.id.vPager_face);
		vPager_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				position = arg0;
				// Converts the zero-based page to one-based, so page 2 of 5 shows "3/5".
				tv_position.setText(String.valueOf(position+1)+"/"+String.valueOf(total));
				tv_position.setVisibility(View.VISIBLE);
				hide = 0;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		imagebip = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.empty_photo);
		position = getIntent().getIntExtra("position", 0);
		list = (ArrayList<String>) getIntent().getSerializableExtra("list");
		total = list.size();
		tv_position.setText(String.valueOf(position+1)+"/"+String.valueOf(total));
		tv_position.setVisibility(View.VISIBLE);
		hide = 0;
		if(list != null && list.size()>0){
			if (pd != null && !pd.isShowing()) {
				pd = pd.show(mContext, "正在加载图片,请稍后...", true, null);
				pd.setCanceledOnTouchOutside(true);
			}
			String s = list.get(position);
			if(s != null && !s.equals("")){
				// Only ss[0] is used; for example the entry "u,x" is cached and requested under
				// "u".
				final String[] ss = s.split(",");
				imagemap.put(ss[0], imagebip);
				SCApplication.mQueue.add(new ImageRequest(ss[0], new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap response) {
						try {
							if(response!=null){
							imagemap.put(ss[0], response);
							LayoutInflater inflater = LayoutInflater.from(mContext);
							// The full view list is built only here, on the start image's
							// response; images that arrived earlier are already in imagemap, and
							// later ones are set by the second loop's listener.
							views = new ArrayList<ImageView>();
							for (int i = 0; i < list.size(); i++) {
								final ImageView imageView = (ImageView) inflater.inflate(R.layout.pic_item, null);
								final String[] ss = list.get(i).split(",");
								final Bitmap image = imagemap.get(ss[0]);
								if(image != null){
										imageView.setImageBitmap(image);
								}else{
									imageView.setImageBitmap(imagebip);
								}
								imageView.setOnTouchListener(new View.OnTouchListener() {
									// Per-view gesture state: mode 0 means one finger down, 1
									// means pinching and 2 means idle, while scale starts at 2 and
									// is kept within 1 to 4.
									int mode = 2;
									private float startDis;
									private float scale = 2;
									private int clicktime;
									private int uptime;
									private PointF midPoint;
									private float distance(MotionEvent event) {
										float x = event.getX(1) - event.getX(0);
										float y = event.getY(1) - event.getY(0);
										return (float) Math.sqrt(x * x + y * y);
									}
									private void ScaleBig() {
											// Each step multiplies by 1.06, for example 2 to 2.12,
											// and caps at 4; ScaleSmall uses 0.94 with a floor of
											// 1.
											scale *= 1.06f;
											if(scale>4){
												scale = 4;
											}
									}
									private void ScaleSmall() {
										scale *= 0.94f;
											if(scale<1){
												scale = 1;
											}
									}
									private PointF mid(MotionEvent ev) {
										float x = ev.getX(1) + ev.getX(0);
										float y = ev.getY(1) + ev.getY(0);
										PointF point = new PointF(x / 2, y / 2);
										return point;
									}
									// Always scales the original bitmap from imagemap rather than
									// the one on screen, so repeated steps do not compound; it
									// does nothing while only the placeholder is cached.
									private void drawBm() {
											Bitmap image = imagemap.get(ss[0]);
											if(image != null && image !=imagebip){
												Matrix matrix = new Matrix();
												matrix.postScale(scale, scale);
												Bitmap newBM = Bitmap.createBitmap(image, 0 , 0, image.getWidth(), image.getHeight(),
														matrix, true);
												BitmapDrawable bbb = new BitmapDrawable(newBM);
												imageView.setImageDrawable(bbb);
											}
									}
									@Override
									public boolean onTouch(View v, MotionEvent event) {
										// ACTION_MASK strips the pointer index so second-finger
										// down and up events match their cases.
										switch (event.getAction() & MotionEvent.ACTION_MASK) {
										case MotionEvent.ACTION_POINTER_UP:
											mode = 2;
											break;
										case MotionEvent.ACTION_DOWN:
											mode = 0;
											clicktime = (int) System.currentTimeMillis();
											break;
										case MotionEvent.ACTION_UP:
											mode = 2;
											uptime = (int) System.currentTimeMillis();
											// a quick tap closes the viewer
											if(uptime-clicktime<300){
												finish();
												mContext.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
											}
											break;
										case MotionEvent.ACTION_POINTER_DOWN:
											mode = 1;
											startDis = distance(event);
											midPoint = mid(event);
											break;
										case MotionEvent.ACTION_MOVE:
											if (mode == 1) {
												float endDis = distance(event);
												// A 5-pixel dead band applies, and startDis moves
												// only when a step fires, so slow spreading builds
												// up until it crosses 5.
												if (endDis - startDis > 5f) {
													ScaleBig();
													startDis = endDis;
												}
												if (endDis - startDis < -5f) {
													ScaleSmall();
													startDis = endDis;
												}
												Logger.d("", "缩放比例:"+scale);
												drawBm();
											}
											break;
										default:
											break;
										}
										// Returning true keeps this listener receiving the rest of
										// the gesture.
										return true;
									}
								});
								views.add(imageView);
							}
							adapter = new ImageAdapter(views);
							vPager_face.setAdapter(adapter);
							vPager_face.setCurrentItem(position);
							// swap the ViewPager's scroller for one with a fixed duration
							try {
								// If the private mScroller field cannot be found or set, the
								// exception is printed and the default scroller stays.
								Field mField = ViewPager.class.getDeclaredField("mScroller");
								mField.setAccessible(true);
								mScroller = new FixedSpeedScroller(vPager_face.getContext(),new AccelerateInterpolator());
								mField.set(vPager_face, mScroller);
								mScroller.setmDuration(mMyDuration);
							} catch (Exception e) {
								e.printStackTrace();
							}
							tv_position.setText(String.valueOf(position+1)+"/"+String.valueOf(total));
							tv_position.setVisibility(View.VISIBLE);
							hide = 0;
							}
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 0, 0, Bitmap.Config.RGB_565, null));
			}
			// Entries already in imagemap, such as the start image, are skipped; pos records which
			// view slot the response must update.
			for (int i = 0; i < list.size(); i++) {
				String[] ss = list.get(i).split(",");
				if(imagemap.get(ss[0])==null){
					imagemap.put(ss[0], imagebip);
					final String[] html = ss;
					final int pos = i;
					SCApplication.mQueue.add(new ImageRequest(ss[0], new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap response) {
							try {
								if(response!=null){
									imagemap.put(html[0], response);
									views.get(pos).setImageBitmap(response);
									// Calls notifyDataSetChanged after replacing the slot's bitmap
									// with the loaded image.
									adapter.notifyDataSetChanged();
								}
								if (pd != null && pd.isShowing()) {
									pd.dismiss();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 0, 0, Bitmap.Config.RGB_565, null));
				}
			}
			// hide the page indicator after a few seconds without paging
			if(timer == null || task == null){
				timer = new Timer();
				task = new TimerTask() {
					@Override
					public void run() {
						hide ++;
						if(hide>2){
							tv_position.post(new Runnable() {
								@Override
								public void run() {
									tv_position.setVisibility(View.GONE);
								}
							});
						}
					}
				};
				timer.schedule(task, 0, 1000);
			}
		}
	}
	/**
	 * The constructor ignores its argument; every method reads the outer views field.
	 */
	private class ImageAdapter extends PagerAdapter {
		public ImageAdapter(ArrayList<ImageView> views) {
		}
		@Override
		public int getCount() {
			return views.size();
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = views.get(position);
			container.addView(v);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
					mContext.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
				}
			});
			return v;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the page view itself as
			// the key.
			return view == object;
		}
	}
	/**
	 * Both startScroll overloads ignore any requested duration and use mDuration, which is 1000 ms
	 * until setmDuration changes it.
	 */
	public class FixedSpeedScroller extends Scroller {
		private int mDuration = 1000;
		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}
		public FixedSpeedScroller(Context context) {
			super(context);
		}
		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}
		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}
		public void setmDuration(int time) {
			mDuration = time;
		}
		public int getmDuration() {
			return mDuration;
		}
	}
}
