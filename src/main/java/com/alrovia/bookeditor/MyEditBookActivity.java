/*
 * Shows the current user's locally stored self-made e-books in a grid, with tabs for all,
 * published and unpublished books, and syncs books from a remote service that are missing locally
 * or have a higher version. On create it loads the local list, splits it with checkList, and asks
 * the server once so it can offer a sync; initData does the full sync. For each book chosen by
 * checkBookNeedDown a queued task downloads the cover image, cover and catalog HTML, then walks
 * the catalog to fetch, store and register chapters and sections. The fields local, local_up,
 * local_un and tab decide what the adapter shows, and downNum counts outstanding books so endData
 * can close the progress dialog after the last one.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.bean.MixedBean;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MyEditBookActivity  extends Activity {


	private Activity mContext;
	private GridView bookgrid_view;
	private SwipeRefreshLayout sc_view;
	private SwipeRefreshLayout nullView;
	private MyEditBookAdapter adapter;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private MyProgressDialog pd;
	private View download_button;
	private TextView tv_tab_all;		//切换
	private TextView tv_tab_yes;		//切换
	private TextView tv_tab_no;		//切换
	private View iv_tab_all;		//切换
	private View iv_tab_yes;		//切换
	private View iv_tab_no;		//切换
	private int tab;		//当前选中0全部1已上传2未上传
	private View nullview_1;
	private ArrayList<BookEntity> server;		//服务器获得的电子书
	private ArrayList<BookEntity> local;		//本地的电子书
	private ArrayList<BookEntity> local_up;		//已上传
	private ArrayList<BookEntity> local_un;		//未上传
	/**
	 * Set at the start of each sync and decremented once per book by endData, on success and on
	 * every failure path, so the progress dialog closes when it reaches zero.
	 */
	private int downNum;		//待同步的电子书数量
	/**
	 * Shared by the cover download and by chapter HTML parsing for every book in a sync.
	 */
	private FileDownloader downloader;
	private int colorSelecet;
	private int colorUnSelect;
	/**
	 * Kept in a field so both button listeners of the sync prompt can dismiss it.
	 */
	private Dialog alert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myedit_book);
		mContext = this;
		pd = new MyProgressDialog(mContext);
		downloader=FileDownloader.createFileDownloader(mContext);
		colorSelecet = mContext.getResources().getColor(R.color.text_select2);
		colorUnSelect = mContext.getResources().getColor(R.color.info_grey);
		View topView = findViewById(R.id.top_view);
		TextView top_title = (TextView) topView.findViewById(R.id.top_title);
		top_title.setText("我制作的电子书");
		ToolsUtil.exDo(this, topView, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView top_right = (TextView) topView.findViewById(R.id.top_right);
		top_right.setText("我要出书");
		top_right.setVisibility(View.VISIBLE);
		top_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, ChooseModeActivity.class);
				intent.putExtra("LEFT_TITLE", "返回");
				// Request code 50 is the one onActivityResult reloads on; the grid items use the
				// same code.
				mContext.startActivityForResult(intent, 50);
			}
		});
		tv_tab_all = (TextView) findViewById(R.id.tv_tab_all);
		tv_tab_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tab handler sets tab, recolors the three labels, shows only its own
				// indicator and hands the adapter the matching list; reload paths later read tab
				// to hand over the rebuilt list again.
				tab = 0;
				tv_tab_all.setTextColor(colorSelecet);
				tv_tab_yes.setTextColor(colorUnSelect);
				tv_tab_no.setTextColor(colorUnSelect);
				iv_tab_all.setVisibility(View.VISIBLE);
				iv_tab_yes.setVisibility(View.GONE);
				iv_tab_no.setVisibility(View.GONE);
				adapter.setList(local);
				adapter.notifyDataSetChanged();
			}
		});
		tv_tab_yes = (TextView) findViewById(R.id.tv_tab_yes);
		tv_tab_yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tab = 1;
				tv_tab_all.setTextColor(colorUnSelect);
				tv_tab_yes.setTextColor(colorSelecet);
				tv_tab_no.setTextColor(colorUnSelect);	
				iv_tab_all.setVisibility(View.GONE);
				iv_tab_yes.setVisibility(View.VISIBLE);
				iv_tab_no.setVisibility(View.GONE);
				adapter.setList(local_up);
				adapter.notifyDataSetChanged();
			}
		});
		tv_tab_no = (TextView) findViewById(R.id.tv_tab_no);
		tv_tab_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tab = 2;
				tv_tab_all.setTextColor(colorUnSelect);
				tv_tab_yes.setTextColor(colorUnSelect);
				tv_tab_no.setTextColor(colorSelecet);
				iv_tab_all.setVisibility(View.GONE);
				iv_tab_yes.setVisibility(View.GONE);
				iv_tab_no.setVisibility(View.VISIBLE);
				adapter.setList(local_un);
				adapter.notifyDataSetChanged();
			}
		});
		// The indicators are looked up after the listeners are set; this works because they are
		// only read when a tab is clicked.
		iv_tab_all = findViewById(R.id.iv_tab_all);
		iv_tab_yes = findViewById(R.id.iv_tab_yes);
		iv_tab_no = findViewById(R.id.iv_tab_no);
		
		bookgrid_view = (GridView) findViewById(R.id.bookgrid_view);
		sc_view = (SwipeRefreshLayout) findViewById(R.id.sc_view);
		sc_view.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		sc_view.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				//刷新
				initData();
			}
		});
		int[] array_wh= ToolsUtil.getScreenPixels(mContext);
		int screenWidth=array_wh[0];		//获得屏幕宽度
		// With dip2px returning 360 for 120, 96 for 32 and 48 for 16 on a 1080-wide screen,
		// itemState is 1080/360 = 3 and columnWidth is (1080 - 96) / 3 - 48 = 280.
		int itemState=screenWidth/DensityUtil.dip2px(mContext, 120);
		int columnWidth=(screenWidth-DensityUtil.dip2px(mContext, 32))/itemState-DensityUtil.dip2px(mContext, 16);
		bookgrid_view.setColumnWidth(columnWidth);
		// The grid starts on the all-books tab because tab defaults to 0, so the adapter is given
		// the full local list.
		local = SharedUtil.getLocalBooks(mContext,SharedUtil.getUserId(mContext));
		adapter = new MyEditBookAdapter(mContext, local,columnWidth);
		bookgrid_view.setAdapter(adapter);
		
		nullView = (SwipeRefreshLayout) findViewById(R.id.download_nullview);		//没有
		nullView.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		nullView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				//刷新
				initData();
			}
		});
		nullview_1 = findViewById(R.id.nullview_1);

		// Must run after nullView and nullview_1 are found, since it sets their visibility.
		checkList(local);
		
		download_button = findViewById(R.id.download_button);
		download_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, ChooseModeActivity.class);
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivityForResult(intent, 50);
			}
		});
		
		//检查未同步的电子书
		checkUnsynchro();
	}

	/**
	 * 检测未同步的电子书
	 */
	private void checkUnsynchro() {
		// Only compares the server list with local storage and prompts; nothing is downloaded
		// unless the user accepts, which runs initData.
		Map<String, String> params = new HashMap<String, String>();
		params.put("ebookUID", SharedUtil.getUserId(mContext));
		PostResquest.LogURL("接口", "http://service.bookmaker.example/AppMakerPublish.ashx?method=GetUserAppMakerBooks", params,"查询我制作的电子书列表");
		SCApplication.mQueue.add(new PostResquest(params, 1, "http://service.bookmaker.example/AppMakerPublish.ashx?method=GetUserAppMakerBooks",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String res = NetUtil.JSONTokener(response);
						Logger.e("", res);
						String ebookUID = SharedUtil.getUserId(mContext);
						// These locals shadow the server and local fields, so this check leaves
						// the activity's lists unchanged.
						ArrayList<BookEntity> server = ParserJson.getMakerBooks(res);
						ArrayList<BookEntity> local = SharedUtil.getLocalBooks(mContext,ebookUID);
						
						ArrayList<BookEntity> needDown = checkBookNeedDown(server,local);
						// The prompt appears only when at least one book is new or has a higher
						// server version.
						if(needDown!=null&&needDown.size()>0){
							alert = DialogUtil.showAlert(mContext, "温馨提示","您有未同步的电子书，是否现在同步到手机？", "立即同步", "取消", new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									//同步数据
									initData();
									alert.dismiss();
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									//取消
									alert.dismiss();
								}
							});
						}
						
					}
				}, null));
	}

	/**
	 * 同步书籍数据
	 */
	private void initData() {
		// pd is replaced by the instance show returns, and that instance is the one later
		// dismissed by endData or the error listener.
		pd = pd.show(mContext, "正在同步...", true, null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("ebookUID", SharedUtil.getUserId(mContext));
		PostResquest.LogURL("接口", "http://service.bookmaker.example/AppMakerPublish.ashx?method=GetUserAppMakerBooks", params,"查询我制作的电子书列表");
		SCApplication.mQueue.add(new PostResquest(params, 1, "http://service.bookmaker.example/AppMakerPublish.ashx?method=GetUserAppMakerBooks",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Both spinners are stopped because either refresh view can start a sync.
						sc_view.setRefreshing(false);
						nullView.setRefreshing(false);
						String res = NetUtil.JSONTokener(response);
						Logger.e("", res);
						String ebookUID = SharedUtil.getUserId(mContext);
						
						// Unlike checkUnsynchro, this stores the results in the fields and
						// re-splits them, so the tabs reflect storage before downloads start.
						server = ParserJson.getMakerBooks(res);
						local = SharedUtil.getLocalBooks(mContext,ebookUID);
						checkList(local);
						//检查需要下载的电子书
						ArrayList<BookEntity> needDown = checkBookNeedDown(server,local);
						downNum=needDown.size();
						// With nothing to fetch no task will call endData, so the dialog is closed
						// here.
						if(downNum<=0){
							pd.dismiss();
						}
						
						//开始下载
						for(final BookEntity need:needDown){
							// One task per book; it writes files and storage directly, and its UI
							// updates go through runOnUiThread.
							TaskManagerFactory.createImageTaskManager().addTask(new ITask(){
								
								@Override
								public void execute() {
									//下载
									Logger.e("", "开始同步电子书"+need.bookId);
									
									//创建文件夹
									final String bookPath=ToolsUtil.EDITOR_BOOKS+need.bookId;
									File fileDir=new File(bookPath);
									if(!fileDir.exists()){
										fileDir.mkdirs();
									}
									
									//封面下载
									String cover_path=ToolsUtil.EDITOR_BOOKS+need.bookId+"/cover.jpg";
									// The first element of the returned array reports whether the
									// cover image was saved; on failure the book is counted as
									// done and skipped.
									if(!SharedUtil.downloadFile(mContext, need.coverImg, cover_path,downloader)[0]){
										//没下载成功
										endData();
										return;
									}
									
									//封面内容
									String coverCont=NetUtil.getHtmlStr(need.coverUrl);
									Logger.e("", "封面下载完毕"+coverCont);
									if(coverCont==null){
										//下载错误
										endData();
										return;
									}
									
									// The cover page is written as cover.html in the book's
									// folder, next to cover.jpg.
									ToolsUtil.writeStringToFile(mContext,ToolsUtil.EDITOR_BOOKS+need.bookId, "cover.html", coverCont);
									
									Logger.e("", "封面同步完成"+need.coverUrl);
									// The cover entry is built in memory only and stored with the
									// book when addLocalBook runs.
									need.bookCover=new ChapterEntity();
									need.bookCover.id=String.valueOf(System.currentTimeMillis());
									need.bookCover.chapterName="封面";
									need.bookCover.count=1;
									need.bookCover.url=need.coverUrl;
									need.bookCover.filePath=need.coverImg;
									

									//目录同步
									String catalogCont=NetUtil.getHtmlStr(need.catalogUrl);
									Logger.e("", "目录下载完毕"+catalogCont);
									if(catalogCont==null){
										//下载错误
										endData();
										return;
									}
									
									ToolsUtil.writeStringToFile(mContext,ToolsUtil.EDITOR_BOOKS+need.bookId, "catalog.html", catalogCont);
									
									Logger.e("", "目录同步完成"+need.catalogUrl);
									
									// Chapter links in the catalog are relative, so the catalog
									// file name is cut off to get the base; a URL ending in
									// /7/catalog.html becomes the same URL ending in /7/.
									String index_url=need.catalogUrl.replace("catalog.html", "");		//分割目录
									//解析目录
									Document doc=Jsoup.parse(catalogCont);
									//查找body
									Elements element_body=doc.getElementsByTag("body");
									// Jsoup.parse always builds a body element, so get(0) exists
									// even for an empty catalog.
									Elements element_body_childrens=element_body.get(0).children();
									
									//最近的目录编号
									int catergoryId=0;
									need.chapterList=new ArrayList<ChapterEntity>();
									for(Element e:element_body_childrens){
										Set<String> classNames=e.classNames();
										// A CatH1 entry's first child is the link; data-cat-type
										// chooses intro, foreword, cover or, when absent or
										// anything else, an ordinary chapter.
										if(classNames.contains("CatH1")){
											//一级目录
											//查找章节网页
											String chap_a_href=e.child(0).attr("href");
											String chap_a_html=e.child(0).html();
											String class_type="";
											if(e.hasAttr("data-cat-type")){
												class_type=e.attr("data-cat-type");
											}
											//地址
											String chap_url=index_url+chap_a_href;
											//章节内容
											String chap_cont=isInsideFolder(bookPath, chap_a_href)?NetUtil.getHtmlStr(chap_url):null;
											// On a failed fetch the entry is still recorded by
											// name, without url or filePath, so the book keeps its
											// structure; cover entries are dropped and parsing is
											// skipped.
											if(chap_cont==null){
												//章节内容下载失败
												Logger.e("", "章节文件为空"+chap_a_html);
												if(class_type.equals("intro")){
													//简介
													need.bookValidity=new ChapterEntity();
													need.bookValidity.chapterName=chap_a_html;
													need.bookValidity.id=String.valueOf(System.currentTimeMillis());
												}else if(class_type.equals("foreword")){
													//前言
													need.bookOrder=new ChapterEntity();
													need.bookOrder.chapterName=chap_a_html;
													need.bookOrder.id=String.valueOf(System.currentTimeMillis());
												}else if(class_type.equals("cover")){
													//跳过,封面
												}else{
													//章节
													ChapterEntity chap=new ChapterEntity();
													chap.chapterName=chap_a_html;
													chap.sList=new ArrayList<SectionEntity>();
													chap.id=String.valueOf(System.currentTimeMillis());
													need.chapterList.add(chap);
													catergoryId=need.chapterList.size()-1;
												}
												
												continue;
											}
											
											// Parsed content is saved under the new entry's id by
											// saveChapter, separate from the raw HTML file.
											ArrayList<MixedBean> res=SharedUtil.parseChapHtml(mContext,chap_cont, downloader);
											Logger.e("", "章节解析完成"+chap_a_href+"章节段落"+res.size());
											
											// An intro or foreword entry replaces any earlier one,
											// so the last of each in the catalog wins; neither is
											// added to chapterList.
											if(class_type.equals("intro")){
												//简介
												need.bookValidity=new ChapterEntity();
												need.bookValidity.chapterName=chap_a_html;
												need.bookValidity.url=chap_url;
												need.bookValidity.id=String.valueOf(System.currentTimeMillis());
												ToolsUtil.writeStringToFile(mContext,ToolsUtil.EDITOR_BOOKS+need.bookId, chap_a_href, chap_cont);
												need.bookValidity.filePath=ToolsUtil.EDITOR_BOOKS+need.bookId+"/"+chap_a_href;
												SharedUtil.saveChapter(mContext,need.bookValidity.id,res);
											}else if(class_type.equals("foreword")){
												//前言
												need.bookOrder=new ChapterEntity();
												need.bookOrder.chapterName=chap_a_html;
												need.bookOrder.url=chap_url;
												need.bookOrder.id=String.valueOf(System.currentTimeMillis());
												ToolsUtil.writeStringToFile(mContext,ToolsUtil.EDITOR_BOOKS+need.bookId, chap_a_href, chap_cont);
												need.bookOrder.filePath=ToolsUtil.EDITOR_BOOKS+need.bookId+"/"+chap_a_href;
												SharedUtil.saveChapter(mContext,need.bookOrder.id,res);
											}else if(class_type.equals("cover")){
												//跳过
											}else{
												//章节
												ChapterEntity chap=new ChapterEntity();
												chap.chapterName=chap_a_html;
												chap.url=chap_url;
												chap.sList=new ArrayList<SectionEntity>();
												chap.id=String.valueOf(System.currentTimeMillis());
												ToolsUtil.writeStringToFile(mContext,ToolsUtil.EDITOR_BOOKS+need.bookId, chap_a_href, chap_cont);
												chap.filePath=ToolsUtil.EDITOR_BOOKS+need.bookId+"/"+chap_a_href;
												need.chapterList.add(chap);
												catergoryId=need.chapterList.size()-1;
												SharedUtil.saveChapter(mContext,chap.id,res);
											}
										
										}else if(classNames.contains("CatH2")){
											//二级目录
											if(need.chapterList.isEmpty()){
												continue;
											}
											//查找章节网页
											String chap_a_href=e.child(0).attr("href");
											String chap_a_html=e.child(0).html();
											//地址
											String chap_url=index_url+chap_a_href;
											//章节内容
											String chap_cont=isInsideFolder(bookPath, chap_a_href)?NetUtil.getHtmlStr(chap_url):null;
											if(chap_cont==null){
												//章节内容下载失败
												SectionEntity section=new SectionEntity();
												section.sectionName=chap_a_html;
												section.id=String.valueOf(System.currentTimeMillis());
												need.chapterList.get(catergoryId).sList.add(section);
												continue;
											}
											
											ArrayList<MixedBean> res=SharedUtil.parseChapHtml(mContext,chap_cont, downloader);
											Logger.e("", "章节解析完成"+chap_a_href+"章节段落"+res.size());
											SectionEntity section=new SectionEntity();
											section.sectionName=chap_a_html;
											section.url=chap_url;
											section.id=String.valueOf(System.currentTimeMillis());
											ToolsUtil.writeStringToFile(mContext,ToolsUtil.EDITOR_BOOKS+need.bookId, chap_a_href, chap_cont);
											section.filePath=ToolsUtil.EDITOR_BOOKS+need.bookId+"/"+chap_a_href;
											need.chapterList.get(catergoryId).sList.add(section);
											SharedUtil.saveChapter(mContext,section.id,res);
											//章节与小节地址相同时清空章节自身内容
											try {
												if(section.url.equals(need.chapterList.get(catergoryId).url)){
													//地址一样
													need.chapterList.get(catergoryId).url="";
													need.chapterList.get(catergoryId).filePath="";
													SharedUtil.saveChapter(mContext,need.chapterList.get(catergoryId).id,new ArrayList<MixedBean>());
												}
											} catch (Exception e2) {
												e2.printStackTrace();
											}
											
										}
									}
									
									//存入本地
									need.curTime=System.currentTimeMillis();
									SharedUtil.addLocalBook(mContext,need,ebookUID);
									//存入我制作的详细
									SharedUtil.setBookDetail(mContext,need);
									// The list is reloaded from storage and re-split, and the
									// adapter is handed the list for the current tab because
									// checkList built new lists; endData then counts this book as
									// done.
									mContext.runOnUiThread(new Runnable() {
	
										@Override
										public void run() {
											local = SharedUtil.getLocalBooks(mContext,ebookUID);
											checkList(local);
											if(tab==0){
												adapter.setList(local);
												adapter.notifyDataSetChanged();
											}else if(tab==1){
												adapter.setList(local_up);
												adapter.notifyDataSetChanged();
											}else if(tab==2){
												adapter.setList(local_un);
												adapter.notifyDataSetChanged();
											}
											
											endData();
										}
									});
								}

								@Override
								public void onTaskNumChanged(int taskNum) {
								}
								
							});
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request closes the dialog and both spinners; no tasks were
						// queued, so downNum is untouched.
						pd.dismiss();
						sc_view.setRefreshing(false);
						nullView.setRefreshing(false);
						PostResquest.showError(mContext);
					}
				}));
	}

	/**
	 * 判断文件名是否位于指定文件夹内
	 */
	private static boolean isInsideFolder(String folder, String name) {
		try {
			// Canonical paths resolve ".." and links, and the target must start with the folder
			// plus a separator: for folder /books/7, "a.html" passes, while "../8/a.html",
			// "../7b/a.html" or an empty name fail; an IOException also returns false.
			String base = new File(folder).getCanonicalPath();
			String target = new File(folder, name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 完成数据
	 */
	private synchronized void endData() {
		// Synchronized on the activity so decrements from separate calls do not interleave; once
		// the count is at or below zero each call dismisses the dialog, and a dismiss exception is
		// printed, not thrown.
		downNum--;
		if(downNum<=0){
			mContext.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						pd.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
		}
	}

	/**
	 * 检查是否有需要下载的书
	 * @param server
	 * @param local
	 * @return
	 */
	private ArrayList<BookEntity> checkBookNeedDown(
			ArrayList<BookEntity> server, ArrayList<BookEntity> local) {
		
		// Server books are matched to local ones by bookId: with server A v2 and B v1 and local A
		// v1 the result is A and B; with local A v2 only B. Equal versions are not fetched, and a
		// bookId the server lists twice is returned twice.
		ArrayList<BookEntity> need=new ArrayList<BookEntity>();
		
		for(BookEntity bean:server){
			//这里需要遍历本地
			boolean haveExist=false;
			for(BookEntity check:local){
				if(bean.bookId.equals(check.bookId)){
					haveExist=true;
					//判断是否要更新
					if(bean.version>check.version){
						need.add(bean);
					}
					break;
				}else{
					continue;
				}	
			}
			
			if(!haveExist){
				//如果本地没找到，添加
				need.add(bean);
			}	
			
		}
		return need;
	}

	public class MyEditBookAdapter extends BaseAdapter {
		private final Activity mContext;
		private ArrayList<BookEntity> iList;
		private int mItemHeight = 0;
		/**
		 * Width-to-height ratio of the cover image: a 280-pixel column gives an image roughly 396
		 * pixels tall.
		 */
		private float W_H = 0.7070707f;
		
		public MyEditBookAdapter(Activity context,ArrayList<BookEntity> temp,int columnWidth) {
			mContext=context;
			// mItemHeight is set to the column width and used as the image width.
			mItemHeight=columnWidth;
			iList=temp;
		}

		@Override
		public int getCount() {
			// A null list shows as an empty grid.
			return iList == null ? 0 : iList.size();
		}

		@Override
		public Object getItem(int position) {
			return iList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and reused through the holder; the image size is set only
			// when a row is first created.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_book_info, parent, false);
				holder.iv_mode_image = (ImageView) convertView.findViewById(R.id.iv_mode_image);
				holder.iv_tab_un = (ImageView) convertView.findViewById(R.id.iv_tab_un);
				holder.iv_mode_image.setLayoutParams(new LinearLayout.LayoutParams(mItemHeight, (int) (mItemHeight / W_H)));
				holder.tv_mode_name = (TextView) convertView.findViewById(R.id.tv_mode_name);
				holder.tv_mode_name.setVisibility(View.VISIBLE);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final BookEntity bean = (BookEntity) iList.get(position);
			if (TextUtils.isEmpty(bean.bookName)) {
				holder.tv_mode_name.setText("暂无书名");
			} else {
				holder.tv_mode_name.setText(bean.bookName);
			}
			// The badge shows only on unpublished books.
			if (bean.isPublish) {
				//已发表
				holder.iv_tab_un.setVisibility(View.GONE);
			} else {
				holder.iv_tab_un.setVisibility(View.VISIBLE);
			}
			
			// Loads the cover.jpg that the sync wrote into the book's folder.
			mImageLoader.displayImage("file://"+ToolsUtil.EDITOR_BOOKS+bean.bookId+"/cover.jpg",holder.iv_mode_image);
			// The listener is set on every bind so it captures the book now shown in the reused
			// row.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, BottomEditBookActivity.class);
					intent.putExtra("LEFT_TITLE", "返回");
					// Passing the book as an extra requires BookEntity to be Serializable or
					// Parcelable; request code 50 makes the list reload when the editor returns
					// RESULT_OK.
					intent.putExtra("bookBean", bean);
					mContext.startActivityForResult(intent,50);
					mContext.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
				}
			});
			return convertView;
		}
		
		/**
		 * Does not refresh the grid; each caller follows it with notifyDataSetChanged.
		 */
		public void setList(ArrayList<BookEntity> templist) {
			iList = templist;
		}
		
		public ArrayList<BookEntity> getList() {
			return iList;
		}
		class ViewHolder {
			public TextView tv_mode_name;
			ImageView iv_mode_image;
			ImageView iv_tab_un;
		}
	}
	
	/**
	 * 切换空视图并按是否已上传拆分列表
	 */
	private void checkList(ArrayList<BookEntity> local) {
		// An empty list shows both empty views.
		if(local.size()==0){
			nullView.setVisibility(View.VISIBLE);
			nullview_1.setVisibility(View.VISIBLE);
		}else{
			nullView.setVisibility(View.GONE);
			nullview_1.setVisibility(View.GONE);
		}
		// New lists are built on each call, so an adapter showing the old local_up or local_un
		// must be given the new one.
		local_up = new ArrayList<BookEntity>();
		local_un = new ArrayList<BookEntity>();
		for (int i = 0; i < local.size(); i++) {
			if (local.get(i).isPublish)
				local_up.add(local.get(i));
			else
				local_un.add(local.get(i));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both launch sites use code 50, so returning with RESULT_OK from ChooseModeActivity or
		// BottomEditBookActivity reloads the books.
		if(requestCode==50&&resultCode==RESULT_OK){
			//刷新数据
			local = SharedUtil.getLocalBooks(mContext,SharedUtil.getUserId(mContext));
			// onActivityResult is delivered on the main thread, so runOnUiThread runs this at
			// once.
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					checkList(local);
					if (tab == 0) {
						adapter.setList(local);
						adapter.notifyDataSetChanged();
					} else if (tab == 1) {
						adapter.setList(local_up);
						adapter.notifyDataSetChanged();
					} else if (tab == 2) {
						adapter.setList(local_un);
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

}
