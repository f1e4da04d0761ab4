/*
 * Lets the user choose one of three offline-data download strategies and stores it through
 * SharedUtil as 0, 1 or 2. onCreate wires the title, the back arrow and the radio group, then
 * reads the stored strategy and clicks the matching button. That click runs onCheckedChanged,
 * which shows the one marker icon for the checked button and writes the same number back. The
 * listener and the icons must be set up before that click, or no icon would appear on open.
 */
package com.alrovia;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.SharedUtil;

public class AutoDownloadSettingActivity extends BasePermissionActivity implements RadioGroup.OnCheckedChangeListener {

    private final String TAG = getClass().getSimpleName();

    private ImageView icon_0, icon_1, icon_2;
    private RadioButton rb_download_wifi, rb_download_wifi_4G, rb_download_never;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_download_setting);
        TextView top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText("离线数据自动下载");

        ImageView ll_btn_left = (ImageView) findViewById(R.id.iv_top_left);
        ll_btn_left.setVisibility(View.VISIBLE);
        ll_btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RadioGroup rg_download_setting = (RadioGroup) findViewById(R.id.rg_download_setting);
        rg_download_setting.setOnCheckedChangeListener(this);
        // The icons are looked up before the switch below because the click it performs runs
        // onCheckedChanged, which touches all three of them.
        icon_0 = (ImageView) findViewById(R.id.icon_0);
        icon_1 = (ImageView) findViewById(R.id.icon_1);
        icon_2 = (ImageView) findViewById(R.id.icon_2);

        rb_download_wifi = findViewById(R.id.rb_download_wifi);
        rb_download_wifi_4G = findViewById(R.id.rb_download_wifi_4G);
        rb_download_never = findViewById(R.id.rb_download_never);
        // performClick checks the button, so the group calls onCheckedChanged, which draws the
        // icon and rewrites the stored value. A stored value other than 0, 1 or 2 leaves no button
        // checked and the icons as the layout sets them.
        switch (SharedUtil.getDownloadStrategy(this)) {
            case 0:
                rb_download_wifi.performClick();
                break;

            case 1:
                rb_download_wifi_4G.performClick();
                break;
            case 2:
                rb_download_never.performClick();
                break;

        }
    }

    //选择下载网络状态
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // All three icons are hidden first so at most one stays visible. For example, moving from
        // the Wi-Fi button to "never" hides icon_0, shows icon_2 and stores 2.
        icon_0.setVisibility(View.INVISIBLE);
        icon_1.setVisibility(View.INVISIBLE);
        icon_2.setVisibility(View.INVISIBLE);
        switch (checkedId) {
            case R.id.rb_download_wifi:
                icon_0.setVisibility(View.VISIBLE);
                SharedUtil.setDownloadStrategy(this, 0);
                break;

            case R.id.rb_download_wifi_4G:
                icon_1.setVisibility(View.VISIBLE);
                SharedUtil.setDownloadStrategy(this, 1);
                break;

            case R.id.rb_download_never:
                icon_2.setVisibility(View.VISIBLE);
                SharedUtil.setDownloadStrategy(this, 2);
                break;
        }
    }
}
