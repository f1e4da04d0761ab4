/*
 * Shows the offline practice history for one question bank, whose id and chapter come from the
 * launching intent's extras. On every resume, initData reads the finished papers from the local
 * record database on a worker thread and totals their correct-answer points with initPoint. It
 * then hands the list to the main-thread handler, which installs a fresh adapter. Tapping the
 * header's right-hand text runs syncRecord, which posts the local ugids to the server;
 * parseAllJson turns the reply into paper and card beans, writes them locally, stores each paper's
 * progress in SharedPreferences, and reloads. Each row shows that stored progress, can be swiped
 * to reveal a delete button, and opens OffHistoryDoActivity with request code 43, whose RESULT_OK
 * is passed back to this activity's caller.
 */
package com.alrovia.tk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.tk.bean.OffLineCardBean;
import com.alrovia.tk.bean.OffLineChapterBean;
import com.alrovia.tk.bean.OffLinePaperBean;
import com.alrovia.tk.other.DownloadDBHelper;
import com.alrovia.tk.other.OffLineDBHelper;
import com.alrovia.tk.util.CustomDialog;
import com.alrovia.tk.util.Utility;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 离线做题记录界面
 */
public class OffHistoryActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Shared progress dialog created in onCreate; syncRecord and initData show it, and the
	 * handler, the network callbacks and parseAllJson dismiss it.
	 */
	private ProgressDialog pd;
	private Handler aHandler;

	/**
	 * Screen width in pixels, the first element from getScreenPixels; used to size row titles and
	 * to compute the swipe scroll distances.
	 */
	private int screenwidth;

	private ListView history_list;
	private BaseAdapter myAdapter;

	/**
	 * Rows of the list; the handler replaces it on each load and the delete dialog removes entries
	 * from it in place.
	 */
	private ArrayList<OffLinePaperBean> pBeanList;
	private Activity mContext;
	/**
	 * Extras from the launching intent, kept and reused as the extras for OffHistoryDoActivity, so
	 * keys put for one row stay until the next click overwrites them.
	 */
	private Bundle bundle;

	/**
	 * Local record database for questionID; read by initData and initPoint on the worker thread
	 * and written by the delete dialog.
	 */
	private OffLineDBHelper helper;

	/**
	 * Created on the thread that builds the activity, so handleMessage runs where views can be
	 * touched; what 1 carries the list built by initData.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				pd.dismiss();
				pBeanList = (ArrayList<OffLinePaperBean>) msg.obj;
				// The adapter reads the pBeanList field directly, so the field must be assigned
				// before the adapter is set.
				myAdapter = new MyAdapter();
				history_list.setAdapter(myAdapter);
				myAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Database of the downloaded bank, used during sync to look up paper and chapter names, type
	 * names and question positions.
	 */
	private DownloadDBHelper dhelper;

	private OffLineChapterBean chapterBean;

	/**
	 * Bank id; used as the database key, the SharedPreferences file name and a request parameter.
	 */
	private String questionID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tk_history_layout);
		mContext = this;
		screenwidth = ToolsUtil.getScreenPixels(mContext)[0];
		bundle = getIntent().getExtras();
		chapterBean = (OffLineChapterBean) bundle
				.getSerializable("chapterBean");
		questionID = bundle.getString("questionID");
		helper = OffLineDBHelper.getInstance(mContext, questionID);
		// Opening the downloaded bank can throw if it is damaged or deleted; the activity then
		// shows a toast and finishes before the dialog and views are created.
		try {
			dhelper = new DownloadDBHelper(this, questionID);
		} catch (Exception e) {
			dhelper = null;
			e.printStackTrace();
			DialogUtil.showToast(mContext, "下载题库有误或已被删除，请删除后重新下载。");
			finish();
			return;
		}
		// The dialog must exist before onResume runs initData, which calls pd.show without a null
		// check.
		creatProgrssDialog();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so coming back from OffHistoryDoActivity refreshes the progress
		// and scores.
		initData();
	}

	private void initView() {
		View topView = findViewById(R.id.history_top);

		((TextView) topView.findViewById(R.id.header_title)).setText("做题记录");
		ImageButton backBtn = (ImageButton) topView
				.findViewById(R.id.header_back);
		TextView tv_top_Right = (TextView) topView
				.findViewById(R.id.tv_top_Right);
		tv_top_Right.setVisibility(View.VISIBLE);
		tv_top_Right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				syncRecord();
			}
		});
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);

		history_list = (ListView) findViewById(R.id.history_list);
		history_list.setOnItemClickListener(this);
		history_list.setCacheColorHint(0);
	}

	// 同步记录
	private void syncRecord() {
		// Shows the dialog only if it is not already showing, for example while a load from
		// initData is still running.
		if (pd != null && !pd.isShowing()) {
			pd.setMessage("正在同步做题记录...");
			pd.show();
		}

		OffLineDBHelper offLineDBHelper = OffLineDBHelper.getInstance(this,
				questionID);

		ArrayList<OffLinePaperBean> paperList = offLineDBHelper
				.getAllPaperNew(questionID);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "GetLatestAll");
		params.put("userID", SharedUtil.getFriendId(getApplicationContext()));
		params.put("questionPlanID", questionID);
		String ugids = "";

		// Joins the non-empty ugids with commas; for "a", "" and "b" this gives "a,b,", which the
		// trim below turns into "a,b". If no ugid is present, the string stays "" and the trim is
		// skipped.
		for (int i = 0; i < paperList.size(); i++) {
			if (paperList.get(i).getUgid() == null
					|| "".equals(paperList.get(i).getUgid())) {
				continue;
			}
			ugids += paperList.get(i).getUgid() + ",";
		}
		if (ugids != null && !"".equals(ugids)) {
			ugids = ugids.substring(0, ugids.length() - 1);
		}
		params.put("ugIDs", ugids);
		// The token is the MD5 of method, user id, bank id, ugids and salt joined by underscores,
		// so ugids must be exactly the string sent as ugIDs.
		String token = "GetLatestAll" + "_"
				+ SharedUtil.getFriendId(getApplicationContext()) + "_"
				+ questionID + "_" + ugids + "_" + "YOUR_TOKEN_SALT";
		token = MD5Util.md5To32(token);
		params.put("token", token);
		PostResquest.LogURL("接口", "http://app.example/TK/TKLearnRecordHandler.ashx", params, "同步做题记录");
		// Volley delivers both callbacks on the main thread; on success the reply is passed
		// through NetUtil.JSONTokener and then parsed.
		PostResquest pr = new PostResquest(params, 1, "http://app.example/TK/TKLearnRecordHandler.ashx",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						String json = NetUtil.JSONTokener(result);
						pd.dismiss();
						parseAllJson(json);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						pd.dismiss();
						PostResquest.showError(mContext);
					}
				});
		// Queued on the application-wide Volley queue; syncRecord returns at once.
		SCApplication.mQueue.add(pr);
	}

	/**
	 * Expects {"result":"1","data":{"paperList":[{ugID, paperID, questionList:[{questionID,
	 * answer, isRight, isMark, score}], doQuestionTime, consumeTime, latestQuestionID}]}}. Runs on
	 * the main thread, database writes included.
	 */
	public void parseAllJson(String json) {
		ArrayList<OffLinePaperBean> offlinePaperLists = new ArrayList<OffLinePaperBean>();// 获取服务器试卷集合
		Map<String, ArrayList<OffLineCardBean>> questionLists = new HashMap<String, ArrayList<OffLineCardBean>>();// 获取服务器所有题目集合
		try {
			JSONObject jsobject = new JSONObject(json);
			// Without a "result" key nothing is parsed, but control still reaches the empty write
			// loop, the "同步完成" toast and the reload.
			if (jsobject.has("result")) {
				String resultString = jsobject.getString("result");
				// Each early return in this try leaves the whole method, so the toast and the
				// reload at the end are skipped.
				if (!"1".equals(resultString)) {
					return;
				}
				if (jsobject.has("data")) {

					String dataString = jsobject.getString("data");
					if (dataString == null || dataString.equals("")
							|| dataString.equals("null")) {
						return;
					}
					JSONObject dataObject = new JSONObject(dataString);

					if (dataObject.has("paperList")) {
						String paperListString = dataObject
								.getString("paperList");
						if (paperListString == null
								|| paperListString.equals("")
								|| paperListString.equals("null")) {
							return;
						}
						JSONArray paperList = dataObject
								.getJSONArray("paperList");
						for (int k = 0; k < paperList.length(); k++) {
							JSONObject paperObject = paperList
									.getJSONObject(k);
							OffLinePaperBean paperBean = new OffLinePaperBean();
							// Stays "" when the paper has no paperID; that "" is then used for the
							// type lookup and as the questionLists key.
							String paperID = "";
							paperBean.setQuestionID(questionID);
							if (paperObject.has("ugID")) {
								paperBean.setUgid(paperObject.getString("ugID"));
							}

							if (paperObject.has("paperID")) {
								paperID = paperObject.getString("paperID");
								paperBean.setPaperID(paperID);
							}

							Map<String, String> map = new HashMap<String, String>();
							// Maps each question id of this paper to its second-level type name
							// from the downloaded bank.
							map = dhelper.getTypeNameTow(questionID, paperID);

							ArrayList<OffLineCardBean> cards = new ArrayList<OffLineCardBean>();
							int errorNum = 0;
							int collectNum = 0;
							// Only correct answers add their score; with correct answers scoring 2
							// and 3 plus one wrong answer, totalPoint is 5 and errorNum is 1.
							int totalPoint = 0;

							if (paperObject.has("questionList")) {
								JSONArray questionList = paperObject
										.getJSONArray("questionList");
								for (int i = 0; i < questionList.length(); i++) {
									JSONObject questionObject = questionList
											.getJSONObject(i);
									OffLineCardBean cardBean = new OffLineCardBean();
									cardBean.setPaperID(paperID);
									cardBean.setQuestionID(questionID);
									if (questionObject.has("questionID")) {
										cardBean.setqID(questionObject
												.getString("questionID"));
									}
									if (questionObject.has("answer")) {
										cardBean.setmAnswer(questionObject
												.getString("answer"));
									}
									if (questionObject.has("isRight")) {
										boolean rightFlag = questionObject
												.getBoolean("isRight");
										if (rightFlag) {
											cardBean.setIsRight("1");
											// getInt throws if a correct answer has no "score",
											// which sends the whole sync to the failure toast.
											totalPoint += questionObject
													.getInt("score");
										} else {
											// Questions without isRight keep isRight unset and
											// count toward neither the errors nor the points.
											cardBean.setIsRight("-1");
											errorNum++;
										}
									}
									if (questionObject.has("isMark")) {
										boolean markFlag = questionObject
												.getBoolean("isMark");
										if (markFlag) {
											cardBean.setState("3"); // 3表示收藏了的题目
											collectNum++;
										} else {
											// State "1" marks a question that is not collected.
											cardBean.setState("1");
										}
									}
									if (questionObject.has("score")) {
										cardBean.setPoint(questionObject
												.getString("score"));
									}
									// Falls back to "" when the paper's type map has no entry for
									// this question.
									String typeNameTow = "";
									if (map.get(cardBean.getqID()) != null) {
										typeNameTow = map
												.get(cardBean.getqID());
									}
									cardBean.setTypeNameTow(typeNameTow);
									cards.add(cardBean);
								}
							}
							questionLists.put(paperID, cards);

							paperBean.setErrorNum(String.valueOf(errorNum));
							paperBean.setCollectNum(String
									.valueOf(collectNum));
							paperBean
									.setTotalPoint(String.valueOf(totalPoint));

							if (paperBean.getChapterName() == null
									|| paperBean.getChapterName().equals("")) {
								// Chapter name is looked up in the downloaded bank by paper id.
								paperBean.setChapterName(dhelper
										.queryChapterName2(paperBean
												.getPaperID()));
							}
							if (paperObject.has("doQuestionTime")) {
								// doQuestionTime and consumeTime are seconds, scaled to
								// milliseconds; for example, consumeTime 90 passes 90000 to
								// timeToString.
								paperBean.setStartTime(Utility.dateToString(1000*paperObject
										.getLong("doQuestionTime")));
							}
							if (paperObject.has("consumeTime")) {
								paperBean
										.setDoTime(Utility
												.timeToString(1000*paperObject
														.getLong("consumeTime")));
							}
							if (paperBean.getPaperName() == null
									|| paperBean.getPaperName().equals("")) {
								paperBean.setPaperName(dhelper
										.queryPaperName(paperBean.getPaperID()));
							}

							if (paperObject.has("latestQuestionID")) {
								// Progress is the index of the server's latest question within the
								// paper; it is saved to preferences below, and the row shows it
								// plus one.
								paperBean
										.setProgress(dhelper
												.querryQuestionIndexInPaper(
														paperObject
																.getString("latestQuestionID"),
														paperBean.getPaperID()));
								Logger.d("查询当前试题所在位置",
										"QID:"
												+ paperObject
														.getString("latestQuestionID")
												+ ",PaperID:"
												+ paperBean.getPaperID()
												+ ",Position:"
												+ paperBean.getProgress());
							}

							offlinePaperLists.add(paperBean);
						}
					}
				}
			}
			// Writing starts only after the whole reply has been parsed, so a parse exception
			// leaves the local records untouched.
			OffLineDBHelper offLineDBHelper2 = OffLineDBHelper.getInstance(
					this, questionID);
			for (int t = 0; t < offlinePaperLists.size(); t++) {
				ArrayList<OffLineCardBean> cardBeans = questionLists
						.get(offlinePaperLists.get(t).getPaperID());
				// Stores this paper's parsed cards under questionID and paperID, then saves its
				// ugid for the next sync request.
				offLineDBHelper2.addOrUpdate(questionID, offlinePaperLists
						.get(t).getPaperID(), cardBeans);

				offLineDBHelper2.updatePaperUgid(questionID,
						offlinePaperLists.get(t).getPaperID(), offlinePaperLists.get(t)
								.getUgid());

				// One preferences file per bank, keyed by paperID, holding the progress as a
				// string; getQId reads the same entries. commit writes synchronously.
				SharedPreferences sharedPreferences = this
						.getSharedPreferences(questionID, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString(offlinePaperLists.get(t).getPaperID(),
						String.valueOf(offlinePaperLists.get(t).getProgress()));
				editor.commit();
			}

			DialogUtil.showToast(mContext, "同步完成");
		} catch (Exception e) {
			e.printStackTrace();
			DialogUtil.showToast(mContext, "同步失败");
		}

		// Dismisses the dialog again here because the error path never reaches the success toast.
		if (pd != null) {
			pd.dismiss();
		}
		// Reloads from the local database whether the sync succeeded or failed.
		initData();
	}

	/**
	 * Builds the rows off the main thread and posts them as message 1; pd is shown before the
	 * thread starts and the handler dismisses it.
	 */
	private void initData() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				ArrayList<OffLinePaperBean> list = new ArrayList<OffLinePaperBean>();
				// Copies only id, name, chapter and start time; progress is read later from
				// preferences in getView, and points come from initPoint.
				for (com.alrovia.tk.bean.PaperBean done : helper.getDonePaper(questionID)) {
					OffLinePaperBean paper = new OffLinePaperBean();
					paper.setQuestionID(done.getTiKuID());
					paper.setPaperID(done.getPaperID());
					paper.setPaperName(done.getPaperName());
					paper.setChapterName(done.getChapterName());
					paper.setStartTime(done.getStartTime());
					list.add(paper);
				}
				for (int i = 0; i < list.size(); i++) {
					initPoint(list.get(i));
				}
				Message message = Message.obtain();
				message.what = 1;
				message.obj = list;
				handler.sendMessage(message);
			}
		};
		pd.show();
		thread.start();
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns zero before the first load has delivered a list.
			return pBeanList == null ? 0 : pBeanList.size();
		}

		@Override
		public Object getItem(int position) {
			return pBeanList == null ? null : pBeanList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			try {
				final ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.activity_error_rework_item, parent, false);
					holder.titleTv = (TextView) convertView
							.findViewById(R.id.error_title);
					holder.conTv = (TextView) convertView
							.findViewById(R.id.error_con);
					holder.tv_delete = (TextView) convertView
							.findViewById(R.id.iv_book_delete);
					holder.ll_info_click = (RelativeLayout) convertView
							.findViewById(R.id.ll_info_click);
					ViewGroup.LayoutParams pas = holder.titleTv
							.getLayoutParams();
					// Makes the title span the screen width minus 32dp; the swipe logic below
					// measures the delete button against the right screen edge.
					pas.width = screenwidth - DensityUtil.dip2px(mContext, 32);
					holder.titleTv.setLayoutParams(pas);
					holder.sview = (HorizontalScrollView) convertView
							.findViewById(R.id.hs_sview);
					convertView.setTag(holder);// 绑定ViewHolder对象
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				OffLinePaperBean paperBean = pBeanList.get(position);

				if (paperBean.getChapterName() != null
						&& !"".equals(paperBean.getChapterName())) {
					holder.titleTv.setText("["
							+ paperBean.getChapterName() + "]  "
							+ paperBean.getPaperName());
				} else {
					holder.titleTv.setText(paperBean.getPaperName());
				}
				// Stored progress plus one; a missing entry gives "0" and so question 1, and a
				// value that is not a number also falls back to 1.
				int n;
				try {
					n = Integer.parseInt(getQId(mContext,
							paperBean.getQuestionID(), paperBean.getPaperID())) + 1;
				} catch (Exception e) {
					n = 1;
				}

				holder.conTv.setText("当前进度： " + "第 " + n + " 题");

				// Returning false lets the scroll view handle the same ACTION_UP; the correction
				// is posted after a short delay.
				holder.sview.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View view, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_UP:

							final int[] location = new int[2];
							holder.tv_delete.getLocationOnScreen(location);
							final int l = location[0];
							int w = holder.tv_delete.getWidth() / 2;
							// The exposed part of the button is screenwidth - l. With a 1080
							// screen and a 200-wide button at l=1000, 80 is exposed, which is less
							// than 100, so it scrolls by -80 to hide the button; at l=950, 130 is
							// exposed, so it scrolls by -130+200=70 to show all of it.
							if (screenwidth - l < w) {
								// 删除按钮露出不到一半，收回
								view.postDelayed(new Runnable() {

									@Override
									public void run() {
										try {
											holder.sview.smoothScrollBy(l
													- screenwidth, 0);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, 20);
							} else {
								// 否则完整显示删除按钮
								view.postDelayed(new Runnable() {

									@Override
									public void run() {
										try {
											holder.sview.smoothScrollBy(l
													- screenwidth
													+ holder.tv_delete
															.getWidth(), 0);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, 20);
							}
							break;
						default:
							break;
						}
						return false;
					}
				});

				holder.tv_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Opens the confirm dialog, then scrolls the row closed again.
						creatDialog(position);

						final int[] location = new int[2];
						holder.tv_delete.getLocationOnScreen(location);
						int l = location[0];
						holder.sview.smoothScrollBy(l - screenwidth, 0);
					}
				});

				// 点击item布局
				holder.ll_info_click.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Same launch as onItemClick; the result comes back through
						// onActivityResult under code 43.
						OffLinePaperBean bean = pBeanList.get(position);
						chapterBean.setChapterName(bean.getChapterName());
						bundle.putSerializable("chapterBean", chapterBean);
						bundle.putSerializable("paperBean", bean);
						bundle.putString("chaper", "1");
						Intent intent = new Intent(mContext,
								OffHistoryDoActivity.class);
						intent.putExtras(bundle);
						mContext.startActivityForResult(intent, 43);

					}
				});
			} catch (Exception e) {
			}
			return convertView;
		}
	}

	/**
	 * Row views cached in each convertView's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		HorizontalScrollView sview;
		TextView titleTv;
		TextView conTv;
		public RelativeLayout ll_info_click;
		public TextView tv_delete;
	}

	// 创建ProgressDialog
	private void creatProgrssDialog() {
		pd = new ProgressDialog(mContext);
		pd.setMessage("Loading...");
	}

	/**
	 * Returns the saved progress index for a paper as a string, or "0" if none is stored.
	 */
	private String getQId(Context context, String questionId, String paperId) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				questionId, Context.MODE_PRIVATE);
		String value = sharedPreferences.getString(paperId, "0");
		return value;
	}

	/**
	 * On confirm, deletes the paper's answers and states from the local database by paper id,
	 * removes the row at the position captured when it was bound, and refreshes the list.
	 */
	private void creatDialog(final int currentPosition) {
		new CustomDialog.Builder(mContext).setTitle("温馨提示")
				.setMessage("确认要删除吗？")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						String paperID = pBeanList.get(currentPosition)
								.getPaperID();
						helper.deleteAnswerAndState(paperID);
						pBeanList.remove(currentPosition);
						myAdapter.notifyDataSetChanged();

						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * 根据数据库中保存的用户的答案，初始化该试卷的得分情况
	 * 
	 * @param offLinePaperBean
	 */
	private void initPoint(OffLinePaperBean offLinePaperBean) {
		// Sums the point column of cards marked correct ("1", the same marker sync writes); points
		// 2 and 3 give "5". If the cursor is null, totalPoint is left unset.
		String sql = "select point from offLine_card where questionID=? and paperID=? and isRight=?";
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				sql,
				new String[] { offLinePaperBean.getQuestionID(),
						offLinePaperBean.getPaperID(), "1" });
		if (cursor == null) {
			return;
		}
		int point = 0;
		while (cursor.moveToNext()) {
			int p = cursor.getInt(cursor.getColumnIndex("point"));
			point += p;
		}
		cursor.close();
		offLinePaperBean.setTotalPoint(String.valueOf(point));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_back) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK from OffHistoryDoActivity is forwarded as this activity's own result before
		// it finishes, so the caller receives the same data.
		if (requestCode == 43 && resultCode == RESULT_OK) {
			try {
				mContext.setResult(RESULT_OK, data);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reuses the shared bundle and chapterBean, updating the chapter name for the chosen paper
		// before launching.
		OffLinePaperBean bean = pBeanList.get(position);
		chapterBean.setChapterName(bean.getChapterName());
		bundle.putSerializable("chapterBean", chapterBean);
		bundle.putSerializable("paperBean", bean);
		bundle.putString("chaper", "1");
		Intent intent = new Intent(this, OffHistoryDoActivity.class);
		intent.putExtras(bundle);
		mContext.startActivityForResult(intent, 43);
	}

}
