/*
 * Searches TikuBean items by keyword and lists them in a plain ListView through the inner
 * MySearchAdapter. Releasing Enter in the search box clears earlier results and calls requestData,
 * which URL-encodes the keyword and asks for up to 1000 matches in one request. httpHandler passes
 * the reply body to getJsonData, which fills allSearchlistBean or shows the no-result panel with
 * the keyword. Each row title has its bracketed tags and the keyword coloured. The delete icon is
 * visible only while the box has text. The host must be Main2Activity, whose pd dialog brackets
 * each request.
 */
package com.sc.tk2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sc.tk.R;
import com.sc.tk.constants.Constants;
import com.sc.tk.net.HttpUtil;
import com.sc.tk.net.NetUtils;
import com.alrovia.tk.util.DialogUtil;
import com.sc.tk.utils.KeyBordUtils;
import com.sc.tk.utils.ParseJsonUtils;
import com.sc.tk.utils.StringUtils;
import com.sc.tk2.activity.Main2Activity;
import com.sc.tk2.activity.TiKuDetailActivity;
import com.sc.tk2.application.TiKuApplication;
import com.sc.tk2.bean.TikuBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Fragment
 * 3DTiKuSearch
 */
public class AllTiKuSearchFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher, View.OnKeyListener {

    private View rootView;

    private EditText editSearch;
    private ImageView imgDel;
    private View layoutNoResult;
    private TextView tvnoresult;
    private ListView listView;

