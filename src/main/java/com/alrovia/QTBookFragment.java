/*
 * Shows a package's e-books and, for package types 2 and 3, its videos, all on one scrolling
 * screen with a buy button in the book list header. onCreateView builds the views and calls
 * fillData, whose background task fetches and parses the book and video JSON; onPostExecute then
 * fills both lists, chooses the description text and resizes each ListView to its full content
 * height so the outer ScrollView does all the scrolling. Row clicks go through onClick to reading
 * or downloading a book, opening a sub-book fragment, or playing a video. The adapters, the video
 * list and the context are static fields that the static height helpers also read, so init must
 * run before those helpers; isOpen, set in onStart and onPause, decides whether a finished
 * download is opened automatically.
 */
package com.alrovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alrovia.adapter.BookAdapter;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.QTBookBean;
import com.alrovia.bean.VedioBean;
import com.alrovia.db.DBAdapter;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.DownloadUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 全套书籍/视频套餐详情界面
 *
 */
@SuppressLint("ValidFragment")
public class QTBookFragment extends BaseFragment implements View.OnClickListener
{
	private TextView topTitle; // 标题
	private ImageView topLeft; // 返回键
	private Button btn_buy; // 购买按钮
	private boolean btn_buy_visibility = false; // 购买按钮可见性
	private TextView tv_title, tv_vediolist; // 标题，标题下方内容
	private ListView lv_qtbook, lv_vedios; // 全套书籍列表
	/**
	 * Static so the static height helpers can reach it; each init replaces it, so it always refers
	 * to the most recently created fragment's data.
	 */
	private static QTBookAdapter qtBookAdapter; // 全套书籍适配器
	private static VedioAdapter vedioAdapter; // 视频信息适配器
	private List<QTBookBean> qtBookList; // 全套书籍数组
	/**
	 * onPostExecute replaces this field with the parsed bean's list instead of filling it in
	 * place; VedioAdapter reads the field directly, so the new list appears after
	 * notifyDataSetChanged.
	 */
	private static ArrayList<VedioBean> vedioList; // 视频数组
	private static Context mContext;
	private ScrollView sv_scrolllist; // 列表主界面
	/**
	 * Set once an upward swipe has revealed the buy button, so later swipes don't reveal it again.
	 */
	private boolean downSlide = false; // 标识是否向下滑动
	private BookBean bookBean;// 主书籍bean
	private VedioBean vbean;// 视频bean
	/**
	 * The same list object as SCApplication.qtBookDownloading, so downloads started here stay
	 * visible after rows are re-created and on other screens that read that field.
	 */
	private List<BookBean> qtBookDownloading; // 正在下载的全套所属的图书
	private Handler mHandler = new Handler();
	/**
	 * Cleared in onPause and set in onStart; the download-complete handler checks it before and
	 * after its delay so a book doesn't open over a screen the user has left.
	 */
	private boolean isOpen = true; // fragment是否打开标识
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new BookAdapter.AnimateFirstDisplayListener();

