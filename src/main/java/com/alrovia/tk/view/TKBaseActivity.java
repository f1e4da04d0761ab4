/*
 * Abstract activity base for these screens, inheriting from BasePermissionActivity and adding no
 * behavior of its own.
 */
package com.alrovia.tk.view;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.alrovia.permisson.BasePermissionActivity;

public abstract class TKBaseActivity extends BasePermissionActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
