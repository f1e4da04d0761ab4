/*
 * Lets the user pick an area in two levels from a serialized list passed in the intent, reusing
 * this same activity for both levels. In province mode, a tap on an entry with sub-entries opens a
 * copy in city mode with that list and remembers the province. In city mode, a tap returns the
 * entry under "city" and closes. When the child returns OK, this screen returns "disArea" as the
 * province and city names joined by a space, and "areaCode" as the province's code, then closes.
 * tempCode from the caller marks the current choice with a check.
 */
package com.alrovia.area;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.bean.AreaEntity;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.Request_Result_Code;

import java.util.ArrayList;

/**
 * Two-level picker. Type "province" lists provinces and starts this activity again with type
 * "city" (request REQUEST_CODE_DICT). That child's pick comes back here and is returned with the province.
 */
public class DisAreaActivity extends BasePermissionActivity {
    private Activity mContext;
    private ArrayList<AreaEntity> list;
    private String type,tempCode;
    /**
     * The province whose cities are open; it is set just before the child starts and read in
     * onActivityResult.
     */
    private AreaEntity proArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_province);

        list = (ArrayList<AreaEntity>) this.getIntent().getSerializableExtra("list");
        type = (String) this.getIntent().getStringExtra("type");
        tempCode = (String) this.getIntent().getStringExtra("tempCode");
        // An empty tempCode makes the province check in the adapter throw, and the catch there
        // then hides every mark.
        if(tempCode == null){
            tempCode = "";
        }

        View includeView = findViewById(R.id.top_view);
        TextView titleTextView = (TextView) includeView.findViewById(R.id.top_title);
        String title = getIntent().getStringExtra("title");
        titleTextView.setText(TextUtils.isEmpty(title) ? "选择地区" : title);
        View backView = includeView.findViewById(R.id.iv_top_left);
        backView.setVisibility(View.VISIBLE);
        // Back returns RESULT_CANCELED, which a parent in province mode ignores, so the parent
        // stays open for another pick.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                setResult(RESULT_CANCELED, it);
                finish();
            }
        });
        includeView.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);

        findViewById(R.id.rl_province_location).setVisibility(View.GONE);
        findViewById(R.id.tv_all_location).setVisibility(View.GONE);

        ListView lvProvince = (ListView) findViewById(R.id.lv_province);

        lvProvince.setAdapter(new DisAreaAdapter(list));

        lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                AreaEntity entity = list.get(position);
                switch (type) {
                    case "province":
                        ArrayList<AreaEntity> clist = entity.list;
                        // Tapping a province with a null or empty list does nothing.
                        if (clist != null && clist.size() > 0) {
                            Intent it = new Intent(mContext, DisAreaActivity.class);
                            it.putExtra("list", clist);
                            it.putExtra("type", "city");
                            it.putExtra("tempCode", tempCode);
                            it.putExtra("title", entity.value);
                            proArea = entity;
                            mContext.startActivityForResult(it, Request_Result_Code.REQUEST_CODE_DICT);
                        }
                        break;

                    case "city":
                        Intent it = new Intent();
                        it.putExtra("city", entity);
                        mContext.setResult(Activity.RESULT_OK, it);
                        mContext.finish();

                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any request code with RESULT_OK is handled as the city pick. If data, its "city" extra
        // or proArea is missing, the exception is printed and this screen stays open.
        if (resultCode == Activity.RESULT_OK) {

            try {
                AreaEntity cityEntity = (AreaEntity) data.getSerializableExtra("city");

                Intent it = new Intent();
                // Province "A" and city "B" give disArea "A B"; areaCode carries the province's
                // code, not the city's.
                it.putExtra("disArea", proArea.value + " " + cityEntity.value);
                it.putExtra("areaCode", proArea.code);
                mContext.setResult(Activity.RESULT_OK, it);
                mContext.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Each row shows the entry's value. The check mark appears on entries matching tempCode: by
     * the first two characters in province mode and by the whole code in city mode.
     */
    private class DisAreaAdapter extends BaseAdapter {
        private ArrayList<AreaEntity> mList;
        private LayoutInflater inflater;

        public DisAreaAdapter(ArrayList<AreaEntity> list) {
            mList = list;
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            if (mList == null) {
                return 0;
            }

            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row caches its views in a ViewHolder tag, and a reused row
            // reads them back.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_area, parent, false);
                holder.tv_area = (TextView) convertView.findViewById(R.id.tv_area);
                holder.iv_chosed = (ImageView) convertView.findViewById(R.id.iv_chosed);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                AreaEntity entity = mList.get(position);
                holder.tv_area.setText(entity.value);
                switch (type){
                    case "province":
                        // tempCode "110105" and code "110000" share "11", so that province gets
                        // the mark. A code or tempCode shorter than two characters throws, and the
                        // catch hides the mark.
                        if(tempCode.substring(0,2).equals(entity.code.substring(0,2))){
                            holder.iv_chosed.setVisibility(View.VISIBLE);
                        }else{
                            holder.iv_chosed.setVisibility(View.GONE);
                        }
                        break;
                    case "city":
                        if(tempCode.equals(entity.code)){
                            holder.iv_chosed.setVisibility(View.VISIBLE);
                        }else{
                            holder.iv_chosed.setVisibility(View.GONE);
                        }
                        break;
                }

            } catch (Exception e) {
                // This also covers a null entry, code or type. The mark must be reset here because
                // the row may be recycled with it still visible.
                holder.iv_chosed.setVisibility(View.GONE);
            }

            return convertView;
        }

        public class ViewHolder {
            TextView tv_area;
            ImageView iv_chosed;
        }
    }
}
