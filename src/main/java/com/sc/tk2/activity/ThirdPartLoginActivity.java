/*
 * Registers an account for a third-party login user from a phone number, with no verification
 * code. The number is checked locally and sent as both the user name and the password. On success
 * the returned login data is saved as the current auto-login user and the screen closes.
 */
package com.sc.tk2.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sc.tk.R;
import com.sc.tk.activity.BaseActivity;
import com.sc.tk.bean.LoginBean;
import com.sc.tk.constants.Constants;
import com.sc.tk.net.HttpUtil;
import com.sc.tk.net.NetUtils;
import com.sc.tk.store.Preferences;
import com.alrovia.tk.util.DialogUtil;
import com.sc.tk.utils.ParseJsonUtils;
import com.sc.tk.utils.Safety;
import com.sc.tk.utils.StringUtils;

/**
 * @description ：第三方登录，设置手机号，没有验证码
 *
 */
public class ThirdPartLoginActivity extends BaseActivity implements View.OnClickListener {
    private ProgressDialog pd;
    /** 手机号，即用户名 */
    private EditText edPhone;
    /** 用户昵称 */
    private String userName;
    private TextView tvName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thirdpart_login);
        tvName = (TextView) findViewById(R.id.tv_name);
        edPhone = (EditText) findViewById(R.id.editTextPhone);
        findViewById(R.id.btnRegist).setOnClickListener(this);
        pd = new ProgressDialog(this);
        pd.setMessage("loadding...");
        pd.setCanceledOnTouchOutside(false);
        // The nickname from the launching intent, later stored as the saved user's name.
        userName = getIntent().getStringExtra("userName");
    }

    @Override
    public void onClick(View v) {
        // 点击了注册按钮
        if (v.getId() == R.id.btnRegist) {
            checkRegista();
        }
    }

    /**
     * 判断输入合法性
     */
    private void checkRegista() {
        // The network is checked first. Validation then requires a non-empty value of exactly 11
        // characters that StringUtils.isPhone accepts.
        if (HttpUtil.checkNet(this)) {
            String username = edPhone.getText().toString();
            if (username == null || username.equals("")) {
                DialogUtil.showToast(this, "手机号不能为空");
            } else {
                if (username.length() != 11 || !StringUtils.isPhone(username)) {
                    DialogUtil.showToast(this, "请填写正确的手机号");
                } else {
                    // The phone number doubles as the password.
                    requestRegitData(username, username);
                }
            }
        } else {
            DialogUtil.showToast(this, "联网失败,请稍后重试");
        }
    }

    /**
     * 请求注册
     */
    private void requestRegitData(String userName, String passWord) {
        pd.show();
        String url = Constants.getRegistUrl(userName, passWord);
        String[] key = { "" };
        String[] value = { "" };
        NetUtils.getData(httpRegistHandler, url, key, value);
    }

    private Handler httpRegistHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A null body counts as a failed request; otherwise parsing the JSON decides success.
            String webContent = NetUtils.getWebContent(msg);
            if (webContent != null) {
                getRegistJsonData(webContent);
            } else {
                pd.cancel();
                DialogUtil.showToast(ThirdPartLoginActivity.this, "注册失败");
            }
        }

    };

    /**
     * 解析Json同 登陆
     */
    private void getRegistJsonData(String webContent) {
        LoginBean bean = ParseJsonUtils.parseRegistson(webContent);
        if (bean != null) {
            bean.setName(userName);
            // Stored as the MD5 of the field's current text, matching the password sent at
            // registration.
            bean.setPassword(Safety.getMD5(edPhone.getText().toString()));// 密码默认密码和手机号码一致
            bean.setState("1");
            bean.setHasLogin(true);
            bean.setAutoLoad("1");
            Preferences.saveUserInfo(this, bean);
            DialogUtil.showToast(this, "注册成功");
            pd.cancel();
            // On success the progress dialog is closed and the activity finishes, returning to the
            // previous screen.
            finish();
        } else {
            pd.cancel();
            DialogUtil.showToast(this, "注册失败,请换一个手机号试试");
        }
    }

}
