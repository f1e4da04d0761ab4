/*
 * Lets the user paint a mosaic over an image, or erase it, and returns the saved result to the
 * caller. onCreate hands the "imagePath" extra to a MosaicView, then wires the tool buttons: the
 * two tool rows switch the view's effect, the undo button calls backUpPath, and the view's
 * path-count callback keeps undo and erase enabled only while strokes exist. The slider sets the
 * stroke width when it is released. The top-right button saves through the view and returns the
 * new path under "imagePath" with RESULT_OK, and every exit goes through Exsit.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.view.MosaicView;

public class ImageEditorMosaicActivity extends BasePermissionActivity {

    private Activity mContext;
    private MosaicView mvImage;
    private ImageView iv_paint_clear;
    private ImageView iv_paint_erase;
    private ImageView iv_paint_mosaic;
    private RelativeLayout ll_paints_width;
    private TextView tv_paint_erase;
    private TextView tv_mosaic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editor_mosaic);

        mContext = this;
        //获取图片源地址
        Intent itt_demo = getIntent();
        String path = itt_demo.getStringExtra("imagePath");
        tv_mosaic = (TextView) findViewById(R.id.tv_mosaic);
        tv_paint_erase = (TextView) findViewById(R.id.tv_paint_erase);
        mvImage = (MosaicView) findViewById(R.id.iv_content);
        mvImage.setEditable(true);
        mvImage.setSrcPath(path);
        mvImage.setEffect(MosaicView.Effect.MOSAIC);
        // The callback reads iv_paint_clear, iv_paint_erase and iv_paint_mosaic, which are
        // assigned further down, so it relies on no count change arriving before those lines run.
        mvImage.setOnPathCountChangeListener(new MosaicView.PathCountChangeListener() {
            @Override
            public void OnPathCountChange(int count) {
                if (count > 0) {//可以撤销
                    iv_paint_clear.setEnabled(true);
                    iv_paint_erase.setEnabled(true);
                    // While strokes exist the erase label takes the enabled colour, unless erase
                    // is the active tool and already shows the selected colour.
                    if (!iv_paint_erase.isSelected()) {
                        tv_paint_erase.setTextColor(0xff555555);
                    }
                } else {//不可以撤销
                    // With nothing left to undo the erase tool is deselected and greyed, and if it
                    // was active the mosaic tool and effect are selected again.
                    iv_paint_clear.setEnabled(false);
                    if (iv_paint_erase.isSelected()) {
                        iv_paint_mosaic.setSelected(true);
                        mvImage.setEffect(MosaicView.Effect.MOSAIC);
                        tv_mosaic.setTextColor(0xffF64B4B);
                    }
                    iv_paint_erase.setSelected(false);
                    iv_paint_erase.setEnabled(false);
                    tv_paint_erase.setTextColor(0xffB4B4B4);
                }
            }
        });

        iv_paint_clear = (ImageView) findViewById(R.id.iv_paint_clear);
        // Starts disabled because no stroke exists yet; the path-count callback is what enables it
        // once the count rises above zero.
        iv_paint_clear.setEnabled(false);
        iv_paint_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undo is left to the view; button states change only in the path-count callback,
                // not here.
                mvImage.backUpPath();
            }
        });
        iv_paint_erase = (ImageView) findViewById(R.id.iv_paint_erase);
        iv_paint_erase.setEnabled(false);
        iv_paint_mosaic = (ImageView) findViewById(R.id.iv_paint_mosaic);
        iv_paint_mosaic.setSelected(true);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both tools are deselected first so that only the tapped one ends up selected.
                iv_paint_erase.setSelected(false);
                iv_paint_mosaic.setSelected(false);
                switch (v.getId()) {
                    case R.id.ll_paint_mosaic:
                        iv_paint_mosaic.setSelected(true);
                        mvImage.setEffect(MosaicView.Effect.MOSAIC);
                        tv_mosaic.setTextColor(0xffF64B4B);
                        // The erase label keeps the disabled colour while erase is disabled, so
                        // switching back to mosaic does not make it look usable.
                        if (iv_paint_erase.isEnabled()) {
                            tv_paint_erase.setTextColor(0xff555555);
                        } else {
                            tv_paint_erase.setTextColor(0xffB4B4B4);
                        }
                        break;
                    case R.id.ll_paint_erase:
                        iv_paint_erase.setSelected(true);
                        mvImage.setEffect(MosaicView.Effect.ERASE);
                        tv_mosaic.setTextColor(0xff555555);
                        tv_paint_erase.setTextColor(0xffF64B4B);
                        break;

                }
            }
        };
        findViewById(R.id.ll_paint_mosaic).setOnClickListener(listener);
        findViewById(R.id.ll_paint_erase).setOnClickListener(listener);

        ll_paints_width = (RelativeLayout) findViewById(R.id.ll_paints_width);
        SeekBar sb_progress = (SeekBar) findViewById(R.id.sb_progress);
        sb_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Width is applied only when the thumb is released, as 4 + progress / 5 with
                // integer division, so progress 50 gives 14 and 54 also gives 14.
                int curProgress = seekBar.getProgress();
                mvImage.setStrokeWidth(4 + curProgress / 5);
            }
        });
        // Setting progress in code fires only onProgressChanged, which is empty, so the view keeps
        // its own stroke width until the user first releases the slider.
        sb_progress.setProgress(50);
        findViewById(R.id.tv_top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Exsit();
            }
        });
        findViewById(R.id.top_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null path is treated as a failed save, so the screen stays open with a toast
                // and no result is set.
                String saveImagePath = mvImage.saveImage();
                if (saveImagePath != null) {
                    Intent intent = new Intent();
                    intent.putExtra("imagePath", saveImagePath);
                    setResult(RESULT_OK, intent);
                    Exsit();
                } else {
                    DialogUtil.showToast(mContext, "图片保存失败");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        Exsit();
    }

    /**
     * The activity finishes, and the slide transition given here replaces the default one.
     */
    private void Exsit() {
        this.finish();
        mContext.overridePendingTransition(R.anim.push_text_left_in, R.anim.push_text_right_out);
    }
}
