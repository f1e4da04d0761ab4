/*
 * Base activity that shows a bottom sheet over a dimmed background. onCreate installs a fixed
 * frame, sizes its top spacer from intent extras, and slides the sheet up while the background
 * fades in. A subclass then calls setContentView: its layout is inflated into the frame's content
 * area and handed to initViews. The cancel button, the back key, or a tap on the background after
 * the opening slide all call Exist, which fades the background out and slides the sheet down; the
 * activity finishes when that slide ends.
 */
package com.alrovia.util;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovia.R;

/**
 * 底部上拉窗口基类
 * @see 继承该类后，需要对view的框架进行自定义实现，实现后，在initView里设置点击区域的跳转监听，如果有需要，可重写onBackPressed()
 */
public abstract class BaseHalfActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar colour is set first. The "stausBar" extra (spelled as here), when true,
        // makes the window fullscreen.
        ToolsUtil.setColor(getWindow(), Color.WHITE);//设置状态为白色

        if (getIntent().getBooleanExtra("stausBar", false))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // This calls Activity's own setContentView, because this class's override inserts layouts
        // into v_base_content, and that view only exists once this frame is installed.
        super.setContentView(R.layout.activity_bottom_half);
        mContext = this;
        //底部view
        root_View = findViewById(R.id.root_baseView);
        ll_view_more = findViewById(R.id.ll_base_more);
        // The empty listener makes the sheet consume taps, so taps inside it do not reach
        // root_View's close listener.
        ll_view_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        float weight = getIntent().getFloatExtra("weight",0);
        View top = findViewById(R.id.v_base_top);
        // The top spacer defaults to defaultTop dp. A "weight" extra strictly between 0 and 1 adds
        // a layout weight, and a "height" extra above 1 replaces the height in raw pixels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DensityUtil.dip2px(mContext,defaultTop));
        if(weight >0 && weight <1)
            layoutParams.weight = weight;
        int height = getIntent().getIntExtra("height",0);
        if(height >1){
            layoutParams.height = height;
        }
        top.setLayoutParams(layoutParams);

        // 取消按钮
        findViewById(R.id.tv_base_cancer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Exist();
            }
        });

        setTitleView(getIntent().getStringExtra("name"));

        //移动动画
        mHiddenBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        // mHiddenBottom moves the sheet down by its own height (relative Y 0 → 1). Its listener
        // guards against re-entry and finishes the activity.
        mHiddenBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                // While this flag is set, Exist returns early, so repeated back presses or taps
                // cannot restart the closing slide.
                animaFlag = true;
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                animaFlag = false;
                ll_view_more.setVisibility(View.GONE);
                // Finishing with overridePendingTransition(0, 0) suppresses the system exit
                // transition, so only the slide is seen.
                finish();
                mContext.overridePendingTransition(0, 0);
            }
        });
        mHiddenBottom.setDuration(350);
        //移动动画
        mShowBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        // mShowBottom slides the sheet up from one sheet-height below (relative Y 1 → 0).
        mShowBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The background close listener is attached only after the opening slide ends, so
                // a tap during the opening does nothing.
                root_View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Exist();
                    }
                });
            }
        });
        mShowBottom.setDuration(350);
        //底部view动画
        ll_view_more.startAnimation(mShowBottom);
        //背景动画
        ValueAnimator colorAnim = ObjectAnimator.ofInt(root_View, "backgroundColor", mContext.getResources().getColor(R.color.transparent), mContext.getResources().getColor(R.color.half_transparent));
        colorAnim.setDuration(350);
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.start();
    }

    /**
     * Called from setContentView with the inflated subclass layout; subclasses attach their click
     * listeners here.
     */
    protected abstract void initViews(View contentView);

    /**
     * 设置内容区域布局
     * @param layoutID  布局资源id
     */
    @Override
    public void setContentView(int layoutID) {
        try {
            // The layout is inflated without a parent, then added to the content area with
            // MATCH_PARENT params. Any failure here finishes the activity.
            View contentView = LayoutInflater.from(mContext).inflate(layoutID, null);
            // child is set before initViews runs, so lookups inside initViews find the subclass's
            // views first.
            this.child = contentView;
            ((RelativeLayout) findViewById(R.id.v_base_content)).addView(contentView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            initViews(contentView);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private View child;

    /**
     * 从内容区域或总区域中findViewById
     * @param id    控件id
     */
    @Override
    public <T extends View> T findViewById(int id) {
        // The subclass layout is searched first, then the whole window, so an id present in both
        // resolves to the child's view. Before setContentView, child is null and only the window
        // is searched.
        if (child != null && child.findViewById(id) != null)
            return (T) child.findViewById(id);

        return super.findViewById(id);
    }

    /**
     * 设置title 为空则不动
     * @param name  名称
     */
    protected void setTitleView(String name) {
        if (!TextUtils.isEmpty(name))
            ((TextView) findViewById(R.id.tv_base_title)).setText(name);
    }

    @Override
    public void onBackPressed() {
        Exist();
    }

    /**
     * The fade-out and the slide-down start together; the finish happens in mHiddenBottom's end
     * callback.
     */
    protected void Exist() {
        if (animaFlag)
            return;

        ValueAnimator colorAnim = ObjectAnimator.ofInt(root_View, "backgroundColor", mContext.getResources().getColor(R.color.half_transparent), mContext.getResources().getColor(R.color.transparent));
        colorAnim.setDuration(350);
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.start();

        ll_view_more.startAnimation(mHiddenBottom);
    }

    private TranslateAnimation mShowBottom;
    private TranslateAnimation mHiddenBottom;// 关闭动画
    private LinearLayout root_View, ll_view_more;
    /**
     * Spacer height in dp, used unless the weight or height extras apply.
     */
    private float defaultTop = 150;

    /**
     * True only between the start and the end of the closing slide.
     */
    private boolean animaFlag;


    protected Activity mContext;
}
