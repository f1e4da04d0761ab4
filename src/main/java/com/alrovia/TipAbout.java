/*
 * Shows a paged list of product-track records fetched from the server and lets the user pick one
 * record's book to return to the calling activity. initView builds the title bar and a ListView
 * with a header and a footer, whose text acts as the load-more control. initData then binds
 * TipMyBookAdapter to myBookList and requests page 0. getBookHistory posts a Volley request; its
 * response is parsed by bookListParser and appended to myBookList, and the footer text reports
 * whether more, none further, or no records exist. Tapping a row's button hands that book's id and
 * author back through setResult and finishes.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alrovia.adapter.BookAdapter;
import com.alrovia.bean.BookBean;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TipAbout extends Activity{
	private TextView title,moreTextView;
	private ImageView back,right;
	private ListView myBookListView;
	
	private View mFooterView;
	private View mHeadView;
	
	private Activity mContext;
	/**
	 * Accumulates every page loaded so far. The adapter holds this same list, so appending here
	 * and calling notifyDataSetChanged shows the new rows.
	 */
	private ArrayList<BookBean> myBookList;
	private TipMyBookAdapter tipBookAdapter;
	
	/**
	 * Static, so the page number outlives this activity. A new instance resets it to 0 when it
	 * loads its data.
	 */
	private static int index = 0;
	
	private RelativeLayout topView;
	
	//图片
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * The four option sets differ only in their placeholder drawable, and getView picks one per
	 * image according to package type. Images are cached on disk, not in memory.
	 */
	private DisplayImageOptions options;
	private DisplayImageOptions options2;
	private DisplayImageOptions options3;
	private DisplayImageOptions options4;
	private ImageLoadingListener animateFirstListener = new BookAdapter.AnimateFirstDisplayListener();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tips_about);
		mContext = this;
		
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.book_default).showImageForEmptyUri(R.drawable.book_default)
		.showImageOnFail(R.drawable.book_default)
		.cacheInMemory(false).cacheOnDisc(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
		options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_3d_0008).showImageForEmptyUri(R.drawable.bg_3d_0008)
		.showImageOnFail(R.drawable.bg_3d_0008)
		.cacheInMemory(false).cacheOnDisc(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
		options3 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.examplebookbg).showImageForEmptyUri(R.drawable.examplebookbg)
		.showImageOnFail(R.drawable.examplebookbg)
		.cacheInMemory(false).cacheOnDisc(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
		options4 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.examplepackage).showImageForEmptyUri(R.drawable.examplepackage)
		.showImageOnFail(R.drawable.examplepackage)
		.cacheInMemory(false).cacheOnDisc(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
		
		// initView must run first, because initData attaches the adapter to the ListView that
		// initView looks up.
		initView();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView(){
		topView = (RelativeLayout) findViewById(R.id.top_view);
		topView.setBackgroundColor(getResources().getColor(R.color.top_bar_tip_bg));
		back = (ImageView) topView.findViewById(R.id.top_left);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		right = (ImageView) topView.findViewById(R.id.imgHome);
		title = (TextView) topView.findViewById(R.id.top_title);
		title.setVisibility(View.VISIBLE);
		title.setText("打赏说明");
		
		// The header and footer are added before initData calls setAdapter, which ListView on
		// older Android versions requires. Passing false makes them non-selectable.
		mHeadView =  getLayoutInflater().inflate(R.layout.tip_about_headview, null);
		mFooterView = getLayoutInflater().inflate(R.layout.tip_about_footer, null);
		
		myBookListView =(ListView)findViewById(R.id.tip_mybook_list);
		myBookListView.addHeaderView(mHeadView, null, false);
		myBookListView.addFooterView(mFooterView, null, false);
		
		
		// The footer text doubles as the load-more control and as the status line that
		// getBookHistory sets.
		moreTextView = (TextView)mFooterView.findViewById(R.id.tip_more_books);
		moreTextView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Advances only when something has already loaded, so an empty list never requests
				// page 1. For example, with 10 rows shown, index goes from 0 to 1 and page 1 is
				// requested.
				if(myBookList.size() > 0){
					index ++;
					getBookHistory(index);
				}
				
			}
		});

	}
	
	private void initData() {
		
		myBookList = new ArrayList<BookBean>();
		tipBookAdapter = new TipMyBookAdapter(mContext, myBookList);
		myBookListView.setAdapter(tipBookAdapter);

		// 获取书本记录
		index = 0;
		getBookHistory(index);
	}
	/**
	 * 打赏进来的书本历史
	 */
	private void getBookHistory(final int pageIndex) {
		String URL = "http://app.learning.example/app/UserHandler/UserActive.ashx?method=GetUserProductTrack";
		final Map<String, String> params = new HashMap<String, String>();
		params.put("userID", SharedUtil.getFriendId(mContext));
		params.put("trackType", "10");
		params.put("platID", "1");
		params.put("PageIndex", pageIndex+"");
		params.put("PageSize", "10");
		
		SCApplication.mQueue.add(new PostResquest(params,
				1, URL, new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						String json = NetUtil.JSONTokener(arg0);
						
						// A null bean from empty input, or a bean with no books, becomes an empty
						// list, which takes the end-of-paging branch below.
						BookBean tempBean = bookListParser(json);
						ArrayList<BookBean> tempList = new ArrayList<BookBean>();
						if(tempBean!=null && tempBean.getBooks()!=null){
							tempList = tempBean.getBooks();
						}
						
						if(tempList!= null && tempList.size()>0){
							
							myBookList.addAll(tempList);
							if(myBookList!= null && myBookList.size()>0){
								// 重新设置从头部到尾部的列表
								tipBookAdapter.setTipList(myBookList);
								tipBookAdapter.notifyDataSetChanged();
								moreTextView.setText("查看更多>");
								moreTextView.setVisibility(View.VISIBLE);
							}
							
						}else{
							// An empty page ends paging. The footer says there are no more records
							// if earlier pages loaded, or that there is no browsing record yet if
							// none did.
							if(myBookList!= null && myBookList.size()>0){
								moreTextView.setText("没有记录了");
								moreTextView.setVisibility(View.VISIBLE);
							}else{
								moreTextView.setText("还没有浏览记录");
								moreTextView.setVisibility(View.VISIBLE);
							}
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						DialogUtil.showToast(mContext, "连接服务器失败，请重试");
						// Rolls back the counter that the footer click advanced, so the next tap
						// retries the failed page. For example, if page 2 fails, index becomes 1
						// and the next tap requests page 2 again; the index == pageIndex check
						// leaves the counter alone if it has moved since.
						if (pageIndex > 0 && index == pageIndex) {
							index--;
						}
						
						moreTextView.setText("很遗憾，没有找到任何记录");
						moreTextView.setVisibility(View.VISIBLE);
					}
				}));
		
	}
	/**
	 * Returns null for null or empty input. Otherwise it reads "result" into the run number and,
	 * when a "track" array exists, builds one BookBean per entry. A JSON error is printed and the
	 * partly filled bean is returned, possibly with no books set, which getBookHistory treats as
	 * an empty page.
	 */
	private BookBean bookListParser(String json) {
		BookBean bean = null;
		if (json != null && !"".equals(json)) {
			bean = new BookBean();
			try {
				JSONObject obj = new JSONObject(json);
				bean.setRun_number(obj.getInt("result"));
				if (obj.has("track")) {
					ArrayList<BookBean> books = new ArrayList<BookBean>();
					JSONArray booksArray = obj.getJSONArray("track");
					for (int i = 0; i < booksArray.length(); i++) {
						JSONObject bookObj = booksArray.getJSONObject(i);
						// Entries with a missing or null product are skipped, so a page may yield
						// fewer books than it has entries.
						if(!bookObj.isNull("product")){
							BookBean model = new BookBean();
							JSONObject productObj = bookObj.getJSONObject("product");
							
							model.setId(productObj.getString("ID"));
							model.setName(productObj.getString("Name"));
							model.setPic(productObj.getString("SmallCoverUrl"));
							model.setAuthor(productObj.getString("EBookAuthorID"));
							
							// 服务器的产品类型映射为列表的展示类型
							int t = productObj.getInt("Type");
							// Server types 0 to 2 map to 0, 3 maps to 1, 4 maps to 2 and 5 maps to
							// 9. Any other type leaves the package type unset here.
							switch (t) {
							case 0:
								model.setPackageType(0);
								break;
							case 1:
								model.setPackageType(0);
								break;
							case 2:
								model.setPackageType(0);
								break;
							case 3:
								model.setPackageType(1);
								break;
							case 4:
								model.setPackageType(2);
								break;
							case 5:
								model.setPackageType(9);
								break;
							default:
								break;
							}
							books.add(model);
						}
						
					}
					bean.setBooks(books);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return bean;
	}
	
	/**
	 * Adapts a list of BookBean to rows that show a name, two cover images and a tip button. The
	 * list is held by reference, so callers change rows by mutating it and then calling
	 * notifyDataSetChanged.
	 */
	public class TipMyBookAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;
		private ArrayList<BookBean> mlist;
		
		public TipMyBookAdapter(Context mContext, ArrayList<BookBean> allBooksList) {
		
			this.mContext = mContext;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mlist = allBooksList;
		}
		
		public void setTipList(ArrayList<BookBean> allBooksList){
			this.mlist = allBooksList;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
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

		public void setList(ArrayList<BookBean> list) {
			this.mlist = list;
		}
		
		public class ViewHolder {
			public TextView name;
			public ImageView bg;
			public ImageView iv;
			public Button tipButton;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// On first use, the row is inflated and its view lookups are cached in a ViewHolder. A
			// recycled row reuses the holder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.tip_book_list_item,null);
				holder.name = (TextView)convertView.findViewById(R.id.main_type11_item_text);
				holder.iv = (ImageView)convertView.findViewById(R.id.main_type11_item_iv_book_face);
				holder.bg = (ImageView)convertView.findViewById(R.id.bookface_bg);
				holder.tipButton = (Button)convertView.findViewById(R.id.search_btn_gotit);
				convertView.setTag(holder);
			} else {
				holder = new ViewHolder();
				holder = (ViewHolder)convertView.getTag();
			}
			final BookBean bean = mlist.get(position);
			
			if (bean != null) {
				String bookName = bean.getName();

				// BookUtil formats the name according to package type. Rows of any other type keep
				// whatever text the recycled view last showed.
				if(bean.getPackageType() == 1)
					holder.name.setText(BookUtil.getUnifyQTBookName(bookName));
				else if(bean.getPackageType() == 0)
					holder.name.setText(BookUtil.getUnifyEBookName(bookName));
				else if(bean.getPackageType() == 2)
					holder.name.setText(BookUtil.getUnifySPBookName(bookName));
				else if(bean.getPackageType() == 9)
					holder.name.setText(BookUtil.getTKName(bookName));
				
				// Types 0, 9 and 1 share one layout: pic goes into bg with 5dp top and bottom
				// padding, and bgImg goes into iv. Type 2 swaps the roles, with bgImg in bg and
				// pic in iv plus 40dp bottom padding. Padding is set in every branch because
				// recycled views may carry padding from a row of another type.
				if (bean.getPackageType() == 0 || bean.getPackageType() == 9) {
					holder.bg.setVisibility(View.VISIBLE);
					int dp = 5;// padding 上下 5dp
					holder.iv.setPadding(0, 0, 0, 0);
					holder.bg.setPadding(0, DensityUtil.dip2px(mContext, dp), 0, DensityUtil.dip2px(mContext, dp));
					mImageLoader.displayImage(bean.getBgImg(), holder.iv, options3,animateFirstListener);
					mImageLoader.displayImage(bean.getPic(), holder.bg, options, animateFirstListener);
				} else if (bean.getPackageType() == 1) {
					holder.bg.setVisibility(View.VISIBLE);
					int dp = 5;// padding 上下 5dp
					holder.iv.setPadding(0, 0, 0, 0);
					holder.bg.setPadding(0, DensityUtil.dip2px(mContext, dp), 0, DensityUtil.dip2px(mContext, dp));
					mImageLoader.displayImage(bean.getBgImg(), holder.iv, options3,animateFirstListener);
					mImageLoader.displayImage(bean.getPic(), holder.bg, options, animateFirstListener);
				} else if (bean.getPackageType() == 2) {
					holder.bg.setVisibility(View.VISIBLE);
					int dp = 40;// 底部 padding 40dp
					holder.bg.setPadding(0, 0, 0, 0);
					holder.iv.setPadding(0, 0, 0, DensityUtil.dip2px(mContext, dp));
					mImageLoader.displayImage(bean.getBgImg(), holder.bg, options2, animateFirstListener);
					mImageLoader.displayImage(bean.getPic(), holder.iv, options4, animateFirstListener);
				}
				
				// Each bind installs a new listener that captures this row's bean, replacing the
				// listener left from the view's previous row.
				holder.tipButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(bean!=null){
							Intent intent = new Intent();
							intent.setClass(mContext, TipActivity.class);
							intent.putExtra("bookId", bean.getId());
							intent.putExtra("plat", 1);
							intent.putExtra("author", bean.getAuthor());
							intent.putExtra("LEFT_TITLE", "返回");
							// The intent is not started here. It is handed to the caller as
							// RESULT_OK data (bookId, plat 1, author, LEFT_TITLE), and this
							// activity then finishes.
							TipAbout.this.setResult(Activity.RESULT_OK, intent);
							TipAbout.this.finish();
						}
					}
				});
				
				
			} else {

				ViewHolder holder1 = new ViewHolder();

				convertView.setTag(holder1);
			}
			return convertView;
		}
	
	}
}
