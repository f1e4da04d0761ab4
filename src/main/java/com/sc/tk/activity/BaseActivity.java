/*
 * Base activity that inherits swipe-to-go-back behaviour from SwipeBackActivity and adds a helper
 * for a short toast, centred vertically, drawn from a custom layout.
 */
package com.sc.tk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sc.tk.R;
import com.sc.tk2.slidingbacklayout.SwipeBackActivity;

/**
 * 基类
 *
 */
public class BaseActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 自定义toast弹框
     */
    public void showToast(Context context,String toastCon) {
        LayoutInflater inflater = getLayoutInflater();
        // If no view with this id is in the activity's current content, the parent is null and
        // inflate returns the new toast view unattached. If one is found, inflate attaches to it
        // and returns that parent instead.
        View layout = inflater.inflate(R.layout.toast,
                (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.toast_tv);
        text.setText(toastCon);

        // The toast is built on the passed context rather than this activity, with the inflated
        // view and short duration.
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
