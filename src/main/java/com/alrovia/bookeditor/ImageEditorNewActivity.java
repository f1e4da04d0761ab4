/*
 * Hosts a chain of edits on one image: it shows the image from the "imagePath" extra and opens the
 * paint, crop, filter, texture or mosaic editor on the current image. Each RESULT_OK reply
 * carrying an "imagePath" is appended to saveFile, and position marks which entry is shown, so the
 * last and next buttons step back and forth through the edits. Starting a new edit from an earlier
 * entry deletes the files after it. Cancelling deletes every entry but the first; confirming
 * deletes every entry but the first and the shown one, and returns the shown path to the caller.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DialogUtil;

import java.io.File;
import java.util.ArrayList;

public class ImageEditorNewActivity extends BasePermissionActivity {

    /**
     * Values of the optional "activityCode" extra; onCreate opens the matching editor straight
     * away, and any other value, including the default -1, opens none.
     */
    public static final int ACTIVITY_CODE_CROP = 0;
    public static final int ACTIVITY_CODE_FILTER = 1;
    public static final int ACTIVITY_CODE_MOSAIC = 2;
    private Activity mContext;
    private View iv_top_left;
    /**
     * Paths of the image after each edit, in order; index 0 is the caller's file, which this class
     * never deletes, and later entries are files returned by the editors.
     */
    private ArrayList<String> saveFile = new ArrayList<>();
    /**
     * Index in saveFile of the image on screen; the last and next buttons keep it within 0 to size
     * - 1.
     */
    private int position = 0;
    /**
     * Path of the image on screen, which is also the one each editor is opened on.
     */
    private String filePath;
    private ImageView iv_content;
    private ImageView iv_image_last;
    private ImageView iv_image_next;
    private int selectColor = Color.parseColor("#ff3e3e");
    private int unSelectColor = Color.parseColor("#333333");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editor_new);

        mContext = this;

        iv_top_left = findViewById(R.id.iv_top_left);

        iv_top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting deletion at index 1 keeps the caller's original file; every file
                // produced in this session is removed before finishing without a result.
                for (int i = 0; i < saveFile.size(); i++) {
                    if (i > 0) {
                        File file = new File(saveFile.get(i));
                        if (file.isFile()) {
                            file.delete();
                        }
                    }
                }
                ImageEditorNewActivity.this.finish();
            }
        });
        findViewById(R.id.top_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps index 0 and the shown entry. For example with [original, a, b] at position
                // 1 only b is deleted and a's path is returned; at position 0 the original path is
                // returned.
                for (int i = 0; i < saveFile.size(); i++) {
                    if (i > 0) {
                        if (i == position) {
                            continue;
                        }
                        File file = new File(saveFile.get(i));
                        if (file.isFile()) {
                            file.delete();
                        }
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("imagePath", saveFile.get(position));
                setResult(RESULT_OK, intent);
                ImageEditorNewActivity.this.finish();
            }
        });
        iv_content = (ImageView) findViewById(R.id.iv_content);


        //获取图片源地址
        Intent itt_demo = getIntent();
        filePath = itt_demo.getStringExtra("imagePath");

        // The starting file becomes entry 0 even if it cannot be opened below.
        saveFile.add(filePath);

        // A missing "imagePath" extra makes the File constructor throw NullPointerException, which
        // is caught, so file stays null and only the toast below runs; the editor buttons and
        // history arrows then get no listeners.
        File file = null;
        try {
            file = new File(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (file != null && file.exists()) {
            Bitmap bitmap = BitmapUtil.getImage(filePath);
            iv_content.setImageBitmap(bitmap);

            // ImageView children show a pressed state while the finger is down; other actions
            // leave it as is. Returning false lets the click listener still fire. Each view given
            // this listener must be a ViewGroup.
            View.OnTouchListener onTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    for (int i = 0, max = ((ViewGroup) v).getChildCount(); i < max; i++) {
                        View view = ((ViewGroup) v).getChildAt(i);
                        if (view instanceof ImageView) {
                            if (action == MotionEvent.ACTION_DOWN) {
                                view.setSelected(true);
                            } else if (action == MotionEvent.ACTION_UP) {
                                view.setSelected(false);
                            }
                        } else if (view instanceof TextView) {
                        }
                    }
                    return false;
                }
            };


            View ll_paint = findViewById(R.id.ll_option);
            ll_paint.setOnTouchListener(onTouchListener);
            ll_paint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //涂鸦
                    Intent intent = new Intent(mContext, ImageEditorPaintActivity.class);
                    intent.putExtra("LEFT_TITLE","返回");
                    intent.putExtra("imagePath",filePath);
                    // Paint and mosaic share request code 51; onActivityResult ignores the request
                    // code, so every editor's result is handled the same way.
                    startActivityForResult(intent, 51);
                    mContext.overridePendingTransition(R.anim.push_text_right_in, R.anim.push_text_left_out);
                }
            });
            View ll_crop = findViewById(R.id.ll_crop);
            ll_crop.setOnTouchListener(onTouchListener);
            ll_crop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ImageEditorCropActivity.class);
                    intent.putExtra("LEFT_TITLE","返回");
                    intent.putExtra("imagePath",filePath);
                    startActivityForResult(intent, 2034);
                    mContext.overridePendingTransition(R.anim.push_text_right_in, R.anim.push_text_left_out);
                }
            });
            View ll_filter = findViewById(R.id.ll_filter);
            ll_filter.setOnTouchListener(onTouchListener);
            ll_filter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ImageEditorFilterActivity.class);
                    intent.putExtra("LEFT_TITLE","返回");
                    intent.putExtra("imagePath",filePath);
                    startActivityForResult(intent, 52);
                    mContext.overridePendingTransition(R.anim.push_text_right_in, R.anim.push_text_left_out);
                }
            });
            View ll_texture = findViewById(R.id.ll_texture);
            ll_texture.setOnTouchListener(onTouchListener);
            ll_texture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Intent intent = new Intent(mContext, ImageEditorTextureActivity.class);
                    intent.putExtra("LEFT_TITLE","返回");
                    intent.putExtra("imagePath",filePath);
                    startActivityForResult(intent, 53);
                    mContext.overridePendingTransition(R.anim.push_text_right_in, R.anim.push_text_left_out);
                }
            });
            View ll_mosaic = findViewById(R.id.ll_mosaic);
            ll_mosaic.setOnTouchListener(onTouchListener);
            ll_mosaic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ImageEditorMosaicActivity.class);
                    intent.putExtra("LEFT_TITLE","返回");
                    intent.putExtra("imagePath",filePath);
                    startActivityForResult(intent, 51);
                    mContext.overridePendingTransition(R.anim.push_text_right_in, R.anim.push_text_left_out);
                }
            });
            // The programmatic click opens the chosen editor as soon as this screen is created,
            // with the same intent and transition as a user tap.
            int activityCode = getIntent().getIntExtra("activityCode", -1);
            switch (activityCode) {
                case ACTIVITY_CODE_CROP:
                    ll_crop.performClick();
                    break;
                case ACTIVITY_CODE_FILTER:
                    ll_filter.performClick();
                    break;
                case ACTIVITY_CODE_MOSAIC:
                    ll_mosaic.performClick();
                    break;
            }

            iv_image_last= (ImageView) findViewById(R.id.iv_image_last);
            iv_image_last.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The previous file is checked before stepping back; if it is missing the
                    // toast is shown and position and filePath stay unchanged.
                    if (position > 0 && position < saveFile.size()) {
                        String string = saveFile.get(position - 1);
                        File file = new File(string);
                        if (!file.exists()){
                            DialogUtil.showToast(mContext, "图片无法打开，请重试");
                            return;
                        }
                        Bitmap bitmap = BitmapUtil.getImage(string);
                        iv_content.setImageBitmap(bitmap);
                        filePath = string;
                        position--;
                        setImageEnable(position, saveFile.size());
                    }
                }
            });
            iv_image_next= (ImageView) findViewById(R.id.iv_image_next);
            iv_image_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moving forward needs an entry after the current one; with size 3 this allows
                    // positions 0 and 1.
                    if (position >= 0 && position < saveFile.size() - 1) {
                        String string = saveFile.get(position + 1);
                        File file = new File(string);
                        if (!file.exists()){
                            DialogUtil.showToast(mContext, "图片无法打开，请重试");
                            return;
                        }
                        Bitmap bitmap = BitmapUtil.getImage(string);
                        iv_content.setImageBitmap(bitmap);
                        filePath = string;
                        position++;
                        setImageEnable(position, saveFile.size());
                    }
                }
            });

            // With only the original in the list, both arrows start disabled.
            setImageEnable(position, saveFile.size());

        } else {
            DialogUtil.showToast(mContext, "图片无法打开，请重试");
        }
    }

    @Override
    public void onBackPressed() {
        // Runs the cancel handler, so the files made in this session are deleted just as when the
        // top-left button is pressed.
        if (iv_top_left!=null) {
            iv_top_left.performClick();
        }
        super.onBackPressed();
    }

    /**
     * Enables last when an earlier entry exists and next when a later one does. For example with
     * sie 3, position 0 enables only next, 1 enables both and 2 enables only last.
     */
    private void setImageEnable(int position ,int sie){
        if (position > 0) {
            iv_image_last.setEnabled(true);
        } else {
            iv_image_last.setEnabled(false);
        }
        if (position >= sie - 1) {
            iv_image_next.setEnabled(false);
        } else {
            iv_image_next.setEnabled(true);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor or a reply without data changes nothing, so the history stays as it
        // was.
        if (resultCode==RESULT_OK && data!=null) {
            final String stringExtra = data.getStringExtra("imagePath");
            // Drop the edits after the current position before appending the new result
            ArrayList<String> temp = new ArrayList<>();
            // Entries up to position are kept and those after it are deleted, so a new edit made
            // after stepping back replaces the later ones. For example [original, a, b] at
            // position 1 plus result c gives [original, a, c] at position 2, with b's file
            // removed.
            for (int i = 0; i < saveFile.size(); i++) {
                if (i > position) {
                    File file = new File(saveFile.get(i));
                    if (file.isFile()) {
                        file.delete();
                    }
                } else {
                    temp.add(saveFile.get(i));
                }
            }
            saveFile.clear();
            saveFile.addAll(temp);

            filePath = stringExtra;

            saveFile.add(stringExtra);
            // The new result always becomes the shown entry, so after the update next is disabled
            // and last is enabled.
            position = saveFile.size() - 1;
            if (new File(filePath).exists()){
                // Loading the bitmap and updating the arrows is queued on the image view; the
                // runnable reads filePath and position when it runs.
                iv_content.post(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = BitmapUtil.getImage(filePath);
                        iv_content.setImageBitmap(bitmap);
                        setImageEnable(position, saveFile.size());
                    }
                });
            }else {
                // A missing result file is still kept in the list and position still points to it;
                // only the display is left unchanged.
                DialogUtil.showToast(mContext, "图片无法打开，请重试");
            }
        }

    }

}
