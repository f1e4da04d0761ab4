/*
 * Shows the stored user's profile: the nickname in the title bar, then base details and a strip of
 * head images fetched on one background thread. setViews calls two endpoints in sequence, each
 * with an MD5 token built from a request prefix and the user id. It fills the views on the UI
 * thread only when both replies parse. progressShow records whether the progress dialog is up, so
 * setViews, the worker's final step and onDestroyView dismiss it only while it is showing. The
 * top-right button and the "more" link add EditDataFragment or UserLoginFragment into the
 * userdatatabcontent container on the back stack.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovia.BaseFragment;
import com.alrovia.R;
import com.alrovia.UserLoginFragment;
import com.alrovia.adapter.HeadAdapter;
import com.alrovia.bean.FriendBean;
import com.alrovia.bean.HeadBean;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;

public class UserDataFragment extends BaseFragment implements View.OnClickListener {

	Activity mContext;
	View view;
	TextView topTitle, tv_friend_sign, tv_friend_location, tv_age, tv_zodiac, tv_logintime, tv_friend_id, topRight, tv_more_change;
	ImageView topLeft, iv_sex;
	RelativeLayout rl_sexbg;
	GridView tablegrid;
	LinearLayout linearLayout_gridtableLayout;
	HeadAdapter headAdapter;
	String UserID;
	FriendBean bean;
	ArrayList<HeadBean> headlist;
	MyProgressDialog pd;
	/**
	 * True from the moment the dialog is shown until it is first dismissed.
	 */
	private boolean progressShow = false;
	DisplayMetrics dm;
	/**
	 * Set to the number of heads, so all images sit in one row.
	 */
	int numColumns = 1;
	
	TextView tv_friend_scage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.userdata, container, false);
		view.setOnClickListener(this);
		mContext = getActivity();
		pd = new MyProgressDialog(mContext);

		View topView = view.findViewById(R.id.top_view);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		// onResume reads the nickname again, so a change made while this fragment was covered
		// shows on return.
		topTitle.setText(SharedUtil.getNickName(mContext));
		topLeft = (ImageView) topView.findViewById(R.id.top_left);
		topLeft.setVisibility(View.VISIBLE);
		topLeft.setOnClickListener(this);
		topRight = (TextView) topView.findViewById(R.id.top_right);
		topRight.setVisibility(View.VISIBLE);
		topRight.setText("编辑");
		topRight.setOnClickListener(this);
		UserID = SharedUtil.getFriendId(mContext);
		dm = new DisplayMetrics();
		// Screen width in pixels, captured once and later used to size the head strip.
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		initViews();
		// Anything thrown while starting the load is printed, and the view is still returned.
		try {
			setViews();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	@Override
	public void onResume() {
		topTitle.setText(SharedUtil.getNickName(mContext));
		super.onResume();

	}

	@Override
	public void onDestroyView() {
		// Closes a dialog still open when the view goes away, for example when leaving before the
		// fetch ends.
		if (progressShow) {
			pd.dismiss();
			progressShow = false;
		}
		super.onDestroyView();
	}

	private void setViews() {
		if (!progressShow) {
			pd = pd.show(mContext, "正在读取资料信息...", true, null);
			progressShow = true;
		}
		new Thread(new Runnable() {
			public void run() {
				String longitude = SharedUtil.getLongitude(mContext);
				String latitude = SharedUtil.getLatitude(mContext);
				// Each token is md5To32 of a request-specific prefix, the user id and a fixed
				// suffix; the heads call below uses the "UserHeads_" prefix.
				String token = MD5Util.md5To32("GetBase_" + UserID + "_TOKEN_SALT_PLACEHOLDER");
				// The same id is passed as both arguments, so the profile requested is the stored
				// user's own.
				String json = NetUtil.getUserBase(mContext, UserID, UserID, longitude, latitude,token);
				bean = ParserJson.getBaseDetail(json);
				token = MD5Util.md5To32("UserHeads_" + UserID + "_TOKEN_SALT_PLACEHOLDER");
				json = NetUtil.getHeads(mContext, UserID,token);
				headlist = ParserJson.getHeads(json);

				// If either parse returns null, the views keep their layout defaults and only the
				// dialog is closed.
				if (bean != null && headlist != null) {
					mContext.runOnUiThread(new Runnable() {
						public void run() {
							numColumns = headlist.size();
							int width = dm.widthPixels;
							int dpwidth = DensityUtil.px2dip(mContext, width);
							// Each head cell is 75dp plus 10dp on either side, 95dp in all. The px
							// width is that dp total scaled by the screen's px-per-dp ratio,
							// multiplied before dividing to keep integer precision. Example: a
							// 1080px screen at 3× gives dpwidth 360; 4 heads give 380dp, so
							// 1080×380/360 = 1140px.
							int dpwidth1 = numColumns*(75+2*10);
							int pxwidth1 = (width*dpwidth1)/dpwidth;
							// Height is one cell, 95dp converted to pixels.
							FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(pxwidth1,DensityUtil.dip2px(mContext, 75+2*10));
							linearLayout_gridtableLayout.setLayoutParams(param);

							tablegrid.setNumColumns(numColumns);
							headAdapter = new HeadAdapter(mContext, headlist);
							tablegrid.setAdapter(headAdapter);

							// Sex 1 gets blue with the man mark and 2 gets red with the woman
							// mark; any other value gets gray, and iv_sex keeps its layout image.
							if (bean.getSex() == 1) {
								rl_sexbg.setBackgroundResource(R.drawable.corners_bg_blue);
								iv_sex.setImageResource(R.drawable.manmark);
							} else if (bean.getSex() == 2) {
								rl_sexbg.setBackgroundResource(R.drawable.corners_bg_red);
								iv_sex.setImageResource(R.drawable.womenmark);
							} else {
								rl_sexbg.setBackgroundResource(R.drawable.corners_bg_gray);
							}

							tv_age.setText(String.valueOf(bean.getAge()));
							tv_zodiac.setHint(bean.getConstellation());

							// Distance and last login are joined with "|" and shown as a hint, not
							// text.
							tv_logintime.setHint(bean.getDistance() + "|" + bean.getLogintime());
							tv_friend_id.setText(bean.getId());
							// A null or empty sign shows placeholder hint text instead.
							if (bean.getSign() != null && !bean.getSign().equals("")) {
								tv_friend_sign.setText(bean.getSign());
							} else {
								tv_friend_sign.setHint("这个人很懒，什么也没有写");
							}

							tv_friend_location.setText(bean.getLocation());
							
							tv_friend_scage.setText(String.valueOf(bean.getScAge()));
						}
					});
				}
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progressShow) {
							pd.dismiss();
							progressShow = false;
						}
					}
				});
			}
		}).start();

	}

	private void initViews() {
		tablegrid = (GridView) view.findViewById(R.id.tablegrid);
		linearLayout_gridtableLayout = (LinearLayout) view.findViewById(R.id.linearLayout_gridtableLayout);
		rl_sexbg = (RelativeLayout) view.findViewById(R.id.rl_sexbg);
		iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
		tv_age = (TextView) view.findViewById(R.id.tv_age);
		tv_zodiac = (TextView) view.findViewById(R.id.tv_zodiac);
		tv_logintime = (TextView) view.findViewById(R.id.tv_logintime);
		tv_friend_id = (TextView) view.findViewById(R.id.tv_friend_id);
		tv_friend_sign = (TextView) view.findViewById(R.id.tv_friend_sign);

		tv_friend_location = (TextView) view.findViewById(R.id.tv_friend_location);
		tv_friend_scage = (TextView) view.findViewById(R.id.tv_friend_scage);
		
		tv_more_change = (TextView) view.findViewById(R.id.tv_more_change);
		tv_more_change.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A transaction is begun on every click but committed only in the two branches that add a
		// fragment.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		switch (v.getId()) {
		case R.id.top_left:
			onFragmentBackPressed();
			break;
		case R.id.top_right:
			EditDataFragment edit = new EditDataFragment();
			// add keeps this fragment underneath, and addToBackStack lets Back remove the editor
			// again.
			ft.add(R.id.userdatatabcontent, edit);
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.tv_more_change:
			UserLoginFragment userLogin =new UserLoginFragment();
			ft.add(R.id.userdatatabcontent,userLogin);
			ft.addToBackStack(null);
			ft.commit();
			break;
		}
	}

}
