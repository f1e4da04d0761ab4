/*
 * Shows a swipeable gallery of book cover templates and, when the user picks one, creates a new
 * e-book from it. The cover list and starting position come from the launching intent, and swiping
 * keeps the current index, tempBean and the title in step. The use button downloads the chosen
 * cover image and asks the server for a new book id. It then copies cover.jpg and cover.html into
 * that book's folder, queues an upload of the HTML, builds the chapter list from the template's
 * menu HTML and opens the table-of-contents screen. That screen's result is passed back to this
 * activity's caller before it finishes.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.downloder.FileDownloader;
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
import com.alrovia.view.MyProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BookCoverListActivity extends Activity {
	private Activity mContext;
	/**
	 * Shared loader used both for the first inflated pages and for rebinding pages as they are
	 * reused.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();// 图片加载工具
	private DisplayImageOptions options;
	private GalleryViewPager gallery;
	private TextView top_title;
	/**
	 * Every cover template; the pager has one page per entry.
	 */
	private ArrayList<CoverModeEntity> listBean;
	private GalleryPagerAdapter adapter;
	private View tv_use_mode;
	/**
	 * Position of the page on screen; starts from the "index" extra and is updated on every page
	 * change.
	 */
	private int index;
	/**
	 * Template the use button acts on; it is kept equal to the entry at index.
	 */
	private CoverModeEntity tempBean;
	private FileDownloader downloader;
	private MyProgressDialog pd;
	private String classId;
	private String className;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		pd = new MyProgressDialog(mContext);
		// Covers are cached on disc only, not in memory, so swiping back may reload a bitmap from
		// disc rather than holding every one.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer())
				.build();
		
		// The intent must carry a non-empty "list" and an "index" inside it (default 0), or the
		// get call below throws before the layout is set.
		listBean = (ArrayList<CoverModeEntity>) getIntent().getSerializableExtra("list");
		index = getIntent().getIntExtra("index", 0);
		tempBean = listBean.get(index);
		classId = getIntent().getStringExtra("classId");
		className = getIntent().getStringExtra("className");
		downloader = FileDownloader.createFileDownloader(mContext);
		int[] screen = ToolsUtil.getScreenPixels(mContext);
		// The extras and helpers above are read before super.onCreate; nothing before this line
		// touches the view hierarchy.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_cover_list);
		
		View top_view = findViewById(R.id.top_view);
		// The header's back action just finishes the activity.
		ToolsUtil.exDo(this, top_view, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		top_title = (TextView) top_view.findViewById(R.id.top_title);
		top_title.setText(tempBean.name);
		gallery = (GalleryViewPager) findViewById(R.id.gallery);
		// At most three page views are built and shared by all pages; see createCoverView.
		ArrayList<View> viewlist = createCoverView(listBean,screen[0]);
		adapter = new GalleryPagerAdapter(viewlist,listBean,screen[0]);
		gallery.setAdapter(adapter);
        gallery.setPageMargin(DensityUtil.dip2px(mContext, 10));
		// Opens on the page that matches the starting index, so the title and the pager start on
		// the same template.
		gallery.setCurrentItem(index);
		gallery.setPageTransformer(true, new DepthPageTransformer());
		gallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeping index, tempBean and the title together means the use button builds the
				// book from the cover currently shown.
				index = position;
				tempBean = listBean.get(index);
				top_title.setText(tempBean.name);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		tv_use_mode = findViewById(R.id.tv_use_mode);
		tv_use_mode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// show returns the dialog, which is kept in pd so both the success and the error
				// paths can dismiss it.
				pd = pd.show(mContext, "正在创建电子书目录...", true, null);
				TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
					@Override
					public void onTaskNumChanged(int taskNum) {
					}

					@Override
					public void execute() {
						try {
							String bookPath = ToolsUtil.EDITOR_BOOKS;
							File fileDir = new File(bookPath);
							if (!fileDir.exists()) {
								fileDir.mkdirs();
							}
							// The cover is first downloaded to a shared file in the books root,
							// because the book id, and thus its folder, is not known until the
							// server replies.
							String coverImg = ToolsUtil.EDITOR_BOOKS+"cover.jpg";
							// Only the first element of the returned array, the success flag, is
							// used.
							boolean result = SharedUtil.downloadFile(mContext, tempBean.bigUrl, coverImg,downloader)[0];
							Logger.d("下载封面图片", result + "");
							if (result) {
								Map<String, String> params = new HashMap<String, String>();
								params.put("osType", "android");
								params.put("ebookUID", SharedUtil.getUserId(mContext));
								params.put("categoryId", classId);
								// The token is the upper-case 32-character MD5 of a string built
								// from the user id; the other parameters are the OS type, the user
								// id and the category taken from the intent.
								String token = MD5Util.md5To32("AddBookService_" + SharedUtil.getUserId(mContext)+ "_TOKEN_SALT_PLACEHOLDER").toUpperCase();
								params.put("token", token);
								PostResquest.LogURL("接口","http://service.bookmaker.example/AppMakerPublish.ashx?method=AddBookServerPath",params, "创建电子书ID");
								SCApplication.mQueue.add(new PostResquest(params,1,"http://service.bookmaker.example/AppMakerPublish.ashx?method=AddBookServerPath",
										new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										pd.dismiss();
										// The raw reply is passed through NetUtil.JSONTokener
										// before it is logged and parsed.
										response = NetUtil.JSONTokener(response);
										Logger.e("", response);
										// A null result means no book could be read from the
										// reply, and the user sees a failure toast instead.
										final BookEntity temp = ParserJson.getBookPath(response);
										if (temp != null) {
											// Category from the launching intent is stored on the
											// book so later screens know where it belongs.
											temp.classId = classId;
											temp.className = className;
											File fileDir = new File(ToolsUtil.EDITOR_BOOKS+temp.bookId);
											if (!fileDir.exists()) {
												fileDir.mkdirs();
											}
											// The template's cover HTML is saved as cover.html in
											// the new book folder; the upload task below reads it
											// back from there.
											ToolsUtil.writeStringToFile(mContext, ToolsUtil.EDITOR_BOOKS+temp.bookId,"cover.html", tempBean.html);
											try {
												// Copies the shared cover.jpg into the book folder
												// in 1 KB chunks; a copy error is printed and the
												// flow carries on to build the book anyway.
												String outPath = ToolsUtil.EDITOR_BOOKS+temp.bookId+"/cover.jpg";
												File fileImage = new File(ToolsUtil.EDITOR_BOOKS+ "cover.jpg");
												FileInputStream fis = new FileInputStream(fileImage);
												FileOutputStream fos = new FileOutputStream(outPath);
												byte[] buffer = new byte[1024];
												int len = 0;
												while ((len = fis.read(buffer)) != -1) {
													fos.write(buffer, 0, len);
												}
												fos.flush();
												fos.close();
												fis.close();
											} catch (Exception e1) {
												e1.printStackTrace();
											}
											// The upload runs as a separate task, so building the
											// table of contents and opening the next screen do not
											// wait for it.
											TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
												@Override
												public void onTaskNumChanged(int taskNum) {
												}
												@Override
												public void execute() {
													try {
														File file=new File(ToolsUtil.EDITOR_BOOKS+temp.bookId+"/cover.html");
														if(file.exists()){
															Logger.d("上传封面文件", file.getName());
															FileInputStream fis = new FileInputStream(file);
															try {
															// available() is taken as the file size, and the
															// whole file is read into one array before it is
															// uploaded with type "cover".
															int len = fis.available();
															byte[] f = new byte[len];
															if(fis.read(f) == -1){
																
															}
															String result = NetUtil.uploadBookFile(mContext, file.getName(), null, f, temp.bookId, "cover", null, null);
															Logger.d("上传封面文件", result);
															} finally {
																fis.close();
															}
														}
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											});
											// The template menu is HTML whose body children form
											// the table of contents: CatH1 elements are chapters
											// and CatH2 elements are sections, each with its title
											// in the first child.
											Document doc = Jsoup.parse(tempBean.menu);
                          		      		Elements element_body_childrens = doc.getElementsByTag("body").get(0).children();
                          		      		temp.chapterList = new ArrayList<ChapterEntity>();
											// This local shadows the field of the same name. It
											// holds the position of the last regular CatH1
											// chapter, and every following CatH2 section is
											// attached to that chapter; a section before any
											// regular chapter is left out.
											int index = 0;
											// Counter added to the current time for every created
											// id, so ids made in the same millisecond still
											// differ; with start time t, three entries in one
											// millisecond get t, t+1 and t+2.
											int count = 0;
                          		      		for (Element element:element_body_childrens) {
                          		      			Set<String> classNames = element.classNames();
                          		      			if (classNames.contains("CatH1")) {
                          		      				String name = element.child(0).html();
                          		      				// A CatH1 marked foreword or intro becomes the
                          		      				// book's bookOrder or bookValidity entry instead of
                          		      				// a chapter and gets no sections; if several are
                          		      				// present, the last one wins.
                          		      				if (element.hasAttr("data-cat-type") && element.attr("data-cat-type").equals("foreword")) {// 前言
                          		      					temp.bookOrder = new ChapterEntity();
                          		      					temp.bookOrder.chapterName = name;
                          		      					temp.bookOrder.id = String.valueOf(System.currentTimeMillis()+count);
                          		      					count++;
                          		      				} else if (element.hasAttr("data-cat-type") && element.attr("data-cat-type").equals("intro")) {
                          		      					temp.bookValidity = new ChapterEntity();
                          		      					temp.bookValidity.chapterName = name;
														temp.bookValidity.id = String.valueOf(System.currentTimeMillis()+count);
                          		                        count++;
                          		      		        } else {
														// Any other CatH1 is a regular chapter. Example:
														// foreword, Ch1, S1, S2, Ch2, S3 gives bookOrder
														// plus chapter Ch1 holding S1 and S2 and chapter Ch2
														// holding S3.
														ChapterEntity chap = new ChapterEntity();
														chap.chapterName = name;
														chap.sList = new ArrayList<SectionEntity>();
                          		                        chap.id = String.valueOf(System.currentTimeMillis()+count);
														count++;
														temp.chapterList.add(chap);
                          		      			        index = temp.chapterList.size()-1;
                          		      		        }
                          		      			}else if (classNames.contains("CatH2")){
                          		      				if (temp.chapterList.isEmpty()) continue;
                          		      				String name = element.child(0).html();
                          		      				SectionEntity section = new SectionEntity();
                          		      				section.sectionName = name;
                          		                    section.id = String.valueOf(System.currentTimeMillis()+count);
													count++;
                          		      				// The section goes under the most recent regular
                          		      				// chapter; a CatH2 after a foreword or intro still
                          		      				// attaches to the regular chapter before it.
                          		      				temp.chapterList.get(index).sList.add(section);
                          		      			}
                          		      		}
                          		      		// The book is recorded in the user's local book list
                          		      		// and its detail is stored before the next screen
                          		      		// opens with it.
                          		      		SharedUtil.addLocalBook(mContext, temp,SharedUtil.getUserId(mContext));
                          		      		SharedUtil.setBookDetail(mContext, temp);
                          		      		Intent intentTemp = new Intent(mContext,ContentTableActivity.class);
                          		      		intentTemp.putExtra("bookEntity", temp);
                          		      		intentTemp.putExtra("LEFT_TITLE", "返回");
                          		      		// Request code 50 is matched in onActivityResult to
                          		      		// hand the result back and close this screen.
                          		      		mContext.startActivityForResult(intentTemp, 50);
										}else{
											DialogUtil.showToast(mContext, "创建失败");
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										// A network error shows the shared error message and
										// dismisses the dialog.
										PostResquest.showError(mContext);
										pd.dismiss();
									}
								}));
							}else{
								// A download failure is reported through runOnUiThread, since
								// execute is not assumed to run on the UI thread.
								mContext.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										PostResquest.showError(mContext);
										pd.dismiss();
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}
	
	/**
	 * 默认使用展示三张图片
	 */
	private ArrayList<View> createCoverView(ArrayList<CoverModeEntity> listBean, int width) {
		ArrayList<View> views = new ArrayList<View>();
		// Page views are capped at three; lists with three or fewer covers get one view each.
		int num = 3;
		if (listBean.size()<=3) {
			num = listBean.size();
		}
		
		for(int i=0; i<num; i++){
			View convertView = View.inflate(mContext,R.layout.item_cover_image, null);
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			// Each view is first loaded with the cover at the same position; instantiateItem
			// rebinds it when the view is reused.
			mImageLoader.displayImage(listBean.get(i).bigUrl, image, options);
			views.add(convertView);
		}
		return views;
	}

	/**
	 * Serves one page per cover while cycling through the small shared set of views by position
	 * modulo their count.
	 */
	private class GalleryPagerAdapter extends PagerAdapter {
		private ArrayList<View> viewList;
		private ArrayList<CoverModeEntity> imageList;
		public GalleryPagerAdapter(ArrayList<View> viewList, ArrayList<CoverModeEntity> listBean, int width) {
			super();
			this.viewList = viewList;
			imageList = listBean;
		}
		@Override
		public int getCount() {
			// The count comes from the cover list, not the views, so five covers with three views
			// still give five pages.
			return imageList.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the views themselves, as instantiateItem returns the view it added.
			return view == object;
		}
		/**
		 * destroyItem leaves views in the container; a reused view is detached in instantiateItem
		 * instead, just before it is added again.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			try{
				// Position 4 with three views uses view 1, so pages 1 and 4 share a view that may
				// still be attached to the container.
				ViewParent parent = viewList.get(position%viewList.size()).getParent();
				if (parent != null) {
					container.removeView(viewList.get(position%viewList.size()));
					Logger.d("viewpager", "替换第"+(position+1)+"道题,位置"+position%viewList.size());
				}else{
					Logger.d("viewpager", "新增第"+(position+1)+"道题,位置"+position%viewList.size());
				}
				container.addView(viewList.get(position%viewList.size()));
				// Rebinding loads the cover for the actual position, since the shared view may
				// still show another page's image.
				setItemView(viewList.get(position%viewList.size()),imageList.get(position));
				return viewList.get(position%viewList.size());
			}catch (Exception e) {
				e.printStackTrace();
			}
			// Reached only when an exception was caught above.
			return null;
		}
		private void setItemView(View view, CoverModeEntity coverModeEntity) {
			ImageView image = (ImageView) view.findViewById(R.id.image);
			mImageLoader.displayImage(coverModeEntity.bigUrl, image, options);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from request 50, whatever its resultCode, is passed on as RESULT_OK with the
		// same data, and this screen closes.
		if (requestCode==50) {
			setResult(RESULT_OK, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
