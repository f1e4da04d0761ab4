/*
 * Activity that collects order fields in seven text boxes and receives results through
 * RequestDelegate. onCreate inflates the layout and binds each EditText to its field.
 * withViewOrder and noViewOrder are view handlers that both route to startOrder and differ only in
 * the withView flag. The three delegate callbacks write their message to the log under the tag
 * "ffff".
 */
package com.unicom.wounipay_second_sms_confirm;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.example.wounipay_second_sms_confirm.R;
import com.unicom.wounipaysms.delegate.RequestDelegate;

public class MainActivity extends Activity implements RequestDelegate {

    private EditText keyEdit;
    private EditText userCodeEdit;
    private EditText clientIdEdit;
    private EditText orderIdEdit;
    private EditText orderTypeEdit;
    private EditText payTypeEdit;
    private EditText payCodeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, or findViewById finds no views and every field stays null.
        setContentView(R.layout.activity_main);

        keyEdit = (EditText) findViewById(R.id.et_quit_key);
        userCodeEdit = (EditText) findViewById(R.id.et_quit_usercode);
        clientIdEdit = (EditText) findViewById(R.id.et_quit_clientid);
        orderIdEdit = (EditText) findViewById(R.id.et_quit_orderid);
        orderTypeEdit = (EditText) findViewById(R.id.et_quit_ordertype);
        payTypeEdit = (EditText) findViewById(R.id.et_quit_paytype);
        payCodeEdit = (EditText) findViewById(R.id.et_quit_paycode);
    }

    /**
     * The public void method taking a View is the form that android:onClick handlers need.
     */
    public void withViewOrder(View v) {
        startOrder(true);
    }

    public void noViewOrder(View v) {
        startOrder(false);
    }

    private void startOrder(boolean withView) {
    }

    public void quitOrder(View v) {
    }

    @Override
    public void requestFailed(String code, String msg) {
        // Only msg is logged; the failure code is not used.
        Log.d("ffff", msg);
    }

    @Override
    public void requestSuccessed(String msg) {
        Log.d("ffff", msg);
    }

    @Override
    public void requestOrderSuccessed() {
        Log.d("ffff", "订购成功，进行下一步操作");
    }

}
