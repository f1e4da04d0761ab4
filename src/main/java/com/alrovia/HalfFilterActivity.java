/*
 * Runs the search filter sheet. It restores the chosen content types and price range from the
 * "filter" and "price" intent extras, and builds a three-column grid of nine fixed content types.
 * It also derives three price-range tags from cached results sorted by effective price. The user
 * can change the price by tapping a tag, pressing Done or leaving an edit field; each change goes
 * through setPriceFilter before FilterAdapter.checkFilterData, because the count reads the updated
 * filterPrice. On exit, the chosen types and the price are returned as JSON strings through
 * setResult.
 */
package com.alrovia;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.school.utils.StorageUtil;
import com.alrovia.adapter.BaseJonsArrayAdapter_Rv;
import com.alrovia.hudong.SpaceItemDecoration;
import com.alrovia.util.BaseHalfActivity;
import com.alrovia.util.BaseKeyValue;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Class: HalfFilterActivity
 * @Description: 搜索-筛选
 */
public class HalfFilterActivity extends BaseHalfActivity implements View.OnClickListener, TextView.OnEditorActionListener, View.OnFocusChangeListener {

    private RecyclerView rv_filter;
    private EditText ed_price_min, ed_price_max;
    private TextView tv_price_1, tv_price_2, tv_price_3;

