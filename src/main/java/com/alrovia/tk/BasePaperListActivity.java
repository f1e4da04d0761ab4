/*
 * Base screen for one question bank. Subclasses fill the expandable chapter list through
 * requestData, while this class works out purchase access, builds the top bar, the header
 * shortcuts and the overflow menu, and runs a chained sync with the cloud. initData stores the
 * purchase result under an isTkBuy_ key, and the history, collection, error rework, search,
 * chapter management and record sync entry points later read it. Once storage permission is
 * granted, transferOldData starts a chain of background steps that each post a message to the
 * handler, which starts the next one: local migration, pulling records, collections and errors,
 * pushing records, collections and errors, then fetching exam results. Exam scores per paper live
 * in a static map that every instance shares.
 */
package com.alrovia.tk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.school.reader.online.NavigateView;
import com.alrovia.BookWebActivity;
import com.alrovia.FenxiaoShareActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.ModeBean;
import com.alrovia.net.HttpUtil;
import com.alrovia.permisson.GPermisson;
import com.alrovia.permisson.PermissionCallback;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.bean.PaperBean;
import com.alrovia.tk.bean.PaperListGroupBean;
import com.alrovia.tk.bean.PaperNodeBean;
import com.alrovia.tk.bean.PaperNodeQuestionBean;
import com.alrovia.tk.download.StorageUtil;
import com.alrovia.tk.download.Utils;
import com.alrovia.tk.other.BaseActivity;
import com.alrovia.tk.other.OffLineDBHelper;
import com.alrovia.tk.other.OnLineDBHelper;
import com.alrovia.tk.other.PopupWindownListAdapterTk;
import com.alrovia.tk.util.Constants;
import com.alrovia.tk.util.FilePathUtils;
import com.alrovia.tk.util.Preferences;
import com.alrovia.tk.util.RequestCallBack;
import com.alrovia.tk.util.RequestUtil;
import com.alrovia.util.ClickCallback;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.LivingUtils;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.RSAResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.io.File;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens for its own top bar and mask clicks, group and child clicks in the chapter list, and
 * item clicks in the overflow popup list; subclasses supply the list data and the last-question
 * bookkeeping.
 */
