/*
 * Shows a single VideoFragment inside the pay layout under a white window color. onCreate inflates
 * paylayout and puts a new VideoFragment in realtabcontent.
 */
package com.alrovia;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.alrovia.util.ToolsUtil;

/**
 * 视频页面，承载 VideoFragment
 */
public class VideoActivity extends FragmentActivity
{
    private VideoFragment videoFragment;
    Activity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ToolsUtil.setColor(getWindow(), Color.WHITE);
        setContentView(R.layout.paylayout);
        mContext = this;

        FragmentManager supportFragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = supportFragmentManager
                .beginTransaction();

        videoFragment = new VideoFragment();
        transaction.replace(R.id.realtabcontent, videoFragment);

        // commitAllowingStateLoss does not throw if the activity state was already saved, but the
        // transaction may then be lost when the activity is restored.
        transaction.commitAllowingStateLoss();
        transaction.show(videoFragment);
        // INVISIBLE hides the top bar but keeps its space in the layout, unlike GONE.
        findViewById(R.id.pay_top_view).setVisibility(View.INVISIBLE);
    }
}
