/*
 * Lets the user enter a price for reading access and returns it to the caller. The current price
 * arrives as the "price" int extra and is preloaded when it is above 0. Confirm trims the input
 * and shows a toast when it is empty or not above 0; otherwise it returns the value as the "price"
 * int with RESULT_OK. A clear button appears while the field has text.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.ToolsUtil;

public class EditPriceActivity extends Activity {

	private EditPriceActivity mContext;

	private EditText ed_price;

	private View iv_price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_price);
		mContext = this;
		View top_view = (View) findViewById(R.id.top_view);
		TextView top_title = (TextView) top_view.findViewById(R.id.top_title);
		top_title.setText("阅读权限");
		ToolsUtil.exDo(this, top_view, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Going back finishes with no result set, so the caller sees RESULT_CANCELED.
				finish();
			}
		});
		TextView top_right = (TextView) top_view.findViewById(R.id.top_right);
		top_right.setVisibility(View.VISIBLE);
		top_right.setTextColor(mContext.getResources().getColor(R.color.green_txt));
		top_right.setText("确定");
		top_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String stock = ed_price.getText().toString().trim();
				if (TextUtils.isEmpty(stock)) {
					DialogUtil.showToast(mContext, "请输入价格");
				} else {
					// Parsed as an int, and only a value above 0 is returned: "0" is refused with
					// a toast, while "12" is returned as 12.
					int st = Integer.parseInt(stock);
					if (st > 0) {
						Intent intent = new Intent();
						intent.putExtra("price", Integer.parseInt(stock));
						setResult(Activity.RESULT_OK, intent);
						finish();
					} else {
						DialogUtil.showToast(mContext, "价格必须大于0");
					}
				}
			}
		});
		// A missing extra reads as 0, which leaves the field empty.
		int price = getIntent().getIntExtra("price", 0);
		ed_price = (EditText) findViewById(R.id.ed_price);
		// Registered before the prefill so a loaded price also shows the clear button.
		ed_price.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					iv_price.setVisibility(View.VISIBLE);
				} else {
					iv_price.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		iv_price = (View) findViewById(R.id.iv_price);
		iv_price.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ed_price.setText("");
			}
		});
		if (price > 0) {
			ed_price.setText(price + "");
			// Puts the caret after the last digit of the loaded price.
			ed_price.setSelection((price + "").length());
		}
	}
}
