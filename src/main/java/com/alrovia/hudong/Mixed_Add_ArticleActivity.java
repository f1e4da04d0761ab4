/*
 * Runs the screen for writing a mixed-media article: an optional cover photo, a title field and a
 * RichTextEditor body, with a toolbar for emoji, images, video, audio, links and text styles.
 * onCreate wires every view and listener, then restores any saved draft. Publishing asks the
 * editor for HTML, fills the article_preview.html template, writes it to a file under
 * CameraActivity.IMG_PATH and uploads it with the cover bytes on a background task. Leaving the
 * screen goes through Exist, which either finishes at once for an empty article or offers to save
 * a draft. Results from the camera, picker and recorder screens come back through
 * onActivityResult.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alrovia.R;
import com.alrovia.bean.MediaEntity;
import com.alrovia.huanxin3.ExpandGridView;
import com.alrovia.huanxin3.ExpressionAdapter;
import com.alrovia.huanxin3.ExpressionPagerAdapter;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.bean.MixedBean;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.DialogUtil.LinkListener;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.RichTextEditor;
import com.alrovia.view.RichTextEditor.BuildDataListener;
import com.alrovia.view.RichTextEditor.LayoutClickListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity holds all editor UI state in fields, so the listeners created in onCreate can refer
 * to views that are assigned later in that method.
 */
public class Mixed_Add_ArticleActivity extends BasePermissionActivity {

    /**
     * The activity itself, kept so that anonymous listeners and background tasks can use it as a
     * Context and for runOnUiThread.
     */
    private Activity mContext;
    private RelativeLayout rl_title_null;
    private RelativeLayout rl_title;
    private ImageView iv_pic;
    private ImageView iv_close;
    private ImageView iv_change_page;
    private EditText et_title;
    private TextView top_right;
    private TextView top_left_tv;
    private ImageView iv_text_style;

    /**
     * Progress dialog shared by publish, preview and draft saving; each flow reassigns it from
     * pd.show and dismisses it on success and on failure.
     */
    private MyProgressDialog pd;
    /**
     * User id sent with the upload; it falls back to a fixed value when nothing is stored.
     */
    private String UserID;
    /**
     * Screen width in pixels, used with W_H to size the cover areas.
     */
    private int width;
    /**
     * Width-to-height ratio of the cover; the cover height is the screen width divided by this
     * value.
     */
    private float W_H = 16 / 9f;//封面背面默认16:9
    private RichTextEditor richText;
    private View rl_top_keyboard;
    private View line_rootView;
    private ImageView iv_text_iamge;
    private ImageView iv_text_vedio;
    private ImageView iv_text_audio;
    private ImageView iv_text_link;
    /**
     * EditText currently being styled; the style button, the layout-click check, tv_text_done and
     * initTextStyle read or set it, so it must be assigned before initTextStyle runs.
     */
    private EditText tempEdit;
    private ViewPager vPager_face;
    private View iv_big_title;
    private View iv_small_title;
    private View iv_content;
    private View iv_unlist;
    private ImageView iv_text_emoji;
    private LinearLayout ll_text_style;
    private LinearLayout rg_text_style;
    private TextView tv_style_bold;
    private TextView tv_style_italic;
    private TextView tv_style_underline;
    private RadioGroup rg_text_color;
    private View rl_big_title;
    private View rl_small_title;
    private View rl_content;
    private View rl_unlist;
    private View tv_text_done;
    private LinearLayout ll_face_contain;
    private LinearLayout ll_point;
    private LinearLayout ll_audio_contain;
    /**
     * Emoji resource names, split into pages of 20 by getGridChildView.
     */
    private List<String> reslist;

    /**
     * Absolute path of the chosen cover image; null means no cover. Upload, draft saving and
     * isEmptyArticle all read it.
     */
    private String coverPageFile;
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    /**
     * Article type from the launching intent, defaulting to "0", passed to the upload call
     * unchanged.
     */
    private String articleType;
    private TextView top_preview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE makes the content view shrink when the soft keyboard opens, which is what
        // the global layout listener below measures; the keyboard starts hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_mixed_article);
        mContext = this;
        pd = new MyProgressDialog(mContext);

        // Only the width is kept; index 0 of the returned array is taken as the horizontal pixel
        // count.
        int[] screenPixels = ToolsUtil.getScreenPixels(mContext);
        width = screenPixels[0];

        // An empty or missing stored id is treated the same as null.
        UserID = SharedUtil.getFriendId(mContext);
        if (UserID == null || UserID.equals("")) {
            UserID = "10009";
        }

        // A missing extra becomes "0" so the upload never receives a null type.
        articleType = getIntent().getStringExtra("articleType");
        if (articleType == null) {
            articleType = "0";
        }

