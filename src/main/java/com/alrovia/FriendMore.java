/*
 * Shows a settings screen for one friend, who is passed in the Intent as a FriendBean. The screen
 * has a locally stored remark, a blacklist switch, a delete-friend button and a report link. The
 * remark is edited in UpdateDataActivity and saved through SharedUtil when that screen returns its
 * result. The blacklist switch only records a target state in endBlack. blackUser sends the
 * matching server request when the user leaves through the back key or the top bar, and the remark
 * text is handed back to the caller as the activity result. After a server change succeeds,
 * getFriends rewrites the cached friend list that onCreate reads to decide what to show.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.bean.FriendBean;
import com.alrovia.hudong.Report;
import com.alrovia.hudong.UpdateDataActivity;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.Request_Result_Code;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.SwitchButtonNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FriendMore extends BasePermissionActivity implements View.OnClickListener {
    Activity mContext;
    Handler handler;
    private RelativeLayout rl_remark;
    private TextView tv_remark;
    private SwitchButtonNew wiperSwitch1;
    /**
     * startBlack holds the switch state when the screen opens, and endBlack holds the state last
     * chosen. endBlack stays empty until the switch listener fires, which lets blackUser tell an
     * untouched switch from a changed one.
     */
    private String startBlack = "1", endBlack = "";
    MyProgressDialog pd;
    private FriendBean fbean;
    private TextView tv_delete_friend;
    private TextView tv_report;
    LinearLayout ll_black, ll_more_remark, ll_more_group;
    private TextView tv_more_delete;
    GroupDialog alert;
    private TextView topTitle;
    ImageView topLeft;
    int f = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The remark is stored per pair of current user id and friend id, the same key that
        // onCreate and the remark click read. A null data Intent makes getStringExtra throw; the
        // catch absorbs it, so the old text stays on screen.
        if (requestCode == Request_Result_Code.REQUEST_CODE_REMARK && resultCode == Activity.RESULT_OK) {
            try {
                SharedUtil.setRemark(mContext, SharedUtil.getFriendId(mContext), fbean.getId(), data.getStringExtra("content"));
                tv_remark.setText(data.getStringExtra("content"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        // blackUser runs before finish so that a pending switch change is still sent while the
        // screen closes. Its requests go on the shared Volley queue and may complete after this
        // activity is gone.
        blackUser();
        Intent intent = new Intent();
        intent.putExtra("content", tv_remark.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        pd = new MyProgressDialog(mContext);
        handler = new Handler(mContext.getMainLooper());

        // Every later step calls fbean.getId(), so the "friendbean" extra must be present.
        fbean = (FriendBean) this.getIntent().getSerializableExtra("friendbean");
        setContentView(R.layout.friend_more);
        View narmalView = findViewById(R.id.top_view);
        topTitle = (TextView) narmalView.findViewById(R.id.top_title);
        topTitle.setText("更多");
        // The top bar's back action repeats onBackPressed, so both ways out send the blacklist
        // change and return the remark.
        ToolsUtil.exDo(this, narmalView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blackUser();
                Intent intent = new Intent();
                intent.putExtra("content", tv_remark.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        tv_remark = (TextView) findViewById(R.id.tv_remark);
        tv_remark.setText(SharedUtil.getRemark(mContext, SharedUtil.getFriendId(mContext), fbean.getId()));
        rl_remark = (RelativeLayout) findViewById(R.id.rl_remark);
        rl_remark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, UpdateDataActivity.class);
                intent.putExtra("title", "设置备注");
                // The stored remark, not the on-screen text, is passed as the starting content.
                // The reply arrives in onActivityResult under REQUEST_CODE_REMARK.
                intent.putExtra("content", SharedUtil.getRemark(mContext, SharedUtil.getFriendId(mContext), fbean.getId()));
                intent.putExtra("hint", "设置备注");
                intent.putExtra("LEFT_TITLE", "返回");
                mContext.startActivityForResult(intent, Request_Result_Code.REQUEST_CODE_REMARK);
            }
        });
        wiperSwitch1 = (SwitchButtonNew) findViewById(R.id.wiperSwitch1);
        wiperSwitch1.setOnCheckedChangeListener(new SwitchButtonNew.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButtonNew wiperSwitch, boolean isChecked) {
                // This only records the choice, with checked as "1" and unchecked as "0"; nothing
                // is sent until blackUser runs.
                if (isChecked)
                    endBlack = "1";
                else
                    endBlack = "0";
            }
        });
        tv_delete_friend = (TextView) findViewById(R.id.tv_delete_friend);
        // Reads the friend list JSON cached under "GetFriends,<userId>", the same key that
        // getFriends writes after each refresh.
        ArrayList<FriendBean> friends = ParserJson.getFriendsByIdParser(SharedUtil.getLocalJson(mContext, URL.GetFriends + "," + SharedUtil.getFriendId(mContext)));
        // Delete is offered only when the person is in the cached list and is not blacklisted
        // there. People not in the list and blacklisted friends get no delete button.
        if (ParserJson.checkFriend(fbean.getId(), friends)) {
            if (ParserJson.checkBlack(fbean.getId(), friends))// 是这个人的黑名单，隐藏删除好友按钮
            {
                // Marks the starting state as "0" and clicks the switch in code so its visible
                // state matches. performClick also fires the listener, which sets endBlack from
                // the switch's new checked state.
                startBlack = "0";
                wiperSwitch1.performClick();
                tv_delete_friend.setVisibility(View.GONE);
            } else
                tv_delete_friend.setVisibility(View.VISIBLE);
        } else tv_delete_friend.setVisibility(View.GONE);
        tv_delete_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 4 turns the dialog into a delete-friend confirmation that names the friend.
                // Both of its buttons report back through this listener, which tells them apart by
                // view id.
                alert = new GroupDialog(mContext, R.style.ChargeDialog, 4, fbean.getName(), new GroupDialog.GroupDialogListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.rl_cancer) {
                            alert.dismiss();
                        }
                        if (v.getId() == R.id.rl_sure) {
                            // A progress dialog is shown only when none is already on screen, so
                            // repeated taps during the request do not stack dialogs.
                            if (!pd.isShowing()) pd = pd.show(mContext, "正在删除好友...", true, null);
                            Map<String, String> params = new HashMap<String, String>();
                            String userID = SharedUtil.getFriendId(mContext);
                            // The token is an MD5 digest of the action name, user id, friend id
                            // and salt, joined by underscores. For user 12 and friend 34 the input
                            // is "RemoveFriend_12_34_" followed by the salt. The token travels
                            // next to the plain ids.
                            String md5 = MD5Util.md5To32("RemoveFriend_" + userID + "_" + fbean.getId() + "_" + "YOUR_TOKEN_SALT");
                            params.put("userID", userID);
                            params.put("friendID", fbean.getId());
                            params.put("token", md5);
                            PostResquest.LogURL("", URL.RemoveFriend, params, "删除好友");
                            SCApplication.mQueue.add(new PostResquest(params, 1, URL.RemoveFriend, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    pd.dismiss();
                                    response = NetUtil.JSONTokener(response);
                                    // result[0] holds the status and result[1] the server message.
                                    // A status of "1" means success. For {"0","not friends"} the
                                    // toast shows a newline and then "not friends!". Any other
                                    // status shows a generic system error.
                                    String[] result = ParserJson.getCreateGroupResult(response);
                                    if (result != null) {
                                        String str = "";
                                        if (result[0].equals("1")) {
                                            alert.dismiss();
                                            DialogUtil.showToast(mContext, "好友已删除！");
                                            tv_delete_friend.setVisibility(View.GONE);
                                            // Refreshes the cache so that checkFriend no longer
                                            // finds this person the next time the screen opens.
                                            getFriends();

                                        } else {
                                            if (result[0].equals("0")) str = "\n" + result[1] + "!";
                                            else str = "\n系统错误!";
                                            DialogUtil.showToast(mContext, str);
                                        }

                                    } else PostResquest.showError(mContext);
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    PostResquest.showError(mContext);
                                    pd.dismiss();
                                }
                            }));
                        }
                    }
                });
                alert.show();
            }
        });
        tv_report = (TextView) findViewById(R.id.tv_report);
        tv_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, Report.class);
                intent.putExtra("friendbean", fbean);
                intent.putExtra("userID", SharedUtil.getFriendId(mContext));
                intent.putExtra("LEFT_TITLE", "返回");
                startActivity(intent);
            }
        });

    }

    private void blackUser() {
        // Nothing is sent when the switch was never touched or ended where it started. For
        // example, startBlack "1" with endBlack "1" after toggling off and back on sends nothing.
        if (endBlack.equals("") || endBlack.equals(startBlack)) return;
        // "0" posts BlackFriend and "1" posts RemoveFriend. Both use the same user id, friend id
        // and token layout. Both refresh the cache on any non-empty parsed result, whatever its
        // status.
        if (endBlack.equals("0")) {
            Map<String, String> params = new HashMap<String, String>();
            String userID = SharedUtil.getFriendId(mContext);
            String friendID = fbean.getId();
            String md5 = MD5Util.md5To32("BlackFriend_" + userID + "_" + friendID + "_" + "YOUR_TOKEN_SALT");
            params.put("userID", userID);
            params.put("friendID", friendID);
            params.put("token", md5);
            PostResquest.LogURL("", URL.BlackFriend, params, "屏蔽此人");
            SCApplication.mQueue.add(new PostResquest(params, 1, URL.BlackFriend, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    response = NetUtil.JSONTokener(response);
                    String[] result = ParserJson.getCreateGroupResult(response);
                    if (result != null && result.length > 0) getFriends();// 刷新好友列表

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failure only shows the shared network error; the switch keeps the state
                    // the user chose.
                    PostResquest.showError(mContext);
                }
            }));
        } else if (endBlack.equals("1")) {
            Map<String, String> params = new HashMap<String, String>();
            String userID = SharedUtil.getFriendId(mContext);
            String md5 = MD5Util.md5To32("RemoveFriend_" + userID + "_" + fbean.getId() + "_" + "YOUR_TOKEN_SALT");
            params.put("userID", userID);
            params.put("friendID", fbean.getId());
            params.put("token", md5);
            PostResquest.LogURL("", URL.RemoveFriend, params, "删除黑名单");
            SCApplication.mQueue.add(new PostResquest(params, 1, URL.RemoveFriend, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    pd.dismiss();
                    response = NetUtil.JSONTokener(response);
                    String[] result = ParserJson.getCreateGroupResult(response);
                    if (result != null && result.length > 0) getFriends();// 刷新好友列表

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    PostResquest.showError(mContext);
                }
            }));
        }
    }

    /**
     * Posts the user's id, stored longitude and latitude, and a token built from "GetFriends_",
     * the id and the salt. On status "1" it stores the whole response under the key onCreate
     * reads. No error listener is given, so a failed refresh leaves the old cache in place.
     */
    private void getFriends() {
        Map<String, String> params = new HashMap<String, String>();
        final String userID = SharedUtil.getFriendId(mContext);
        String md5 = MD5Util.md5To32("GetFriends_" + userID + "_" + "YOUR_TOKEN_SALT");
        params.put("userID", userID);
        params.put("longitude", SharedUtil.getLongitude(mContext));
        params.put("latitude", SharedUtil.getLatitude(mContext));
        params.put("token", md5);
        PostResquest.LogURL("", URL.GetFriends, params, "查询好友");
        SCApplication.mQueue.add(new PostResquest(params, 1, URL.GetFriends, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                response = NetUtil.JSONTokener(response);
                String[] result = ParserJson.getCreateGroupResult(response);
                if (result != null && result.length > 0) {
                    if (result[0].equals("1")) SharedUtil.setLocalJson(mContext, URL.GetFriends + "," + userID, response);
                }
            }
        }, null));
    }

    @Override
    public void onClick(View v) {
    }
}
