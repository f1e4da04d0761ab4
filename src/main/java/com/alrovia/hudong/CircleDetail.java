/*
 * Shows a study group's details, a one-row horizontally scrolling strip of member avatars, and a
 * row of share tiles. onCreate shows a progress dialog, binds views in initViews, then updateViews
 * reads the group name and id from the Intent. It fills the share template and, on a worker
 * thread, fetches the group detail and then the first page of members, posting view updates back
 * with runOnUiThread. Later pages come from loadNextPage, triggered by the right arrow or by a
 * leftward finger swipe past loadposition. The progressShow flag is shared by every path that
 * shows or dismisses the single dialog, and it also keeps page loads from overlapping.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alrovia.R;
import com.alrovia.bean.CircleBean;
import com.alrovia.bean.HeadBean;
import com.alrovia.bean.ModeBean;
import com.alrovia.listener.AnimateFirstDisplayListener;
import com.alrovia.newshare.OtherShareActivity;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;

public class CircleDetail extends BasePermissionActivity implements View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener {

    private GridView tablegrid;
    private TextView tv_circle_numble, tv_circle_name, tv_circle_introduce,
            tv_circle_count;
    private RelativeLayout rl_weixin_share, rl_friend_share, rl_qzone_share,
            rl_qq_share, rl_message_share, rl_sina_share;
    private ImageView topLeft, right_arrow;
    private TextView topTitle, top_right;
    private LinearLayout linearLayout_gridtableLayout;
    private String circleID;
    private Activity mContext;
    private String name, huanxingroupid;
    /**
     * pageIndex is the last members page already merged (0 after the first load), and loadPage
     * requests pageIndex + 1. loadposition is the horizontal scroll offset in px beyond which a
     * swipe triggers the next page.
     */
    private int pageIndex = 0, pageSize = 10, loadposition;
    /**
     * mPosX holds the x of the last touch sample used for direction detection; mCurrentPosX holds
     * the latest move sample.
     */
    private float mCurrentPosX, mPosX;
    /**
     * meberlist is the merged list shown by the grid; tempmeberlist holds only the most recently
     * fetched page before it is appended.
     */
    ArrayList<HeadBean> meberlist;
    ArrayList<HeadBean> tempmeberlist;

    private CircleBean cbean;
    private HeadAdapter headAdapter;
    private DisplayMetrics dm;

    private MyProgressDialog pd;
    /**
     * True while pd is on screen; every show and dismiss checks and flips it, so a second dismiss
     * is a no-op.
     */
    private boolean progressShow = false;

    /**
     * Share template whose title, description and URL have their placeholders filled in by
     * updateViews.
     */
    private ModeBean shareBean;
    private HorizontalScrollView hsv_members;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        this.setContentView(R.layout.circledetail);
        View top_view = findViewById(R.id.top_view);
        topTitle = (TextView) top_view.findViewById(R.id.top_title);
        topTitle.setText(ToolsUtil.getResString(this, R.string.circledetail));
        ToolsUtil.exDo(this, top_view, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pd = new MyProgressDialog(mContext);
        if (!progressShow) {
            // show returns the dialog actually displayed, so pd is replaced by it; progressShow
            // starts false, so this always runs on first creation.
            pd = pd.show(mContext, "正在读取学友群信息...", true, null);
            progressShow = true;
        }
        initViews();
        updateViews();
    }

    /**
     * The {#name#} placeholder is filled immediately from the Intent extra. The URL placeholders
     * wait for the worker thread, because {#circleID#} is known only after the detail response is
     * parsed.
     */
    private void updateViews() {
        Intent intent = getIntent();
        name = intent.getStringExtra("circlename");
        huanxingroupid = intent.getStringExtra("huanxingroupid");
        // 设置分享的内容
        shareBean = ToolsUtil.getShareCircle(mContext);
        String title = shareBean.getModeTitle().replace("{#name#}", name);
        String desc = shareBean.getModeDesc().replace("{#name#}", name);
        shareBean.setModeTitle(title);
        shareBean.setModeDesc(desc);

        // Both fetches run off the UI thread, and view changes are posted back with runOnUiThread,
        // since Android views may only be touched on the UI thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String json = NetUtil.getCircleDetailByhuanxin(mContext, huanxingroupid);
                if (json != null) {
                    // indexOf(...) > 0 requires the key to appear at index 1 or later. A missing
                    // key gives -1, and then the member fetch and view update are skipped, leaving
                    // only the dismissal at the end.
                    if (json.indexOf("circle") > 0) {
                        cbean = ParserJson.getCircleDetail(json);
                        circleID = String.valueOf(cbean.getCircleID());

                        //分享链接内容
                        String url = shareBean.getModeUrl().replace("{#circleID#}", circleID).replace("{#HxID#}", huanxingroupid);
                        shareBean.setModeUrl(url);

                        String longitude = SharedUtil.getLongitude(mContext);
                        String latitude = SharedUtil.getLatitude(mContext);
                        // Requests page pageIndex (0) with pageSize 10, passing the stored
                        // location along with the group id.
                        String json2 = NetUtil.getMembers(mContext, circleID, pageIndex, pageSize, longitude, latitude);

                        if (json2 != null) {
                            if (json2.indexOf("users") > 0) {
                                meberlist = ParserJson.getMembers(json2);

                                if (cbean != null && meberlist != null) {

                                    mContext.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (progressShow) {
                                                pd.dismiss();
                                                progressShow = false;
                                            }

                                            // Converts 56dp per avatar cell into px using the
                                            // px-to-dp ratio of the screen width. For example,
                                            // with 1080 px and px2dip giving 360, 10 members give
                                            // 10*56*1080/360 = 1680 px. Multiplying before
                                            // dividing keeps integer precision.
                                            int screenWidth = dm.widthPixels;
                                            int dpScreenWidth = DensityUtil.px2dip(mContext, screenWidth);
                                            int currentWidth = meberlist.size() * 56 * screenWidth / dpScreenWidth;
                                            // 560 is ten 56dp cells, the width of one page. With
                                            // the same 1080/360 numbers, loadposition = 1680 - 40
                                            // - 1080 = 560 px, so swiping past that offset asks
                                            // for page 1.
                                            loadposition = 560 * screenWidth / dpScreenWidth - 40 - screenWidth;
                                            linearLayout_gridtableLayout.setLayoutParams(new FrameLayout.LayoutParams(
                                                    currentWidth, DensityUtil.dip2px(mContext, 50)));
                                            // One column per member keeps the grid in a single
                                            // row, whose width is set by the enclosing layout
                                            // params above.
                                            tablegrid.setNumColumns(meberlist.size());
                                            headAdapter = new HeadAdapter(mContext, meberlist);
                                            tablegrid.setAdapter(headAdapter);

                                            tv_circle_numble.setText(String.valueOf(cbean.getCircleID()));
                                            tv_circle_name.setText(cbean.getName());
                                            // An empty description shows a hint instead of blank
                                            // text.
                                            if (!cbean.getDescript().equals("")) {
                                                tv_circle_introduce.setText(cbean.getDescript());
                                            } else {
                                                tv_circle_introduce.setHint("群主快来写简介啦!");
                                                tv_circle_introduce.setText("");
                                            }
                                            // The count comes from the group detail's user total,
                                            // not from the size of the loaded member list.
                                            tv_circle_count.setText("共"
                                                    + String.valueOf(cbean.getUserCount())
                                                    + "人");
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
                // Posted on every path, including null or unrecognised responses, so the dialog
                // never stays up. On success it is queued after the update Runnable, which may
                // already have dismissed it, so the flag check turns this into a no-op.
                mContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (progressShow) {
                            pd.dismiss();
                            progressShow = false;
                        }
                    }
                });
            }
        }).start();

    }

    private void initViews() {

        tv_circle_numble = (TextView) findViewById(R.id.tv_circle_numble);
        tv_circle_name = (TextView) findViewById(R.id.tv_circle_name);
        tv_circle_introduce = (TextView) findViewById(R.id.tv_circle_introduce);
        tv_circle_count = (TextView) findViewById(R.id.tv_circle_count);
        tablegrid = (GridView) findViewById(R.id.tablegrid);
        linearLayout_gridtableLayout = (LinearLayout) findViewById(R.id.linearLayout_gridtableLayout);
        linearLayout_gridtableLayout.setOnClickListener(this);
        hsv_members = (HorizontalScrollView) findViewById(R.id.hsv_members);
        // The touch listener observes swipes on the scroll view to decide when to fetch more
        // members.
        hsv_members.setOnTouchListener(this);

        tablegrid.setOnItemClickListener(this);

        rl_weixin_share = (RelativeLayout) findViewById(R.id.rl_weixin_share);
        rl_weixin_share.setOnClickListener(this);
        rl_friend_share = (RelativeLayout) findViewById(R.id.rl_friend_share);
        rl_friend_share.setOnClickListener(this);
        rl_qzone_share = (RelativeLayout) findViewById(R.id.rl_qzone_share);
        rl_qzone_share.setOnClickListener(this);
        rl_qq_share = (RelativeLayout) findViewById(R.id.rl_qq_share);
        rl_qq_share.setOnClickListener(this);
        rl_message_share = (RelativeLayout) findViewById(R.id.rl_message_share);
        rl_message_share.setOnClickListener(this);
        rl_sina_share = (RelativeLayout) findViewById(R.id.rl_sina_share);
        rl_sina_share.setOnClickListener(this);

        // Screen metrics are captured once here and read later for the px/dp width conversions.
        dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);

        right_arrow = (ImageView) findViewById(R.id.right_arrow);
        right_arrow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == topLeft) {
            finish();
        } else if (v == right_arrow) {
            // serpos is the distance to the next cell boundary. For example, with 168 px cells and
            // scrollX 200, 200 % 168 = 32 and serpos = 136, landing at 336. On an exact boundary
            // it scrolls one full cell.
            int cellwidth = DensityUtil.dip2px(mContext, 56);
            int wscrplx = hsv_members.getScrollX();// 获取到水平滚动条的坐标位置
            int serpos = cellwidth - wscrplx % cellwidth;
            int wallpx;
            try {
                // The right edge of the last avatar view is read from the laid-out grid. If the
                // child is not laid out (null) or the list is null, the exception path uses 0.
                wallpx = tablegrid.getChildAt(meberlist.size() - 1).getRight();// 获取终点坐标位置
            } catch (Exception e) {
                wallpx = 0;
            }

            Logger.i("当前位置", wscrplx + "");
            Logger.i("终点位置", wallpx + "");

            // Keeps scrolling while the scroll offset is short of the last cell's right edge plus
            // one cell minus the screen width; otherwise the end is reached and the next page is
            // fetched.
            if (wscrplx < wallpx + DensityUtil.dip2px(mContext, 56)
                    - ToolsUtil.getScreenPixels(mContext)[0]) {
                hsv_members.smoothScrollBy(serpos, 0);
            } else {
                loadNextPage();
            }

        } else if (v == linearLayout_gridtableLayout || v == top_right) {
            // circleID is set only after the detail response is parsed, so it is null if this is
            // tapped before the first load finishes.
            Intent intent = new Intent(mContext, CircleMenbers.class);
            intent.putExtra("circleID", circleID);
            intent.putExtra("groupName", name);
            intent.putExtra("LEFT_TITLE", "群");
            mContext.startActivity(intent);
        } else {
            if (v == rl_message_share) {
                if (!checkApkInstall(rl_message_share)) {
                    return;
                }
                // smsto: with no recipient opens an SMS composer; the body joins the description
                // and share URL on two lines.
                Uri uri = Uri.parse("smsto:");
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
                sendIntent.putExtra("sms_body", shareBean.getModeDesc() + "\n" + shareBean.getModeUrl());
                sendIntent.putExtra("LEFT_TITLE", "群");
                startActivity(sendIntent);
            } else if (v == rl_weixin_share) {
                if (!checkApkInstall(rl_weixin_share)) {
                    return;
                }

                // Each share tile launches the same activity with the same extras except
                // sharetype, using request code 1.
                Intent share2Weixin = new Intent(mContext, OtherShareActivity.class);
                share2Weixin.putExtra("sharetype", "weixin");
                share2Weixin.putExtra("sharetitle", shareBean.getModeTitle());
                share2Weixin.putExtra("sharecontent", shareBean.getModeDesc());
                share2Weixin.putExtra("shareurl", shareBean.getModeUrl());
                share2Weixin.putExtra("iamgeUrl", shareBean.getModePic());
                share2Weixin.putExtra("LEFT_TITLE", "群");
                startActivityForResult(share2Weixin, 1);
            } else if (v == rl_friend_share) {
                if (!checkApkInstall(rl_friend_share)) {
                    return;
                }

                Intent circleIntent = new Intent(mContext, OtherShareActivity.class);
                circleIntent.putExtra("sharetype", "circle");
                circleIntent.putExtra("sharetitle", shareBean.getModeTitle());
                circleIntent.putExtra("sharecontent", shareBean.getModeDesc());
                circleIntent.putExtra("shareurl", shareBean.getModeUrl());
                circleIntent.putExtra("iamgeUrl", shareBean.getModePic());
                circleIntent.putExtra("LEFT_TITLE", "群");
                startActivityForResult(circleIntent, 1);
            } else if (v == rl_qzone_share) {
                if (!checkApkInstall(rl_qzone_share)) {
                    return;
                }

                Intent qzoneIntent = new Intent(mContext, OtherShareActivity.class);
                qzoneIntent.putExtra("sharetype", "shuoshuo");
                qzoneIntent.putExtra("sharetitle", shareBean.getModeTitle());
                qzoneIntent.putExtra("sharecontent", shareBean.getModeDesc());
                qzoneIntent.putExtra("shareurl", shareBean.getModeUrl());
                qzoneIntent.putExtra("iamgeUrl", shareBean.getModePic());
                qzoneIntent.putExtra("LEFT_TITLE", "群");
                startActivityForResult(qzoneIntent, 1);
            } else if (v == rl_qq_share) {
                if (!checkApkInstall(rl_qq_share)) {
                    return;
                }

                Intent qqIntent = new Intent(mContext, OtherShareActivity.class);
                qqIntent.putExtra("sharetype", "qq");
                qqIntent.putExtra("sharetitle", shareBean.getModeTitle());
                qqIntent.putExtra("sharecontent", shareBean.getModeDesc());
                qqIntent.putExtra("shareurl", shareBean.getModeUrl());
                qqIntent.putExtra("iamgeUrl", shareBean.getModePic());
                qqIntent.putExtra("LEFT_TITLE", "群");
                startActivityForResult(qqIntent, 1);
            } else if (v == rl_sina_share) {
                if (!checkApkInstall(rl_sina_share)) {
                    return;
                }

                Intent sinaIntent = new Intent(mContext, OtherShareActivity.class);
                sinaIntent.putExtra("sharetype", "sina");
                sinaIntent.putExtra("sharetitle", shareBean.getModeTitle());
                sinaIntent.putExtra("sharecontent", shareBean.getModeDesc());
                sinaIntent.putExtra("shareurl", shareBean.getModeUrl());
                sinaIntent.putExtra("iamgeUrl", shareBean.getModePic());
                sinaIntent.putExtra("LEFT_TITLE", "群");
                startActivityForResult(sinaIntent, 1);
            }
        }
    }

    /**
     * The dialog is shown before the thread starts, so progressShow is already true and onTouch
     * will not start a second load while this one is pending.
     */
    private void loadNextPage() {
        if (!progressShow) {
            pd = pd.show(mContext, "加载更多学友信息...", true, null);
            progressShow = true;
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                String longitude = SharedUtil.getLongitude(mContext);
                String latitude = SharedUtil.getLatitude(mContext);
                // The page after the last merged one is requested. pageIndex is only advanced once
                // a non-empty page arrives, so an empty or failed response leaves it unchanged and
                // the same page is requested next time.
                final String json2 = NetUtil.getMembers(mContext, circleID,
                        pageIndex + 1, pageSize, longitude, latitude);

                mContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (progressShow) {
                            pd.dismiss();
                            progressShow = false;
                        }
                        if (json2 != null) {
                            if (json2.indexOf("users") > 0) {
                                tempmeberlist = ParserJson.getMembers(json2);
                                if (tempmeberlist != null) {
                                    // An empty page means no more members; a toast reports it, and
                                    // pageIndex stays put.
                                    if (tempmeberlist.size() == 0) {
                                        DialogUtil.showToast(mContext, "到底了!");
                                    } else {
                                        pageIndex++;
                                        int screenWidth = dm.widthPixels;
                                        int dpScreenWidth = DensityUtil.px2dip(mContext, screenWidth);
                                        // Guards the case where the first load failed, so the grid
                                        // can start from an empty list here.
                                        if (meberlist == null) {
                                            meberlist = new ArrayList<HeadBean>();
                                        }
                                        if (headAdapter == null) {
                                            headAdapter = new HeadAdapter(mContext, meberlist);
                                            tablegrid.setAdapter(headAdapter);
                                        }
                                        // Width and column count are computed from meberlist plus
                                        // tempmeberlist before the merge on the next lines, so
                                        // they already reflect the combined total.
                                        int currentWidth = (meberlist.size() + tempmeberlist.size()) * 56 * screenWidth / dpScreenWidth;
                                        // Uses the already incremented pageIndex. For example,
                                        // after the second page (pageIndex 1) with 1080 px and
                                        // px2dip 360, the value is 2*560*3 - 40 - 1080 = 2240 px.
                                        loadposition = (pageIndex + 1) * 560 * screenWidth / dpScreenWidth - 40 - screenWidth;
                                        linearLayout_gridtableLayout.setLayoutParams(new FrameLayout.LayoutParams(
                                                currentWidth, DensityUtil.dip2px(mContext, 50)));
                                        tablegrid.setNumColumns(meberlist.size() + tempmeberlist.size());
                                        // add appends to meberlist in place and returns the same
                                        // object, so an adapter built on meberlist already sees
                                        // the new items. setList and notifyDataSetChanged then
                                        // refresh the grid.
                                        meberlist = add(meberlist, tempmeberlist);
                                        headAdapter.setList(meberlist);
                                        headAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Any avatar tap opens the full member list; the tapped position is not used.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent(mContext, CircleMenbers.class);
        intent.putExtra("circleID", circleID);
        intent.putExtra("groupName", name);
        intent.putExtra("LEFT_TITLE", "群");
        mContext.startActivity(intent);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                mPosX = (int) event.getX();// x坐标的像素值
                break;
            case MotionEvent.ACTION_MOVE:

                mCurrentPosX = event.getX();
                int wscrplx = hsv_members.getScrollX();// 获取到水平滚动条的坐标位置

                // 判断滑动方向
                if (Math.abs(mCurrentPosX - mPosX) > 10) {
                    // This subtracts the previous mPosX and only then stores the new X. Each
                    // move is measured against the last reported point, not against the
                    // touch-down point.
                    float lastPosX = mPosX;
                    mPosX = mCurrentPosX;
                    // A positive dx means the finger moved right. The else branch means the finger
                    // moved left, revealing content further right, which is when more members may
                    // be needed.
                    if (mCurrentPosX - lastPosX > 0) {
                        Logger.d("", "向左滑动");
                    } else {
                        Logger.d("", "向右滑动");
                        // Loads only past the threshold and only when no load (dialog) is in
                        // progress, so repeated move events do not start parallel fetches.
                        if (wscrplx > loadposition && !progressShow) {
                            loadNextPage();
                        }
                    }
                }

                break;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity goes away, so its window is not left
        // attached to a destroyed activity.
        if (progressShow) {
            pd.dismiss();
            progressShow = false;
        }
        super.onDestroy();
    }

    /**
     * Binds HeadBean entries to avatar cells, loading each small image asynchronously through the
     * shared ImageLoader.
     */
    public class HeadAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater inflater;
        private ImageLoader mImageLoader = ImageLoader.getInstance();
        private ArrayList<HeadBean> mlist;
        private DisplayImageOptions options;
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        public HeadAdapter(Context context, ArrayList<HeadBean> mlist) {
            this.mContext = context;
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mlist = mlist;
            // Loading, empty-URI and failure cases all show the same placeholder. Images are
            // cached on disk but not in memory, downsampled by powers of two, and drawn with
            // corner radius 10.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.head_women)
                    .showImageForEmptyUri(R.drawable.head_women)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .showImageOnFail(R.drawable.head_women).cacheInMemory(false)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .cacheOnDisc(true).considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(10)).build();
        }

        /**
         * Replaces the backing list; callers must call notifyDataSetChanged afterwards for the
         * grid to redraw.
         */
        public void setList(ArrayList<HeadBean> mlist) {
            this.mlist = mlist;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the grid shows no cells instead of failing.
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Standard holder pattern: a new cell is inflated only when none is recycled, and the
            // holder stored in the tag avoids repeated findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_menber_info, null);

                holder.iv_head_view = (ImageView) convertView
                        .findViewById(R.id.iv_head_view);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HeadBean info = mlist.get(position);
            // Null entries skip the image request and leave the cell as it is.
            if (info != null) {
                mImageLoader.displayImage(info.getSmallUrl(),
                        holder.iv_head_view, options, animateFirstListener);
            }
            return convertView;
        }

        public class ViewHolder {
            ImageView iv_head_view;
        }
    }

    /**
     * Mutates and returns mlist itself, so every holder of that reference sees the appended
     * entries; hlist is left unchanged.
     */
    private ArrayList<HeadBean> add(ArrayList<HeadBean> mlist,
                                    ArrayList<HeadBean> hlist) {
        for (int i = 0; i < hlist.size(); i++) {
            mlist.add(hlist.get(i));
        }
        return mlist;
    }

    private boolean checkApkInstall(View view) {
        return true;
    }
}
