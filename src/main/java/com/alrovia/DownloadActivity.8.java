package com.alrovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import com.alrovia.adapter.OnDismissCallback;
import com.alrovia.bean.MyProductBean;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.download.BaseThread;
import com.alrovia.tk.download.DownLoadService;
import com.alrovia.tk.download.TikuFileDownloader;
import com.alrovia.tk.other.DownloadTikuHelper;
import com.alrovia.tk.util.ViewUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.URL;
import com.alrovia.view.InnerSwipeRefreshLayout;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressLint({"InlinedApi", "NewApi", "HandlerLeak"})
public class DownloadActivity extends BasePermissionActivity {

    // Red marks an open button that can be used; grey marks one that cannot.
    private static final int COLOR_RED = Color.parseColor("#ff5d53");
    private static final int COLOR_GEAY = Color.parseColor("#bababa");
    // These lists and adapters are static and are reassigned when items are dismissed. Every
    // instance of this activity sees the same lists and adapters.
    public static ArrayList<MyProductBean> productlist;
    public static ArrayList<MyProductBean> giftlist;
    public static MyProductAdapter productAdapter, giftAdapter;
    private ListView listView;
    private Drawable drawable;
    private InnerSwipeRefreshLayout scrollView;
    private InnerSwipeRefreshLayout giftscrollView;
    private Activity mcontext;
    private String TAG = "DownloadActivity";
    private Handler handler;
    // map holds tiku beans by question ID for the download observers. umap holds those being
    // updated. tmap maps a question ID to its position in productlist. All three are static, so
    // every instance of this activity shares them.
    private static HashMap<String, MyProductBean> map = new HashMap<String, MyProductBean>();
    private static HashMap<String, MyProductBean> umap = new HashMap<String, MyProductBean>();
    private static Map<String, Integer> tmap = new HashMap<String, Integer>();
    // tab selects the list a swipe-dismiss edits: 0 for products and 1 for gifts.
    private static int tab = 0;
    private DownloadTikuHelper helper;

    private long updatetime = 0;
    private ImageView iv_recycle;
    private RelativeLayout mOpenBookView;
    private ImageView mOpenBookFace;

    public class MyProductAdapter extends BaseAdapter {

        private float faceHeight;
        private float faceWidth;
        private float rootHeight;

        private void showRecycleAnimation(final ViewHolder holder,
                boolean isNoAnimation) {
            iv_recycle.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    DensityUtil.dip2px(mcontext, 88), DensityUtil.dip2px(
                    mcontext, 88));

            final int[] location = new int[2];

            mOpenBookView.setVisibility(View.INVISIBLE);
            holder.bookFace.getLocationOnScreen(location);
            Logger.d("",location[0]+","+location[1]);
            layoutParams.leftMargin = location[0];
            // getLocationOnScreen includes the status bar, so its height is subtracted to get a
            // top margin inside the layout. The result is then clamped to the range 0 to
            // rootHeight minus 88 dp, which keeps the 88 dp box inside the root. Example:
            // rootHeight 1600 px at density 2 allows a top of at most 1424 px. tempLeftMargin is
            // the upper bound for the top margin.
            layoutParams.topMargin = location[1]
                    - ViewUtil.getStatusBarHeight(mcontext);
            float tempLeftMargin = rootHeight
                    - DensityUtil.dip2px(mcontext, 88);
            if (layoutParams.topMargin < 0) {
                layoutParams.topMargin = 0;
            }
            if (layoutParams.topMargin > tempLeftMargin) {
                layoutParams.topMargin = (int) tempLeftMargin;
            }

            mOpenBookView.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                    (int) faceWidth, (int) faceHeight);
            // This centres the face horizontally in the 88 dp box: 44 dp minus half the face
            // width. Example: density 2 and faceWidth 100 px give 88 − 50 = 38 px.
            layoutParams1.leftMargin = DensityUtil.dip2px(mcontext, 44)
                    - (int) faceWidth / 2;
            layoutParams1.topMargin = DensityUtil.dip2px(mcontext, 5);
            mOpenBookFace.setLayoutParams(layoutParams1);
            mOpenBookFace.setPadding(0, 0, 0, 0);
            Drawable startFace = holder.bookFace.getDrawable();
            mOpenBookFace.setImageDrawable(startFace);
            if (isNoAnimation) {
                Drawable endFace = holder.bookFace.getDrawable();
                mOpenBookFace.setImageDrawable(endFace);
            }
            // The 100 ms delay gives the new layout params a layout pass. Only then does
            // getLocationOnScreen on mOpenBookView report the moved position. The box was made
            // INVISIBLE, not GONE, so it still takes part in layout while hidden.
            mOpenBookFace.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mOpenBookView.setVisibility(View.VISIBLE);

