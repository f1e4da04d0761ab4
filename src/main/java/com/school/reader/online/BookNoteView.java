/*
 * Builds and drives a reader overlay that lists a book's notes in text order, with a chapter index
 * bar beside the list and a compact mode for stepping from note to note. The host embeds the view
 * from getLayout and fills it through showMyBookNote. The adapter's resetIndexBar then rebuilds
 * indexMap and the bar's entries. Scrolling the list and dragging on the bar keep the highlighted
 * chapter and the list position in step through the tag stored on ll_index_bar. Jumping to a note,
 * deleting, syncing, chapter titles and saving progress all go back through ViewCallBack. The
 * overlay switches between list, original-text and picture modes by toggling rl_book_note,
 * rl_touch_out and iv_note_pic.
 */
package com.school.reader.online;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.ProductNoteCommentErrorActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.adapter.MyLinearLayoutManager;
import com.alrovia.bean.NCEEntity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.URL;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

class BookNoteView {
    private Activity activity;
    private View myBookNoteView;
    private ViewCallBack callback;
    private String bookId;

    private Dialog alert;

    private View tv_books_none;
    private View rl_touch_out;
    private ImageView note_left;
    private ImageView note_right;
    private ImageView note_back;
    private View rl_book_note;
    private RecyclerView rv_booknote;
    private ImageView iv_note_pic;
    /**
     * Adapter position of the note shown in original-text mode; showOriginalText sets it and the
     * left and right arrows step it by one.
     */
    private int currentItem;
    private LinearLayout ll_index_bar;
    private ScrollView sl_indexbar;
    private View ll_chap_info;
    private TextView tv_chap_title1;
    private TextView tv_chap_title2;
    private BookNoteAdapter mAdapter;
    /**
     * Keyed by chapter index, each value is {chapter index, adapter position of that chapter's
     * first note}; SparseArray keeps its keys ascending, so valueAt(i) lines up with the i-th
     * child of ll_index_bar, which resetIndexBar adds in the same order.
     */
    private SparseArray<int[]> indexMap;
    /**
     * Caches the two-element name arrays from the callback per chapter index; nothing in this
     * class clears it, so each chapter is asked for once for the life of the view.
     */
    private SparseArray<String[]> chapNameMap;
    /**
     * Background colour of the index bar, saved on ACTION_DOWN so it can be put back when the
     * touch ends.
     */
    private int color;
    private int colorSelect = Color.parseColor("#db3434");
    private int colorText = Color.parseColor("#555555");
    /**
     * Pixel height of one index row, the same 30 dip size each entry is added with; it converts
     * between touch y and row number, and row number and scroll offset.
     */
    private int indexHeght;
    private DisplayImageOptions options;

    /**
     * Host-side operations this view delegates to; getChapName's array is read as names[0] for the
     * chapter title and names[1] for the section title.
     */
    interface ViewCallBack {
        void deleteBookNote(SelectionEntity bean);

        void saveReadProgress();

        void syncBookNotes();

        void gotoBookNote(SelectionEntity bean, int position);

        String[] getChapName(int chapIndex);
    }

