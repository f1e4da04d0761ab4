/*
 * Base fragment that keeps one inflated view across view recreations. onCreateView inflates the
 * subclass layout and runs initViews only the first time, then runs setViews on every call. Back
 * presses forwarded through FragmentListener show an exit dialog inside MainActivity or finish
 * PayActivity. Subclasses can register content observers per type string, and onDestroy
 * unregisters them. Setup errors are printed and swallowed, not thrown.
 */
package com.alrovia;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrovia.listener.ChangeListener;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.util.BaseObserver;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.NewProgressDialog;

import java.util.ArrayList;

/**
 * The abstract hooks are package-private, so subclasses must live in com.alrovia.
 */
public abstract class BaseFragment_v2 extends Fragment implements FragmentListener {

    protected FragmentActivity mContext;
    protected View view;
    protected NewProgressDialog pd;
    protected int screenWidth;
    protected Dialog alert;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If anything here throws, the error is only printed, and pd or screenWidth may be left
        // null or 0 for subclasses.
        try {
            mContext = getActivity();
            pd = new NewProgressDialog(mContext);
            screenWidth = ToolsUtil.getScreenPixels(mContext)[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // view is kept in a field, so when the fragment's view is recreated the same view is
            // returned and initViews is not run again.
            if (view == null) {
                view = inflater.inflate(setViewLayout(), container, false);
                // An empty click listener makes the root consume taps, so they do not fall through
                // to views behind the fragment.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                initViews();
            }
            setViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If inflation threw, view is still null here and the fragment shows no view.
        return view;
    }

    abstract int setViewLayout();

    abstract void initViews();

    abstract void setViews();

    public void showExit() {
        try {
            // The listeners read the alert field, which is assigned when showAlert returns, before
            // any button can be pressed.
            alert = DialogUtil.showAlert(mContext, "温馨提示", "是否退出圣才?", "退出", "取消", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    mContext.finish();
                    if (mContext instanceof MainActivity) {
                        MainActivity.isLegal = true;
                    }
                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFragmentResult(Bundle bundle) {

    }

    @Override
    public void onFragmentBackPressed() {
        // For any other host this base ignores the press unless a subclass overrides it.
        if (mContext instanceof MainActivity) {
            showExit();
        } else if (mContext instanceof PayActivity) {
            mContext.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Null means no observers are registered; bindContentObserver fills the list and onDestroy
     * empties it.
     */
    private ArrayList<BaseObserver> observerList = null;
    private ChangeListener change;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each unregister has its own try, so one failure does not stop the rest. The list is
        // nulled afterwards, so a second pass does nothing.
        if (observerList != null) {
            BaseObserver myObserver = null;
            for (int i = 0; i < observerList.size(); i++) {
                myObserver = observerList.get(i);
                try {
                    if (mContext != null && myObserver != null) {
                        mContext.getContentResolver().unregisterContentObserver(myObserver);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            observerList = null;
        }
    }

    /**
     * 绑定观察者
     */
    protected void bindContentObserver(ChangeListener change, String... types) {
        // Needs mContext, which is set in onCreate, and a Looper on the calling thread for new
        // Handler(). Each type string gets its own observer on MyContentProvider.getUri(type),
        // with notifications for descendant URIs enabled (true), and all of them share one
        // ChangeListener. An empty types array registers nothing.
        this.change = change;
        observerList = new ArrayList<BaseObserver>();
        for (int i = 0; i < types.length; i++) {
            BaseObserver observer = new BaseObserver(types[i], this.change, new Handler());
            mContext.getContentResolver().registerContentObserver(MyContentProvider.getUri(types[i]), true, observer);
            observerList.add(observer);
        }
    }
}
