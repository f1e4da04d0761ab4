/*
 * A full-screen dialog with three modes chosen by the type argument: error feedback on a selected
 * passage (0), adding a note (1) or editing an existing Booknote (2). onCreate sets the title,
 * hint and confirm label for the mode and shows the quoted source text. It then restores the
 * highlight style from the note or from SharedUtil, and initStyle and styleSelect mark the
 * matching swatch. onClick handles swatch taps, which keep style_name, the note and the stored
 * default in step. It also handles the confirm button, which either queues a network feedback task
 * whose result returns to the UI through a Handler, or asks FBReaderApp to run a note action. Both
 * confirm and cancel end by dismissing the dialog.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.Baiduyun;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

import org.geometerplus.fbreader.book.Booknote;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class ErrorDialog extends Dialog implements View.OnClickListener {
    private android.widget.TextView tv;
    private android.widget.EditText error_edt;

    private ImageView btnCancle;
    private Button error_btn_sure;
    private Context mContext;
    /**
     * Selected passage text. It fills tv_orig_content when there is no note and is sent with both
     * the feedback request and the add-note action.
     */
    private String cutOut;
    /**
     * With a value other than 0, 1 or 2, the layout keeps its default labels, and confirming
     * non-empty text only dismisses the dialog.
     */
    private int type;
    private Booknote booknote;
    private TextView tv_orig_content;
    /**
     * These four defaults are replaced by the constructors; eBookVersionNo and eBookPageUrl keep
     * their initial values when the six-argument constructor is used.
     */
    private String book_id="12345";
    private String pageid ="0";
    private String eBookVersionNo="1";
    private String eBookPageUrl="www.ebookshop.example";
    /**
     * Fed every touch in dispatchTouchEvent so a double tap can reveal the extra swatch.
     */
    private GestureDetector gd;
    private RelativeLayout error_colorselect_layout;
    private ImageView button_color_select_c1, button_color_select_c2, button_color_select_c3, button_color_select_c4, button_color_select_c5, button_color_select_c6, button_color_select_more;
    /**
     * One of "style_1" to "style_6". It is read by initStyle, changed by swatch clicks and passed
     * to the add-note action.
     */
    private String style_name;
    /**
     * The cast requires an Activity context; any other Context makes construction fail with a
     * ClassCastException.
     */
    private Activity baseActivity;
    /**
     * style_name starts as "style_1" here but is overwritten in onCreate from the note or the
     * stored preference.
     */
    public ErrorDialog(Context context, String cutOut,int type,String book_id,String pageid,Booknote booknote) {
        super(context, R.style.alertdialog);
        this.mContext = context;
        baseActivity=(Activity) context;
        this.cutOut =cutOut;
        this.type=type;//0错误反馈 1添加笔记 2修改笔记
        this.book_id=book_id;
        this.pageid=pageid;
        this.booknote=booknote;
        style_name = "style_1";
    }
    /**
     * 错误反馈添加上电子书版本号和url
     *
     */
    public ErrorDialog(Context context, String cutOut,int type,String book_id,String pageid,Booknote booknote,String eBookVersionNo,String eBookPageUrl) {
        super(context, R.style.alertdialog);
        this.mContext = context;
        baseActivity=(Activity) context;
        this.cutOut =cutOut;
        this.type=type;//0错误反馈 1添加笔记 2修改笔记
        this.book_id=book_id;
        this.pageid=pageid;
        this.booknote=booknote;
        style_name = "style_1";
        this.eBookVersionNo=eBookVersionNo;
        this.eBookPageUrl=eBookPageUrl;
    }



    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must come before setContentView; Android rejects window
        // features requested after the content is set.
        this.setContentView(R.layout.errordialog);
        // Stretches the dialog window to fill the screen in both directions instead of wrapping
        // its content.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Created before any touch can reach dispatchTouchEvent, which dereferences gd on every
        // event.
        gd = new GestureDetector(mContext, new OnDoubleClick());
        error_colorselect_layout = (RelativeLayout)findViewById(R.id.error_colorselect_layout);
        tv = (TextView) findViewById(R.id.note_title);
        btnCancle = (ImageView) findViewById(R.id.error_btn_cancle);
        error_btn_sure = (Button) findViewById(R.id.error_btn_sure);
        error_edt = (EditText) findViewById(R.id.error_edt);
        btnCancle.setOnClickListener(this);
        error_btn_sure.setOnClickListener(this);

        button_color_select_c1 = (ImageView)findViewById(R.id.button_color_select_c1);
        button_color_select_c2 = (ImageView)findViewById(R.id.button_color_select_c2);
        button_color_select_c3 = (ImageView)findViewById(R.id.button_color_select_c3);
        button_color_select_c4 = (ImageView)findViewById(R.id.button_color_select_c4);
        button_color_select_c5 = (ImageView)findViewById(R.id.button_color_select_c5);
        button_color_select_c6 = (ImageView)findViewById(R.id.button_color_select_c6);
        button_color_select_c1.setOnClickListener(this);
        button_color_select_c2.setOnClickListener(this);
        button_color_select_c3.setOnClickListener(this);
        button_color_select_c4.setOnClickListener(this);
        button_color_select_c5.setOnClickListener(this);
        button_color_select_c6.setOnClickListener(this);

        //控件显示
        if(type==0){
            //错误反馈
            error_edt.setHint("在这里填写您的反馈......");
            tv.setText("错误反馈");
            error_btn_sure.setText("提交");
            // Swatches are hidden for feedback because style_name is used only by the note
            // actions.
            error_colorselect_layout.setVisibility(View.GONE);
        }else if(type==1){
            //添加笔记
            error_edt.setHint("在这里书写您的笔记......");
            error_edt.setText("");
            tv.setText("添加笔记");
            error_btn_sure.setText("保存");
            error_colorselect_layout.setVisibility(View.VISIBLE);
        }else if(type==2){
            //修改笔记
            tv.setText("修改笔记");
            // Edit mode prefills the editor with the note's current text; the cursor is moved to
            // its end further below.
            if (booknote != null) {
                error_edt.setText(booknote.getText());
            } else {
                error_edt.setHint("在这里书写您的笔记......");
            }

            error_btn_sure.setText("保存");
            error_colorselect_layout.setVisibility(View.VISIBLE);
        }

        tv_orig_content = (TextView)findViewById(R.id.tv_orig_content);
        // The note's source text takes precedence over cutOut; if both are missing or cutOut is
        // empty, the layout's own text stays.
        if(booknote!=null){
            tv_orig_content.setText(booknote.getSrcText());

        }else if(cutOut!=null&&!"".equalsIgnoreCase(cutOut)){
            tv_orig_content.setText(cutOut);
        }

        button_color_select_more = (ImageView)findViewById(R.id.button_color_select_more);
        button_color_select_more.setOnClickListener(this);

        // Puts the cursor after any prefilled text; for an empty editor this is position 0.
        error_edt.setSelection(error_edt.getText().toString().length());//移动光标

        // Shows the keyboard 200 ms later through the view's message queue rather than directly
        // inside onCreate.
        error_edt.postDelayed(new Runnable() {
            @Override
            public void run() {
                FBReader.showKeyboard(baseActivity, error_edt);
            }
        }, 200);

        error_edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // actionId 0 is EditorInfo.IME_ACTION_UNSPECIFIED, which an Enter key press
                // reports. Requiring a non-null event limits this to real key events, so
                // confirming from the keyboard behaves like tapping the confirm button.
                if ((actionId == 0 || actionId == EditorInfo.IME_ACTION_DONE)
                        && event != null) {
                    //模拟点击确定按钮
                    error_btn_sure.performClick();

                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        // A long press on the swatch row toggles the extra swatch between shown and gone; a double
        // tap can only show it.
        error_colorselect_layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(button_color_select_more.getVisibility()==View.GONE){
                    button_color_select_more.setVisibility(View.VISIBLE);
                }else if(button_color_select_more.getVisibility()==View.VISIBLE){
                    button_color_select_more.setVisibility(View.GONE);
                }
                return false;
            }
        });

        // Editing keeps the note's own style, while a new note or feedback starts from the last
        // style saved in SharedUtil.
        if (booknote != null) {
            style_name = booknote.getStyle_name();
        } else {
            style_name = SharedUtil.getBooknoteStyle(baseActivity.getApplicationContext());
        }

        // Runs only after style_name is resolved, so the highlighted swatch matches the restored
        // style.
        initStyle();
    }

    /**
     * Maps style_name to its swatch id. A name outside "style_1" to "style_6" matches no branch,
     * so no swatch is marked selected.
     */
    private void initStyle() {
        if ("style_1".equals(style_name)) {
            styleSelect(R.id.button_color_select_c1);
        } else if ("style_2".equals(style_name)) {
            styleSelect(R.id.button_color_select_c2);
        } else if ("style_3".equals(style_name)) {
            styleSelect(R.id.button_color_select_c3);
        } else if ("style_4".equals(style_name)) {
            styleSelect(R.id.button_color_select_c4);
        } else if ("style_5".equals(style_name)) {
            styleSelect(R.id.button_color_select_c5);
        } else if ("style_6".equals(style_name)) {
            styleSelect(R.id.button_color_select_c6);
        }
    }

    @Override
    public void onClick(View view) {
        // The six swatch cases follow one pattern. Each sets style_name, copies it into the note
        // when editing, saves it as the default for later notes, then redraws the swatches.
        switch (view.getId()) {
            case R.id.button_color_select_c1:
                if (!style_name.equalsIgnoreCase("style_1")) {
                    style_name = "style_1";
                }
                // The note is changed in place, so the later modify action receives the new style
                // together with the edited text.
                if (booknote != null) {
                    booknote.setStyle_name(style_name);
                }
                SharedUtil.setBooknoteStyle(baseActivity.getApplicationContext(), style_name);
                styleSelect(R.id.button_color_select_c1);
                break;
            case R.id.button_color_select_c2:
                if (!style_name.equalsIgnoreCase("style_2")) {
                    style_name = "style_2";
                }
                if (booknote != null) {
                    booknote.setStyle_name(style_name);
                }
                SharedUtil.setBooknoteStyle(baseActivity.getApplicationContext(), style_name);
                styleSelect(R.id.button_color_select_c2);
                break;
            case R.id.button_color_select_c3:
                if (!style_name.equalsIgnoreCase("style_3")) {
                    style_name = "style_3";
                }
                if (booknote != null) {
                    booknote.setStyle_name(style_name);
                }
                SharedUtil.setBooknoteStyle(baseActivity.getApplicationContext(), style_name);
                styleSelect(R.id.button_color_select_c3);
                break;
            case R.id.button_color_select_c4:
                if (!style_name.equalsIgnoreCase("style_4")) {
                    style_name = "style_4";
                }
                if (booknote != null) {
                    booknote.setStyle_name(style_name);
                }
                SharedUtil.setBooknoteStyle(baseActivity.getApplicationContext(), style_name);
                styleSelect(R.id.button_color_select_c4);
                break;
            case R.id.button_color_select_c5:
                if (!style_name.equalsIgnoreCase("style_5")) {
                    style_name = "style_5";
                }
                if (booknote != null) {
                    booknote.setStyle_name(style_name);
                }
                SharedUtil.setBooknoteStyle(baseActivity.getApplicationContext(), style_name);
                styleSelect(R.id.button_color_select_c5);
                break;
            case R.id.button_color_select_c6:
                if (!style_name.equalsIgnoreCase("style_6")) {
                    style_name = "style_6";
                }
                if (booknote != null) {
                    booknote.setStyle_name(style_name);
                }
                SharedUtil.setBooknoteStyle(baseActivity.getApplicationContext(), style_name);
                styleSelect(R.id.button_color_select_c6);
                break;


            // Cancel also clears the reader's text selection, so the highlighted passage does not
            // remain after the dialog closes.
            case R.id.error_btn_cancle:
                dismiss();
                FBReaderApp.Instance().runAction("selectionClear");
                break;
            case R.id.error_btn_sure:

                // Created for every confirm but shown only in feedback mode; the note modes never
                // display it.
                final ProgressDialog dialog = new ProgressDialog(getContext());
                String strContent = error_edt.getText().toString().trim();
                // Because of trim, whitespace-only input such as "  " has length 0 and takes the
                // empty-input branch below.
                if (strContent != null && strContent.length() != 0) {

                    // The Handler is built inside onClick on the UI thread, so handleMessage runs
                    // there. It shows msg.obj as a toast and closes the progress dialog.
                    final Handler taskHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            //在handler中执行，UI修改(Toast就是UI修改)
                            DialogUtil.showToast(baseActivity, msg.obj.toString());
                            dialog.dismiss();

                        }
                    };

                    //提交错误反馈
                    if(type==0){
                        dialog.setMessage("正在提交反馈信息，请稍等。。。");
                        dialog.show();
                        // The task manager runs execute(); it reports back only by sending
                        // messages to taskHandler or by dismissing the progress dialog.
                        TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
                            @Override
                            public void onTaskNumChanged(int taskNum) {

                            }

                            public void execute() {
                                //错误反馈
                                //userId, problem, bookId, pageId, feedBackSystem, pushUserId, pushChanelId, cutOut
                                if (SharedUtil.getPushUserId(mContext) != null && SharedUtil.getPushChanleId(mContext) != null) {
                                    String str = NetUtil.errorfeedback(mContext, SharedUtil.getUserId(mContext), error_edt.getText().toString().trim(), book_id, pageid, "scebook", SharedUtil.getPushUserId(mContext), SharedUtil.getPushChanleId(mContext), cutOut, eBookVersionNo, eBookPageUrl);
                                    if (str != null) {
                                        String str1 = ParserJson.problemFeedBack(str);
                                        if (str1 != null) {
                                            // Only an exact match with the parsed success text
                                            // counts as success; any other parsed message produces
                                            // the failure toast.
                                            if (str1.equals("反馈提交成功！")) {
                                                Message msg = new Message();
                                                msg.what = 0;
                                                msg.obj = "提交成功，非常感谢您的反馈，我们会尽快进行纠正！";
                                                taskHandler.sendMessage(msg);
                                            } else {
                                                Message msg = new Message();
                                                msg.what = 0;
                                                msg.obj = "提交反馈失败";
                                                taskHandler.sendMessage(msg);
                                            }

                                        } else {
                                            // When the response cannot be parsed, the progress
                                            // dialog closes without any toast.
                                            dialog.dismiss();
                                        }

                                    } else {
                                        // A null response, for example when no reply arrives, also
                                        // closes the progress dialog without a toast.
                                        dialog.dismiss();
                                    }
                                } else {
                                    // Binding runs before the request so the push ids read next
                                    // may be present.
                                    Baiduyun.bindBaidu(mContext);
                                    String str = NetUtil.errorfeedback(mContext, SharedUtil.getUserId(mContext), error_edt.getText().toString().trim(), book_id, pageid, "scebook", SharedUtil.getPushUserId(mContext), SharedUtil.getPushChanleId(mContext), cutOut, eBookVersionNo, eBookPageUrl);
                                    // From here the handling mirrors the branch above: a toast on
                                    // a parsed reply, or a silent close when the reply or its
                                    // parse is null.
                                    if (str != null) {
                                        String str1 = ParserJson.problemFeedBack(str);
                                        if (str1 != null) {
                                            if (str1.equals("反馈提交成功！")) {
                                                Message msg = new Message();
                                                msg.what = 0;
                                                msg.obj = "提交成功，非常感谢您的反馈，我们会尽快进行纠正！";
                                                taskHandler.sendMessage(msg);
                                            } else {
                                                Message msg = new Message();
                                                msg.what = 0;
                                                msg.obj = "提交反馈失败";
                                                taskHandler.sendMessage(msg);
                                            }
                                        } else {
                                            dialog.dismiss();
                                        }
                                    } else {
                                        dialog.dismiss();
                                    }
                                }
                            }
                        });
                    }else if(type==1){
                        //添加笔记
                        FBReaderApp.Instance().runAction("selectionAddNote", error_edt.getText().toString().trim(), cutOut, style_name);
                    }else if(type==2){
                        //修改笔记
                        if(booknote!=null){
                            // Without a note there is nothing to modify, so confirming in edit
                            // mode only dismisses the dialog.
                            FBReaderApp.Instance().runAction("selectionModiNote",error_edt.getText().toString().trim(), booknote);
                        }
                    }

                } else {

                    // Empty input hides the keyboard before the alert appears, so the keyboard
                    // does not cover it.
                    ToolsUtil.hideSoftKeyboard(mContext, error_edt);
                    if (type == 0) {
                        // Feedback mode shows this alert and leaves the reader's selection in
                        // place.
                        new AlertDialog.Builder(mContext).setTitle("错误反馈内容不能为空").setPositiveButton("确定", null).show();
                    } else {
                        // For the other modes the selection is cleared as well, so no highlight is
                        // left without a note.
                        new AlertDialog.Builder(mContext).setTitle("添加笔记不能为空").setPositiveButton("确定", null).show();
                        FBReaderApp.Instance().runAction("selectionClear");
                    }

                }

                // Runs on every confirm path, including empty input; the alert dialogs above are
                // separate Dialog objects and are not closed by this call.
                dismiss();


                break;

            default:
                break;
        }
    }

    /**
     * First resets all six swatches to their plain images, then gives the one matching select its
     * selected image. An unmatched id leaves all six plain, and the extra swatch is never changed
     * here.
     */
    private void styleSelect(int select) {
        button_color_select_c1.setImageResource(R.drawable.addnote_color1_cc0000);
        button_color_select_c2.setImageResource(R.drawable.addnote_color2_ff6600);
        button_color_select_c3.setImageResource(R.drawable.addnote_color3_308000);
        button_color_select_c4.setImageResource(R.drawable.addnote_color4_009264);
        button_color_select_c5.setImageResource(R.drawable.addnote_color5_0066cc);
        button_color_select_c6.setImageResource(R.drawable.addnote_color6_9000cc);
        if (select == R.id.button_color_select_c1) {
            button_color_select_c1.setImageResource(R.drawable.addnote_color1_cc0000_select);
        } else if (select == R.id.button_color_select_c2) {
            button_color_select_c2.setImageResource(R.drawable.addnote_color2_ff6600_select);
        } else if (select == R.id.button_color_select_c3) {
            button_color_select_c3.setImageResource(R.drawable.addnote_color3_308000_select);
        } else if (select == R.id.button_color_select_c4) {
            button_color_select_c4.setImageResource(R.drawable.addnote_color4_009264_select);
        } else if (select == R.id.button_color_select_c5) {
            button_color_select_c5.setImageResource(R.drawable.addnote_color5_0066cc_select);
        } else if (select == R.id.button_color_select_c6) {
            button_color_select_c6.setImageResource(R.drawable.addnote_color6_9000cc_select);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture detector only observes each event; super still dispatches it, so child views
        // receive their normal clicks and long presses.
        gd.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only reveals the extra swatch; hiding it again is done by the long-press toggle in onCreate.
     */
    public class OnDoubleClick extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if(button_color_select_more.getVisibility()==View.GONE){
                button_color_select_more.setVisibility(View.VISIBLE);
            }
            // Returning false reports the double tap as unhandled to the detector.
            return false;
        }

    }
}
