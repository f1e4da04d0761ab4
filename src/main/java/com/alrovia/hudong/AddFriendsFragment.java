/*
 * Shows the add-friend screen and sends the user on to one of two result screens stacked in the
 * realtabcontent_addfriends container. Tapping the entry row opens AddFromListFragment, but only
 * when a friend id is stored. Pressing search or Enter in the field checks the typed id, shows the
 * progress dialog and starts a worker thread. That thread signs and sends the lookup, parses one
 * FriendBean and returns to the UI thread to push a FriendListFragment. The fields view, mContext
 * and pd are shared between the click handler, the key handler and that worker thread.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrovia.tk.util.DialogUtil;
import com.alrovia.BaseFragment;
import com.alrovia.FriendListFragment;
import com.alrovia.R;
import com.alrovia.bean.FriendBean;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;

/**
 * 添加好友类
 */
public class AddFriendsFragment extends BaseFragment implements OnClickListener, OnKeyListener {

    /**
     * Inflated root view; it is also a click target, so a tap outside the inputs hides the
     * keyboard.
     */
    private View view;
    private LinearLayout llayout_addfriends;
    private Activity mContext;
    private EditText addfriends_edt_search;
    /**
     * Progress dialog for the lookup; it is reassigned to whatever pd.show returns.
     */
    private MyProgressDialog pd;
    private TextView topTitle;
    private ImageView topLeft;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.add_friends, container, false);
        // Registers the root view so onClick's v == view branch can close the soft keyboard.
        view.setOnClickListener(this);

        // The progress dialog needs this activity, and the worker thread uses it again later for
        // prefs, toasts and runOnUiThread.
        mContext = getActivity();
        pd = new MyProgressDialog(mContext);

        View topView = view.findViewById(R.id.top_view);
        topTitle = (TextView) topView.findViewById(R.id.top_title);
        topTitle.setText("添加好友");
        topLeft = (ImageView) topView.findViewById(R.id.top_left);
        topLeft.setVisibility(View.VISIBLE);
        topLeft.setOnClickListener(this);

        // Must run after inflation because initViews looks its widgets up in view.
        initViews();
        setViews();
        return view;
    }

    private void setViews() {

    }

    private void initViews() {
        llayout_addfriends = (LinearLayout) view.findViewById(R.id.llayout_addfriends);
        llayout_addfriends.setOnClickListener(this);

        addfriends_edt_search = (EditText) view.findViewById(R.id.addfriends_edt_search);
        addfriends_edt_search.setOnKeyListener(this);
    }

    @Override
    public void onClick(View v) {
        // Handlers are matched by object identity against the stored widgets, not by view id.
        if (v == topLeft) {
            ToolsUtil.hideSoftKeyboard(mContext, view);
            onFragmentBackPressed();
        } else if (v == llayout_addfriends) {
            // A null stored friend id is treated as not logged in, and nothing is opened.
            if (SharedUtil.getFriendId(mContext) == null) {
                DialogUtil.showToast(mContext, "您还没有登录账号，无法添加好友");
            } else {
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                AddFromListFragment alist = new AddFromListFragment();
                ft.add(R.id.realtabcontent_addfriends, alist);
                // Adding to the back stack lets Back pop the overlay and show this screen again.
                ft.addToBackStack(null);
                ft.commit();
            }
        } else if (v == view) {
            ToolsUtil.hideSoftKeyboard(mContext, view);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Accepts a keyCode equal to the search or done action constant, or an Enter event. Enter
        // counts only on ACTION_DOWN, so one press triggers one lookup rather than two.
        if (keyCode == EditorInfo.IME_ACTION_SEARCH || keyCode == EditorInfo.IME_ACTION_DONE || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
            ToolsUtil.hideSoftKeyboard(mContext, view);
            // Checks run in order: empty text, then no login, then the user's own id, for example
            // "1001" typed while logged in as "1001".
            if (addfriends_edt_search.getText().toString().equals("")) {
                DialogUtil.showToast(mContext, "学友号不能为空");
            } else if (SharedUtil.getFriendId(mContext) == null) {
                DialogUtil.showToast(mContext, "您还没有登录账号，无法添加好友");
            } else if (SharedUtil.getFriendId(mContext).equals(addfriends_edt_search.getText().toString())) {
                DialogUtil.showToast(mContext, "不能加自己为好友");
            } else {
                // Avoids stacking a second dialog when Enter is pressed again during a lookup.
                if (!pd.isShowing()) {
                    pd = pd.show(mContext, "正在查询好友...", true, null);
                }
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Signature is the 32-character MD5 of "GetBase_", the stored id and a
                        // fixed suffix joined together.
                        String sign = MD5Util.md5To32("GetBase_" + SharedUtil.getFriendId(mContext) + "_SIGN_SALT_PLACEHOLDER");
                        String search_results = NetUtil.getUserBase(mContext, SharedUtil.getFriendId(mContext), addfriends_edt_search.getText().toString(), SharedUtil.getLongitude(mContext),
                                SharedUtil.getLatitude(mContext), sign);

                        // A reply counts as a hit only if it is non-null and contains "userBase"
                        // after index 0. If parsing then returns null, no result screen and no
                        // toast appear.
                        if (search_results != null && search_results.indexOf("userBase") > 0) {
                            final FriendBean bean = ParserJson.getBaseDetail(search_results);
                            if (bean != null) {
                                // Wrapped in a one-element list because FriendListFragment takes a
                                // list.
                                final ArrayList<FriendBean> list = new ArrayList<FriendBean>();
                                list.add(bean);

                                // Fragment transactions are committed on the UI thread, not on
                                // this worker thread.
                                mContext.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        FragmentManager fm = getFragmentManager();
                                        FragmentTransaction ft = fm.beginTransaction();
                                        FriendListFragment flist = new FriendListFragment(list, "添加好友");
                                        ft.add(R.id.realtabcontent_addfriends, flist);
                                        ft.addToBackStack(null);
                                        ft.commit();
                                    }
                                });
                            }
                        } else {
                            DialogUtil.showToast(mContext, "未找到该用户");
                        }

                        // Runs after every outcome, so the dialog is closed whether the user was
                        // found, not found or failed to parse.
                        mContext.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (pd.isShowing()) {
                                    pd.dismiss();
                                }
                            }
                        });
                    }
                }).start();
            }
            // Consumes the matched key so the EditText does not also handle it; other keys return
            // false and pass through.
            return true;
        }
        return false;
    }
}
