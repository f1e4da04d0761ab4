/*
 * Shows the wrong-answer papers of one question bank, read from the local offline database, so the
 * user can redo or delete them. The question bank ID comes from the launching intent's extras and
 * is passed to every database call. One list of papers, pBeanList, is given to two adapters: a
 * RecyclerView in time order and an ExpandableListView grouped by the "chapList" groups from the
 * intent. orderType and the two tabs decide which of the two is visible. setAdapter reloads that
 * list on create, after an import and when a paper screen opened with request code 139 returns;
 * deletes from either view remove the paper from the shared list and refresh both adapters.
 */
package com.alrovia.tk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.adapter.MyLinearLayoutManager;
import com.alrovia.net.HttpUtil;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.bean.PaperBean;
import com.alrovia.tk.bean.PaperListGroupBean;
import com.alrovia.tk.other.OffLineDBHelper;
import com.alrovia.tk.util.RequestUtil;
import com.alrovia.tk.view.OffErrorsPaperActivity;
import com.alrovia.tk.view.OnErrorsPaperActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;
import com.alrovia.view.SwitchButtonNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ErrorRedoNewActivity extends BasePermissionActivity {

	private View ll_null;
	private View view_mask;
	private TextView tv_time_desc, tv_paper_asc;
	private ImageView iv_time_desc, iv_paper_asc;
	private RecyclerView lv_list;
	/**
	 * 0 means the time-ordered RecyclerView is active and 1 means the grouped list is. It starts
	 * at 0, so the time tab does nothing until the paper tab has been clicked once.
	 */
	private int orderType;

	/**
	 * The launching intent's extras, kept so that each paper launch can add "paperID" to them and
	 * forward the same Bundle as the "bundle" extra.
	 */
	private Bundle bundle;

	private String questionID;

	private Activity mContext;
	private MyProgressDialog pd;

	/**
	 * Built on the first click of the top-right icon and reused afterwards, so its listeners are
	 * attached only once.
	 */
	private PopupWindow errorSettingPop;
	/**
	 * One field shared by the import confirmation and both delete confirmations; the delete
	 * callbacks check it so a second dialog is not stacked over a showing one.
	 */
	private Dialog dialog;

	/**
	 * The one list object both adapters show. Deletes remove beans from it directly, and
	 * setAdapter replaces it and hands the new list to each adapter.
	 */
	private ArrayList<PaperBean> pBeanList;
	private MyErrorTimeAdapter tAdapter;
	private MyErrorPaperAdapter pAdapter;

	private SwitchButtonNew wiperSwitch1;

	/**
	 * The groups for the expandable list, taken from the "chapList" extra. A missing extra becomes
	 * an empty list, so the expand loop in setAdapter simply does nothing.
	 */
	private List<PaperListGroupBean> dataList;
	private ExpandableListView exListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tk_funtion_new);
		mContext = this;
		pd = new MyProgressDialog(mContext);

		View top_view = findViewById(R.id.top_view);
		TextView top_title = (TextView) top_view.findViewById(R.id.top_title);
		top_title.setText("错题重做");
		top_view.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);

		ImageView iv_top_left = (ImageView) top_view
				.findViewById(R.id.iv_top_left);
		iv_top_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mContext.finish();
			}
		});
		iv_top_left.setVisibility(View.VISIBLE);

		ImageView iv_top_right = (ImageView) top_view
				.findViewById(R.id.iv_top_right);
		iv_top_right.setVisibility(View.VISIBLE);
		iv_top_right.setImageResource(R.drawable.iv_tk_error_set);
		iv_top_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (errorSettingPop == null) {
					View view = LayoutInflater.from(mContext).inflate(
							R.layout.popupwindow_do_more13, null);
					errorSettingPop = new PopupWindow(view,
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					errorSettingPop.setFocusable(true);

					view.findViewById(R.id.tv_error_import)
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									errorSettingPop.dismiss();

									dialog = DialogUtil.showAlert(mContext,
											"导入错题",
											"将“做题记录”中的错题导入到错题列表，之前移除的错题记录将会恢复。确定要导入吗？",
											"确定", "取消", new OnClickListener() {

												@Override
												public void onClick(View v) {
													dialog.dismiss();

													// show returns the dialog, which is stored back in
													// pd so the callbacks below dismiss the one now on
													// screen.
													pd = pd.show(mContext,
															"正在导入，请稍后...",
															true, null);
													// The import is queued as a task, and every view
													// update inside it is posted back with
													// runOnUiThread.
													TaskManagerFactory
															.createDataTaskManager()
															.addTask(
																	new ITask() {

																		@Override
																		public void onTaskNumChanged(
																				int totalNum) {
																		}

																		@Override
																		public void execute() {
																			try {
																				String friendId = SharedUtil
																						.getFriendId(mContext);
																				OffLineDBHelper dbHelper = OffLineDBHelper
																						.getNewInstance(
																								mContext,
																								questionID,
																								friendId);
																				// The returned count goes into the completion toast,
																				// so the user sees how many errors were added.
																				final int nums = dbHelper
																						.importErrorQuestion(
																								friendId,
																								questionID);
																				dbHelper.close();

																				// Keeps the progress dialog on screen for a further
																				// second after the import and the database close
																				// have finished.
																				Thread.sleep(1000);
																				mContext.runOnUiThread(new Runnable() {

																					@Override
																					public void run() {
																						if (pd != null
																								&& pd.isShowing()) {
																							pd.dismiss();
																						}
																						DialogUtil
																								.showToast(
																										mContext,
																										"导入完成，新增"
																												+ nums
																												+ "错题");
																						// Reloads from the database so the imported errors
																						// appear in both views.
																						setAdapter();
																					}
																				});
																			} catch (Exception e) {
																				e.printStackTrace();
																				mContext.runOnUiThread(new Runnable() {

																					@Override
																					public void run() {
																						if (pd != null
																								&& pd.isShowing()) {
																							pd.dismiss();
																						}
																						DialogUtil
																								.showToast(
																										mContext,
																										"导入失败");
																					}
																				});
																			}
																		}
																	});
												}
											}, new OnClickListener() {

												@Override
												public void onClick(View v) {
													dialog.dismiss();
												}
											});
								}
							});

					wiperSwitch1 = (SwitchButtonNew) view
							.findViewById(R.id.wiperSwitch1);
					wiperSwitch1
							.setOnCheckedChangeListener(new SwitchButtonNew.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										SwitchButtonNew sb, boolean state) {
									if (state) {
										SharedUtil
												.setLocalJson(
														mContext,
														"tk_remove_setting",
														"");
									} else {
										SharedUtil
												.setLocalJson(
														mContext,
														"tk_remove_setting",
														"1");
									}
								}
							});
				}

				// Runs on every opening of the menu, not only the first, so the switch always
				// shows the stored setting.
				wiperSwitch1.post(new Runnable() {

					@Override
					public void run() {
						String type = SharedUtil.getLocalJson(mContext,
								"tk_remove_setting");
						wiperSwitch1.setState(TextUtils.isEmpty(type));
					}
				});

				errorSettingPop.setBackgroundDrawable(new BitmapDrawable());// 这里如果不设置，PopupWindow弹出后，就不能响应返回键和外部点击事件
				errorSettingPop.setOutsideTouchable(true);// 点击空白处时，隐藏掉pop窗口

				// The dim mask is shown just after the popup opens and hidden here, however the
				// popup is closed.
				errorSettingPop.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss() {
						view_mask.setVisibility(View.GONE);
					}
				});

				errorSettingPop.showAsDropDown(
						findViewById(R.id.top_view),
						0,
						0,
						Gravity.TOP);

				view_mask.setVisibility(View.VISIBLE);
			}
		});

		view_mask = findViewById(R.id.view_mask);

		tv_time_desc = (TextView) findViewById(R.id.tv_time_desc);
		tv_time_desc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Acts only when switching away from the grouped view. A repeat click on the
				// active tab changes nothing and logs no analytics event.
				if (orderType == 1) {
					lv_list.setVisibility(View.VISIBLE);
					exListView.setVisibility(View.INVISIBLE);
					orderType = 0;
					tv_time_desc.setTextColor(Color.parseColor("#ff674b"));
					tv_paper_asc.setTextColor(Color.parseColor("#777777"));
					iv_time_desc.setVisibility(View.VISIBLE);
					iv_paper_asc.setVisibility(View.INVISIBLE);

					// The order-change event is sent only when the application has set its
					// analytics flag.
					if (SCApplication.JAnalyticsInterfaceinit) {
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("type", "err");
						hashMap.put("order", "dotime");
						ToolsUtil.addCountEvent(mContext, "tk_chap_order",
								hashMap);
					}
				}
			}
		});

		tv_paper_asc = (TextView) findViewById(R.id.tv_paper_asc);
		tv_paper_asc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirror of the time tab: it acts only when orderType is 0 and then shows the
				// grouped list.
				if (orderType == 0) {
					lv_list.setVisibility(View.INVISIBLE);
					exListView.setVisibility(View.VISIBLE);
					orderType = 1;
					tv_time_desc.setTextColor(Color.parseColor("#777777"));
					tv_paper_asc.setTextColor(Color.parseColor("#ff674b"));
					iv_time_desc.setVisibility(View.INVISIBLE);
					iv_paper_asc.setVisibility(View.VISIBLE);

					if (SCApplication.JAnalyticsInterfaceinit) {
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("type", "err");
						hashMap.put("order", "list");
						ToolsUtil.addCountEvent(mContext, "tk_chap_order",
								hashMap);
					}
				}
			}
		});

		iv_time_desc = (ImageView) findViewById(R.id.iv_time_desc);
		iv_paper_asc = (ImageView) findViewById(R.id.iv_paper_asc);

		lv_list = (RecyclerView) findViewById(R.id.lv_list);
		lv_list.setLayoutManager(new MyLinearLayoutManager(mContext));

		ll_null = findViewById(R.id.ll_null);
		TextView tv_null_notice = (TextView) findViewById(R.id.tv_null_notice);
		tv_null_notice.setText("暂无错题记录");

		exListView = (ExpandableListView) findViewById(R.id.exListView);
		// Returning true consumes group clicks, so groups cannot be collapsed; setAdapter expands
		// every group.
		exListView.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		exListView.setGroupIndicator(null);
		exListView.setDivider(null);

		// questionID is read before setAdapter runs, because every database query is keyed by it.
		bundle = getIntent().getExtras();
		questionID = bundle.getString("questionID");

		dataList = (List<PaperListGroupBean>) getIntent().getSerializableExtra(
				"chapList");
		if (dataList == null) {
			dataList = new ArrayList<PaperListGroupBean>();
		}

		// First load; the same method is reused after an import and after a paper screen returns.
		setAdapter();
	}

	/**
	 * Re-reads the error papers from the local database on every call. The adapters are created
	 * once and then only given the new list. An empty result shows the empty notice and empties
	 * both lists, and any exception is printed and swallowed.
	 */
	private void setAdapter() {
		try {
			String friendId = SharedUtil.getFriendId(mContext);
			OffLineDBHelper dbHelper = OffLineDBHelper.getNewInstance(mContext,
					questionID, friendId);
			pBeanList = dbHelper.getNewErrorPapers(friendId, questionID);
			dbHelper.close();

			// An empty result is handled like null in the else branch, showing the empty notice.
			if (pBeanList != null && pBeanList.size() > 0) {
				ll_null.setVisibility(View.GONE);

				// Each adapter is created on the first non-empty load; later loads only swap in
				// the new list, so scroll state and listeners are kept.
				if (tAdapter == null) {
					tAdapter = new MyErrorTimeAdapter(mContext, questionID,
							0, pBeanList, listener);
					lv_list.setAdapter(tAdapter);
				} else {
					tAdapter.setList(pBeanList);
				}

				if (pAdapter == null) {
					pAdapter = new MyErrorPaperAdapter(mContext, pBeanList,
							0, dataList, listener2);
					exListView.setAdapter(pAdapter);
				} else {
					pAdapter.setList(pBeanList);
				}
				// Group count comes from dataList, not from the papers. Re-expanding after each
				// load is needed because group clicks cannot expand them.
				for (int i = 0; i < dataList.size(); i++) {
					exListView.expandGroup(i);
				}
			} else {
				ll_null.setVisibility(View.VISIBLE);
				// A null result is replaced by an empty list so later deletes and setList calls
				// never receive null.
				if (pBeanList == null) {
					pBeanList = new ArrayList<PaperBean>();
				}
				if (tAdapter != null) {
					tAdapter.setList(pBeanList);
				}
				if (pAdapter != null) {
					pAdapter.setList(pBeanList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callbacks from the time-ordered RecyclerView adapter.
	 */
	private MyErrorTimeAdapter.ActivityCallback listener = new MyErrorTimeAdapter.ActivityCallback() {

		@Override
		public void openClick(String paperID) {
			// A paper opens only if the network is up or the paper is stored locally. The offline
			// screen needs both the bank downloaded and the paper present. For example, with the
			// network up, the bank downloaded and the paper missing, the online screen opens; with
			// no network and no local paper, only the toast is shown.
			try {
				// 判断列表-试卷是否在线
				if (HttpUtil.checkNet(mContext)
						|| ToolsUtil.isPaperExsist(mContext, paperID,
								questionID)) {
					Intent intent = new Intent();
					// 判断当前题库是否下载+试卷是否下载，若有一个为否，则跳转在线易错作答页面
					if (ToolsUtil.tkIsDownloaded(mContext, questionID)
							&& ToolsUtil.isPaperExsist(mContext, paperID,
									questionID)) {
						intent.setClass(mContext, OffErrorsPaperActivity.class);
					} else {
						intent.setClass(mContext, OnErrorsPaperActivity.class);
					}
					// Writes into the shared bundle, so "paperID" is overwritten on each launch
					// and then forwarded with the rest of the original extras.
					bundle.putString("paperID", paperID);
					intent.putExtra("bundle", bundle);
					// Request code 139 is what makes onActivityResult reload the lists when the
					// paper screen returns.
					mContext.startActivityForResult(intent, 139);
				} else {
					DialogUtil.showToast(mContext, "失效试卷需要联网使用");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void delectClick(final int position, final PaperBean beanTemp) {
			if (dialog == null || !dialog.isShowing()) {
				dialog = DialogUtil.showAlert(mContext, "温馨提示",
						"确认要删除该试卷所有错题吗？", "确认", "取消",
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									dialog.dismiss();

									String friendId = SharedUtil
											.getFriendId(mContext);
									OffLineDBHelper dbHelper = OffLineDBHelper
											.getNewInstance(mContext,
													questionID, friendId);
									// Deletes the paper's errors from the local database first,
									// then passes the same friend, bank and paper IDs to
									// RequestUtil.
									dbHelper.deletePaperError(friendId,
											questionID, beanTemp.getPaperID());
									dbHelper.close();
									RequestUtil.deletePaperError(friendId,
											questionID, beanTemp.getPaperID());

									// The bean is removed by object and the RecyclerView is told
									// the exact position. The range refresh rebinds the rows that
									// moved up: with 5 papers and position 2 deleted, the size is
									// 4 and positions 2 and 3 are rebound.
									pBeanList.remove(beanTemp);
									// 更新adapter
									tAdapter.notifyItemRemoved(position);
									tAdapter.notifyItemRangeChanged(position,
											pBeanList.size() - position);
									// The grouped adapter shares pBeanList, so a full refresh lets
									// it see the removal as well.
									pAdapter.notifyDataSetChanged();

									// Only the empty notice is shown; the lists stay as they are,
									// now with no items.
									if (pBeanList.size() == 0) {
										ll_null.setVisibility(View.VISIBLE);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
			}
		}
	};

	/**
	 * Callbacks from the grouped expandable adapter; opening behaves the same as in the time list.
	 */
	private MyErrorPaperAdapter.ActivityCallback listener2 = new MyErrorPaperAdapter.ActivityCallback() {

		@Override
		public void openClick(String paperID) {
			try {
				// 判断列表-试卷是否在线
				if (HttpUtil.checkNet(mContext)
						|| ToolsUtil.isPaperExsist(mContext, paperID,
								questionID)) {
					Intent intent = new Intent();
					// 判断当前题库是否下载+试卷是否下载，若有一个为否，则跳转在线易错作答页面
					if (ToolsUtil.tkIsDownloaded(mContext, questionID)
							&& ToolsUtil.isPaperExsist(mContext, paperID,
									questionID)) {
						intent.setClass(mContext, OffErrorsPaperActivity.class);
					} else {
						intent.setClass(mContext, OnErrorsPaperActivity.class);
					}
					bundle.putString("paperID", paperID);
					intent.putExtra("bundle", bundle);
					mContext.startActivityForResult(intent, 139);
				} else {
					DialogUtil.showToast(mContext, "失效试卷需要联网使用");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void delectClick(final PaperListGroupBean bean) {
			if (dialog == null || !dialog.isShowing()) {
				// The group's type ID is used as the paper ID for the database delete, the request
				// and the list lookup.
				final String paperID = bean.getTypeID();
				dialog = DialogUtil.showAlert(mContext, "温馨提示",
						"确认要删除该试卷所有错题吗？", "确认", "取消",
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									dialog.dismiss();

									String friendId = SharedUtil
											.getFriendId(mContext);
									OffLineDBHelper dbHelper = OffLineDBHelper
											.getNewInstance(mContext,
													questionID, friendId);
									dbHelper.deletePaperError(friendId,
											questionID, paperID);
									dbHelper.close();
									RequestUtil.deletePaperError(friendId,
											questionID, paperID);

									// The group callback gives no list position, so the bean is
									// found by paper ID and both adapters are refreshed in full.
									pBeanList.remove(checkPaper(paperID));
									pAdapter.notifyDataSetChanged();
									tAdapter.notifyDataSetChanged();

									if (pBeanList.size() == 0) {
										ll_null.setVisibility(View.VISIBLE);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
			}
		}
	};

	/**
	 * 根据paperID查找pBeanList中第一个匹配的PaperBean，找不到时返回新建的空PaperBean
	 */
	private PaperBean checkPaper(String paperID) {
		// Default result, returned when no paper matches or when the loop throws.
		PaperBean bean = new PaperBean();
		try {
			for (PaperBean temp : pBeanList) {
				// Calls equals on the argument, so a null paperID throws, is caught, and the new
				// empty bean is returned.
				if (paperID.equals(temp.getPaperID())) {
					bean = temp;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The reload runs for request code 139 whatever the result code, so changes made on the
		// paper screen appear even when it returns without setting a result.
		if (requestCode == 139) {
			setAdapter();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
