/*
 * Shows the outcome carried in the "upPay" extra, which is the response description parsed by the
 * pay screen's receiver, with a close button.
 */
package com.alrovia.tk.pay.unionpay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.tk.pay.unionpay.objects.UpPay;

public class MerchantClientPayResultActivity extends Activity {

	private UpPay mPayResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.merchant_payresult);

		Bundle extras = getIntent().getExtras();
		mPayResult = (UpPay) extras.getSerializable("upPay");
		initViews();

	}

	private void initViews() {

		if (mPayResult != null) {
			TextView payStateTv = (TextView) findViewById(R.id.payResult_payState_edit);
			payStateTv.setText(mPayResult.getRespDesc());
		}

		Button closeBt = (Button) findViewById(R.id.bt_close);
		closeBt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

	}
	
    /**
     * The close button only finishes this activity. Back runs the normal handling and then ends
     * the whole process through System.exit.
     */
    public void onBackPressed() {
        super.onBackPressed();
       System.exit(0);
    }
}
