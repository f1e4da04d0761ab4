/*
 * Fills a bottom panel with three fixed service options, each built as a JSON row with a "name"
 * key and drawn by a list adapter. Each button keeps its name as its tag, and one shared click
 * listener routes by that tag. The two consultation entries open KsTools chat, the fault entry
 * opens UserFeedbackActivity, and every handled tap then calls Exist().
 */
package com.alrovia;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.alrovia.adapter.BaseJsonArrayAdapter_Lv;
import com.alrovia.util.BaseKeyValue;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.KsTools;

import org.json.JSONArray;
import org.json.JSONObject;

public class BottomCustomerActivity extends BaseBottomActivity{
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JSONArray names = new JSONArray();
		names.put(JsonUtil.initJSONObject(new BaseKeyValue("name", "售前咨询")));
		names.put(JsonUtil.initJSONObject(new BaseKeyValue("name", "售后服务")));
		names.put(JsonUtil.initJSONObject(new BaseKeyValue("name", "软件故障")));
		// init_Buttons comes from BaseBottomActivity; the adapter binds one button per JSON row.
		init_Buttons(new BtnAdapter(names));
	}
	private class BtnAdapter extends BaseJsonArrayAdapter_Lv{

		public BtnAdapter(JSONArray data) {
			super(BottomCustomerActivity.this.mContext, data);
		}

		@Override
		protected void initView(ViewHolder_Lv holder, View convertView, int resource) {
			holder.setView("tv_btn_text", convertView.findViewById(R.id.tv_btn_text));
		}

		@Override
		protected void bindView(ViewHolder_Lv holder, JSONObject jsonObject, int position, int resource) {
			TextView button = (TextView) holder.getView("tv_btn_text");
			String name = JsonUtil.getObjValue(jsonObject, "name", "");
			button.setText(name);
			// The tag carries the display name, which btnClick matches against its string cases,
			// so these names must stay the same as the case labels.
			button.setTag(name);
			button.setOnClickListener(btnClick);
		}

		@Override
		protected int createView(int index) {
			// Every row uses the same button layout, whatever its index.
			return R.layout.item_btn_text;
		}
	}

	private View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String tag = (String) v.getTag();
			// A tag that matches no case does nothing, and the panel stays open.
			switch (tag) {
				case "售前咨询":
				case "售后服务":
					KsTools.startTalk(mContext);
					Exist();
					break;

				case "软件故障":
					startActivity(new Intent(mContext, UserFeedbackActivity.class));
					Exist();
					break;
			}
		}
	};
}
