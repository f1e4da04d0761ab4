/*
 * Shows the certification agreement text and opens the signing screen. When the view is built, it
 * reports STATE_AGREE to the host through checkEdit. It then fills the text view with HTML from
 * the model._Content field of the JSON that DefaultJsonUtil.getJson returns for
 * URL.Agreement_Author and the default asset path. The agree button starts SignActivity on the
 * host activity with request code 23. forbidEdit hides that button and needs onCreateView to have
 * run first.
 */
package com.alrovia.certification;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.util.DefaultJsonUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.URL;

import org.json.JSONObject;

/**
 * 同意书
 */
@SuppressLint("ValidFragment")
public class AgreeFragment extends Fragment {
    /**
     * Also set in onCreateView, because the click listener built there uses it before
     * onActivityCreated has run.
     */
    private Activity mContext;
    private View btn_agree;
    private FragmentCallback callback;
    public AgreeFragment() {
    }
    /**
     * Only this constructor supplies a callback. A fragment re-created by the framework goes
     * through the no-argument constructor, so every callback call is then skipped.
     */
    public AgreeFragment(FragmentCallback callback) {
        this.callback = callback;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        View fragmentView = inflater.inflate(R.layout.certification_agree_layout, container, false);
        try {
            fragmentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //拦截点击事件,防止点透
                }
            });
            btn_agree = fragmentView.findViewById(R.id.btn_agree);//同意签署按钮
            TextView tv_agree = (TextView) fragmentView.findViewById(R.id.tv_agree);
            btn_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, SignActivity.class);
                    intent.putExtra("LEFT_TITLE", "返回");
                    // The request is started from the activity, not the fragment, so the result
                    // for code 23 is delivered to the activity's onActivityResult.
                    mContext.startActivityForResult(intent, 23);
                }
            });
            if (callback != null) callback.checkEdit(CertificationActivity.STATE_AGREE);
            //认证同意协议
            String authorJson = DefaultJsonUtil.getJson(mContext, URL.Agreement_Author, "default/cer_agree.json");
            JSONObject objM = JsonUtil.getJsonObject(authorJson, "model");
            String agree = JsonUtil.getObjValue(objM, "_Content", "");
            tv_agree.setText(Html.fromHtml(agree));
        } catch (Exception e) {
            // On any failure the inflated view is still returned, possibly without its listener or
            // text.
            e.printStackTrace();
        }
        return fragmentView;
    }

    public void forbidEdit() {//禁用编辑--签署完成点击按钮失效
        // INVISIBLE rather than GONE, so the layout keeps the button's space.
        btn_agree.setVisibility(View.INVISIBLE);
    }
}
