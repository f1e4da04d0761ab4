package com.alrovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.MyProductBean;
import com.alrovia.db.DBAdapter;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.other.DownloadTikuHelper;
import com.alrovia.tk.util.ParseJsonUtils;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.RSAResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.URL;
import com.alrovia.view.InnerSwipeRefreshLayout;
import com.alrovia.view.MyProgressDialog;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "InlinedApi", "NewApi", "HandlerLeak" })
public class DownloadActivity extends BasePermissionActivity {
    private static int tab = 0;

    private static HashMap<String, MyProductBean> map = new HashMap<String, MyProductBean>();
    private Activity mcontext;

    private int width;

    protected ImageLoader mImageLoader = ImageLoader.getInstance();

    private DisplayImageOptions options5;
    private List<JSONObject> videolist;
    private InnerSwipeRefreshLayout videoscrollView;
    private ListView videoListView;

    private DownloadTikuHelper helper;
    private MyProgressDialog pd;
    private boolean ebookload = false;

    private boolean tikuload = false;

    public class TimeComp implements Comparator<MyProductBean> {
        private String userId;
        public TimeComp(String userId){
            this.userId=userId;
        }
        @Override
        public int compare(MyProductBean p1, MyProductBean p2) {
            if (p1.getBookType() < p2.getBookType()) {
                return 1;
            } else if (p1.getBookType() > p2.getBookType()) {
                return -1;
            } else {
                if (SharedUtil.getTempTime(mcontext, p1.getType(), p1.getId(), userId) < SharedUtil.getTempTime(mcontext, p2.getType(), p2.getId(), userId)) {
                    return 1;
                } else {
                    return -1;
                }
            }

        }
    }

