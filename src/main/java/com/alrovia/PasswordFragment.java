/*
 * Lets a signed-in user change their password and offers a link to the password-recovery page.
 * Input is validated on the UI thread before a background thread posts the friend id with the old
 * and new passwords. The JSON reply is parsed into a status code and message. A ContentObserver on
 * Config.newPassword closes the page whenever that URI changes, and it is unregistered in
 * onDestroyView.
 */
package com.alrovia;

import android.app.Activity;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovia.tk.util.DialogUtil;
import com.alrovia.Config.Config;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.view.MyProgressDialog;

public class PasswordFragment extends BaseFragment implements View.OnClickListener {
    private Activity mContext;
    private View view;
    private ImageView topLeft;
    private TextView sure;
    private TextView topTitle;
    private EditText ed_new_password, ed_new_password2, ed_old_password;
    private TextView tv_forget_password;
    private MyProgressDialog pd;
    /**
     * Kept as a field so onDestroyView can unregister exactly this instance.
     */
    private MyObserver mNewPasswordObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.password, container, false);
        // Clicks on the root view reach onClick but match no branch, so they do nothing.
        view.setOnClickListener(this);
        // Assigned here, not in onCreate; the worker thread and onDestroyView both rely on it.
        mContext = this.getActivity();
        pd = new MyProgressDialog(mContext);
        View topView = view.findViewById(R.id.top_view);
        topTitle = (TextView) topView.findViewById(R.id.top_title);
        topTitle.setText("修改密码");
        topLeft = (ImageView) topView.findViewById(R.id.top_left);
        topLeft.setVisibility(View.VISIBLE);
        topLeft.setOnClickListener(this);
        initViews();
        setViews();
        registerContentObservers();
        return view;
    }

    private void registerContentObservers() {
        // 密码变更时关闭当前页面
        mNewPasswordObserver = new MyObserver(new Handler());
        // notifyForDescendants is true, so a change to Config.newPassword or any URI beneath it
        // closes this page.
        getActivity().getContentResolver().registerContentObserver(Config.newPassword, true,
                mNewPasswordObserver);
    }

    @Override
    public void onDestroyView() {
        // The null check plus reset keep a second onDestroyView call from unregistering twice.
        if (mNewPasswordObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mNewPasswordObserver);
            mNewPasswordObserver = null;
        }
        super.onDestroyView();
    }

    private void setViews() {
    }

    private void initViews() {
        tv_forget_password = (TextView) view.findViewById(R.id.tv_forget_password);
        tv_forget_password.setOnClickListener(this);
        ed_new_password = (EditText) view.findViewById(R.id.ed_new_password);
        ed_new_password2 = (EditText) view.findViewById(R.id.ed_new_password2);
        ed_old_password = (EditText) view.findViewById(R.id.ed_old_password);
        sure = (TextView) view.findViewById(R.id.sure);
        sure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == topLeft) {
            // 结束当前fragment
            onFragmentBackPressed();
        } else if (v == tv_forget_password) {
            // 添加下一个fragment
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // The recovery page is added on top rather than replacing this one; the back-stack
            // entry lets Back remove it.
            ft.add(R.id.realtabcontent_password, new PasswordgetBackFragment());
            ft.addToBackStack(null);
            ft.commit();
        } else if (v == sure) {
            final String pwd = ed_new_password.getText().toString();
            final String pwd2 = ed_new_password2.getText().toString();
            final String pwd_old = ed_old_password.getText().toString();
            // Checks run in order: old password present, new entries equal, then length. Old "abc"
            // with both new entries "12345" passes the first two and fails the length test.
            if (pwd_old.equals("")) {
                DialogUtil.showToast(mContext, "请输入原密码");
                return;
            }
            if (!pwd.equals(pwd2)) {
                DialogUtil.showToast(mContext, "两次新密码输入不一致");
                return;
            }
            // Accepted lengths run from 6 to 20 inclusive.
            if (pwd.length() > 20 || pwd.length() < 6 || pwd2.length() > 20 || pwd2.length() < 6) {
                DialogUtil.showToast(mContext, "新密码格式错误");
                return;
            }
            final String userID = SharedUtil.getFriendId(mContext);
            // Shows the dialog only when it is not already visible, and keeps the dialog returned
            // by show.
            if (!pd.isShowing()) {
                pd = pd.show(mContext, "正在提交新密码", true, null);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String json = NetUtil.UpdatePassword(mContext, userID, pwd_old, pwd);
                    if (json != null) {
                        // The reply must contain "result" after its first character. A null reply
                        // or no match skips every toast, but the dialog is still dismissed below.
                        if (json.indexOf("result") > 0) {
                            String[] result = ParserJson.getCreateGroupResult(json);
                            // Code "1" means success and closes the page on the UI thread; "0"
                            // shows the server's message from result[1]; any other code shows a
                            // generic failure.
                            if (result[0].equals("1")) {
                                DialogUtil.showToast(mContext, "密码修改成功");
                                mContext.runOnUiThread(new Runnable() {
                                    public void run() {
                                        onFragmentBackPressed();
                                    }
                                });
                            } else if (result[0].equals("0")) {
                                DialogUtil.showToast(mContext, result[1]);
                            } else {
                                DialogUtil.showToast(mContext, "密码修改失败");
                            }
                        }
                    }
                    // Reached for every outcome, so the progress dialog never stays up.
                    mContext.runOnUiThread(new Runnable() {
                        public void run() {
                            if (pd.isShowing())
                                pd.dismiss();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Created with a Handler made on the main thread, so onChange runs there and can pop the
     * fragment directly.
     */
    class MyObserver extends ContentObserver {

        public MyObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            onFragmentBackPressed();
        }
    }

}
