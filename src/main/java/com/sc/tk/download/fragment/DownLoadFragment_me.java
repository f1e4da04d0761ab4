/*
 * Shows a list of downloadable question banks inside a fragment. onCreateView inflates the page,
 * and initView wires two things: a header button and a ListView whose DownLoadAdapter renders each
 * DownloadBean held in loads. Each row shows the title, purchase state, question count and an
 * update note, plus an ImageButton whose background and tag come from the bean's download state.
 * Tapping that button runs clickDownloadBtn, which checks Wi-Fi or the Utils.IS_DOWNLOAD flag
 * before reading the state back from the tag. The lifecycle overrides log each transition under
 * one tag, and the header button hands navigation to the hosting Main2Activity.
 */
package com.sc.tk.download.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sc.tk.R;
import com.sc.tk.bean.DownloadBean;
import com.sc.tk.download.loader.Utils;
import com.sc.tk2.activity.Main2Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownLoadFragment_me extends Fragment implements View.OnClickListener{
	
	/**
	 * Looked up by clickDownloadBtn with a row's position, reading the DownloadBean stored under
	 * the "download_bean" key; the adapter draws its rows from loads, not from this list.
	 */
	private List<HashMap<String, Object>> dataAllList = new ArrayList<HashMap<String,Object>>();

	private Activity mActivity;
	
	private final String tagDownload = "download fragment";

	private ListView downListView;
	
	
	public static DownLoadFragment_me newInstance(Handler h) {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.download_list_page, null);
		initView(mView);
		return mView;
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(tagDownload, "-- onActivityCreated --");

        getData();
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onStart() {
        Log.i(tagDownload, "-- onStart --");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.i(tagDownload, "-- onResume --");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.i(tagDownload, "-- onPause --");
        super.onPause();
    }
    
    @Override
    public void onStop() {
        Log.i(tagDownload, "-- onStop --");
        super.onStop();
    }
    
    @Override
    public void onDestroyView() {
        Log.i(tagDownload, "-- onDestroyView --");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.i(tagDownload, "-- onDestroy --");
        super.onDestroy();
    }

	private void getData() {
	}
	
	private void registerBroadcast() {
	}
	
	/**
	 * Backing list for DownLoadAdapter; initView creates it empty, so the list shows no rows until
	 * it is filled.
	 */
	private ArrayList<DownloadBean> loads;


		
	/**
	 * 初始化控件，并设置控件的属性及方法
	 * @param mView
	 */
	private void initView(View mView) {
		mActivity = getActivity();
		TextView titleTv = null;
		mActivity.getResources();
		
		View topView = mView.findViewById(R.id.down_top);
		titleTv = (TextView) topView.findViewById(R.id.header_title);
		
		LinearLayout undownLay = (LinearLayout) mView.findViewById(R.id.down_undown);
		Button nowDownBtn = (Button) mView.findViewById(R.id.download_nowgo_btn);
		// The fragment itself handles this button; onClick forwards the tap to
		// Main2Activity.goToAllTikuFragment.
		nowDownBtn.setOnClickListener(this);
		
		downListView = (ListView) mView.findViewById(R.id.down_listview); 
		downListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		
		loads = new ArrayList<DownloadBean>(); 
		downListView.setAdapter(new DownLoadAdapter());
	}
	
	class DownLoadAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Null-guarded so the adapter reports zero rows instead of throwing if loads has not
			// been created yet.
			return loads==null?0:loads.size();
		}

		@Override
		public Object getItem(int position) {
			return loads==null?null:loads.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Maps the states 3, 1, 8 and 2 to their drawables; any other value leaves the button's
		 * current background, which on a recycled row is the previous item's. The state is stored
		 * as the tag in every case, so clickDownloadBtn can read it back without the bean.
		 */
		public void changeDownloadBtnBg(ImageButton downIb, int downState) {
			if(downState == 3) {
				downIb.setBackgroundResource(R.drawable.down_open);
			}
			else if(downState == 1) {
				downIb.setBackgroundResource(R.drawable.down_loading);
			}
			else if(downState == 8) {
				downIb.setBackgroundResource(R.drawable.down_buy);
			}
			else if(downState == 2) {
				downIb.setBackgroundResource(R.drawable.down_pause);
			}
			downIb.setTag(downState);
		}
		
		/**
		 * On Wi-Fi the click goes straight on. Otherwise Utils.isDownload is called, and the click
		 * proceeds only if the static Utils.IS_DOWNLOAD flag is then true; the flag is reset to
		 * false, so the next non-Wi-Fi click needs it set again.
		 */
		public void clickDownloadBtn(ImageButton downIb, int position) {
			int tagState;

			if (Utils.isWifiConnect(getActivity())) {

			} else {
				Utils.isDownload(getActivity());
				if (Utils.IS_DOWNLOAD) {
					Utils.IS_DOWNLOAD = false;
				} else {
					return;
				}
			}
			
			// Reads the state saved by changeDownloadBtnBg, then keeps the row's bean in
			// mTempBean.
			tagState = (Integer) downIb.getTag();
			DownloadBean downLoad = (DownloadBean)dataAllList.get(position).get("download_bean");
			mTempBean = downLoad;
			String url = downLoad.getmUrl();
			if (tagState == 3) {
			} else if (tagState == 1) {
				if(!TextUtils.isEmpty(url)) {
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				LayoutInflater mInflater = LayoutInflater.from(getActivity());
				convertView = mInflater.inflate(R.layout.download_item, null);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The child views are looked up on every call, for new and recycled rows alike.
			viewHolder.titleTv = (TextView) convertView.findViewById(R.id.down_item_title_tv);
			viewHolder.buyStateTv = (TextView) convertView.findViewById(R.id.down_item_buy_state_tv);
			viewHolder.quantityTv = (TextView) convertView.findViewById(R.id.down_item_quantity_tv);
			viewHolder.updateTv = (TextView) convertView.findViewById(R.id.down_item_update_tv);
			viewHolder.downIb = (ImageButton) convertView.findViewById(R.id.down_item_ib);
			viewHolder.downPb = (ProgressBar) convertView.findViewById(R.id.down_item_progressbar);
			
			DownloadBean dlb = (DownloadBean)getItem(position);
			viewHolder.titleTv.setText(dlb.getTitle());
			// An isBuy of 1 shows the purchased label; every other value shows the not-purchased
			// label.
			if (dlb.getIsBuy() == 1) {
				viewHolder.buyStateTv.setText("已购买");
			} else {
				viewHolder.buyStateTv.setText("未购买");
			}
			viewHolder.quantityTv.setText("共"+dlb.getQuantity()+"题");
			if(dlb.isNeedUpdate()) {
				viewHolder.updateTv.setText("此题库有更新");
			}
			else {
				// Cleared explicitly because a recycled row may still show the update note of the
				// item it displayed before.
				viewHolder.updateTv.setText("");
			}
			int downState = dlb.getDownState();
			changeDownloadBtnBg(viewHolder.downIb, downState);
			// Final copies let the click listener, which is replaced on each bind, act on this
			// row's position and button.
			final int pos = position;
			final ImageButton downIb = viewHolder.downIb;
			downIb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickDownloadBtn(downIb, pos);
				}
			});
			
			return convertView;
		}
		
		
		
	}
	class ViewHolder {
		TextView titleTv;
		TextView buyStateTv;
		TextView quantityTv;
		TextView updateTv;
		ImageButton downIb;
		ProgressBar downPb;
	}
	
	private DownloadBean mTempBean;


	@Override
	public void onClick(View v) {
		int v_id = v.getId();

		// Casts the host to Main2Activity, so this fragment must be hosted by that activity or the
		// click throws ClassCastException.
		if (v_id == R.id.download_nowgo_btn) {
			((Main2Activity) getActivity()).goToAllTikuFragment();
		}
	}
}
