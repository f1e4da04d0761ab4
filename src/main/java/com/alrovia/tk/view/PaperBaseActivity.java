/*
 * Abstract activity base that adds to TKBaseActivity a setPresenter method each subclass must
 * implement.
 */
package com.alrovia.tk.view;

import android.os.Bundle;
import android.support.annotation.Nullable;

public abstract class PaperBaseActivity extends TKBaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    public abstract void setPresenter();
}
