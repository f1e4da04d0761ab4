/*
 * Lists LivingResult entries as rows with two text views: a bracketed status label and the live
 * name. Rows are recycled through a ViewHolder stored in the row tag. setLivingList replaces the
 * list without notifying the view, and getLivingList returns the same list instance the adapter
 * reads.
 */
package com.alrovia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.util.LivingResult;

import java.util.ArrayList;

/*
 * 新直播列表适配器
 */

public class LivingAdapter extends BaseAdapter {
    private ArrayList<LivingResult> tempList;
    private LayoutInflater inflater;
    private Context mContext;

    public LivingAdapter(Context context, ArrayList<LivingResult> tempList) {
        mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.tempList = tempList;
    }

    public void setLivingList(ArrayList<LivingResult> tempList) {
        this.tempList = tempList;
    }

    public ArrayList<LivingResult> getLivingList() {
        return tempList;
    }

    public int getCount() {
        return tempList == null ? 0 : tempList.size();
    }

    public Object getItem(int position) {
        // Requires a non-null list and an in-range position, unlike getCount, which treats null as
        // empty.
        return tempList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.living_item, null);
            holder.living_name = (TextView) convertView.findViewById(R.id.living_name);
            holder.living_status = (TextView) convertView.findViewById(R.id.living_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int listState = tempList.get(position).Status;
        // The label starts empty, so codes outside 1 to 4 show none. Code 1 reads "starting soon",
        // 2 reads "live", and 3 and 4 both read "ended".
        String status = "";
        switch (listState) {
            case 1:
                status = "[即将开始]";
                break;
            case 2:
                status = "[直播中]";
                break;
            case 3:
            case 4:
                status = "[已结束]";
                break;
        }
        String str = tempList.get(position).livingName;
        // With a null name neither text view is updated, so a recycled row keeps the text it
        // showed before. Setting the tag again there stores the same holder.
        if (str != null) {
            holder.living_status.setText(status);
            holder.living_name.setText(str);
        } else {
            convertView.setTag(holder);
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView living_name, living_status;
    }
}