public abstract class BasePaperListActivity extends BaseActivity implements
		OnClickListener, ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnChildClickListener, OnItemClickListener {

	/**
	 * While true, a handler message with what == 0 leaves the progress dialog showing; subclasses
	 * set it around their own loading.
	 */
	protected boolean LOADING_DATA = false;
	protected Bundle bundle;
	protected String questionId;
	protected String questionName;
	protected String questionCharge;
	protected String questionCount;
	protected String pic;
	protected Dialog dialog;
	protected MyProgressDialog pd;
	protected ExpandableListView exListView;
	/**
	 * Passed as "chapList" to the collection and error rework screens, and onResume walks its size
	 * to refresh groups, so it must line up with the list's groups.
	 */
	protected List<PaperListGroupBean> dataList;
	/**
	 * Must be non-null for the more button to open the popup; onItemClick maps a tapped position
	 * back to an entry here by its name.
	 */
	protected ArrayList<PaperListGroupBean> popMenu;// 更多显示菜单
	protected View morePopView;
	protected PopupWindow morePopupwindow;
	protected ImageView moreBtn;// 更多图标
	protected LivingUtils livingUtils;// 直播

	/**
	 * Static, so paper scores survive across instances of any subclass; it maps paper ID to
	 * PaperBean, and only the score field is read back through getExamState.
	 */
	private static HashMap<String, PaperBean> exaList = new HashMap<String, PaperBean>();

	protected View tiku_do_top;
	protected View view_mask;
	protected TextView titleTv;

	/** 应要求停止试卷同步 */
	public boolean syncCancle = false;

	// 显示同步错误
	public boolean showError = false;
	private View tk_ll_loading;
	private ImageView iv_synchro_loading;
	private TextView tv_msg;

	/**
	 * Each constant marks the end of one sync step. The handler chains them in this order:
	 * TRANSFER_OLD_DATA_FINISH, CHECK_OLD_DATA_EXSIST, INIT_COLLECT_ERROR_FINISH,
	 * SYNC_RECORD_FINISH, SYNC_COLLECT_FINISH, SYNC_ERROR_FINISH, SUBMIT_RECORD_FINISH,
	 * SUBMIT_COLLECT_FINISH, SUBMIT_ERROR_FINISH, SYNC_EXAM_FINISH.
	 */
	private static final int SYNC_RECORD_FINISH = 1;// 同步答题记录完成
	private static final int SYNC_COLLECT_FINISH = 2;// 同步收藏
	private static final int SUBMIT_RECORD_FINISH = 3;// 提交答题记录完成
	private static final int SUBMIT_COLLECT_FINISH = 4;// 提交收藏完成
	private static final int TRANSFER_OLD_DATA_FINISH = 5;// 迁移旧数据
	private static final int INIT_COLLECT_ERROR_FINISH = 6;// 初始化收藏和错题完成
	private static final int SYNC_ERROR_FINISH = 7;// 同步错题
	private static final int SUBMIT_ERROR_FINISH = 8;// 提交错题
	private static final int CHECK_OLD_DATA_EXSIST = 9;// 检查旧版数据是否存在
	private static final int SYNC_EXAM_FINISH = 10;// 同步考试记录完成

	// 启动时是否未设置background_toast
	private boolean isBgToast;

	// 开始时间，判断是否显示评价对话框
	private long startTime;
	/**
	 * Set only when the first-read guide is shown; onBackPressed closes the guide before doing
	 * anything else.
	 */
	private NavigateView navigate;
	private PopupWindownListAdapterTk popAdapter;
	private ListView popListView;

	/**
	 * Sets up data, views and the subclass list first, then the share panel, then the storage
	 * permission prompt whose grant starts the sync chain, and finally a bank detail request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dotiku1xml);
		tiku_do_top = findViewById(R.id.tiku_do_top);

		// Created before requestData runs so subclasses can add groups to it straight away.
		dataList = new ArrayList<PaperListGroupBean>();

		// initData must come first: initView puts questionName in the title, and requestData
		// relies on questionId. finish() inside initData only schedules the close, so the later
		// steps still run.
		initData();
		initView();
		requestData();

		// A stored value above zero enables the share panel, and only when the "isOpenFenXiao"
		// config is open; a non-numeric value throws out of onCreate here.
		String cShare = SharedUtil.getLocalJson(this, questionId + "fenXiaoInchTk");
		if (!TextUtils.isEmpty(cShare) && Double.parseDouble(cShare) > 0 && ParserJson.isConfigOpen(this, "isOpenFenXiao", "1")){

			// Displays the panel with the parsed value; the click handler below parses it again
			// from storage rather than reusing this one.
			ToolsUtil.setFenXiaoView(BasePaperListActivity.this,findViewById(R.id.rl_fenxiao),Double.parseDouble(cShare));

			//分销按钮
			final View tv_fenxiao_share = findViewById(R.id.iv_fenxiao_btn);
			// Builds a share bean from the share template and starts the share screen with the
			// product ID, price and a QR code URL; any failure is printed and no screen opens.
			tv_fenxiao_share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent();
						intent.setClass(BasePaperListActivity.this, FenxiaoShareActivity.class);
						intent.putExtra("fenXiaoInch",Double.parseDouble(SharedUtil.getLocalJson(BasePaperListActivity.this,questionId + "fenXiaoInchTk")));
						intent.putExtra("bookId",questionId);
						intent.putExtra("function", "ProductRead");
						intent.putExtra("packageType", 9);
						// Price is 0 when questionCharge is empty; a non-numeric charge throws
						// into the catch and nothing opens.
						intent.putExtra("price", TextUtils.isEmpty(questionCharge)?0 : Double.parseDouble(questionCharge));
						intent.putExtra("LEFT_TITLE", "返回");

						ModeBean mb = ToolsUtil.getShareProduct(BasePaperListActivity.this);
						// The template title and description use the {#name#} placeholder, which
						// is replaced with the bank name.
						String tilte = mb.getModeTitle().replace("{#name#}", questionName);
						String descr = mb.getModeDesc().replace("{#name#}", questionName);
						mb.setModeTitle(tilte);
						mb.setModeDesc(descr);
						mb.setModePic(pic);
						Map<String, String> params = new HashMap<String, String>();
						params.put("bookid", questionId);
						params.put("platnum", "3");
						mb.setParams(params);
						// The share link fills {#productID#} with the bank ID and {#platID#} with
						// "9", then appends the user's share suffix.
						String pn =mb.getModeUrl().replace("{#productID#}",questionId).replace("{#platID#}","9")+SharedUtil.getFriendIdWithFenxiao(BasePaperListActivity.this);
						// The link is URL-encoded before being appended, because it travels as a
						// query value on the QR code address.
						String twoDimenUrl = URL.Get2DUrl + URLEncoder.encode(pn,"UTF-8");
						mb.setQRCodeUrl(twoDimenUrl);
						mb.setModeUrl(pn);
						intent.putExtra("shareBean", mb);
						intent.putExtra("shareQRCode", true);
						startActivity(intent);
						overridePendingTransition(0, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// The info area reuses the share button's click so both start the same flow.
			findViewById(R.id.ll_fenxiao_info2).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_fenxiao_share.performClick();
				}
			});
		}

		// Passed to showAppraised on back so the appraisal prompt can take the time spent on
		// screen into account.
		startTime = System.currentTimeMillis();
		// Records whether background_toast was empty on entry, so onActivityResult can put it
		// back.
		isBgToast = TextUtils.isEmpty(SharedUtil.getLocalJson(this,"background_toast"));

		// 一、权限提醒
		GPermisson.checkSelfPermissionWithDialog(this, GPermisson.GROP_STORAGE,
				Html.fromHtml("需要授权<font color=#ff3e3e>" + GPermisson.GROP_STORAGE.name + "</font>，以正常使用题库下载、做题记录同步等功能，拒绝授权本功能将无法正常使用。"),
				true, new PermissionCallback() {

					@Override
					public void onPermissionReject(ArrayList<String> rejectPerm,ArrayList<String> alwaysRejectPerm) {

					}

					// The 200 ms delay posts the sync start onto the handler after the dialog
					// callback has returned; checkOtherDo runs next to the migration and is not
					// part of its chain.
					@Override
					public void onPermissionGranted() {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								transferOldData();
								checkOtherDo();
							}
						}, 200);
					}

				});

		// 请求题库详情
		try {
			// Fetches bank details and hands the parsed JSON to ParserJson.GetTikuDetails; no
			// error listener is given, so a failed request only leaves the details unchanged.
			RSAResquest request = new RSAResquest(Request.Method.POST,URL.GetTikuDetailsNew, RequestUtil.getTkDetailRequest(this, questionId),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {

							try {
								String jsonStr = NetUtil.JSONTokener(response);
								ParserJson.GetTikuDetails(BasePaperListActivity.this, jsonStr);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, null);
			SCApplication.mQueue.add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the whole static map with the given papers keyed by paper ID; with duplicate IDs
	 * the last paper wins.
	 */
	public static void setExams(ArrayList<PaperBean> exaams) {
		try {
			exaList.clear();
			for (PaperBean paper : exaams) {
				exaList.put(paper.getPaperID(), paper);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates the score of a known paper in place, or adds a new PaperBean holding only the ID and
	 * score.
	 */
	public static void setExam(String paperId, double score) {
		try {
			PaperBean paper = new PaperBean();
			paper.setPaperID(paperId);
			if (exaList.containsKey(paperId))
				paper = exaList.get(paperId);
			paper.score = score;
			exaList.put(paperId, paper);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the stored score, or -1 when the paper has no entry, so callers can tell "no exam
	 * result" apart from a score of 0.
	 */
	public static double getExamState(String paperId) {
		double score = -1;
		try {
			if (exaList.containsKey(paperId))
				score = exaList.get(paperId).score;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return score;
	}

	// 检测其他设备做题情况
	private void checkOtherDo() {
		// Checks whether another device has newer answer records and offers to pull them; it runs
		// only when this device has synced before and the bank counts as bought.
		try {
			final String friendId = SharedUtil.getFriendId(this);
			final OffLineDBHelper helper = OffLineDBHelper.getNewInstance(this,
					questionId, friendId);
			// The largest paper ugid stored locally marks the newest record this device has seen;
			// the helper is closed straight after reading it.
			final String ugid = helper.getMaxPaperUgid(questionId);
			helper.close();
			// An empty ugid means no cloud sync has ever been applied locally, so there is nothing
			// to compare against.
			boolean noSync = TextUtils.isEmpty(ugid);
			if (noSync) // 从未同步过，不提示
				return;
			// Reads the flag written by initData; anything other than "1" skips the check.
			String isBuy = SharedUtil.getLocalJson(this, "isTkBuy_" + questionId + "_" + friendId);
			if(!"1".equals(isBuy)) //未购买题库，不进行检测
				return;

			Map<String, String> params = new HashMap<String, String>();
			params.put("method", "GetFlag");
			params.put("userID", friendId);
			params.put("questionPlanID", questionId);
			// The GetFlag call returns the server's newest ugid and last answer time for this user
			// and bank.
			PostResquest request = new PostResquest(params,
					Request.Method.POST, NetUtil.URL_TK_Record,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								String jsonStr = NetUtil.JSONTokener(response);
								String newUgid = ParserJson
										.getMaxPaperUgid(jsonStr);
								// Ugids are compared as strings: a server value ordered after the
								// local one counts as newer, and confirming the dialog runs the
								// same path as the manual sync menu item.
								if (!TextUtils.isEmpty(newUgid)
										&& newUgid.compareTo(ugid) > 0) { // 新的做题记录
									long lastDoTime = ParserJson.getLastDoTime(jsonStr);
									String timeStr = TimeUtil.getStringTimeToNow(lastDoTime);
									DialogUtil.showAlertWithCallback(
											BasePaperListActivity.this,
											"温馨提示",
											"检测到" + timeStr + "在其他设备上的做题记录，是否自动同步到本机？",
											"同步", "取消", new ClickCallback() {
														@Override
														public void rightClick() {
															onSyncRecordClick();
														}
														@Override
														public void leftClick() {

														}
													});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, null);
			SCApplication.mQueue.add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Subclasses load their chapter or paper tree into dataList and bind it to exListView here; it
	 * runs after initView, so the views already exist.
	 */
	protected abstract void requestData();

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (exListView == null || dataList == null)
				return;
			// Collapsing and re-expanding each group redraws its children, so progress changed on
			// another screen shows on return; it stays silent until the list and data exist.
			for (int i = 0; i < dataList.size(); i++) {
				exListView.collapseGroup(i);
				exListView.expandGroup(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hands the bank ID to Utils.checkAndUpdateTk after the activity has been torn down.
		Utils.checkAndUpdateTk(this, questionId);
	}

	// 第一次进入题库初始化收藏错题
	private void initCollectAndError() {
		// Runs once per bank and user: the flag is written only on success, so a failed init is
		// tried again on the next visit, but the chain always moves on to
		// INIT_COLLECT_ERROR_FINISH.
		ITask initCollectAndErrorTask = new ITask() {

			@Override
			public void execute() {
				try {
					String friendId = SharedUtil.getFriendId(BasePaperListActivity.this);
					OffLineDBHelper offlineDB = OffLineDBHelper.getNewInstance(BasePaperListActivity.this, questionId, friendId);
					boolean isSuccess = offlineDB.initCollectAndError(questionId, friendId);
					if (isSuccess) {
						SharedUtil.setLocalJson(BasePaperListActivity.this, "isInitCollectAndError_" + questionId + "_" + friendId, "yes"); // 标志该题库已初始化
					}
					handler.sendEmptyMessage(INIT_COLLECT_ERROR_FINISH);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onTaskNumChanged(int taskNum) {
			}
		};
		TaskManagerFactory.createTKSyncTaskManager().addTask(
				initCollectAndErrorTask);
	}

	/**
	 * Second step of the chain: moves an older shared offline database into the per-user folder if
	 * needed, runs the one-time done-count setup, then posts CHECK_OLD_DATA_EXSIST.
	 */
	private void checkOldData() {
		ITask checkOldDataTask = new ITask() {
			@Override
			public void execute() {
				try {
					String friendId = SharedUtil.getFriendId(BasePaperListActivity.this);
					// The per-user database lives under download path/u_<friendId>/<questionId>;
					// the folder is created so the copy below has a target.
					String userPath = StorageUtil.getDownloadPath(BasePaperListActivity.this) + "/u_" + friendId + "/" + questionId;
					File fDir = new File(userPath);
					if (!fDir.exists())
						fDir.mkdirs();
					File fFlag = new File(userPath,"offlinetiku.db");
					boolean flag = fFlag.exists();
					// When the per-user database is missing, the cloud sync date is reset to 0
					// afterwards whether or not anything was copied, so INIT_COLLECT_ERROR_FINISH
					// calls syncRecord(0) and pulls the full record history.
					if (!flag) {
						// 不存在用户对应的离线题库数据库文件，1.检测旧版数据是否存在，2.从旧版中取出数据
						String oldPath = StorageUtil.getDownloadPath( BasePaperListActivity.this)+ "/" + questionId;
						File oldFile = new File(oldPath,"offlinetiku.db");
						if (oldFile.exists()) {// 旧版数据存在,检查是否有做题记录
							OffLineDBHelper oldHelper = OffLineDBHelper.getInstance(BasePaperListActivity.this,questionId);
							ArrayList<PaperBean> paperList_done = oldHelper.getDonePaper(questionId);
							ArrayList<?> collectList = oldHelper.getNewCollectPapers(friendId, questionId);
							ArrayList<?> errorList = oldHelper.getNewErrorPapers(friendId, questionId);
							oldHelper.close();
							// The old database is copied only when it holds done papers,
							// collections or errors; an empty one is left in place.
							if ((paperList_done != null && paperList_done.size() > 0) || 
									((collectList != null && collectList.size() > 0) || (errorList != null && errorList.size() > 0))) { //旧版数据存在做题记录，迁移到新版数据库
								// The old file is renamed to .bak only after a successful copy, so
								// it is not picked up again on the next visit; the cached helper
								// for this user and bank is then reset so later opens see the new
								// file.
								boolean result = ToolsUtil.copyFile(oldPath + "/offlinetiku.db", userPath + "/offlinetiku.db");
								if (result) {
									boolean isSucess = oldFile.renameTo(new File(oldPath, "offlinetiku.db.bak"));
									if (isSucess) {
										// 旧版数据库已重命名,重置离线题库数据库连接
										OffLineDBHelper.reset(friendId + "_" + questionId, null);
										Logger.e(getClass().getSimpleName(),"transferOldData: 迁移做题记录[旧版]数据库成功！！！");
									}
								}
							}
						}
						// 重置标志
						SharedUtil.setTkSynchroDate(BasePaperListActivity.this, friendId + "_" + questionId, 0);// 设置远端同步日期
					}
					//检测是否初始化多余做题过程数据
					checkPaperDone(BasePaperListActivity.this, questionId, friendId);
					//通知查询旧版本遗留数据
					handler.sendEmptyMessage(CHECK_OLD_DATA_EXSIST);
				} catch (Exception e) {
					// An exception here stops the step before its completion message is posted.
					e.printStackTrace();
				}
			}

			@Override
			public void onTaskNumChanged(int taskNum) {
			}
		};
		TaskManagerFactory.createTKSyncTaskManager().addTask(checkOldDataTask);
	}

	/**
	 * 初始化之前版本累积下来的多余做题过程数据
	 */
	private void checkPaperDone(Context context, String questionID,
			String friendID) {
		// One-time setup per bank and user, keyed by isInitPaperDone_: it seeds the done counts
		// that the list shows for normal, remember and exam papers.
		try {
			String isInit = SharedUtil.getLocalJson(context, "isInitPaperDone_" + questionID + "_" + friendID);
			if (TextUtils.isEmpty(isInit)) {
				//在指定的的题库内的数据
				OffLineDBHelper helper = OffLineDBHelper.getNewInstance(context,questionID, friendID);
				// Each paper with done records in the offline database gets its done count stored
				// under the normal type, which is an empty string.
				ArrayList<PaperBean> paperListUser = helper.getDonePaper(questionID);// 存在多余做题记录的试卷
				for (PaperBean paperBean : paperListUser) {
					int doneCount = helper.getPaperDone(questionID,paperBean.getPaperID());
					SharedUtil.setPaperDone(context, questionID,paperBean.getPaperID(), doneCount, "");
				}
				helper.close();
				//记背
				String rKey = SharedUtil.remenberList + friendID + "_"+ questionID;
				// The remember list comes from stored JSON; each listed paper gets its previous
				// remember count plus one, so a paper with no record yet becomes 1.
				String rJson = SharedUtil.getLocalJson(context, rKey);
				if (!TextUtils.isEmpty(rJson)) {
					ArrayList<PaperBean> paperListRemenber = ParserJson.getRemenberList(rJson);
					for (PaperBean paperBean : paperListRemenber) {
						int doneCount = SharedUtil.getPaperRecord(context, questionID, paperBean.getPaperID(), "remember") + 1;
						SharedUtil.setPaperDone(context, questionID,paperBean.getPaperID(), doneCount, "remember");
					}
				}
				//考试
				String eKey = SharedUtil.examList + friendID + "_"+ questionID;
				String eJson = SharedUtil.getLocalJson(context, eKey);
				if(!TextUtils.isEmpty(eJson)){
				    ArrayList<PaperBean> paperListExam = ParserJson.getExamList(context, eJson);
					for (PaperBean paperBean : paperListExam) {
						// Exam papers with no stored answer JSON are skipped and keep whatever
						// count they had.
						String paperJson = SharedUtil.getLocalJson(context, SharedUtil.examJson + friendID + "_"+ questionID + "_" + paperBean.getPaperID());
						if (TextUtils.isEmpty(paperJson))
							continue;
						ArrayList<PaperNodeQuestionBean> doneQuestions = ParserJson.getExamPaper(paperJson);
						// States "1" and "3" are the answered states (answered unmarked, answered
						// marked), so for states 0,1,2,3,3 the count is 3.
						int doneCount = 0;
						for (PaperNodeQuestionBean question : doneQuestions) {
							if ("1".equals(question.getState())
									|| "3".equals(question.getState()))
								doneCount++;
						}
						SharedUtil.setPaperDone(context, questionID,paperBean.getPaperID(), doneCount, "exam");
					}
				}
				//标记为已初始化
				SharedUtil.setLocalJson(context, "isInitPaperDone_" + questionID
						+ "_" + friendID, "1");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 迁移在线做题记录数据库中的旧数据到离线数据库
	protected void transferOldData() {
		// First step of the chain: moves records from the old online database into the offline
		// one, then posts TRANSFER_OLD_DATA_FINISH, also straight away when there is no file or no
		// paper for this bank.
		TaskManagerFactory.createTKSyncTaskManager().addTask(
				new ITask() {

					@Override
					public void execute() {
						try {
							String onlinePath = FilePathUtils
									.getDefaultDataBasePath(BasePaperListActivity.this) +"/noload/onlinetiku.db";
							File file = new File(onlinePath);
							if (!file.exists()) {
								handler.sendEmptyMessage(TRANSFER_OLD_DATA_FINISH);
								return;
							}
							OnLineDBHelper onlineDB = OnLineDBHelper
									.getInstance(BasePaperListActivity.this);
							ArrayList<PaperBean> paperList = onlineDB
									.getPaperList(questionId);
							if (paperList == null || paperList.size() == 0) {
								handler.sendEmptyMessage(TRANSFER_OLD_DATA_FINISH);
								return;
							}
							// 获取新表连接
							OffLineDBHelper offlineDB = OffLineDBHelper
									.getInstance(BasePaperListActivity.this,
											questionId);

							// Each paper's consume time and submit time come from its stored start
							// and end strings, and its questions are written to the offline
							// database.
							for (int i = 0; i < paperList.size(); i++) {
								PaperBean paper = paperList.get(i);
								String startTimeStr = paper.getStartTime();// yyyy/MM/dd
																			// HH:mm:ss
								String endTimeStr = paper.getEndTime();// yyyy/MM/dd
																		// HH:mm:ss
								long consumeTime = 0;
								// Defaults to now when the paper has no start time.
								long submitTime = System.currentTimeMillis();
								// Both strings are needed for a duration: a start of 10:00:00 and
								// an end of 10:25:00 on the same day give consumeTime 1,500,000
								// ms; with either missing it stays 0.
								if (!TextUtils.isEmpty(startTimeStr) && !TextUtils.isEmpty(endTimeStr)) {
									// 转时间戳
									long startT = TimeUtil.stringToDate(startTimeStr, "yyyy/MM/dd HH:mm:ss");
									long endT = TimeUtil.stringToDate(endTimeStr, "yyyy/MM/dd HH:mm:ss");
									consumeTime = endT - startT;
								}
								if (!TextUtils.isEmpty(startTimeStr)) {
									// 转时间戳
									submitTime = TimeUtil.stringToDate(startTimeStr, "yyyy/MM/dd HH:mm:ss");
								}
								paper.setConsumeTime(consumeTime);
								offlineDB.updatePaperInfo(paper); // 更新试卷(消耗时间)
								ArrayList<PaperNodeQuestionBean> questionList = onlineDB.getQuestionRecord(questionId, paper.getPaperID());
								for (PaperNodeQuestionBean question : questionList) {
									// Each migrated question is also written with the true flag to
									// updateQuestionRecord.
									question.setIsSubmitRec("1"); // 保留同步标志，防止上传
									offlineDB.updateQuestionRecord(question,true); // 更新试题记录
								}
								// Only papers that brought at least one question are queued for
								// upload, keyed by the first question's ID; the queue is what
								// submitRecord later reads through Preferences.
								if (questionList.size() > 0)
								Preferences.setSubmitPaper(
										BasePaperListActivity.this, null,
										questionId, paper.getPaperID(),
										questionList.get(0).getQuestionID(),
										consumeTime, submitTime); // 标志提交队列
							}
							offlineDB.close(); // 关闭连接
							// This bank's rows are removed from the shared online database; the
							// file itself is deleted only once no bank has rows left in it.
							onlineDB.deleteTKInfo(questionId);// 删除在线做题记录
							if (onlineDB.getCount() == 0) { // 检测是否全部删除
								if (file.delete()) { // 如果文件为空，删除文件
									Logger.d(getClass().getSimpleName(),"transferOldData: " + "删除做题记录[在线]数据库成功！！！");
								}
							}
							onlineDB.close();
							handler.sendEmptyMessage(TRANSFER_OLD_DATA_FINISH);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onTaskNumChanged(int taskNum) {

					}
				});
	}

	/**
	 * 初始化基础数据
	 */
	@SuppressLint("HandlerLeak")
	protected void initData() {
		try {
			// A missing "bundle" extra makes the reads below throw into the catch, leaving the
			// fields null.
			bundle = getIntent().getBundleExtra("bundle");
			questionName = bundle.getString("questionName");
			questionId = bundle.getString("questionID");
			pic = bundle.getString("pic");
			String isBuy = bundle.getString("isBuy");
			questionCount = bundle.getString("questionCount");
			questionCharge = bundle.getString("questionCharge");
			bundle.putString("MenuManageButtonID", "");// 清空章节管理按钮ID
			String friendId = SharedUtil.getFriendId(this);
			// 在购买情况下，判断是否过期
			if ("1".equals(isBuy)) {
				// A bought bank whose stored expiry flag is 1 is treated as not bought before the
				// other checks run.
				int tkExpired = SharedUtil.getTkExpired(BasePaperListActivity.this, friendId, questionId);
				if (tkExpired == 1) //表示到期了
					isBuy = "0";
			}
			//首先判断是否已购买该产品，然后判断题库是否收费，是否可借阅
			if ("1".equals(SharedUtil.getQTProductIsBuy(this, questionId, friendId)) || //已购买
					Double.parseDouble(questionCharge) == 0 || //免费
					SharedUtil.getBorrow(this, questionId, "3").equals("1")) { //免费借阅
				// An own purchase, a price of 0 or a free borrow flag of "1" each make the bank
				// usable; parseDouble throws on a null or non-numeric charge, and the catch then
				// ends initData before the flag is stored.
				isBuy = "1";
			} else { //付费不可用
				// A VIP-free bank is usable, but when the device is offline and isBuy is exactly
				// "0" the screen shows a toast and closes instead.
				if (SharedUtil.isVipFreeTk(this, questionId)) { //VIP免费，需联网验证
					if (!HttpUtil.checkNet(this) && "0".equals(isBuy)) { //无网络无法使用
						DialogUtil.showToast(this,ToolsUtil.getYearVipName(this)+"需联网免费使用！");
						this.finish();
						return;
					}
					isBuy = "1";
				}
			}
			// The gated entry points read this per-user flag; "1" opens them, anything else shows
			// the not-bought dialog.
			SharedUtil.setLocalJson(this, "isTkBuy_" + questionId + "_"+ friendId, isBuy);
			//广告条
			if (!"1".equals(isBuy)) {
				// Banks that are not usable show the ad strip; the callback passes itself back so
				// the ad check can run again each time it fires.
				ToolsUtil.checkReadAds(BasePaperListActivity.this,findViewById(R.id.adsView), 3, questionId,new Runnable() {
							@Override
							public void run() {
								ToolsUtil.checkReadAds(BasePaperListActivity.this,findViewById(R.id.adsView), 3,questionId, this,"APPTkReader");
							}
						}, "APPTkReader");
			}
			//判断是否传入qtInfo
			Serializable qtBean = getIntent().getSerializableExtra("qtInfo");
			// A "qtInfo" extra is stored in global Constants together with this bank's ID; without
			// it both are cleared so an earlier screen's value does not linger.
			if(qtBean == null){ //没有
				Constants.qtId = "";
				Constants.qtBean = null;
			}else{
				Constants.qtId = questionId;
				Constants.qtBean = (BookBean)qtBean;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void initView() {
		//首次打开题库引导
		if (SharedUtil.getNavigateStatus(this,"isTkFirstRead")) {
			// The first-read guide is laid over the whole root view, which must be a
			// RelativeLayout.
			navigate = new NavigateView(this);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			RelativeLayout rootView = (RelativeLayout) findViewById(R.id.root_view);
			rootView.addView(navigate.getLayout(),lp);
			navigate.showFirstTkRead();
		}

		// The mask appears while the overflow popup is open; tapping it goes through
		// onBackPressed.
		view_mask = findViewById(R.id.view_mask);
		view_mask.setOnClickListener(this);
		
		ImageView back = (ImageView) findViewById(R.id.iv_top_left);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		titleTv = (TextView) findViewById(R.id.top_title);
		titleTv.setText(questionName);
		titleTv.setVisibility(View.VISIBLE);

		moreBtn = (ImageView) findViewById(R.id.iv_top_right);
		moreBtn.setVisibility(View.VISIBLE);
		moreBtn.setImageResource(R.drawable.ic_more);
		moreBtn.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 5));
		moreBtn.setOnClickListener(this);
		findViewById(R.id.bottomView).setVisibility(View.VISIBLE);

		// The footer and header are added before any adapter is set; the header carries the
		// history, error, collection, search and chapter shortcuts bound below.
		exListView = (ExpandableListView) findViewById(R.id.exListView);
		View footer = LayoutInflater.from(this).inflate(R.layout.item_tool_end,null);
		exListView.addFooterView(footer);
		
		View header = LayoutInflater.from(this).inflate(R.layout.layout_dotiku_header, null);
		header.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,ListView.LayoutParams.WRAP_CONTENT));
		exListView.addHeaderView(header);
		// 答题记录
		findViewById(R.id.tv_tk_history).setOnClickListener(	new OnClickListener() {
					@Override
					public void onClick(View v) {
						openHistoryActivity();
					}
				});
		// 错题重做
		findViewById(R.id.tv_tk_error).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						openErrorReworkActivity();
					}
				});
		// 我的收藏
		findViewById(R.id.tv_tk_collect).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						openCollectActivity();
					}
				});
		// 题库搜索
		findViewById(R.id.tv_tk_search).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						openSearchClick();
					}
				});
		// 章节管理
		findViewById(R.id.tv_tk_intensive).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						openIntensive();
					}
				});
		// The default group arrow and dividers are removed so rows draw their own; group and child
		// clicks go to the subclass overrides.
		exListView.setGroupIndicator(null);
		exListView.setOnGroupClickListener(this);
		exListView.setOnChildClickListener(this);
		exListView.setDivider(null);
		// Tapping outside does not dismiss the dialog; a handler message with what == 0 closes it.
		pd = new MyProgressDialog(BasePaperListActivity.this);
		pd.setCanceledOnTouchOutside(false);

		// 同步相关

		tk_ll_loading = findViewById(R.id.tk_ll_loading);
		iv_synchro_loading = (ImageView) findViewById(R.id.iv_synchro_loading);

		// The sync spinner animation starts once here and keeps running; showSynchro and
		// hideSynchro only change the bar's height.
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.font_loading_progressbar_anim);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		iv_synchro_loading.startAnimation(operatingAnim);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
	}

	/**
	 * Shows the sync bar by setting its height to 50 dp and updates its text; it posts to the UI
	 * thread because sync tasks call it from task-manager code.
	 */
	private void showSynchro(final String alert) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LayoutParams lp = tk_ll_loading.getLayoutParams();
				lp.height = DensityUtil.dip2px(BasePaperListActivity.this, 50);
				tk_ll_loading.setLayoutParams(lp);
				tv_msg.setText(alert);
			}
		});
	}

	/**
	 * Hides the sync bar by setting its height to 0 rather than changing visibility.
	 */
	private void hideSynchro() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LayoutParams lp = tk_ll_loading.getLayoutParams();
				lp.height = 0;
				tk_ll_loading.setLayoutParams(lp);
			}
		});
	}

	/**
	 * Flattens the group tree into returnList in pre-order and skips any node with a negative deep
	 * together with its subtree.
	 */
	protected List<PaperListGroupBean> platTree(
			List<PaperListGroupBean> paperListGroupList,
			List<PaperListGroupBean> returnList) {
		// The child list is read into a local before any reset, so recursion still walks the
		// original children even after the node's own list is emptied.
		for (PaperListGroupBean paperListGroupBean : paperListGroupList) {
			List<PaperListGroupBean> PaperListGroupBean_List = paperListGroupBean
					.getPaperListGroupList();
			if (paperListGroupBean.getDeep() >= 0) {
				if (PaperListGroupBean_List != null
						&& PaperListGroupBean_List.size() > 0) {
					for (PaperListGroupBean sub : PaperListGroupBean_List) {
						// A node is given an empty child list when any child has children of its
						// own. For A holding B holding C, the result is A, B, C, where A has no
						// children and B keeps C.
						if (sub.getPaperListGroupList() != null
								&& sub.getPaperListGroupList().size() > 0)
							paperListGroupBean
									.setPaperListGroupList(new ArrayList<PaperListGroupBean>());
					}
				}
				returnList.add(paperListGroupBean);
				if (PaperListGroupBean_List != null
						&& PaperListGroupBean_List.size() > 0) {
					platTree(PaperListGroupBean_List, returnList);
				}
			}
		}
		return returnList;
	}

	/**
	 * Back may stay open when showAppraised returns true; the more button needs popMenu; the mask
	 * behaves like the system back key.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_left:
			if (ToolsUtil.showAppraised(this, startTime))
				break;

			finish();
			break;
		case R.id.iv_top_right:
			if (popMenu == null || popMenu.size() < 0)
				return;
			showMorePopupwindow(moreBtn, tiku_do_top);
			view_mask.setVisibility(View.VISIBLE);
			break;
		case R.id.view_mask:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (navigate != null && navigate.isShow()) {
			navigate.dismiss();
			return;
		}

		if (ToolsUtil.showAppraised(this, startTime))
			return;
		
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request codes 155 and 156 the activity finishes; 155 also puts background_toast back
		// to its value on entry and thanks the user on RESULT_OK.
		if(requestCode == 155 || requestCode == 156) {
			try {
				if(requestCode == 155) {
					SharedUtil.setLocalJson(this, "background_toast", isBgToast ? "" : "1");
					if(resultCode == Activity.RESULT_OK) {
						DialogUtil.showToast(this, "感谢您的支持，您的认可就是我们最大的动力！");
					}
				}
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the popup once and reuses it; each call refreshes the background and dismiss listener
	 * and shows it below the more button.
	 */
	public void showMorePopupwindow(View view, View topView) {
		try {
			if (morePopupwindow == null) {
				
				morePopView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwindow_do_more1, null);
				// 创建一个PopuWidow对象
				morePopupwindow = new PopupWindow(morePopView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
				morePopupwindow.setFocusable(true);
				
				morePopView.findViewById(R.id.view_top_line).setVisibility(View.GONE);
				
				LinearLayout layout = (LinearLayout) morePopView.findViewById(R.id.ll_popupWin);
				ViewGroup.LayoutParams lp = layout.getLayoutParams();
				lp.width = DensityUtil.dip2px(BasePaperListActivity.this, 150);
				layout.setLayoutParams(lp);
				layout.setPadding(0, DensityUtil.dip2px(BasePaperListActivity.this, 4), 0, DensityUtil.dip2px(BasePaperListActivity.this, 4));
				
				GradientDrawable bg = new GradientDrawable();
				bg.setCornerRadius(DensityUtil.dip2px(BasePaperListActivity.this, 4));
				bg.setColor(Color.WHITE);
				layout.setBackgroundDrawable(bg);
				
				popListView = (ListView) morePopView.findViewById(R.id.popListView);
				popListView.setDividerHeight(DensityUtil.dip2px(BasePaperListActivity.this, 0.5f));
				popListView.setCacheColorHint(0);

				// The adapter is set only if popMenu has entries when the popup is first built.
				if (popAdapter == null && popMenu != null && popMenu.size() > 0) {
					popAdapter = new PopupWindownListAdapterTk(BasePaperListActivity.this, popMenu);
					popListView.setAdapter(popAdapter);
				}
				popListView.setOnItemClickListener(this);
			}

			// 设置弹框的背景
			morePopupwindow.setBackgroundDrawable(new BitmapDrawable());
			// An outside tap dismisses the popup with the background drawable set above, and the
			// dismiss listener hides the mask again.
			morePopupwindow.setOutsideTouchable(true);// 设置点击取更多之外时取消显示
			morePopupwindow.setOnDismissListener(new OnDismissListener() {
				public void onDismiss() {
					view_mask.setVisibility(View.GONE);
				}
			});

			// 获取要在其上方或下方显示弹出窗口的视图的位置
			int[] fromLoacation = new int[2];
			// The vertical offset is the more button's screen Y minus the top bar's screen Y, so
			// the popup's position depends on where the button sits inside the bar.
			topView.getLocationOnScreen(fromLoacation);
			// 得到控件的坐标
			int location[] = new int[2];
			view.getLocationOnScreen(location);

			morePopupwindow.showAsDropDown(view, 20, location[1]-fromLoacation[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches the tapped entry by its display name, so menu names must match these strings
	 * exactly; unmatched names only close the popup.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (popMenu == null) {
			return;
		}
		String des = popMenu.get(position).getName();
		if (des.equals("错题重做"))
			openErrorReworkActivity();
		else if (des.equals("我的收藏"))
			openCollectActivity();

		else if (des.equals("做题记录"))
			openHistoryActivity();

		else if (des.equals("在线直播"))
			openLivingActivity();
		else if (des.equals("同步记录"))
			onSyncRecordClick();
		else if (des.equals("试题搜索"))
			openSearchClick();
		else if(des.equals("做题历史"))
			openTkHistory();
		// Closes the popup after any handled or unhandled entry.
		morePopupwindow.dismiss();
	}

	/** 打开在线直播 */
	protected void openLivingActivity() {
		// livingUtils is not assigned in this class, so a subclass must set it before the live
		// entry can be tapped.
		if(livingUtils.callLiving())
			livingUtils.OpenLiving();
	}

	/**
	 * Opens the web answer history page for this bank; tourist logins and offline devices stop
	 * before the page opens.
	 */
	private void openTkHistory(){
		if(ToolsUtil.isTouristLogin(this, null, 0))//用户是否已登录判断
			return;
		if (!HttpUtil.checkNet(this)) { // 打开失败，无网络
			DialogUtil.showToast(this, this.getResources().getString(R.string.net_need));
			return;
		}
		Intent intent = new Intent(this,BookWebActivity.class);
		intent.putExtra("url", URL.BaseInterface_WX + "/studyrecord/tkstudyrecord.html?id="+this.questionId);
		intent.putExtra("title", "做题历史");
		intent.putExtra("LEFT_TITLE", "返回");
		intent.putExtra("forbidShare", true);
		this.startActivity(intent);
	}

	/** 试题搜索 */
	protected void openSearchClick() {
		// 判断是否需要购买
		String friendId = SharedUtil.getFriendId(this);
		// Same purchase gate as the other entry points; the dialog is kept in the field so its
		// button can dismiss it.
		String isBuy = SharedUtil.getLocalJson(this, "isTkBuy_" + questionId
				+ "_" + friendId);
		if (!"1".equals(isBuy)) {
			dialog = DialogUtil.showAlert(BasePaperListActivity.this, "",
					"您还未购买，无权限查看", "确定", "", new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					}, null);
			return;
		}

		// The original intent bundle is passed on, so the search screen sees the same bank extras.
		Intent intent = new Intent(this, QuestionSearchActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/** 章节管理 */
	protected void openIntensive() {
		// 判断是否需要购买
		String friendId = SharedUtil.getFriendId(this);
		String isBuy = SharedUtil.getLocalJson(this, "isTkBuy_" + questionId
				+ "_" + friendId);
		if (!"1".equals(isBuy)) {
			dialog = DialogUtil.showAlert(BasePaperListActivity.this, "",
					"您还未购买，无权限查看", "确定", "", new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					}, null);
			return;
		}

		// Opens chapter management with the same bundle, after the same purchase gate.
		Intent intent = new Intent(this, IntensiveActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/** 同步做题记录 */
	protected void onSyncRecordClick() {
		// The manual sync: after the purchase gate it shows the bar and, 1.5 s later, pulls from
		// the stored sync date; a stored date of 0 or less only hides the bar again.
		try {
			// 判断是否需要购买
			String friendId = SharedUtil.getFriendId(this);
			String isBuy = SharedUtil.getLocalJson(this, "isTkBuy_"+ questionId + "_"+ friendId);
			if (!"1".equals(isBuy)) {
				dialog = DialogUtil.showAlert(BasePaperListActivity.this, "","您还未购买，无权限查看", "确定", "", new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				}, null);
				return;
			}
			showSynchro("正在从云端获取做题记录");
			// 同步做题记录
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// A positive date runs the whole chain from the pull step; a zero or negative
					// date here starts nothing.
					long syncDate = SharedUtil.getTkSynchroDate(BasePaperListActivity.this,SharedUtil.getFriendId(BasePaperListActivity.this)+ "_" + questionId);
					if (syncDate > 0) // 已同步过
						syncRecord(syncDate);
					else
						hideSynchro();
				}
			}, 1500);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void openHistoryActivity() {
		// 判断是否需要购买
		String friendId = SharedUtil.getFriendId(this);
		String isBuy = SharedUtil.getLocalJson(this,
				"isTkBuy_" + questionId + "_" + friendId);
		if (!"1".equals(isBuy)) {
			dialog = DialogUtil.showAlert(BasePaperListActivity.this, "",
					"您还未购买，无权限查看", "确定", "", new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					}, null);
			return;
		}
		// Sets the shared chapter item to "5" before opening history for a result with request
		// code 43.
		Constants.offLineChapterItem = "5";
		Intent intent = new Intent(this, NewHistoryActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 43);
	}

	protected void openCollectActivity() {
		// 判断是否需要购买
		String friendId = SharedUtil.getFriendId(this);
		String isBuy = SharedUtil.getLocalJson(this,
				"isTkBuy_" + questionId + "_" + friendId);
		if (!"1".equals(isBuy)) {
			dialog = DialogUtil.showAlert(BasePaperListActivity.this, "",
					"您还未购买，无权限查看", "确定", "", new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					}, null);
			return;
		}
		Constants.offLineChapterItem = "4";
		Intent intent = new Intent(this, CollectNewActivity.class);
		intent.putExtras(bundle);
		// Passes the current chapter tree, so the collection screen shows the same groups.
		intent.putExtra("chapList", (Serializable) dataList);
		startActivity(intent);

	}

	protected void openErrorReworkActivity() {
		// 判断是否需要购买
		String friendId = SharedUtil.getFriendId(this);
		String isBuy = SharedUtil.getLocalJson(this,
				"isTkBuy_" + questionId + "_" + friendId);
		if (!"1".equals(isBuy)) {
			dialog = DialogUtil.showAlert(BasePaperListActivity.this, "",
					"您还未购买，无权限查看", "确定", "", new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					}, null);
			return;
		}
		// Sets the shared chapter item to "3" and passes the chapter tree the same way as the
		// collection screen.
		Constants.offLineChapterItem = "3";
		Intent intent = new Intent(this, ErrorRedoNewActivity.class);
		intent.putExtras(bundle);
		intent.putExtra("chapList", (Serializable) dataList);
		startActivity(intent);

	}

	/**
	 * Called from parseAllJson for each synced paper that names a latest question, so the subclass
	 * can remember where the user stopped.
	 */
	protected abstract void setLastQuestionIndex(String questionID,
			String paperId);

	/**
	 * Start of the collection upload step: an empty queue posts SUBMIT_COLLECT_FINISH at once,
	 * otherwise papers are sent one by one from index 0.
	 */
	private void submitCollections() {
		try {
			final String friendId = SharedUtil
					.getFriendId(BasePaperListActivity.this);
			ArrayList<String> submitPapers = Preferences
					.getCollectionSubmitPapers(BasePaperListActivity.this,
							friendId, questionId);
			if (submitPapers == null || submitPapers.size() == 0) {
				handler.sendEmptyMessage(SUBMIT_COLLECT_FINISH);
				return;
			}
			submitSinglePaperCollections(friendId, submitPapers, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads the collections of one queued paper, then schedules the next index from the request
	 * callback.
	 */
	private void submitSinglePaperCollections(final String friendId,
			final ArrayList<String> submitPapers, final int index) {
		ITask submitSingleTask = new ITask() {

			@Override
			public void execute() {
				try {
					// With 2 papers, index 0 shows "1/2", index 1 shows "2/2", and index 2 ends
					// the step.
					if (index + 1 > submitPapers.size()) {
						handler.sendEmptyMessage(SUBMIT_COLLECT_FINISH);
						return;
					}
					// The 3 s pause before each request runs inside the task-manager task.
					showSynchro("正在上传试题收藏到云端(" + (index + 1) + "/" + submitPapers.size()+ ")");
					// 开始请求
					Thread.sleep(3 * 1000);
					String paperId = submitPapers.get(index);
					RequestCallBack callBack = new RequestCallBack() {

						// Success and failure both move on, so one failing paper does not stop the
						// rest of the queue.
						@Override
						public void onFinish(String response, String flag) {
							// 继续下一个paper
							submitSinglePaperCollections(friendId,
									submitPapers, index + 1);
						}

						@Override
						public void onError(String error, String flag) {
							submitSinglePaperCollections(friendId,
									submitPapers, index + 1);
						}
					};
					RequestUtil.submitCollect(BasePaperListActivity.this,
							friendId, questionId, paperId, callBack);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onTaskNumChanged(int taskNum) {
			}
		};
		// Each paper is a separate task on the sync task manager.
		TaskManagerFactory.createTKSyncTaskManager().addTask(submitSingleTask);

	}

	/**
	 * 提交错题
	 */
	private void submitError() {
		// Uploads local error changes: wrong answers are added as errors, and later right answers
		// remove them; SUBMIT_ERROR_FINISH is posted in finally, so the chain goes on even after
		// an exception.
		TaskManagerFactory.createTKSyncTaskManager().addTask(
				new ITask() {
					@Override
					public void execute() {
						String friendId = SharedUtil
								.getFriendId(BasePaperListActivity.this);
						OffLineDBHelper offlineDb = OffLineDBHelper
								.getNewInstance(BasePaperListActivity.this,
										questionId, friendId);
						try {
							ArrayList<PaperNodeQuestionBean> errorListSubmit = offlineDb
									.getSubmitError(friendId, questionId, null);
							ArrayList<PaperNodeQuestionBean> rightListSubmit = offlineDb
									.getSubmitRight(friendId, questionId, null);
							// One counter spans both lists: with 2 errors and 3 corrections the
							// bar shows 1/5 and 2/5, then 3/5 to 5/5.
							int size = errorListSubmit.size()
									+ rightListSubmit.size();
							for (int j = 0; j < errorListSubmit.size(); j++) {
								showSynchro("正在上传错题到云端("+ (j + 1) + "/" + size + ")");
								PaperNodeQuestionBean question = errorListSubmit
										.get(j);
								String isCollect = question.getIsCollect();
								// A wrong question is sent only when its isCollect value is "1".
								if ("1".equals(isCollect)) {
									RequestUtil.addError(BasePaperListActivity.this, friendId, question);
								}
								Thread.sleep(1 * 1000);
							}
							for (int j = 0; j < rightListSubmit.size(); j++) {
								showSynchro("正在上传错题到云端("+ (j + 1 + errorListSubmit.size()) + "/"+ size + ")");
								String collectId = rightListSubmit.get(j).getCollectUgID();
								// A correction is sent only when the question has a cloud record
								// ID other than empty or "-1".
								if (!TextUtils.isEmpty(collectId)&& !"-1".equals(collectId))
									RequestUtil.deleteError(BasePaperListActivity.this, friendId, rightListSubmit.get(j));
								Thread.sleep(1 * 1000);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (offlineDb != null)
								offlineDb.close();
							handler.sendEmptyMessage(SUBMIT_ERROR_FINISH);
						}
					}

					@Override
					public void onTaskNumChanged(int taskNum) {
					}
				});
	}

	/**
	 * 同步收藏
	 */
	private void syncCollections(final long startTime) {
		// Pulls collections changed since the last collection sync date; the handler passes that
		// date from SYNC_RECORD_FINISH.
		HashMap<String, String> params = new HashMap<String, String>();
		String startTimeStr = TimeUtil.dateToString(startTime);// yyyy/MM/dd
		// startTime is left out when the date gives an empty string, which asks for every
		// collection.
		if (!TextUtils.isEmpty(startTimeStr))
			params.put("startTime", startTimeStr);
		params.put("method", "GetAllbyQuePlanId");

		final String userId = SharedUtil.getFriendId(BasePaperListActivity.this);// UserID

		params.put("userID", userId);
		params.put("questionPlanID", questionId);// 题库产品ID
		// The token is the 32-character MD5 of the method name, user ID, bank ID and a fixed
		// suffix joined with underscores.
		String methodName = "GetAllbyQuePlanId_" + userId + "_" + questionId
				+ "_TOKEN_SALT";// 组装字符串
		String token = MD5Util.md5To32(methodName);// md5加密
		params.put("token", token);// 验证密钥
		PostResquest.LogURL("接口", URL.TKFavouritesHandle, params, "同步试题收藏");

		PostResquest request = new PostResquest(params, Request.Method.POST,
				URL.TKFavouritesHandle, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						final String jsonStr = NetUtil.JSONTokener(response);
						Logger.e("=========", jsonStr);
						// Parsing and database writes go to the data task manager instead of
						// running in the network callback.
						TaskManagerFactory
								.createDataTaskManager()
								.addTask(
										new ITask() {
											@Override
											public void execute() {
												parseCollectionsJson(userId,
														jsonStr);
											}
											@Override
											public void onTaskNumChanged(
													int taskNum) {
											}
										});
					}
				}, new com.android.volley.Response.ErrorListener() {
					// A failed request still posts SYNC_COLLECT_FINISH, so the chain goes on to
					// the error pull.
					public void onErrorResponse(
							com.android.volley.VolleyError error) {
						Logger.e("+++++++++", error.toString());
						handler.sendEmptyMessage(SYNC_COLLECT_FINISH);
					};
				});
		SCApplication.mQueue.add(request);
	}

	/**
	 * Turns the collection JSON into one PaperBean per paper with a single group of questions,
	 * writes each question with updateQuestionCollectNew, then stores the sync time and posts
	 * SYNC_COLLECT_FINISH.
	 */
	private void parseCollectionsJson(String userId, String jsonStr) {
		try {
			ArrayList<PaperBean> paperListOnLine = new ArrayList<PaperBean>();
			JSONObject jsonObject = new JSONObject(jsonStr);
			if (jsonObject.has("result")) {
				String result = jsonObject.getString("result");
				// A result other than "1" ends the step without changing the collection sync date.
				if (!"1".equals(result)) { // 返回的结果失败
					handler.sendEmptyMessage(SYNC_COLLECT_FINISH);
					return;
				}
				if (jsonObject.has("data")) {
					String data = jsonObject.getString("data");

					// An empty data or favouritesList still counts as a completed sync, so the
					// date is set to now.
					if (TextUtils.isEmpty(data)) { // 无收藏记录
						SharedUtil.setTkCollectSyncDate(BasePaperListActivity.this,userId + "_" + questionId,System.currentTimeMillis());// 设置本地同步日期
						handler.sendEmptyMessage(SYNC_COLLECT_FINISH);
						return;
					}
					JSONObject obj = new JSONObject(data);
					if (obj.has("favouritesList")) {
						if (TextUtils.isEmpty(obj.getString("favouritesList"))) { // 无收藏记录
							SharedUtil.setTkCollectSyncDate(BasePaperListActivity.this,userId + "_" + questionId,System.currentTimeMillis());// 设置本地同步日期
							handler.sendEmptyMessage(SYNC_COLLECT_FINISH);
							return;
						}
						JSONArray favArray = obj.getJSONArray("favouritesList");
						for (int i = 0; i < favArray.length(); i++) {
							JSONObject fav = favArray.getJSONObject(i);

							// Each paper has exactly one group node, which is why the write loop
							// reads getNodeList().get(0).
							PaperBean paper = new PaperBean();
							// 创建标准paper
							paper.setTiKuID(questionId);
							String paperID = "";
							if (fav.has("paperId")) {
								paperID = fav.getString("paperId");
								paper.setPaperID(paperID);
							}
							String paperName = "";
							if (fav.has("paperName")) {
								paperName = fav.getString("paperName");
								paper.setPaperName(paperName);
							}
							// 分组
							if (fav.has("questionList")) {
								JSONArray questionArray = fav
										.getJSONArray("questionList");
								// 创建标准group
								List<PaperNodeBean> group = new ArrayList<PaperNodeBean>();
								paper.setNodeList(group);
								PaperNodeBean groupNode = new PaperNodeBean();
								group.add(groupNode);
								// 创建标准试题bean
								List<PaperNodeQuestionBean> paperList = new ArrayList<PaperNodeQuestionBean>();
								groupNode.setQuestionList(paperList);
								for (int j = 0; j < questionArray.length(); j++) {
									JSONObject question = questionArray.getJSONObject(j);
									// 创建标准试题bean
									PaperNodeQuestionBean paperNodeQuestionBean = new PaperNodeQuestionBean();
									paperNodeQuestionBean.setPaperID(paperID);
									paperNodeQuestionBean.setPaperName(paperName);
									paperNodeQuestionBean.setTiKuID(questionId);
									paperNodeQuestionBean.setIsCollect("1");// 设为收藏
									if (question.has("questionId")) {
										paperNodeQuestionBean.setQuestionID(question.getString("questionId"));// 试题id
									}
									if (question.has("fId")) {
										paperNodeQuestionBean.setCollectUgID(question.getString("fId"));
									}
									if (question.has("addDate")) {
										paperNodeQuestionBean.setCollectTime(question.getString("addDate"));
									}
									paperList.add(paperNodeQuestionBean);
								}
							}
							paperListOnLine.add(paper);
						}
					}
				}
			}
			// A response with no "result" key leaves the list empty, and the sync date is still
			// set to now.
			int size = paperListOnLine.size();
			// 获取新表连接
			OffLineDBHelper offlineDB = OffLineDBHelper.getNewInstance(
					BasePaperListActivity.this, questionId, userId);
			for (int i = 0; i < size; i++) {
				PaperBean paper = paperListOnLine.get(i);
				showSynchro("正在从云端获取收藏记录("+ (i + 1) + "/" + size + ")");
				List<PaperNodeQuestionBean> questionList = paper.getNodeList().get(0).getQuestionList();
				for (int j = 0; j < questionList.size(); j++) {
					PaperNodeQuestionBean question = questionList.get(j);
					offlineDB.updateQuestionCollectNew(question, userId);
				}
			}

			// The date is set only after every question is written.
			SharedUtil.setTkCollectSyncDate(BasePaperListActivity.this,userId + "_" + questionId, System.currentTimeMillis());// 设置本地同步日期
			handler.sendEmptyMessage(SYNC_COLLECT_FINISH);// 同步备份收藏记录完成
			offlineDB.close();// 关闭连接
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 同步错题记录
	private void syncErrors() {

		// Pulls the full error list for this bank without a start date or token; the response is
		// parsed on the data task manager.
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("method", "List");

		final String userId = SharedUtil.getFriendId(BasePaperListActivity.this);// UserID
		params.put("userID", userId);// Userid
		params.put("questionPlanID", questionId);// 题库产品ID
		PostResquest.LogURL("接口", URL.TKQuestionError, params, "同步我的错题");
		PostResquest request = new PostResquest(params, Request.Method.POST,URL.TKQuestionError, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				final String jsonStr = NetUtil.JSONTokener(response);
				ITask syncErrorsTask = new ITask() {

					@Override
					public void execute() {
						OffLineDBHelper offlineDB = null;
						try {
							ArrayList<PaperBean> paperListOnLine = new ArrayList<PaperBean>();
							JSONObject jsonObject = new JSONObject(jsonStr);
							if (jsonObject.has("data")) {
								JSONObject data = jsonObject.getJSONObject("data");
								// Error entries use questionID, id and addTime, unlike the
								// collection fields, and each is mapped onto the same one-group
								// PaperBean layout.
								if (data != null && !TextUtils.isEmpty(data.toString())) {
									if (data.has("paperList")) {
										JSONArray paperArray = data.getJSONArray("paperList");
										for (int i = 0; i < paperArray.length(); i++) {
											JSONObject paper = paperArray.getJSONObject(i);
											PaperBean paperBean = new PaperBean();
											// 创建标准paper
											paperBean.setTiKuID(questionId);
											String paperID = "";
											if (paper.has("paperId")) {
												paperID = paper.getString("paperId");
												paperBean.setPaperID(paperID);
											}
											String paperName = "";
											if (paper.has("paperName")) {
												paperName = paper.getString("paperName");
												paperBean.setPaperName(paperName);
											}
											// 分组
											if (paper.has("questionList")) {
												JSONArray questionArray = paper.getJSONArray("questionList");
												// 创建标准group
												List<PaperNodeBean> group = new ArrayList<PaperNodeBean>();
												paperBean.setNodeList(group);
												PaperNodeBean groupNode = new PaperNodeBean();
												group.add(groupNode);
												// 创建标准试题bean
												List<PaperNodeQuestionBean> questionList = new ArrayList<PaperNodeQuestionBean>();
												groupNode.setQuestionList(questionList);
												for (int j = 0; j < questionArray.length(); j++) {
													JSONObject question = questionArray.getJSONObject(j);
													// 创建标准试题bean
													PaperNodeQuestionBean paperNodeQuestionBean = new PaperNodeQuestionBean();
													paperNodeQuestionBean.setPaperID(paperID);
													paperNodeQuestionBean.setPaperName(paperName);
													paperNodeQuestionBean.setTiKuID(questionId);
													paperNodeQuestionBean.setIsCollect("1");// 设为收藏
													if (question.has("questionID")) {
														paperNodeQuestionBean.setQuestionID(question.getString("questionID"));// 试题id
													}
													if (question.has("id")) {
														paperNodeQuestionBean.setCollectUgID(question.getString("id"));
													}
													if (question.has("addTime")) {
														paperNodeQuestionBean.setCollectTime(question.getString("addTime"));
													}
													questionList.add(paperNodeQuestionBean);
												}
											}
											paperListOnLine.add(paperBean);
										}
									}
								}
							}

							// Each question is written with updateQuestionErrorNew; the helper is
							// closed and SYNC_ERROR_FINISH posted in finally.
							int size = paperListOnLine.size();

							// 获取新表连接
							offlineDB = OffLineDBHelper
									.getNewInstance(
											BasePaperListActivity.this,
											questionId, userId);
							// 循环各个paper,并设置试题内容
							for (int i = 0; i < size; i++) {
								PaperBean paper = paperListOnLine.get(i);
								showSynchro("正在从云端获取错题记录("+ (i + 1) + "/" + size + ")");
								List<PaperNodeQuestionBean> questionList = paper
										.getNodeList().get(0).getQuestionList();
								for (int j = 0; j < questionList.size(); j++) {
									PaperNodeQuestionBean question = questionList
											.get(j);
									offlineDB.updateQuestionErrorNew(question,
											userId);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (offlineDB != null)
								offlineDB.close();// 关闭连接
							handler.sendEmptyMessage(SYNC_ERROR_FINISH);// 同步错试题记录完成
						}
					}

					@Override
					public void onTaskNumChanged(int taskNum) {
					}
				};
				TaskManagerFactory.createDataTaskManager().addTask(
						syncErrorsTask);
			}
		}, new com.android.volley.Response.ErrorListener() {
			// A failed request still posts SYNC_ERROR_FINISH, which starts the upload half of the
			// chain.
			public void onErrorResponse(com.android.volley.VolleyError error) {
				Logger.e("+++++++++", error.toString());
				handler.sendEmptyMessage(SYNC_ERROR_FINISH);// 同步错试题记录完成
			};
		});
		SCApplication.mQueue.add(request);
	}

	/**
	 * Start of the record upload step: reads the queue that transferOldData and answering fill,
	 * and posts SUBMIT_RECORD_FINISH at once when it is empty.
	 */
	private void submitRecord() {
		try {
			final String friendId = SharedUtil
					.getFriendId(BasePaperListActivity.this);
			ArrayList<String> submitPapers = Preferences.getSubmitPapers(
					BasePaperListActivity.this, friendId, questionId);
			if (submitPapers == null || submitPapers.size() == 0) {
				handler.sendEmptyMessage(SUBMIT_RECORD_FINISH);
				return;
			}
			submitSinglePaperRecord(friendId, submitPapers, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads one queued paper's pending answers, then schedules the next index from the callback,
	 * in the same way as the collection upload.
	 */
	private void submitSinglePaperRecord(final String friendId,
			final ArrayList<String> submitPapers, final int index) {
		ITask submitSinglePaperTask = new ITask() {
			@Override
			public void execute() {
				try {
					// Index equal to the queue size ends the step and starts the collection
					// upload.
					if (index + 1 > submitPapers.size()) {
						handler.sendEmptyMessage(SUBMIT_RECORD_FINISH);
						return;
					}
					showSynchro("正在上传做题记录到云端(" + (index + 1) + "/"
							+ submitPapers.size() + ")");
					// 开始请求
					Thread.sleep(3 * 1000);
					String paperId = submitPapers.get(index);
					OffLineDBHelper offlineDB = OffLineDBHelper
							.getNewInstance(BasePaperListActivity.this,
									questionId, friendId);
					ArrayList<PaperNodeQuestionBean> questionList = offlineDB
							.getSubmitQueue(questionId, paperId);
					offlineDB.close();
					// A paper with nothing left to send is removed from the queue and skipped
					// without a request.
					if (questionList.size() <= 0) {
						// 已经提交过，准备提交下一套,移除提交序列
						Preferences.removeSubmitPaper(
								BasePaperListActivity.this, friendId,
								questionId, paperId);
						submitSinglePaperRecord(friendId, submitPapers,
								index + 1);
						return;
					}
					RequestCallBack callBack = new RequestCallBack() {

						@Override
						public void onFinish(String response, String flag) {
							// 继续下一个paper
							submitSinglePaperRecord(friendId, submitPapers,
									index + 1);
						}

						@Override
						public void onError(String error, String flag) {
							submitSinglePaperRecord(friendId, submitPapers,
									index + 1);
						}
					};
					// The stored info holds the answer time, consume time and device type in that
					// order; the last two must parse as longs or the task stops in the catch.
					ArrayList<String> timeList = Preferences
							.getSubmitPaperInfo(BasePaperListActivity.this,
									friendId, questionId, paperId);
					String doQuestionTime = timeList.get(0);
					String consumeTime = timeList.get(1);
					String eqptType = timeList.get(2);
					RequestUtil.submitRec(BasePaperListActivity.this, friendId,
							questionList, doQuestionTime,
							Long.parseLong(consumeTime),
							Long.parseLong(eqptType), callBack);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onTaskNumChanged(int taskNum) {
			}
		};
		TaskManagerFactory.createTKSyncTaskManager().addTask(
				submitSinglePaperTask);
	}

	/**
	 * Pulls answer records changed since syncDate; the response is parsed by parseAllJson on the
	 * data task manager.
	 */
	protected void syncRecord(final long syncDate) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			// 起始时间减去8小时
			long syncDate1;
			// 28,800,000 ms is 8 hours. A stored date of 100,000,000 ms becomes 71,200,000, and
			// anything under 8 hours drops to 0.
			syncDate1= syncDate - 28800000L;
			if (syncDate1 < 0)
				syncDate1 = 0;
			String syncTime = TimeUtil.dateToString(syncDate1);
			if (!TextUtils.isEmpty(syncTime))
				params.put("startTime", syncTime);

			final String userId = SharedUtil
					.getFriendId(BasePaperListActivity.this);// UserID
			params.put("method", "GetLatestAll");// 方法名
			params.put("userID", userId);// Userid
			params.put("questionPlanID", questionId);// 题库产品ID
			params.put("ugIDs", "");
			// The token is the MD5 of the method name, user ID and bank ID followed by a fixed
			// suffix.
			String methodName = "GetLatestAll_" + userId + "_" + questionId
					+ "__TOKEN_SALT";// 组装字符串
			String token = MD5Util.md5To32(methodName);// md5加密
			params.put("token", token);// 验证密钥
			PostResquest.LogURL("接口", NetUtil.URL_TK_Record, params, "同步做题记录");
			PostResquest request = new PostResquest(params,
					Request.Method.POST, NetUtil.URL_TK_Record,
					new Listener<String>() {
						@Override
						public void onResponse(String response) {
							final String jsonStr = NetUtil.JSONTokener(response);
							Logger.e("=========", jsonStr);
							// Parsing and writes go to the data task manager so the network
							// callback returns quickly.
							TaskManagerFactory
									.createDataTaskManager()
									.addTask(
											new ITask() {
												@Override
												public void execute() {
													parseAllJson(jsonStr, userId);
												}
												@Override
												public void onTaskNumChanged(
														int taskNum) {
												}
											});
						}
					}, new com.android.volley.Response.ErrorListener() {
						// A failed request still posts SYNC_RECORD_FINISH, so the chain goes on to
						// collections.
						public void onErrorResponse(
								com.android.volley.VolleyError error) {
							Logger.e("+++++++++", error.toString());
							handler.sendEmptyMessage(SYNC_RECORD_FINISH);
						};
					});
			SCApplication.mQueue.add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one PaperBean per cloud paper, sorts them by start time, writes their questions and
	 * paper info to the offline database, and keeps the sync date current after each paper so a
	 * stop can resume.
	 */
	public void parseAllJson(String jsonStr, String userId) {
		try {
			ArrayList<PaperBean> paperListOnLine = new ArrayList<PaperBean>();
			JSONObject jsonObject = new JSONObject(jsonStr); // result
			// A result other than "1" ends the step without touching the sync date.
			if (jsonObject.has("result")) {
				String result = jsonObject.getString("result");
				if (!"1".equals(result)) { // 返回的结果失败
					handler.sendEmptyMessage(SYNC_RECORD_FINISH);
					return;
				}
				if (jsonObject.has("data")) {
					String data = jsonObject.getString("data");

					// No data or an empty paperList counts as a finished sync, and the date
					// becomes now.
					if (TextUtils.isEmpty(data)) { // 无做题记录
						SharedUtil.setTkSynchroDate(BasePaperListActivity.this, userId + "_"+ questionId, System.currentTimeMillis());// 设置本地同步日期
						handler.sendEmptyMessage(SYNC_RECORD_FINISH);
						return;
					}
					JSONObject obj = new JSONObject(data);
					if (obj.has("paperList")) {
						if (TextUtils.isEmpty(obj.getString("paperList"))) { // 无做题记录
							SharedUtil.setTkSynchroDate(	BasePaperListActivity.this,userId + "_" + questionId,System.currentTimeMillis());// 设置本地同步日期
							handler.sendEmptyMessage(SYNC_RECORD_FINISH);
							return;
						}
						JSONArray paperArray = obj.getJSONArray("paperList");

						for (int i = 0; i < paperArray.length(); i++) {
							JSONObject paper = paperArray.getJSONObject(i);

							PaperBean paperBean = new PaperBean();
							// 创建标准paper
							paperBean.setTiKuID(questionId);

							if (paper.has("ugID")) {
								paperBean.setUGID(paper.getString("ugID"));
							}

							String paperID = "";
							if (paper.has("paperID")) {
								paperID = paper.getString("paperID");
								paperBean.setPaperID(paperID);
							}
							String startTimeStr = "";
							long consumeTime = 0;
							if (paper.has("PaperName")) {

								paperBean.setPaperName(paper
										.getString("PaperName"));
							}
							// The cloud sends seconds: doQuestionTime 1,000 becomes 1,000,000 ms
							// before it is formatted as the start time.
							if (paper.has("doQuestionTime")) {
								long times = paper.getLong("doQuestionTime");// 秒
								startTimeStr = TimeUtil
										.dateToString(times * 1000);
								paperBean.setStartTime(startTimeStr);
							}
							// consumeTime 90 s is stored as 90,000 ms.
							if (paper.has("consumeTime")) {
								long times = paper.getLong("consumeTime");// 秒
								consumeTime = times * 1000;
								paperBean.setConsumeTime(consumeTime);
							}
							// 设置最后编号
							if (paper.has("latestQuestionID")) {
								String latestQuestionID = paper
										.getString("latestQuestionID");
								// Runs on the data task manager, so subclass overrides touching
								// views must post to the UI thread.
								setLastQuestionIndex(latestQuestionID, paperID);
							}

							// 分组
							if (paper.has("questionList")) {
								JSONArray questionArray = paper
										.getJSONArray("questionList");
								// 创建标准group
								List<PaperNodeBean> group = new ArrayList<PaperNodeBean>();
								paperBean.setNodeList(group);
								PaperNodeBean groupNode = new PaperNodeBean();
								group.add(groupNode);
								// 创建标准试题bean
								List<PaperNodeQuestionBean> questionList = new ArrayList<PaperNodeQuestionBean>();
								groupNode.setQuestionList(questionList);
								for (int j = 0; j < questionArray.length(); j++) {
									JSONObject question = questionArray
											.getJSONObject(j);

									// 创建标准试题bean
									PaperNodeQuestionBean paperNodeQuestionBean = new PaperNodeQuestionBean();
									paperNodeQuestionBean.setPaperID(paperID);
									paperNodeQuestionBean
											.setTiKuID(questionId);
									// 试题对象属性
									if (question.has("questionID")) {
										paperNodeQuestionBean.setQuestionID(question.getString("questionID"));// 试题id
									}

									String answer = "";
									if (question.has("answer")) {

										answer = question.getString("answer");
										paperNodeQuestionBean
												.setUserAnswer(answer);
									}
									// A right answer gives "1"; a wrong, non-empty objective
									// answer gives "-1"; an empty or subjective answer gives "0".
									if (question.has("isRight")) {
										boolean isRight = question
												.getBoolean("isRight");
										if (isRight) { // 答对
											paperNodeQuestionBean
													.setIsRight("1");
										} else if (!TextUtils.isEmpty(answer)
												&& !Constants
														.isSubjectAnswer(answer)) {
											paperNodeQuestionBean
													.setIsRight("-1");
										} else {
											paperNodeQuestionBean
													.setIsRight("0");
										}

									}
									// 设置试题状态
									if (question.has("isMark")) {
										// isMark and whether an answer exists pick one of four
										// states, for example marked with an answer gives "3".
										boolean isMark = question
												.getBoolean("isMark");
										// "state":"0"//0：未做、1：做未标、2：标未做、3：标已做
										if (!isMark
												&& TextUtils.isEmpty(answer)) {
											paperNodeQuestionBean
													.setState("0"); // 未做
										} else if (!isMark
												&& !TextUtils.isEmpty(answer)) {
											paperNodeQuestionBean
													.setState("1"); // 做未标
										} else if (isMark
												&& TextUtils.isEmpty(answer)) {
											paperNodeQuestionBean
													.setState("2"); // 标未做
										} else if (isMark
												&& !TextUtils.isEmpty(answer)) {
											paperNodeQuestionBean
													.setState("3"); // 标已做
										}
									}
									if (question.has("score")) {
										paperNodeQuestionBean
												.setQuestionScore(question
														.getString("score"));// 分数
									}

									// 设置分组名称
									if (question.has("paperNodeName")) {
										paperNodeQuestionBean
												.setPaperNodeName(question
														.getString("paperNodeName"));// 分组名
									}

									// 最后作答时间
									if (!TextUtils.isEmpty(startTimeStr)) {
										// Every question in a paper gets the paper's start time.
										paperNodeQuestionBean
												.setStartTime(startTimeStr);
									}
									questionList.add(paperNodeQuestionBean);
								}
							}
							paperListOnLine.add(paperBean);
						}
					}
				}
			}

			// 排序
			Collections.sort(paperListOnLine, new Comparator<PaperBean>() {
				@SuppressLint("SimpleDateFormat")
				public int compare(PaperBean p1, PaperBean p2) {
					// Start times are compared as strings; the code parses them back with the
					// fixed-width pattern yyyy/MM/dd HH:mm:ss, so string order follows time order.
					return p1.getStartTime().compareTo(p2.getStartTime());
				}
			});

			// The offline helper is opened once for the whole write loop.
			int size = paperListOnLine.size();
			// 获取新表连接
			OffLineDBHelper offlineDB = OffLineDBHelper.getNewInstance(
					BasePaperListActivity.this, questionId, userId);
			// 循环各个paper,并设置试题内容
			for (int i = 0; i < size; i++) {
				PaperBean paper = paperListOnLine.get(i);
				long paperTime = TimeUtil.stringToDate(paper.getStartTime(),
						"yyyy/MM/dd HH:mm:ss");
				// Each paper before the last stores minus its time and the last stores its time as
				// a positive value. With times t1 < t2 < t3 the stored date goes -t1, -t2, t3, so
				// a stop partway leaves a negative value that INIT_COLLECT_ERROR_FINISH negates to
				// resume.
				if (i == size - 1) {
					SharedUtil.setTkSynchroDate(BasePaperListActivity.this,
							userId + "_" + questionId, paperTime);// 设置本地同步日期
				} else {
					SharedUtil.setTkSynchroDate(BasePaperListActivity.this,
							userId + "_" + questionId, -paperTime); // 缓存paper时间
				}
				// A cancel request stops between papers after the resume date is stored and does
				// not post SYNC_RECORD_FINISH, so the chain ends here.
				if (syncCancle) { // 停止同步
					hideSynchro();
					offlineDB.close();
					return;
				}

				showSynchro("正在从云端获取做题记录(" + (i + 1) + "/" + size + ")");
				List<PaperNodeQuestionBean> questionList = paper.getNodeList().get(0).getQuestionList();
				String localUgID = offlineDB
						.getPaperUgid(questionId, paper.getPaperID());
				boolean isOutOfDate = false;
				// Ugids are compared as strings; a cloud ugid after the local one marks the local
				// answers as out of date for insertQuestionRecordNotExist.
				if (!TextUtils.isEmpty(paper.getUGID())
						&& localUgID.compareTo(paper.getUGID()) < 0) { // 云端记录更新
					isOutOfDate = true;
				}
				for (int j = 0; j < questionList.size(); j++) {
					PaperNodeQuestionBean question = questionList.get(j);
					offlineDB.insertQuestionRecordNotExist(question, isOutOfDate);
				}
				// After the questions, the paper info and its ugid are saved, and the done count
				// shown in the list is recomputed from the database.
				offlineDB.updatePaperInfo(paperListOnLine.get(i)); // 更新试卷记录
				// 更新试卷ugid
				offlineDB.updatePaperUgid(questionId, paper.getPaperID(),paper.getUGID());
				int doneCount = offlineDB.getPaperDone(questionId, paper.getPaperID());
				SharedUtil.setPaperDone(BasePaperListActivity.this,	questionId, paper.getPaperID(), doneCount, "");
			}
			// Posted after the loop; when no paper was parsed the sync date is left as it was.
			handler.sendEmptyMessage(SYNC_RECORD_FINISH);// 同步备份做题记录完成
			offlineDB.close();// 关闭连接
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static form of the exam fetch: it caches the response on disk and fills the score map, but
	 * posts no handler message, so it can run outside any screen.
	 */
	public static void syncExamsBack(final String userId,
			final String questionPlanId) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "DistinctList");
		params.put("userId", userId);
		params.put("questionPlanID", questionPlanId);
		// The GET form of the request URL is the disk cache key, the same one syncExams reads.
		final String url = PostResquest.postToGet(URL.ExamDetail, params);

		PostResquest request = new PostResquest(params, Request.Method.POST,
				URL.ExamDetail, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							String jsonStr = NetUtil.JSONTokener(response);
							// The "list" array is read from the raw response, while the cache and
							// parser get the tokened string.
							JSONArray data = JsonUtil
									.getJsonArray(response, "list");
							if (data != null) {
								ArrayList<PaperBean> paperEaxms = ParserJson
										.getExamInfoList(jsonStr);
								com.school.utils.StorageUtil.setDiskJson(
										SCApplication.appcontext, url, jsonStr);
								if (paperEaxms != null) {
									BasePaperListActivity.setExams(paperEaxms);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, null);
		SCApplication.mQueue.add(request);

	}

	/**
	 * Last step of the chain: fills the score map from the disk cache at once, then refreshes it
	 * from the server.
	 */
	private void syncExams() {
		Map<String, String> params = new HashMap<String, String>();

		params.put("method", "DistinctList");
		params.put("userId", SharedUtil.getFriendId(this));
		params.put("questionPlanID", questionId);
		PostResquest.LogURL("", URL.ExamDetail, params, "获取考试交卷记录");
		final String url = PostResquest.postToGet(URL.ExamDetail, params);

		// The cached copy lets scores show before the request returns or when it fails.
		String examsJson = com.school.utils.StorageUtil.getDiskJson(this, url);

		if (!TextUtils.isEmpty(examsJson)) {
			ArrayList<PaperBean> paperEaxms = ParserJson.getExamInfoList(examsJson);
			setExams(paperEaxms);
		}

		PostResquest request = new PostResquest(params, Request.Method.POST,
				URL.ExamDetail, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						String jsonStr = NetUtil.JSONTokener(response);
						JSONArray data = JsonUtil.getJsonArray(response, "list");
						if (data != null) {
							com.school.utils.StorageUtil.setDiskJson(BasePaperListActivity.this, url, jsonStr);
							ArrayList<PaperBean> paperEaxms = ParserJson.getExamInfoList(jsonStr);
							if (paperEaxms != null)
								setExams(paperEaxms);
						}
						// Posted whether or not the response has a list, and again from the error
						// listener, so the sync bar is always hidden at the end.
						handler.sendEmptyMessage(SYNC_EXAM_FINISH);// 同步考试记录完成
					}

				}, new com.android.volley.Response.ErrorListener() {
					public void onErrorResponse(com.android.volley.VolleyError arg0) {
						handler.sendEmptyMessage(SYNC_EXAM_FINISH);// 同步考试记录完成
					};
				});
		SCApplication.mQueue.add(request);
	}

	/**
	 * Created during construction on the UI thread, so every step it starts begins on the UI
	 * thread; steps that do heavy work hand it to a task manager or a network request.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				// After records are pulled, collections are pulled from their own stored date.
				case SYNC_RECORD_FINISH:// 同步做题记录完成
					long syncDate = SharedUtil
							.getTkCollectSyncDate(
									BasePaperListActivity.this,
									SharedUtil
											.getFriendId(BasePaperListActivity.this)
									+ "_" + questionId);
					syncCollections(syncDate);// 立即进行下一步同步工作
					break;
				// Errors are pulled next; that step takes no date.
				case SYNC_COLLECT_FINISH:// 同步收藏记录完成
					syncErrors();// 立即进行下一步同步工作
					break;
				// Record upload is done, so collection upload follows.
				case SUBMIT_RECORD_FINISH:// 提交做题记录完成
					submitCollections();// 立即进行下一步提交
					break;
				case SUBMIT_COLLECT_FINISH:// 提交收藏完成
					submitError();// 立即进行下一步提交
					break;
				// The pull half ends here and the upload half begins with records.
				case SYNC_ERROR_FINISH:// 同步错题记录完成
					submitRecord();// 立即进行下一步提交
					break;
				// Uploads are done; exam scores are fetched last.
				case SUBMIT_ERROR_FINISH:// 提交错题
					syncExams();
					break;
				// Migration is done, so the old shared database check runs next.
				case TRANSFER_OLD_DATA_FINISH:// 旧版数据迁移完成
					checkOldData();
					break;
				// Reached from CHECK_OLD_DATA_EXSIST either directly or after the one-time
				// collection and error init.
				case INIT_COLLECT_ERROR_FINISH:// 首次迁移错题收藏完成，进行正常同步
					final long synchroDate = SharedUtil.getTkSynchroDate(
							BasePaperListActivity.this,
							SharedUtil
									.getFriendId(BasePaperListActivity.this)
									+ "_" + questionId);// 最新同步时间
					// Zero means never synced and a negative value means an interrupted pull, so
					// both pull again from the negated date; a positive date skips the pull and
					// goes straight to uploading.
					if (synchroDate <= 0) {
						showSynchro("正在从云端获取做题记录");
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Given 0 this pulls everything; given -t2 it resumes from t2.
								syncRecord(-synchroDate);
							}
						}, 1000);
					} else {
						// This path sends only local changes; pulling happens through the manual
						// sync or checkOtherDo.
						submitRecord();
					}
					break;
				case CHECK_OLD_DATA_EXSIST:// 检查旧版数据是否存在
					String isInitCollectAndError = SharedUtil.getLocalJson(
							BasePaperListActivity.this,
							"isInitCollectAndError_" + questionId + "_"
									+ SharedUtil
											.getFriendId(BasePaperListActivity.this));
					// The one-time collection and error init runs only while its per-user flag is
					// empty.
					if (TextUtils.isEmpty(isInitCollectAndError)) {// 是否初始化

						initCollectAndError(); // 初始化收藏和错题

					} else {
						handler.sendEmptyMessage(INIT_COLLECT_ERROR_FINISH);
					}

					break;
				case SYNC_EXAM_FINISH:// 同步考试记录完成
					hideSynchro();
					break;
				// The progress dialog is closed only when no subclass loading is in progress.
				case 0:// 隐藏进度条
					if (!LOADING_DATA && pd != null)
						pd.dismiss();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

}
