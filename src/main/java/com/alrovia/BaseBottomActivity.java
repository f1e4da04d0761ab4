/*
 * Base for bottom-sheet style activities: it sets its own layout, slides the panel up from the
 * bottom and fades the backdrop from transparent to half-transparent over 350 ms. Subclasses fill
 * the panel's list through init_Buttons. Leaving runs the reverse: Exist fades the backdrop out
 * and slides the panel down, and the activity finishes with no window transition only when that
 * slide ends. anima_Flag is raised while the slide-out runs, so further exit requests from back,
 * cancel or backdrop taps are ignored.
 */
package com.alrovia;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alrovia.adapter.BaseJsonArrayAdapter_Lv;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.ToolsUtil;

public class BaseBottomActivity extends BasePermissionActivity {

    private LinearLayout root_View;
    private LinearLayout ll_view_more;
    private boolean anima_Flag;
    private TranslateAnimation mHiddenBottom;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolsUtil.setColor(getWindow(), Color.WHITE);
        // A true "stausBar" extra hides the status bar; when the extra is missing it defaults to
        // false and the window keeps it.
        if (getIntent().getBooleanExtra("stausBar", false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.setContentView(R.layout.activity_bottom_btns);
        mContext = this;
        root_View = (LinearLayout) findViewById(R.id.root_baseView);
        ll_view_more = (LinearLayout) findViewById(R.id.ll_base_more);
        // An empty listener makes the panel consume taps, so a tap inside the panel does not reach
        // root_View, whose listener would close the sheet.
        ll_view_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.tv_base_cancer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Exist();
            }
        });

        // Slide-out animation: Y goes from 0 to 1.0 of the panel's own height, so the panel moves
        // down exactly out of its place.
        mHiddenBottom = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        // 动画事件监听
        mHiddenBottom.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                anima_Flag = true;
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // The activity finishes only after the slide ends. overridePendingTransition(0, 0)
            // suppresses the default close transition, so only this slide and the fade are seen.
            public void onAnimationEnd(Animation animation) {
                anima_Flag = false;
                ll_view_more.setVisibility(View.GONE);
                finish();
                mContext.overridePendingTransition(0, 0);
            }
        });
        mHiddenBottom.setDuration(350);

        // Slide-in animation: the reverse of mHiddenBottom, starting one panel height below and
        // ending in place.
        TranslateAnimation bottomAnina = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        bottomAnina.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The backdrop becomes a close target only once the panel has fully arrived, so a
                // tap during the 350 ms entry does nothing.
                root_View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Exist();
                    }
                });
            }
        });
        bottomAnina.setDuration(350);
        ll_view_more.startAnimation(bottomAnina);
        // ofInt alone would interpolate the packed colour integer as a plain number; the
        // ArgbEvaluator set below blends each channel instead.
        ValueAnimator anim = ObjectAnimator.ofInt(root_View,
                "backgroundColor",
                new int[]{mContext.getResources().getColor(R.color.transparent), mContext.getResources().getColor(R.color.half_transparent)});
        anim.setDuration(350);
        anim.setEvaluator(new ArgbEvaluator());//设置渐变，这个不设置的话可能没有效果，加上就OK
        anim.start();
    }

    @Override
    public void onBackPressed() {
        Exist();
    }


    /**
     * Must be called after this class's onCreate, because the list is looked up in the content
     * view set there.
     */
    protected void init_Buttons(BaseJsonArrayAdapter_Lv adapter) {
        ListView lv_btns = (ListView) findViewById(R.id.lv_btns);
        lv_btns.setAdapter(adapter);
    }

    /**
     * Calls made while the slide-out is running are ignored, because the flag is raised on its
     * start and cleared on its end. The backdrop fade and the panel slide both last 350 ms, so
     * they finish together.
     */
    protected void Exist() {
        if (!anima_Flag) {
            ValueAnimator anim = ObjectAnimator.ofInt(root_View,
                    "backgroundColor",
                    new int[]{mContext.getResources().getColor(R.color.half_transparent), mContext.getResources().getColor(R.color.transparent)});
            anim.setDuration(350);
            anim.setEvaluator(new ArgbEvaluator());//设置渐变，这个不设置的话可能没有效果，加上就OK
            anim.start();
            ll_view_more.startAnimation(mHiddenBottom);
        }
    }
}