                    int[] fromLoc = new int[2];
                    mOpenBookView.getLocationOnScreen(fromLoc);

                    int[] toLoc = new int[2];
                    iv_recycle.getLocationOnScreen(toLoc);

                    // The offsets run from the centre of the box to the centre of iv_recycle, so
                    // the box flies to the middle of the icon.
                    int offsetX = (toLoc[0] + iv_recycle.getWidth() / 2)
                            - (fromLoc[0] + mOpenBookView.getWidth() / 2);
                    int offsetY = (toLoc[1] + iv_recycle.getHeight() / 2)
                            - (fromLoc[1] + mOpenBookView.getHeight() / 2);

                    TranslateAnimation translateAnimation = new TranslateAnimation(
                            0, offsetX, 0, offsetY);
                    translateAnimation.setFillAfter(false);

                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f,
                            0.2f, 1.0f, 0.2f, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);

                    RotateAnimation rotateAnimation = new RotateAnimation(0,
                            360 * 5, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);

                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,
                            0.5f);

                    translateAnimation.setDuration(1000);
                    scaleAnimation.setDuration(1000);
                    rotateAnimation.setDuration(1000);
                    alphaAnimation.setDuration(1000);

                    // The translation runs on the container, while scale, rotation and fade run on
                    // the face around its own centre. The face spins five full turns, shrinks to
                    // 20% and fades to half opacity within the 1000 ms flight. fillAfter keeps the
                    // face shrunk until onAnimationEnd hides the box.
                    AnimationSet animationSet = new AnimationSet(true);
                    animationSet.addAnimation(scaleAnimation);
                    animationSet.addAnimation(rotateAnimation);
                    animationSet.addAnimation(alphaAnimation);
                    animationSet.setFillAfter(true);
                    animationSet
                            .setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    mOpenBookView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                    // The face set is started at the current time so it runs alongside the
                    // container's translation that starts on the next line.
                    mOpenBookFace.setAnimation(animationSet);
                    animationSet.startNow();

                    mOpenBookView.startAnimation(translateAnimation);
                }
            }, 100);
        }

        public void setOpenButton(ViewHolder holder, int booktype,
                boolean iscomplete) {
            // Types 1 and 3 always show an enabled open button. Type 9 is enabled only when
            // complete and is otherwise grey. Any other type leaves the button as it was.
            switch (booktype) {
                case 1:
                    holder.tv_open.setTextColor(COLOR_RED);
                    holder.iv_open
                            .setBackgroundResource(R.drawable.ic_open_book);
                    break;
                case 3:
                    holder.tv_open.setTextColor(COLOR_RED);
                    holder.iv_open
                            .setBackgroundResource(R.drawable.ic_open_paper);
                    break;
                case 9:
                    if (iscomplete) {
                        holder.tv_open.setTextColor(COLOR_RED);
                        holder.iv_open
                                .setBackgroundResource(R.drawable.ic_open_book);
                    } else {
                        holder.tv_open.setTextColor(COLOR_GEAY);
                        holder.iv_open
                                .setBackgroundResource(R.drawable.ic_open_no);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Each state helper sets the visibility of both the download overlay and the progress bar.
         * Rows are recycled, so these must overwrite whatever a previous row left.
         */
        private void showLoading(ViewHolder holder, int booktype) {
            holder.rl_book_download.setVisibility(View.VISIBLE);
            holder.iv_book_download.setImageResource(R.drawable.iv_book_loading);
            holder.roundProgressBar.setVisibility(View.GONE);
            setOpenButton(holder, booktype, false);
        }

        private void showPause(ViewHolder holder, int booktype) {
            holder.rl_book_download.setVisibility(View.VISIBLE);
            holder.iv_book_download.setImageResource(R.drawable.iv_book_pause);
            holder.roundProgressBar.setVisibility(View.VISIBLE);
            holder.roundProgressBar.setTextEnable(false);
            setOpenButton(holder, booktype, false);
        }

        /**
         * The red colour and book icon are preset here. setOpenButton then overrides them for
         * types 1, 3 and 9, and any other type keeps the preset.
         */
        private void showComplete(ViewHolder holder, int booktype) {
            holder.rl_book_download.setVisibility(View.GONE);
            holder.tv_open.setTextColor(COLOR_RED);
            holder.iv_open.setBackgroundResource(R.drawable.ic_open_book);
            setOpenButton(holder, booktype, true);
        }

        private void showUnDown(ViewHolder holder, int booktype) {
            holder.rl_book_download.setVisibility(View.VISIBLE);
            holder.iv_book_download
                    .setImageResource(R.drawable.iv_book_download);
            holder.roundProgressBar.setVisibility(View.GONE);
            setOpenButton(holder, booktype, false);
        }

        private void showDownProgress(ViewHolder holder, float progress,
                                      int booktype) {
            holder.rl_book_download.setVisibility(View.VISIBLE);
            holder.iv_book_download.setImageResource(R.drawable.transparent);
            holder.roundProgressBar.setVisibility(View.VISIBLE);
            holder.roundProgressBar.setTextEnable(true);
            // The cast truncates, so a progress of 99.9 shows as 99.
            holder.roundProgressBar.setProgress((int) progress);
            setOpenButton(holder, booktype, false);
        }

        @Override
        public long getItemId(int position) {
            // The item ID is the position, so it changes whenever the list is re-sorted.
            return position;
        }
    }

    public class TimeComp implements Comparator<MyProductBean> {
        private String userId;

        public TimeComp(String userId) {
            this.userId = userId;
        }

        @Override
        public int compare(MyProductBean arg0, MyProductBean arg1) {
            // Items sort by higher book type first. Within the same type, the larger stored temp
            // time for this user comes first.
            if (arg0.getBookType() < arg1.getBookType()) {
                return 1;
            } else if (arg0.getBookType() > arg1.getBookType()) {
                return -1;
            }
            long arg00 = SharedUtil.getTempTime(mcontext, arg0.getType(),
                    arg0.getId(), userId);
            long arg11 = SharedUtil.getTempTime(mcontext, arg1.getType(),
                    arg1.getId(), userId);
            if (arg00 < arg11) {
                return 1;
            }
            return -1;
        }
    }

    private class MyOnDismissCallback implements OnDismissCallback {
        @Override
        public void onDismiss(AbsListView listView, int[] reverseSortedPositions) {
            // Positions arrive highest first. tab chooses whether the product list or the gift
            // list is edited. Each list is re-sorted and re-bound after every removal. The first
            // argument of ifNull is true when the list is null or empty.
            for (int position : reverseSortedPositions) {
                try {
                    switch (tab) {
                        case 0:
                            productlist.remove(position);
                            productlist = setTop(productlist);
                            productAdapter.setList(productlist);
                            productAdapter.notifyDataSetChanged();
                            ifNull(
                                    !(productlist != null && productlist.size() != 0),
                                    scrollView);
                            break;
                        case 1:
                            giftlist.remove(position);
                            giftlist = setTop(giftlist);
                            giftAdapter.setList(giftlist);
                            giftAdapter.notifyDataSetChanged();
                            ifNull(!(giftlist != null && giftlist.size() != 0),
                                    giftscrollView);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class EbookObserver extends ContentObserver {

        public EbookObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                // Any exception from re-querying local content is ignored, so a failed reload
                // leaves the current lists in place.
                querylocal();
            } catch (Exception e) {
            }
        }
    }

    // 切换账号：暂停所有正在下载的题库并刷新
    class MyObserver extends ContentObserver {
        public MyObserver(Handler handler) {
            super(handler);

        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            for (Iterator<Map.Entry<String, MyProductBean>> iterator = map
                                    .entrySet().iterator(); iterator.hasNext(); ) {
                                Map.Entry<String, MyProductBean> entry = iterator
                                        .next();
                                OffLineTikuBean tikubean = entry.getValue()
                                        .getTikubean();
                                // Only entries in download state 1 are moved to state 2. The new
                                // state is persisted before the thread is stopped and the service
                                // tables are cleared. A non-numeric state throws and ends the
                                // loop.
                                if (Integer.parseInt(tikubean
                                        .getDownloadState()) == 1) {
                                    tikubean.setDownloadState(String.valueOf(2));
                                    helper.updateTikuStateAndProgress(tikubean);
                                    BaseThread mDownLoadThread;
                                    if ((mDownLoadThread = DownLoadService.mDownLoadThreads
                                            .get(tikubean.getQuestionID())) != null)
                                        mDownLoadThread.stopDownLoad();

                                    DownLoadService.mDownLoadThreads
                                            .remove(tikubean.getQuestionID());

                                    DownLoadService.mDownload
                                            .remove(tikubean.getQuestionID());
                                    TikuFileDownloader
                                            .createFileDownloader(mcontext)
                                            .pause(URL.BaseInterface_TKDown
                                                    + tikubean.getQuestionID()
                                                    + "/UpdateFiles._.zip");
                                }
                            }
                            Logger.d(TAG, "切换账号，暂停当前所有题库下载任务");
                            // The map is cleared only after every entry has been visited. refresh
                            // below still runs when the loop throws, because it sits outside that
                            // try.
                            map.clear();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        refresh();
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    // 题库更新UI状态
    class TikuUpdateStateObserver extends ContentObserver {
        private long temptime = 0;

        public TikuUpdateStateObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        for (Iterator<Map.Entry<String, MyProductBean>> iterator = umap
                                .entrySet().iterator(); iterator.hasNext(); ) {
                            Map.Entry<String, MyProductBean> entry = iterator
                                    .next();
                            MyProductBean bean = entry.getValue();
                            OffLineTikuBean tikubean = bean.getTikubean();
                            // tmap holds each question ID's position in productlist, which does
                            // not count headers. ListView positions do count headers, so they are
                            // added here. Example: tmap value 4 with 1 header gives index 5, and
                            // productlist.set later writes back to 4.
                            int index = tmap.get(
                                    tikubean.getQuestionID()).intValue()
                                    + listView.getHeaderViewsCount();
                            String updatestate = SharedUtil.getTikuUpdateState(
                                    mcontext, tikubean.getQuestionID());
                            // Any state other than "1" ends update tracking for the tiku. State 3
                            // and state 2 each show a toast, and other states end silently.
                            if (!updatestate.equals("1")) {
                                if (Integer.parseInt(updatestate) == 3) {
                                    DialogUtil.showToast(mcontext, "更新完成");
                                } else if (Integer.parseInt(updatestate) == 2) {
                                    DialogUtil.showToast(mcontext,
                                            "更新失败，请稍后刷新重试");
                                }
                                // isUpdate is reset and the entry is dropped from umap, so the
                                // progress observer stops redrawing this row.
                                tikubean.setIsUpdate("0");
                                bean.setTikubean(tikubean);

                                umap.remove(tikubean.getQuestionID());
                                productlist.set(
                                        index - listView.getHeaderViewsCount(),
                                        bean);
                                int first = listView.getFirstVisiblePosition();
                                int last = listView.getLastVisiblePosition();
                                // Only rows between the first and last visible positions have
                                // child views. getChildAt takes an offset from the first visible
                                // row. Example: first = 3 and index = 5 give child 2. Off-screen
                                // rows are redrawn from productlist when they scroll back in.
                                if (index - first >= 0 && index - last <= 0) {
                                    View v = listView.getChildAt(index - first);
                                    if (v != null) {
                                        ViewHolder holder = (ViewHolder) v.getTag();
                                        if (holder != null) {
                                            productAdapter.refleshUpdateTiku(
                                                    tikubean, holder);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    // 题库更新进度
    class TikuUpdateProgressObserver extends ContentObserver {
        public TikuUpdateProgressObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            long ctime = System.currentTimeMillis();
            // This throttle keeps at most one redraw per 500 ms. Example: notifications at 0, 200
            // and 600 ms; the one at 200 is dropped. The timestamp is the activity field
            // updatetime. Each download observer keeps its own temptime, so the two throttles do
            // not share a window.
            if (ctime - updatetime < 500) {
                return;
            }
            updatetime = ctime;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {

                        for (Iterator<Map.Entry<String, MyProductBean>> iterator = umap
                                .entrySet().iterator(); iterator.hasNext(); ) {
                            Map.Entry<String, MyProductBean> entry = iterator
                                    .next();
                            OffLineTikuBean tikubean = entry.getValue()
                                    .getTikubean();
                            int index = tmap.get(
                                    tikubean.getQuestionID()).intValue()
                                    + listView.getHeaderViewsCount();
                            int first = listView.getFirstVisiblePosition();
                            int last = listView.getLastVisiblePosition();
                            if (index - first >= 0 && index - last <= 0) {
                                String updatestate = SharedUtil
                                        .getTikuUpdateState(mcontext,
                                                tikubean.getQuestionID());
                                // Only state "1" gets progress redraws; finished or failed updates
                                // are handled by the state observer.
                                if (updatestate.equals("1")) {
                                    View v = listView.getChildAt(index - first);
                                    if (v != null) {
                                        ViewHolder holder = (ViewHolder) v
                                                .getTag();
                                        if (holder != null) {
                                            productAdapter.refleshUpdateTiku(
                                                    tikubean, holder);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    // 题库下载进度
    class TikuDownloadObserver extends ContentObserver {
        private long temptime = 0;

        public TikuDownloadObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            long ctime = System.currentTimeMillis();
            // This observer has its own 500 ms throttle on temptime, separate from the
            // update-progress throttle. The state observer below has no throttle, so state changes
            // are never dropped.
            if (ctime - temptime < 500) {
                return;
            }
            temptime = ctime;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {

                        for (Iterator<Map.Entry<String, MyProductBean>> iterator = map
                                .entrySet().iterator(); iterator.hasNext(); ) {
                            Map.Entry<String, MyProductBean> entry = iterator
                                    .next();
                            MyProductBean bean = entry.getValue();
                            OffLineTikuBean tikubean = bean.getTikubean();
                            int index = tmap.get(
                                    tikubean.getQuestionID()).intValue()
                                    + listView.getHeaderViewsCount();
                            int first = listView.getFirstVisiblePosition();
                            int last = listView.getLastVisiblePosition();
                            if (index - first >= 0 && index - last <= 0) {
                                if (helper != null) {
                                    OffLineTikuBean local = helper
                                            .querryBean(
                                                    tikubean.getQuestionID(),
                                                    tikubean.getUserID());
                                    // A local result whose question ID is null or empty is
                                    // skipped. The cached bean, the list entry and the row stay as
                                    // they were.
                                    if (local.getQuestionID() != null
                                            && !local.getQuestionID().equals("")) {
                                        bean.setTikubean(local);
                                        // The refreshed bean is written back under its question
                                        // ID. Later passes and the account-switch pause then read
                                        // the current download state.
                                        map.put(local.getQuestionID(), bean);
                                        productlist.set(index
                                                        - listView
                                                        .getHeaderViewsCount(), bean);

                                        View v = listView.getChildAt(index
                                                - first);
                                        if (v != null) {
                                            ViewHolder holder = (ViewHolder) v
                                                    .getTag();
                                            if (holder != null) {
                                                productAdapter
                                                        .refleshDownloadTiku(
                                                                local, holder);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The list is handed back after the loop so the adapter holds every bean
                        // replaced above, including those for rows that are not on screen.
                        productAdapter.setList(productlist);
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    // 题库下载状态
    class TikuDownloadStateObserver extends ContentObserver {
        private long temptime = 0;

        public TikuDownloadStateObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {

                        for (Iterator<Map.Entry<String, MyProductBean>> iterator = map
                                .entrySet().iterator(); iterator.hasNext(); ) {
                            Map.Entry<String, MyProductBean> entry = iterator
                                    .next();
                            MyProductBean bean = entry.getValue();
                            OffLineTikuBean tikubean = bean.getTikubean();
                            int index = tmap.get(
                                    tikubean.getQuestionID()).intValue()
                                    + listView.getHeaderViewsCount();
                            if (helper != null) {
                                OffLineTikuBean local = helper.querryBean(
                                        tikubean.getQuestionID(),
                                        tikubean.getUserID());
                                if (local.getQuestionID() != null
                                        && !local.getQuestionID().equals("")) {
                                    bean.setTikubean(local);
                                    map.put(local.getQuestionID(), bean);
                                    productlist.set(index
                                                    - listView
                                                    .getHeaderViewsCount(), bean);

                                    int first = listView
                                            .getFirstVisiblePosition();
                                    int last = listView
                                            .getLastVisiblePosition();
                                    if (index - first >= 0
                                            && index - last <= 0) {
                                        View v = listView.getChildAt(index
                                                - first);
                                        if (v != null) {
                                            ViewHolder holder = (ViewHolder) v
                                                    .getTag();
                                            if (holder != null) {
                                                productAdapter
                                                        .refleshDownloadTiku(
                                                                local, holder);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        productAdapter.setList(productlist);
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

}
