/*
 * Shows one question bank's function menu as a grid and lets the user download the bank for
 * offline use. onCreate reads the bank's details and a list of function entries from the fragment
 * arguments. onCreateView shows a progress dialog and starts a background thread. That thread asks
 * the server, once per entry, for permission fields and merges them into the entry's map. It then
 * messages the main-thread handler, which dismisses the dialog and builds the header, download bar
 * and grid. Grid taps route on each entry's ModuleName to the exercise, error-rework, collection
 * or statistics screens, and the download button records the bank in the local download table.
 */
package com.sc.tk.tiku.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sc.tk.R;
import com.sc.tk.activity.SetPageActivity;
import com.sc.tk.bean.LoginBean;
import com.sc.tk.bean.OffLineTikuBean;
import com.sc.tk.constants.Constants;
import com.sc.tk.db.DownloadTikuHelper;
import com.sc.tk.download.loader.DownLoadSave;
import com.sc.tk.download.loader.DownLoadService;
import com.sc.tk.store.Preferences;
import com.sc.tk.tiku.activity.CollectActivity;
import com.sc.tk.tiku.activity.ErrorReworkActivity;
import com.sc.tk.tiku.activity.ExerciseActivity;
import com.sc.tk.tiku.activity.StatisticsActivity;
import com.sc.tk.utils.ApplyNetDataUtil;
import com.sc.tk.view.RemoteImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TiKuSixthFragment_ extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Shown in onCreateView before the permission thread starts, and dismissed by the handler
	 * whenever it receives a message.
	 */
	private ProgressDialog dialog;
	private Resources res;
	/**
	 * Function entries taken from the arguments; the adapter and onItemClick read their text,
	 * imgURL and ModuleName keys, and requestQuanxian writes permission fields into these same map
	 * objects.
	 */
	private ArrayList<HashMap<String, String>> mArrayList;
	private String questionID;
	private DownloadTikuHelper helper;
	private String questionName;
	private String mQName;
	private LinearLayout sixth_ll;
	private Button sixth_download_btn;
	private String questionCount;
	private String questionSize;
	private String isBuy;
	private String questionCharge;
	private Context mContext;
	private Handler mHandler;
	/**
	 * Root view kept so the handler can build the UI on it once the background requests finish.
	 */
	View mView;
	/**
	 * Created without an explicit looper, so it is bound to the thread that constructs the
	 * fragment; messages from MyThread are therefore handled on that thread, where touching views
	 * is allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			dialog.dismiss();
			switch (msg.what) {
			// Message 1 is sent by requestQuanxian after every entry has been processed; it builds
			// the grid from the updated maps.
			case 1:
				initView(mView);
				break;
			// Reached by message 2, which requestQuanxian sends when a response cannot be parsed.
			default:
				Toast.makeText(mContext, "获取权限失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must be present, because every field below is read from them with no null
		// check on the bundle.
		Bundle bundle = getArguments();
		ArrayList<HashMap<String, String>> sixLevelList = (ArrayList<HashMap<String, String>>) bundle
				.getSerializable("key_tiku_six_level");
		mQName = bundle.getString("key_tiku_six_level_qname");
		questionID = bundle.getString("questionID");
		questionName = bundle.getString("questionName");
		questionCount = bundle.getString("questionCount");
		// Count and price are also published to static fields in Constants, so other screens can
		// read them without this fragment.
		Constants.onLineCount = questionCount;
		questionSize = bundle.getString("questionSize");
		questionCharge = bundle.getString("questionCharge");
		Constants.onLinePrice = questionCharge;
		isBuy = bundle.getString("isBuy");
		dialog = new ProgressDialog(getActivity());
		mArrayList = sixLevelList;
		res = getResources();
		// 获取下载表的实例
		helper = DownloadTikuHelper.getInstance(getActivity());
		mContext= getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.tiku_detail_content_, null);
		// The dialog covers the network phase; the grid is not created until the handler receives
		// message 1.
		dialog.show();
		MyThread thread = new MyThread();
		thread.start();
		return mView;
	}

	/**
	 * Runs on MyThread and makes one blocking request per entry, one after another; with three
	 * entries that is three requests followed by a single message 1. It needs mArrayList to be
	 * non-null.
	 */
	private void requestQuanxian() {
		for (int i = 0; i < mArrayList.size(); i++) {
			String url = "http://tiku.example/index.php/Admin/Question/getJurisdiction";
			HashMap<String, String> map = mArrayList.get(i);
			String[] key = { "id", "MenuManageButtonID" };
			String[] value = { questionID, map.get("MenuManageButtonID") };
			String data = ApplyNetDataUtil.getData(url, key, value);
			// An empty response leaves that entry's map unchanged and moves on to the next entry.
			if (!data.equals("")) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					int status = jsonObject.getInt("status");
					jsonObject.getString("info");
					// Only status 1 merges fields; any other status leaves the map as it was.
					if (status == 1) {
						JSONObject json = jsonObject.getJSONObject("data");
						map.put("PaperAnserNum",
								json.getString("PaperAnserNum"));
						map.put("AllowVideoNum",
								json.getString("AllowVideoNum"));
						map.put("AllowAllStardAnser",
								json.getString("AllowVideoAll"));
						map.put("AllowVideoAll", json.getString("AllowVideoAll"));
						// Order is optional in the response; when it is absent the map gets no
						// Order key at all.
						if (json.has("Order")) {
							map.put("Order", json.getString("Order"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// After a parse failure the loop still continues to the next entry.
					handler.sendEmptyMessage(2);
				}
			}
		}
		// Sent regardless of how many requests failed.
		handler.sendEmptyMessage(1);
	}

	// 初始化view
	private void initView(View v) {
		View topView = v.findViewById(R.id.sixth_top);
		ImageButton backBtn = (ImageButton) topView
				.findViewById(R.id.header_back);
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
		
		TextView topTitleTv = (TextView) topView
				.findViewById(R.id.header_title);
		// A missing title argument is shown as an empty header.
		if (mQName == null) {
			mQName = "";
		}
		topTitleTv.setText(mQName);
		sixth_ll = (LinearLayout) v.findViewById(R.id.sixth_ll);
		sixth_download_btn = (Button) v.findViewById(R.id.sixth_download_btn);
		sixth_download_btn.setOnClickListener(this);
		OffLineTikuBean tBean = new OffLineTikuBean();
		tBean.setQuestionID(questionID);
		// A non-zero count means this bank already has a row in the download table, so the
		// download bar is hidden.
		int count = helper.getTargetTiku(questionID);
		if (count != 0) {
			sixth_ll.setVisibility(View.GONE);
		} else {
			sixth_ll.setVisibility(View.VISIBLE);
		}
		GridView mGridView = (GridView) v.findViewById(R.id.sixth_gridview);
		// The adapter reads mArrayList directly, so the grid reflects the fields merged in by
		// requestQuanxian.
		mGridView.setAdapter(new TiKuSixthAdapter());
		mGridView.setOnItemClickListener(this);
	}

	// 实现onclick方法
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.header_back) {
			this.getActivity().getSupportFragmentManager().popBackStack();
		} else if (vId == R.id.header_set) {
			Intent intent = new Intent(getActivity(), SetPageActivity.class);
			startActivity(intent);
		} else if (vId == R.id.sixth_download_btn) {
			// Downloads need mounted external storage; without it only a toast is shown.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast.makeText(getActivity(), "未安装SD卡", Toast.LENGTH_LONG).show();
			} else {
				// Checks the table again at tap time, so the same bank is not inserted twice.
				int targetTiku = helper.getTargetTiku(questionID);
				if (targetTiku != 0) {
					Toast.makeText(getActivity(), "该题库已经下载了！",
							Toast.LENGTH_SHORT).show();
				} else {
					AlertDialog dialog = new AlertDialog.Builder(getActivity())
							.setTitle("下载题库").setMessage("题库下载中，您可以在我的下载中查看下载进度！")
							.setCancelable(false)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
					dialog.show();
				
					OffLineTikuBean tBean = new OffLineTikuBean();
					// State 1 is chosen when getDownloadCount returns 0, otherwise state 2; for
					// example, with one download already recorded the new row gets state 2 and no
					// broadcast is sent.
					int dowloadCount = helper.getDownloadCount();
					if (dowloadCount == 0) {
						tBean.setDownloadState(String.valueOf(1));
					} else {
						tBean.setDownloadState(String.valueOf(2));
					}
					tBean.setQuestionID(questionID);
					tBean.setQuestionName(questionName);
					tBean.setQuestionCount(questionCount);
					tBean.setPrice(questionCharge);
					tBean.setQuestionSize(String.valueOf(questionSize));
					tBean.setIsBuy(isBuy);
					// The user id is attached only when a login status is stored.
					if (Preferences.getLoadStatus(mContext)!= null) {
						LoginBean bean = Preferences.getUserInfo(mContext);
						tBean.setUserID(bean.getUserID());
					}
					// The row is inserted in either state, so a state-2 bank stays recorded in the
					// table.
					helper.insertTiku(tBean);
					if (tBean.getDownloadState().equals(
							String.valueOf(1))) {
						// Registers the bean with DownLoadService under its question id, then
						// broadcasts MESSAGE_BEGIN_DOWNLOAD to start it.
						DownLoadService.setmDownload(tBean.getQuestionID(), tBean);
						Intent intent = new Intent();
						intent.setAction(DownLoadSave.MESSAGE_BEGIN_DOWNLOAD);
						mContext.sendBroadcast(intent);
					}
				}
			}
		}
	}

	// 当gridview子项被点击时回调
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is the entry map returned by TiKuSixthAdapter.getItem.
		@SuppressWarnings("unchecked")
		HashMap<String, String> map = (HashMap<String, String>) parent
				.getItemAtPosition(position);
		String s = map.get("text");// 功能
		String ModuleName = map.get("ModuleName");// 操作类型
		// A ModuleName that matches none of the branches below does nothing when tapped.
		if (ModuleName.equals("Chapter") || ModuleName.equals("MenuAdd") ||ModuleName.equals("Homework")) { // 章节练习、快速入门、作业本都属于章节练习
			Intent intent = new Intent(getActivity(), ExerciseActivity.class);
			intent.putExtra("tiku_info_tag", map);
			// Tag 1 tells ExerciseActivity that the entry is chapter practice; the next branch
			// passes tag 2 for tests.
			intent.putExtra("tag", "1");
			intent.putExtra("price", questionCharge);
			intent.putExtra("questionName", questionName);
			startActivity(intent);
		} else if (ModuleName.equals("Practicetest") || ModuleName.equals("MenuLittle") || ModuleName.equals("Examtest")) { // 模拟测试样卷,小试牛刀
			Intent intent = new Intent(getActivity(), ExerciseActivity.class);
			intent.putExtra("tiku_info_tag", map);
			intent.putExtra("tag", "2");
			intent.putExtra("price", questionCharge);
			intent.putExtra("questionName", questionName);
			startActivity(intent);
		} else if (ModuleName.equals("Wronredo")) { // 错题重做
			// Only the value "0" blocks the three paid entries; any other isBuy value opens them.
			if (isBuy.equals("0")) {
				Toast.makeText(getActivity(), "收费栏目，请购买该题库！", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent = new Intent(getActivity(),
						ErrorReworkActivity.class);
				intent.putExtra("tiku_info_tag", map);
				intent.putExtra("tag_ctsc", "tag_ctcz_value");
				// This extra takes the id from the entry's tiku_id key rather than from the
				// questionID field.
				intent.putExtra("questionID", map.get("tiku_id"));
				intent.putExtra("price", questionCharge);
				intent.putExtra("questionName", questionName);
				startActivity(intent);
			}

		} else if (ModuleName.equals("FileManager")) { // 我的收藏（原文件管理）
			if (isBuy.equals("0")) {
				Toast.makeText(getActivity(), "收费栏目，请购买该题库！", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent = new Intent(getActivity(), CollectActivity.class);
				intent.putExtra("tiku_info_tag", map);
				intent.putExtra("tag_ctsc", "tag_wdsc_value");
				intent.putExtra("questionID", map.get("tiku_id"));
				intent.putExtra("price", questionCharge);
				intent.putExtra("questionName", questionName);
				startActivity(intent);
			}

		} else if (ModuleName.equals("Statistics")) { // 错题统计
			if (isBuy.equals("0")) {
				Toast.makeText(getActivity(), "收费栏目，请购买该题库！", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent = new Intent(getActivity(),
						StatisticsActivity.class);
				intent.putExtra("tiku_info_tag", map);
				intent.putExtra("price", questionCharge);
				intent.putExtra("questionName", questionName);
				startActivity(intent);
			}

		}
	}

	// 添加适配器
	private class TiKuSixthAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list gives an empty grid instead of throwing.
			return mArrayList == null ? 0 : mArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mArrayList == null ? null : mArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated only when none is recycled; recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.tiku_sixth_item, null);
				holder.tv = (TextView) convertView
						.findViewById(R.id.sixth_item_tv);
				holder.riv = (RemoteImageView) convertView
						.findViewById(R.id.sixth_item_riv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, String> map = (HashMap<String, String>) getItem(position);
			String text = map.get("text");
			String imgURL = map.get("imgURL");
			holder.tv.setText(text);
			holder.riv.setImageUrl(imgURL, 40);
			return convertView;
		}
	}

	private class ViewHolder {
		TextView tv;
		RemoteImageView riv;
	}

	/**
	 * Moves requestQuanxian off the main thread, because ApplyNetDataUtil.getData returns its
	 * result synchronously.
	 */
	private class MyThread extends Thread {
		@Override
		public void run() {
			super.run();
			requestQuanxian();
		}
	}
}
