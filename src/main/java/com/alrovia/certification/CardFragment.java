/*
 * Collects a name and an ID number and mirrors every edit into the host through FragmentCallback.
 * After each change, a text watcher sends the full field text under the key "name" or "card". The
 * next button asks the host to startAuth. On creation the fields are refilled from getParam, so
 * values survive the view being rebuilt, and STATE_CARD is then reported through checkEdit.
 * forbidEdit locks both fields and hides the button, so it relies on onCreateView having assigned
 * them.
 */
package com.alrovia.certification;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alrovia.R;

/**
 * 信息输入
 */
@SuppressLint("ValidFragment")
public class CardFragment extends Fragment {
    private Activity mContext;
    private EditText ed_new_name, ed_new_card;// 输入的姓名和身份证号
    private View btn_next;
    /**
     * Null when the no-argument constructor is used; every use is guarded, so the fragment then
     * only displays input.
     */
    private FragmentCallback callback;

    public CardFragment() {
    }

    public CardFragment(FragmentCallback callback) {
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
        View fragmentView = inflater.inflate(R.layout.certification_card_layout, container, false);
        try {
            fragmentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //拦截点击事件,防止点透
                }
            });
            ed_new_name = (EditText) fragmentView.findViewById(R.id.ed_new_name);
            /**设置输入类型为文本*/
            ed_new_name.setRawInputType(InputType.TYPE_CLASS_TEXT);
            ed_new_name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Sends the whole field text, not just the change, so clearing the field sends
                    // an empty string.
                    String name = ed_new_name.getText().toString();
                    if (callback != null) callback.setParam("name", name);
                }
            });
            ed_new_card = (EditText) fragmentView.findViewById(R.id.ed_new_card);
            /**设置输入类型为数字*/
            ed_new_card.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            ed_new_card.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String card = ed_new_card.getText().toString();
                    if (callback != null) callback.setParam("card", card);
                }
            });
            btn_next = fragmentView.findViewById(R.id.btn_next);//下一步按钮
            btn_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button passes no values; the name and card reach the host only through
                    // the setParam calls above.
                    if (callback != null) callback.startAuth();
                }
            });

            // Runs after the watchers are attached, so each setText here fires afterTextChanged
            // and sends the same value back through setParam; a null or empty stored value leaves
            // the field blank.
            String name = callback != null ? callback.getParam("name") : null;
            if (!TextUtils.isEmpty(name)) ed_new_name.setText(name);
            String card = callback != null ? callback.getParam("card") : null;
            if (!TextUtils.isEmpty(card)) ed_new_card.setText(card);
            // Reported last, once the fields hold their restored values.
            if (callback != null) callback.checkEdit(CertificationActivity.STATE_CARD);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragmentView;
    }

    public void forbidEdit() {//禁用编辑--签署完成点击按钮失效
        // The fields keep their text but can no longer take focus, so no keyboard opens for
        // further edits.
        ed_new_name.setFocusable(false);
        ed_new_name.setFocusableInTouchMode(false);//使EditText触摸获取不到焦点
        ed_new_card.setFocusable(false);
        ed_new_card.setFocusableInTouchMode(false);//使EditText触摸获取不到焦点
        // Hidden so that startAuth can no longer be triggered from this screen.
        btn_next.setVisibility(View.INVISIBLE);
    }
}
