/*
 * Sets the transfer layout and then finishes at once, so this activity closes as soon as it is
 * created.
 */
package com.alrovia;

import android.os.Bundle;

import com.alrovia.permisson.BasePermissionActivity;

/**
 * 空页面，设置布局后立即关闭
 */
public class EmptyActivity extends BasePermissionActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_plug);
        finish();
    }
}
