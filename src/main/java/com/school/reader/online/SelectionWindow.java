/*
 * Drives the floating popup shown over selected e-book text. It inflates one layout that holds a
 * selection menu, a note-info panel, two drag handles and a row of colour swatches, places them
 * from screen coordinates, and fades them in and out. The host creates it with a SelectionCallback
 * and adds getLayout() to its view tree. It then calls showNew for a fresh selection, show for an
 * existing note, and move while a handle is dragged. A colour tap marks the text at once and, two
 * seconds later, uploads a page capture and saves the note to the server, adding or updating it
 * depending on talkId. The current entity, showType and the swatch row's tag are shared by all
 * these paths.
 */
package com.school.reader.online;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.school.utils.BitmapUtils;
import com.school.utils.StorageUtil;
import com.alrovia.BookWebActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.HeadBean;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class SelectionWindow {

    private Activity mContext;
    private boolean isThemeNight;
    /**
     * 0 while the selection menu is the active panel (showNew or the edit button), 1 while the
     * note-info panel is (show); hideWindow and closeSelection fade whichever panel this names.
     */
    private int showType;
    /**
     * Chapter of the current selection, copied from entity.startChap on each show and passed back
     * to the host with every handle drag.
     */
    public int chapIndex;
    private String page;

    private View selectionView;
    private SelectionCallback activityCallback;
    /**
     * Selection being acted on: replaced by show and showNew, and changed in place by move, so
     * every menu action uses the latest offsets and text. The menu handlers assume it has been set
     * by a show call.
     */
    private SelectionEntity entity;
    private String eBookPageUrl;
    private String book_id;
    /**
     * Set while a hide fade started by hideWindow is running and cleared by the fade's end
     * listener, so repeated hideWindow calls during a drag start only one animation.
     */
    private boolean isAnimal;
    private String chapName;
    private boolean isShow;
    /**
     * Left offset of both panels, one eighth of the window width; with panels three quarters wide
     * this centres them, e.g. a 1080 px window gives 810 px panels with 135 px on each side.
     */
    private int marginLeft;
    /**
     * Row of colour swatches; its tag holds the view id of the selected swatch or null, and it is
     * also the view used to post and cancel colorChangeAction.
     */
    private LinearLayout ll_location;

    private View iv_note_color_e25656;
    private View iv_note_color_00d37c;
    private View iv_note_color_3ea6ff;
    private View iv_note_color_a313ff;
    private AnimationSet showWindow;
    private AnimationSet hideWindow;
    private AnimationSet hideWindow2;

    private View v_animal_selection;
    private View v_animal_noteinfo;
    private TextView tv_note_content;
    private ImageView imageHandle1;
    private ImageView imageHandle2;

    private int day_color_bg3 = Color.parseColor("#eeeeee");
    private int night_color_bg3 = Color.parseColor("#343434");
    /**
     * Text colours that setThemeMode gives the menu buttons: black under the night theme, white
     * otherwise.
     */
    private int color_black = Color.parseColor("#1d1d1f");
    private int color_white = Color.parseColor("#ffffff");

    /**
     * Builds the whole view tree once and wires every listener; windowSize[0] is read as the
     * window width for panel sizing. The root starts GONE and becomes visible only through show or
     * showNew.
     */
    public SelectionWindow(Activity context, boolean isActivityThemeNight, float[] windowSize, String book_id, SelectionCallback callback) {
        mContext = context;
        isThemeNight = isActivityThemeNight;
        activityCallback = callback;
        this.book_id = book_id;
        selectionView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.epub_selection_view, null);
        selectionView.setVisibility(View.GONE);

        // A tap on the root that no clickable child consumes closes the popup with its fade.
        selectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSelection();
            }
        });

        imageHandle1 = ((ImageView) selectionView.findViewById(R.id.imageHandle1));
        imageHandle1.setOnTouchListener(handleTouch);

        imageHandle2 = ((ImageView) selectionView.findViewById(R.id.imageHandle2));
        imageHandle2.setOnTouchListener(handleTouch);

        v_animal_noteinfo = selectionView.findViewById(R.id.v_animal_noteinfo);
        // The empty listener makes the panel clickable, so taps inside it are consumed here
        // instead of falling through to the root's close listener.
        v_animal_noteinfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

            }
        });

        // Three quarters of the window width and 180 dp tall; show and showNew later reuse these
        // params and change only their margins.
        v_animal_noteinfo.setLayoutParams(new RelativeLayout.LayoutParams((int) (windowSize[0] * 3 / 4), DensityUtil.dip2px(mContext, 180)));

        tv_note_content = ((TextView) selectionView
                .findViewById(R.id.tv_note_content));

        // Tapping the note text opens the note editor. The pending colour save is cancelled first,
        // and notesType is 2 for a note the server already knows (talkId > 0), 1 otherwise.
        tv_note_content.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ll_location.removeCallbacks(colorChangeAction);
                int notesType = 1;
                if (entity.talkId > 0)
                    notesType = 2;
                Bitmap bitmap = callback.getCapture();
                NoteAndErrorDialog noteDialog = new NoteAndErrorDialog(mContext, bitmap, entity, notesType, book_id, chapName, page, eBookPageUrl, activityCallback);
                noteDialog.show();
                closeSelection();
            }
        });

        // Delete from the note-info panel closes the popup first, then hands the entity to the
        // host.
        selectionView.findViewById(R.id.iv_delete_item).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                closeSelection();
                activityCallback.onDelete(entity);
            }
        });

        // Swaps from the note-info panel to the selection menu in place; showType 0 makes a later
        // close fade the menu panel rather than the info panel.
        selectionView.findViewById(R.id.iv_edit_note).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showType = 0;
                v_animal_selection.setVisibility(View.VISIBLE);
                v_animal_noteinfo.setVisibility(View.INVISIBLE);
            }
        });

        v_animal_selection = selectionView.findViewById(R.id.v_animal_selection);
        // Clickable for the same reason as the info panel, so taps between the menu buttons do not
        // close the popup.
        v_animal_selection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        v_animal_selection.setLayoutParams(new RelativeLayout.LayoutParams((int) (windowSize[0] * 3 / 4), DensityUtil.dip2px(mContext, 180)));

        marginLeft = (int) (windowSize[0] / 8);

        // Search runs only on non-blank text and passes it trimmed; null or blank text shows a
        // toast instead.
        selectionView.findViewById(R.id.tv_search).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (entity.text != null && entity.text.trim().length() > 0) {
                    activityCallback.onSearchKeyWord(entity.text.trim());
                } else {
                    DialogUtil.showToast(mContext, "请选中关键词");
                }
            }
        });

        // Same path as tapping the note text: cancel the pending save, open the editor with
        // notesType 1 or 2, then close.
        selectionView.findViewById(R.id.tv_note).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ll_location.removeCallbacks(colorChangeAction);
                int notesType = 1;
                if (entity.talkId > 0)
                    notesType = 2;
                Bitmap bitmap = callback.getCapture();
                NoteAndErrorDialog noteDialog = new NoteAndErrorDialog(mContext, bitmap, entity, notesType, book_id, chapName, page, eBookPageUrl, activityCallback);
                noteDialog.show();
                closeSelection();
            }
        });

        selectionView.findViewById(R.id.tv_share).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Share hands the untrimmed selected text to the host and leaves the popup open.
                activityCallback.share(entity.text);
            }
        });

        selectionView.findViewById(R.id.tv_baidu).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens a Baidu mobile search for the selected text in BookWebActivity; Uri.encode
                // escapes spaces and non-ASCII characters so they survive in the query.
                Intent intent = new Intent(mContext, BookWebActivity.class);
                intent.putExtra("url", "http://m.baidu.com/s?word=" + Uri.encode(entity.text));
                intent.putExtra("title", "");
                intent.putExtra("LEFT_TITLE", "阅读");
                mContext.startActivity(intent);
            }
        });

        selectionView.findViewById(R.id.tv_error).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Error reports use notesType 0 in NoteAndErrorDialog; after closing,
                // DialogUtil.checkJPushForMsg is called with a message about enabling push
                // notifications so replies can arrive.
                Bitmap bitmap = callback.getCapture();
                new NoteAndErrorDialog(mContext, bitmap, entity, 0, book_id, chapName, page, eBookPageUrl, activityCallback).show();
                closeSelection();
                DialogUtil.checkJPushForMsg(mContext, "为确保您纠错的问题能收到回复，需开启定向推送服务。拒绝授权将无法收到消息提醒。\n");
            }
        });

        selectionView.findViewById(R.id.tv_copy).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 创建一个新的文本clip对象
                ClipData clip = ClipData.newPlainText("text", entity.text);
                // 把clip对象放在剪贴板中
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(clip);
                DialogUtil.showToast(mContext, "已复制到剪贴板");
            }
        });

        // Same as the info-panel delete button, for the selection menu.
        selectionView.findViewById(R.id.tv_delete).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                closeSelection();
                activityCallback.onDelete(entity);
            }
        });

        // Shared by all four swatches. A tap on the swatch already recorded in ll_location's tag
        // is ignored, so tapping the current colour again neither re-underlines nor reschedules
        // the save.
        OnClickListener colorClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ll_location.getTag() == null || v.getId() != (Integer) ll_location.getTag()) {
                    setSelectView(v);
                    // iv_note_color_e25656 gives colour type 1, 00d37c gives 3, 3ea6ff gives 4 and
                    // a313ff gives 5; show and showNew use the same table in reverse to preselect
                    // a swatch.
                    switch (v.getId()) {
                        case R.id.iv_note_color_e25656:
                            activityCallback.setUnderLine(entity, 1);
                            break;
                        case R.id.iv_note_color_3ea6ff:
                            activityCallback.setUnderLine(entity, 4);
                            break;
                        case R.id.iv_note_color_00d37c:
                            activityCallback.setUnderLine(entity, 3);
                            break;
                        case R.id.iv_note_color_a313ff:
                            activityCallback.setUnderLine(entity, 5);
                            break;

                        default:
                            break;
                    }
                    // Once a colour is applied the handles are hidden, so the selection can no
                    // longer be dragged.
                    imageHandle1.setVisibility(View.GONE);
                    imageHandle2.setVisibility(View.GONE);
                    // save the note with its new colour once the user stops changing it
                    ll_location.removeCallbacks(colorChangeAction);
                    // Each tap cancels the pending run and restarts a 2 s timer, so three colour
                    // taps within one second produce a single request carrying the last colour.
                    ll_location.postDelayed(colorChangeAction, 2 * 1000);
                }
            }
        };

        ll_location = (LinearLayout) selectionView.findViewById(R.id.ll_location);
        iv_note_color_e25656 = selectionView.findViewById(R.id.iv_note_color_e25656);
        iv_note_color_e25656.setOnClickListener(colorClickListener);
        iv_note_color_00d37c = selectionView.findViewById(R.id.iv_note_color_00d37c);
        iv_note_color_00d37c.setOnClickListener(colorClickListener);
        iv_note_color_3ea6ff = selectionView.findViewById(R.id.iv_note_color_3ea6ff);
        iv_note_color_3ea6ff.setOnClickListener(colorClickListener);
        iv_note_color_a313ff = selectionView.findViewById(R.id.iv_note_color_a313ff);
        iv_note_color_a313ff.setOnClickListener(colorClickListener);

        // Show animation: a 200 ms fade in together with a 100 ms scale from 120% to 100% about
        // the panel centre, all driven by the set's interpolator.
        showWindow = new AnimationSet(true /*
         * 使用animationSet中的插入器，
		 * 为false时使用自身插入器
		 */);
        AlphaAnimation alphaIn = new AlphaAnimation(0, 1);
        alphaIn.setDuration(200);
        showWindow.addAnimation(alphaIn);

        Animation scaleIn = new ScaleAnimation(1.2f, 1f, 1.2f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleIn.setStartTime(200);
        scaleIn.setDuration(100);
        showWindow.addAnimation(scaleIn);

        // Fades the selection menu out; onAnimationStart forces it visible so the fade can be seen
        // even if it was INVISIBLE, and onAnimationEnd leaves it INVISIBLE and clears isAnimal.
        hideWindow = new AnimationSet(true);
        AlphaAnimation alphaout = new AlphaAnimation(1, 0);
        alphaout.setDuration(200);
        hideWindow.addAnimation(alphaout);
        hideWindow.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                v_animal_selection.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimal = false;

                v_animal_selection.setVisibility(View.INVISIBLE);
            }
        });

        // Same fade for the note-info panel, reusing the alphaout instance from hideWindow.
        hideWindow2 = new AnimationSet(true);
        hideWindow2.addAnimation(alphaout);
        hideWindow2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                v_animal_noteinfo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimal = false;
                v_animal_noteinfo.setVisibility(View.INVISIBLE);
            }
        });

    }


    // Uploads a capture of the page if there is one, then saves the note
    private Runnable colorChangeAction = new Runnable() {

        @Override
        public void run() {
            try {
                // getCapture may return null; in that case the note is saved straight away without
                // an images field.
                Bitmap bitmap = activityCallback.getCapture();
                if (bitmap != null) {
                    // Kept in a final local because the upload answers later, after show or
                    // showNew may have replaced the entity field; the save must still go to the
                    // selection that was coloured.
                    final SelectionEntity temp = entity;
                    // The capture is written as a timestamped JPEG under the book's images folder,
                    // which is created on first use, and uploadPic sends that file path.
                    File folder = new File(StorageUtil.getBookDirectory(mContext), book_id + "/images");
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    File file = new File(folder, "capture" + System.currentTimeMillis() + ".jpg");
                    BitmapUtils.saveBitmap(bitmap, file.getAbsolutePath());
                    ToolsUtil.uploadPic(mContext, null, null, file.getAbsolutePath(), new ToolsUtil.UploadListener() {

                        @Override
                        public void onSuccess(HeadBean bean) {
                            // images is the full image URL and the small URL joined by one comma.
                            StringBuilder sb = new StringBuilder();
                            sb.append(bean.getImageUrl());
                            sb.append(",");
                            sb.append(bean.getSmallUrl());
                            sureNote(sb.toString(), temp);
                        }

                        @Override
                        public void onError() {
                            // A failed upload still saves the note, just without images.
                            sureNote(null, temp);
                        }
                    });
                } else {
                    sureNote(null, entity);
                }
            } catch (Exception e) {
                // Any exception here, including one from saving the bitmap, is only printed, and
                // the note is then not saved.
                e.printStackTrace();
            }
        }
    };

    /**
     * Sends the entity's colour and position to the server: an update via UpdateEbookNote2 when
     * talkId > 0, otherwise an add via AddNotes. Both go on the shared Volley queue without an
     * error listener, so a failed request produces no callback.
     */
    private void sureNote(String images, final SelectionEntity entity) {
        try {
            String user_id = SharedUtil.getFriendId(mContext);
            // 修改笔记
            if (entity.talkId > 0) {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("userID", user_id);
                parameters.put("talkID", entity.talkId + "");
                parameters.put("cutOut", entity.text + "");
                parameters.put("content", TextUtils.isEmpty(entity.content) ? "" : entity.content);
                parameters.put("chapterStartPos", entity.startChap + "");
                parameters.put("chapterEndPos", entity.endChap + "");
                parameters.put("paragraphStartPos", entity.startP + "");
                parameters.put("paragraphEndPos", entity.endP + "");
                parameters.put("wordStartPos", entity.start + "");
                parameters.put("wordEndPos", entity.end + "");
                if (!TextUtils.isEmpty(images)) {
                    parameters.put("images", images);
                }
                // The update is signed with a 32-character MD5 token built from the user id and
                // talkId, so it differs for each note.
                parameters.put("token", MD5Util.md5To32("UpdateEbookNote2_" + user_id + "_" + entity.talkId + "_TOKEN_SALT"));
                // colorType is sent minus one, e.g. the swatch with colorType 4 is sent as
                // eBookNoteColorNo 3.
                parameters.put("eBookNoteColorNo", entity.colorType - 1 + "");
                PostResquest.LogURL("接口", URL.UpdateEbookNote2, parameters, "修改笔记颜色");
                SCApplication.mQueue.add(new PostResquest(parameters, Request.Method.POST, URL.UpdateEbookNote2,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String args0) {
                                String json = NetUtil.JSONTokener(args0);
                                // The reply to an update is only logged; neither the entity nor
                                // the host is told.
                                Logger.e("", json);
                            }
                        }, null));
            } else {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("userID", user_id);
                parameters.put("eBookID", book_id);
                parameters.put("page", page);
                parameters.put("cutOut", entity.text + "");
                parameters.put("content", TextUtils.isEmpty(entity.content) ? "" : entity.content);
                // The device value is the element at index 6 of ToolsUtil's public params, cast to
                // NameValuePair; if that read throws, the outer catch prints it and no request is
                // sent.
                parameters.put("device", ((NameValuePair) ToolsUtil.getPublicParams(mContext).get(6)).getValue());
                parameters.put("pushToken", "");
                parameters.put("eBookGuid", "");
                parameters.put("eBookExt", "");
                if (!TextUtils.isEmpty(images)) {
                    parameters.put("images", images);
                }
                // eBookVersionNo records the catalog version stored for this book.
                parameters.put("eBookVersionNo", SharedUtil.getCatalogVersion(mContext, book_id) + "");
                parameters.put("eBookPageUrl", eBookPageUrl);
                parameters.put("eBookNoteColorNo", entity.colorType - 1 + "");
                parameters.put("chapterStartPos", entity.startChap + "");
                parameters.put("chapterEndPos", entity.endChap + "");
                parameters.put("paragraphStartPos", entity.startP + "");
                parameters.put("paragraphEndPos", entity.endP + "");
                parameters.put("wordStartPos", entity.start + "");
                parameters.put("wordEndPos", entity.end + "");
                PostResquest.LogURL("接口", URL.AddNotes, parameters, "添加笔记");
                SCApplication.mQueue.add(new PostResquest(parameters, Request.Method.POST, URL.AddNotes,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String args0) {
                                String json = NetUtil.JSONTokener(args0);
                                Logger.e("", json);
                                try {
                                    JSONObject object = new JSONObject(json);
                                    // On result 1 the new talkID is written into the entity, so
                                    // the next colour change on the same entity takes the update
                                    // branch instead of adding it again.
                                    if (object.getInt("result") == 1) {
                                        int talk_id = object.getJSONObject("talk").getInt("talkID");
                                        entity.talkId = talk_id;
                                    }
                                    // The host is told even when result is not 1, with talkId
                                    // still 0; this call is skipped only if the reply cannot be
                                    // parsed.
                                    activityCallback.onUpdateNote(entity);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, null));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fades out the active panel on the UI thread; used when a handle is pressed. Unlike
     * closeSelection it leaves the root and handles visible, keeps isShow true and does not cancel
     * the selection; isAnimal prevents a second fade while one runs.
     */
    public void hideWindow() {
        selectionView.post(new Runnable() {

            @Override
            public void run() {
                if (!isAnimal) {
                    isAnimal = true;
                    if (showType == 1) {
                        v_animal_noteinfo.startAnimation(hideWindow2);
                    } else {
                        v_animal_selection.startAnimation(hideWindow);
                    }
                }
            }
        });
    }

    /**
     * Hides everything at once, with no animation and no host callback, and clears the swatch
     * selection.
     */
    public void dismiss() {
        isShow = false;
        ll_location.setTag(null);
        for (int i = 0; i < ll_location.getChildCount(); i++) {
            ll_location.getChildAt(i).setSelected(false);
        }
        selectionView.setVisibility(View.GONE);
    }

    /**
     * Closes the popup for the user: fades the active panel, clears the swatch selection, hides
     * the root after 200 ms so the 200 ms fade can finish, and tells the host through
     * cancerSelection. A pending colorChangeAction is not cancelled, so a colour just tapped is
     * still saved.
     */
    public void closeSelection() {
        isShow = false;
        if (showType == 1) {
            v_animal_noteinfo.startAnimation(hideWindow2);
        } else {
            v_animal_selection.startAnimation(hideWindow);
        }
        ll_location.setTag(null);
        for (int i = 0; i < ll_location.getChildCount(); i++) {
            ll_location.getChildAt(i).setSelected(false);
        }
        selectionView.postDelayed(new Runnable() {

            @Override
            public void run() {
                selectionView.setVisibility(View.GONE);
            }
        }, 200);
        activityCallback.cancerSelection();
    }

    /**
     * The host must add this view to its layout; this class only changes its visibility.
     */
    public View getLayout() {
        return selectionView;
    }

    /**
     * Marks the given swatch selected and every other child of ll_location unselected, or all of
     * them when view is null, and records its id as the tag that colorClickListener compares
     * against.
     */
    private void setSelectView(View view) {
        try {
            if (view == null) {
                ll_location.setTag(null);
            } else {
                ll_location.setTag(view.getId());
            }
            for (int i = 0; i < ll_location.getChildCount(); i++) {
                View v = ll_location.getChildAt(i);
                if (v == view) {
                    v.setSelected(true);
                } else {
                    v.setSelected(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the note-info panel for an existing mark (showType 1), with the note text, its colour
     * preselected and no drag handles. Fields are set now, and all view work is posted to run on
     * the UI thread.
     */
    public void show(final int selectLeftX, final int selectLeftY,
                     final int selectRightX, final int selectRightY,
                     final SelectionEntity entity, String name,String mPage,String mURL) {
        isShow = true;
        // colorChangeAction reads the entity field when it runs, so a save still pending from the
        // previous selection is cancelled before the field is replaced.
        ll_location.removeCallbacks(colorChangeAction);

        this.entity = entity;

        chapName = name;
        page = mPage;
        chapIndex = this.entity.startChap;
        eBookPageUrl = mURL;
        showType = 1;
        final String content = entity.content;
        selectionView.post(new Runnable() {

            @Override
            public void run() {
                // 设置笔记颜色选择界面

                tv_note_content.setText(TextUtils.isEmpty(content) ? "" : content);
                // Colour types 1, 3, 4 and 5 preselect their swatch; any other value clears the
                // selection, so any swatch tap then counts.
                switch (SelectionWindow.this.entity.colorType) {
                    case 1:
                        setSelectView(iv_note_color_e25656);
                        break;
                    case 3:
                        setSelectView(iv_note_color_00d37c);
                        break;
                    case 4:
                        setSelectView(iv_note_color_3ea6ff);
                        break;
                    case 5:
                        setSelectView(iv_note_color_a313ff);
                        break;
                    default:
                        setSelectView(null);
                        break;
                }


                imageHandle1.setVisibility(View.GONE);
                imageHandle2.setVisibility(View.GONE);
                selectionView.setVisibility(View.VISIBLE);

                // The panel needs 195 dp plus a 15 dp gap. It goes above the selection if the
                // selection's top is more than 210 dp down, or else below it if more than 210 dp
                // remain under its bottom. Otherwise it is centred on the selection. E.g.
                // selectLeftY 250 dp gives a top margin of 250 − 195 = 55 dp.
                int screenHeight = ToolsUtil.getScreenPixels(mContext)[1];
                int t=0,b=0;
                int margin=0;
                if (selectLeftY > DensityUtil.dip2px(mContext, 195 + 15)) {
                    margin = selectLeftY
                            - DensityUtil.dip2px(mContext, 195);
                    b= DensityUtil.dip2px(mContext, 15);
                    v_animal_selection.setBackgroundResource(isThemeNight ? R.drawable.epub_bg_more : R.drawable.epub_bg_more_night);
                    v_animal_noteinfo.setBackgroundResource(R.drawable.epub_bg_more);
                } else if (screenHeight - selectRightY > DensityUtil.dip2px(mContext, 195 + 15)) {
                    margin = selectRightY
                            + DensityUtil.dip2px(mContext, 15);
                    t= DensityUtil.dip2px(mContext, 15);
                    v_animal_selection.setBackgroundResource(isThemeNight ? R.drawable.epub_bg_more_up : R.drawable.epub_bg_more_night_up);
                    v_animal_noteinfo.setBackgroundResource(R.drawable.epub_bg_more_up);
                } else {
                    // Centres the panel on the selection, then clamps it so 210 dp fit below. E.g.
                    // ends at 100 and 300, height 180 and screen height 400 give (300 − 100 − 180)
                    // / 2 + 100 = 110, and 400 − 110 = 290 needs no clamp.
                    margin = (selectRightY - selectLeftY - v_animal_selection.getHeight()) / 2 + selectLeftY;
                    if (screenHeight- margin < DensityUtil.dip2px(mContext, 195  + 15)){
                        margin = screenHeight - DensityUtil.dip2px(mContext, 195  + 15);
                    }
                    b= DensityUtil.dip2px(mContext, 15);
                    v_animal_selection.setBackgroundResource(isThemeNight ? R.drawable.epub_bg_more : R.drawable.epub_bg_more_night);
                    v_animal_noteinfo.setBackgroundResource(R.drawable.epub_bg_more);
                }
                // The 15 dp padding goes on the side facing the selection: the bottom when the
                // panel sits above or centred, the top when it sits below.
                v_animal_selection.setPadding(0, t, 0, b);
                // The menu panel is positioned too but kept INVISIBLE, so the edit button can swap
                // to it in the same spot.
                v_animal_selection.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v_animal_selection.getLayoutParams();
                params.setMargins(marginLeft, margin, 0, 0);
                v_animal_selection.setLayoutParams(params);

                v_animal_noteinfo.setPadding(0, t, 0, b);
                v_animal_noteinfo.setVisibility(View.VISIBLE);
                // Both panels share one LayoutParams object and so occupy the same place.
                v_animal_noteinfo.setLayoutParams(params);
                v_animal_noteinfo.startAnimation(showWindow);
            }
        });

    }

    /**
     * Shows the selection menu for a fresh selection (showType 0), with both drag handles at the
     * selection ends sized by txtsize. Vertical placement uses the same three branches as show.
     */
    public void showNew(final int selectLeftX, final int selectLeftY,
                        final int selectRightX, final int selectRightY,
                        final SelectionEntity entity, String name, String mPage, String mURL,final int txtsize) {
        isShow = true;
        ll_location.removeCallbacks(colorChangeAction);

        this.entity = entity;

        chapName = name;
        page = mPage;
        chapIndex = this.entity.startChap;
        eBookPageUrl = mURL;
        showType = 0;

        selectionView.post(new Runnable() {

            @Override
            public void run() {
                // 设置笔记颜色选择界面


                switch (SelectionWindow.this.entity.colorType) {
                    case 1:
                        setSelectView(iv_note_color_e25656);
                        break;
                    case 3:
                        setSelectView(iv_note_color_00d37c);
                        break;
                    case 4:
                        setSelectView(iv_note_color_3ea6ff);
                        break;
                    case 5:
                        setSelectView(iv_note_color_a313ff);
                        break;
                    default:
                        setSelectView(null);
                        break;
                }

                // The left handle is placed from the selection's start point and the right handle
                // from its end point.
                imageHandle1.setVisibility(View.VISIBLE);
                setImageHandleLeft(selectLeftX,selectLeftY,txtsize);
                imageHandle2.setVisibility(View.VISIBLE);
                setImageHandleRight(selectRightX,selectRightY,txtsize);
                selectionView.setVisibility(View.VISIBLE);

                int screenHeight = ToolsUtil.getScreenPixels(mContext)[1];
                int t=0,b=0;
                int margin=0;
                if (selectLeftY > DensityUtil.dip2px(mContext, 195 + 15)) {
                    margin = selectLeftY
                            - DensityUtil.dip2px(mContext, 195);
                    b= DensityUtil.dip2px(mContext, 15);
                    v_animal_selection.setBackgroundResource(isThemeNight ? R.drawable.epub_bg_more : R.drawable.epub_bg_more_night);
                } else if (screenHeight - selectRightY > DensityUtil.dip2px(mContext, 195 + 15)) {
                    margin = selectRightY
                            + DensityUtil.dip2px(mContext, 15);
                    t= DensityUtil.dip2px(mContext, 15);
                    v_animal_selection.setBackgroundResource(isThemeNight ? R.drawable.epub_bg_more_up : R.drawable.epub_bg_more_night_up);
                } else {
                    margin = (selectRightY - selectLeftY - v_animal_selection.getHeight()) / 2 + selectLeftY;
                    if (screenHeight- margin < DensityUtil.dip2px(mContext, 195  + 15)){
                        margin = screenHeight - DensityUtil.dip2px(mContext, 195  + 15);
                    }
                    b= DensityUtil.dip2px(mContext, 15);
                    v_animal_selection.setBackgroundResource(isThemeNight ? R.drawable.epub_bg_more : R.drawable.epub_bg_more_night);
                }
                v_animal_selection.setPadding(0, t, 0, b);
                v_animal_noteinfo.setVisibility(View.INVISIBLE);
                v_animal_selection.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v_animal_selection.getLayoutParams();
                params.setMargins(marginLeft, margin, 0, 0);
                v_animal_selection.setLayoutParams(params);
                v_animal_selection.startAnimation(showWindow);
            }
        });

    }

    /**
     * Called while a handle is dragged. It writes the new paragraph and word offsets and the text
     * into the current entity, which later menu actions and sureNote read, and repositions the
     * handles on the UI thread. Chapter offsets are left unchanged.
     */
    public void move(final int selectLeftX, final int selectLeftY, final int selectRightX, final int selectRightY, int startP, int start, int endP, int end, String selectText, final int txtsize) {
        entity.startP = startP;
        entity.start = start;
        entity.endP = endP;
        entity.end = end;
        entity.text = selectText;
        selectionView.post(new Runnable() {
            @Override
            public void run() {
                setImageHandleLeft(selectLeftX,selectLeftY,txtsize);
                setImageHandleRight(selectRightX,selectRightY,txtsize);
            }
        });
    }

    /**
     * The handle is 50 dp wide and centred on x by the 25 dp offset. It is (39 + 1.2 × txtsize) dp
     * tall, with its top 26 dp above y; for txtsize 20 it is 63 dp tall and reaches 37 dp below y.
     */
    private void setImageHandleLeft(int x,int y,int txtsize){

        RelativeLayout.LayoutParams params_left = new RelativeLayout.LayoutParams((int) DensityUtil.dip2px(mContext, 50), DensityUtil.dip2px(mContext, 39 + txtsize * 1.2f));
        params_left.topMargin = y - DensityUtil.dip2px(mContext, 26);
        params_left.leftMargin = x - DensityUtil.dip2px(mContext, 25);
        imageHandle1.setLayoutParams(params_left);

    }

    /**
     * Same size as the left handle but raised by (13 + 1.2 × txtsize) dp, so its bottom stays
     * about 26 dp below y for any text size; for txtsize 20 its top is 37 dp above y.
     */
    private void setImageHandleRight(int x,int y,int txtsize){
        RelativeLayout.LayoutParams params_right = new RelativeLayout.LayoutParams((int) DensityUtil.dip2px(mContext, 50), DensityUtil.dip2px(mContext, 39 +  txtsize * 1.2f));
        params_right.topMargin = y - DensityUtil.dip2px(mContext, 13 +  txtsize * 1.2f);
        params_right.leftMargin = x - DensityUtil.dip2px(mContext, 25);
        imageHandle2.setLayoutParams(params_right);
    }

    // Drags the start (handleType 0) or end (handleType 1) handle of the selection
    private View.OnTouchListener handleTouch = new View.OnTouchListener() {
        // Which handle the current gesture drags: 0 for imageHandle1, 1 otherwise. It is fixed at
        // ACTION_DOWN because one listener serves both handles.
        private int handleType;
        // Last raw screen coordinates seen; ACTION_UP reports these rather than its own event
        // position.
        private float downX;
        private float downY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (v == imageHandle1) {
                        handleType = 0;
                    } else {
                        handleType = 1;
                    }
                    downX = event.getRawX();
                    downY = event.getRawY();
                    // The active panel is faded out while a handle is held.
                    hideWindow();
                    break;
                case MotionEvent.ACTION_MOVE:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    // Coordinates are raw screen values, not relative to the handle.
                    activityCallback.moveSelection(chapIndex, handleType, downX, downY);
                    break;
                case MotionEvent.ACTION_UP:
                    activityCallback.upSelection(chapIndex, handleType, downX,
                            downY);
                    break;
            }
            // Returning true consumes ACTION_DOWN, which the MOVE and UP events of the same
            // gesture need in order to reach this listener.
            return true;
        }
    };

    /**
     * True from show or showNew until dismiss or closeSelection; hideWindow leaves it true.
     */
    public boolean isShow() {
        return isShow;
    }

    /**
     * Recolours only the menu buttons and the swatch images; panel backgrounds are chosen from
     * isThemeNight at the next show or showNew.
     */
    public void setThemeMode(boolean isThemeNight) {
        this.isThemeNight = isThemeNight;
        if (isThemeNight) {
            ((TextView) selectionView.findViewById(R.id.tv_search))
                    .setTextColor(color_black);
            selectionView.findViewById(R.id.tv_search)
                    .setBackgroundResource(R.drawable.bg_corner_strock_939399);
            ((TextView) selectionView.findViewById(R.id.tv_note))
                    .setTextColor(color_black);
            selectionView.findViewById(R.id.tv_note)
                    .setBackgroundResource(R.drawable.bg_corner_strock_939399);
            ((TextView) selectionView.findViewById(R.id.tv_error))
                    .setTextColor(color_black);
            selectionView.findViewById(R.id.tv_error)
                    .setBackgroundResource(R.drawable.bg_corner_strock_939399);
            ((TextView) selectionView.findViewById(R.id.tv_copy))
                    .setTextColor(color_black);
            selectionView.findViewById(R.id.tv_copy)
                    .setBackgroundResource(R.drawable.bg_corner_strock_939399);
            ((TextView) selectionView.findViewById(R.id.tv_delete))
                    .setTextColor(color_black);
            ((ImageView) selectionView.findViewById(R.id.iv_delete))
                    .setImageResource(R.drawable.bg_circle_939399);

            ((ImageView) selectionView.findViewById(R.id.iv_note_color_e25656))
                    .setImageResource(R.drawable.longpress_color_e25656_night);
            ((ImageView) selectionView.findViewById(R.id.iv_note_color_00d37c))
                    .setImageResource(R.drawable.longpress_color_00d37c_night);
            ((ImageView) selectionView.findViewById(R.id.iv_note_color_3ea6ff))
                    .setImageResource(R.drawable.longpress_color_3ea6ff_night);
            ((ImageView) selectionView.findViewById(R.id.iv_note_color_a313ff))
                    .setImageResource(R.drawable.longpress_color_a313ff_night);
        } else {
            ((TextView) selectionView.findViewById(R.id.tv_search))
                    .setTextColor(color_white);
            selectionView.findViewById(R.id.tv_search)
                    .setBackgroundResource(R.drawable.bg_corner_strock_575757);
            ((TextView) selectionView.findViewById(R.id.tv_note))
                    .setTextColor(color_white);
            selectionView.findViewById(R.id.tv_note)
                    .setBackgroundResource(R.drawable.bg_corner_strock_575757);
            ((TextView) selectionView.findViewById(R.id.tv_error))
                    .setTextColor(color_white);
            selectionView.findViewById(R.id.tv_error)
                    .setBackgroundResource(R.drawable.bg_corner_strock_575757);
            ((TextView) selectionView.findViewById(R.id.tv_copy))
                    .setTextColor(color_white);
            selectionView.findViewById(R.id.tv_copy)
                    .setBackgroundResource(R.drawable.bg_corner_strock_575757);
            ((TextView) selectionView.findViewById(R.id.tv_delete))
                    .setTextColor(color_white);
            ((ImageView) selectionView.findViewById(R.id.iv_delete))
                    .setImageResource(R.drawable.bg_circle_575757);

            ((ImageView) selectionView.findViewById(R.id.iv_note_color_e25656))
                    .setImageResource(R.drawable.longpress_color_e25656);
            ((ImageView) selectionView.findViewById(R.id.iv_note_color_00d37c))
                    .setImageResource(R.drawable.longpress_color_00d37c);
            ((ImageView) selectionView.findViewById(R.id.iv_note_color_3ea6ff))
                    .setImageResource(R.drawable.longpress_color_3ea6ff);
            ((ImageView) selectionView.findViewById(R.id.iv_note_color_a313ff))
                    .setImageResource(R.drawable.longpress_color_a313ff);
        }
    }

    /**
     * Host side of the popup. getCapture may return null, which colorChangeAction handles by
     * saving without images; moveSelection and upSelection receive raw screen coordinates and
     * handleType 0 for the start handle, 1 for the end.
     */
    public static interface SelectionCallback {

        public void share(String text);

        public void onSearchKeyWord(String content);

        public void onAddNote(SelectionEntity entity);

        public void onUpdateNote(SelectionEntity entity);

        public void shareNote(SelectionEntity mEntity);

        public void cancerSelection();

        public void moveSelection(int chapIndex, int handleType, float downX, float downY);

        public void upSelection(int chapIndex, int handleType, float downX, float downY);

        /**
         * The swatch taps call this with 1, 3, 4 or 5; what sureNote later sends is
         * entity.colorType, not this argument.
         */
        public void setUnderLine(SelectionEntity entity, int colorType);

        public void onDelete(SelectionEntity entity);

        public Bitmap getCapture();


    }


}
