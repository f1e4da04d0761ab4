/*
 * Bottom sheet showing a non-scrolling grid of BookTypeBean entries, passed in as the serializable
 * "list" extra. Tapping a cell resets ActivityCollector.nameList to the single entry "详情" and
 * opens one of two list activities, chosen from the bean's isJump and son fields.
 */
package com.alrovia;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrovia.bean.BookTypeBean;
import com.alrovia.util.ActivityCollector;
import com.alrovia.util.BaseHalfActivity;
import com.alrovia.util.DensityUtil;
import com.alrovia.view.NoScrollGridView;

import java.util.ArrayList;

public class HalfProvinceSchoolActivity extends BaseHalfActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom_school);
    }

    @Override
    protected void initViews(View view) {

        NoScrollGridView gridView = findViewById(R.id.grid_view);
        // A missing extra gives null, which getCount turns into an empty grid.
        ArrayList<BookTypeBean> list = (ArrayList<BookTypeBean>) getIntent().getSerializableExtra("list");
        gridView.setAdapter(new ClassAdapter(list));
    }

    private class ClassAdapter extends BaseAdapter {

        private ArrayList<BookTypeBean> mlist;
        /**
         * One params instance is shared by every cell: full width and 32dp tall.
         */
        private AbsListView.LayoutParams params;

        public ClassAdapter(ArrayList<BookTypeBean> list) {
            mlist = list;
            params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 32));
        }

        @Override
        public int getCount() {
            return null == mlist ? 0 : mlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call and convertView is ignored, so cells are never
            // recycled. The layout root must be a TextView; if the cast fails, the exception is
            // printed and the uninitialised view is returned.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_text_index, parent, false);
            try {
                TextView textView = (TextView) convertView;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);//设置大小
                textView.setTextColor(0xff555555);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                textView.setLayoutParams(params);
                textView.setGravity(Gravity.CENTER);

                BookTypeBean bean = mlist.get(position);
                textView.setText(bean.getShortName());

                convertView.setBackgroundResource(R.drawable.corners_bg_white);
                // The bean is kept as the view's tag so the click listener can read it back from
                // the tapped view.
                convertView.setTag(bean);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != v.getTag()) {
                            BookTypeBean bean = (BookTypeBean) v.getTag();
                            String son = bean.getSon();
                            // The list is replaced rather than appended to, so it always holds
                            // just this one entry before navigation.
                            ActivityCollector.nameList = new ArrayList<String>();
                            ActivityCollector.nameList.add("详情");
                            // Only a bean that is not a jump and has son equal to "N" opens
                            // MainTypeList11Activity. Every other bean opens MainTypeList1Activity
                            // with the extra type "0", and both routes pass the name as both name
                            // and navigation_name.
                            if (!bean.getIsJump() && "N".equals(son)) { // 列表
                                // 需要跳转list11
                                Intent intent = new Intent(mContext, MainTypeList11Activity.class);
                                intent.putExtra("id", bean.getId());
                                intent.putExtra("name", bean.getName());
                                intent.putExtra("navigation_name", bean.getName());
                                mContext.startActivity(intent);
                            } else {
                                Intent intent = new Intent(mContext, MainTypeList1Activity.class);
                                intent.putExtra("id", bean.getId());
                                intent.putExtra("name", bean.getName());
                                intent.putExtra("navigation_name", bean.getName());
                                intent.putExtra("type", "0");
                                mContext.startActivity(intent);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
