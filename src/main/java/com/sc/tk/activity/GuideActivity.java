/*
 * Shows a first-launch guide as a ViewPager of full-screen images with a row of dot indicators,
 * then opens the type-choice screen from a button. initView seeds urls with five entries and
 * createView turns each entry into a page plus a dot, using bundled drawables chosen by index.
 * requestData then fetches a JSON list through NetUtils; httpHandler hands the response to
 * getJsonData, which appends image URLs to the same urls list and passes it to
 * createViewAfterLoad. Page changes move the enabled dot and enable the button on the last page.
 * The views, dots, current and urls fields are shared by the builders, the adapter and the
 * listeners.
 */
package com.sc.tk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.sc.tk.R;
import com.sc.tk.net.HttpUtil;
import com.sc.tk.net.NetUtils;
import com.alrovia.tk.util.DialogUtil;
import com.sc.tk2.activity.FirstLaunchTypeChooseAcivity;
import com.sc.tk2.application.TiKuApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 引导页activity
 * Comments:使用ViewPager实现轮播效果
 *
 */
public class GuideActivity extends FragmentActivity implements OnPageChangeListener,OnClickListener {

    private LinearLayout dotLl;
    private ViewPager viewPager;

    private Button btn;

    /**
     * Index of the dot that is currently enabled; kept equal to the selected page by setDots.
     */
    private int current;
    /**
     * One dot per page, indexed like views.
     */
    private ImageView[] dots;
    /**
     * Page views served by GuideAdapter; list index equals pager position.
     */
    private ArrayList<View> views;

    private GuideAdapter adapter;