    BookNoteView(Activity activity, String bookId, ViewCallBack callback) {
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myBookNoteView = inflater.inflate(R.layout.read_my_booknote, null);

        this.callback = callback;

        this.bookId = bookId;

        chapNameMap = new SparseArray<>();

        this.indexMap = new SparseArray<>();

        indexHeght = DensityUtil.dip2px(activity, 30);

        // Pictures are cached on disk but not in memory, and EXIF orientation is applied when
        // decoding.
        options = new DisplayImageOptions.Builder().cacheInMemory(false).considerExifParams(true)
                .cacheOnDisc(true).displayer(new SimpleBitmapDisplayer()).build();

        myBookNoteView.setVisibility(View.GONE);

        myBookNoteView.findViewById(R.id.tv_top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myBookNoteView.setVisibility(View.GONE);
                dismiss();
            }
        });

        myBookNoteView.findViewById(R.id.ll_all_booknote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Integer.valueOf(bookId) throws NumberFormatException for a non-numeric id; the
                // catch turns that, or any other failure here, into a toast instead of opening the
                // screen.
                try {
                    Intent intent = new Intent(BookNoteView.this.activity, ProductNoteCommentErrorActivity.class);
                    intent.putExtra("isEbook", true);
                    intent.putExtra("isAll", true);
                    intent.putExtra("type", 0);
                    NCEEntity bean = new NCEEntity();
                    bean.productID = Integer.valueOf(bookId);
                    bean.productPlat = 1;
                    // The book name comes from local storage under the key bookId followed by
                    // "bookName".
                    bean.productName = SharedUtil.getLocalJson(BookNoteView.this.activity,
                            BookNoteView.this.bookId + "bookName");
                    intent.putExtra("bean", bean);
                    intent.putExtra("LEFT_TITLE", "阅读");
                    BookNoteView.this.activity.startActivity(intent);
                } catch (Exception e) {
                    DialogUtil.showToast(BookNoteView.this.activity, "本书不让评论呢.");
                }
            }
        });

        sl_indexbar = (ScrollView) myBookNoteView.findViewById(R.id.sl_indexbar);
        sl_indexbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The bar acts as a drag index: DOWN dims it and jumps, MOVE keeps jumping, and
                // any other action (UP, CANCEL) restores the saved colour and hides the chapter
                // popup. Because the listener always returns true, the ScrollView's own touch
                // handling never runs, so the bar only scrolls through the smoothScrollBy calls in
                // computePressIndexLocation and setIndexSelect.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Drawable background = sl_indexbar.getBackground();
                    if (background != null) {
                        // The cast assumes the layout gives the bar a plain colour background.
                        color = ((ColorDrawable) background).getColor();
                    }
                    sl_indexbar.setBackgroundColor(BookNoteView.this.activity.getResources()
                            .getColor(R.color.half_transparent));
                    computePressIndexLocation(event.getY());
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    computePressIndexLocation(event.getY());
                } else {
                    sl_indexbar.setBackgroundColor(color);
                    ll_chap_info.setVisibility(View.GONE);
                }
                return true;// 返回true以接收后续事件
            }
        });

        rv_booknote = (RecyclerView) myBookNoteView.findViewById(R.id.rv_booknote);
        LinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_booknote.setLayoutManager(linearLayoutManager);

        rv_booknote.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Every list scroll re-checks which chapter the first visible note belongs to, so
                // the highlighted index row follows the list.
                setIndexSelect();
            }
        });

        // The adapter's constructor calls resetIndexBar. With an empty list that only hides
        // sl_indexbar, already looked up above. The bar's other views are found further down, so
        // this order relies on the list being empty here.
        mAdapter = new BookNoteAdapter(new ArrayList<SelectionEntity>());
        rv_booknote.setAdapter(mAdapter);

        myBookNoteView.findViewById(R.id.tv_top_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookNoteView.this.callback.syncBookNotes();
            }
        });

        tv_books_none = myBookNoteView.findViewById(R.id.tv_books_none);

        rl_touch_out = myBookNoteView.findViewById(R.id.rl_touch_out);
        rl_touch_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap outside closes the overlay only in original-text mode; while a picture is
                // shown the tap is ignored.
                if (iv_note_pic.getVisibility() == View.GONE) {
                    dismiss();
                }
            }
        });

        note_left = (ImageView) myBookNoteView.findViewById(R.id.note_left);
        note_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one note in original-text mode and asks the host to jump there; at
                // position 0 it only shows a toast.
                if (currentItem <= 0) {
                    DialogUtil.showToast(BookNoteView.this.activity, "已翻到第一个");
                } else {
                    try {
                        currentItem--;
                        SelectionEntity bean = mAdapter.getItem(currentItem);
                        BookNoteView.this.callback.gotoBookNote(bean, currentItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        note_right = (ImageView) myBookNoteView.findViewById(R.id.note_right);
        note_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps forward one note; when currentItem is already the last position (or the
                // list is empty), it only shows a toast.
                if (currentItem + 1 >= mAdapter.getItemCount()) {
                    DialogUtil.showToast(BookNoteView.this.activity, "已翻到最后");
                } else {
                    try {
                        currentItem++;
                        SelectionEntity bean = mAdapter.getItem(currentItem);
                        BookNoteView.this.callback.gotoBookNote(bean, currentItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        note_back = (ImageView) myBookNoteView.findViewById(R.id.note_back);
        note_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBookList();
            }
        });

        rl_book_note = myBookNoteView.findViewById(R.id.rl_book_note);
        rl_book_note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止点击阅读笔记，关闭页面
            }
        });

        iv_note_pic = (ImageView) myBookNoteView.findViewById(R.id.iv_note_pic);
        iv_note_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止点击阅读笔记，关闭页面
            }
        });

        ll_index_bar = (LinearLayout) myBookNoteView.findViewById(R.id.ll_index_bar);
        ll_chap_info = myBookNoteView.findViewById(R.id.ll_chap_info);
        tv_chap_title1 = (TextView) myBookNoteView.findViewById(R.id.tv_chap_title1);
        tv_chap_title2 = (TextView) myBookNoteView.findViewById(R.id.tv_chap_title2);
    }

    public View getLayout() {
        return myBookNoteView;
    }

    /**
     * Shows the overlay with the given notes. A null or empty list shows the empty-state text.
     * Otherwise the list is sorted in place before being handed to the adapter, which rebuilds the
     * index bar.
     */
    void showMyBookNote(ArrayList<SelectionEntity> list) {
        myBookNoteView.setVisibility(View.VISIBLE);
        if (list == null || list.size() == 0) {
            tv_books_none.setVisibility(View.VISIBLE);
        } else {
            tv_books_none.setVisibility(View.GONE);
            // Orders by chapter, then paragraph, then offset. For example, (chap 2, p 5, start 10)
            // comes before (chap 2, p 5, start 40), and both come before anything in chap 3.
            Collections.sort(list, new Comparator<SelectionEntity>() {
                @Override
                public int compare(SelectionEntity bean1, SelectionEntity bean2) {
                    // 先按章节排序 再按段落排序 再按位置排序
                    if (bean1.startChap != bean2.startChap) {
                        return bean1.startChap - bean2.startChap;
                    } else if (bean1.startP != bean2.startP) {
                        return bean1.startP - bean2.startP;
                    } else {
                        return bean1.start - bean2.start;
                    }
                }
            });
        }
        // The constructor always creates mAdapter, so in practice the list is swapped in through
        // setList.
        if (mAdapter == null) {
            mAdapter = new BookNoteAdapter(list);
        } else {
            mAdapter.setList(list);
        }
    }

    /**
     * Sends the deletion of one note to the server; a null bean does nothing. Removing the note
     * from the visible list is done separately by the adapter's delete dialog, which calls the
     * host's deleteBookNote.
     */
    void deleteBookNote(SelectionEntity bean) {
        if (bean != null) {
            // 删除网络上的笔记
            Map<String, String> params = new HashMap<>();
            params.put("talkId", bean.talkId + "");
            params.put("userId", SharedUtil.getFriendId(activity));
            // The token is an MD5 of "DeleteTalk_", the user id, the talk id and a fixed suffix
            // joined with underscores, so the same user and note always yield the same token.
            params.put("token", MD5Util.md5To32("DeleteTalk_" + SharedUtil.getFriendId(activity) + "_"
                    + bean.talkId + "_" + "YOUR_TOKEN_SALT"));
            PostResquest request = new PostResquest(params, Request.Method.POST, URL.deleteEbookNote,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String url) {
                            // Success is only logged. The local list is not touched here, so a
                            // failed request leaves the note already removed from the screen, with
                            // a toast.
                            Logger.e("deleteEbookNote", "删除笔记:" + NetUtil.JSONTokener(url));
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DialogUtil.showToast(activity, "删除笔记失败，请检查网络");
                        }
                    });
            SCApplication.mQueue.add(request);
        }
    }

    /**
     * Switches to picture mode on the UI thread, so it may be called from any thread. An empty url
     * shows the default book drawable instead of loading.
     */
    void showBookNotePic(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    rl_touch_out.setVisibility(View.VISIBLE);
                    rl_book_note.setVisibility(View.GONE);
                    iv_note_pic.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(url)) {
                        iv_note_pic.setImageResource(R.drawable.book_default);
                    } else {
                        ImageLoader.getInstance().displayImage(url, iv_note_pic, options);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Returns from picture or text mode to the list panel, on the UI thread; rl_touch_out is
     * hidden, so isShowing becomes false.
     */
    void showBookList() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    rl_touch_out.setVisibility(View.GONE);
                    rl_book_note.setVisibility(View.VISIBLE);
                    iv_note_pic.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Enters original-text mode for the note at index: it remembers the position for the arrows
     * and scrolls the hidden list there, so returning to the list lands on that note.
     */
    void showOriginalText(int index) {
        try {
            currentItem = index;
            rl_book_note.setVisibility(View.GONE);
            rl_touch_out.setVisibility(View.VISIBLE);
            iv_note_pic.setVisibility(View.GONE);
            rv_booknote.scrollToPosition(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setThemeMode(boolean isNight) {
        if (isNight) {
            note_left.setImageResource(R.drawable.search_left_night);
            note_back.setImageResource(R.drawable.note_back_night);
            note_right.setImageResource(R.drawable.search_right_night);
        } else {
            note_left.setImageResource(R.drawable.search_left);
            note_back.setImageResource(R.drawable.note_back);
            note_right.setImageResource(R.drawable.search_right);
        }
    }

    /**
     * Saves reading progress through the host first, then resets every panel to list mode and
     * hides the whole overlay, so the next showMyBookNote starts from the list.
     */
    public void dismiss() {
        callback.saveReadProgress();
        rl_touch_out.setVisibility(View.GONE);
        rl_book_note.setVisibility(View.VISIBLE);
        myBookNoteView.setVisibility(View.GONE);
        iv_note_pic.setVisibility(View.GONE);
    }

    /**
     * True only while rl_touch_out is visible, that is in original-text or picture mode; the plain
     * list panel counts as not showing.
     */
    public boolean isShowing() {
        if (myBookNoteView != null && rl_touch_out != null && rl_touch_out.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Highlights the index row for the chapter of the first visible note and scrolls the bar so
     * that row is in view.
     */
    private void setIndexSelect() {
        try {
            LinearLayoutManager layoutManager = (LinearLayoutManager) rv_booknote.getLayoutManager();
            int position = layoutManager.findFirstVisibleItemPosition();// 第一个可见条目的索引
            if (position < 0) {
                return;
            }
            int chapIndex = mAdapter.mList.get(position).startChap;
            Object tag = ll_index_bar.getTag();
            // The tag holds the highlighted chapter; if it already matches, recolouring and bar
            // scrolling are skipped.
            if (tag == null || ((int) tag != chapIndex)) {
                ll_index_bar.setTag(chapIndex);
            } else {
                return;
            }
            int height = 0;
            // Picks the selected row through indexMap.valueAt(i), which matches child i because
            // both share the ascending key order; height becomes that row's top offset.
            for (int i = 0; i < ll_index_bar.getChildCount(); i++) {
                TextView textView = (TextView) ll_index_bar.getChildAt(i);
                if (indexMap.valueAt(i)[0] == chapIndex) {
                    height = i * indexHeght;
                    textView.setTextColor(colorSelect);
                } else {
                    textView.setTextColor(colorText);
                }
            }
            // If the row is above the visible area, the bar scrolls up to its top. If it is below,
            // the bar scrolls so the row sits at the bottom edge. Example with indexHeght 90, bar
            // height 300, scrollY 0 and row 5: height 450 > 0 + 300 - 90 = 210, so it scrolls by
            // 450 - 0 - 300 + 90 = 240.
            int scrollY = sl_indexbar.getScrollY();
            // 上方
            if (height < scrollY) {
                sl_indexbar.smoothScrollBy(0, height - scrollY);
            }
            // 下方
            if ((height) > (scrollY + sl_indexbar.getHeight() - indexHeght)) {
                sl_indexbar.smoothScrollBy(0, height - scrollY - sl_indexbar.getHeight() + indexHeght);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a touch at y on the bar to an index row, jumps the list to that chapter's first note,
     * shows the chapter title popup, and nudges the bar when the finger is near an edge.
     */
    private void computePressIndexLocation(float y) {
        try {
            // The row number is the touch position in bar content coordinates divided by the row
            // height, clamped to the existing rows. For example, with indexHeght 90, scrollY 60
            // and y 100, (60 + 100) / 90 gives row 1.
            int n = (int) ((sl_indexbar.getScrollY() + y) / indexHeght);
            if (n < 0) {
                n = 0;
            } else if (n >= indexMap.size()) {
                n = indexMap.size() - 1;
            }
            Object tag = ll_index_bar.getTag();
            int[] ints = indexMap.valueAt(n);
            // Recolouring and jumping run only when the touched chapter differs from the one in
            // the tag, so a drag within one row does not keep rescrolling the list.
            if (tag == null || ((int) tag != ints[0])) {
                ll_index_bar.setTag(ints[0]);
                for (int i = 0; i < ll_index_bar.getChildCount(); i++) {
                    TextView textView = (TextView) ll_index_bar.getChildAt(i);
                    if (indexMap.valueAt(i)[0] == ints[0]) {
                        textView.setTextColor(colorSelect);
                    } else {
                        textView.setTextColor(colorText);
                    }
                }

                // 定位
                rv_booknote.scrollToPosition(ints[1]);
                // scrollToPositionWithOffset with offset 0 puts the chapter's first note at the
                // top of the list, not just anywhere on screen.
                LinearLayoutManager manager = (LinearLayoutManager) rv_booknote.getLayoutManager();
                manager.scrollToPositionWithOffset(ints[1], 0);
            }

            // The popup is refreshed on every DOWN and MOVE, even inside the same row; an empty
            // title or subtitle hides its line.
            ll_chap_info.setVisibility(View.VISIBLE);
            String[] names = getChapName(ints[0]);
            if (TextUtils.isEmpty(names[0])) {
                tv_chap_title1.setVisibility(View.GONE);
            } else {
                tv_chap_title1.setVisibility(View.VISIBLE);
                tv_chap_title1.setText(names[0]);
            }
            if (TextUtils.isEmpty(names[1])) {
                tv_chap_title2.setVisibility(View.GONE);
            } else {
                tv_chap_title2.setVisibility(View.VISIBLE);
                tv_chap_title2.setText(names[1]);
            }

            // 滚动效果
            if ((sl_indexbar.getHeight() - y) < indexHeght && (n + 1) < indexMap.size()) {
                if (n == indexMap.size() - 2) {
                    sl_indexbar.smoothScrollBy(0, indexHeght);
                } else {
                    sl_indexbar.smoothScrollBy(0, 10);
                }
            }
            if (y < indexHeght && n > 0) {
                if (n == 1) {
                    sl_indexbar.smoothScrollBy(0, -indexHeght);
                } else {
                    sl_indexbar.smoothScrollBy(0, -10);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns cached names, or fetches them from the host on first use and stores the result for
     * later rows and the popup.
     */
    private String[] getChapName(int chapIndex) {
        String[] names = chapNameMap.get(chapIndex);
        if (names == null) {
            names = callback.getChapName(chapIndex);
            chapNameMap.put(chapIndex, names);
        }
        return names;
    }

    /**
     * Holds the sorted notes and binds each as a row; it also owns rebuilding the index bar
     * whenever its list changes.
     */
    private class BookNoteAdapter extends RecyclerView.Adapter {
        private ArrayList<SelectionEntity> mList;

        private BookNoteAdapter(ArrayList<SelectionEntity> list) {
            this.mList = list;
            resetIndexBar();
        }

        /**
         * Replaces the list by reference, rebuilds the index bar, and then redraws all rows.
         */
        public void setList(ArrayList<SelectionEntity> list) {
            mList = list;
            resetIndexBar();
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_booknote_info, parent, false);
            return new MyViewHolder(view);
        }

        @SuppressLint("RecyclerView")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            try {
                MyViewHolder vh = (MyViewHolder) holder;
                final SelectionEntity bean = mList.get(position);
                String[] names = getChapName(bean.startChap);
                vh.tv_orig_chapname.setText(TextUtils.isEmpty(names[0]) ? "" : names[0]);
                vh.tv_orig_sectionname.setText(TextUtils.isEmpty(names[1]) ? "" : names[1]);
                vh.tv_orig_content.setText(bean.text);
                if (TextUtils.isEmpty(bean.content)) {
                    vh.ll_bookmark_text.setVisibility(View.GONE);
                } else {
                    vh.ll_bookmark_text.setVisibility(View.VISIBLE);
                    vh.bookmark_item_text.setText(bean.content);
                }
                // 笔记id由"id"加创建时间的毫秒数组成
                long time = Long.parseLong(bean.id.replace("id", ""));
                vh.bookmark_item_createtime.setText(TimeUtil.dateToString(time, "yyyy-MM-dd HH:mm:ss"));
                // Colour types 2 to 5 each get their own strip colour; any other value, including
                // 0 or 1, falls to the default.
                switch (bean.colorType) {
                    case 2:
                        vh.v_orig_color.setBackgroundColor(Color.parseColor("#FFCF3E"));
                        break;
                    case 3:
                        vh.v_orig_color.setBackgroundColor(Color.parseColor("#00D37C"));
                        break;
                    case 4:
                        vh.v_orig_color.setBackgroundColor(Color.parseColor("#3EA6FF"));
                        break;
                    case 5:
                        vh.v_orig_color.setBackgroundColor(Color.parseColor("#A313FF"));
                        break;
                    default:
                        vh.v_orig_color.setBackgroundColor(Color.parseColor("#E25656"));
                        break;
                }
                // The divider is kept invisible rather than gone on the last row, so row heights
                // stay equal.
                if (position + 1 < getItemCount()) {
                    vh.v_bottom_line.setVisibility(View.VISIBLE);
                } else {
                    vh.v_bottom_line.setVisibility(View.INVISIBLE);
                }
                // Deletion asks for confirmation. On confirm it informs the host, removes the bean
                // from the list, shows the empty-state text if nothing is left, and rebuilds the
                // index bar for the remaining chapters.
                vh.iv_delete_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert = DialogUtil.showAlert(activity, "温馨提示", "删除笔记后将无法恢复。", "确定", "取消",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            alert.dismiss();
                                            callback.deleteBookNote(bean);
                                            mList.remove(bean);
                                            notifyItemRemoved(position);
                                            // Rows after the removed one are rebound, so their
                                            // listeners capture their new, shifted positions.
                                            notifyItemRangeChanged(position, getItemCount() - position);
                                            if (mList == null || mList.size() == 0) {
                                                tv_books_none.setVisibility(View.VISIBLE);
                                            }
                                            resetIndexBar();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();
                                    }
                                });
                    }
                });
                // Tapping a row asks the host to open the note at its text position, passing the
                // adapter position for later arrow steps.
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.gotoBookNote(bean, position);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // A null list, as set by showMyBookNote(null), counts as zero rows.
            return mList == null ? 0 : mList.size();
        }

        public SelectionEntity getItem(int position) {
            return mList.get(position);
        }

        /**
         * Rebuilds indexMap and one bar entry per chapter that has notes, then re-highlights; with
         * no notes the bar is hidden and indexMap keeps its old contents.
         */
        private void resetIndexBar() {
            try {
                if (mList != null && mList.size() != 0) {
                    sl_indexbar.setVisibility(View.VISIBLE);
                    indexMap.clear();
                    for (int i = 0; i < mList.size(); i++) {
                        int index = mList.get(i).startChap;
                        int[] ar = indexMap.get(index);
                        // Scanning in ascending i keeps the first position seen for each chapter.
                        // For example, chapters [3, 3, 5, 7, 7] give {3: [3, 0], 5: [5, 2], 7: [7,
                        // 3]}.
                        if (ar == null || ar[1] > i) {
                            indexMap.put(index, new int[]{index, i});
                        }
                    }
                    ll_index_bar.removeAllViews();
                    // Clearing the tag forces setIndexSelect below to recolour the fresh entries
                    // even if the chapter has not changed.
                    ll_index_bar.setTag(null);
                    for (int i = 0; i < indexMap.size(); i++) {
                        TextView textView = (TextView) LayoutInflater.from(activity).inflate(
                                R.layout.item_text_index, null);
                        // Each entry is labelled with its row number counted from 0, not the
                        // chapter index; the tag carries that row's {chapter, position} pair.
                        textView.setText(String.valueOf(i));
                        textView.setTag(indexMap.valueAt(i));
                        ll_index_bar.addView(textView, DensityUtil.dip2px(activity, 30), DensityUtil.dip2px(
                                activity, 30));
                    }
                    setIndexSelect();
                } else {
                    sl_indexbar.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Looks up the row's child views once so binding does not search the layout again.
         */
        private class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_orig_chapname, tv_orig_sectionname, tv_orig_content, bookmark_item_text,
                    bookmark_item_createtime;
            private View iv_delete_item, v_orig_color, v_bottom_line, ll_bookmark_text;

            public MyViewHolder(View itemView) {
                super(itemView);
                tv_orig_chapname = (TextView) itemView.findViewById(R.id.tv_orig_chapname);
                tv_orig_sectionname = (TextView) itemView.findViewById(R.id.tv_orig_sectionname);
                tv_orig_content = (TextView) itemView.findViewById(R.id.tv_orig_content);
                bookmark_item_text = (TextView) itemView.findViewById(R.id.bookmark_item_text);
                bookmark_item_createtime = (TextView) itemView.findViewById(R.id.bookmark_item_createtime);
                iv_delete_item = itemView.findViewById(R.id.iv_delete_item);
                v_orig_color = itemView.findViewById(R.id.v_orig_color);
                v_bottom_line = itemView.findViewById(R.id.v_bottom_line);
                ll_bookmark_text = itemView.findViewById(R.id.ll_bookmark_text);
            }
        }
    }
}
