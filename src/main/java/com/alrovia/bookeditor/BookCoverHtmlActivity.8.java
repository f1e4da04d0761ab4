package com.alrovia.bookeditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.hudong.CameraActivity;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class BookCoverHtmlActivity extends BasePermissionActivity {

    private String bookId;
    private int classId;
    private boolean isEdit;
    private boolean ischangeMode;
    private RecyclerView rv_tab;
    private RecyclerView rv_cover_list;
    private Activity mContext;
    private TabAdapter tabAdapter;
    private CoverListAdapter coverListAdapter;
    private LinearLayoutManager rv_cover_Manager, tabLayoutManager;
    private MyProgressDialog pd;//加载框
    private float scale;
    private int[] screen;
    private String tempUrl;
    private WebView wv_book_cover;
    private int currentCoverId;//封面ID
    private int coverH = 1697;
    private int coverW = 1200;
    private String savePath = CameraActivity.IMG_PATH;

    private boolean savePreviewImg() {
        try {
            File dir = new File(savePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String imgUrl = "cover" + System.currentTimeMillis() + ".jpg";
            File file = new File(savePath, imgUrl);
            if (!file.exists()) {
                file.createNewFile();
            }
            tempUrl = file.getAbsolutePath();
            Bitmap bitmap = captureWebView(wv_book_cover);
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            DialogUtil.showToast(mContext, "读写异常");
            return false;
        }
        return true;
    }

    public int getImageResource(String imageName) {
        return this.getResources().getIdentifier(imageName, "drawable", getPackageName());
    }

    private RecyclerView rv_texture, rv_texture_tab;
    private TextureAdapter textureAdapter;
    private TextureTabAdapter textureTabAdapter;

    private void initTextureView() {
        rv_texture = (RecyclerView) findViewById(R.id.rv_texture);
        rv_texture_tab = (RecyclerView) findViewById(R.id.rv_texture_tab);

        rv_texture.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        rv_texture_tab.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

        textureAdapter = new TextureAdapter();
        textureTabAdapter = new TextureTabAdapter();

        rv_texture.setAdapter(textureAdapter);
        rv_texture_tab.setAdapter(textureTabAdapter);

        initTextureData();
    }

    private void initTextureData() {
        Map<String, String> params = new HashMap<String, String>();
        PostResquest queue = new PostResquest(params, Request.Method.POST,
                URL.DownloadMapMaterial, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                String jsonString = NetUtil.JSONTokener(arg0);
                if (jsonString != null && !jsonString.equals("")) {
                    List<TextureTabEntity> list = ParserJson.getNetTextures(jsonString);
                    if (list != null && list.size() > 0) {
                        TextureTabEntity entity = new TextureTabEntity();
                        entity.id = 0;
                        entity.name = "默认";
                        entity.tabUrl = "file://"+CameraActivity.IMG_PATH + File.separator
                                + "texture" + File.separator + ToolsUtil.localIcon;
                        entity.num = 18;
                        entity.isDown = true;
                        entity.textures = ToolsUtil.CopyLocalTextures(mContext);
                        entity.ischeck = true;
                        list.add(0, entity);
                        textureTabAdapter.setList(list);
                        textureTabAdapter.notifyDataSetChanged();

                        textureAdapter.setList(entity.textures);
                        textureAdapter.notifyDataSetChanged();
                    } else {
                        DialogUtil.showToast(mContext, "获取贴图信息失败");
                    }
                } else {
                    DialogUtil.showToast(mContext, "获取贴图信息失败");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                PostResquest.showError(mContext);
            }
        });
        SCApplication.mQueue.add(queue);
    }

    /**
     * 变化模式相关的
     */
    private void initCoverModeView() {
        rv_tab = (RecyclerView) findViewById(R.id.rv_tab);
        rv_cover_list = (RecyclerView) findViewById(R.id.rv_cover_list);
        tabAdapter = new TabAdapter(mContext);
        tabAdapter.setOnItemClickListener(new TabAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    rv_cover_list.stopScroll();
                    List<CoverModeEntity> coverList = coverListAdapter.getList();
                    if (coverList == null)
                        return;
                    BookTypeBean bookType = tabAdapter.getList().get(position);
                    int index = 0;
                    for (int i = 0; i < coverList.size(); i++) {
                        CoverModeEntity coverModeEntity = coverList.get(i);
                        if (coverModeEntity.categoryID == Integer.parseInt(bookType.getId())) {
                            index = i;
                            break;
                        }
                    }
                    rv_cover_Manager.scrollToPositionWithOffset(index, 0);
                    tabAdapter.selectedPosition(position);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        coverListAdapter = new CoverListAdapter();
        tabLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rv_tab.setLayoutManager(tabLayoutManager);
        rv_tab.setAdapter(tabAdapter);
        rv_cover_Manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rv_cover_list.setLayoutManager(rv_cover_Manager);
        rv_cover_list.setAdapter(coverListAdapter);
        rv_cover_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                List<CoverModeEntity> coverList = coverListAdapter.getList();
                if (coverList == null || coverList.size() == 0)
                    return;
                int index1 = rv_cover_Manager.findFirstVisibleItemPosition();
                int index2 = rv_cover_Manager.findLastVisibleItemPosition();
                int category = coverList.get(index1).categoryID;
                if (category != coverList.get(index2).categoryID) {
                    CoverModeEntity modeEntity = null;
                    int i = index1 + 1;
                    for (; i <= index2; i++) {
                        CoverModeEntity coverModeEntity = coverList.get(i);
                        if (category != coverModeEntity.categoryID) {
                            modeEntity = coverModeEntity;
                            break;
                        }
                    }
                    if (modeEntity == null) {
                        i = 0;
                    }
                    View childAQt = rv_cover_list.getChildAt(i - index1);
                    if (childAQt != null && modeEntity != null) {
                        int[] location = new int[2];
                        childAQt.getLocationOnScreen(location);
                        if (location[0] < screen[0] / 2) {
                            int selectedCategory = tabAdapter.selectedCategory(String.valueOf(modeEntity.categoryID));
                            if (selectedCategory >= 0) {
                                tabLayoutManager.scrollToPosition(selectedCategory);

                            }
                            return;
                        }
                    }
                }
                int selectedCategory = tabAdapter.selectedCategory(String.valueOf(category));
                if (selectedCategory >= 0) {
                    tabLayoutManager.scrollToPosition(selectedCategory);
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });
        initCoverModeData();
    }

    private void initCoverModeData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("noNeedBookNum", "1");
        PostResquest.LogURL("接口", URL.bookGetCategory, params, "获取软件产品制作分类");
        PostResquest queue = new PostResquest(params, Request.Method.POST,
                URL.bookGetCategory, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                String jsonString = NetUtil.JSONTokener(arg0);
                ArrayList<BookTypeBean> list = ParserJson.GetBookCategory(jsonString);
                if (list != null && list.size() > 0) {
                    for (BookTypeBean bookTypeBean : list) {
                        int id = Integer.parseInt(bookTypeBean.getId());
                        if (id == classId) {
                            bookTypeBean.setIscheck(1);
                            break;
                        }
                    }
                    tabAdapter.setList(list);
                    BookTypeBean entity = list.get(0);
                    tabAdapter.setSelectedCategory(entity.getId());
                    tabAdapter.notifyDataSetChanged();
                    searchList();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                PostResquest.showError(mContext);
            }
        });
        SCApplication.mQueue.add(queue);
    }

    private void searchList() {
        try {
            Map<String, String> params1 = new HashMap<String, String>();
            params1.put("pageIndex", "0");
            params1.put("pageSize", 99999 + "");
            params1.put("categoryId", "-1");
            PostResquest.LogURL("接口", URL.CoverTemp, params1, "按分类查询模板");
            PostResquest queue1 = new PostResquest(params1,
                    Request.Method.POST, URL.CoverTemp,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String arg0) {
                            try {
                                String jsonString1 = NetUtil.JSONTokener(arg0);
                                ArrayList<CoverModeEntity> list = null;
                                list = ParserJson.getAllCoverModes(jsonString1);
                                if (list != null && list.size() > 0) {
                                    coverListAdapter.setList(list);
                                    coverListAdapter.notifyDataSetChanged();
                                    int index = 0;
                                    for (int i = 0; i < list.size(); i++) {
                                        CoverModeEntity item = list.get(i);
                                        int id = item.Id;
                                        if (id == currentCoverId) {
                                            index = i;
                                            break;
                                        }
                                    }
                                    rv_cover_Manager.scrollToPositionWithOffset(index, 0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    PostResquest.showError(mContext);
                }
            });
            SCApplication.mQueue.add(queue1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击更换模板
     *
     * @param coverId
     */
    private void onCoverItemClick(int coverId) {
        pd = pd.show(mContext, "正在设置封面...", true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    pd.dismiss();
                    SCApplication.mQueue.cancelAll(URL.CoverTemp);
                    SCApplication.mQueue.cancelAll(URL.UpdateTempBookCoverCategory);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        pd.setCanceledOnTouchOutside(false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("coverId", String.valueOf(coverId));
        PostResquest.LogURL("接口", URL.CoverTemp, params, "获取模板详情接口");
        PostResquest queue = new PostResquest(params, Request.Method.POST,
                URL.CoverTemp, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                try {
                    String jsonString = NetUtil.JSONTokener(arg0);
                    ArrayList<CoverModeEntity> list = ParserJson.getAllCoverModes(jsonString);
                    CoverModeEntity bean = new CoverModeEntity();
                    if (list != null) {
                        bean = list.get(0);
                    }
                    String name = "";
                    List<BookTypeBean> data = tabAdapter.getList();
                    for (BookTypeBean item : data) {
                        if (item.getId().equals(String.valueOf(bean.categoryID))) {
                            name = item.getName();
                            break;
                        }
                    }
                    changeCover(name, bean);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                PostResquest.showError(mContext);
                pd.dismiss();
            }
        });
        queue.setTag(URL.CoverTemp);
        SCApplication.mQueue.add(queue);
    }

    private void changeCover(final String categoryName, final CoverModeEntity bean) {
        if (bean == null) {
            pd.dismiss();
            return;
        }
        ischangeMode = true;
        isEdit = true;
        wv_book_cover.loadUrl("javascript:getBookName()");
        final int coverCategoryId = bean.categoryID;
        final int coverTempleteId = bean.Id;
        Map<String, String> params = new HashMap<String, String>();
        params.put("tempBookId", bookId);
        params.put("coverCategoryId", String.valueOf(coverCategoryId));
        params.put("coverTempleteId", String.valueOf(coverTempleteId));
        String token = MD5Util.md5To32("UpdateTempBookCoverCategory_" + bookId
                + "_" + coverCategoryId + "_" + coverTempleteId + "_"
                + "TOKEN_SALT_PLACEHOLDER").toUpperCase();
        params.put("token", token);
        PostResquest.LogURL("接口", URL.UpdateTempBookCoverCategory, params,
                "临时书修改封面模板分类和所用模板ID接口");
        PostResquest queue = new PostResquest(params, Request.Method.POST,
                URL.UpdateTempBookCoverCategory, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                String jsonString = NetUtil.JSONTokener(arg0);
                String[] results = ParserJson.getCreateGroupResult(jsonString);
                if (results[0].equals("1")) {
                    SharedUtil.setCoverModelInfo(SCApplication.appcontext,
                            bookId, coverCategoryId, coverTempleteId);
                    BookEntity entity = SharedUtil.getBookById(mContext, SharedUtil.getUserId(mContext), bookId);
                    if (entity != null) {
                        if (!entity.isPublish) {
                            entity.classId = String.valueOf(coverCategoryId);
                            entity.className = String.valueOf(categoryName);
                            SharedUtil.addLocalBook(mContext, entity, SharedUtil.getUserId(mContext));
                            mContext.getContentResolver().notifyChange(MyContentProvider.getUri("sc_classid_change"), null);
                        }
                    }

                    Logger.d("更换模板", "coverCategoryId == " + coverCategoryId + "coverTempleteId == " + coverTempleteId);
                    currentCoverId = coverTempleteId;
                    if (classId != coverCategoryId) {
                        classId = coverCategoryId;
                    }
                    coverListAdapter.notifyDataSetChanged();

                    float scaleWidth = (float) (screen[0] - DensityUtil.dip2px(mContext, 48)) / DensityUtil.dip2px(mContext, coverW);
                    float scaleHeight = (float) (screen[1] - DensityUtil.dip2px(mContext, 160)) / DensityUtil.dip2px(mContext, coverH);
                    scale = Math.min(scaleWidth, scaleHeight);
                    int width = DensityUtil.dip2px(mContext, coverW * scale);
                    int height = DensityUtil.dip2px(mContext, coverH * scale);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    wv_book_cover.setLayoutParams(params);


                    String html = bean.html.replace("<title>", jsStr + "<title>");
                    html = html.replace("</head>", FontAdapter.getFontHtml(mContext) + "</head>");
                    wv_book_cover.setVisibility(View.INVISIBLE);
                    wv_book_cover.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                } else {
                    DialogUtil.showToast(mContext, results[1]);
                    pd.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                PostResquest.showError(mContext);
                pd.dismiss();
            }
        });
        queue.setTag(URL.UpdateTempBookCoverCategory);
        SCApplication.mQueue.add(queue);
    }
}
