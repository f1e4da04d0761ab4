/*
 * Shows the module menu of one downloaded question bank as a grid of icons with names. onCreate
 * reads the bank's id, name, count and purchase flag from the arguments, opens that bank's
 * database and queries the menu rows. The adapter draws each row with a local image file. A tap
 * chooses the next screen from the row's module name and passes it the argument bundle, now
 * holding the chosen row and its flag. Paid modules are blocked while the purchase flag is "0".
 */
package com.sc.tk.download.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sc.tk.R;
import com.sc.tk.bean.LoginBean;
import com.sc.tk.bean.OffLineChapterBean;
import com.sc.tk.constants.Constants;
import com.sc.tk.db.DownloadDBHelper;
import com.sc.tk.download.loader.StorageUtil;
import com.sc.tk.store.Preferences;
import com.sc.tk.view.RemoteImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class OffLineSixthFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private String questionName;
	private String isBuy;
	private String questionID;
	private String questionCount;
	private ArrayList<OffLineChapterBean> cBeanList;
	private DownloadDBHelper helper;
	private Bundle bundle;

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are read and the menu queried only while this instance has no list yet, so
		// a second onCreate on the same instance does not repeat the query.
		if (cBeanList == null) {
			bundle = getArguments();
			questionID = bundle.getString("questionID");
			questionName = bundle.getString("questionName");
			questionCount = bundle.getString("questionCount");
			// Stored in the shared static as well as locally, so other offline screens can read
			// the purchase flag.
			Constants.offLineIsBuy = bundle.getString("isBuy");
			isBuy = Constants.offLineIsBuy;
			try {
				helper = new DownloadDBHelper(getActivity(), questionID);
			} catch (IOException e) {
				helper = null;
				e.printStackTrace();
				Toast.makeText(getActivity(), "题库打开失败！", Toast.LENGTH_SHORT).show();
			}
			if (helper != null) {
				// If the database failed to open, cBeanList stays null and the grid shows no
				// items.
				cBeanList = helper.queryMenu();
			}
		}

	};

	/**
	 * 在这里开始实际的控件层次划分
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.tiku_detail_content_, null);
		initView(mView);

		return mView;
	};

	private void initView(View v) {
		View topView = v.findViewById(R.id.sixth_top);
		ImageButton backBtn = (ImageButton) topView.findViewById(R.id.header_back);
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
		ImageButton header_set = (ImageButton) topView.findViewById(R.id.header_set);
		header_set.setVisibility(View.INVISIBLE);
		TextView topTitleTv = (TextView) topView.findViewById(R.id.header_title);
		topTitleTv.setText(questionName);
		GridView mGridView = (GridView) v.findViewById(R.id.sixth_gridview);
		BaseAdapter sixthAdapter = new TiKuSixthAdapter();
		mGridView.setAdapter(sixthAdapter);
		mGridView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			// Delegates to the host activity, so whatever back handling it has also applies to the
			// header button.
			getActivity().onBackPressed();
			break;
		case R.id.header_set:

			break;
		}
	}

	private class TiKuSixthAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (cBeanList == null) ? 0 : cBeanList.size();
		}

		@Override
		public Object getItem(int position) {
			return (cBeanList == null) ? null : cBeanList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolderView = null;
			if (convertView == null) {
				mHolderView = new ViewHolder();

				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.tiku_sixth_item, null);

				mHolderView.tv = (TextView) convertView.findViewById(R.id.sixth_item_tv);

				mHolderView.riv = (RemoteImageView) convertView.findViewById(R.id.sixth_item_riv);

				// 将描述设置为标记
				convertView.setTag(mHolderView);
			} else {
				// 获取标记，调用
				mHolderView = (ViewHolder) convertView.getTag();
			}
			// 赋值与运算
			OffLineChapterBean bean = (OffLineChapterBean) getItem(position);
			// The bean is also kept as the text view's tag so the row's object can be recovered
			// from the view.
			mHolderView.tv.setText(bean.getChapterName());

			// tag 用来还原对象
			mHolderView.tv.setTag(bean);
			/* 获取数据库中的图片路径。在取其中的图片名。 */
			String imageName = getSubString(bean.getImgURL());
			// Images live under the download path. A logged-in user's folder is tried first, for
			// example <download>/<userID>/<questionID>/icon.png, and the shared
			// <download>/<questionID>/ folder is used when that file is missing or no one is
			// logged in.
			String dbFile = null;
			// 如果没有登录
			if (Preferences.getLoadStatus(getActivity()) == null) {
				dbFile = StorageUtil.getDownloadPath(getActivity()) + "/" + questionID + "/";
			} else {
				LoginBean lbean = Preferences.getUserInfo(getActivity());
				dbFile = StorageUtil.getDownloadPath(getActivity()) + "/" + lbean.getUserID() + "/" + questionID + "/";
				File file = new File(dbFile, imageName);// 用户目录下没有该图片时改用公共目录
				if (!file.exists()) {
					dbFile = StorageUtil.getDownloadPath(getActivity()) + "/" + questionID + "/";
				}
			}

			// Turns the local path into a file URL for the image view.
			String imgURL = "file://" + dbFile + imageName;
			// 取出对象的名称，根据名称，找到这个图片
			mHolderView.riv.setImageUrl(imgURL, 40);
			return convertView;
		}
	}

	/**
	 * 获取切分后的字符串路径
	 * 
	 * @param imgUrl
	 *            初始路径
	 * @return 最后一个“/”之后的文件名
	 */
	private String getSubString(String imgUrl) {
		// For "img/menu/a.png" the index is 7 and the result is "a.png". With no slash the index
		// is -1, so the whole string is returned.
		int index = imgUrl.lastIndexOf("/");
		return imgUrl.substring(index + 1);
	}

	/**
	 * 列表项控件缓存
	 */
	private class ViewHolder {
		TextView tv;

		RemoteImageView riv;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OffLineChapterBean cBean = cBeanList.get(position);
		String ModuleName = cBean.getModuleName();
		Intent intent = null;
		// Each module family sets its own code in the shared static (1 to 5) before launching.
		// Names matching no branch leave intent null and the tap does nothing.
		if (ModuleName.equals("Chapter") || ModuleName.equals("MenuAdd") || ModuleName.equals("Homework")) {

			Constants.offLineChapterItem = "1";
			bundle.putSerializable("chapterBean", cBean);
			bundle.putString("flag", cBean.getFlag());
			intent = new Intent(getActivity(), OffLineSeventh.class);

		} else if (ModuleName.equals("Practicetest") || ModuleName.equals("MenuLittle")
				|| ModuleName.equals("Examtest")) {

			Constants.offLineChapterItem = "2";
			bundle.putSerializable("chapterBean", cBean);
			bundle.putString("flag", cBean.getFlag());
			intent = new Intent(getActivity(), OffLineSeventh.class);

		} else if (ModuleName.equals("Wronredo")) {
			// "0" means the bank is not bought, so this paid module shows a notice and does not
			// open.
			if (isBuy.equals("0")) {
				Toast.makeText(getActivity(), "收费栏目，请购买该题库！", Toast.LENGTH_SHORT).show();
				return;
			}
			Constants.offLineChapterItem = "3";
			bundle.putSerializable("chapterBean", cBean);
			bundle.putString("flag", cBean.getFlag());
			intent = new Intent(getActivity(), OffErrorRedo.class);
		} else if (ModuleName.equals("FileManager")) {
			if (isBuy.equals("0")) {
				Toast.makeText(getActivity(), "收费栏目，请购买该题库！", Toast.LENGTH_SHORT).show();
				return;
			}

			Constants.offLineChapterItem = "4";
			bundle.putSerializable("chapterBean", cBean);
			bundle.putString("flag", cBean.getFlag());
			intent = new Intent(getActivity(), OffCollect.class);
		} else if (ModuleName.equals("Statistics")) {
			if (isBuy.equals("0")) {
				Toast.makeText(getActivity(), "收费栏目，请购买该题库！", Toast.LENGTH_SHORT).show();
				return;
			}
			Constants.offLineChapterItem = "5";
			bundle.putSerializable("chapterBean", cBean);
			bundle.putString("flag", cBean.getFlag());
			intent = new Intent(getActivity(), OffResult.class);
		}
		if (intent == null) {
			return;
		}
		// The argument bundle itself carries chapterBean and flag, so questionID and the other
		// arguments reach the target screen as well.
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}
}
