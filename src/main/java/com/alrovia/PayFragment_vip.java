/*
 * Shows the membership purchase screen: a horizontal list of plans, the user's avatar and name,
 * the current expiry text and the price of the chosen plan. Cached plan JSON fills the list first.
 * A server fetch then replaces it, and after that the membership status and balance are refreshed.
 * Tapping a payment button first requires the agreement box. If no order exists yet for the
 * selected plan, one is created and the same button is clicked again in code, so the chosen route
 * (balance, aliPay or wxPay) runs against that order. The inner adapter holds the selected plan,
 * which both pricing and ordering read.
 */
package com.alrovia;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.adapter.BaseJonsArrayAdapter_Rv;
import com.alrovia.adapter.MyLinearLayoutManager;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.OrderBean;
import com.alrovia.util.ClickCallback;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TextSpanUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用描述：vip充值界面
 */
public class PayFragment_vip extends BasePayFragment {
    private View rl_vip_user;
    private TextView tv_endTime;
    /**
     * Owns the selected plan in its temp field; isNeedOrder, initOrder and reSetVipInfo all read
     * the current selection through it.
     */
    private VIPAdapter vipAdapter;
    protected ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Display options used only for the avatar: the placeholder drawable covers loading, an empty
     * URI and failure, and images are cached on disk but not in memory.
     */
    private DisplayImageOptions options3;
    /**
     * Id of the plan that the current order was created for; it is set only after initOrder
     * succeeds and is compared with the selection to decide whether a new order is needed.
     */
    private String orderId;
    private CheckBox cb_select_agree;

