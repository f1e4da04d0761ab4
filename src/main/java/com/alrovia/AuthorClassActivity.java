/*
 * Shows either the subcategories of one category or a paged list of the books in it. The mode is
 * chosen by the "hasChild" intent extra. onCreate reads the extras and initView picks the mode.
 * initClassData or searchBooksInClass then queue a background task on the data task manager, which
 * calls the server through queryClass or booksFromClass. That task posts its result to the
 * main-looper handler, where the list's adapter is filled. Tapping a subcategory starts another
 * instance of this activity with that category's extras. Tapping a book opens BookInfoActivity,
 * and tapping the notice label appends the next page of books.
 */
package com.alrovia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alrovia.adapter.BookAdapter;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.FileBean;
import com.alrovia.net.HttpUtil;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.ToolsUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AuthorClassActivity extends Activity {
	private Activity mContext;
	private TextView title;
	private ListView classListView;
	private TextView notice;
	private String titleString;
	/**
	 * Category id from the intent, -1 when absent; sent as parentId in category mode and as
	 * book_class_id in book mode.
	 */
	private int id;
	/**
	 * True shows subcategories through AllClassAdapter, false shows books through AllBooksAdapter;
	 * the click handler relies on the same flag.
	 */
	private boolean hasChild;
	private AllClassAdapter classAdapter;
	private AllBooksAdapter booksAdapter;
	/**
	 * Replaced wholesale by the parsed server result, so the adapter is re-pointed with setList
	 * rather than mutated.
	 */
	private ArrayList<FileBean> authClassList;
	/**
	 * Replaced by the first page in searchBooksInClass; later pages are appended to it in place.
	 */
	private ArrayList<BookBean> classBooksList;
	private BookBean classBookBean;
	/**
	 * Static, so one page counter is shared by every instance of this activity in the process;
	 * searchBooksInClass resets it to 1 and each "more" tap increments it.
	 */
	private static int bookIndex = 1;
	/**
	 * Bound to the main looper so background tasks can post list and label updates onto the UI
	 * thread.
	 */
	private Handler handler;
	public ProgressDialog pd;
	private String useridString;
	private FileBean fileBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		handler = new Handler(mContext.getMainLooper());
		pd = new ProgressDialog(this);
		pd.setMessage(getText(R.string.pd_loading));
		pd.setCancelable(true);
		Intent intent = getIntent();
		titleString = intent.getStringExtra("title");
		useridString = intent.getStringExtra("userId");
		// Defaults to -1 when the caller passes no id.
		id = intent.getIntExtra("id", -1);
		hasChild = intent.getBooleanExtra("hasChild", false);
		setContentView(R.layout.auth_class);
		initView();
	}

	public void initView() {
		View topView = findViewById(R.id.top_view);
		ToolsUtil.exDo(this, topView, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AuthorClassActivity.this.finish();
			}
		});
		title = (TextView) findViewById(R.id.top_title);
		title.setVisibility(View.VISIBLE);
		title.setText(titleString);
		classListView = (ListView) findViewById(R.id.auth_class_lv);
		classListView.setCacheColorHint(0);
		notice = (TextView) findViewById(R.id.notice_textview);
		notice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				notice.setClickable(false);
				// Only acts while the label shows the "more" text; once an empty page switches it
				// to the "no more" text, further taps fall through and do nothing.
				if (notice.getText().toString().trim().equals("查看更多>")) {
					// The page is incremented before the request, e.g. after the first load (page
					// 1) the first tap requests page 2.
					bookIndex++;
					pd.show();
					TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

						@Override
						public void onTaskNumChanged(int taskNum) {
						}

						@Override
						public void execute() {
							// Same Order "6" and pageSize "5" as the first load, so pages of five
							// line up with what is already shown.
							String json = booksFromClass(mContext, "6", "5", bookIndex + "", id + "");
							if (classBookBean != null) {
								classBookBean = new BookBean();
							}
							classBookBean = ParserJson.bookListParserWithBookBean(classBookBean, json);
							final ArrayList<BookBean> tempArrayList = classBookBean.getBooks();
							handler.post(new Runnable() {

								@Override
								public void run() {
									// An empty page marks the end of the list, and the label text
									// change makes the check above fail from then on.
									if (tempArrayList.size() > 0) {
										// Appends to the list the adapter already holds, then
										// refreshes it; the list keeps its scroll position because
										// the adapter is not replaced.
										classBooksList.addAll(tempArrayList);
										booksAdapter.setList(classBooksList);
										booksAdapter.notifyDataSetChanged();
										notice.setText("查看更多>");
										notice.setVisibility(View.VISIBLE);
									} else {
										notice.setText("没有更多电子书");
										notice.setVisibility(View.VISIBLE);
									}
								}
							});
							pd.dismiss();
						}
					});
					// Runs as soon as the task is queued, not when it finishes.
					notice.setClickable(true);
				}
			}
		});
		classBooksList = new ArrayList<BookBean>();
		authClassList = new ArrayList<FileBean>();
		booksAdapter = new AllBooksAdapter(mContext, classBooksList);
		classAdapter = new AllClassAdapter(mContext, authClassList);
		// Category mode hides the notice label, since paging only applies to book lists.
		if (hasChild) {
			initClassData();
			notice.setVisibility(View.GONE);
		} else {
			searchBooksInClass(id);
			notice.setVisibility(View.VISIBLE);
		}
		classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes whichever list matches the adapter installed for this mode.
				if (hasChild) {
					fileBean = authClassList.get(position);
					if (fileBean != null) {
						// Drills into a subcategory by starting this same activity with that
						// category's name, id and child flag.
						Intent intent = new Intent(AuthorClassActivity.this,
								AuthorClassActivity.class);
						intent.putExtra("title", fileBean.getName());
						intent.putExtra("userId", useridString);
						intent.putExtra("id", fileBean.getId());
						intent.putExtra("hasChild", fileBean.getHasChild());
						intent.putExtra("LEFT_TITLE", "分类");
						startActivity(intent);
					}
				} else {
					BookBean bean = classBooksList.get(position);
					if (bean != null) {
						Intent intent = new Intent(AuthorClassActivity.this,
								BookInfoActivity.class);
						intent.putExtra("id", bean.getId());
						intent.putExtra("name", bean.getName());
						intent.putExtra("LEFT_TITLE", "分类");
						startActivity(intent);
					}	
				}
			}
		});
	}
	
	/**
	 * Adds act, userId and parentId to the shared public parameters, POSTs them to the category
	 * endpoint and returns the body with any leading byte order mark removed.
	 */
	public static String queryClass(Context context,String act,String userid,int parentId) {
		ArrayList<NameValuePair> params = ToolsUtil.getPublicParams(context);
		params.add(new BasicNameValuePair("act", act));
		params.add(new BasicNameValuePair("userId", userid));
		params.add(new BasicNameValuePair("parentId", parentId+""));
		String result = HttpUtil.requestByPost(context,
				"http://app.provider.example/app/Author.ashx", params);
		return JSONTokener(result);
	}
	
	/**
	 * Every paging value is passed as a string; the response body is returned after the same byte
	 * order mark stripping as queryClass.
	 */
	public static String booksFromClass(Context context,String Order,String pageSize,String pageIndex,String book_class_id) {
		ArrayList<NameValuePair> params = ToolsUtil.getPublicParams(context);
		params.add(new BasicNameValuePair("Order", Order));
		params.add(new BasicNameValuePair("pageSize", pageSize));
		params.add(new BasicNameValuePair("pageIndex", pageIndex));
		params.add(new BasicNameValuePair("book_class_id", book_class_id));
		String result = HttpUtil.requestByPost(context,
				"http://app.provider.example/App/AppEbookQuery.ashx", params);
		return JSONTokener(result);
	}
	
	/**
	 * Strips a single leading U+FEFF so JSONObject parsing does not see it as an unexpected
	 * character; null is returned unchanged.
	 */
	public static String JSONTokener(String in) {
		// consume an optional byte order mark (BOM) if it exists
		if (in != null && in.startsWith("\ufeff")) {
			in = in.substring(1);
		}
		return in;
	}
	
	/**
	 * Returns null for null or empty input and an empty list when there is no "category" key. Each
	 * entry of category.item becomes a FileBean, and entries whose _EBookNum is the string "0" are
	 * dropped. A parse exception is printed, and the items added before it are still returned.
	 * Example: items with counts "12" and "0" yield a one-element list.
	 */
	public static ArrayList<FileBean> fileBeanParser(String json) {
		if (json != null && !"".equals(json)) {
			ArrayList<FileBean> list = new ArrayList<FileBean>();
			try {

				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.has("category")) {
					jsonObject = jsonObject.getJSONObject("category");
					JSONArray jsonArray = jsonObject.getJSONArray("item");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						FileBean model = new FileBean();
						model.setParentId(object.getInt("_ParentId"));
						model.setId(object.getInt("_Id"));
						model.setName(object.getString("_Name"));
						model.setNumber(object.getString("_EBookNum"));
						model.setHasChild(object.getBoolean("_HaveChild"));
						// Entries whose parent is 0 are marked level 1, which AllClassAdapter
						// draws in orange.
						if (model.getParentId() == 0) {
							model.setLevel(1);
						}
						model.setExpanded(false);
						model.setHavingChildren(false);
						model.initChildList();
						// A string comparison, so only the exact text "0" is treated as empty.
						if (!model.getNumber().equals("0")) {
							list.add(model);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		} else {
			return null;
		}
	}

	/**
	 * Shows the progress dialog, fetches the children of the current id on a worker, then parses
	 * and installs the category adapter on the main thread.
	 */
	public void initClassData() {
		pd.show();
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

			@Override
			public void onTaskNumChanged(int taskNum) {
			}

			@Override
			public void execute() {
				final String json = queryClass(mContext, "category",useridString,id);
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						// Parsed on the main thread; a null result leaves the adapter with a count
						// of zero.
						authClassList = fileBeanParser(json);
						classAdapter.setList(authClassList);
						classListView.setAdapter(classAdapter);
					}
				});
				pd.dismiss();
			}
		});
	}
	
	/**
	 * Resets the shared page counter to 1 before loading the first page of books for the given
	 * category.
	 */
	public void searchBooksInClass(final int id) {
		pd.show();
		bookIndex=1;
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

				@Override
				public void onTaskNumChanged(int taskNum) {
				}

				@Override
				public void execute() {
					String json = booksFromClass(mContext, "6", "5", bookIndex + "", id+"");
					// A fresh bean is created for each first-page load.
					classBookBean = new BookBean();
					classBookBean = ParserJson.bookListParserWithBookBean(classBookBean, json);
					// From here on this list is the one "more" pages append to.
					classBooksList = classBookBean.getBooks();
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							// When the first page is empty, no adapter is set and the label is
							// left unchanged.
							if(classBooksList.size()>0){
								booksAdapter.setList(classBooksList);
								classListView.setAdapter(booksAdapter);
								notice.setText("查看更多>");
								notice.setVisibility(View.VISIBLE);
							}
							pd.dismiss();
						}
					});
				}
			});
	}

	/**
	 * Renders one book row: title normalized by package type, size and download count, and a cover
	 * whose layering depends on the package type.
	 */
	public class AllBooksAdapter extends BaseAdapter {
		private ImageLoader mImageLoader = ImageLoader.getInstance();
		/**
		 * options holds the cover settings with a default image for empty or failed loads;
		 * options2, options3 and options4 hold the placeholder backgrounds for package types 2,
		 * 0/9 and 1.
		 */
		private DisplayImageOptions options, options2, options3, options4;
		private ImageLoadingListener animateFirstListener = new BookAdapter.AnimateFirstDisplayListener();
		private LayoutInflater inflater;

		private Context mContext;
		private ArrayList<BookBean> mlist;

		public AllBooksAdapter(Context mContext, ArrayList<BookBean> allBooksList) {
			super();
			this.mContext = mContext;
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mlist = allBooksList;
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.book_default)
					.showImageOnFail(R.drawable.book_default)
					.cacheInMemory(false)// 设置下载的图片是否缓存在内存中
					.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
					.considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();// 设置图片以如何的编码方式显示,SimpleBitmapDisplayer无动画，包括图片显示后再更改
			options2 = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.bg_3d_0008)
					.showImageForEmptyUri(R.drawable.bg_3d_0008)
					.showImageOnFail(R.drawable.bg_3d_0008)
					.cacheInMemory(false)
					.cacheOnDisc(true)
					.considerExifParams(true)
					.displayer(new SimpleBitmapDisplayer()).build();
			options3 = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.examplebg)
					.showImageForEmptyUri(R.drawable.examplebg)
					.showImageOnFail(R.drawable.examplebg).cacheInMemory(false)
					.cacheOnDisc(true).considerExifParams(true)
					.displayer(new SimpleBitmapDisplayer()).build();
			options4 = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.examplebybg)
					.showImageForEmptyUri(R.drawable.examplebybg)
					.showImageOnFail(R.drawable.examplebybg).cacheInMemory(false)
					.cacheOnDisc(true).considerExifParams(true)
					.displayer(new SimpleBitmapDisplayer()).build();
		}

		@Override
		public int getCount() {
			// Treats a null list as empty.
			return mlist == null ? 0 : mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Only swaps the reference; the caller must follow with notifyDataSetChanged or setAdapter
		 * for the list to redraw.
		 */
		public void setList(ArrayList<BookBean> list) {
			mlist = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so each branch below resets the padding and visibility it depends
			// on.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_search_result, null);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.main_type11_item_text);
			ImageView iv = (ImageView) convertView.findViewById(R.id.main_type11_item_iv_book_face);
			ImageView bg = (ImageView) convertView.findViewById(R.id.bookface_bg);
			LinearLayout llInfo = (LinearLayout) convertView.findViewById(R.id.search_ll_info);
			llInfo.setVisibility(View.VISIBLE);
			TextView tvDownNum = (TextView) convertView.findViewById(R.id.search_tv_down_num);
			TextView tvSize = (TextView) convertView.findViewById(R.id.search_tv_size);
			BookBean bean = mlist.get(position);
			mImageLoader.displayImage(bean.getPic(), iv, options, animateFirstListener);
			String bookName = bean.getName();
			// BookUtil normalizes the title per package type; only types 0, 1, 2 and 9 set the
			// text.
			if (bean.getPackageType() == 1) {
				bookName = BookUtil.getUnifyQTBookName(bookName);
				textView.setText(bookName);
			} else if (bean.getPackageType() == 0) {
				bookName = BookUtil.getUnifyEBookName(bookName);
				textView.setText(bookName);
			}else if(bean.getPackageType()==2){
				bookName =BookUtil.getUnifySPBookName(bookName);
				textView.setText(bookName);
			}else if(bean.getPackageType()==9){
				
				bookName =BookUtil.getTKName(bookName);
				textView.setText(bookName);
			}
			// formatFileSize renders the byte count with a unit suited to its size.
			tvSize.setText("大小：" + Formatter.formatFileSize(mContext, bean.getSize()));
			tvSize.setTextColor(mContext.getResources().getColor(R.color.info_grey_light));
			tvDownNum.setText("下载：" + bean.getDownum());
			tvDownNum.setTextColor(mContext.getResources().getColor(R.color.info_grey_light));
			// For types 0 and 9 the background art goes into iv and the cover into bg, with 5 dp
			// of vertical padding on bg.
			if(bean.getPackageType()==0||bean.getPackageType()==9){
				bg.setVisibility(View.VISIBLE);
				iv.setPadding(0, 0, 0, 0);
				int mineDp = 5;
				bg.setPadding(0, DensityUtil.dip2px(mContext, mineDp), 0,
						DensityUtil.dip2px(mContext, mineDp));
				mImageLoader.displayImage(bean.getBgImg(), iv, options3, animateFirstListener);
				mImageLoader.displayImage(bean.getPic(), bg, options, animateFirstListener);
			}else if(bean.getPackageType()==2){
				bg.setVisibility(View.VISIBLE);
				bg.setPadding(0, 0, 0, 0);
				iv.setPadding(0, 0, 0, DensityUtil.dip2px(mContext, 40));
				mImageLoader.displayImage(bean.getBgImg(), bg, options2, animateFirstListener);
			}else if(bean.getPackageType()==1){
				bg.setVisibility(View.VISIBLE);
				iv.setPadding(0, 0, 0, 0);
				int mineDp = 5;
				bg.setPadding(0, DensityUtil.dip2px(mContext, mineDp), 0,
						DensityUtil.dip2px(mContext, mineDp));
				mImageLoader.displayImage(bean.getBgImg(), iv, options4, animateFirstListener);
				mImageLoader.displayImage(bean.getPic(), bg, options, animateFirstListener);
			}
			return convertView;
		}
	}

	/**
	 * Renders one subcategory row with its name and book count, coloring top-level entries
	 * differently.
	 */
	public class AllClassAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private Context mContext;
		private ArrayList<FileBean> classList;

		public AllClassAdapter(Context mContext, ArrayList<FileBean> classList) {
			super();
			this.mContext = mContext;
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.classList = classList;
		}

		@Override
		public int getCount() {
			return classList == null ? 0 : classList.size();
		}

		@Override
		public Object getItem(int position) {
			return classList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setList(ArrayList<FileBean> list) {
			classList = list;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			FileBean treeNode = classList.get(position);
			ViewHolder viewHolder;
			if (v == null) {
				viewHolder = new ViewHolder();
				v = inflater.inflate(R.layout.auth_file_bean, null);
				viewHolder.space = (TextView) v.findViewById(R.id.class_space);
				viewHolder.name = (TextView) v.findViewById(R.id.class_name);
				viewHolder.number = (TextView) v.findViewById(R.id.class_book_number);
				viewHolder.arrow = (ImageView) v.findViewById(R.id.expand_arrow);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}
			// Null entries are skipped, leaving the recycled row's previous contents.
			if (treeNode != null) {
				viewHolder.space.setText("   ");
				viewHolder.space.setTextSize(20);
				viewHolder.name.setText(treeNode.getName());
				viewHolder.name.setTextSize(20);
				viewHolder.number.setText("  (" + treeNode.getNumber() + ")");
				viewHolder.number.setTextColor(mContext.getResources().getColor(R.color.info_grey_light));
				viewHolder.number.setTextSize(20);
				// Level 1 is set only by fileBeanParser for entries whose parent id is 0.
				if (treeNode.getLevel() == 1) {
					viewHolder.name.setTextColor(mContext.getResources().getColor(R.color.info_orange));
				} else {
					viewHolder.name.setTextColor(mContext.getResources().getColor(R.color.info_grey));
				}
				viewHolder.arrow.setVisibility(View.VISIBLE);
			}
			return v;
		}

		/**
		 * Caches the row's child views in the row tag so recycled rows skip findViewById.
		 */
		private final class ViewHolder {
			public TextView space;
			public TextView name;
			public TextView number;
			public ImageView arrow;
		}

	}
}