    private void initUpdate() {
        ebookload = false;
        tikuload = false;
        if (pd != null && !pd.isShowing()) {
            pd = pd.show(mcontext, "正在同步购买记录...", true, null);
            pd.setCanceledOnTouchOutside(false);
        }

        JSONObject object = new JSONObject();

        try {
            object.put("phonetype", "android");
            object.put("user_key", SharedUtil.getUserKey(mcontext) + "");
            RSAResquest.LogUrl("接口", URL.bookCheckNew, object, "获取软件产品购买记录");
          RSAResquest jsonObjectRequest = new RSAResquest(Request.Method.POST, URL.bookCheckNew, object,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String arg0) {
                            BookBean bookbean = ParserJson.bookCheckParser(NetUtil.JSONTokener(arg0));
                            getJsonEbookData(bookbean);

                                ebookload = true;
                                netEnd();
                        }
                    }, new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError error) {
                            DialogUtil.showToast(mcontext, "电子书同步失败,请稍候重试");
                                ebookload = true;
                                netEnd();
                        }
                    });
            SCApplication.mQueue.add(jsonObjectRequest);// 放到总队列
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String userkey = SharedUtil.getTkUserId(mcontext);
        try {
            object = new JSONObject();
            object.put("userid", userkey);

            RSAResquest.LogUrl("", URL.GetQuestionByUserIdNew, object, "题库购买记录");
            RSAResquest jsonObjectRequest = new RSAResquest(Request.Method.POST,
                    URL.GetQuestionByUserIdNew, object, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String arg0) {
                            arg0 = NetUtil.JSONTokener(arg0);
                            getJsonUserBooksData(arg0, userkey);

                                tikuload = true;
                                netEnd();
                        }
                    }, new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError error) {
                            tikuload = true;
                            DialogUtil.showToast(mcontext, "题库同步失败,请稍候重试");
                            netEnd();
                        }
                    });

            SCApplication.mQueue.add(jsonObjectRequest);// 放到总队列

        } catch (Exception e) {
            e.printStackTrace();
        }
        final String friendId=SharedUtil.getFriendId(mcontext);
        try {
            Map<String, String> map = new HashMap<>();
            map.put("userId", friendId);
            map.put("token",MD5Util.md5To32("BuyList_"+friendId+"_scxuexi"));
            PostResquest stringRequest = new PostResquest(map, Request.Method.POST,
                    URL.CourseBuyList, new Response.Listener<String>() {

                @Override
                public void onResponse(String arg0) {
                    JSONArray jsonArray= JsonUtil.getJsonArray(arg0,"list");
                    videolist= JsonUtil.arrayToList(jsonArray);
                    CourseAdapter adapter = new CourseAdapter(mcontext, jsonArray);
                    videoListView.setAdapter(adapter);

                    if (tab == 2) {
                        ifNull((videolist == null || videolist.size() == 0), videoscrollView);
                    }
                    videoscrollView.setRefreshing(false);
                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    DialogUtil.showToast(mcontext, "课程同步失败,请稍候重试");
                    videoscrollView.setRefreshing(false);
                }
            });
            SCApplication.mQueue.add(stringRequest);// 放到总队列
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void netEnd() {
        if (tikuload && ebookload) {
            querylocal();
        }
    }
    private void getJsonEbookData(BookBean bookbean) {
        if (bookbean != null) {

            try {

                boolean isExit = false;// 是否存在
                ArrayList<BookBean> datas = DBAdapter.createDBAdapter(SCApplication.appcontext).queryAllDown(
                        SharedUtil.getUserKey(mcontext));
                if (bookbean.getRun_number() == 1) {

                    if (bookbean.getBooks() != null && bookbean.getBooks().size() > 0) {
                        ArrayList<BookBean> books = bookbean.getBooks();
                        for (int i = 0; i < books.size(); i++) {
                            BookBean bean = books.get(i);
                            if (datas != null) {
                                isExit = false;
                                for (int j = 0; j < datas.size(); j++) {
                                    BookBean oldBean = datas.get(j);
                                    if (bean.getId().equals(oldBean.getId())) {

                                        isExit = true;

                                        if (bean.getVersion() > oldBean.getVersion()) {
                                            // 更新
                                            DBAdapter.createDBAdapter(SCApplication.appcontext).updateNeedUpdate(
					    SharedUtil.getUserKey(mcontext), oldBean.getId(), true,
                                                    bean.getName());
                                        }

                                        if (oldBean.getDownUser() != null && oldBean.getDownUser().equals("default")) {
                                            DBAdapter.createDBAdapter(SCApplication.appcontext).updateDownK(
                                                    bean.getId(), SharedUtil.getUserKey(mcontext));
                                        }

                                        DBAdapter.createDBAdapter(SCApplication.appcontext).updateDownB(bean.getId(),
                                                SharedUtil.getUserKey(mcontext), 1);// 更新购买状态
                                        DBAdapter.createDBAdapter(SCApplication.appcontext).updateDownPic(bean.getId(),
                                                SharedUtil.getUserKey(mcontext), bean.getPic());
                                        DBAdapter.createDBAdapter(SCApplication.appcontext).updateDownFile(
                                                bean.getId(), SharedUtil.getUserKey(mcontext), bean.getBook_file());
                                        break;
                                    }
                                }

                                if (!isExit) {
                                    DBAdapter
                                            .createDBAdapter(SCApplication.appcontext)
                                            .insertDown(
                                                    false,
                                                    bean.getId(),
                                                    bean.getName(),
                                                    bean.getBook_file(),
                                                    SharedUtil.getUserKey(mcontext),
                                                    0,
                                                    1,
                                                    0,
                                                    bean.getPic(),
                                                    bean.getVersion(),
                                                    false,
                                                    bean.getPackageType(),
                                                    bean.getPackageCount(),
                                                    bean.getBook_file_back() == null ? "" : bean.getBook_file_back(),
						    bean.getTotal_pages(),
						    bean.getFree_pages());

                                }
                            }

                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void getJsonUserBooksData(String arg0, String userkey) {
        try {
            ArrayList<OffLineTikuBean> offlineTikuBeans = ParseJsonUtils.parseHasBuyBooks(mcontext, arg0);
            if (offlineTikuBeans != null && offlineTikuBeans.size() > 0) {
                for (int i = 0; i < offlineTikuBeans.size(); i++) {
                    OffLineTikuBean bean = offlineTikuBeans.get(i);
                    if (userkey != null) {
                        //单独插入非游客题库
                        bean.setUserID(userkey);
                        if (!helper.isOfflineTikuExit(bean, userkey)) {
                            if (helper.isOfflineTikuExit(bean, "0")) {
                                helper.updatebuyTiku(bean);//更新为购买的题库
                            } else
                                helper.insertTiku(bean); //购买的题库不存在
                        } else {
                            helper.updateTikuCount(bean);//购买题库存在，只更新题库数量
                        }

                    } else {
                    	//游客题库
                        if (!helper.isOfflineTikuExit(bean, "0")) {
                            helper.insertTiku(bean);//游客题库不存在
                        } else
                            helper.updateTikuCount(bean);//存在则更新题库数量
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private ArrayList<MyProductBean> sortByDoTime(ArrayList<MyProductBean> list) {
        if (list == null) {
            return null;
        }
        final String userId=SharedUtil.getFriendId(mcontext);
        Collections.sort(list, new TimeComp(userId) );
        return list;
    }


    /**
     * 找出最近一次进度的位置进行定位
     */
    private int getSelection(BookBean ebookBean, OffLineTikuBean tikuBean, ArrayList<MyProductBean> mList) {
        if (mList == null) {
            return 0;
        }
        int position = 0;
        int type = 0;

        if (ebookBean != null)
            type = 1;
        else if (tikuBean != null)
            type = 3;
        try {
            for (int i = 0; i < mList.size(); i++) {
                MyProductBean bean = mList.get(i);
                if (bean.getType() == type) {
                    if (type == 1 && TextUtils.equals(bean.getEbookbean().getId(), ebookBean.getId())) {
                        position = i;
                        break;
                    } else if (type == 3
                            && TextUtils.equals(bean.getTikubean().getQuestionID(), tikuBean.getQuestionID())) {
                        position = i;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return position;
    }

    /**
     * 隐藏全托挂接子
     *
     * @param tikuBeans2
     */
    private ArrayList<OffLineTikuBean> HideQtBookChild(List<BookBean> books, ArrayList<OffLineTikuBean> tikuBeans2) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        for (int i = 0; i < books.size(); i++) {
            BookBean bookBean = books.get(i);
            if (bookBean.getPackageType() != 0 && bookBean.getPackageType() != 9)
                map = SharedUtil.getQTBookChild(mcontext, bookBean.getId(), map, 3);

        }
        ArrayList<OffLineTikuBean> filterbooks = new ArrayList<OffLineTikuBean>();
        for (int i = 0; i < tikuBeans2.size(); i++) {
            OffLineTikuBean tikuBean = tikuBeans2.get(i);
            int childHideState = 0;
            try {
                childHideState = map.get(tikuBean.getQuestionID());
            } catch (Exception e) {
            }
            // 购买了不隐藏
            if (!(!tikuBean.getIsBuy().equals("1") && childHideState == 3))
                filterbooks.add(tikuBean);

        }
        return filterbooks;
    }

    private List<BookBean> HideQtBookChild(List<BookBean> books) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        for (int i = 0; i < books.size(); i++) {
            BookBean bookBean = books.get(i);
            if (bookBean.getPackageType() != 0 && bookBean.getPackageType() != 9)
                map = SharedUtil.getQTBookChild(mcontext, bookBean.getId(), map, 1);

        }
        List<BookBean> filtterbooks = new ArrayList<BookBean>();
        for (int i = 0; i < books.size(); i++) {
            BookBean bookBean = books.get(i);
            int childHideState = 0;
            try {
                childHideState = map.get(bookBean.getId());
            } catch (Exception e) {
            }
            // 购买过就不隐藏了
            if (!(!bookBean.isBuy() && childHideState == 1))
                filtterbooks.add(bookBean);

        }
        return filtterbooks;
    }


    /**
     * 隐藏特定产品
     *
     * @param books
     * @return
     */
    private List<BookBean> HideProductByUser(List<BookBean> books) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        map = SharedUtil.getHideStateOrderbyUser(mcontext, SharedUtil.getFriendId(mcontext),
                3);
        List<BookBean> filtterbooks = new ArrayList<BookBean>();
        for (int i = 0; i < books.size(); i++) {
            BookBean bookBean = books.get(i);
            int childHideState = 0;
            try {
                childHideState = map.get(bookBean.getId());
            } catch (Exception e) {
            }

            if (!(childHideState != 0 && bookBean.isBuy()) && !"71915".equals(bookBean.getId()))
                filtterbooks.add(bookBean);

        }
        return filtterbooks;
    }

    /**
     * 隐藏特定产品2
     *
     * @param tikuBeans2
     * @return
     */
    private ArrayList<OffLineTikuBean> HideProductByUser(ArrayList<OffLineTikuBean> tikuBeans2) {
        Map<String, Integer> map2 = new HashMap<String, Integer>();
        map2 = SharedUtil.getHideStateOrderbyUser(mcontext, SharedUtil.getFriendId(mcontext),
                1);
        ArrayList<OffLineTikuBean> tikuBeans1 = new ArrayList<OffLineTikuBean>();
        for (int i = 0; i < tikuBeans2.size(); i++) {
            OffLineTikuBean tikuBean = tikuBeans2.get(i);
            int childHideState = 0;
            try {
                childHideState = map2.get(tikuBean.getQuestionID());
            } catch (Exception e) {
            }

            if (!(childHideState != 0 && tikuBean.getIsBuy().equals("1")))
                tikuBeans1.add(tikuBean);

        }
        return tikuBeans1;
    }

    /**
     * 每组（类型2、书类型0、其他）的第一项置顶标记
     */
    private ArrayList<MyProductBean> setTop(ArrayList<MyProductBean> list) {
        if (list != null && list.size() > 0) {
            boolean typeTopSet = false;
            boolean otherTopSet = false;
            boolean bookTypeZeroTopSet = false;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getType() == 2) {
                    if (!typeTopSet) {
                        list.get(i).setTop(true);
                        typeTopSet = true;
                    } else {
                        list.get(i).setTop(false);
                    }
                } else if (list.get(i).getBookType() == 0) {
                    if (!bookTypeZeroTopSet) {
                        list.get(i).setTop(true);
                        bookTypeZeroTopSet = true;
                    } else {
                        list.get(i).setTop(false);
                    }
                } else if (!otherTopSet) {
                    list.get(i).setTop(true);
                    otherTopSet = true;
                } else {
                    list.get(i).setTop(false);
                }
            }
        }
        return list;
    }

    /**
     * 拼接下载状态为3的题库ID，逗号分隔
     */
    private String getCheckList(ArrayList<OffLineTikuBean> tikuBeans2) {
        if (tikuBeans2 != null && tikuBeans2.size() != 0) {
            try {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < tikuBeans2.size(); i++) {
                    OffLineTikuBean tikuBean = tikuBeans2.get(i);
                    if (tikuBean.getDownloadState().equals(String.valueOf(3))) {
                        buffer.append(tikuBean.getQuestionID());
                        buffer.append(",");
                    }
                }
                String checkList = buffer.toString();
                return buffer.length() > 0 ? buffer.substring(0, buffer.length() - 1) : checkList;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    private HashMap<String, OffLineTikuBean> getUpdateList(ArrayList<OffLineTikuBean> tikuBeans2) {
        if (tikuBeans2 != null && tikuBeans2.size() != 0) {
            try {
                HashMap<String, OffLineTikuBean> updateMap = new HashMap<String, OffLineTikuBean>();
                for (int i = 0; i < tikuBeans2.size(); i++) {
                    OffLineTikuBean tikuBean = tikuBeans2.get(i);
                    if (tikuBean.getDownloadState().equals(String.valueOf(3))) {
                        updateMap.put(tikuBean.getQuestionID(), tikuBean);
                    }
                }
                return updateMap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    // 视频-----------------------------------------------------------------------------------------

    private class MyVideoAdapter extends BaseAdapter {
        private ArrayList<MyProductBean> mlist = null;
        private LayoutInflater inflater;

        public MyVideoAdapter(Activity mcontent, ArrayList<MyProductBean> mlist, ListView view) {
            super();
            this.mlist = mlist;
            this.inflater = (LayoutInflater) mcontent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // 返回child的数量

        @Override
        public int getCount() {
            return mlist == null ? 0 : mlist.size();
        }

        @Override
        public Object getItem(int arg0) {
            return mlist.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup arg2) {
            ViewHolder viewholder = null;

            if (view == null) {// 这里是优化ListView的原理
                // 创建一个viewholder
                viewholder = new ViewHolder();
                if (width >= DensityUtil.dip2px(mcontext, 450f)) {
                    view = inflater.inflate(R.layout.buy_video_item, null);

                } else {
                    view = inflater.inflate(R.layout.buy_video_item_small, null);

                }
                viewholder.title = (TextView) view.findViewById(R.id.tv_video_title);
                viewholder.bookFace = (ImageView) view.findViewById(R.id.iv_video_pic);
                if (width < DensityUtil.dip2px(mcontext, 450f)) {
                    int height = (width - DensityUtil.dip2px(mcontext, 32f)) * 9 / 16;
                    viewholder.bookFace.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
                } else {
                    int totalw = width / 3;
                    int height = totalw * 9 / 16;
                    viewholder.bookFace.setLayoutParams(new LinearLayout.LayoutParams(totalw, height));
                }
                view.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) view.getTag();
            }

            final MyProductBean bean = mlist.get(position);
            if (bean != null) {
                viewholder.title.setText(bean.getEbookbean().getName());
                String url = bean.getEbookbean().getBigPic();
                mImageLoader.displayImage(url, viewholder.bookFace, options5);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(mcontext, QTBookActivityOld.class);
                        intent.putExtra("bookBean", bean.getEbookbean());
                        intent.putExtra("isXuexiAgent", true);
                        intent.putExtra("LEFT_TITLE", "返回");

                        mcontext.startActivityForResult(intent, 107);
                    }
                });

            }

            return view;
        }
    }

}