    private FilterAdapter filterAdapter;
    /**
     * Current price range as {minPrice, maxPrice}, or null when no price filter is set; it is read
     * by checkFilterData and returned from Exist.
     */
    private JSONObject filterPrice;
    private JSONArray filter;
    /**
     * Cached results behind both the price tags and the match count; it stays null when nothing is
     * cached, and checkFilterData then does nothing.
     */
    private JSONArray data;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom_filter);
    }

    @Override
    protected void initViews(View view) {

        findViewById(R.id.tv_base_cancer).setVisibility(View.GONE);

        rv_filter = findViewById(R.id.rv_filter);
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // The column count passed to the decoration matches the grid's span of 3, so the 10dp
        // spacing lines up with the columns.
        rv_filter.addItemDecoration(new SpaceItemDecoration(DensityUtil.dip2px(mContext, 10), 3));
        rv_filter.setLayoutManager(layoutManager);

        ed_price_min = findViewById(R.id.ed_price_min);
        ed_price_min.setOnEditorActionListener(this);
        ed_price_min.setOnFocusChangeListener(this);

        ed_price_max = findViewById(R.id.ed_price_max);
        ed_price_max.setOnEditorActionListener(this);
        ed_price_max.setOnFocusChangeListener(this);

        tv_price_1 = findViewById(R.id.tv_price_1);
        tv_price_1.setOnClickListener(this);
        tv_price_2 = findViewById(R.id.tv_price_2);
        tv_price_2.setOnClickListener(this);
        tv_price_3 = findViewById(R.id.tv_price_3);
        tv_price_3.setOnClickListener(this);

        findViewById(R.id.tv_reset).setOnClickListener(this);
        findViewById(R.id.tv_sure).setOnClickListener(this);

        // Called last because it writes text and tags into the views found above.
        initData();
    }

    private void initData() {
        try {
            // 专题、课程、图书、题库、视频、直播、电子书、大礼包、全套资料；
            filter = JsonUtil.getJsonArray(getIntent().getStringExtra("filter"));

            // The list from ParserJson.getChooseCode becomes the adapter's selection, which
            // clickView then adds to and removes from in place.
            filterAdapter = new FilterAdapter(initFilterList(), ParserJson.getChooseCode(filter));
            rv_filter.setAdapter(filterAdapter);

            data = JsonUtil.getJsonArray(StorageUtil.getDiskJson(mContext, URL.Search_New));

            if (data != null && data.length() > 0) {
                List<JSONObject> list = JsonUtil.arrayToList(data);
                // Sorts ascending by effective price, the larger of price and minPrice, where a
                // missing field counts as 0.
                Collections.sort(list, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject o1, JSONObject o2) {
                        double a = Math.max(JsonUtil.getObjValue(o1, "price", 0.0), JsonUtil.getObjValue(o1, "minPrice", 0.0));
                        double b = Math.max(JsonUtil.getObjValue(o2, "price", 0.0), JsonUtil.getObjValue(o2, "minPrice", 0.0));
                        return Double.compare(a, b);
                    }
                });
                // With one result, only the middle tag is shown, as 0-9999.
                if (list.size() == 1) {
                    tv_price_1.setVisibility(View.GONE);
                    setPriceTag(tv_price_2, 0, 9999);
                    tv_price_3.setVisibility(View.GONE);
                } else if (list.size() == 2) {
                    JSONObject o1 = list.get(0);
                    JSONObject o2 = list.get(1);
                    double a = Math.max(JsonUtil.getObjValue(o1, "price", 0.0), JsonUtil.getObjValue(o1, "minPrice", 0.0));
                    double b = Math.max(JsonUtil.getObjValue(o2, "price", 0.0), JsonUtil.getObjValue(o2, "minPrice", 0.0));
                    int max = (int) (Math.max(Math.ceil(a), Math.ceil(b)));
                    setPriceTag(tv_price_1, 0, max);
                    tv_price_2.setVisibility(View.GONE);
                    int min = (int) (Math.min(Math.floor(a), Math.floor(b)));
                    setPriceTag(tv_price_3, min, 9999);
                } else {
                    JSONObject o1 = list.get((list.size() / 3) - 1);
                    JSONObject o2 = list.get(((list.size() * 2) / 3) - 1);
                    double a = Math.max(JsonUtil.getObjValue(o1, "price", 0.0), JsonUtil.getObjValue(o1, "minPrice", 0.0));
                    double b = Math.max(JsonUtil.getObjValue(o2, "price", 0.0), JsonUtil.getObjValue(o2, "minPrice", 0.0));
                    int max = (int) (Math.ceil(a));
                    setPriceTag(tv_price_1, 0, max);
                    int min = (int) (Math.floor(a));
                    max = (int) (Math.ceil(b));
                    setPriceTag(tv_price_2, min, max);
                    min = (int) (Math.floor(b));
                    setPriceTag(tv_price_3, min, 9999);
                }
            }

            // Restores a previous range, with missing bounds taken as 0 and 9999. A tag lights up
            // only when its range equals this one exactly.
            filterPrice = JsonUtil.getJsonObject(getIntent().getStringExtra("price"));
            if (filterPrice != null) {
                int min = JsonUtil.getObjValue(filterPrice, "minPrice", 0);
                ed_price_min.setText(String.valueOf(min));
                int max = JsonUtil.getObjValue(filterPrice, "maxPrice", 9999);
                ed_price_max.setText(String.valueOf(max));
                setPriceChoose(tv_price_1, min, max);
                setPriceChoose(tv_price_2, min, max);
                setPriceChoose(tv_price_3, min, max);
            }
        } catch (Exception e) {
            // Any parse failure is printed and the rest of the setup is skipped.
            e.printStackTrace();
        }
    }

    /**
     * Stores the range as a keyed tag under the view's own id. This keeps it apart from the plain
     * tag in which setPriceChoose keeps the selected flag.
     */
    private void setPriceTag(TextView textView, int min, int max) {
        textView.setText(min + "-" + max);
        textView.setTag(textView.getId(), JsonUtil.initJSONObject(
                new BaseKeyValue("minPrice", min),
                new BaseKeyValue("maxPrice", max)));
    }

    /**
     * Fixed display order of the type grid; each typeCode is matched against the adapter's
     * selection and against ParserJson.getTypeCode of each cached result.
     */
    private JSONArray initFilterList() {
        JSONArray list = new JSONArray();
        try {
            list.put(JsonUtil.initJSONObject(new BaseKeyValue("typeName", "专题"), new BaseKeyValue("typeCode", 11)));
            list.put(JsonUtil.initJSONObject(new BaseKeyValue("typeName", "课程"), new BaseKeyValue("typeCode", 13)));
            list.put(JsonUtil.initJSONObject(new BaseKeyValue("typeName", "图书"), new BaseKeyValue("typeCode", 10)));
            list.put(JsonUtil.initJSONObject(new BaseKeyValue("typeName", "题库"), new BaseKeyValue("typeCode", 9)));
            list.put(JsonUtil.initJSONObject(new BaseKeyValue("typeName", "视频"), new BaseKeyValue("typeCode", 2)));
            list.put(JsonUtil.initJSONObject(new BaseKeyValue("typeName", "直播"), new BaseKeyValue("typeCode", 6)));
            list.put(JsonUtil.initJSONObject(new BaseKeyValue("typeName", "电子书"), new BaseKeyValue("typeCode", 4)));
            list.put(JsonUtil.initJSONObject(new BaseKeyValue("typeName", "大礼包"), new BaseKeyValue("typeCode", 3)));
            list.put(JsonUtil.initJSONObject(new BaseKeyValue("typeName", "全套资料"), new BaseKeyValue("typeCode", 1)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Turns the two edit fields into filterPrice and re-highlights the tags. If both fields are
     * empty, the price filter is cleared. If text cannot be parsed as an integer, the exception is
     * caught and filterPrice keeps its old value.
     */
    private void setPriceFilter() {
        try {
            ToolsUtil.hideSoftKeyboard(mContext, ed_price_min);
            String min = ed_price_min.getText().toString();
            String max = ed_price_max.getText().toString();
            if (TextUtils.isEmpty(min) && TextUtils.isEmpty(max)) {
                filterPrice = null;
                setPriceChoose(tv_price_1, false);
                setPriceChoose(tv_price_2, false);
                setPriceChoose(tv_price_3, false);
                return;
            }

            // An empty bound falls back to 0 or 9999. A reversed pair is written back in order:
            // min "50" and max "20" become 20 and 50, and filterPrice becomes {20, 50}.
            int mi = TextUtils.isEmpty(min) ? 0 : Integer.parseInt(min);
            int ma = TextUtils.isEmpty(max) ? 9999 : Integer.parseInt(max);
            if (ma < mi) {
                ed_price_min.setText(String.valueOf(Math.min(mi, ma)));
                ed_price_max.setText(String.valueOf(Math.max(mi, ma)));
            }


            // A tag lights up only if its stored range equals the entered range exactly, so a
            // typed 0-9999 selects a one-result middle tag.
            setPriceChoose(tv_price_1, Math.min(mi, ma), Math.max(mi, ma));
            setPriceChoose(tv_price_2, Math.min(mi, ma), Math.max(mi, ma));
            setPriceChoose(tv_price_3, Math.min(mi, ma), Math.max(mi, ma));
            filterPrice = JsonUtil.initJSONObject(
                    new BaseKeyValue("minPrice", Math.min(mi, ma)),
                    new BaseKeyValue("maxPrice", Math.max(mi, ma)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Views without a keyed range tag are left untouched, such as tags that setPriceTag never
     * filled.
     */
    private void setPriceChoose(TextView textView, int min, int max) {
        try {
            JSONObject price = (JSONObject) textView.getTag(textView.getId());
            if (price != null) {
                boolean flag =
                        min == JsonUtil.getObjValue(price, "minPrice", 0) &&
                                max == JsonUtil.getObjValue(price, "maxPrice", 0);
                setPriceChoose(textView, flag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the selected or plain style and stores the flag as the plain tag, which onClick
     * reads to toggle the tag off.
     */
    private void setPriceChoose(TextView textView, boolean flag) {
        if (flag) {
            textView.setTextColor(0xffe53737);
            textView.setBackgroundResource(R.drawable.corners_bg_strock_red_99);
        } else {
            textView.setTextColor(0xff333333);
            textView.setBackgroundResource(R.drawable.corners_bg_grey_99);
        }
        textView.setTag(flag);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reset:
                // Clearing both fields sends setPriceFilter into its empty branch, which nulls
                // filterPrice and unlights all tags; resetChoose then clears the types.
                ed_price_min.setText("");
                ed_price_max.setText("");
                setPriceFilter();
                filterAdapter.resetChoose();
                break;
            case R.id.tv_sure:
                Exist();
                break;
            case R.id.tv_price_1:
            case R.id.tv_price_2:
            case R.id.tv_price_3:
                JSONObject price = (JSONObject) v.getTag(v.getId());
                Object tag = v.getTag();
                // Tapping a tag that is already selected clears the fields and so deselects it;
                // any other tap copies that tag's range into the fields.
                if (tag != null && (boolean) tag) {
                    ed_price_min.setText("");
                    ed_price_max.setText("");
                } else {
                    ed_price_min.setText(String.valueOf(JsonUtil.getObjValue(price, "minPrice", 0)));
                    ed_price_max.setText(String.valueOf(JsonUtil.getObjValue(price, "maxPrice", 0)));
                }
                setPriceFilter();
                // Runs after setPriceFilter so that the count uses the new range.
                filterAdapter.checkFilterData();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action applies the range and is consumed; other actions return false and
        // keep their default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            setPriceFilter();
            filterAdapter.checkFilterData();
            return true;
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Leaving either price field applies whatever was typed.
        if (!hasFocus) {
            setPriceFilter();
            filterAdapter.checkFilterData();
        }
    }

    @Override
    protected void Exist() {
        // Applies text that was typed but not yet committed, so it reaches the result; a null
        // filter or price is sent as an empty string.
        setPriceFilter();
        filter = filterAdapter.getChooseData();
        Intent intent = new Intent();
        intent.putExtra("filter", filter == null ? "" : filter.toString());
        intent.putExtra("price", filterPrice == null ? "" : filterPrice.toString());
        mContext.setResult(RESULT_OK, intent);
        super.Exist();
    }

    /**
     * Type grid whose highlight state comes from chooseCode, the list of selected type codes.
     */
    private class FilterAdapter extends BaseJonsArrayAdapter_Rv {

        private List<Integer> chooseCode;

        public FilterAdapter(JSONArray mList, List<Integer> chooseCode) {
            super(HalfFilterActivity.this.mContext, mList);
            this.chooseCode = chooseCode;
        }

        @Override
        protected int createView(int viewType) {
            return R.layout.item_filter_type_info;
        }

        @Override
        protected void initView(MyViewHolder holder, View view, int viewType) {
            holder.setView("tv_type", view.findViewById(R.id.tv_type));
        }

        @Override
        protected void bindView(MyViewHolder holder, JSONObject json, int position) {
            TextView tv_type = (TextView) holder.getView("tv_type");
            tv_type.setText(JsonUtil.getObjValue(json, "typeName", ""));
            int typeCode = JsonUtil.getObjValue(json, "typeCode", 0);
            if (chooseCode.contains(typeCode)) {
                tv_type.setTextColor(0xffe53737);
                tv_type.setBackgroundResource(R.drawable.corners_bg_strock_red_99);
            } else {
                tv_type.setTextColor(0xff333333);
                tv_type.setBackgroundResource(R.drawable.corners_bg_grey_99);
            }

            setOnClickListener(tv_type, holder);
        }

        @Override
        protected void clickView(View view, MyViewHolder holder, JSONObject json, int position) {
            try {
                int typeCode = JsonUtil.getObjValue(json, "typeCode", 0);
                // A typeCode of 0 is the fallback for a missing field, and such entries are
                // ignored.
                if (typeCode == 0) return;
                if (chooseCode.contains(typeCode)) {
                    // Boxing is needed so that List.remove removes by value rather than by index.
                    chooseCode.remove(Integer.valueOf(typeCode));
                } else {
                    chooseCode.add(typeCode);
                }

                // Rebinds only the tapped cell to update its style, then reports when nothing
                // matches.
                notifyItemChanged(position);
                checkFilterData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Counts cached results that pass the type check, applied only when some type is chosen,
         * and the inclusive price check on the effective price, applied only when filterPrice is
         * set. With {20, 50}, a price of 50.0 passes and 50.5 fails. A zero count shows a toast.
         */
        private void checkFilterData() {

            if (data == null) return;

            int count = 0;
            for (int i = 0; i < data.length(); i++) {
                JSONObject search = JsonUtil.getJsonObject(data, i);
                if (chooseCode.size() > 0) {
                    int typeCode = ParserJson.getTypeCode(search);
                    if (!chooseCode.contains(typeCode)) continue;
                }
                if (filterPrice != null) {
                    int min = JsonUtil.getObjValue(filterPrice, "minPrice", 0);
                    int max = JsonUtil.getObjValue(filterPrice, "maxPrice", 9999);
                    double price = Math.max(JsonUtil.getObjValue(search, "price", 0.0), JsonUtil.getObjValue(search, "minPrice", 0.0));
                    if (price < min || price > max) continue;
                }
                count++;
            }

            if (count == 0) {
                DialogUtil.showToast(HalfFilterActivity.this.mContext, "没有找到匹配产品\n修改筛选条件试试");
            }
        }

        public void resetChoose() {
            // Replaces the selection with what ParserJson.getChooseCode returns for null, then
            // rebinds every cell.
            chooseCode = ParserJson.getChooseCode(null);
            notifyDataSetChanged();
        }

        /**
         * Returns the selected entries in grid order, not click order, and adds typeState true to
         * each one.
         */
        public JSONArray getChooseData() {
            JSONArray json = new JSONArray();

            for (int i = 0; i < mList.length(); i++) {
                JSONObject obj = JsonUtil.getJsonObject(mList, i);
                int typeCode = JsonUtil.getObjValue(obj, "typeCode", 0);
                if (chooseCode.contains(typeCode)) {
                    try {
                        obj.put("typeState", true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    json.put(obj);
                }
            }

            return json;
        }
    }
}
