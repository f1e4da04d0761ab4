/*
 * Lets the user write or edit an answer and returns it to the calling screen as HTML text.
 * onCreate reads "id", HTML "content" and "index" from the Intent. It picks the title by whether
 * content is empty and preloads the decoded text with the cursor at the end. It also wires a clear
 * label, a back button, a live character counter and a confirm button. Confirm returns RESULT_OK
 * with the encoded text and the unchanged id and index, so the caller can match the result to its
 * item.
 */
package com.alrovia.tk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.ToolsUtil;

/**
 * 类描述：填写或修改答案
 */
public class UpdateAnswerActivity extends BasePermissionActivity {

    private EditText et_sign_content;
    private String id,content;
    /**
     * Defaults to -1 when the extra is missing; it is returned unchanged.
     */
    private int index;
    private TextView txt_count;
    private Activity mContext;
    /**
     * The clear label's color shows whether there is text: grey 0xff999999 when the field is
     * empty, red 0xffdb3434 when it is not.
     */
    private TextView tv_top_right;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        mContext=this;
        setContentView( R.layout.activity_update_answer );
        id= getIntent().getStringExtra("id");
        content= getIntent().getStringExtra("content");
        index=getIntent().getIntExtra("index",-1);
        View topView = findViewById( R.id.top_view );
        TextView top_title=(TextView) topView.findViewById( R.id.top_title );

        top_title.setText("填写答案");
        // Non-empty incoming content means an existing answer is being edited, so the title
        // switches.
        if(!TextUtils.isEmpty(content)){
            top_title.setText("修改答案");
        }
        ImageView ivTopLeft=(ImageView) topView.findViewById( R.id.iv_top_left );
        ivTopLeft.setVisibility( View.VISIBLE );
        ivTopLeft.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setResult, so the caller receives the default RESULT_CANCELED
                // and no data.
                ToolsUtil.hideSoftKeyboard(mContext, et_sign_content);
                finish();
            }
        } );
        topView.findViewById( R.id.bottomView ).setVisibility( View.VISIBLE );

        tv_top_right=(TextView) topView.findViewById( R.id.tv_top_right );
        tv_top_right.setVisibility( View.VISIBLE );
        tv_top_right.setText("清空");
        tv_top_right.setTextColor(0xff999999);
        tv_top_right.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the TextWatcher added below, which resets the counter to "0/2000"
                // and turns the label grey.
                et_sign_content.setText("");
                et_sign_content.requestFocus();
                ToolsUtil.showSoftKeyboard(mContext,et_sign_content);
            }
        });
        // Assigned after the click listeners above refer to it; those listeners only run on a tap,
        // by which time this field is set.
        et_sign_content=(EditText)findViewById( R.id.et_sign_content );
        txt_count=(TextView)findViewById( R.id.txt_count );
        et_sign_content.setMaxHeight(DensityUtil.dip2px(mContext,240));

        if(!TextUtils.isEmpty(content)){
            // The incoming HTML is decoded, so "a<br>b" shows as two lines. The counter is set by
            // hand because the TextWatcher is added later, so this setText does not update it.
            et_sign_content.setText(Html.fromHtml(content));
            et_sign_content.setSelection(Html.fromHtml(content).length());
            txt_count.setText(Html.fromHtml(content).length()+"/2000");
            tv_top_right.setTextColor(0xffdb3434);

        }

        // Focus and the soft keyboard are requested 200 ms after onCreate rather than immediately.
        et_sign_content.postDelayed( new Runnable() {
            @Override
            public void run() {
                et_sign_content.setFocusable(true);
                //定位为可编辑状态

                et_sign_content.setFocusableInTouchMode(true);
                //默认获取焦点
                et_sign_content.requestFocus();
                ToolsUtil.showSoftKeyboard(mContext,et_sign_content);

            }
        },200 );

        et_sign_content.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0){
                    tv_top_right.setTextColor(0xffdb3434);
                }
                else{
                    tv_top_right.setTextColor(0xff999999);
                }
                // The 2000 is display text only; this code does not limit the input length.
                txt_count.setText(s.length()+"/2000");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        } );

        findViewById( R.id.tv_sure ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_sign_content.getText().toString();
                Intent intent = new Intent();
                // The text is HTML-escaped, then newlines become <br> and double spaces become "
                // &nbsp;", so the next fromHtml decode keeps the line breaks and spacing. For
                // example, "a<b\nc  d" becomes "a&lt;b<br>c &nbsp;d".
                intent.putExtra( "content", TextUtils.htmlEncode(content).replace("\n","<br>").replace("  "," &nbsp;"));
                intent.putExtra( "id",id);
                intent.putExtra( "index",index);
                setResult( RESULT_OK, intent );
                ToolsUtil.hideSoftKeyboard(mContext,et_sign_content);
                finish();
            }
        } );

    }
}
