/*
 * Lets the user pick a cover template for a book from a column of category tabs beside a grid of
 * template images, with one header row per category. Startup fetches the categories, then every
 * template, and groupList merges both into one list where a header entry (Id equal to
 * HEAD_BEAN_ID) comes before each category's templates. The grid, the tab clicks and the scroll
 * listener all index into that shared list. Tapping a template either opens BookCoverListActivity
 * for a new book (book is null), or, for an existing book, fetches the template detail, posts the
 * change to the server, stores the cover locally and returns it as the activity result. Tabs and
 * grid stay in step both ways: a tab click scrolls the grid, and scrolling the grid moves the tab
 * highlight.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseModeActivity extends BasePermissionActivity {

	private Activity mContext;
	private DisplayImageOptions options;

	/**
	 * Screen size in pixels from ToolsUtil. Index 0 is used as the width when sizing the grid, and
	 * index 1 as the height in the scroll-position check.
	 */
	private int[] screen;
	/**
	 * Book passed in under "bookBean". A null value means a new book, which changes what a
	 * template tap does.
	 */
	private BookEntity book;

	private RecyclerView rv_tab;
	private RecyclerView rv_cover_list;
	private TabAdapter tabAdapter;
	private CoverListAdapter coverListAdapter;
	/**
	 * Id given to the synthetic header entries in the grid list. Headers and real templates are
	 * told apart only by this value, so no real template may carry it.
	 */
	private final int HEAD_BEAN_ID = -101;
	/**
	 * Categories from the server, in tab order. groupList builds its headers from this list, and
	 * the tap handlers look category names up here.
	 */
	private ArrayList<BookTypeBean> allList;
	/**
	 * Grouped list with headers, shared by the grid adapter, the tab click handler and the scroll
	 * listener.
	 */
	private ArrayList<CoverModeEntity> coverList;
	private LinearLayoutManager tabLayoutManager;
	private GridLayoutManager rv_cover_Manager;
	/**
	 * Number of grid columns and the pixel width of each cover cell, both fixed once in initView
	 * from the screen width.
	 */
	private int spanCount;
	private int spanWidth;
	/**
	 * Progress dialog for cover setting; onItemClick replaces it with the instance returned by
	 * show.
	 */
	private MyProgressDialog pd;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_mode);
		mContext = ChooseModeActivity.this;
		pd = new MyProgressDialog(mContext);
		screen = ToolsUtil.getScreenPixels(this);
		book = (BookEntity) getIntent().getSerializableExtra("bookBean");
		// book_default is shown while loading, for an empty URL and on failure. Images are cached
		// on disk only, not in memory.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.book_default).showImageForEmptyUri(R.drawable.book_default)
				.showImageOnFail(R.drawable.book_default).cacheInMemory(false).imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc(true)
				.considerExifParams(false).displayer(new SimpleBitmapDisplayer()).build();
		// initView must run before initData, because the network callbacks write into the adapters
		// that initView creates.
		initView();
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 50 is the template gallery started from a template tap. A RESULT_OK or 95 result
		// from it is handed straight back to this activity's caller, and this screen closes.
		if (requestCode == 50 && resultCode == RESULT_OK) {
			setResult(resultCode, data);
			finish();
		}
		if (requestCode == 50 && resultCode == 95) {
			setResult(95, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 初始化
	 */
	private void initView() {
		View top_view = findViewById(R.id.top_view);
		TextView top_title = (TextView) top_view.findViewById(R.id.top_title);
		top_title.setText("请选择封面模板");
		ImageView iv_top_left = (ImageView) top_view.findViewById(R.id.iv_top_left);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener((new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		}));
		View bottomView = top_view.findViewById(R.id.bottomView);
		bottomView.setVisibility(View.VISIBLE);
		rv_tab = (RecyclerView) findViewById(R.id.rv_tab);
		rv_cover_list = (RecyclerView) findViewById(R.id.rv_cover_list);
		tabAdapter = new TabAdapter();
		coverListAdapter = new CoverListAdapter();
		tabLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		rv_tab.setLayoutManager(tabLayoutManager);
		rv_tab.setAdapter(tabAdapter);
		// Columns are the width left after 92 dp, divided by 120 dp, with at least one. On a 1080
		// px screen where 92 dp and 120 dp convert to 276 and 360 px, this gives (1080-276)/360 =
		// 2.
		spanCount = Math.max(1, (screen[0] - DensityUtil.dip2px(mContext, 92)) / DensityUtil.dip2px(this, 120));
		// Total horizontal space taken out of the row: 92 dp plus 16 dp per gap between columns.
		// With 2 columns that is 108 dp, 324 px at the same scale, leaving (1080-324)/2 = 378 px
		// per cell.
		int space = DensityUtil.dip2px(mContext, (spanCount - 1) * 16 + 92);
		spanWidth = (screen[0] - space) / spanCount;
		rv_cover_Manager = new GridLayoutManager(this, spanCount);
		// Header entries span the whole row, so each category starts on a new line; templates take
		// one column each.
		rv_cover_Manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			public int getSpanSize(int position) {
				List<CoverModeEntity> list = coverListAdapter.getList();
				// Before the templates load, the list is null and every position gets one span.
				if (list != null && list.get(position).Id == HEAD_BEAN_ID) {
					return rv_cover_Manager.getSpanCount();
				}
				return 1;
			}
		});
		rv_cover_list.setLayoutManager(rv_cover_Manager);
		rv_cover_list.setAdapter(coverListAdapter);
		rv_cover_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// There is nothing to sync until the grouped list exists.
				if (coverList == null || coverList.size() == 0)
					return;
				int firstPosition = rv_cover_Manager.findFirstVisibleItemPosition();
				int lastPosition = rv_cover_Manager.findLastVisibleItemPosition();
				int firstType = coverList.get(firstPosition).categoryID;
				int lastType = coverList.get(lastPosition).categoryID;
				// The whole visible range belongs to one category, so that category's tab is
				// highlighted.
				if (firstType == lastType) {
					tabAdapter.selectedCategory(String.valueOf(firstType));
					return;
				}
				// Otherwise, find the first visible entry whose category differs from the top one.
				// In the grouped list this is the next category's header.
				CoverModeEntity bean_b = null;
				int position_b = 0;
				for (int i = firstPosition + 1; i <= lastPosition; i++) {
					CoverModeEntity bean = coverList.get(i);
					if (firstType != bean.categoryID) {
						bean_b = bean;
						position_b = i;
						break;
					}
				}
				// Child views are ordered from the first visible position, so subtracting
				// firstPosition turns the adapter position into a child index.
				View itemView = rv_cover_list.getChildAt(position_b - firstPosition);
				if (itemView != null && bean_b != null && bean_b.Id == HEAD_BEAN_ID) {
					int[] location = new int[2];
					itemView.getLocationOnScreen(location);
					// The next header counts as current only once its top has moved above the
					// screen's vertical middle. On a 1920 px tall screen, it must sit above y =
					// 960.
					if (location[1] < screen[1] / 2) {
						tabAdapter.selectedCategory(String.valueOf(bean_b.categoryID));
						return;
					}
					tabAdapter.selectedCategory(String.valueOf(firstType));
					return;
				}
				tabAdapter.selectedCategory(String.valueOf(firstType));
			}

			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

			}
		});
	}

	/**
	 * 初始化填充数据
	 */
	private void initData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("noNeedBookNum", "1");
		PostResquest.LogURL("接口", URL.bookGetCategory, params, "获取软件产品制作分类");
		SCApplication.mQueue.add(new PostResquest(params, Method.POST, URL.bookGetCategory, new Listener<String>() {
			public void onResponse(String response) {
				String json = NetUtil.JSONTokener(response);
				allList = ParserJson.GetBookCategory(json);
				// An empty or unparsed response leaves the tabs empty and skips the template
				// query, since groupList needs allList to build headers.
				if (allList != null && allList.size() > 0) {
					// The first tab starts checked, and its id is recorded as selected so the
					// first scroll events for it do not rebind the tabs.
					allList.get(0).setIscheck(1);
					tabAdapter.setList(allList);
					tabAdapter.setSelectedCategory(allList.get(0).getId());
					tabAdapter.notifyDataSetChanged();
					searchList();
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				PostResquest.showError(mContext);
			}
		}));
	}

	/**
	 * 查询全部分类的封面模板
	 */
	private void searchList() {
		try {
			Map<String, String> params = new HashMap<String, String>();
			// Asks for page 0 with a page size of 99999 and categoryId -1, all in one request.
			params.put("pageIndex", "0");
			params.put("pageSize", String.valueOf(99999));
			params.put("categoryId", "-1");
			PostResquest.LogURL("接口", URL.CoverTemp, params, "按分类查询模板");
			PostResquest pr = new PostResquest(params, Method.POST, URL.CoverTemp, new Listener<String>() {
				public void onResponse(String response) {
					try {
						String json = NetUtil.JSONTokener(response);
						ArrayList<CoverModeEntity> list = ParserJson.getAllCoverModes(json);
						if (list != null && list.size() > 0) {
							// The raw templates are replaced by the grouped list. The adapter and
							// the scroll listener then read this same list.
							coverList = groupList(list);
							coverListAdapter.setList(coverList);
							coverListAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					PostResquest.showError(mContext);
				}
			});
			SCApplication.mQueue.add(pr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 给列表加上分类title
	 */
	private ArrayList<CoverModeEntity> groupList(ArrayList<CoverModeEntity> list) {
		// Builds the list by walking allList in tab order and adding a header, then the run of
		// templates that follows with the same category. Categories A, B and templates [a1, a2,
		// b1] give [H(A), a1, a2, H(B), b1], with headers named "A   (2)" and "B   (1)". The
		// templates must arrive sorted in the same category order as allList. index only advances
		// on a match, so a template out of that order ends the scan for its category and is never
		// added. A non-numeric category id ends the grouping in the catch, and the part built so
		// far is returned.
		ArrayList<CoverModeEntity> result = new ArrayList<>();
		try {
			int index = 0;
			for (BookTypeBean bean : allList) {
				CoverModeEntity tempBean = new CoverModeEntity();
				tempBean.Id = HEAD_BEAN_ID;
				tempBean.categoryID = Integer.parseInt(bean.getId());
				result.add(tempBean);
				int count = 0;
				for (int j = index; j < list.size(); j++) {
					CoverModeEntity beanA = list.get(j);
					if (tempBean.categoryID == beanA.categoryID) {
						result.add(beanA);
						count++;
						index++;
					} else {
						break;
					}
				}
				// The header name is set only after counting, because the count is part of the
				// name.
				tempBean.name = bean.getName() + "   (" + count + ")";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Each tab keeps its checked state in its BookTypeBean's ischeck flag. selectedCategory
	 * mirrors the checked id so that repeated scroll updates can be skipped.
	 */
	private class TabAdapter extends RecyclerView.Adapter {

		private List<BookTypeBean> mList;
		private String selectedCategory = "0";

		public void setList(List<BookTypeBean> list) {
			this.mList = list;
		}

		public int getItemCount() {
			return mList == null ? 0 : mList.size();
		}

		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			TextView itemView = new TextView(mContext);
			return new TabVH(itemView);
		}

		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			final TabVH mHolder = (TabVH) viewHolder;
			final BookTypeBean bean = mList.get(position);
			setItemColor(mHolder.mItemView, bean.getIscheck() == 1);
			mHolder.mItemView.setText(bean.getName());
			mHolder.mItemView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Stops any running fling so it does not carry the grid on past the jump.
					rv_cover_list.stopScroll();
					List<CoverModeEntity> list = coverListAdapter.getList();
					if (list == null)
						return;
					// Looks for the header of the tapped category. If none matches, the grid jumps
					// to position 0.
					int selectedPosition = 0;
					for (int i = 0; i < list.size(); i++) {
						CoverModeEntity tempBean = list.get(i);
						if (tempBean.categoryID == Integer.parseInt(bean.getId()) && tempBean.Id == HEAD_BEAN_ID) {
							selectedPosition = i;
						}
					}
					// An offset of 0 puts that header at the top of the grid.
					rv_cover_Manager.scrollToPositionWithOffset(selectedPosition, 0);
					selectedPosition(mHolder.getAdapterPosition());
				}
			});
		}

		/**
		 * Selected tabs are red, fake-bold and white; the others are grey on a light grey
		 * background.
		 */
		void setItemColor(TextView textView, boolean selected) {
			if (selected) {
				textView.setTextColor(0xfff64b4b);
				textView.getPaint().setFakeBoldText(true);
				textView.setBackgroundColor(0xffffffff);
			} else {
				textView.setTextColor(0xff777777);
				textView.getPaint().setFakeBoldText(false);
				textView.setBackgroundColor(0xfff8f8f8);
			}
		}

		/**
		 * Clears every tab's flag, checks the one at position, records its id and rebinds all
		 * tabs.
		 */
		void selectedPosition(int position) {
			try {
				for (BookTypeBean bean : mList) {
					bean.setIscheck(0);
				}
				BookTypeBean bean = mList.get(position);
				bean.setIscheck(1);
				selectedCategory = bean.getId();
				notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Acts only when the category differs from the one last recorded, so scroll events for the
		 * same category cause no rebind. The loop keeps the last matching index and falls back to
		 * 0 when no tab has that id.
		 */
		void selectedCategory(String category) {
			try {
				if (!selectedCategory.equals(category)) {
					int temp = 0;
					for (int i = 0; i < allList.size(); i++) {
						if (mList.get(i).getId().equals(category)) {
							temp = i;
						}
					}
					tabAdapter.selectedPosition(temp);
					// Scrolls the tab column so that the newly highlighted tab is on screen.
					tabLayoutManager.scrollToPosition(temp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Records the id without touching any flags; after the first load, the flag is set
		 * directly by the caller.
		 */
		void setSelectedCategory(String categoryId) {
			selectedCategory = categoryId;
		}

		private class TabVH extends RecyclerView.ViewHolder {

			TextView mItemView;

			private TabVH(View view) {
				super(view);
				try {
					mItemView = (TextView) view;
					// Each tab is a bare full-width TextView, centred at 16 sp with 10 dp vertical
					// padding, styled as unselected until bound.
					mItemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
					mItemView.setBackgroundColor(0xfff8f8f8);
					mItemView.setTextColor(0xff777777);
					mItemView.setGravity(Gravity.CENTER);
					mItemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					int padding = DensityUtil.dip2px(mContext, 10);
					mItemView.setPadding(0, padding, 0, padding);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Has two view types over the grouped list, headers and template images, told apart by the
	 * HEAD_BEAN_ID sentinel.
	 */
	private class CoverListAdapter extends RecyclerView.Adapter {

		private List<CoverModeEntity> mList;
		private final int TYPE_HEAD = 0;
		private final int TYPE_ITEM = 1;

		public void setList(List<CoverModeEntity> list) {
			this.mList = list;
		}

		public List<CoverModeEntity> getList() {
			return mList;
		}

		public int getItemCount() {
			return mList == null ? 0 : mList.size();
		}

		public int getItemViewType(int position) {
			if (mList != null) {
				CoverModeEntity tempBean = mList.get(position);
				if (tempBean.Id == HEAD_BEAN_ID) {
					return TYPE_HEAD;
				} else {
					return TYPE_ITEM;
				}
			}
			return super.getItemViewType(position);
		}

		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			final CoverModeEntity bean = mList.get(position);
			if (getItemViewType(position) == TYPE_HEAD) {
				HeadVH holder = (HeadVH) viewHolder;
				holder.mTextView.setText(bean.name);
			} else {
				final CoverVH mHolder = (CoverVH) viewHolder;
				// The view is tagged with the URL it should show. The callback sets the bitmap
				// only when the finished URI still equals the tag, so a recycled view never shows
				// an earlier row's image.
				mHolder.mItemView.setTag(bean.bigUrl);
				imageLoader.displayImage(bean.bigUrl, mHolder.mItemView, options, new SimpleImageLoadingListener() {
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						try {
							if (imageUri.equals(mHolder.mItemView.getTag().toString())) {
								ImageView tempImageView = (ImageView) view;
								tempImageView.setImageBitmap(loadedImage);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				mHolder.mItemView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (book == null) {
							// 新书：在模板图集中看过再用，书在用模板时创建
							ArrayList<CoverModeEntity> group = new ArrayList<CoverModeEntity>();
							// Collects the tapped template's category siblings in list order,
							// skipping headers. The extra "index" is the tapped template's
							// position in that group.
							for (CoverModeEntity c : mList) {
								if (c.Id != HEAD_BEAN_ID && c.categoryID == bean.categoryID) {
									group.add(c);
								}
							}
							// className stays empty if no category id matches.
							String className = "";
							for (BookTypeBean type : allList) {
								if (type.getId().equals(String.valueOf(bean.categoryID))) {
									className = type.getName();
									break;
								}
							}
							Intent intent = new Intent(mContext, BookCoverListActivity.class);
							intent.putExtra("list", group);
							intent.putExtra("index", group.indexOf(bean));
							intent.putExtra("classId", String.valueOf(bean.categoryID));
							intent.putExtra("className", className);
							// Request code 50 is what onActivityResult watches for.
							mContext.startActivityForResult(intent, 50);
							return;
						}
						onItemClick(bean.Id);
					}
				});
			}
		}

		private void onItemClick(int Id) {
			// Cancelling the dialog sets result 95 and closes the screen. The dialog cannot be
			// dismissed by touching outside it.
			pd = pd.show(mContext, "正在设置封面...", true, new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					Intent intent = new Intent();
					mContext.setResult(95, intent);
					finish();
				}
			});
			pd.setCanceledOnTouchOutside(false);
			Map<String, String> params = new HashMap<String, String>();
			params.put("coverId", String.valueOf(Id));
			// Uses the same endpoint as the full list, this time with a single coverId, to get
			// that template's detail.
			PostResquest.LogURL("接口", URL.CoverTemp, params, "获取模板详情接口");
			SCApplication.mQueue.add(new PostResquest(params, Method.POST, URL.CoverTemp, new Listener<String>() {
				public void onResponse(String response) {
					try {
						String json = NetUtil.JSONTokener(response);
						ArrayList<CoverModeEntity> list = ParserJson.getAllCoverModes(json);
						// An empty entity stands in when the response holds no template, so
						// changerCover always receives an object.
						CoverModeEntity tempBean = new CoverModeEntity();
						if (list != null && list.size() > 0) {
							tempBean = list.get(0);
						}
						// The category name stays empty if its id is not among the tabs.
						String categoryName = "";
						for (BookTypeBean bean : allList) {
							if (bean.getId().equals(String.valueOf(tempBean.categoryID))) {
								categoryName = bean.getName();
								break;
							}
						}
						changerCover(categoryName, tempBean);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					PostResquest.showError(mContext);
					pd.dismiss();
				}
			}));
		}

		/**
		 * Saves the chosen template for an existing book; it is reached only from the branch where
		 * book is not null. The token is the uppercased MD5Util.md5To32 result of the operation
		 * name, book id, category id and template id, joined by underscores with a fixed suffix,
		 * so changing any of them changes the token.
		 */
		private void changerCover(final String categoryName, final CoverModeEntity tempBean) {
			if (tempBean == null) {
				pd.dismiss();
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("tempBookId", book.bookId);
			params.put("coverCategoryId", String.valueOf(tempBean.categoryID));
			params.put("coverTempleteId", String.valueOf(tempBean.Id));
			params.put("token", MD5Util.md5To32("UpdateTempBookCoverCategory_" + book.bookId + "_" + tempBean.categoryID + "_" + tempBean.Id + "_TOKEN_SALT_PLACEHOLDER").toUpperCase());
			PostResquest.LogURL("接口", URL.UpdateTempBookCoverCategory, params, "临时书修改封面模板分类和所用模板ID接口");
			SCApplication.mQueue.add(new PostResquest(params, Method.POST, URL.UpdateTempBookCoverCategory, new Listener<String>() {
				public void onResponse(String response) {
					String json = NetUtil.JSONTokener(response);
					String[] result = ParserJson.getCreateGroupResult(json);
					// result[0] equal to "1" marks success; otherwise result[1] is shown as the
					// message.
					if (result[0].equals("1")) {
						// On success the choice is saved in shared preferences, and the book bean
						// is updated and stored for the current user. sc_classid_change listeners
						// are notified, and the template html is written as cover.html in the
						// book's folder.
						SharedUtil.setCoverModelInfo(SCApplication.appcontext, book.bookId, tempBean.categoryID, tempBean.Id);
						book.classId = String.valueOf(tempBean.categoryID);
						book.className = categoryName;
						book.bookName = tempBean.name;
						SharedUtil.addLocalBook(mContext, book, SharedUtil.getUserId(mContext));
						mContext.getContentResolver().notifyChange(MyContentProvider.getUri("sc_classid_change"), null);
						ToolsUtil.writeStringToFile(mContext, ToolsUtil.EDITOR_BOOKS + book.bookId, "cover.html", tempBean.html);
						Logger.d("修改封面html", ToolsUtil.EDITOR_BOOKS + book.bookId + "/cover.html");
						// The toast, the activity result and finish wait 500 ms on the main
						// thread. The background task below does not wait for this screen.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								pd.dismiss();
								DialogUtil.showToast(mContext, "封面设置完成");
								Intent intent = new Intent();
								intent.putExtra("categoryId", tempBean.categoryID);
								intent.putExtra("categoryName", categoryName);
								intent.putExtra("coverMode", tempBean);
								mContext.setResult(RESULT_OK, intent);
								finish();
							}
						}, 500);
						TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
							public void execute() {
								try {
									// The book folder is created if missing so the download has
									// somewhere to write.
									String bookPath = ToolsUtil.EDITOR_BOOKS + book.bookId;
									File file = new File(bookPath);
									if (!file.exists()) {
										file.mkdirs();
									}
									String newFilePath = ToolsUtil.EDITOR_BOOKS + book.bookId + "/cover.jpg";
									// Element 0 of the array returned by downloadFile is logged as
									// the download result.
									Boolean downResult = SharedUtil.downloadFile(mContext, tempBean.bigUrl, newFilePath,
											FileDownloader.createFileDownloader(mContext))[0];
									Logger.d("下载封面图片", downResult + "");
									// Uploads the cover.html written on success, reading its whole
									// content into one buffer.
									file = new File(ToolsUtil.EDITOR_BOOKS + book.bookId + "/cover.html");
									if (file.exists()) {
										Logger.d("上传封面文件", file.getName());
										FileInputStream in = new FileInputStream(file);
										try {
											byte[] buffer = new byte[in.available()];
											in.read(buffer);
											String response = NetUtil.uploadBookFile(mContext, file.getName(), null, buffer, book.bookId, "cover", null, null);
											Logger.d("上传封面文件", response);
										} finally {
											in.close();
										}
									}
									// Sent after the download and upload attempts, even when the
									// download reported false; an exception before this line skips
									// it.
									mContext.getContentResolver().notifyChange(MyContentProvider.getUri("sc_bookcover_change"), null);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							public void onTaskNumChanged(int taskNum) {

							}
						});
					} else {
						DialogUtil.showToast(mContext, result[1]);
					}
					// The dialog is dismissed on both branches once the response is handled.
					pd.dismiss();
				}
			}, new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					PostResquest.showError(mContext);
					pd.dismiss();
				}
			}));
		}

		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder = null;
			try {
				if (viewType == TYPE_HEAD) {
					// A header is a FrameLayout holding a 2 dp dashed line centred vertically,
					// with the title text over it; template cells are plain ImageViews.
					FrameLayout itemView = new FrameLayout(mContext);
					RecyclerView.LayoutParams params1 = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
					itemView.setPadding(DensityUtil.dip2px(mContext, 18), DensityUtil.dip2px(mContext, 24), DensityUtil.dip2px(mContext, 18), DensityUtil.dip2px(mContext, 8));
					itemView.setLayoutParams(params1);
					View lineView = new View(mContext);
					lineView.setBackgroundResource(R.drawable.dash_line);
					// The dashed line is drawn on a software layer.
					lineView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 2));
					params2.gravity = Gravity.CENTER;
					lineView.setLayoutParams(params2);
					TextView tv = new TextView(mContext);
					// This tag is how HeadVH finds the title view inside the frame.
					tv.setTag("textView");
					itemView.addView(lineView);
					itemView.addView(tv);
					holder = new HeadVH(itemView);
				} else {
					ImageView itemView = new ImageView(mContext);
					holder = new CoverVH(itemView);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return holder;
		}

		private class CoverVH extends RecyclerView.ViewHolder {

			ImageView mItemView;

			private CoverVH(View view) {
				super(view);
				try {
					mItemView = (ImageView) view;
					// The cell is spanWidth wide and spanWidth / W_H tall, that is width × 7 / 5.
					// With spanWidth at 378 px, this gives 529 px after truncation.
					RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(spanWidth, (int) (spanWidth / W_H));
					params.setMargins(DensityUtil.dip2px(mContext, 5), DensityUtil.dip2px(mContext, 5), DensityUtil.dip2px(mContext, 3), DensityUtil.dip2px(mContext, 3));
					mItemView.setLayoutParams(params);
					mItemView.setScaleType(ImageView.ScaleType.FIT_XY);
					// Uneven margins and padding frame the image inside the shadow background,
					// which sits behind it.
					mItemView.setPadding(DensityUtil.dip2px(mContext, 3), DensityUtil.dip2px(mContext, 3), DensityUtil.dip2px(mContext, 5), DensityUtil.dip2px(mContext, 5));
					mItemView.setBackgroundResource(R.drawable.shadow_book_45);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		private class HeadVH extends RecyclerView.ViewHolder {

			TextView mTextView;

			private HeadVH(View view) {
				super(view);
				try {
					mTextView = (TextView) view.findViewWithTag("textView");
					mTextView.setTextColor(0xffc2c2c2);
					mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.CENTER;
					mTextView.setLayoutParams(params);
					mTextView.setGravity(Gravity.CENTER);
					// The white background over the centred dashed line hides the line behind the
					// title, so the line reads as a divider broken by the text.
					mTextView.setBackgroundColor(0xffffffff);
					mTextView.setPadding(DensityUtil.dip2px(mContext, 8), DensityUtil.dip2px(mContext, 0), DensityUtil.dip2px(mContext, 8), DensityUtil.dip2px(mContext, 0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Cover width-to-height ratio of 5:7, about 0.714. It is set when the activity object is
	 * constructed, before any view holder reads it.
	 */
	float W_H = (float) 5 / 7;
}
