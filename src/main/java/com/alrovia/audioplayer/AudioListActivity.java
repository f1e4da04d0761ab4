/*
 * Lists audio entries passed in the starting intent and manages their downloads through the shared
 * AudioDownload instance. onCreate reads the intent extras, wires the header and the download-all
 * and stop-all buttons, and attaches AudioListAdapter, whose constructor registers
 * downloadCallback with AudioDownload. Download callbacks post to the UI thread and rebind only
 * the affected row when it is on screen, while refleshDownloadInfo recomputes the bottom summary
 * from each entry's state. Tapping a row either returns the entry to the caller or opens
 * AudioPlayerActivity, after which onActivityResult registers the listener again and refreshes
 * everything.
 */
package com.alrovia.audioplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.hudong.MyImageSpan;
import com.alrovia.hudong.newcamera.FileUtils;
import com.alrovia.net.HttpUtil;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.Request_Result_Code;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.RoundProgressBar;

import java.util.ArrayList;

/**
 * Desc:音频列表
 */

public class AudioListActivity extends BasePermissionActivity {

    /**
     * Held so that the inner adapter and its listeners can reach the activity for resources,
     * toasts and runOnUiThread.
     */
    private Activity mContext;
    private RecyclerView rv_audio_list;
    private AudioListAdapter mAdapter;
    private ArrayList<AudioEntity> list;
    private LinearLayoutManager manager;
    /**
     * Entry whose row is drawn in red, matched by _Id; it and isPlaying are set once from the
     * intent, and nothing in this class changes either afterwards.
     */
    private AudioEntity bean;
    private boolean isPlaying;
    /**
     * When true the screen was opened from the player: rows return their entry instead of opening
     * a player, the top-right close icon replaces the back arrow, and finish slides the screen out
     * downward.
     */
    private boolean isFromMedia;
    /**
     * Handed to AudioDownload before every single or bulk download, and passed on to
     * AudioPlayerActivity.
     */
    private String groupId;
    private TextView tv_download_progress;
    private TextView tv_download_total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_audio_list);

        isFromMedia = getIntent().getBooleanExtra("isFromMedia", false);
        isPlaying = getIntent().getBooleanExtra("isPlaying", false);
        bean = (AudioEntity) getIntent().getSerializableExtra("bean");
        groupId = getIntent().getStringExtra("groupId");

        String listName = getIntent().getStringExtra("listName");
        View topView = findViewById(R.id.top_view);
        TextView top_title = (TextView) topView.findViewById(R.id.top_title);
        // Falls back to the default title when the extra is missing or empty.
        top_title.setText(TextUtils.isEmpty(listName) ? "播放列表" : listName);

        findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
        View iv_top_left = findViewById(R.id.iv_top_left);
        iv_top_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        ImageView iv_top_right = (ImageView) findViewById(R.id.iv_top_right);
        iv_top_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        iv_top_right.setImageResource(R.drawable.audio_close);
        // Both header buttons only finish, and just one of them is made visible, depending on
        // where the screen was opened from.
        if (isFromMedia) {
            iv_top_right.setVisibility(View.VISIBLE);
        } else {
            iv_top_left.setVisibility(View.VISIBLE);
        }

        tv_download_progress = (TextView) findViewById(R.id.tv_download_progress);
        tv_download_total = (TextView) findViewById(R.id.tv_download_total);

        findViewById(R.id.tv_download_all).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a network the bulk download is not started and only a toast is shown.
                if (!HttpUtil.checkNet(mContext)) {
                    DialogUtil.showToast(mContext, mContext.getResources().getString(R.string.net_enable));
                    return;
                }

                AudioDownload.getInstance(mContext).setDownloadGroup(groupId);
                AudioDownload.getInstance(mContext).addAudioDownloadAll(mContext, list);
                // Rebinds every row so each one reads the state AudioDownload now reports for its
                // entry.
                rv_audio_list.getAdapter().notifyDataSetChanged();
            }
        });
        findViewById(R.id.tv_stop_all).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioDownload.getInstance(mContext).stopAllDownload();
                // Rebinds so every row shows whatever state AudioDownload reports after the stop
                // call.
                rv_audio_list.getAdapter().notifyDataSetChanged();
            }
        });

        // May be null when the extra is missing; the adapter then reports zero rows.
        list = (ArrayList<AudioEntity>) getIntent().getSerializableExtra("list");

        // Change animations are turned off right below, so the frequent notifyItemChanged calls
        // from progress updates redraw rows in place instead of cross-fading them.
        rv_audio_list = (RecyclerView) findViewById(R.id.rv_audio_list);
        ((SimpleItemAnimator) rv_audio_list.getItemAnimator()).setSupportsChangeAnimations(false);

        manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_audio_list.setLayoutManager(manager);

        // The adapter holds the same list reference as the activity, so the rows and the summary
        // count read the same entries.
        mAdapter = new AudioListAdapter(list);
        rv_audio_list.setAdapter(mAdapter);

        // Fills the summary once, before any download callback arrives.
        refleshDownloadInfo();

    }

    /**
     * One dialog reference shared by all rows, so a second delete confirmation is not opened while
     * one is showing.
     */
    private Dialog alert;

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_AUDIOLIST matches the request code used when opening AudioPlayerActivity from a row. The
        // listener is registered again and every row and the summary are refreshed, because
        // download state may have changed while the player was open.
        if (requestCode == Request_Result_Code.REQUEST_CODE_AUDIOLIST) {
            try {
                // onActivityResult already runs on the main thread, so runOnUiThread executes this
                // block immediately.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AudioDownload.getInstance(mContext).addDownloadListener(mContext, mAdapter.downloadCallback);
                        mAdapter.notifyDataSetChanged();
                        refleshDownloadInfo();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds each AudioEntity to a row showing its title, playing marker and download controls; the
     * row's look is chosen again on every bind from AudioDownload's state for that entry.
     */
    private class AudioListAdapter extends RecyclerView.Adapter {

        private ArrayList<AudioEntity> mList;

        public AudioListAdapter(ArrayList<AudioEntity> list) {
            mList = list;
            // Field initializers run before this constructor body, so downloadCallback already
            // exists when it is registered here.
            AudioDownload.getInstance(mContext).addDownloadListener(mContext, downloadCallback);
        }

        /**
         * Receives download events keyed by the entry's _Id as text, as getViewIndex matches them,
         * and moves to the UI thread before touching views.
         */
        AudioDownload.AudioDownloadListener downloadCallback = new AudioDownload.AudioDownloadListener() {
            @Override
            public void onWarn(String key) {
                DialogUtil.showToast(mContext, key);
            }

            // Time of the last accepted progress event; it is shared by all keys, so within one
            // second only the first event from any download gets through.
            long temptime = 0;

            @Override
            public void onProgress(final String key, float speed) {
                long current_time = System.currentTimeMillis();
                // Example: an event at 10400 ms after one accepted at 10000 ms is dropped; one at
                // 11000 ms is accepted and becomes the new mark.
                if (current_time - temptime < 1000) {
                    return;
                }
                temptime = current_time;

                Logger.e(key, "下载进度" + speed);
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // Only rows between the first and last visible positions are rebound;
                            // off-screen rows pick up the new state when they are bound on
                            // scrolling.
                            int index = getViewIndex(key);
                            int visPos = manager.findFirstVisibleItemPosition();
                            int lastVisPos = manager.findLastVisibleItemPosition();
                            if (visPos <= index && index <= lastVisPos) {
                                // The payload has no handler of its own here, so it still reaches
                                // the two-argument onBindViewHolder and the whole row is rebound.
                                notifyItemChanged(index, 1);
                            }

                            // Refreshes the summary only when the accepted time's whole-second
                            // count is a multiple of five: 10400 ms gives 10, which refreshes,
                            // while 11400 ms gives 11, which does not.
                            if (temptime / 1000 % 5 == 0) {
                                refleshDownloadInfo();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFinish(final String key, String filePath) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int index = getViewIndex(key);
                        int visPos = manager.findFirstVisibleItemPosition();
                        int lastVisPos = manager.findLastVisibleItemPosition();
                        if (visPos <= index && index <= lastVisPos) {
                            notifyItemChanged(index, 1);
                        }

                        // A finished download changes the counted total, so the summary is
                        // recomputed every time, unlike the throttled progress path.
                        refleshDownloadInfo();
                    }
                });
            }

            @Override
            public void onFalse(final String key, String msg) {
                DialogUtil.showToast(mContext, msg);
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        // Rebinds the failed row if it is visible so it shows whatever state
                        // AudioDownload now reports; the summary is left as it is.
                        int index = getViewIndex(key);
                        int visPos = manager.findFirstVisibleItemPosition();
                        int lastVisPos = manager.findLastVisibleItemPosition();
                        if (visPos <= index && index <= lastVisPos) {
                            notifyItemChanged(index, 1);
                        }
                    }
                });
            }

            @Override
            public void onError(String msg) {
                DialogUtil.showToast(mContext, msg);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With no key to locate a row, every row is rebound.
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onTxtResult(boolean isSuccess, int count, String path) {

            }

        };

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_audio_download, parent, false);
            return new MyViewHolder(inflate, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                final AudioEntity entity = mList.get(position);
                MyViewHolder mHolder = (MyViewHolder) holder;

                mHolder.tv_audioname.setText(entity._Title);

                // The current entry is recognised by _Id rather than by object identity; because
                // rows are recycled, each branch sets both the text color and the marker's
                // visibility.
                if (bean != null && entity._Id == bean._Id) {
                    mHolder.tv_audioname.setTextColor(Color.parseColor("#ff3e3e"));
                    if (isPlaying) {
                        mHolder.iv_isPlaying.setVisibility(View.VISIBLE);
                        // The marker's drawable is cast to AnimationDrawable, and start is called
                        // on every bind of the matching row while isPlaying is true.
                        AnimationDrawable animationDrawable = (AnimationDrawable) mHolder.iv_isPlaying.getDrawable();
                        animationDrawable.start();
                    } else {
                        mHolder.iv_isPlaying.setVisibility(View.INVISIBLE);
                    }
                } else {
                    mHolder.tv_audioname.setTextColor(Color.parseColor("#333333"));
                    mHolder.iv_isPlaying.setVisibility(View.INVISIBLE);
                }

                int downloadState = AudioDownload.getInstance(mContext).getDownloadState(mContext, entity);
                // State 0 shows the download icon, 1 shows the progress ring filled with
                // AudioDownload's percent, and 2 shows the delete icon plus an image after the
                // title; refleshDownloadInfo counts only state 2.
                switch (downloadState) {
                    case 0:
                        mHolder.iv_audio_down.setVisibility(View.VISIBLE);
                        mHolder.iv_audio_delete.setVisibility(View.INVISIBLE);
                        mHolder.rl_audio_progress.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        mHolder.iv_audio_down.setVisibility(View.INVISIBLE);
                        mHolder.iv_audio_delete.setVisibility(View.INVISIBLE);
                        mHolder.rl_audio_progress.setVisibility(View.VISIBLE);
                        mHolder.audio_progress.setProgress(AudioDownload.getInstance(mContext).getDownloadPercent(mContext, entity));
                        break;
                    case 2:
                        mHolder.iv_audio_down.setVisibility(View.INVISIBLE);
                        mHolder.iv_audio_delete.setVisibility(View.VISIBLE);
                        mHolder.rl_audio_progress.setVisibility(View.INVISIBLE);
                        // 标题后追加已下载标记
                        SpannableString spannableString = new SpannableString(Html.fromHtml(entity._Title) + " ");
                        Drawable drawable = getResources().getDrawable(R.drawable.image_downloaded);
                        // 44 by 16 dp are converted to pixels for this display.
                        drawable.setBounds(0, 0, DensityUtil.dip2px(mContext, 44), DensityUtil.dip2px(mContext, 16));//设置图片大小
                        spannableString.setSpan(new MyImageSpan(drawable), spannableString.length() - 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mHolder.tv_audioname.setText(spannableString);
                        break;
                }

                // Listeners are set again on every bind, so each one captures the entry and holder
                // of the current position.
                mHolder.itemView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // performClick runs the delete listener even while the delete icon is
                        // invisible, so a long press offers deletion in any state. Returning true
                        // consumes the press, so releasing it does not run the row's click
                        // handler.
                        mHolder.iv_audio_delete.performClick();
                        return true;
                    }
                });

                mHolder.iv_audio_delete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new dialog is built only when none exists or the previous one has been
                        // closed.
                        if (alert == null || !alert.isShowing()) {
                            alert = DialogUtil.showAlert(mContext, "温馨提示", "是否要删除当前视频缓存？", "是", "否", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                    // Resetting the title removes the image span added in state 2,
                                    // and the row takes the state-0 look before the download calls
                                    // run.
                                    mHolder.tv_audioname.setText(entity._Title);
                                    mHolder.iv_audio_down.setVisibility(View.VISIBLE);
                                    mHolder.iv_audio_delete.setVisibility(View.INVISIBLE);
                                    mHolder.rl_audio_progress.setVisibility(View.INVISIBLE);
                                    // The download is paused before the delete call, and
                                    // afterwards the summary count is recomputed.
                                    AudioDownload.getInstance(mContext).pauseAudioDownload(mContext, entity);
                                    AudioDownload.getInstance(mContext).deleteAudioDownload(mContext, entity);
                                    refleshDownloadInfo();
                                }
                            }, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                }
                            });
                        }
                    }
                });

                mHolder.iv_audio_down.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Same network check as download-all: without a network only a toast is
                        // shown.
                        if (!HttpUtil.checkNet(mContext)) {
                            DialogUtil.showToast(mContext, mContext.getResources().getString(R.string.net_enable));
                            return;
                        }

                        // The row switches to the progress look before the download is requested,
                        // so the ring appears at once with the current percent.
                        mHolder.tv_audioname.setText(entity._Title);
                        mHolder.iv_audio_down.setVisibility(View.INVISIBLE);
                        mHolder.iv_audio_delete.setVisibility(View.INVISIBLE);
                        mHolder.rl_audio_progress.setVisibility(View.VISIBLE);
                        mHolder.audio_progress.setProgress(AudioDownload.getInstance(mContext).getDownloadPercent(mContext, entity));

                        // The shared group is set just before the add, in the same order as in the
                        // download-all handler.
                        AudioDownload.getInstance(mContext).setDownloadGroup(groupId);
                        AudioDownload.getInstance(mContext).addAudioDownload(mContext, entity);
                    }
                });

                mHolder.rl_audio_progress.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the progress ring pauses that download and puts the row back to
                        // the download-icon look.
                        mHolder.tv_audioname.setText(entity._Title);
                        mHolder.iv_audio_down.setVisibility(View.VISIBLE);
                        mHolder.iv_audio_delete.setVisibility(View.INVISIBLE);
                        mHolder.rl_audio_progress.setVisibility(View.INVISIBLE);

                        AudioDownload.getInstance(mContext).pauseAudioDownload(mContext, entity);
                    }
                });

                mHolder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opened from the player, the chosen item is returned with RESULT_OK and
                        // the screen closes. Otherwise the player is started and its result comes
                        // back as request REQUEST_CODE_AUDIOLIST.
                        if (isFromMedia) {
                            Intent intent = new Intent();
                            intent.putExtra("bean", entity);
                            mContext.setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Intent intent = new Intent(mContext, AudioPlayerActivity.class);
                            // The player receives the id as a string and the group, not the entry
                            // object.
                            intent.putExtra("id", "" + entity._Id);
                            intent.putExtra("groupId", groupId);

                            mContext.startActivityForResult(intent, Request_Result_Code.REQUEST_CODE_AUDIOLIST);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // A null list gives an empty view instead of an exception.
            return mList == null ? 0 : mList.size();
        }

        /**
         * Linear search comparing each entry's _Id as text with the key, so key "42" matches _Id
         * 42; returns the first match, or -1 when none matches, when the key is null or when mList
         * is null, since the exception is caught.
         */
        private int getViewIndex(String id) {
            try {
                for (int i = 0; i < mList.size(); i++) {
                    if (id.equals("" + mList.get(i)._Id)) {
                        return i;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }

        /**
         * Finds the row's child views once per holder, so later binds reuse them without searching
         * the view tree.
         */
        private class MyViewHolder extends RecyclerView.ViewHolder {

            private ImageView iv_isPlaying;

            private ImageView iv_audio_down;
            private ImageView iv_audio_delete;
            private View rl_audio_progress;
            private RoundProgressBar audio_progress;
            private TextView tv_audioname;

            public MyViewHolder(View itemView, int viewType) {
                super(itemView);
                iv_isPlaying = (ImageView) itemView.findViewById(R.id.iv_isPlaying);

                iv_audio_down = (ImageView) itemView.findViewById(R.id.iv_audio_down);
                iv_audio_delete = (ImageView) itemView.findViewById(R.id.iv_audio_delete);
                rl_audio_progress = itemView.findViewById(R.id.rl_audio_progress);
                audio_progress = (RoundProgressBar) itemView.findViewById(R.id.audio_progress);
                tv_audioname = (TextView) itemView.findViewById(R.id.tv_audioname);
            }
        }

    }

    /**
     * Asks AudioDownload for each entry's state, counts those in state 2, and shows that count
     * with the free storage space; 3 of 10 entries in state 2 puts 3 in the text. Any exception,
     * including one from a null list, is printed and leaves both labels as they were.
     */
    private void refleshDownloadInfo() {
        try {
            AudioDownload audioDownload = AudioDownload.getInstance(mContext);

            int downCount = 0;
            for (AudioEntity entity : list) {
                int downloadState = audioDownload.getDownloadState(mContext, entity);
                if (downloadState == 2) {
                    downCount++;
                }
            }

            tv_download_progress.setText("已下载" + downCount + "个听力音频");
            // Free bytes from ToolsUtil are formatted as a readable size.
            tv_download_total.setText("可用空间" + FileUtils.formetFileSize(ToolsUtil.getSDFreeByte()));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set right after super.finish so it replaces the default exit
        // animation, and only when the screen was opened from the player.
        if (isFromMedia) {
            overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
        }
    }
}
