/*
 * Shows a looping slideshow of image files inside a RelativeLayout subclass. The full constructor
 * stores the file list, the period and the mode, then initView inflates the layout, shows the
 * first image and starts a java.util.Timer. Each background tick posts modifySrcR to the UI
 * thread, so scrNum, bitmap and the ImageViews are only touched there. modifySrcR decodes the next
 * file and either swaps it in directly or fades it in through drawAnimation. clear stops the
 * ticks, and the view keeps its last image afterwards.
 */
package org.geometerplus.android.xspace;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alrovia.R;
import com.alrovia.util.Logger;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TransmutationView extends XSpaceView {
    private ArrayList<String> imageList;
    /**
     * Period in milliseconds handed to Timer.schedule.
     */
    private int changeTime;
    /**
     * A value of 2 fades each change out and in. A value of 1 swaps directly and also lets a tap
     * on iv_transmutation2 advance at once. Any other value swaps directly, and taps only log.
     */
    private int changeType;
    private RelativeLayout transmutation_layout;
    private ImageView iv_transmutation1;
    private ImageView iv_transmutation2;
    private Context mContext;
    BitmapFactory.Options options;
    /**
     * Number of images; it stays 0 when the list is null or empty, and then no timer starts.
     */
    private int maxNum = 0;
    /**
     * 1-based index of the next file to decode; modifySrcR wraps it back to 1.
     */
    private int scrNum;
    /**
     * Each instance keeps its own last-decoded bitmap, and drawAnimation shows whatever it
     * holds when its delayed swap runs.
     */
    private Bitmap bitmap;
    private Timer timer;
    private TimerTask task;

    /**
     * Leaves imageList null and skips initView, so nothing is inflated or scheduled; the
     * attribute-set constructors do the same.
     */
    public TransmutationView(Context context) {
        super(context, "", -1);
    }

    public TransmutationView(Context context, int changeType, ArrayList<String> imgList, int changeTime, String Uuid, int Background) {
        super(context, Uuid, Background);
        this.mContext = context;
        this.imageList = imgList;
        this.changeTime = changeTime;
        this.changeType = changeType;
        initView();
    }

    public TransmutationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransmutationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initView() {
        View.inflate(mContext, R.layout.xspace_layout_transmutation, this);
        transmutation_layout=(RelativeLayout)findViewById(R.id.transmutation_layout);
        transmutation_layout.setBackgroundColor(Background);
        iv_transmutation1 = (ImageView) findViewById(R.id.iv_transmutation1);
        iv_transmutation2 = (ImageView) findViewById(R.id.iv_transmutation2);

        options = new BitmapFactory.Options();
        // Decodes the full pixel data rather than only the image bounds.
        options.inJustDecodeBounds = false;
        if (imageList != null) {
            if (imageList.size() > 0) {
                maxNum = imageList.size();
                bitmap = BitmapFactory.decodeFile(imageList.get(0), options);
                drawBm();
                // Image 1 is already on screen, so the next one to decode is number 2.
                scrNum = 2;
                if (null == timer || null == task) {
                    timer = new Timer();
                    task = new TimerTask() {
                        @Override
                        public void run() {
                            iv_transmutation1.post(new Runnable() {
                                @Override
                                public void run() {
                                    modifySrcR();
                                }
                            });
                        }
                    };
                    // The first tick has no delay, so modifySrcR runs as soon as the posted
                    // runnable reaches the UI thread and replaces the first image straight away.
                    timer.schedule(task, 0, changeTime);
                }
                iv_transmutation2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (changeType == 1) {
                            modifySrcR();
                        } else {
                            Logger.i("XSPACE", "图片轮播");
                        }
                    }
                });
            }
        }
    }

    private void drawBm() {
        if (null != bitmap) {
            iv_transmutation1.setImageBitmap(bitmap);
        }
    }

    /**
     * Fades the view out, swaps in the current bitmap 500 ms later, then fades it back in.
     * fillAfter keeps the view faded out until the swap instead of letting it snap back.
     */
    private void drawAnimation() {
        Animation hidden = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
        hidden.setFillAfter(true);
        iv_transmutation1.startAnimation(hidden);
        iv_transmutation1.postDelayed(new Runnable() {
            @Override
            public void run() {
                //switch the image
                iv_transmutation1.setImageBitmap(bitmap);
                Animation show = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
                show.setFillAfter(true);
                iv_transmutation1.startAnimation(show);
            }
        }, 500);
    }

    /**
     * Example with three files: after init scrNum is 2, so the ticks decode index 1 and then index
     * 2. The next tick sees 4 > 3, resets scrNum to 1 and decodes index 0, which gives the cycle
     * 1, 2, 0, 1.
     */
    private void modifySrcR() {
        if (scrNum > maxNum) {
            scrNum = 1;
        }
        if (scrNum > 0) {
            bitmap = BitmapFactory.decodeFile(imageList.get(scrNum - 1), options);
            if (changeType == 2) {
                drawAnimation();
            } else {
                drawBm();
            }
            scrNum++;
        }
    }

    /**
     * Stops future ticks, although a runnable that is already posted may still run once. The Timer
     * thread keeps running until this is called.
     */
    public void clear() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        if (null != task) {
            task.cancel();
            task = null;
        }
    }
}