	/**
	 * 
	 * @param bookBean
	 *            主要是书内容列表界面的数据传入。
	 */
	public QTBookFragment(BookBean bookBean)
	{
		this.bookBean = bookBean;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.examplebookbg)
				.showImageForEmptyUri(R.drawable.examplebookbg).showImageOnFail(R.drawable.examplebookbg).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
		init();
	}

	private void init()
	{
		// Stored in a static field because the adapters and the static height helpers inflate and
		// measure views with it.
		mContext = getActivity();
		qtBookAdapter = new QTBookAdapter();
		qtBookList = new ArrayList<QTBookBean>();

		SCApplication application = (SCApplication) getActivity().getApplication();
		qtBookDownloading = SCApplication.qtBookDownloading;
		// Only types 2 and 3 carry videos; for other types these static fields keep whatever they
		// held before, which is null on first use, and setVedioListHeight then does nothing.
		if (bookBean.getPackageType() == 2 || bookBean.getPackageType() == 3)
		{
			vedioList = new ArrayList<VedioBean>();
			vedioAdapter = new VedioAdapter();
		}
	}

	@Override
	public void onStop()
	{
		// Stops pending cover-image loads once the fragment is no longer visible.
		mImageLoader.stop();
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.qtbook, null);
		View listViewHeader = inflater.inflate(R.layout.qtbook_header, null);
		View topView = view.findViewById(R.id.top_view);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText(bookBean.getName());
		topLeft = (ImageView) topView.findViewById(R.id.top_left);
		topLeft.setVisibility(View.VISIBLE);
		topLeft.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				onFragmentBackPressed();
			}
		});

		tv_title = (TextView) listViewHeader.findViewById(R.id.tv_title);
		tv_title.setVisibility(View.GONE);
		tv_vediolist = (TextView) listViewHeader.findViewById(R.id.tv_vediolist);
		tv_vediolist.setVisibility(View.GONE);

		lv_qtbook = (ListView) view.findViewById(R.id.lv_qtbook);

		// The header holds the title, the description and the buy button, so they scroll with the
		// books; it also adds one to lv_qtbook.getCount(), which setBookListHeight measures
		// separately.
		lv_qtbook.addHeaderView(listViewHeader);
		// lv_vedios is only looked up for types 2 and 3, and setVedioListHeight is only called for
		// those types, so it is never dereferenced while null.
		if (bookBean.getPackageType() == 2 || bookBean.getPackageType() == 3)
		{
			lv_vedios = (ListView) view.findViewById(R.id.lv_vedios);
			lv_vedios.setAdapter(vedioAdapter);
		}
		lv_qtbook.setAdapter(qtBookAdapter);
		sv_scrolllist = (ScrollView) view.findViewById(R.id.sv_scrolllist);
		// Returns false so the ScrollView still scrolls normally; the listener only watches the
		// finger to decide when to reveal the buy button.
		sv_scrolllist.setOnTouchListener(new View.OnTouchListener()
		{
			private int temp = 0;
			private int count = 0;
			private int newY = 0;
			private Boolean flag;

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				// 因为滑动过程中可能会物理震荡，所以只在变化超过100时记录位置
				case MotionEvent.ACTION_MOVE:
					newY = (int) event.getY();
					// temp only moves to a new Y when it is more than 100 px past the last
					// recorded point, so small jitter doesn't reset it; e.g. a first move at y=500
					// records temp=500 because temp starts at 0.
					if (newY - temp > 100)
					{
						temp = newY;
					}
					break;

				case MotionEvent.ACTION_UP:
					// Continuing the example, if the last move was at y=350, then 500-350=150 >
					// 100 counts as the finger moving up, which scrolls the content down and
					// reveals the button.
					if (temp - newY > 100)// 确定是上滑，而不是用力
					{
						flag = true;
						// flag is always true at this point, so this just checks that the button
						// hasn't been revealed yet.
						if (flag.booleanValue() != downSlide) // 向下滑动
						{
							if (!bookBean.isBuy()){
								setBtnBuyVisibility();
								downSlide = true; 
							}
						}
					}
					// Resets the recorded point so the next gesture starts from 0; newY is not
					// reset, but with temp at 0 a tap without moves can never pass the 100 px
					// test.
					temp = 0;
					break;

				default:
					break;
				}
				return false;
			}
		});
		btn_buy = (Button) listViewHeader.findViewById(R.id.btn_buy);
		btn_buy.setOnClickListener(this);

		// Already bought: hide the button; the swipe listener also checks isBuy, so it won't bring
		// the button back.
		if (bookBean.isBuy())
		{
			btn_buy.setVisibility(View.GONE);
		}

		pd.show();
		fillData();

		return view;
	}

	/**
	 * 初始化数据，分别dialog、获取数据、更新数据到listview
	 */

	private void fillData()
	{
		new AsyncTask<Void, Void, Void>()
		{
			// The background parse writes into this private copy, seeded with the current
			// qtBookList, and the copy is swapped in only on the UI thread, so the adapter never
			// sees the list change mid-parse.
			private final List<QTBookBean> parsedList = new ArrayList<QTBookBean>(qtBookList);

			@Override
			protected Void doInBackground(Void... params)
			{
				String json = NetUtil.qtbook(mContext, bookBean.getId(), "");
				// json解析
				ParserJson.parseQTBook(parsedList, json);
				if (bookBean.getPackageType() == 2 || bookBean.getPackageType() == 3)
				{
					String vediojson = NetUtil.VedioDetail(mContext, bookBean.getId(), "");
					if (vediojson != null)
					{
						// If the video request returns null, vbean stays null and onPostExecute
						// skips every video-dependent text and update.
						vbean = VedioBean.of(ParserJson.vedioDetailParser(vediojson));
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				// Swapping the lists on the UI thread before notifyDataSetChanged keeps the
				// adapter's count in line with what it renders.
				qtBookList.clear();
				qtBookList.addAll(parsedList);
				qtBookAdapter.notifyDataSetChanged();
				if (vbean != null)
				{
					// Without video details, vedioList keeps the empty list created in init, so
					// the video adapter shows no rows.
					vedioList = vbean.getVedios();
				}
				tv_title.setVisibility(View.VISIBLE);
				tv_vediolist.setVisibility(View.VISIBLE);
				// 设置标题文字
				if (bookBean.getPackageType() == 1)
				{
					qtBookAdapter.notifyDataSetChanged();
					// Example: with 5 parsed books the text reads "...共包括5种e书...".
					tv_title.setText("说明：本全套资料共包括" + qtBookList.size() + "种e书。购买此全套资料后，以下所有e书均可使用");
				}

				// For type 2 the second text replaces the first when books exist too; e.g. 12
				// videos, 30 hours and 0 books keep the video-only text, while 4 books switch it
				// to the combined text.
				if (bookBean.getPackageType() == 2)
				{
					if (vbean != null && vbean.getVedios() != null)
					{
						qtBookAdapter.notifyDataSetChanged();
						vedioAdapter.notifyDataSetChanged();
						tv_vediolist.setText("本圣才视频详细的全部文件列表如下：");
						// Here vedioList is the same list as vbean.getVedios(), assigned a few
						// lines above, so the null check above covers it.
						if (vedioList.size()!= 0)
						{
							tv_title.setText("说明：本圣才课程免费下载,共包括" + vbean.getVediocount() + "个高清视频(共" + vbean.getHours()
									+ "个课时)。购买后，圣才课程里的所有视频均可使用。");

							if (qtBookList.size()!= 0)
							{
								tv_title.setText("说明：本圣才课程免费下载,共包括" + vbean.getVediocount() + "个高清视频(共" + vbean.getHours()
										+ "个课时)、" + qtBookList.size()+ "种3D电子书。购买后，圣才课程里的所有视频、3D电子书（题库）及资料均可使用。");
							}
						}
						// The video list is only resized when video data arrived; otherwise it
						// keeps its layout height.
						setVedioListHeight(lv_vedios);
					}

				}

				if (bookBean.getPackageType() == 3)
				{
					qtBookAdapter.notifyDataSetChanged();
					vedioAdapter.notifyDataSetChanged();
					tv_vediolist.setText("本大礼包详细的全部文件列表如下：");
					// Four cases for type 3: videos and books, videos only, books only, or
					// neither, in which case the text says the package is only for desktop use.
					if (vbean != null && vbean.getVedios() != null && vedioList != null && vedioList.size()!= 0)
					{
						if (qtBookList.size()!= 0)
						{
							tv_title.setText("说明：本大礼包免费下载,共包括" + vbean.getVediocount() + "个高清视频(共" + vbean.getHours()
									+ "个课时)、" + qtBookList.size()+ "种3D电子书。领取后，大礼包里的所有视频、3D电子书（题库）及资料均可使用。");
						}else{
							tv_title.setText("说明：本大礼包免费下载,共包括" + vbean.getVediocount() + "个高清视频(共" + vbean.getHours()+ "个课时)。领取后，大礼包里的所有视频均可使用。");
						}
					} else if(qtBookList.size()!= 0)
					{
						tv_title.setText("说明：本大礼包免费下载,共包括" + qtBookList.size()+ "种e书。领取后，大礼包里的所有e书均可使用");
					}else{
						tv_title.setText("说明：本大礼包暂不支持手机版,请在电脑上使用。");
					}
					setVedioListHeight(lv_vedios);
				}
				// Resizing after the data arrives lays out every book row inside the ScrollView,
				// so the ListView itself never needs to scroll.
				setBookListHeight(lv_qtbook);
				pd.dismiss();
			}

		}.execute();

	}

	@Override
	public void onClick(View v)
	{
		// Tags are set by the adapters: rl and tv_contentBrief carry a QTBookBean, and ll_play
		// carries a VedioBean.
		switch (v.getId())
		{
		case R.id.btn_buy:
			if (bookBean.isBuy())
			{
				DialogUtil.showToast(getActivity(), "已经购买！");
			} else
			{
				buy();
			}
			break;
		case R.id.rl:
			setBookBeanAndRead(v);
			break;
		case R.id.tv_contentBrief:
			QTBookBean qtbookbean = (QTBookBean) v.getTag();
			openNewBookInfo(qtbookbean.getId() + "");
			break;
		case R.id.ll_play:
			VedioBean vebean = (VedioBean) v.getTag();
			playVedioOnline(vebean);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Re-reads the purchase state from the local database each time the fragment resumes, for
		// example after returning from PayActivity, and hides the button once it is bought.
		isBuy();
	}

	/**
	 * 选择后启动payactivity进行购买
	 */
	private void buy()
	{
		// Types other than 3 go through PayActivity with the package bean; type 3 opens a web page
		// for the package id in the browser.
		if (bookBean.getPackageType() != 3)
		{
			Intent intent = new Intent(getActivity(), PayActivity.class);
			intent.putExtra("bookid", bookBean.getId());
			intent.putExtra("bean", bookBean);
			intent.putExtra("frominfo", true);
			getActivity().startActivity(intent);
		}else{
			Uri uri = Uri.parse("http://www.bookstore.example/ComGift.aspx?id="+bookBean.getId());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	private void setBookBeanAndRead(View v)
	{
		// The BookBean is cached on the row's QTBookBean after the first fetch, so later taps skip
		// the network request.
		final QTBookBean qtBookBean = (QTBookBean) v.getTag();
		BookBean bean = qtBookBean.getBookBean();
		if (bean != null)
		{
			read(v, bean);
		} else
		{
			new AsyncTask<Void, Void, BookBean>()
			{

				@Override
				protected BookBean doInBackground(Void... params)
				{
					String json = NetUtil.bookDetail(mContext, qtBookBean.getId() + "");
					BookBean sonBookBean = ParserJson.bookDetailParser(json, qtBookBean.getId() + "");
					// v is the row's rl view, and findViewById also matches the view itself, so
					// this stores v; the download handler later updates progress through it.
					sonBookBean.setRl(v.findViewById(R.id.rl));
					qtBookBean.setBookBean(sonBookBean);
					// 判断父类书籍是否已经购买
					sonBookBean.setBuy(bookBean.isBuy());

					return sonBookBean;
				}

				// 详情页的获取
				@Override
				protected void onPostExecute(BookBean result)
				{
					read(v, result);
				}

			}.execute();
		}
	}

	/**
	 * 跳转到阅读或者下载
	 *
	 * @param v
	 *            用于getxxx控件
	 * @param bean
	 *            要下载的bookBean
	 */
	private void read(View v, BookBean bean)
	{
		// A book that is already downloading is not started again.
		if (bean.isDownload())
		{
			DialogUtil.showToast(getActivity(), "图书正在下载...");
			return;
		}
		// 查看本地是否已下载
		BookBean localBook = BookUtil.checkDownloadComplete(mContext, bean);
		//如果下载好了就打开
		if (localBook != null)
		{
			// A non-null result means the local files are complete, so the book opens with the
			// package's purchase state.
			BookUtil.openBook(getActivity(), localBook, bookBean.isBuy());
		} else
		{
			DialogUtil.showToast(getActivity(), "您还没下载该书...");
			// The row switches to the progress area at once, before the first progress message
			// arrives.
			v.findViewById(R.id.tv_read).setVisibility(View.GONE);
			v.findViewById(R.id.ll_downInfo).setVisibility(View.VISIBLE);
			download(bean);
		}
	}

	/**
	 * 下载指定书籍
	 *
	 * @param bean
	 *            要下载的bookBean
	 */
	public void download(BookBean bean)
	{
		// Flags the bean and adds it to the shared list before registering the handler, so rows
		// rebuilt during the download show progress; messages 0, 1 and 2 mean progress, done and
		// failed.
		BookUtil.download(getActivity(), bean);
		bean.setDownload(true);
		qtBookDownloading.add(bean);
		DownloadUtil.addDownload(mContext, new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				// 0、下载中
				case 0:
					// getRl is the row view last bound by getView or setBookBeanAndRead, so
					// updates reach the row currently on screen.
					View rl = bean.getRl();
					rl.findViewById(R.id.tv_read).setVisibility(View.GONE);
					rl.findViewById(R.id.ll_downInfo).setVisibility(View.VISIBLE);
					TextView tv_downInfo = (TextView) rl.findViewById(R.id.tv_downInfo);
					ProgressBar progressBar = (ProgressBar) rl.findViewById(R.id.pb);
					// msg.obj holds the percent as an Integer; e.g. 42 sets the bar to 42 and the
					// text to "已下载42%".
					int progress = (Integer) msg.obj;
					progressBar.setProgress(progress);
					tv_downInfo.setText("已下载" + progress + "%");
					bean.setProgress(progress);
					break;

				// 1、下载完成
				case 1:
					bean.setProgress(100);
					bean.setDownload(false);
					// Removing the bean from the shared list stops getView from treating the book
					// as downloading.
					qtBookDownloading.remove(bean);
					View view = bean.getRl();
					TextView tv_read = (TextView) view.findViewById(R.id.tv_read);
					LinearLayout ll_downInfo = (LinearLayout) view.findViewById(R.id.ll_downInfo);
					ll_downInfo.setVisibility(View.GONE);
					tv_read.setVisibility(View.VISIBLE);

					// Records in the download table, under the current user's key, that this
					// book's download is complete.
					DBAdapter.createDBAdapter(mContext).updateDownD(bean.getId(), SharedUtil.getUserKey(mContext), 1);

					// 下载完成
					if (isOpen)// 若此fragment关闭，则不打开书籍
					{
						// Waits 3000 ms, then checks isOpen again because the user may have left
						// the screen during the delay.
						new Handler().postDelayed(new Runnable()
						{
							public void run()
							{
								if (!isOpen)
								{
									return;
								}
								// 下载完成后直接打开书
								BookBean localBook = BookUtil.checkDownloadComplete(mContext, bean);
								BookUtil.openBook(getActivity(), localBook, bookBean.isBuy());
							}
						}, 3000);
					}
					break;

				// 2、下载失败
				case 2:
					DialogUtil.showToast((Activity) mContext, bean.getName() + "下载失败!");
					// Clearing the flag lets a later tap in read start the download again.
					bean.setDownload(false);
					qtBookDownloading.remove(bean);
					break;
				default:
					break;
				}
			};

		}, bean, null, true);
	}

	/**
	 * 添加一个fragment用来显示同类书籍的下一层列表
	 *
	 * @param id
	 *            书籍id
	 */
	public void openNewBookInfo(String id)
	{
		// Adds the book detail as a child fragment in R.id.fl on the back stack, so Back removes
		// it and returns to this list.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.add(R.id.fl, new BookInfoFragment(id, "", bookBean.isBuy()));
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * 显示出购买按钮
	 */
	public void setBtnBuyVisibility()
	{
		// Type 3 packages label the button for claiming the gift pack instead of buying; the book
		// list is re-measured because the header grows when the button appears.
		if (!btn_buy_visibility)
		{
			btn_buy.setVisibility(View.VISIBLE);

			if (bookBean.getPackageType() == 3) {
				btn_buy.setText("领取大礼包");
			}

			setBookListHeight(lv_qtbook);
		}
	}

	/**
	 * 按照listview的数据量来动态设置高度
	 * @param listview
	 */
	public static void setBookListHeight(ListView listview)
	{
		// Sets the ListView's height to the sum of every row's measured height plus the dividers,
		// so it shows fully inside the ScrollView; nothing happens before init has created the
		// adapter.
		int totalHeight = 0;
		if (qtBookAdapter != null)
		{
			ListAdapter adapter = listview.getAdapter();
			// 计入头部视图的高度
			if (listview.getCount() != qtBookAdapter.getCount())
			{
				// Header rows are the ListView's count minus the adapter's count, one here; each
				// row is measured at exactly the screen width with an unspecified height (a spec
				// of 0).
				for (int i = 0; i < listview.getCount() - qtBookAdapter.getCount(); i++)
				{
					View listItem = adapter.getView(i, null, listview);
					if (listItem!=null)
					{
						listItem.measure(0, 0);
						listItem.measure(View.MeasureSpec.makeMeasureSpec(mContext.getResources().getDisplayMetrics().widthPixels,
								View.MeasureSpec.EXACTLY), 0);
						totalHeight += listItem.getMeasuredHeight();
					}
				}
			}
			// 对已经加载数据的部分初始化设置高度
			for (int i = 0; i < qtBookAdapter.getCount(); i++)
			{
				View listItem = qtBookAdapter.getView(i, null, listview);
				if (listItem!=null)
				{
					listItem.measure(
							View.MeasureSpec.makeMeasureSpec(mContext.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY), 0);
					totalHeight += listItem.getMeasuredHeight();
				}
			}
			ViewGroup.LayoutParams params = listview.getLayoutParams();
			// Example: a 200 px header, three 150 px rows and a 2 px divider give
			// 200+450+2*(4-1)=656 px.
			params.height = totalHeight + (listview.getDividerHeight() * (listview.getCount() - 1));
			listview.setLayoutParams(params);
		}
	}

	/**
	 * 按照listview的数据量来动态设置视频列表面板的高度
	 *
	 * @param listview
	 */
	public static void setVedioListHeight(ListView listview)
	{
		int totalHeight = 0;
		// The video list has no header, so only adapter rows are measured, and MainActivity.height
		// is added as extra space; e.g. rows of 100+100, a 1 px divider and an extra 50 give
		// 200+50+1=251.
		if (vedioAdapter != null)
		{
			// 对已经加载数据的部分初始化设置高度
			for (int i = 0; i < vedioAdapter.getCount(); i++)
			{
				View listItem = vedioAdapter.getView(i, null, listview);
				if (listItem!=null)
				{
					listItem.measure(View.MeasureSpec.makeMeasureSpec(mContext.getResources().getDisplayMetrics().widthPixels,View.MeasureSpec.EXACTLY), 0);
					totalHeight += listItem.getMeasuredHeight();
				}
			}
			ViewGroup.LayoutParams params = listview.getLayoutParams();
			params.height = totalHeight + MainActivity.height + (listview.getDividerHeight() * (listview.getCount() - 1));
			listview.setLayoutParams(params);
		}
	}

	/**
	 * 全套e书详细列表加入到listview中
	 * 
	 *
	 */
	private class QTBookAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			// Null-safe, so the list can be measured or drawn before data arrives.
			return qtBookList != null ? qtBookList.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return qtBookList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * convertView is ignored and a new row is inflated on every call, which also suits the
		 * height helpers, since they pass null.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// 初始化holder控件
			QTBookBean qtBookBean = qtBookList.get(position);
			View view = View.inflate(mContext, R.layout.qtbook_item, null);
			QTBookViewHolder qtbookViewHolder = new QTBookViewHolder();

			qtbookViewHolder.tv_type = (TextView) view.findViewById(R.id.tv_type);
			qtbookViewHolder.rl = (RelativeLayout) view.findViewById(R.id.rl);
			qtbookViewHolder.iv = (SmartImageView) view.findViewById(R.id.iv);
			qtbookViewHolder.bookiv_bg = (SmartImageView) view.findViewById(R.id.bookiv_bg);
			qtbookViewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			qtbookViewHolder.tv_read = (TextView) view.findViewById(R.id.tv_read);
			qtbookViewHolder.tv_contentBrief = (TextView) view.findViewById(R.id.tv_contentBrief);
			qtbookViewHolder.tv_description = (TextView) view.findViewById(R.id.tv_description);
			qtbookViewHolder.ll_downInfo = (LinearLayout) view.findViewById(R.id.ll_downInfo);
			view.setTag(qtbookViewHolder);

			// 设置控件

			qtbookViewHolder.tv_type.setText(qtBookBean.getType());

			qtbookViewHolder.rl.setOnClickListener(QTBookFragment.this);
			qtbookViewHolder.rl.setTag(qtBookBean);

			qtbookViewHolder.iv.setImageUrl(qtBookBean.getPic());
			qtbookViewHolder.tv_name.setText(BookUtil.getUnifyEBookName(qtBookBean.getName()));
			qtbookViewHolder.tv_contentBrief.setOnClickListener(QTBookFragment.this);
			qtbookViewHolder.tv_contentBrief.setTag(qtBookBean);
			qtbookViewHolder.tv_description.setText(qtBookBean.getDescription());

			// An empty type hides the label instead of leaving a blank line.
			if("".equals(qtBookBean.getType()))
			{
				qtbookViewHolder.tv_type.setVisibility(View.GONE);
			}else
			{
				qtbookViewHolder.tv_type.setVisibility(View.VISIBLE);
			}

			// 下载功能
			BookBean bb = qtBookBean.getBookBean();

			// If the row has no BookBean yet, it is looked up in the shared downloading list;
			// indexOf compares with QTBookBean.equals, so a match depends on that method accepting
			// a BookBean.
			if (bb == null && qtBookDownloading.size() > 0)
			{
				// 检查正在下载的列表中是否有此书
				int index = qtBookDownloading.indexOf(qtBookBean);
				if (index != -1)
				{
					bb = qtBookDownloading.get(index);
					qtBookBean.setBookBean(bb);
				}
			}

			if (bb != null)
			{
				// Rebinding the row keeps the download handler pointing at the view that is shown
				// now.
				bb.setRl(qtbookViewHolder.rl);
				if (bb.isDownload()) // 正在下载
				{
					qtbookViewHolder.tv_read.setVisibility(View.GONE);
					qtbookViewHolder.ll_downInfo.setVisibility(View.VISIBLE);
				}
			}

			qtbookViewHolder.bookiv_bg.setVisibility(View.VISIBLE);
			qtbookViewHolder.bookiv_bg.setPadding(0, 0, 0, 0);
			String[] bookCoverImages = new String[] {
					"http://www.bookstore.example/workshop/panoramicImg/Italy_Venice/examplebg.jpg",
					"http://www.bookstore.example/workshop/panoramicImg/Mahal/examplebg.jpg",
					"http://www.bookstore.example/workshop/panoramicImg/Moutan/examplebg.jpg",
					"http://www.bookstore.example/workshop/panoramicImg/Cape/examplebg.jpg",
					"http://www.bookstore.example/workshop/panoramicImg/Angel/examplebg.jpg" };

			// A background image is picked at random on every getView call, so the same row can
			// get a different background after a refresh or a height measurement.
			String bookCoverImage = bookCoverImages[(int) (Math.random()*bookCoverImages.length)];
			
			qtbookViewHolder.iv.setPadding(0, DensityUtil.dip2px(mContext, 15), 0, DensityUtil.dip2px(mContext, 15));
			mImageLoader.displayImage(bookCoverImage, qtbookViewHolder.bookiv_bg, options, animateFirstListener);

			return view;
		}

	}

	/**
	 * 显示播放视频列表
	 */
	private class VedioAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return vedioList != null ? vedioList.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return vedioList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			VedioBean vbean = vedioList.get(position);

			// Head entries are section headers showing the course name; every other entry is a
			// playable row whose ll_play click starts playback.
			if (vbean.isHead()) // 头
			{
				View view = View.inflate(mContext, R.layout.vedio_top, null);
				VedioViewHolder holder = new VedioViewHolder();
				holder.tv_vediotypename = (TextView) view.findViewById(R.id.tv_vediotypename);
				view.setTag(holder);
				holder.tv_vediotypename.setText(vbean.getCourseName());
				return view;
			} else
			{
				View view = View.inflate(mContext, R.layout.vedio_item, null);
				VedioViewHolder holder = new VedioViewHolder();
				holder.iv_playvedio = (ImageView) view.findViewById(R.id.iv_playvedio);
				holder.tv_vedioname = (TextView) view.findViewById(R.id.tv_vedioname);
				holder.ll_play = (LinearLayout) view.findViewById(R.id.ll_play);
				view.setTag(holder);
				holder.ll_play.setOnClickListener(QTBookFragment.this);
				holder.ll_play.setTag(vbean);
				holder.tv_vedioname.setText(vedioList.get(position).getName());

				return view;
			}

		}

	}

	/**
	 * qtbookholder
	 * 
	 *
	 */
	private static class QTBookViewHolder
	{
		RelativeLayout rl;
		SmartImageView iv;
		SmartImageView bookiv_bg;
		LinearLayout ll_downInfo;
		TextView tv_name;
		TextView tv_read;
		TextView tv_contentBrief;
		TextView tv_description;
		TextView tv_type;
	}

	/**
	 * 视频holder
	 *
	 */
	private static class VedioViewHolder
	{
		LinearLayout ll_play;
		public ImageView iv_playvedio;
		public TextView tv_vedioname;
		public TextView tv_vediotypename;
	}

	/**
	 * 播放课程
	 * 打开播放面板
	 *
	 * @param vebean 要播放的视频
	 */
	private void playVedioOnline(VedioBean vebean)
	{
		Intent intent = new Intent();
		intent.setClass(getActivity(), VeidoOnlineRtmp.class);
		// Passes the video, the package and its purchase state so the player can check access.
		intent.putExtra("vebean", vebean);
		intent.putExtra("bookbean", bookBean);
		intent.putExtra("isbuy", bookBean.isBuy());
		getActivity().startActivity(intent);
	}

	@Override
	public void onStart()
	{
		isOpen = true;
		super.onStart();
	}

	@Override
	public void onPause()
	{
		isOpen = false;
		super.onPause();
	}

	public void isBuy()
	{
		if (bookBean != null)
		{
			List<BookBean> list = DBAdapter.createDBAdapter(getActivity()).queryAllDown(
					SharedUtil.getUserKey(getActivity()));
			// Scans the current user's locally stored books; a matching id copies the purchase
			// flag, and an empty list leaves the state as it was.
			for (int i = 0; i < list.size(); i++)
			{
				BookBean book = list.get(i);
				if (book.getId().equals(bookBean.getId()))
				{
					bookBean.setBuy(book.isBuy());
					if (bookBean.isBuy())
					{
						// btn_buy exists at this point because onResume runs after onCreateView.
						btn_buy.setVisibility(View.GONE);
					}
				}
			}
		}
	}

}