    /**
     * Sets payType to 1 and keeps isVipOut, which decides whether an already active membership
     * closes this screen once the status request answers.
     */
    @SuppressLint("ValidFragment")
    public PayFragment_vip(BookBean bookBean, boolean isVipOut, PayListener listener) {
        this.bookBean = bookBean;
        mPayListener = listener;
        payType = 1;
        this.isVipOut = isVipOut;
        options3 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.iv_unlogin)
                .showImageForEmptyUri(R.drawable.iv_unlogin)
                .showImageOnFail(R.drawable.iv_unlogin)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)//设置图片以如何的编码方式显示
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    /**
     * Empty constructor for framework re-creation; it sets none of the fields that the argument
     * constructor fills.
     */
    public PayFragment_vip() {
    }


    @Override
    protected int setViewLayout_P() {
        return R.layout.pay_layout_vip;
    }

    @Override
    protected void initViews_P() {
        rl_vip_user = view.findViewById(R.id.rl_vip_user);
        tv_endTime = (TextView) view.findViewById(R.id.tv_endTime);
        cb_select_agree = (CheckBox) view.findViewById(R.id.cb_select_agree);
        // The agreement starts accepted; each pay button checks this box before doing anything
        // else.
        cb_select_agree.setChecked(true);
    }

    @Override
    protected void setViews_P() {
        ll_kefu_choose.setVisibility(View.VISIBLE);
        ToolsUtil.setYearVipName(mContext, view.findViewById(R.id.ll_vip_info));
        view.findViewById(R.id.tv_vip_help).setOnClickListener(this);

        // Seeds the list from the JSON last cached for the plan-config request, so plans appear
        // before initData's fetch replaces them; if this yields null, the adapter substitutes an
        // empty array.
        JSONArray data = JsonUtil.getJsonArray(SharedUtil.getLocalJson(mContext, URL.GetVipListConf), "list");
        vipAdapter = new VIPAdapter(data);
        RecyclerView rvVip = (RecyclerView) view.findViewById(R.id.rv_vip);
        LinearLayoutManager layoutManager = new MyLinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvVip.setLayoutManager(layoutManager);
        rvVip.setAdapter(vipAdapter);

        TextView tvAgreement = (TextView) view.findViewById(R.id.tv_agreement);
        tvAgreement.setText("学海" + ToolsUtil.getYearVipName(mContext) + "服务条款");
        tvAgreement.setOnClickListener(this);

        String headPic = SharedUtil.getHeadPic(mContext);
        CircleImageView civTopHead = (CircleImageView) view.findViewById(R.id.top_head);
        mImageLoader.displayImage(headPic, civTopHead, options3);

        String username = SharedUtil.getUserName(mContext);
        String nickName = SharedUtil.getNickName(mContext);
        TextView tvUser = (TextView) view.findViewById(R.id.tv_user);
        // The nickname is preferred, and the username is shown only when the nickname is empty.
        if (!TextUtils.isEmpty(nickName)) {
            tvUser.setText(nickName);
        } else {
            tvUser.setText(username);
        }
        // Runs last, after the adapter and views exist, because its response callbacks write into
        // them.
        initData();
    }

    @Override
    protected void YuePay() {
        // The progress dialog is shown only when an instance exists and is not already visible;
        // both callbacks dismiss the same pdd reference.
        if (pdd != null && !pdd.isShowing()) {
            pdd = pdd.show(mContext, "购买中...", true, null);
        }
        Map<String, String> params = new HashMap<>();
        String friendId = SharedUtil.getFriendId(mContext);
        // bookId carries the id of the plan the current order was made for, which onClick has
        // already matched against the highlighted plan through isNeedOrder.
        params.put("userId", friendId);
        params.put("bookId", orderId);
        params.put("order_no", order.getOrder_number());
        params.put("osType", "android");
        // 此token组成方式：Buy_用户ID_商品ID_1_盐值
        String key = "Buy_" + friendId + "_" + orderId + "_1_" + "YOUR_SALT_HERE";
        String token = MD5Util.md5To32(key);
        params.put("token", token);

        PostResquest.LogURL("", URL.YueBuy, params, "纯余额购买");
        PostResquest postBook = new PostResquest(params, Request.Method.POST, URL.YueBuy, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    if (pdd != null) {
                        pdd.dismiss();
                    }
                    String jsonString = NetUtil.JSONTokener(response);
                    // ok[0] is the result flag, where "1" means success, and ok[1] is the server
                    // message, which is shown as the toast when present.
                    String[] ok = ParserJson.getCreateGroupResult(jsonString);
                    if (ok != null && ok[0].equals("1")) {
                        DialogUtil.showToast(mContext, "余额购买成功");
                        mPayListener.onPayFinish(true, "1");
                        // After a successful purchase, the listener is told first and
                        // UpdateOrderClerk runs afterwards.
                        UpdateOrderClerk();
                    } else if (ok != null && !TextUtils.isEmpty(ok[1])) {
                        DialogUtil.showToast(mContext, ok[1]);
                    } else {
                        DialogUtil.showToast(mContext, "余额购买失败，请稍后重试");
                    }
                    // Closes the fragment after every parsed response, whether it succeeded or
                    // not; a thrown exception skips this and leaves the screen open.
                    onFragmentBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                PostResquest.showError(mContext);
                if (pdd != null) {
                    pdd.dismiss();
                }
            }
        });
        //把网络访问的代码加入到RequestQueue对象中
        SCApplication.mQueue.add(postBook);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_agreement:
                // Opens the agreement page in the in-app web activity with sharing disabled and an
                // empty left title.
                Intent intent = new Intent(mContext, BookWebActivity.class);
                intent.putExtra("url", URL.Agreement_VIP);
                intent.putExtra("title", "学海" + ToolsUtil.getYearVipName(mContext) + "服务条款");
                intent.putExtra("forbidShare", true);
                intent.putExtra("LEFT_TITLE", "");
                mContext.startActivity(intent);
                break;
            case R.id.tv_vip_help:
                ToolsUtil.openWeb(mContext, URL.About_VIP, "什么是" + ToolsUtil.getYearVipName(mContext) + "？");
                break;
            // All three pay buttons follow the same pattern: the agreement check, then either
            // creating an order for the selected plan or paying directly. For example, on a first
            // tap with plan "A" selected, orderId is still null, so isNeedOrder is true and
            // initOrder runs. On success orderId becomes "A" and performClick re-enters here.
            // isNeedOrder now returns false, and YuePay runs.
            case R.id.pay_item:
                if (!cb_select_agree.isChecked()) {
                    DialogUtil.showToast(mContext, "请先阅读并同意《学海" + ToolsUtil.getYearVipName(mContext) + "服务条款》");
                    break;
                }
                if (isNeedOrder()) {
                    initOrder(view);
                } else {
                    YuePay();
                }
                break;
            case R.id.pay_item_web:
                if (!cb_select_agree.isChecked()) {
                    DialogUtil.showToast(mContext, "请先阅读并同意《学海" + ToolsUtil.getYearVipName(mContext) + "服务条款》");
                    break;
                }
                if (isNeedOrder()) {
                    initOrder(view);
                } else {
                    aliPay();
                }
                break;
            case R.id.pay_item_wx:
                if (!cb_select_agree.isChecked()) {
                    DialogUtil.showToast(mContext, "请先阅读并同意《学海" + ToolsUtil.getYearVipName(mContext) + "服务条款》");
                    break;
                }
                if (isNeedOrder()) {
                    initOrder(view);
                } else {
                    wxPay();
                }
                break;
            default:
                // Any other click, including views owned by the base class, is handled there.
                super.onClick(view);
                break;
        }
    }

    /**
     * True when there is no order, or when the selected plan's id differs from orderId, including
     * while orderId is still null. Because reSetVipInfo creates an empty OrderBean, order is
     * normally non-null after loading, so the id comparison decides.
     */
    private boolean isNeedOrder() {
        if (order == null)
            return true;
        String id = JsonUtil.getObjValue(vipAdapter.temp, "id", "");
        if (id.equals(orderId)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Fetches the plan list. Only when that list is non-empty does it request the membership
     * status and refresh the balance, so those two depend on the plan request succeeding.
     */
    private void initData() {
        if (pdd != null && !pdd.isShowing()) {
            pdd = pdd.show(mContext, "初始化订单...", true, null);
        }
        Map<String, String> params = new HashMap<>();
        PostResquest postBook = new PostResquest(params, Request.Method.POST, URL.GetVipListConf, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    if (pdd != null) {
                        pdd.dismiss();
                    }
                    JSONArray list = JsonUtil.getJsonArray(response, "list");
                    // A missing or empty list counts as failure: the server's msg field, or an
                    // empty string, goes into the error dialog, which offers to leave.
                    if (list == null || list.length() <= 0) {
                        JSONObject jsonObject = JsonUtil.getJsonObject(response);
                        String objValue = JsonUtil.getObjValue(jsonObject, "msg", "");
                        errOut(objValue);
                    } else {
                        // setList selects the plan matching bookBean's id, or the first plan,
                        // before the price and expiry text are recomputed from that selection.
                        vipAdapter.setList(list);
                        tv_user_should_pay.setVisibility(View.VISIBLE);
                        reSetVipInfo(vipAdapter.temp);
                        Map<String, String> params = new HashMap<>();
                        final String userId = SharedUtil.getFriendId(mContext);
                        params.put("userId", userId);
                        PostResquest.LogURL("接口", URL.GetVipStatus, params, "获取会员状态");
                        PostResquest postBook = new PostResquest(params, Request.Method.POST, URL.GetVipStatus, new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonObject = JsonUtil.getJsonObject(response);
                                    // Only result 1 is acted on, and no error listener is passed
                                    // for this request, so a failed status call leaves the screen
                                    // as it is.
                                    if (jsonObject != null && jsonObject.getInt("result") == 1) {
                                        String vipInfo = SharedUtil.setVipInfo(mContext, userId, jsonObject);
                                        // A non-empty string from setVipInfo is taken as an active
                                        // membership. With isVipOut set, the user is told they are
                                        // already a member, the listener hears that no payment
                                        // happened, and the screen closes. Otherwise the expiry
                                        // row is shown and its text is rebuilt from the newly
                                        // stored info.
                                        if (!TextUtils.isEmpty(vipInfo)) {
                                            if (isVipOut) {
                                                DialogUtil.showToast(mContext, "您已经是" + ToolsUtil.getYearVipName(mContext));
                                                mPayListener.onPayFinish(false, "1");
                                                if (pdd != null && pdd.isShowing()) {
                                                    pdd.dismiss();
                                                }
                                                onFragmentBackPressed();
                                            } else {
                                                rl_vip_user.setVisibility(View.VISIBLE);
                                                reSetVipInfo(vipAdapter.temp);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, null);
                        SCApplication.mQueue.add(postBook);
                        // The balance refresh starts alongside the status request, without waiting
                        // for its answer.
                        refreshYue();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (pdd != null) {
                    pdd.dismiss();
                }
                // A network failure on the plan request opens the same error dialog with an empty
                // message.
                errOut("");
            }
        });
        SCApplication.mQueue.add(postBook);
    }

    private void errOut(String s) {
        // The left callback closes the payment screen; the right one does nothing, so the user
        // stays here.
        DialogUtil.showAlertWithCallback(mContext, "初始化订单失败", s, "", "取消", new ClickCallback() {

            @Override
            public void rightClick() {

            }

            @Override
            public void leftClick() {
                onFragmentBackPressed();
            }
        });
    }

    /**
     * Builds the expiry line from the stored membership info followed by the plan's validity, then
     * sets the order price to the plan price so that setShouldPay can show it. A price of 198 is
     * stored as "198.0", as Java formats a double, and a plan without a price gives "0.0".
     */
    private void reSetVipInfo(JSONObject temp) {
        String s = SharedUtil.getVipInfo(mContext);
        String valid = (String) JsonUtil.getObjValue(temp, "valid", "");
        s = s + "到期，续费后有效期延长" + valid;
        tv_endTime.setText(s);
        if (order == null) {
            // An empty OrderBean is created when none exists, so the price has somewhere to be
            // stored before any real order is made.
            order = new OrderBean();
        }
        double shouldPay = JsonUtil.getObjValue(temp, "price", 0d);
        order.setOrder_price(shouldPay + "");
        setShouldPay();
    }

    /**
     * Asks the server to create an order for the selected plan. tempId is captured now, so orderId
     * records the plan the order was made for even if the selection changes while the request is
     * pending.
     */
    private void initOrder(final View v) {
        if (pdd != null && !pdd.isShowing()) {
            pdd = pdd.show(mContext, "正在生成订单...", true, null);
        }
        Map<String, String> params = new HashMap<>();
        final String tempId = JsonUtil.getObjValue(vipAdapter.temp, "id", "");
        params.put("bookId", tempId);
        String url = URL.bookBuy + "method=BuyEBook";
        params.put("userKey", SharedUtil.getUserKey(mContext));
        // The coupon rule code is sent only when couponInfo exists, and the coupon code only when
        // both couponInfo and coupon exist.
        if (couponInfo != null) {
            params.put("couponRuleCode", (String) JsonUtil.getObjValue(couponInfo, "_Code", ""));
            if (coupon != null) {
                params.put("couponCode", (String) JsonUtil.getObjValue(coupon, "_Code", ""));
            }
        }
        params.put("payType", "0");
        PostResquest.LogURL("", url, params, "生成订单");
        PostResquest postBook = new PostResquest(params, Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    if (pdd != null) {
                        pdd.dismiss();
                    }
                    String jsonString = NetUtil.JSONTokener(response);
                    order = ParserJson.bookBuyParser(jsonString);
                    // run_number 1 marks a created order; clicking the original view again sends
                    // control back through onClick, where isNeedOrder is now false and the payment
                    // proceeds.
                    if (order != null && order.getRun_number() == 1) {
                        orderId = tempId;
                        v.performClick();
                    } else {
                        JSONObject jsonObject = JsonUtil.getJsonObject(jsonString);
                        // When the order is not created, the server's msg is toasted, falling back
                        // to a fixed failure text.
                        String objValue = JsonUtil.getObjValue(jsonObject, "msg", "生成订单失败");
                        DialogUtil.showToast(mContext, objValue);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                PostResquest.showError(mContext);
                if (pdd != null) {
                    pdd.dismiss();
                }
            }
        });
        SCApplication.mQueue.add(postBook);
    }


    /**
     * Renders the plans as equal-width cards and tracks the selected one in temp; changing the
     * selection redraws every card and recalculates the price.
     */
    private class VIPAdapter extends BaseJonsArrayAdapter_Rv {
        private JSONObject temp;

        public VIPAdapter(JSONArray jsonArray) {
            super(PayFragment_vip.this.mContext, jsonArray == null ? new JSONArray() : jsonArray);
            // Before any fetch, the first plan of the cached array is the selection.
            temp = JsonUtil.getJsonObject(jsonArray, 0);
        }

        @Override
        protected void setList(JSONArray list) {
            // Chooses the plan whose id equals bookBean's id and falls back to index 0 when none
            // matches. temp is set before the list reaches the base adapter, so the selection is
            // ready when the cards are bound.
            int index = 0;
            for (int i = 0; i < list.length(); i++) {
                String id = (String) JsonUtil.getObjValue(JsonUtil.getJsonObject(list, i), "id", "");
                if (id.equals(bookBean.getId())) {
                    index = i;
                    break;
                }
            }
            temp = JsonUtil.getJsonObject(list, index);
            super.setList(list);
        }


        @Override
        protected int createView(int viewType) {
            return R.layout.item_vip_info;
        }

        @Override
        protected void initView(MyViewHolder holder, View view, int viewType) {
            holder.setView("ll_content", view.findViewById(R.id.ll_content));
            holder.setView("tv_title", view.findViewById(R.id.tv_title));
            holder.setView("tv_price", view.findViewById(R.id.tv_price));
            holder.setView("tv_valid", view.findViewById(R.id.tv_valid));
            holder.setView("tv_price_d", view.findViewById(R.id.tv_price_d));
        }

        @Override
        protected void bindView(final MyViewHolder holder, final JSONObject objJson, int position) {
            String name = JsonUtil.getObjValue(objJson, "name", "");
            TextView tv_title = (TextView) holder.getView("tv_title");
            tv_title.setText(name);
            String valid = JsonUtil.getObjValue(objJson, "valid", "");
            TextView tv_valid = (TextView) holder.getView("tv_valid");
            tv_valid.setText(valid);
            double price = JsonUtil.getObjValue(objJson, "price", 0d);
            TextView tv_price = (TextView) holder.getView("tv_price");
            // The price is truncated to an int for display, so 198.9 shows as "¥198", and only the
            // first character, the currency sign, gets the size-14 span.
            String price_s = "¥" + (int) price;
            TextSpanUtil.setText(PayFragment_vip.this.mContext, tv_price, price_s, 0, 1, AbsoluteSizeSpan.class, 14);

            String price_d = JsonUtil.getObjValue(objJson, "price_d", "");
            TextView tv_price_d = (TextView) holder.getView("tv_price_d");
            tv_price_d.setText(price_d);
            final View ll_content = holder.getView("ll_content");
            // Only the card whose id matches the current selection gets the highlighted border;
            // all others get the grey one.
            if (JsonUtil.compare(temp, objJson, "id") == 0) {
                ll_content.setBackgroundResource(R.drawable.bg_corner_strock_c6af5c);
            } else {
                ll_content.setBackgroundResource(R.drawable.bg_corner_strock_e0e0e0);
            }
            try {
                // At most 3.5 cards share the screen width left after the gaps and padding, with
                // each card at least 100dp wide. For example, with 3 plans on a 1080px screen at
                // density 3, the gaps take dip2px(2*8+30) ≈ 138px, each card gets 942/3 = 314px,
                // and 314 is above the 300px minimum. With 5 plans the gaps take about 186px,
                // 894/3.5 ≈ 255, so the minimum of 300px wins.
                double num = Math.min(3.5, mList.length());
                int windowsLen = ToolsUtil.getScreenPixels(PayFragment_vip.this.mContext)[0] - DensityUtil.dip2px(PayFragment_vip.this.mContext, (mList.length() - 1) * 8 + 30);
                double maxLen = (double) windowsLen / num;
                maxLen = Math.max(maxLen, DensityUtil.dip2px(PayFragment_vip.this.mContext, 100));
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_content.getLayoutParams();
                params.width = (int) maxLen;
                int pos = holder.getAdapterPosition();
                // Every card except the last gets an 8dp right margin; the last is reset to 0
                // because recycled views may still carry a margin.
                if (mList.length() != pos + 1) {
                    params.rightMargin = DensityUtil.dip2px(PayFragment_vip.this.mContext, 8);
                } else {
                    params.rightMargin = 0;
                }
                ll_content.setLayoutParams(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            setOnClickListener(ll_content, holder);
        }

        @Override
        protected void clickView(View v, MyViewHolder h, JSONObject obBean, int position) {
            // Tapping the plan that is already selected does nothing. A new choice repaints every
            // card, so both the old and the new borders update, and then the price is
            // recalculated.
            if (JsonUtil.compare(temp, obBean, "id") != 0) {
                temp = obBean;
                notifyDataSetChanged();
                reSetVipInfo(temp);
            }
        }
    }
}