    /**
     * Image loader options, built at the end of onCreate and used only by createViewAfterLoad.
     */
    private DisplayImageOptions myLoadImageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_guide);

        // Local pages are built first so the pager has content before any network reply.
        initView();
        requestData();

        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888. Images are cached in memory
        // and on disc and fade in over 800 ms.
        myLoadImageOptions = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageForEmptyUri(0)
                .cacheInMemory(true).cacheOnDisc(true)
                .displayer(new FadeInBitmapDisplayer(800))
                .build();
    }

    private void initView() {
        dotLl = (LinearLayout) this.findViewById(R.id.guide_ll);
        btn = (Button) this.findViewById(R.id.guide_button);
        btn.setOnClickListener(this);
        viewPager = (ViewPager) this.findViewById(R.id.guide_view_pager);

        // 本地引导图，按位置显示
        urls.add("1");
        urls.add("2");
        urls.add("3");
        urls.add("4");
        urls.add("5");
        // The five entries only set the page count; createView ignores the strings and picks
        // guid1..guid5 by index, so a sixth entry would get a page with no image.
        createView(urls);
    }

    /**
     * Moves the pager only when position is a valid dot index.
     */
    private void setViews(int position) {
        if (position < 0 || position >= dots.length) {
            return;
        }
        viewPager.setCurrentItem(position);
    }

    /**
     * Moves the enabled flag from the old dot to the new one. Example: current 0, page 2 selected
     * → dots[2] enabled, dots[0] disabled, current becomes 2. Out-of-range or unchanged positions
     * are ignored.
     */
    private void setDots(int position) {
        if (position < 0 || position > dots.length - 1 || current == position) {
            return;
        }
        dots[position].setEnabled(true);
        dots[current].setEnabled(false);
        current = position;
    }

    /**
     * Dots also use this listener, but only the guide button's id leads to an action here.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.guide_button) {
            Intent intent = new Intent(this,FirstLaunchTypeChooseAcivity.class);
            // Passes where=2 to the next screen and finishes, so Back does not return to the
            // guide.
            intent.putExtra("where",2);
            startActivity(intent);
            this.finish();
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * The button is enabled on reaching the last page; nothing here disables it again.
     */
    @Override
    public void onPageSelected(int arg0) {
        setDots(arg0);
        if (arg0 == views.size() - 1) {
            btn.setEnabled(true);
        }
    }

    /**
     * Serves the prebuilt views list; it never creates page views itself.
     */
    class GuideAdapter extends PagerAdapter {

        /**
         * Removes the page from the pager while leaving it in views for later reuse.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            // The page view itself is the key object, which is why isViewFromObject can compare by
            // identity.
            return views.get(position);
        }

        @Override
        public int getCount() {
            // Reports 0 while views has not been built.
            return views == null ? 0 : views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }


    /**
     * List shared by initView and getJsonData: the five seed entries come first, then fetched
     * image URLs are appended.
     */
    private ArrayList<String> urls = new ArrayList<String>();

    private void requestData() {
        // With no connection nothing is fetched and only a toast is shown.
        if (HttpUtil.checkNet(this)) {
            String url = "http://mobile.example/index.php/Admin/index/index";
            String[] key = new String[] { "" };
            String[] value = new String[] { "" };
            NetUtils.getData(httpHandler, url, key, value);
        } else {
            DialogUtil.showToast(this, "联网失败,请稍候重试");
        }
    }

    /**
     * Created on the thread that builds the activity, the main thread, so handleMessage may touch
     * views.
     */
    private Handler httpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A null body means no usable reply; the guide keeps its local pages.
            String webContent = NetUtils.getWebContent(msg);
            if(webContent == null){
                return;
            }
            getJsonData(webContent);
        }
    };

    /**
     * Expects {"status":1,"data":[...]}. Items whose MA_Terminal is "0" contribute their MA_image.
     * Example: two items with terminals "0" and "1" add one URL, giving urls a size of 6. A
     * missing key throws JSONException and stops the loop for the remaining items.
     */
    private void getJsonData(String webContent) {
        try {
            JSONObject jo = new JSONObject(webContent);
            if (jo.getInt("status") == 1) {
                JSONArray ja = jo.getJSONArray("data");
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo2 = (JSONObject) ja.opt(i);
                    if (jo2.getString("MA_Terminal").equals("0")) {
                        String imagUrl = jo2.getString("MA_image");
                        urls.add(imagUrl);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs whether parsing succeeded, failed or matched nothing.
        createViewAfterLoad(urls);
    }

    /**
     * Builds one page and one dot per entry and installs a new adapter. A null or empty list
     * leaves the pager as it was.
     */
    private void createView(ArrayList<String> urls) {
        if (urls == null || urls.size() == 0) {
            return;
        }

        int paperSize = urls.size();
        // 清空views
        views = new ArrayList<View>();
        // 清空dots小点点
        dots = new ImageView[paperSize];
        // One LayoutParams instance is shared by all dots.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < paperSize; i++) {
            ImageView riv = new ImageView(this, null);
            riv.setScaleType(ScaleType.CENTER_CROP);

            if(i==0){
                riv.setImageResource(R.drawable.guid1);
            }
            if(i==1){
                riv.setImageResource(R.drawable.guid2);
            }
            if(i==2){
                riv.setImageResource(R.drawable.guid3);
            }
            if(i==3){
                riv.setImageResource(R.drawable.guid4);
            }
            if(i==4){
                riv.setImageResource(R.drawable.guid5);
            }
            views.add(riv);
            ImageView dotIv = new ImageView(this);
            dotIv.setLayoutParams(params);
            dotIv.setScaleType(ScaleType.CENTER);
            dotIv.setPadding(10, 2, 10, 2);
            dotIv.setImageResource(R.drawable.guide_dot);

            dotIv.setClickable(true);
            dots[i] = dotIv;
            // Every dot starts disabled and tagged with its index; only the first is enabled
            // below.
            dotIv.setEnabled(false);
            dotIv.setOnClickListener(this);
            dotIv.setTag(i);
            dotLl.addView(dotIv);
        }
        // Matches the pager's first item after setAdapter.
        current = 0;
        dots[current].setEnabled(true);

        adapter = new GuideAdapter();
        adapter.notifyDataSetChanged();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
    }

    //创建new的后台数据过来了
    private void createViewAfterLoad(ArrayList<String> urls) {
        urls.clear();
        if (urls == null || urls.size() == 0) {
            return;
        }

        int paperSize = urls.size();
        // 清空views
        views = new ArrayList<View>();
        // 清空dots小点点
        dots = new ImageView[paperSize];
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Same construction as createView, except each page's image comes from the URL at the same
        // index.
        for (int i = 0; i < paperSize; i++) {
            ImageView riv = new ImageView(this, null);
            riv.setScaleType(ScaleType.CENTER_CROP);

            // displayImage loads in the background and applies myLoadImageOptions, so the fade-in
            // and caching come from onCreate.
            TiKuApplication.getInstance().getImageLoader().displayImage(urls.get(i),riv,myLoadImageOptions);

            views.add(riv);
            ImageView dotIv = new ImageView(this);
            dotIv.setLayoutParams(params);
            dotIv.setScaleType(ScaleType.CENTER);
            dotIv.setPadding(10, 2, 10, 2);
            dotIv.setImageResource(R.drawable.guide_dot);
            dotIv.setClickable(true);
            dots[i] = dotIv;
            dotIv.setEnabled(false);
            dotIv.setOnClickListener(this);
            dotIv.setTag(i);
            dotLl.addView(dotIv);
        }
        current = 0;
        dots[current].setEnabled(true);

        adapter = new GuideAdapter();
        adapter.notifyDataSetChanged();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
    }
}
