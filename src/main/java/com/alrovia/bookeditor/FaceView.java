/*
 * A three-tab picker panel (emoji, symbols and GIFs), each tab being a ViewPager of GridLayout
 * pages with a row of dot indicators. The constructors inflate the layout and wire the tab
 * switching. init(listener) then stores the listener, reads the screen size, loads the emoji names
 * and starts a request that only writes the symbol JSON to local storage. initView(screenHeight)
 * builds the emoji pager, splits that stored JSON into symbols and GIFs, and builds their pagers,
 * so it shows whatever an earlier response cached. Taps go to ItemCLickListener, and a long press
 * on a GIF opens a cached preview popup.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.huanxin3.ExpressionPagerAdapter;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.GifMovieView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceView extends LinearLayout {

	private Context mContext;
	private ItemCLickListener mListener;
	/**
	 * Drawable resource names. They are resolved by name with getIdentifier when each emoji page
	 * is built.
	 */
	private List<String> emojiList = new ArrayList<String>();
	/**
	 * Entries with symboType 1 from the cached JSON. initView(int) appends to this list.
	 */
	private List<AnimationEntity> symbolList = new ArrayList<AnimationEntity>();
	private List<AnimationEntity> gifList = new ArrayList<AnimationEntity>();
	/**
	 * Created on the first long press and reused for every later preview, together with
	 * morePopView.
	 */
	private PopupWindow myPopupwindow;

	private ViewPager vPager_emoji;
	private ViewPager vPager_symbol;
	private ViewPager vPager_gif;
	private LinearLayout ll_poin_emoji;
	private LinearLayout ll_point_symbol;
	private LinearLayout ll_point_gif;
	/**
	 * Screen size in pixels, set by init. Only index 0, the width, is read here, so initView(int)
	 * depends on init having run first.
	 */
	private int[] screen;
	private LinearLayout ll_emoji_contain;
	private LinearLayout ll_symbol_contain;
	private LinearLayout ll_gif_contain;
	private TextView tab_emoji;
	private TextView tab_symbol;
	private TextView tab_gif;
	private View divider_symbol;
	private View divider_gif;
	private View morePopView;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Shared by every thumbnail load: memory and disk caching, with in-sample scaling to keep
	 * decoded bitmaps small.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisc(true)
			.considerExifParams(true)
			.displayer(new SimpleBitmapDisplayer()).build();
	/**
	 * Decoded GIF movies keyed by URL, so a second long press on the same GIF skips the download.
	 */
	private Map<String, Movie> movieMap = new HashMap<String, Movie>();

	public FaceView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context);
	}

	public FaceView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public FaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public FaceView(Context context) {
		super(context);
		initView(context);
	}

	

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * Because attachToRoot is true, the returned view is this FaceView, and every lookup below
	 * searches its inflated children. Any failure is only printed, leaving the fields null.
	 */
	private void initView(Context context) {
		try {
			mContext = context;
			View view = LayoutInflater.from(context).inflate(
					R.layout.view_face, this, true);
			ll_emoji_contain = (LinearLayout) view
					.findViewById(R.id.ll_emoji_contain);
			ll_symbol_contain = (LinearLayout) view
					.findViewById(R.id.ll_symbol_contain);
			ll_gif_contain = (LinearLayout) view
					.findViewById(R.id.ll_gif_contain);

			ll_poin_emoji = (LinearLayout) view.findViewById(R.id.ll_poin_emoji);
			ll_point_symbol = (LinearLayout) view
					.findViewById(R.id.ll_point_symbol);
			ll_point_gif = (LinearLayout) view.findViewById(R.id.ll_point_gif);
			vPager_emoji = (ViewPager) view.findViewById(R.id.vPager_emoji);
			vPager_symbol = (ViewPager) view.findViewById(R.id.vPager_symbol);
			vPager_gif = (ViewPager) view.findViewById(R.id.vPager_gif);

			tab_emoji = (TextView) view.findViewById(R.id.tab_emoji);
			tab_symbol = (TextView) view.findViewById(R.id.tab_symbol);
			tab_gif = (TextView) view.findViewById(R.id.tab_gif);
			divider_symbol = view.findViewById(R.id.divider_symbol);
			divider_gif = view.findViewById(R.id.divider_gif);

			// Each of the three tab listeners shows its own container and hides the other two. It
			// marks itself white and the others with 0x00ffffff, whose zero alpha makes them
			// transparent.
			tab_emoji.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ll_emoji_contain.setVisibility(View.VISIBLE);
					ll_symbol_contain.setVisibility(View.GONE);
					ll_gif_contain.setVisibility(View.GONE);
					tab_emoji.setBackgroundColor(Color.WHITE);
					tab_symbol.setBackgroundColor(0x00ffffff);
					tab_gif.setBackgroundColor(0x00ffffff);
				}
			});
			tab_symbol.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ll_symbol_contain.setVisibility(View.VISIBLE);
					ll_emoji_contain.setVisibility(View.GONE);
					ll_gif_contain.setVisibility(View.GONE);
					tab_symbol.setBackgroundColor(Color.WHITE);
					tab_emoji.setBackgroundColor(0x00ffffff);
					tab_gif.setBackgroundColor(0x00ffffff);
				}
			});
			tab_gif.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ll_gif_contain.setVisibility(View.VISIBLE);
					ll_emoji_contain.setVisibility(View.GONE);
					ll_symbol_contain.setVisibility(View.GONE);
					tab_gif.setBackgroundColor(Color.WHITE);
					tab_symbol.setBackgroundColor(0x00ffffff);
					tab_emoji.setBackgroundColor(0x00ffffff);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	/**
	 * Must be called before initView(int): it fills screen and emojiList. It also fires the
	 * network refresh, which completes asynchronously and does not rebuild any pager itself.
	 */
	public void init(ItemCLickListener listener) {
		mListener = listener;
		screen = ToolsUtil.getScreenPixels(mContext);
		emojiList = ToolsUtil.getExpressionRes(92);
		initSymbolGif();
	}

	
	/**
	 * Builds the emoji pager first, since it does not need the server data. It then parses the
	 * JSON cached under the same key that initSymbolGif writes.
	 */
	public void initView(int screenHeight) {
		setEmojiView(screenHeight);
		ArrayList<AnimationEntity> lists = ParserJson
				.getSymbolList(SharedUtil.getLocalJson(mContext,
						URL.AppDatumManagement + "GetSymbolic"));
		if (lists != null) {
			for (AnimationEntity entity : lists) {
				// symboType 1 goes to the symbol tab and 2 to the GIF tab. Any other value is
				// dropped.
				if (entity.symboType == 1) {
					symbolList.add(entity);
				} else if (entity.symboType == 2) {
					gifList.add(entity);
				}
			}
		}

		// Both builders return early when their list is empty. Their tabs only become visible
		// inside them, so with no cached data only the emoji tab is shown.
		setGifView(screenHeight);
		setSymbolView(screenHeight);
	}

	/**
	 * Asks for all symbols in one page (pageIndex 0, pageSize 9999) through the application-wide
	 * Volley queue.
	 */
	private void initSymbolGif() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "GetSymbolic");
		params.put("pageIndex", "0");
		params.put("pageSize", "9999");
		SCApplication.mQueue.add(new PostResquest(params, 1,
				URL.AppDatumManagement, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							// An empty unwrapped result counts as failure: it is logged and the
							// previous cache is kept. Otherwise the cache is overwritten for the
							// next initView(int).
							String json = NetUtil.JSONTokener(response);
							if (TextUtils.isEmpty(json)) {
								Logger.d(mContext.getClass().getSimpleName(), "获取符号失败");
							} else {
								if (!TextUtils.isEmpty(json)) {
									SharedUtil.setLocalJson(mContext, URL.AppDatumManagement
											+ "GetSymbolic",json);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// mContext must be an Activity here, or the cast throws.
						PostResquest.showError((Activity) mContext);
					}
				}));
	}

	/**
	 * 展示emoji;
	 * 
	 * @param screenHeight
	 */
	private void setEmojiView(int screenHeight) {

		try {
			// The tag is set only after a successful build, so repeated initView calls reuse the
			// existing pages instead of adding a second set of dots and pages.
			if (vPager_emoji.getTag() != null) { 
				return;
			}
			
			 // Columns of 40dp cells after 52dp of margins. For example, if 52dp and 40dp are 156
			 // px and 120 px on a 1080 px wide screen, spanX = (1080 - 156) / 120 = 7.
			 int spanX = (screen[0] - DensityUtil.dip2px(mContext, 52)) / DensityUtil.dip2px(mContext, 40);// 一行中显示的个数
			 // Rows of 40dp below 74dp of chrome. With screenHeight 600 and 74dp = 222 px,
			 // rowCount = (600 - 222) / 120 = 3.
			 int rowCount = (screenHeight - DensityUtil.dip2px(mContext, 74)) / DensityUtil.dip2px(mContext, 40);
			 
			 // Cells split the width left after the grid's 8dp padding on each side, so they are
			 // wider than 40dp. In the example, (1080 - 48) / 7 = 147 px each.
			 int itemWidth = (screen[0] - DensityUtil.dip2px(mContext, 16)) / spanX;// 获取item的宽度
			 int itemHeight = (screenHeight - DensityUtil.dip2px(mContext, 74)) / rowCount;
			 
			 int pageItemCount = spanX * rowCount - 1;// 表情等有一个删除按钮占位置
			 // Ceiling division. With 7 x 3 cells, pageItemCount is 20, and 41 emoji give (40) /
			 // 20 + 1 = 3 pages.
			 int pageTotal = (emojiList.size() - 1) / pageItemCount + 1; //计算总页数
			 
			int paddingTop = DensityUtil.dip2px(mContext, 1);
			int paddingBottom = DensityUtil.dip2px(mContext, 2); 

			List<View> mEmojiView = new ArrayList<View>();
			for (int i = 0; i < pageTotal; i++) {
				// One dot per page, with only the first enabled, so dot index i always matches
				// page index i for onPageSelected.
				View pointView = View.inflate(mContext, R.layout.point, null);
				ImageView iv = (ImageView) pointView.findViewById(R.id.iv);
				if (i == 0) {
					iv.setEnabled(true);
				} else {
					iv.setEnabled(false);
				}
				ll_poin_emoji.addView(pointView);

				View view = View.inflate(mContext, R.layout.emoji_grid_view, null);
				final List<String> singleFaces = new ArrayList<String>();
				// A page is the last when the remaining items fit in it. In the example, page 2
				// has 41 - 40 = 1 ≤ 20 items, so end = 41 and subList(40, 41) holds one emoji.
				boolean isLast_page = (emojiList.size() - pageItemCount * i) <= pageItemCount;
				int end = isLast_page ? emojiList.size()	: pageItemCount * (i + 1);					
				List<String> tempList = emojiList.subList(pageItemCount * i,	end);
				singleFaces.addAll(tempList);
				// Pads with "seat" blanks so the delete button lands in the bottom-right cell.
				// Here 1 emoji + 19 seats + delete = 21 = 7 x 3.
				if (isLast_page && tempList.size() < pageItemCount) {
					for (int j = 0; j < pageItemCount - tempList.size(); j++) {
						singleFaces.add("seat");
					}
				}
				// Every page, not only the last, ends with its own delete button.
				singleFaces.add("delete_expression");
				GridLayout gridview = (GridLayout) view
						.findViewById(R.id.gl_emoji);
				gridview.setPadding(DensityUtil.dip2px(mContext, 8), DensityUtil.dip2px(mContext, 8), DensityUtil.dip2px(mContext, 8), DensityUtil.dip2px(mContext, 8));
				gridview.setRowCount(rowCount);
				gridview.setColumnCount(spanX);
				for (int j = 0; j < singleFaces.size(); j++) {
					final String facesName = singleFaces.get(j);
					// Looks up the drawable by its resource name. A "seat" gets no image, so its
					// lookup result is never used.
					int id = getResources().getIdentifier(facesName, "drawable",
							mContext.getPackageName());
					FrameLayout layout = new FrameLayout(mContext);

					GridLayout.LayoutParams parLayoutParams = new GridLayout.LayoutParams();
					parLayoutParams.setGravity(Gravity.CENTER);
					parLayoutParams.width = itemWidth;
					parLayoutParams.height = itemHeight;

					layout.setLayoutParams(parLayoutParams);

					ImageView item = new ImageView(mContext);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							DensityUtil.dip2px(mContext, 32),
							DensityUtil.dip2px(mContext, 32)); // 是表情控件的宽和高
					params.gravity = Gravity.CENTER;
					item.setLayoutParams(params);
					if ("delete_expression".equals(facesName)) {
						// The extra padding shrinks only the delete icon inside its 32dp box.
						item.setPadding(paddingTop, paddingBottom, paddingTop, paddingBottom);
					}
					// Seats stay as empty, non-clickable cells.
					if (!"seat".equals(facesName)) {
						item.setImageResource(id);
						layout.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Logger.e("", "插入表情");
								try{
									if(mListener!=null){
										// Delete taps also arrive here, with facesName
										// "delete_expression". The listener has to tell it apart
										// from a real emoji.
										mListener.onEmojiClick(v, facesName);
									}
									
								  Logger.d("",facesName);
								} catch(Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
					layout.addView(item);
					gridview.addView(layout);
				} 
				mEmojiView.add(view); 
			}
			vPager_emoji.setAdapter(new ExpressionPagerAdapter(mEmojiView));
			vPager_emoji.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int arg0) {
					// Disables every dot and then enables the one for the selected page. This
					// relies on exactly one dot having been added per page.
					for (int i = 0; i < ll_poin_emoji.getChildCount(); i++) {
						View v = ll_poin_emoji.getChildAt(i);
						v.findViewById(R.id.iv).setEnabled(false);
					}
					View v = ll_poin_emoji.getChildAt(arg0);
					v.findViewById(R.id.iv).setEnabled(true);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});
			vPager_emoji.setTag(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 展示gif
	 * 
	 * @param screenHeight
	 */
	private void setGifView(int screenHeight) {
		try {
			if (vPager_gif.getTag() != null) {
				return;
			}
			// Returns before setting the tag, so a later initView call can still build the GIF
			// pager once the cache has GIFs.
			if (gifList.size() == 0) {
				return;
			} else {
				tab_gif.setVisibility(View.VISIBLE);
				divider_gif.setVisibility(View.VISIBLE);
			}

			// GIF cells use a 70dp column and an 80dp row. There is no delete slot and no padding
			// with blanks, so the last page may be partly filled.
			int spanX = (screen[0] - DensityUtil.dip2px(mContext, 52))
					/ DensityUtil.dip2px(mContext, 70);// 一行中显示的个数
			int rowCount = (screenHeight - DensityUtil.dip2px(mContext, 90))
					/ DensityUtil.dip2px(mContext, 80);
			int itemWidth = (screen[0] - DensityUtil.dip2px(mContext, 22))
					/ spanX;// 获取item的宽度
			int itemHeight = (screenHeight - DensityUtil.dip2px(mContext, 90))
					/ rowCount;
			int pageItemCount = spanX * rowCount;
			// Same ceiling division as the emoji pager. Example: 12 GIFs with 4 x 2 = 8 per page
			// give 11 / 8 + 1 = 2 pages.
			int pageTotal = (gifList.size() - 1) / pageItemCount + 1; // 计算总页数

			List<View> mEmojiView = new ArrayList<View>();
			for (int i = 0; i < pageTotal; i++) {
				View pointView = View.inflate(mContext, R.layout.point, null);
				ImageView iv = (ImageView) pointView.findViewById(R.id.iv);
				if (i == 0) {
					iv.setEnabled(true);
				} else {
					iv.setEnabled(false);
				}
				ll_point_gif.addView(pointView);

				View view = View.inflate(mContext, R.layout.emoji_grid_view,
						null);
				final List<AnimationEntity> singleFaces = new ArrayList<AnimationEntity>();

				// In that example page 1 has 12 - 8 = 4 ≤ 8 items, so end = 12 and it shows GIFs 8
				// to 11.
				boolean isLast_page = (gifList.size() - pageItemCount * i) <= pageItemCount;
				int end = isLast_page ? gifList.size() : pageItemCount * (i + 1);
				singleFaces.addAll(gifList.subList(pageItemCount * i, end));
				GridLayout gridview = (GridLayout) view
						.findViewById(R.id.gl_emoji);
				gridview.setPadding(DensityUtil.dip2px(mContext, 11), DensityUtil.dip2px(mContext, 16), DensityUtil.dip2px(mContext, 11), DensityUtil.dip2px(mContext, 16));
				gridview.setRowCount(rowCount);
				gridview.setColumnCount(spanX);
				// One rounded-free, light grey, thinly outlined background, shared by every
				// thumbnail on this page.
				GradientDrawable drawable = new GradientDrawable();
				drawable.setColor(0xfff8f8f8);
				drawable.setStroke(DensityUtil.dip2px(mContext, 0.5f), 0xffdfdfdf);
				for (int j = 0; j < singleFaces.size(); j++) {
					final AnimationEntity bean = singleFaces.get(j);
					FrameLayout layout = new FrameLayout(mContext);

					GridLayout.LayoutParams parLayoutParams = new GridLayout.LayoutParams();
					parLayoutParams.setGravity(Gravity.CENTER);
					parLayoutParams.width = itemWidth;
					parLayoutParams.height = itemHeight;

					layout.setLayoutParams(parLayoutParams);

					ImageView item = new ImageView(mContext);
					item.setBackground(drawable); 
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							DensityUtil.dip2px(mContext, 70),
							DensityUtil.dip2px(mContext, 70)); // 是表情控件的宽和高
					params.gravity = Gravity.CENTER;
					item.setLayoutParams(params);

					
					// Loads the small thumbnail asynchronously. The full GIF at url is only
					// fetched when the preview popup is opened.
					mImageLoader.displayImage(bean.smallUrl, item, options);
					layout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Logger.e("", "插入Gif");
							try{
								if(mListener!=null){
									// Passes the whole entity, so the listener can use both url
									// and name.
									mListener.onGifClick(v, bean);
								}
							  Logger.d("",bean.name);
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
					});
					
					layout.setOnLongClickListener(new OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							showPopupwindow(v,bean);
							// Returning true consumes the long press, so releasing the finger
							// does not also run the click listener above.
							return true;
						}
					});
					layout.addView(item);
					gridview.addView(layout);
				}

				mEmojiView.add(view);
			}
			vPager_gif.setAdapter(new ExpressionPagerAdapter(mEmojiView));
			vPager_gif.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int arg0) {
					for (int i = 0; i < ll_point_gif.getChildCount(); i++) {
						View v = ll_point_gif.getChildAt(i);
						v.findViewById(R.id.iv).setEnabled(false);
					}
					View v = ll_point_gif.getChildAt(arg0);
					v.findViewById(R.id.iv).setEnabled(true);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});
			vPager_gif.setTag(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 展示symbol
	 * 
	 * @param screenHeight
	 */
	private void setSymbolView(int screenHeight) 
	{
		try {
			if (vPager_symbol.getTag() != null) {
				return;
			}
			if (symbolList.size() == 0) {
				return;
			} else {
				tab_symbol.setVisibility(View.VISIBLE);
				divider_symbol.setVisibility(View.VISIBLE);
			}

			// Same grid arithmetic as the emoji pager: 40dp columns and rows, with one slot per
			// page kept for delete.
			int spanX = (screen[0] - DensityUtil.dip2px(mContext, 52))
					/ DensityUtil.dip2px(mContext, 40);// 一行中显示的个数
			int rowCount = (screenHeight - DensityUtil.dip2px(mContext, 74))
					/ DensityUtil.dip2px(mContext, 40);
			int itemWidth = (screen[0] - DensityUtil.dip2px(mContext, 16))
					/ spanX;// 获取item的宽度
			int itemHeight = (screenHeight - DensityUtil.dip2px(mContext, 78))
					/ rowCount;
			int pageItemCount = spanX * rowCount - 1;// 表情等有一个删除按钮占位置
			int pageTotal = (symbolList.size() - 1) / pageItemCount + 1; // 计算总页数
			int paddingTop = DensityUtil.dip2px(mContext, 3);
			int paddingBottom = DensityUtil.dip2px(mContext, 4); 
			List<View> mEmojiView = new ArrayList<View>();
			for (int i = 0; i < pageTotal; i++) {
				View pointView = View.inflate(mContext, R.layout.point, null);
				ImageView iv = (ImageView) pointView.findViewById(R.id.iv);
				if (i == 0) {
					iv.setEnabled(true);
				} else {
					iv.setEnabled(false);
				}
				ll_point_symbol.addView(pointView);

				View view = View.inflate(mContext, R.layout.emoji_grid_view, null);
				final List<AnimationEntity> singleFaces = new ArrayList<AnimationEntity>();

				// Same last-page test as the emoji pager. Blanks are added up to pageItemCount, so
				// the delete bean always ends up as the final cell.
				boolean isLast_page = (symbolList.size() - pageItemCount * i) <= pageItemCount;//是否在最后一页内容	
				int end = isLast_page ? symbolList.size()					: pageItemCount * (i + 1);				
				List<AnimationEntity> tempList = symbolList.subList(pageItemCount * i,	end);
				singleFaces.addAll(tempList);
				if (isLast_page && tempList.size() < pageItemCount) {
					for (int j = 0; j < pageItemCount - tempList.size(); j++) {
						// Id -999 marks a blank placeholder. The render and click code below
						// branch on this value.
						AnimationEntity bean = new AnimationEntity();
						bean.Id = -999;
						singleFaces.add(bean);
					}
				}
				AnimationEntity deleteBean = new AnimationEntity();
				deleteBean.url = "delete_expression";
				deleteBean.name = "delete_expression";
				deleteBean.Id=-1;  //"delete_expression" 没有ID 因此设为-1
				singleFaces.add(deleteBean);
				GridLayout gridview = (GridLayout) view
						.findViewById(R.id.gl_emoji);
				gridview.setPadding(DensityUtil.dip2px(mContext, 8), DensityUtil.dip2px(mContext, 8), DensityUtil.dip2px(mContext, 8), DensityUtil.dip2px(mContext, 8));
				gridview.setRowCount(rowCount);
				gridview.setColumnCount(spanX);
				for (int j = 0; j < singleFaces.size(); j++) {
					final AnimationEntity bean = singleFaces.get(j);
					FrameLayout layout = new FrameLayout(mContext);

					GridLayout.LayoutParams parLayoutParams = new GridLayout.LayoutParams();
					parLayoutParams.setGravity(Gravity.CENTER);
					parLayoutParams.width = itemWidth;
					parLayoutParams.height = itemHeight;

					layout.setLayoutParams(parLayoutParams);

					ImageView item = new ImageView(mContext);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							DensityUtil.dip2px(mContext, 36),
							DensityUtil.dip2px(mContext, 36)); // 是表情控件的宽和高
					params.gravity = Gravity.CENTER;
					item.setLayoutParams(params);
					
					// Three kinds of cell. Id -1 is the delete button, drawn from a local drawable
					// named by url. Id -999 is an empty transparent blank. Any other Id is a
					// server symbol whose thumbnail loads from smallUrl on a light grey
					// background.
					if(bean.Id==-1){  
						int id = getResources().getIdentifier(bean.url, "drawable",
								mContext.getPackageName());
						item.setImageResource(id);
						item.setBackgroundColor(0x00000000);
						item.setPadding(paddingTop, paddingBottom, paddingTop, paddingBottom);
					} else if(bean.Id==-999){ //为占位位设置的背景色
						item.setBackgroundColor(0x00000000);
					}else{
						mImageLoader.displayImage(bean.smallUrl, item, options);
						item.setBackgroundColor(0xfff9f9f9); 
					}  
					// Blanks get no click. The delete button does, so it reaches onSymbolClick
					// with url "delete_expression".
					if(bean.Id!=-999){
						layout.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Logger.e("", "插入符号");
								try{
									if(mListener!=null){
										// Sends url, not name. Only the log line uses name.
										mListener.onSymbolClick(v, bean.url);
									}
								    Logger.d("", bean.name);
								} catch(Exception e) {
									e.printStackTrace();
								}
							}
						});						
					}
					 
					layout.addView(item);
					gridview.addView(layout);
				}
				mEmojiView.add(view);
			}
			vPager_symbol.setAdapter(new ExpressionPagerAdapter(mEmojiView));
			vPager_symbol.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int arg0) {
					for (int i = 0; i < ll_point_symbol.getChildCount(); i++) {
						View v = ll_point_symbol.getChildAt(i);
						v.findViewById(R.id.iv).setEnabled(false);
					}
					View v = ll_point_symbol.getChildAt(arg0);
					v.findViewById(R.id.iv).setEnabled(true);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
			vPager_symbol.setTag(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	/**
	 * 		长按gif时弹出预览窗口
	 */
	private void showPopupwindow(View v,final AnimationEntity entity) {
		
		try
		{  
			// The popup is 160dp square. Being focusable lets it take touches and the back key
			// while shown.
			if(myPopupwindow==null){
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				morePopView = inflater.inflate(R.layout.popupwindow_do_more7,null);
				myPopupwindow = new PopupWindow(morePopView,DensityUtil.dip2px(mContext, 160),
						DensityUtil.dip2px(mContext, 160));
				myPopupwindow.setFocusable(true); 
			}
		   
		   
		    // Restarts the spinner on every call, because the animation is only meaningful while
		    // the loading view is visible.
		    final View ll_loading = morePopView.findViewById(R.id.ll_loading); 
			Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.update_loading_progressbar_anim);
			LinearInterpolator lir = new LinearInterpolator(); 			//使旋转匀速    
			anim.setInterpolator(lir);
			ImageView iv = (ImageView)morePopView.findViewById(R.id.iv_reflsh); 
			iv.setAnimation(anim);	
			
			final GifMovieView gv_animate = (GifMovieView) morePopView.findViewById(R.id.gv_animate);    
    		// Clears the movie left by the previous preview, so a reused popup never flashes
    		// another GIF.
    		gv_animate.setMovie(null);
			// A cache hit shows the GIF at once. A miss shows the spinner and downloads it.
			Movie movie = movieMap.get(entity.url);		
  		    if (movie!=null) {		
  		    	ll_loading.setVisibility(View.GONE);  //隐藏进度条
  		    	gv_animate.setVisibility(View.VISIBLE); 	
     			gv_animate.setMovie(movie);    		
    		}else{
    			ll_loading.setVisibility(View.VISIBLE);  //显示进度条
    			gv_animate.setVisibility(View.GONE);
    			// mContext must be an Activity for this cast. On completion the movie is cached
    			// under imageUri. A null movie leaves the spinner showing.
    			gv_animate.setMovieUrl(((Activity)mContext),entity.url, new GifMovieView.GifLoadingListener() {        				    			        							
    					@Override    	        					
    					public void onLoadingComplete(String imageUri, View view, Movie movie) {    		        						
    						if(movie!=null){        							
    							movieMap.put(imageUri, movie);
    							ll_loading.setVisibility(View.GONE);
    							gv_animate.setVisibility(View.VISIBLE);
    							((GifMovieView)view).setMovie(movie);        							
    						}        					
    					}      
    				}  
    			);
    		} 
    		
		    
		    
			myPopupwindow.setBackgroundDrawable(new BitmapDrawable()); 		//点击外部关闭 
			myPopupwindow.setOutsideTouchable(true);  
			// Screen coordinates of the long-pressed cell, used to keep the popup on screen.
			int[] arrayOfInt = new int[2];  								// 获取视图在屏幕内的位置  
			v.getLocationOnScreen(arrayOfInt);  
			
			int y=0;
			int x=0;
			// A cell whose top is within 160dp of the screen top gets the popup pushed 10dp down.
			// Otherwise the popup is pulled 10dp up toward the cell.
			if(arrayOfInt[1]<DensityUtil.dip2px(mContext, 160)){
				y=DensityUtil.dip2px(mContext, 10);
			}else{
				y=DensityUtil.dip2px(mContext, -10);
			}											
			// Near the right edge the popup is shifted left so it ends at the screen edge. For
			// example, with width 1080, cell x 900 and 160dp = 480 px, x = 1080 - 900 - 480 =
			// -300.
			if((screen[0]-arrayOfInt[0]) < DensityUtil.dip2px(mContext, 160)){ //弹出点靠右，就向左对齐
			    x = screen[0]-arrayOfInt[0]-DensityUtil.dip2px(mContext, 160);
			}
			
			// Drops the popup below the cell, moved by the offsets computed above.
			myPopupwindow.showAsDropDown(v,x,y);
		}
		catch(Resources.NotFoundException localNotFoundException)
		{
			// Only a missing resource is caught here. Any other exception leaves this method.
			localNotFoundException.printStackTrace();    
		}    
	} 

	/**
	 * Callbacks for the three tabs. Delete buttons report through onEmojiClick and onSymbolClick
	 * with the name "delete_expression". GIF tabs have no delete button.
	 */
	interface ItemCLickListener {

		public void onGifClick(View v, AnimationEntity entity);

		public void onEmojiClick(View v, String facesName);

		public void onSymbolClick(View v, String facesName);

	}
}
