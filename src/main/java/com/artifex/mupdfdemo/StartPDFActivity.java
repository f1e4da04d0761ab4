/*
 * Shows a loading screen while a bound service prepares a book file, then hands off to the PDF
 * reader. onCreate reads the path, purchase flag and book bean from the launching intent, derives
 * the file name and cache directory, and binds OpenBookService. On connection a worker thread
 * calls loadFile, sets isReady and posts message 1 to the main-thread handler, which starts
 * MuPDFActivity and finishes. Back or destruction unbinds the service once, guarded by isBind.
 */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.bean.BookBean;

public class StartPDFActivity extends Activity {
    //文件绝对路径
    private String path = "";
    //解密后的缓存路径
    private String cachePath = "";
    private String mFileName;

    private boolean isReaded = true;
    private static MuPDFCore core;
    private Bundle bundle;
    /**
     * Static, so other classes can read the current book bean without an instance; onCreate
     * overwrites it from the "bean" extra each launch.
     */
    public static BookBean mShareBookBean = null;
    private boolean mIsBuy = false;
    private ServiceConnection serviceConnection;
    private boolean isBind;
    private Context mContext;
    /**
     * Written by the loader thread once loadFile returns; onResume reads it to post the hand-off
     * message again.
     */
    private boolean isReady = false;
    /**
     * True only between onResume and onPause, so showAlert never displays its dialog while this
     * screen is paused.
     */
    private boolean showAlertFlag = true;

    private Dialog alert;

    public static MuPDFCore getCore() {
        return core;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_pdf_loading_view);
        Intent intent = getIntent();
        bundle = null;
        bundle = intent.getExtras();
        path = bundle.getString("directory_path");
        mIsBuy = bundle.getBoolean("isBuy");
        mShareBookBean = (BookBean) bundle.get("bean");
        // Only a flags value of exactly 1 forces isReaded to true; any other value takes the
        // "isReaded" extra, which Bundle.getBoolean reads as false when absent.
        if (intent.getFlags() == 1) {
            isReaded = true;
        } else {
            isReaded = bundle.getBoolean("isReaded");
        }
        // Example: "/sdcard/books/a.pdf" has its last slash at 13, giving "a.pdf"; a path with no
        // slash is used whole as the name.
        int lastSlashPos = path.lastIndexOf('/');
        mFileName = new String(lastSlashPos == -1 ? path
                : path.substring(lastSlashPos + 1));
        cachePath = EncryptP.getCachePath(mContext);
        serviceConnection = new ServiceConnection() {
            Thread thread;

            public void onServiceDisconnected(ComponentName name) {
                // The loader thread is created in onServiceConnected, so it is interrupted here if
                // the service connection drops.
                thread.interrupt();
            }

            public void onServiceConnected(ComponentName name,
                                           final IBinder service) {
                // Loading runs off the main thread so the loading view keeps drawing; isReady and
                // message 1 follow only after loadFile returns.
                thread = new Thread() {
                    @Override
                    public void run() {
                        OpenBookService.SimpleBinder sBinder = (OpenBookService.SimpleBinder) service;
                        sBinder.loadFile(path, cachePath, mIsBuy, isReaded);
                        isReady = true;
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                };
                thread.start();
            }
        };
        bindService(new Intent(this, OpenBookService.class), serviceConnection,
                BIND_AUTO_CREATE);
        // Set right after binding so that exactly one of onKeyDown or onDestroy unbinds the
        // service.
        isBind = true;
        isReady = false;
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The worker posts even after back has closed this screen; then the reader stays shut.
                    if (!isFinishing()) {
                        gotoPdf();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // When loading has already completed, resuming posts message 1 again so the hand-off to
        // the reader still runs.
        if (isReady) {
            Message msg = handler.obtainMessage();
            msg.what = 1;
            handler.sendMessage(msg);
        }
        showAlertFlag = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        showAlertFlag = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isBind) {
            unbindService(serviceConnection);
            isBind = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back unbinds and finishes; a later message 1 from the loader is then skipped by the
        // isFinishing check.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isBind) {
                unbindService(serviceConnection);
                isBind = false;
            }
            finish();
        }
        // Returning true for every key consumes all key events here, not only back.
        return true;
    }

    /**
     * 跳转到pdf阅读界面
     */
    private void gotoPdf() {
        // 阅读pdf
        Intent intent = new Intent(this, MuPDFActivity.class);
        // The reader gets every original extra plus the cache path and derived file name; finish
        // removes this loading screen from the back stack.
        intent.putExtras(bundle);
        intent.putExtra("cachePath", cachePath);
        intent.putExtra("fileName", mFileName);
        startActivity(intent);
        finish();
    }

    /**
     * Builds a dialog from pdf_dialog_alert and stores it in alert. The yes button is hidden when
     * yesTxt is null or empty, while the no button always gets noTxt. The dialog is shown only
     * while showAlertFlag is true, and it is returned either way.
     */
    public Dialog showAlert(Context context, String title, String content, String yesTxt, String noTxt, View.OnClickListener yesOnClickListener, View.OnClickListener noOnClickListener) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);//获取一个LayoutInflater
        View v = inflater.inflate(R.layout.pdf_dialog_alert, null);//加载对话框的xml布局。
        TextView tv_title = (TextView) v.findViewById(R.id.alert_title);
        tv_title.setText(title);
        TextView tv_content = (TextView) v.findViewById(R.id.alert_content);
        tv_content.setText(content);
        Button btn_yes = (Button) v.findViewById(R.id.alert_yes);
        Button btn_no = (Button) v.findViewById(R.id.alert_no);
        alert = new Dialog(context, R.style.alertdialog);//创建Dialog并设置样式主题
        alert.setContentView(v);
        if (yesTxt != null && !"".equals(yesTxt)) {
            btn_yes.setText(yesTxt);
            btn_yes.setOnClickListener(yesOnClickListener);
        } else {
            btn_yes.setVisibility(View.GONE);
        }
        btn_no.setText(noTxt);
        btn_no.setOnClickListener(noOnClickListener);

        if (!alert.isShowing() && showAlertFlag) {
            alert.show();
        }
        return alert;
    }
}
