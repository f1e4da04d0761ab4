/*
 * Loads a question bank's module and paper list from the server, shows it as an expandable list,
 * and opens a chosen paper in a mode chooser, an answering screen or an answer viewer. requestData
 * posts the request; its listener runs parsePaperListGroupBeanJson, drops modules with negative
 * flags, nests each module's flat list with makeTree, hands the result to platTree with dataList
 * and binds the adapter. Parsing also refills the static paperLink and paperMap, which
 * getLastChapter and getNextChapter read to find neighbouring papers. onChildClick, the
 * locate-on-launch path and onActivityResult all end in openPaper, which checks a stored
 * permission value before launching anything.
 */
package com.alrovia.tk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.SCApplication;
import com.alrovia.tk.bean.PaperListGroupBean;
import com.alrovia.tk.bean.PopupWindownListBean;
import com.alrovia.tk.other.DoTiKu1ActivityExListViewAdapter;
import com.alrovia.tk.util.HttpUtil;
import com.alrovia.tk.util.RequestUtil;
import com.alrovia.tk.view.OnAnswerPaperActivity;
import com.alrovia.tk.view.OnLinePaperActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.LivingUtils;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.PostResquest;
import com.alrovia.util.RSAResquest;
import com.alrovia.util.SharedUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class DoTiKu1Activity extends BasePaperListActivity {

	private String menuManageButtonID;

	private ArrayList<Integer> popMenuImg;

	/**
	 * Paper IDs in the order the last successful parse met them, across all modules; static, so it
	 * outlives this screen and the neighbour lookups can run without an instance.
	 */
	private static List<String> paperLink = new ArrayList<String>();

	private ArrayList<HashMap<String, String>> mArrayList;

	/**
	 * Cleared and refilled only when a parse sees result "1"; a duplicate paper ID keeps the later
	 * bean here while paperLink keeps both entries.
	 */
	public static HashMap<String, PaperListGroupBean> paperMap = new HashMap<String, PaperListGroupBean>();// 题库页面保存的试卷map

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		// Unchecked cast: whatever was stored under this key is assumed to be a list of string
		// maps.
		mArrayList = (ArrayList<HashMap<String, String>>) bundle
				.getSerializable("key_tiku_six_level");
		livingUtils = new LivingUtils(DoTiKu1Activity.this, questionId, "3");
	}

	/**
	 * Stops with a toast when there is no network; otherwise the whole page is built later on the
	 * Volley callback, not in this method.
	 */
	@Override
	protected void requestData() {

		if (!HttpUtil.checkNet(this)) {
			DialogUtil.showToast(this, "联网失败,请稍后重试");
			return;
		}

		// The progress dialog is reopened only if one exists and is hidden, and LOADING_DATA is
		// set only then; it is cleared again at the end of the response handler.
		if (null != pd && !pd.isShowing()) {
			pd.setCancelable(false);
			pd = pd.show(DoTiKu1Activity.this, "正在加载...", true, null);
			LOADING_DATA = true;
		}

		RSAResquest post = new RSAResquest(Method.POST,
				"http://app.quiz.example/TK/QuePlanPractice.ashx?method=GetPapersForClient_v2",
				RequestUtil.getTkRequest(this, questionId),
				new Response.Listener<String>() {

					public void onResponse(String response) {

						try {
							// A null result from JSONTokener is treated as a failed load and leads
							// to the toast in the else branch further down.
							response = NetUtil.JSONTokener(response);
							if (null != response) {

								try {

									JSONObject obj = new JSONObject(response);
									// A non-empty errMsg is only shown; processing of the same
									// response goes on.
									if (obj.has("errMsg")) {
										if (!TextUtils.isEmpty(obj
												.getString("errMsg"))) {
											DialogUtil.showToast(
													DoTiKu1Activity.this,
													obj.getString("errMsg"));
										}
									}

									if (obj.has("doRight")) {

										final int doRight = obj
												.getInt("doRight");

										// 不是1
										// 则需要在此访问 RefreshTKRight
										// 接口，才能有权限
										if (1 != doRight) {
											// Called with the same URL and parameters as the
											// refresh request built just below.
											RSAResquest.LogUrl(
													"",
													"http://app.quiz.example/TK/QuePlanPractice.ashx?method=RefreshTKRight",
													RequestUtil.getTkRequest(
															DoTiKu1Activity.this,
															questionId),
													"");

											// Fire-and-forget: the reply is only passed through
											// JSONTokener and then dropped, there is no error
											// listener, and the list below is built without
											// waiting for it.
											RSAResquest post = new RSAResquest(
													Method.POST,
													"http://app.quiz.example/TK/QuePlanPractice.ashx?method=RefreshTKRight",
													RequestUtil
															.getTkRequest(
																	DoTiKu1Activity.this,
																	questionId),
													new Response.Listener<String>() {

														@Override
														public void onResponse(
																String response) {

															try {
																response = NetUtil
																		.JSONTokener(response);

															} catch (Exception e) {

																e.printStackTrace();
															}
														}
													}, null);
											SCApplication.mQueue.add(post);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								// Rebuilt on every response with three fixed entries, added in the
								// order -21, -20, -22 whatever the server returns.
								popMenu = new ArrayList<PaperListGroupBean>();

								PaperListGroupBean plBean_0 = new PaperListGroupBean(
										"", "-21", "Sync", "tb_dic_MenuManageID",
										"同步记录", new ArrayList<PopupWindownListBean>());
								popMenu.add(plBean_0);
								// 此处是自定义解析功能
								List<PaperListGroupBean> orgList = parsePaperListGroupBeanJson(response);

								// 去掉 moduleFlag < 0 的模块
								List<PaperListGroupBean> pListTemp = new ArrayList<PaperListGroupBean>();
								for (int i = 0; i < orgList.size(); i++) {
									if (Integer.valueOf(orgList.get(i).getModuleFlag()) < 0) {
										pListTemp.add(orgList.get(i));
									}
								}
								orgList.removeAll(pListTemp);

								PaperListGroupBean plBean = new PaperListGroupBean(
										"", "-20", "Living",
										"tb_dic_MenuManageID", "在线直播",
										new ArrayList<PopupWindownListBean>());
								popMenu.add(plBean);

								PaperListGroupBean plBean_3 = new PaperListGroupBean(
										"", "-22", "History",
										"tb_dic_MenuManageID", "做题历史",
										new ArrayList<PopupWindownListBean>());
								popMenu.add(plBean_3);

								// Each module's flat paper list is nested starting at deep 1;
								// modules whose list is null are left as they are.
								for (PaperListGroupBean p : orgList) {
									List<PaperListGroupBean> sonList = p
											.getPaperListGroupList();
									if (null != sonList) {
										p.setPaperListGroupList(makeTree(sonList, 1));
									}
								}

								platTree(orgList, dataList);
								try {
									// With a single module, the first group of dataList keeps its
									// children but loses its name, or is removed when it has none;
									// the catch covers an empty dataList or a null child list.
									if (1 == orgList.size()) {
										int listSize = dataList.get(0)
												.getPaperListGroupList()
												.size();
										if (listSize > 0)
											dataList.get(0).setName("");
										else
											dataList.remove(0);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								// A new adapter is made on every load, and every group is
								// expanded; since onGroupClick consumes taps, groups stay open.
								DoTiKu1ActivityExListViewAdapter adapter = new DoTiKu1ActivityExListViewAdapter(
										DoTiKu1Activity.this, dataList,
										questionCount, questionId);
								exListView.setAdapter(adapter);

								for (int i = 0; i < dataList.size(); i++) {
									exListView.expandGroup(i);

								}

								// 定位试卷
								String locationType = getIntent().getBundleExtra(
										"bundle").getString("locationType");
								if (null != locationType
										&& locationType.equals("3")) {

									try {
										String chapterId = getIntent()
												.getBundleExtra("bundle")
												.getString("chapterId");
										String qId = getIntent()
												.getBundleExtra("bundle")
												.getString("qId");

										if (null != chapterId
												&& !chapterId.equals("")) {

											// Two-step lookup: first the group whose direct
											// children hold the chapter ID, then that child
											// itself; both must be found before anything opens.
											PaperListGroupBean bean = checkExistChapter(
													chapterId, dataList);
											PaperListGroupBean bean2 = checkExistChapter(
													chapterId, bean);

											if (null == bean || null == bean2) {

											} else {

												Logger.d("定位试卷",
														bean2.getTypeName());

												String mode = SharedUtil
														.getPaperMode(
																DoTiKu1Activity.this,
																questionId,
																chapterId);

												// With a question ID given, it is saved as the
												// paper's last question and the record is reset to
												// -1 under the stored mode before the paper opens in
												// that mode.
												if (!TextUtils.isEmpty(qId)) {
													SharedUtil
															.setPaperLastQuestionID(
																	DoTiKu1Activity.this,
																	questionId,
																	chapterId,
																	qId);
													SharedUtil.setPaperRecord(
															DoTiKu1Activity.this,
															questionId,
															chapterId, -1, mode);
												}

												openPaper(bean, bean2, mode);
											}
										}
									} catch (Exception e) {

										e.printStackTrace();
									}
								}

							} else {
								DialogUtil.showToast(DoTiKu1Activity.this,
										"获取数据失败,请稍后重试");
							}
							// Reached after both a parsed response and the null-response toast; an
							// exception thrown earlier in this handler skips it.
							LOADING_DATA = false;
							handler.sendEmptyMessage(0);

						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError error) {
						PostResquest.showError(DoTiKu1Activity.this);

					}
				});

		SCApplication.mQueue.add(post);
	}

	/**
	 * Gates and launches a paper. The permission value comes from the key written in
	 * parsePaperListGroupBeanJson (allowItem prefix, questionId, "_", module ID). Only a stored 0
	 * together with an isTkBuy value of "0" for the current user blocks opening with an alert.
	 * Example: allowItem "0" and isTkBuy "1" still opens; no stored value opens too.
	 */
	private void openPaper(PaperListGroupBean bean,
			PaperListGroupBean bean2, String callbackFlag) {

		String buttonID = bean.getMenuManageButtonID();

		String control = SharedUtil.getLocalJson(DoTiKu1Activity.this,
				SharedUtil.allowItem + questionId + "_" + buttonID);
		if (!TextUtils.isEmpty(control)) {
			// 0 代表没有权限
			if (Integer.parseInt(control) == 0) {

				String isBuy = SharedUtil.getLocalJson(DoTiKu1Activity.this,
						"isTkBuy_" + questionId + "_"
								+ SharedUtil.getFriendId(DoTiKu1Activity.this));
				if ("0".equals(isBuy)) {
					dialog = DialogUtil
							.showAlert(
									DoTiKu1Activity.this,
									"",
									"该试卷需购买方能查看",
									"确定",
									"",
									new View.OnClickListener() {
										public void onClick(View v) {
											dialog.dismiss();
										}
									},

									null);
					return;
				}

			}
		}

		// The activity's shared bundle is changed and reused, so keys set by earlier launches stay
		// in it alongside the new paper ID, name and button ID.
		Intent onlineIntent = new Intent();
		String chapterID = bean2.getTypeID();
		bundle.putString("paperID", chapterID);
		bundle.putString("chapterName", bean.getName());
		bundle.putString("MenuManageButtonID", buttonID);
		onlineIntent.putExtra("bundle", bundle);

		// "unknow" goes to the mode chooser under request 134; "remember" and "exam" open the
		// paper with mode 1 or 2, and any other flag opens it with no mode extra, all under
		// request 43.
		switch (callbackFlag) {
		// 答题前的选择模式的选择框
		case "unknow":
			onlineIntent.setClass(DoTiKu1Activity.this, ChooseModeActivity.class);
			startActivityForResult(onlineIntent, 134);

			break;
		case "remember":
			// syncCancle is set before each launch of the answering screen, but not before the
			// chooser.
			syncCancle = true;

			// 打开在线做题模块
			onlineIntent.setClass(DoTiKu1Activity.this, OnLinePaperActivity.class);
			onlineIntent.putExtra("mode", 1);
			startActivityForResult(onlineIntent, 43);
			break;
		case "exam":

			syncCancle = true;

			onlineIntent.setClass(DoTiKu1Activity.this, OnLinePaperActivity.class);
			onlineIntent.putExtra("mode", 2);
			startActivityForResult(onlineIntent, 43);
			break;
		default:
			syncCancle = true;

			// 打开在线做题模块
			onlineIntent.setClass(DoTiKu1Activity.this, OnLinePaperActivity.class);
			startActivityForResult(onlineIntent, 43);
			break;
		}
	}

	/**
	 * Returns the direct child of bean whose typeID equals uid, searching one level only; a null
	 * bean throws inside the try and yields null, so callers can pass the other overload's result
	 * straight in.
	 */
	private PaperListGroupBean checkExistChapter(String uid,
			PaperListGroupBean bean) {

		try {
			List<PaperListGroupBean> beans = bean.getPaperListGroupList();
			if (null == beans) {
				return null;
			}
			for (int i = 0; i < beans.size(); i++) {
				PaperListGroupBean bean1 = beans.get(i);
				if (null == bean1) {
					continue;
				}

				if (null != bean1.getTypeID()
						&& bean1.getTypeID().equals(uid)) {
					return bean1;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns the parent group, not the child, whose direct children include a typeID equal to
	 * uid; the first match wins and deeper levels are not searched. A null list ends in the catch
	 * and returns null.
	 */
	private PaperListGroupBean checkExistChapter(String uid,
			List<PaperListGroupBean> beans) {

		try {
			for (int j = 0; j < beans.size(); j++) {
				PaperListGroupBean bean = beans.get(j);
				if (null == bean) {
					continue;
				}

				List<PaperListGroupBean> beans2 = bean
						.getPaperListGroupList();

				if (null != beans2) {
					for (int i = 0; i < beans2.size(); i++) {
						PaperListGroupBean bean1 = beans2.get(i);
						if (null == bean1) {
							continue;
						}

						if (null != bean1.getTypeID()
								&& bean1.getTypeID().equals(uid)) {
							return bean;
						}

					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Raised to the largest deep seen while parsing; the clears at the start of a parse do not
	 * reset it.
	 */
	private static int maxDeep = 0;

	/**
	 * Nests a flat, ordered list into a tree by deep. Nodes at this depth become the result, and
	 * the items between one of them and the next become its children, nested again at deep + 1.
	 * Example at deep 1 with deeps [1, 2, 2, 1, 2]: nodes at indexes 0 and 3; node 0 gets items
	 * 1–2 and node 3 gets item 4. Items before the first node at this depth are dropped, so [2, 1]
	 * returns only the second item.
	 */
	public List<PaperListGroupBean> makeTree(List<PaperListGroupBean> orgList, int deep) {

		List<PaperListGroupBean> newList = new ArrayList<PaperListGroupBean>();
		List<Integer> intList = new ArrayList<Integer>();

		// 先找出本层的按顺序号
		for (int i = 0; i < orgList.size(); i++) {

			PaperListGroupBean bean = orgList.get(i);

			if (bean.getDeep() == deep) {

				newList.add(bean);

				intList.add(i);
			}
		}

		// 本层没有节点, 返回原来的orgList
		if (0 == intList.size()) {
			// Papers carry deep -1, so a run of papers matches no level and comes back unchanged
			// as a leaf list.
			return orgList;
		} else {

			if (intList.size() > 0) {

				// 遍历
				for (int i = 0; i < intList.size(); i++) {

					// 从intList.get(i)遍历，到intList.get(i + 1) -1 ,存放到小list中
					List<PaperListGroupBean> list = new ArrayList<PaperListGroupBean>();

					// 放到小列表中
					if (i < intList.size() - 1) {
						for (int j = intList.get(i) + 1; j < intList
								.get(i + 1); j++) {
							PaperListGroupBean bean = orgList.get(j);
							list.add(bean);
						}
					} else {
						// 依次地遍历一遍

						if (intList.get(i) + 1 < orgList.size()) {
							for (int j = intList.get(i) + 1; j < orgList.size(); j++) {
								PaperListGroupBean bean = orgList.get(j);
								list.add(bean);
							}
						} else {
							// 本层最后一个节点之后没有子节点
						}
					}

					if (list.size() > 0) {

						List<PaperListGroupBean> nList = makeTree(list, deep + 1);

						// Index i of newList and of intList refer to the same node, because both
						// were appended together in the first loop.
						newList.get(i).setPaperListGroupList(nList);
					}
				}

			}
		}

		return newList;
	}

	/**
	 * 对网络返回json解析
	 * 
	 * @param netResponse 网络获取数据
	 */
	public List<PaperListGroupBean> parsePaperListGroupBeanJson(String netResponse) {
		List<PaperListGroupBean> listGroupBeanList = new ArrayList<PaperListGroupBean>();
		JSONObject object;
		try {
			object = new JSONObject(netResponse);

			if ("1".equals(object.getString("result"))) {

				JSONArray dataArray = object.getJSONArray("data");

				try {

					paperLink.clear();
					paperMap.clear();
				} catch (Exception e) {

					e.printStackTrace();
				}

				if (dataArray != null) {
					if (dataArray.length() > 0) {
						int len = dataArray.length();
						for (int i = 0; i < len; i++) {
							PaperListGroupBean plBean = new PaperListGroupBean();

							JSONObject moduleJSONObject = dataArray
									.getJSONObject(i);
							/*
							 * 获取时间信息
							 */
							// 判断是否有剩余时间的key,默认没有，0
							int remainingTime = 0;
							if (moduleJSONObject.has("remainingTime")) {
								remainingTime = moduleJSONObject
										.getInt("remainingTime") * 60;
							}

							// Any allowViewQuestionNum of 0 or more is stored, including 0, which
							// openPaper reads as no permission; -1 means nothing is stored.
							int viewTime = -1;
							// 判断是否有可以查看时间的key，默认不开启，-1
							if (moduleJSONObject.has("allowItem")) {
								JSONObject allowItem = moduleJSONObject
										.getJSONObject("allowItem");
								viewTime = allowItem
										.getInt("allowViewQuestionNum");
							}

							if (moduleJSONObject.has("moduleFlag")) {
								plBean.setModuleFlag(moduleJSONObject
										.getString("moduleFlag"));
							}
							// 主界面的学科名字
							if (moduleJSONObject.has("name")) {
								plBean.setModuleName(moduleJSONObject
										.getString("name"));
							}

							if (moduleJSONObject.has("moduleID")) {
								plBean.setMenuManageButtonID(moduleJSONObject
										.getString("moduleID"));

								// Both values are stored only when the module has a moduleID,
								// since the key is built from it.
								if (remainingTime > 0) {
									SharedUtil.setLocalJson(
											DoTiKu1Activity.this,
											SharedUtil.remainTime + questionId
													+ "_"
													+ plBean.getMenuManageButtonID(),
											remainingTime + "");
								}

								if (viewTime >= 0) {
									SharedUtil.setLocalJson(
											DoTiKu1Activity.this,
											SharedUtil.allowItem + questionId
													+ "_"
													+ plBean.getMenuManageButtonID(),
											viewTime + "");

								}
							}

							if (moduleJSONObject.has("name")) {
								plBean.setName(moduleJSONObject
										.getString("name"));
							}
							if (moduleJSONObject.has("paperList")) {
								JSONArray paperListArray = moduleJSONObject
										.getJSONArray("paperList");

								// An empty paperList leaves the module without a child list, which
								// the response handler then skips when nesting.
								if (paperListArray != null
										& paperListArray.length() > 0) {
									List<PaperListGroupBean> listGroupBeanNextList = new ArrayList<PaperListGroupBean>();
									for (int m = 0; m < paperListArray.length(); m++) {
										PaperListGroupBean listGroupBean = new PaperListGroupBean();
										JSONObject p = paperListArray
												.getJSONObject(m);

										// Each paper copies its module's moduleID, so openPaper
										// finds the same permission key whether it is handed a
										// group or a paper.
										if (moduleJSONObject
												.has("moduleID")) {
											listGroupBean
													.setMenuManageButtonID(moduleJSONObject
															.getString("moduleID"));
										}
										if (p.has("classTypeID")) {
											listGroupBean.setClassTypeid(p
													.getString("classTypeID"));
										}

										if (p.has("parentID")) {
											listGroupBean.setParentID(p
													.getString("parentID"));
										}

										if (p.has("paperName")) {
											listGroupBean.setTypeName(p
													.getString("paperName"));
										}

										if (p.has("deep")) {
											listGroupBean.setDeep(p
													.getInt("deep"));

											if (maxDeep < listGroupBean
													.getDeep()) {
												maxDeep = listGroupBean
														.getDeep();
											}
										}

										if (p.has("paperID")) {
											listGroupBean.setTypeID(p
													.getString("paperID"));
										}
										if (p.has("classTypeName")) {
											listGroupBean.setName(p
													.getString("classTypeName"));
										}
										if (p.has("paperType")) {
											listGroupBean.setPaperType(p
													.getString("paperType"));
										}
										if (p.has("pCount")) {
											listGroupBean.setExamCount(p
													.getString("pCount"));
										}

										/**
										 * 做标示，classTypeid存在时为1:表示标题，<br>
										 * 否则为2:表示试卷，可点击
										 */
										if (listGroupBean.getClassTypeid() != null
												&& !"".equals(listGroupBean
														.getClassTypeid())) {
											listGroupBean.setType("1");
										}

										else {

											listGroupBean.setType("2");

											listGroupBean.setDeep(-1);
										}

										// Only entries with a non-empty paperID join the neighbour
										// order; titles without one are left out of paperLink.
										try {
											if (null != listGroupBean
													.getTypeID()
													&& !listGroupBean
															.getTypeID()
															.equals("")) {
												paperMap.put(
														listGroupBean
																.getTypeID(),
														listGroupBean);

												paperLink.add(listGroupBean
														.getTypeID());
											}
										} catch (Exception e) {

											e.printStackTrace();
										}

										listGroupBeanNextList.add(listGroupBean);
									}
									plBean.setPaperListGroupList(listGroupBeanNextList);
								}

							}
							listGroupBeanList.add(plBean);
						}
					}
				}
				
				// questionCount is filled only while empty, so the first count received stays in
				// place across reloads.
				if(object.has("count")){
					if(TextUtils.isEmpty(questionCount))
						questionCount = object.getString("count");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return listGroupBeanList;
	}

	/**
	 * Returns the paper ID before uid in paperLink, or null when uid is first or absent, since
	 * both leave the position at 0. Example: [A, B, C] gives A for B and null for A.
	 */
	public static String getLastChapter(String uid) {
		int lastPosition = 0;
		try {
			for (int p = 0; p < paperLink.size(); p++) {
				if (uid.equals(paperLink.get(p))) {
					lastPosition = p;
					break;
				}
			}
			if (lastPosition > 0)
				return paperLink.get(lastPosition - 1);
			else
				return null;
		} catch (Exception e) {

			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returning true consumes the tap, so the list does not collapse or expand a group when its
	 * header is touched.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		return true;
	}

	/**
	 * Returns the paper ID after uid, or null when uid is last or absent. Example: [A, B, C] gives
	 * C for B and null for C.
	 */
	public static String getNextChapter(String uid) {
		int nextPosition = -1;

		try {

			for (int p = 0; p < paperLink.size(); p++) {
				if (uid.equals(paperLink.get(p))) {
					nextPosition = p;

					break;
				}
			}
			if (nextPosition >= 0 && nextPosition < (paperLink.size() - 1))
				return paperLink.get(nextPosition + 1);
			else
				return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Only entries of type "2" open, always through the mode chooser; the method returns false in
	 * every case.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {

		PaperListGroupBean poPaperListGroupBean = dataList
				.get(groupPosition);
		PaperListGroupBean poPaperListGroupBeans = poPaperListGroupBean.getPaperListGroupList().get(childPosition);

		// 2:表示试卷，可点击
		if (poPaperListGroupBeans.getType().equals("2")) {
			openPaper(poPaperListGroupBean, poPaperListGroupBeans, "unknow");
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 在线做题,返回
		try {
			
			// Chooser results 135, 136 and 137 open the paper with no mode, mode 1 or mode 2,
			// passing on the bundle returned in data; other result codes do nothing.
			if(requestCode == 134){
				switch (resultCode) {
				case 135:
					syncCancle = true;
	
					Intent intent3 = new Intent(DoTiKu1Activity.this,
							OnLinePaperActivity.class);
					intent3.putExtra("bundle", data.getBundleExtra("bundle"));
					
					startActivityForResult(intent3, 43);

					break;
	
				case 136:
					syncCancle = true;
	
					Intent intent4 = new Intent(DoTiKu1Activity.this,
							OnLinePaperActivity.class);
					intent4.putExtra("bundle", data.getBundleExtra("bundle"));
					intent4.putExtra("mode", 1);
					startActivityForResult(intent4, 43);
	
					break;
				case 137:
					syncCancle = true;
	
					Intent intent5 = new Intent(DoTiKu1Activity.this,
							OnLinePaperActivity.class);
					intent5.putExtra("bundle", data.getBundleExtra("bundle"));
					intent5.putExtra("mode", 2);
					startActivityForResult(intent5, 43);
	
					break;
	
				}
				
			}
			

			// The checks below are independent, so a result carrying several flags can launch
			// several screens; a null data here ends in the catch, and super is still called after
			// it.
			if (requestCode == 43) {

				if (resultCode == RESULT_OK) {

					String chapId = null;

					if (null != dataList) {
						boolean goLast = data.getBooleanExtra("goLast", false);

						if (goLast) {
							chapId = data.getStringExtra("chapterId");
						}
					}

					if (null != dataList) {
						boolean goNext = data.getBooleanExtra("goNext", false);

						// goLast and goNext read the same chapterId extra, so setting both gives
						// the same target.
						if (goNext) {
							chapId = data.getStringExtra("chapterId");
						}
					}

					if (null != chapId && !chapId.equals("")) {

						PaperListGroupBean bean = checkExistChapter(chapId,
								dataList);
						PaperListGroupBean bean2 = checkExistChapter(chapId,
								bean);

						if (null == bean || null == bean2) {

						} else {

							// Resets the record to 0 under the returned mode and opens the paper
							// in that mode directly, skipping the chooser.
							int mode = data.getIntExtra("mode", 0);
							switch (mode) {
							case 1:

								SharedUtil.setPaperRecord(
										DoTiKu1Activity.this, questionId,
										chapId, 0, "remember");
								openPaper(bean, bean2, "remember");

								break;

							case 2:
								SharedUtil.setPaperRecord(
										DoTiKu1Activity.this, questionId,
										chapId, 0, "exam");
								openPaper(bean, bean2, "exam");
								break;
							default:
								SharedUtil.setPaperRecord(
										DoTiKu1Activity.this, questionId,
										chapId, 0, "");
								openPaper(bean, bean2, "");
								break;
							}

						}

					}

					if (null != data
							&& data.getBooleanExtra("lookAnswer", false)) {
						String paperId = data.getStringExtra("chapterId");

						PaperListGroupBean bean = checkExistChapter(paperId,
								dataList);
						PaperListGroupBean bean2 = checkExistChapter(paperId,
								bean);

						if (null == bean || null == bean2) {

						} else {

							// Reuses the shared bundle, so chapterName still holds the value from
							// the last openPaper call.
							Intent intent = new Intent(DoTiKu1Activity.this,
									OnAnswerPaperActivity.class);
							bundle.putString("paperID", paperId);
							bundle.putString("MenuManageButtonID",
									bean.getMenuManageButtonID());
							intent.putExtra("bundle", bundle);
							startActivityForResult(intent, 43);

						}

					}

					if (null != data && data.getBooleanExtra("reload", false)) {

						// A user change clears syncCancle and calls transferOldData instead of
						// reopening; otherwise the paper is reopened in the returned mode without
						// touching its saved record.
						if (data.getBooleanExtra("changeUser", false)) {
							syncCancle = false;
							transferOldData();

						} else {
							String paperId = data.getStringExtra("chapterId");

							PaperListGroupBean bean = checkExistChapter(paperId,
									dataList);
							PaperListGroupBean bean2 = checkExistChapter(
									paperId, bean);

							if (null == bean || null == bean2) {

							} else {

								int mode = data.getIntExtra("mode", 0);
								switch (mode) {
								case 1:

									openPaper(bean, bean2, "remember");

									break;

								case 2:
									openPaper(bean, bean2, "exam");
									break;
								default:
									openPaper(bean, bean2, "");
									break;
								}
							}
						}

					}

				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * questionId2 fills the slot that the locate path gives the chapter ID, and mDochapterID the
	 * slot it gives the question ID, both in saving the last question and in the final index
	 * query; the record is reset to -1 with an empty mode in between.
	 */
	@Override
		protected void setLastQuestionIndex(String mDochapterID, String questionId2) {
			try {
				// 做完试卷要保存进度
				SharedUtil.setPaperLastQuestionID(
						DoTiKu1Activity.this, questionId, questionId2, mDochapterID);
				// 做完试卷要重新选择
				SharedUtil.setPaperRecord(DoTiKu1Activity.this,
						questionId, questionId2, -1, "");
				RequestUtil.querryQuestionIndexInPaper(
						DoTiKu1Activity.this, questionId, questionId2, mDochapterID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

}