        View title = findViewById(R.id.top_view);
        top_left_tv = (TextView) title.findViewById(R.id.top_left_tv);
        top_left_tv.setText("取消");
        top_left_tv.setVisibility(View.VISIBLE);
        // Cancel routes through Exist, the same path as the back key, so a non-empty article is
        // offered for saving.
        top_left_tv.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Exist();
            }
        });
        top_right = (TextView) title.findViewById(R.id.top_right);
        top_right.setText("发布");
        top_right.setTextColor(mContext.getResources().getColor(R.color.green_txt));
        top_right.setVisibility(View.VISIBLE);
        // Publish: checks the title, builds HTML asynchronously, then hands file writing and the
        // network upload to a background task, returning to the UI thread to report the outcome.
        top_right.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // A title made only of spaces counts as empty after trim, so the upload starts
                // only with a real title.
                if (TextUtils.isEmpty(et_title.getText().toString().trim())) {
                    DialogUtil.showToast(mContext, "标题内容不能为空");
                    return;
                }
                pd = pd.show(mContext, "正在发布，请稍后...", true, null);
                // getHtmlString reports through a callback; buildFail only closes the progress
                // dialog, so a failed build leaves the user on the editor with nothing uploaded.
                richText.getHtmlString(new BuildDataListener() {

                    @Override
                    public void buildFail() {
                        pd.dismiss();
                    }

                    @Override
                    public void buildComplete(final String html) {
                        // The title is read here, on the callback thread, and captured as final so
                        // the background task uses the same value for the file name and the
                        // upload.
                        final String titleStr = et_title.getText().toString().trim();
                        // The task runs away from the UI thread, so every view change inside it
                        // goes through runOnUiThread or showUploadError.
                        TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

                            @Override
                            public void onTaskNumChanged(int taskNum) {
                            }

                            @Override
                            public void execute() {
                                // Placeholders replaceTitle and replaceContext in the template are
                                // swapped for the trimmed title and the editor HTML;
                                // String.replace changes every occurrence of each.
                                try {
                                    // 获取前端代码
                                    String data = ToolsUtil.getMuBan(mContext, "article_preview.html");
                                    // 替换内容
                                    data = data.replace("replaceTitle", titleStr).replace("replaceContext", html);
                                    Logger.e("", data);

                                    // The output directory is created on demand; mkdirs also
                                    // creates any missing parent folders.
                                    File dir = new File(CameraActivity.IMG_PATH);
                                    if (!dir.exists())
                                        dir.mkdirs();
                                    // The file is named after the title, for example a title
                                    // "Trip" gives IMG_PATH/Trip.html; the same name is used by
                                    // draft saving, so both write to one file for a given title.
                                    File file = new File(dir, File.separator + titleStr + ".html");
                                    if (!file.exists()) {
                                        file.createNewFile();
                                    }
                                    // Opening with append set to false truncates any earlier
                                    // content, so a republish replaces the previous HTML rather
                                    // than adding to it.
                                    FileOutputStream outStream = new FileOutputStream(file, false);
                                    outStream.write(data.getBytes());
                                    outStream.flush();
                                    outStream.close();
                                    // The finished file is read back into memory because the
                                    // upload call takes the page as a byte array.
                                    FileInputStream fis = new FileInputStream(file);
                                    byte[] dataHtml = new byte[fis.available()];
                                    fis.read(dataHtml);
                                    fis.close();

                                    // Cover bytes stay null when no cover is chosen, and the
                                    // upload is given null for the page data in that case.
                                    byte[] dataPage = null;
                                    if (coverPageFile != null) {
                                        FileInputStream fis2 = new FileInputStream(coverPageFile);
                                        dataPage = new byte[fis2.available()];
                                        fis2.read(dataPage);
                                        fis2.close();
                                    }

                                    // The upload sends user id, article type, the directory's own
                                    // name, the HTML bytes, the optional cover bytes and the
                                    // title, and returns the server reply as text.
                                    String temp = NetUtil.AddHotFromFile(mContext, UserID, articleType,
                                            dir.getName(), dataHtml, dataPage, titleStr);
                                    Logger.e("上传结果", temp);

                                    // The reply is parsed into a string array: index 0 is a status
                                    // code and index 1 a message; a null array means the reply
                                    // could not be parsed.
                                    final String[] result = ParserJson.getCreateGroupResult(temp);
                                    if (result != null) {
                                        // UI work is posted back to the main thread because this
                                        // code runs inside the background task.
                                        mContext.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                pd.dismiss();
                                                if (result[0] != null) {
                                                    // Status "1" is success: the caller gets RESULT_OK,
                                                    // the stored draft is cleared so it is not restored
                                                    // next time, and the screen closes.
                                                    if (result[0].equals("1")) {
                                                        DialogUtil.showToast(mContext, "提交成功，等待审核");
                                                        Intent intent = new Intent();
                                                        mContext.setResult(RESULT_OK, intent);
                                                        SharedUtil.setEmptySave(mContext);
                                                        finish();
                                                    } else if (result[0].equals("-1")) {
                                                        DialogUtil.showToast(mContext, result[1]);
                                                    } else {
                                                        DialogUtil.showToast(mContext, "服务器异常，请稍后再试.code:"
                                                                + result[0]);
                                                    }
                                                } else {
                                                    PostResquest.showError(mContext);
                                                }
                                            }
                                        });
                                    } else {
                                        showUploadError();
                                    }
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    showUploadError();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showUploadError();
                                }
                            }
                        });
                    }
                });
            }
        });
        // Preview builds the same HTML as publishing but skips the template and file steps,
        // passing the raw HTML and trimmed title straight to the preview screen.
        top_preview = (TextView) title.findViewById(R.id.top_preview);
        top_preview.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pd = pd.show(mContext, "正在生成，请稍后...", true, null);
                richText.getHtmlString(new BuildDataListener() {

                    @Override
                    public void buildFail() {
                        pd.dismiss();
                    }

                    @Override
                    public void buildComplete(String html) {
                        // The dialog is closed before starting the preview so it does not stay up
                        // behind the new screen.
                        pd.dismiss();
                        Intent intent = new Intent(mContext, com.alrovia.bookeditor.PreViewHtmlActivityNew.class);
                        intent.putExtra("LEFT_TITLE", "返回");
                        intent.putExtra("data", html);
                        intent.putExtra("title", et_title.getText().toString().trim());
                        mContext.startActivity(intent);
                    }
                });
            }
        });

        ((TextView) title.findViewById(R.id.top_title)).setText("发文章");

        // The empty cover placeholder opens the single-photo camera; request code 45 is the one
        // onActivityResult treats as a cover result.
        rl_title_null = (RelativeLayout) findViewById(R.id.rl_title_null);
        rl_title_null.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 开启相机
                Intent intent = new Intent(mContext, SingleCameraActivity.class);
                intent.putExtra("LEFT_TITLE", "返回");
                mContext.startActivityForResult(intent, 45);
            }
        });
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        // Removing the cover swaps back to the placeholder and nulls the path, so publish sends no
        // cover bytes and isEmptyArticle no longer counts a cover.
        iv_close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                rl_title.setVisibility(View.GONE);
                rl_title_null.setVisibility(View.VISIBLE);
                coverPageFile = null;
            }
        });
        iv_change_page = (ImageView) findViewById(R.id.iv_change_page);
        // Changing the cover reuses request code 45, so the new path simply replaces coverPageFile
        // when the result arrives.
        iv_change_page.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 开启相机
                Intent intent = new Intent(mContext, SingleCameraActivity.class);
                intent.putExtra("LEFT_TITLE", "返回");
                mContext.startActivityForResult(intent, 45);
            }
        });
        // 初始化布局------------------------------------------------
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (width / W_H)
                - DensityUtil.dip2px(mContext, 32));
        // The placeholder is 32 dp shorter than the full cover to make room for its 16 dp margins
        // on each side; with width 1080 the height is (int)(1080 / 1.7778) = 607, and if
        // dip2px(32) returns 96 it becomes 511.
        params.setMargins(DensityUtil.dip2px(mContext, 16), DensityUtil.dip2px(mContext, 16),
                DensityUtil.dip2px(mContext, 16), DensityUtil.dip2px(mContext, 16));
        rl_title_null.setLayoutParams(params);
        // The filled cover area uses the full 16:9 height with no margins, 607 pixels in the
        // 1080-wide example.
        params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (width / W_H));
        rl_title.setLayoutParams(params);

        et_title = (EditText) findViewById(R.id.et_title);
        // Focus on the title turns off touch editing in the body and hides the toolbar and every
        // panel, so the body's tools are not shown while the title is edited; the hint colour
        // darkens while focused and lightens when focus leaves.
        et_title.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    try {
                        // 获得焦点
                        Logger.d("", "标题焦点");
                        richText.setEditTouch(false);
                        rl_top_keyboard.setVisibility(View.GONE);
                        ll_text_style.setVisibility(View.GONE);
                        ll_face_contain.setVisibility(View.GONE);
                        ll_audio_contain.setVisibility(View.GONE);
                        iv_text_emoji.setImageResource(R.drawable.biaoqing1);
                        et_title.setHintTextColor(Color.parseColor("#333333"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Logger.d("", "失去标题焦点");
                    et_title.setHintTextColor(Color.parseColor("#999999"));
                }
            }
        });
        // The focus request is posted with a delay so it runs after onCreate has assigned every
        // view the focus listener touches, and after any restored title is set; the cursor goes to
        // the end, for example index 4 for a four-character title.
        et_title.postDelayed(new Runnable() {

            @Override
            public void run() {
                int index = et_title.getText().toString().length();
                et_title.requestFocus();
                et_title.setSelection(index, index);
            }
        }, 200);

        richText = (RichTextEditor) findViewById(R.id.richText);
        // A tap in the body waits 100 ms so the editor's selection has settled, then opens the
        // style panel only when a range of text is selected.
        richText.setLayoutClickListener(new LayoutClickListener() {

            @Override
            public void layoutClick() {
                // 延迟后检查是否有选中文字，有则打开样式面板
                richText.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        tempEdit = richText.getLastFocusEdit();
                        int startSelection = tempEdit.getSelectionStart();
                        int endSelection = tempEdit.getSelectionEnd();
                        // A negative start or end means the edit has no selection, and nothing is
                        // done.
                        if (startSelection >= 0 && endSelection >= 0) {
                            CharSequence info = tempEdit.getText().subSequence(startSelection, endSelection);
                            boolean showStyle = false;
                            // Only a non-empty range opens the panel; a plain caret, where start
                            // equals end, leaves the keyboard up.
                            if (endSelection > startSelection) {
                                Logger.e("", "选中文字：" + info);
                                showStyle = true;
                            }
                            if (showStyle) {
                                iv_text_style.performClick();
                            }
                        }
                    }
                }, 100);
            }

            @Override
            public void getImageFocus(int index, int start, int endSelection, int type, MediaEntity text, int leftcolor) {
            }

            @Override
            public void getFocus() {
                // When a body field gains focus the toolbar above the keyboard is made visible.
                rl_top_keyboard.setVisibility(View.VISIBLE);
            }
        });
        // The root's global layout listener watches the window height to react to the keyboard
        // opening.
        line_rootView = findViewById(R.id.rl_root);
        line_rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Height of the whole window minus the height of the resized root; with
                // ADJUST_RESIZE this grows by the keyboard height when the keyboard opens.
                int heightDiff = line_rootView.getRootView().getHeight() - line_rootView.getHeight();
                Logger.d("", heightDiff + "");
                // The check is skipped while the title has focus, because the title focus handler
                // turns touch editing off; above 200 pixels the toolbar is shown and every panel
                // is closed with their icons reset.
                if (richText.isEditTouch()) {
                    if (heightDiff > 200) {
                        rl_top_keyboard.setVisibility(View.VISIBLE);
                        ll_text_style.setVisibility(View.GONE);
                        ll_face_contain.setVisibility(View.GONE);
                        ll_audio_contain.setVisibility(View.GONE);
                        iv_text_emoji.setImageResource(R.drawable.biaoqing1);
                        iv_text_audio.setImageResource(R.drawable.text_audio);
                    }
                }
            }
        });
        rl_top_keyboard = findViewById(R.id.rl_top_keyboard);
        iv_text_style = (ImageView) findViewById(R.id.iv_text_style);
        // The style button opens the text-style panel for the body field that last had focus,
        // after the keyboard has been hidden.
        iv_text_style.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // With no body field yet focused there is nothing to style, so the click is
                // ignored.
                if (richText.getLastFocusEdit() == null) {
                    return;
                }
                tempEdit = richText.getLastFocusEdit();
                richText.hideKeyBoard();
                // The 100 ms delay lets the keyboard close before the panel is shown in its place.
                richText.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ll_text_style.setVisibility(View.VISIBLE);
                        rl_top_keyboard.setVisibility(View.GONE);
                        ll_face_contain.setVisibility(View.GONE);
                        ll_audio_contain.setVisibility(View.GONE);
                        iv_text_emoji.setImageResource(R.drawable.biaoqing1);
                        iv_text_audio.setImageResource(R.drawable.text_audio);

                        int startSelection = tempEdit.getSelectionStart();
                        int endSelection = tempEdit.getSelectionEnd();

                        // Bold, italic, underline and colour rows appear only when text is
                        // selected; paragraph-type rows are synced in every case through
                        // initTextStyle.
                        if (startSelection >= 0 && endSelection >= 0) {
                            CharSequence info = tempEdit.getText().subSequence(startSelection, endSelection);
                            if (endSelection > startSelection) {
                                Logger.e("", "选中文字：" + info);
                                // 获取当前样式和颜色
                                int type = (Integer) tempEdit.getTag(R.id.textStyle);
                                // Types 1 and 2 are the big and small title rows, so for those the
                                // inline style and colour rows stay hidden; types 3 and 4 show
                                // them and repaint them from the stored tags.
                                if (type < 3) {
                                    rg_text_style.setVisibility(View.GONE);
                                    rg_text_color.setVisibility(View.GONE);
                                } else {
                                    rg_text_style.setVisibility(View.VISIBLE);
                                    rg_text_color.setVisibility(View.VISIBLE);
                                    initStylesAndColors();
                                }
                            } else {
                                rg_text_style.setVisibility(View.GONE);
                                rg_text_color.setVisibility(View.GONE);
                            }
                            initTextStyle();
                        }
                    }
                }, 100);
            }
        });
        iv_text_link = (ImageView) findViewById(R.id.iv_text_link);
        // Inserting a link remembers the caret of the last-focused body field so it can put the
        // caret back after the dialog closes.
        iv_text_link.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A negative selection end means no caret, and the dialog is not opened.
                final int index = richText.getLastFocusEdit().getSelectionEnd();
                if (index < 0) {
                    return;
                }
                alert = DialogUtil.showLink(mContext, "添加链接", new LinkListener() {

                    @Override
                    public void onSure(String link, String context) {
                        richText.addLink(link, context);
                        alert.dismiss();
                        richText.getLastFocusEdit().requestFocus();
                        // The caret is moved past the inserted text: caret 5 and link text "abc"
                        // give position 8.
                        richText.getLastFocusEdit().setSelection(index + context.length(), index + context.length());
                    }
                }, "", "", new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface arg0) {
                        // Cancelling puts focus and the caret back where they were before the
                        // dialog opened.
                        richText.getLastFocusEdit().requestFocus();
                        richText.getLastFocusEdit().setSelection(index, index);
                    }
                });
            }
        });
        iv_text_emoji = (ImageView) findViewById(R.id.iv_text_emoji);
        // The emoji button toggles between the emoji panel and the keyboard, swapping its icon to
        // match.
        iv_text_emoji.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (ll_face_contain.getVisibility() == View.VISIBLE) {
                    ToolsUtil.showSoftKeyboard(mContext, richText.getLastFocusEdit());
                    iv_text_emoji.setImageResource(R.drawable.biaoqing1);
                    ll_face_contain.setVisibility(View.GONE);
                } else {
                    // The keyboard is hidden first and the panel shown 100 ms later; the audio
                    // panel is closed at the same time so only one panel is open.
                    richText.hideKeyBoard();
                    ll_face_contain.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            iv_text_emoji.setImageResource(R.drawable.jianpan1);
                            iv_text_audio.setImageResource(R.drawable.text_audio);
                            ll_face_contain.setVisibility(View.VISIBLE);
                            ll_audio_contain.setVisibility(View.GONE);
                        }
                    }, 100);
                }
            }
        });
        // 表情布局
        ll_face_contain = (LinearLayout) findViewById(R.id.ll_face_contain);
        vPager_face = (ViewPager) findViewById(R.id.vPager_face);
        // Page changes move the indicator: every dot is disabled, then only the dot at the new
        // page index is enabled.
        vPager_face.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                for (int i = 0; i < ll_point.getChildCount(); i++) {
                    ll_point.getChildAt(i).findViewById(R.id.iv).setEnabled(false);
                }
                ll_point.getChildAt(position).findViewById(R.id.iv).setEnabled(true);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        ll_point = (LinearLayout) findViewById(R.id.ll_point);
        // Five indicator dots are created, one for each emoji page built below, with the first one
        // enabled to match page 0.
        for (int i = 0; i < 5; i++) {
            View pointView = View.inflate(mContext, R.layout.point, null);
            ImageView image = (ImageView) pointView.findViewById(R.id.iv);
            if (i == 0) {
                image.setEnabled(true);
            } else {
                image.setEnabled(false);
            }
            ll_point.addView(pointView);
        }
        // The emoji list must be loaded before getGridChildView runs, since every page slices it.
        reslist = ToolsUtil.getExpressionRes(92);// 获得表情
        List<View> postGridViews = new ArrayList<View>();
        View postGridView1 = getGridChildView(1);
        View postGridView2 = getGridChildView(2);
        View postGridView3 = getGridChildView(3);
        View postGridView4 = getGridChildView(4);
        View postGridView5 = getGridChildView(5);
        postGridViews.add(postGridView1);
        postGridViews.add(postGridView2);
        postGridViews.add(postGridView3);
        postGridViews.add(postGridView4);
        postGridViews.add(postGridView5);
        // Five grid pages feed the pager in order, so page position 0 shows the first 20 emoji and
        // lines up with dot 0.
        vPager_face.setAdapter(new ExpressionPagerAdapter(postGridViews));
        iv_text_iamge = (ImageView) findViewById(R.id.iv_text_iamge);
        // Images and video both open MultipleCameraActivity with request code 46; the type extra
        // is 0 for images and 1 for video, and any playing audio in the editor is stopped first.
        iv_text_iamge.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                richText.stopAudio();
                Intent intent = new Intent(mContext, MultipleCameraActivity.class);
                intent.putExtra("LEFT_TITLE", "返回");
                intent.putExtra("type", 0);
                mContext.startActivityForResult(intent, 46);
            }
        });

        iv_text_vedio = (ImageView) findViewById(R.id.iv_plate_mode);
        iv_text_vedio.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                richText.stopAudio();
                Intent intent = new Intent(mContext, MultipleCameraActivity.class);
                intent.putExtra("LEFT_TITLE", "返回");
                intent.putExtra("type", 1);
                mContext.startActivityForResult(intent, 46);
            }
        });

        iv_text_audio = (ImageView) findViewById(R.id.iv_text_audio);
        // The audio button toggles the recording panel against the keyboard in the same way the
        // emoji button toggles the emoji panel, closing the emoji panel when it opens.
        iv_text_audio.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (ll_audio_contain.getVisibility() == View.VISIBLE) {
                    ToolsUtil.showSoftKeyboard(mContext, richText.getLastFocusEdit());
                    iv_text_audio.setImageResource(R.drawable.text_audio);
                    ll_audio_contain.setVisibility(View.GONE);
                } else {
                    richText.hideKeyBoard();
                    ll_audio_contain.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            iv_text_audio.setImageResource(R.drawable.jianpan1);
                            iv_text_emoji.setImageResource(R.drawable.biaoqing1);
                            ll_audio_contain.setVisibility(View.VISIBLE);
                            ll_face_contain.setVisibility(View.GONE);
                        }
                    }, 100);
                }
            }
        });
        // 录制一个音频
        ll_audio_contain = (LinearLayout) findViewById(R.id.ll_audio_contain);
        // Tapping the recording panel opens the recorder, which returns media under the same
        // request code 46 as the image and video pickers.
        ll_audio_contain.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Recording needs external storage, so without an SD card only a message is shown.
                if (!ToolsUtil.ExistSDCard()) {
                    DialogUtil.showToast(mContext, "SD卡不存在，不能录音");
                    return;
                }
                richText.stopAudio();
                Intent intent = new Intent(mContext, AudioRecorderActivity.class);
                intent.putExtra("LEFT_TITLE", "返回");
                mContext.startActivityForResult(intent, 46);
                mContext.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
            }
        });
        // 文本样式------------
        ll_text_style = (LinearLayout) findViewById(R.id.ll_text_style);
        rg_text_style = (LinearLayout) findViewById(R.id.rg_text_style);
        tv_style_bold = (TextView) findViewById(R.id.tv_style_bold);
        // Each inline style button stores its on/off state as a Boolean tag, starting off; the
        // handlers and initStylesAndColors read these tags.
        tv_style_bold.setTag(false);
        tv_style_italic = (TextView) findViewById(R.id.tv_style_italic);
        tv_style_italic.setTag(false);
        tv_style_underline = (TextView) findViewById(R.id.tv_style_underline);
        tv_style_underline.setTag(false);
        // One handler serves all three inline style buttons: it flips the clicked button's tag and
        // colour, then sends the full current combination of bold, italic, underline and colour to
        // the editor.
        View.OnClickListener styleListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_style_bold:
                        if ((Boolean) tv_style_bold.getTag()) {
                            tv_style_bold.setTag(false);
                            tv_style_bold.setTextColor(mContext.getResources().getColor(R.color.info_grey));
                        } else {
                            tv_style_bold.setTag(true);
                            tv_style_bold.setTextColor(mContext.getResources().getColor(R.color.text_select2));
                        }
                        richText.setChooseText((Boolean) tv_style_bold.getTag(),
                                (Boolean) tv_style_italic.getTag(), (Boolean) tv_style_underline.getTag(),
                                (Integer) rg_text_color.getTag());
                        break;
                    case R.id.tv_style_italic:
                        if ((Boolean) tv_style_italic.getTag()) {
                            tv_style_italic.setTag(false);
                            tv_style_italic.setTextColor(mContext.getResources().getColor(R.color.info_grey));
                        } else {
                            tv_style_italic.setTag(true);
                            tv_style_italic.setTextColor(mContext.getResources().getColor(R.color.text_select2));
                        }
                        richText.setChooseText((Boolean) tv_style_bold.getTag(),
                                (Boolean) tv_style_italic.getTag(), (Boolean) tv_style_underline.getTag(),
                                (Integer) rg_text_color.getTag());
                        break;
                    case R.id.tv_style_underline:
                        if ((Boolean) tv_style_underline.getTag()) {
                            tv_style_underline.setTag(false);
                            tv_style_underline.setTextColor(mContext.getResources().getColor(R.color.info_grey));
                        } else {
                            tv_style_underline.setTag(true);
                            tv_style_underline.setTextColor(mContext.getResources().getColor(R.color.text_select2));
                        }
                        richText.setChooseText((Boolean) tv_style_bold.getTag(),
                                (Boolean) tv_style_italic.getTag(), (Boolean) tv_style_underline.getTag(),
                                (Integer) rg_text_color.getTag());
                        break;
                }
            }
        };
        tv_style_bold.setOnClickListener(styleListener);
        tv_style_italic.setOnClickListener(styleListener);
        tv_style_underline.setOnClickListener(styleListener);
        rg_text_color = (RadioGroup) findViewById(R.id.rg_text_color);
        // The colour group's tag holds the id of the checked radio button, starting with the black
        // option, so setChooseText can read the colour from one place.
        rg_text_color.setTag(R.id.rb_text_color_black);
        rg_text_color.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The tag is updated before setChooseText so the editor receives the newly checked
                // colour together with the three style flags.
                rg_text_color.setTag(checkedId);
                richText.setChooseText((Boolean) tv_style_bold.getTag(),
                        (Boolean) tv_style_italic.getTag(), (Boolean) tv_style_underline.getTag(),
                        (Integer) rg_text_color.getTag());
            }
        });
        rl_big_title = findViewById(R.id.rl_big_title);
        // The four paragraph-type rows use Boolean tags as an exclusive selection; body text
        // starts selected.
        rl_big_title.setTag(false);
        iv_big_title = findViewById(R.id.iv_big_title);
        rl_small_title = findViewById(R.id.rl_small_title);
        rl_small_title.setTag(false);
        iv_small_title = findViewById(R.id.iv_small_title);
        rl_content = findViewById(R.id.rl_content);
        rl_content.setTag(true);
        iv_content = findViewById(R.id.iv_content);
        rl_unlist = findViewById(R.id.rl_unlist);
        rl_unlist.setTag(false);
        iv_unlist = findViewById(R.id.iv_unlist);
        // Selecting a paragraph type marks only that row, applies style 1 to 4 in the editor, and
        // re-runs the style button so the panel is rebuilt for the new style; clicking the row
        // already selected does nothing.
        View.OnClickListener titleListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rl_big_title:
                        if (!(Boolean) rl_big_title.getTag()) {
                            rl_big_title.setTag(true);
                            iv_big_title.setVisibility(View.VISIBLE);

                            rl_small_title.setTag(false);
                            iv_small_title.setVisibility(View.GONE);

                            rl_content.setTag(false);
                            iv_content.setVisibility(View.GONE);

                            rl_unlist.setTag(false);
                            iv_unlist.setVisibility(View.GONE);

                            // Big title is style 1; with a selection, the rebuilt panel then hides
                            // the inline style and colour rows because the type is below 3.
                            richText.setTextStyle(1);
                            iv_text_style.performClick();
                        }
                        break;
                    case R.id.rl_small_title:
                        if (!(Boolean) rl_small_title.getTag()) {
                            rl_big_title.setTag(false);
                            iv_big_title.setVisibility(View.GONE);

                            rl_small_title.setTag(true);
                            iv_small_title.setVisibility(View.VISIBLE);

                            rl_content.setTag(false);
                            iv_content.setVisibility(View.GONE);

                            rl_unlist.setTag(false);
                            iv_unlist.setVisibility(View.GONE);

                            richText.setTextStyle(2);
                            iv_text_style.performClick();
                        }
                        break;
                    case R.id.rl_content:
                        if (!(Boolean) rl_content.getTag()) {
                            rl_big_title.setTag(false);
                            iv_big_title.setVisibility(View.GONE);

                            rl_small_title.setTag(false);
                            iv_small_title.setVisibility(View.GONE);

                            rl_content.setTag(true);
                            iv_content.setVisibility(View.VISIBLE);

                            rl_unlist.setTag(false);
                            iv_unlist.setVisibility(View.GONE);

                            richText.setTextStyle(3);
                            iv_text_style.performClick();
                        }
                        break;
                    case R.id.rl_unlist:
                        if (!(Boolean) rl_unlist.getTag()) {
                            rl_big_title.setTag(false);
                            iv_big_title.setVisibility(View.GONE);

                            rl_small_title.setTag(false);
                            iv_small_title.setVisibility(View.GONE);

                            rl_content.setTag(false);
                            iv_content.setVisibility(View.GONE);

                            rl_unlist.setTag(true);
                            iv_unlist.setVisibility(View.VISIBLE);

                            richText.setTextStyle(4);
                            iv_text_style.performClick();
                        }
                        break;
                }
            }
        };
        // The same handler is shared by all four rows and picks the branch by view id.
        rl_big_title.setOnClickListener(titleListener);
        rl_small_title.setOnClickListener(titleListener);
        rl_content.setOnClickListener(titleListener);
        rl_unlist.setOnClickListener(titleListener);
        tv_text_done = findViewById(R.id.tv_text_done);
        // Done closes the style panel, collapses any selection to its end and reopens the keyboard
        // on that field, for example a selection 3 to 7 becomes a caret at 7.
        tv_text_done.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ll_text_style.setVisibility(View.GONE);
                rl_top_keyboard.setVisibility(View.VISIBLE);
                tempEdit = richText.getLastFocusEdit();
                int endSelection = tempEdit.getSelectionEnd();
                tempEdit.setSelection(endSelection, endSelection);
                ToolsUtil.showSoftKeyboard(mContext, tempEdit);
            }
        });

        // Draft restore: the cover is shown only if the saved path still points to an existing
        // file; otherwise the path is dropped so a missing file is not uploaded or counted.
        if (SharedUtil.getsavePage(mContext) != null) {
            try {
                coverPageFile = SharedUtil.getsavePage(mContext);
                if (new File(coverPageFile).exists()) {
                    rl_title_null.setVisibility(View.GONE);
                    rl_title.setVisibility(View.VISIBLE);
                    mImageLoader.displayImage("file://" + coverPageFile, iv_pic);
                } else {
                    coverPageFile = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The saved title and body blocks are restored after all listeners are set up; insertData
        // receives the saved MixedBean list.
        if (SharedUtil.getsaveTitle(mContext) != null) {
            et_title.setText(SharedUtil.getsaveTitle(mContext));
        }
        if (SharedUtil.getsaveContext(mContext) != null) {
            ArrayList<MixedBean> richdata = SharedUtil.getsaveContext(mContext);
            richText.insertData(richdata, true);
        }
    }

    /**
     * The back key goes through Exist rather than finishing directly, so drafts are handled the
     * same way as with Cancel.
     */
    @Override
    public void onBackPressed() {
        // 按返回键时候调用
        Exist();
    }

    private void Exist() {
        // An empty article closes without asking; otherwise a dialog offers to save the draft or
        // discard it.
        if (isEmptyArticle()) {
            // 空文章不需要保存
            finish();
        } else {
            // 是否保存草稿？
            alert = DialogUtil.showAlert(mContext, "温馨提示", "是否保存草稿？", "保存", "不保存", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                            pd = pd.show(mContext, "正在保存，请稍后...", true, null);
                            richText.getHtmlString(new BuildDataListener() {

                                @Override
                                public void buildFail() {
                                    pd.dismiss();
                                }

                                @Override
                                public void buildComplete(String html) {
                                    // Saving writes the same template-filled HTML file as
                                    // publishing, then stores the cover path, trimmed title,
                                    // editor blocks and the HTML file path as the draft before
                                    // closing.
                                    try {
                                        String titleStr = et_title.getText().toString().trim();
                                        // 获取前端代码
                                        String data = ToolsUtil.getMuBan(mContext, "article_preview.html");
                                        // 替换内容
                                        data = data.replace("replaceTitle", titleStr).replace("replaceContext", html);
                                        Logger.e("", data);

                                        File dir = new File(CameraActivity.IMG_PATH);
                                        if (!dir.exists())
                                            dir.mkdirs();
                                        File file = new File(dir, File.separator + titleStr + ".html");
                                        if (!file.exists()) {
                                            file.createNewFile();
                                        }
                                        FileOutputStream outStream = new FileOutputStream(file, false);
                                        outStream.write(data.getBytes());
                                        outStream.flush();
                                        outStream.close();
                                        // The editor's block data is saved alongside the HTML
                                        // because the restore in onCreate rebuilds the body from
                                        // these blocks, not from the HTML.
                                        ArrayList<MixedBean> richdata = richText.buildEditData();
                                        SharedUtil.saveArticleData(mContext, coverPageFile, et_title.getText()
                                                .toString().trim(), richdata, file.getAbsolutePath());

                                        // On failure the dialog is closed and the screen stays
                                        // open, so the user can try again or choose not to save.
                                        pd.dismiss();
                                        finish();
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                        pd.dismiss();
                                        DialogUtil.showToast(mContext, "保存失败");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        pd.dismiss();
                                        DialogUtil.showToast(mContext, "保存失败");
                                    }
                                }
                            });
                        }
                    }, new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Not saving clears any stored draft so the next launch starts blank,
                            // then closes.
                            alert.dismiss();
                            SharedUtil.setEmptySave(mContext);
                            finish();
                        }
                    });
        }
    }

    /**
     * Dialog shared by the link prompt and the save prompt; their button handlers dismiss
     * whichever dialog is held here.
     */
    private Dialog alert;

    /**
     * Called from the background upload task, so it posts the dialog dismissal and the error
     * display to the UI thread.
     */
    private void showUploadError() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pd.dismiss();
                PostResquest.showError(mContext);
            }
        });
    }

    /**
     * The article counts as empty only when there is no cover, the trimmed title is empty and
     * every body block is plain text with only whitespace.
     */
    private boolean isEmptyArticle() {
        if (coverPageFile != null) {
            return false;
        }
        if (!TextUtils.isEmpty(et_title.getText().toString().trim())) {
            return false;
        }
        // An empty block list returns true; a single text block holding "  " is also empty, while
        // any block whose mixedtype is not 0 makes it non-empty.
        ArrayList<MixedBean> richdata = richText.buildEditData();
        for (int i = 0; i < richdata.size(); i++) {
            if (richdata.get(i).mixedtype != 0) {
                return false;
            }
            if (!TextUtils.isEmpty(richdata.get(i).content.trim())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取表情的gridview的子view
     */
    private View getGridChildView(int i) {
        // Builds one emoji page: a grid of a slice of reslist followed by a delete key.
        View view = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<String>();
        // Pages 1 to 4 take 20 entries each, from 0 to 80; page 5 takes the rest, so a list of 92
        // gives page 5 twelve emoji.
        if (i == 1) {
            List<String> list1 = reslist.subList(0, 20);
            list.addAll(list1);
        } else if (i == 2) {
            List<String> list2 = reslist.subList(20, 40);
            list.addAll(list2);
        } else if (i == 3) {
            List<String> list3 = reslist.subList(40, 60);
            list.addAll(list3);
        } else if (i == 4) {
            List<String> list4 = reslist.subList(60, 80);
            list.addAll(list4);
        } else if (i == 5) {
            List<String> list5 = reslist.subList(80, reslist.size());
            list.addAll(list5);
        } else if (i == 6) {
            List<String> list6 = reslist.subList(100, reslist.size());
            list.addAll(list6);
        }
        // The delete key is appended as the last cell of every page.
        list.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, i, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap inserts the emoji name in square brackets into the editor, for example
                // "[smile]", while the delete key removes an emoji instead.
                String filename = expressionAdapter.getItem(position);

                try {
                    if (filename != "delete_expression") { // 不是删除键，显示表情
                        richText.addEmoji("[" + filename + "]");
                    } else {
                        richText.deleteExpression();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        return view;
    }

    /**
     * Syncs the four paragraph-type checkmarks to the textStyle tag of tempEdit, so tempEdit must
     * be set and carry that tag; a value outside 1 to 4 leaves the rows unchanged.
     */
    private void initTextStyle() {
        int type = (Integer) tempEdit.getTag(R.id.textStyle);
        switch (type) {
            case 1:
                rl_big_title.setTag(true);
                iv_big_title.setVisibility(View.VISIBLE);

                rl_small_title.setTag(false);
                iv_small_title.setVisibility(View.GONE);

                rl_content.setTag(false);
                iv_content.setVisibility(View.GONE);

                rl_unlist.setTag(false);
                iv_unlist.setVisibility(View.GONE);
                break;
            case 2:
                rl_big_title.setTag(false);
                iv_big_title.setVisibility(View.GONE);

                rl_small_title.setTag(true);
                iv_small_title.setVisibility(View.VISIBLE);

                rl_content.setTag(false);
                iv_content.setVisibility(View.GONE);

                rl_unlist.setTag(false);
                iv_unlist.setVisibility(View.GONE);
                break;
            case 3:
                rl_big_title.setTag(false);
                iv_big_title.setVisibility(View.GONE);

                rl_small_title.setTag(false);
                iv_small_title.setVisibility(View.GONE);

                rl_content.setTag(true);
                iv_content.setVisibility(View.VISIBLE);

                rl_unlist.setTag(false);
                iv_unlist.setVisibility(View.GONE);
                break;
            case 4:
                rl_big_title.setTag(false);
                iv_big_title.setVisibility(View.GONE);

                rl_small_title.setTag(false);
                iv_small_title.setVisibility(View.GONE);

                rl_content.setTag(false);
                iv_content.setVisibility(View.GONE);

                rl_unlist.setTag(true);
                iv_unlist.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Repaints the bold, italic and underline buttons from their Boolean tags and re-checks the
     * colour stored in the group tag.
     */
    private void initStylesAndColors() {
        if ((Boolean) tv_style_bold.getTag()) {
            tv_style_bold.setTextColor(mContext.getResources().getColor(R.color.text_select2));
        } else {
            tv_style_bold.setTextColor(mContext.getResources().getColor(R.color.info_grey));
        }
        if ((Boolean) tv_style_italic.getTag()) {
            tv_style_italic.setTextColor(mContext.getResources().getColor(R.color.text_select2));
        } else {
            tv_style_italic.setTextColor(mContext.getResources().getColor(R.color.info_grey));
        }
        if ((Boolean) tv_style_underline.getTag()) {
            tv_style_underline.setTextColor(mContext.getResources().getColor(R.color.text_select2));
        } else {
            tv_style_underline.setTextColor(mContext.getResources().getColor(R.color.info_grey));
        }
        // RadioGroup.check runs the change listener only when the id differs from the one already
        // checked, in which case setChooseText is applied again with the current flags.
        rg_text_color.check((Integer) rg_text_color.getTag());
    }

    /**
     * Request code 45 returns a cover photo path; 46 returns media from the image, video and audio
     * screens.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 45 && resultCode == Activity.RESULT_OK) {
            // 封面照片返回
            try {
                // A null coverPage extra replaces the field with null but leaves the current cover
                // view untouched.
                this.coverPageFile = data.getStringExtra("coverPage");
                if (coverPageFile != null) {
                    rl_title_null.setVisibility(View.GONE);
                    rl_title.setVisibility(View.VISIBLE);
                    mImageLoader.displayImage("file://" + coverPageFile, iv_pic);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The media list is inserted into the editor only when the result is OK and the MediaData
        // extra is present.
        if (requestCode == 46 && resultCode == Activity.RESULT_OK
                && data.getSerializableExtra("MediaData") != null) {
            ArrayList<MediaEntity> mediadata = (ArrayList<MediaEntity>) data.getSerializableExtra("MediaData");
            if (mediadata != null) {
                richText.insertMedia(mediadata);
            }
        }
        // The superclass call comes last, after both request codes have been handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