    private MySearchAdapter myadapter;
    /**
     * Single source for getCount, getItem, getView and onItemClick, so a list position means the
     * same row everywhere.
     */
    private ArrayList<TikuBean> allSearchlistBean = new ArrayList<>();
    /**
     * Replaced by each parse result, so it can be null after a reply that does not parse.
     */
    private ArrayList<TikuBean> searchlistBean = new ArrayList<>();
    /**
     * The raw keyword from the last Enter press; requestData encodes only its own parameter of the
     * same name, so getView and the no-result text see the unencoded words.
     */
    private String searchContent;//搜索内容
    private LayoutInflater inflater;
    private int itemStart = 1;
    private boolean isPullDown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_all_tiku_search, null);

        initData();

        initView();

        return rootView;
    }

    public void initView() {
        // Kept for getView, which inflates new row views with it.
        inflater = LayoutInflater.from(getActivity());

        editSearch = (EditText) rootView.findViewById(R.id.edittext1);
        editSearch.addTextChangedListener(this);
        editSearch.setOnKeyListener(this);
        imgDel = (ImageView) rootView.findViewById(R.id.imgView2);
        imgDel.setOnClickListener(this);
        layoutNoResult = rootView.findViewById(R.id.layout_noresult);
        tvnoresult = (TextView) rootView.findViewById(R.id.tv_noresult);
        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        myadapter = new MySearchAdapter();
        listView.setAdapter(myadapter);

    }

    public void initData() {
    }

    /**
     * listView数据加载
     */
    private void requestData(String searchContent) {
        if (HttpUtil.checkNet(getActivity())) {
            ((Main2Activity) getActivity()).pd.show();

            try {
                // Every Java platform supports UTF-8, so the catch should not run; if it did, the
                // raw keyword would go into the URL.
                searchContent = URLEncoder.encode(searchContent, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            // Asks for up to 1000 rows from row 1 in one request, with no further pages.
            String url = Constants.getTiKuSearchUrl(1000, 1, searchContent);
            String[] key = new String[]{""};
            String[] value = new String[]{""};
            NetUtils.getData(httpHandler, url, key, value);
            isPullDown = false;
        } else {
            // Offline: the dialog was never shown here, so there is nothing to cancel.
            DialogUtil.showToast(getActivity(), "联网失败,请稍后重试");
        }
    }

    private Handler httpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            String webContent = NetUtils.getWebContent(msg);
            // A null body only closes the dialog; the no-result panel stays hidden and the list
            // stays empty.
            if (webContent != null) {
                getJsonData(webContent);
            } else {
                ((Main2Activity) getActivity()).pd.cancel();
            }

        }
    };

    private void getJsonData(String webContent) {
        searchlistBean = ParseJsonUtils.parTiKuJson(webContent);
        // A null or empty parse shows the no-result panel with the keyword; the list keeps the
        // empty state set in onKey.
        if (searchlistBean != null && searchlistBean.size() > 0) {
            if (!isPullDown) {//如果是上拉加载的，则将本次加载的数据以前面的数据，
                allSearchlistBean.addAll(searchlistBean);
            } else {//如果是下来刷新的，则去掉本次获取的和以前相同的数据，然后以最新数据方式重新显示面条
                // Prepend merge: old [A,B] and fetched [C,A] give [C,A,B].
                allSearchlistBean.removeAll(searchlistBean);
                searchlistBean.addAll(allSearchlistBean);
                allSearchlistBean.clear();
                allSearchlistBean.addAll(searchlistBean);
            }
            // Clearing the fresh list is safe because its rows were already copied into
            // allSearchlistBean.
            searchlistBean.clear();
            myadapter.notifyDataSetChanged();
            ((Main2Activity) getActivity()).pd.cancel();
        } else {
            layoutNoResult.setVisibility(View.VISIBLE);
            tvnoresult.setText(searchContent);
        }
        ((Main2Activity) getActivity()).pd.cancel();
        // Hides the keyboard once a reply has been handled, whether or not it held rows.
        KeyBordUtils.hideSoftKeyBord(getActivity(), editSearch);
    }

    @Override
    public void onClick(View v) {
        if (v == imgDel) {
            // Setting empty text fires afterTextChanged, which hides this icon; the shown results
            // are kept.
            editSearch.setText("");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == listView) {
            Intent intent = new Intent(getActivity(), TiKuDetailActivity.class);
            // The position indexes allSearchlistBean directly, which matches the adapter because
            // listView has no header views.
            intent.putExtra("bean", allSearchlistBean.get(position));
            startActivity(intent);
        }
    }

    class MySearchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return allSearchlistBean.size();
        }

        @Override
        public Object getItem(int position) {
            return allSearchlistBean.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyHodlerView holder;
            // A new row view is inflated only when none is offered for reuse, and its holder is
            // stored as the tag so reused rows skip findViewById.
            if (convertView == null) {
                holder = new MyHodlerView();
                convertView = inflater.inflate(R.layout.adapter_tiku_listview, null);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
                holder.tvSize = (TextView) convertView.findViewById(R.id.textViewSize);
                holder.tvDownum = (TextView) convertView.findViewById(R.id.textViewDownum);
                holder.imgView = (ImageView) convertView.findViewById(R.id.imageView);
                holder.content = convertView.findViewById(R.id.wise_grid_item_content);
                convertView.setTag(holder);
            } else {
                holder = (MyHodlerView) convertView.getTag();
            }

            TikuBean bean = allSearchlistBean.get(position);

            // The name is wrapped in two bracketed tags. With a keyword, that keyword gets its own
            // colour as well as the two tag colours; without one, only the tags are coloured.
            String newquestionName = "[3D题库]" + bean.getName() + "[免费下载]";
            if (searchContent != null && !searchContent.equals("")) {
                holder.tvTitle.setText(StringUtils.changeKeyWordColor(newquestionName, searchContent, "#cc3300", "[3D题库]", "#F02929", "[免费下载]", "#00427C"));
            } else {
                holder.tvTitle.setText(StringUtils.changeKeyWordColor(newquestionName, "[3D题库]", "#F02929", "[免费下载]", "#00427C"));
            }

            String sizeString = bean.getSize();
            // The size string is shown as given, followed by "M".
            holder.tvSize.setText("大小:" + sizeString + "M");

            // Colours the download count inside its label.
            holder.tvDownum.setText(StringUtils.changeKeyWordColor("下载：" + bean.getDownum() + " 次", bean.getDownum(), "#cc3300"));

            // The cover loads through the shared Universal Image Loader instance with the
            // application's display options.
            ImageLoader.getInstance().displayImage(bean.getPic(), holder.imgView, TiKuApplication.getInstance().getmLoadImageOptions());

            return convertView;
        }

        class MyHodlerView {
            TextView tvTitle, tvSize, tvDownum;
            ImageView imgView;
            View content;
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String  text = editSearch.getText().toString();
        // Shows the delete icon only while the box holds text.
        if (text != null && !text.equals("")) {
            imgDel.setVisibility(View.VISIBLE);
        } else {
            imgDel.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        //点击enter键，进行搜索
        if (v == editSearch && keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            searchContent = editSearch.getText().toString();
            // Earlier results are cleared and the adapter notified before the new request, so old
            // rows never sit beside new ones.
            allSearchlistBean.clear();
            myadapter.notifyDataSetChanged();
            itemStart = 1;
            if (searchContent != null && !searchContent.equals("")) {
                requestData(searchContent);
                layoutNoResult.setVisibility(View.GONE);
            } else {
                // An empty box sends no request and only asks for a keyword.
                Toast.makeText(getActivity(), "请输入要搜索的关键字", Toast.LENGTH_SHORT).show();
            }
        }
        // Returning false leaves the key event unconsumed, so the EditText still handles it
        // normally.
        return false;
    }

}
