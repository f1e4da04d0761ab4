/*
 * Drives one paper of a question bank: it flattens the paper's node question lists into one
 * ordered list, then records answers, marks, favourites, errors and progress against that list by
 * position. State is shared through the flat questionList, the PaperBean and per-question state
 * strings, where "0" is untouched, "1" done, "2" marked and "3" done and marked. Storage is split
 * by mode: exam mode keeps its record in SharedUtil, other modes use an OffLineDBHelper database
 * and RequestUtil server calls. getQuestionList must run before the position-based methods, and
 * setPaperBean before startTkHistory, onUserSelectAnswer and SubmitRecord.
 */
package com.alrovia.tk.model;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.SCApplication;
import com.alrovia.bean.HistoryEntity;
import com.alrovia.tk.bean.PaperBean;
import com.alrovia.tk.bean.PaperNodeBean;
import com.alrovia.tk.bean.PaperNodeQuestionBean;
import com.alrovia.tk.other.OffLineDBHelper;
import com.alrovia.tk.util.Constants;
import com.alrovia.tk.util.RequestUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TimeUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses supply the rest of IPaperModel; this base holds the shared per-paper state and the
 * record-keeping logic.
 */
public abstract class PaperBaseModel implements IPaperModel {
	protected Context mContext;
	protected PaperBean paperBean;
	/**
	 * Flat list of every question in node order, rebuilt by getQuestionList; every position
	 * argument in this class indexes into it.
	 */
	protected List<PaperNodeQuestionBean> questionList;

	/**
	 * getIsBuy compares a position against this limit; getFreeCount replaces the default with the
	 * server value when its response arrives.
	 */
	public int paperAnswerNum = 5; // 每日做题个数，请求服务器时给值
	public int allowVideoNum = 5; // 视频可播放个数，请求服务器时给值
	/**
	 * getQuestionList overwrites this from the stored setting and may lower it to 1; checkPoint
	 * returns it.
	 */
	public int allowQuestion = 5;// 每日题库可以做的题个数

	protected String lastPaperID = ""; // 上一张试卷的id
	protected String nextPaperID = ""; // 下一张试卷的id
	protected String MenuManageButtonID = ""; // 菜单ID
	protected String TkName = ""; // 题库名称
	protected String TkCoverImg = ""; // 题库封面
	protected String questionCount = ""; // 题库的题目个数
	protected String price = ""; // 价格
	protected String tiKuID; // 题库ID
	protected String paperID; // 试卷ID
	/**
	 * Read once in the constructor, so a purchase made later is not seen by this instance; only
	 * the exact string "1" counts as bought.
	 */
	protected final String isTkBuy; // 题库是否购买
	protected Dialog alert;
	protected HistoryEntity tempEntity;// 存储该题库的历史记录

	public PaperBaseModel(Context context, String tiKuID, String paperID) {
		super();
		this.mContext = context;
		this.tiKuID = tiKuID;
		this.paperID = paperID;
		// The key combines the bank ID and the current user ID, so each user has a separate
		// purchase flag per bank.
		isTkBuy = SharedUtil.getLocalJson(mContext, "isTkBuy_" + tiKuID + "_"
				+ SharedUtil.getFriendId(mContext));
	}

	@Override
	public List<PaperNodeQuestionBean> getQuestionList(PaperBean papserBean) {
		// The field is reset to an empty list before the null checks, so callers get null back
		// while questionList is left empty rather than stale.
		questionList = new ArrayList<PaperNodeQuestionBean>(); // 试卷所有节点的所有题目(不分章节)

		if (papserBean == null) {
			return null;
		}
		try {
			if (papserBean.getNodeList() == null
					|| papserBean.getNodeList().size() <= 0) {
				return null;
			}
			// Null nodes and nodes without questions are skipped, so positions in the flat list
			// count only real questions.
			for (int i = 0; i < papserBean.getNodeList().size(); i++) {
				PaperNodeBean nodeBean = papserBean.getNodeList().get(i);
				if (nodeBean == null) {
					continue;
				}
				if (nodeBean.getQuestionList() == null
						|| nodeBean.getQuestionList().size() <= 0) {
					continue;
				}
				List<PaperNodeQuestionBean> list = nodeBean.getQuestionList();
				if (list != null && list.size() > 0) {
					questionList.addAll(list);
				}
			}
			// 每日免费做题数量根据后台配置
			String allow = SharedUtil.getLocalJson(mContext,
					SharedUtil.allowItem + tiKuID + "_" + MenuManageButtonID);
			// A non-numeric stored value makes parseInt throw; the catch below then keeps the
			// earlier allowQuestion and also skips the cap step.
			if (!TextUtils.isEmpty(allow))
				allowQuestion = Integer.parseInt(allow);

			// 题库未购买且试卷题目不超过5道时，每日只允许做1道
			if (!"1".equals(isTkBuy) && (questionList.size() <= 5)
					&& allowQuestion > 1) {
				// Example: stored allowance "10", a paper of 4 questions and no purchase gives
				// allowQuestion 1; with 6 questions it stays 10.
				allowQuestion = 1;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return questionList;
	}

	@Override
	public int getLastIndex() {
		// Stays 0 when no last question ID is saved, when it matches nothing, or when questionList
		// is still null and the loop throws.
		int lastIndex = 0;
		try {
			String questionID = SharedUtil.getPaperLastQuestionID(mContext,
					tiKuID, paperID);
			if (!TextUtils.isEmpty(questionID)) {
				// The loop does not stop at the first match, so a duplicated question ID resolves
				// to its last occurrence.
				for (PaperNodeQuestionBean questionBean : questionList) {
					if (questionBean.getQuestionID().equals(questionID)) {
						lastIndex = questionList.indexOf(questionBean);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lastIndex;
	}

	/**
	 * 给试卷设置题库信息
	 */
	protected void setTkInfo(PaperBean papserBean) {
		// Copies the bank details held by this model into the paper, so those setters must have
		// run first or empty strings and a null chapter name are copied.
		try {
			papserBean.setTkCoverImg(getTkCoverImg());
			papserBean.setTkPrice(getPrice());
			papserBean.setTkName(getTkName());
			papserBean.setTkQuestionCount(getQuestionCount());
			papserBean.setChapterName(getChapterName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getQuestionRecordExam(final PaperBean passerBean,
			boolean isOffline) {
		try {
			ArrayList<PaperNodeQuestionBean> list = null;
			// Offline records sit under a key per user, bank and paper; online exam records share
			// one key, so only the most recent online exam is restored.
			if (isOffline) {
				String json = SharedUtil.getLocalJson(mContext,
						SharedUtil.examJson + SharedUtil.getFriendId(mContext)
								+ "_" + tiKuID + "_" + passerBean.getPaperID());
				if (!TextUtils.isEmpty(json)) {
					list = ParserJson.getExamPaper(json);
				}
			} else {
				// 考试模式的在线试卷记录
				String localJson = SharedUtil.getLocalJson(mContext,
						SharedUtil.examOnlineJson);
				if (!TextUtils.isEmpty(localJson)) {
					list = ParserJson.getExamPaper(localJson);
				}
			}
			// With no stored record the questions keep whatever state they arrived with.
			if (list != null) {
				for (PaperNodeBean nodeBean : passerBean.getNodeList()) {
					if (nodeBean == null) {
						continue;
					}
					if (nodeBean.getQuestionList() == null
							|| nodeBean.getQuestionList().size() <= 0) {
						continue;
					}
					for (PaperNodeQuestionBean questionBean : nodeBean
							.getQuestionList()) {
						if (questionBean == null) {
							continue;
						}
						setQuestionRecord(questionBean, list);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询最近一次的答题记录
	 */
	@Override
	public void getQuestionRecord(PaperBean passerBean) {
		String friendID = SharedUtil.getFriendId(mContext);
		OffLineDBHelper dbHelper = OffLineDBHelper.getNewInstance(mContext,
				tiKuID, friendID);
		// Both branches close the helper, the first in finally, so it is closed whether or not a
		// paper is given or a lookup throws.
		if (passerBean != null) {
			try {
				for (PaperNodeBean nodeBean : passerBean.getNodeList()) {
					if (nodeBean == null) {
						continue;
					}
					if (nodeBean.getQuestionList() == null
							|| nodeBean.getQuestionList().size() <= 0) {
						continue;
					}
					for (PaperNodeQuestionBean questionBean : nodeBean
							.getQuestionList()) {
						if (questionBean == null) {
							continue;
						}
						// Each non-null question is passed to the database helper together with
						// the user ID, one lookup per question.
						dbHelper.getQuestionRecord(questionBean, friendID);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		} else {
			dbHelper.close();
		}
	}

	/**
	 * 开启该题库的答题记录
	 */
	@Override
	public void startTkHistory() {
		try {
			// Only the first call builds the entry, so the start time is kept across repeated
			// calls; it needs paperBean set, otherwise the constructor call throws and tempEntity
			// stays null.
			if (tempEntity == null) {
				tempEntity = new HistoryEntity(tiKuID, 3, paperID,
						paperBean.getPaperName(), SharedUtil
								.getFriendId(mContext), System
								.currentTimeMillis());
				String mode = SharedUtil
						.getPaperMode(mContext, tiKuID, paperID);
				// A stored mode other than the three known ones gets the practice label, the same
				// as "practice".
				switch (mode) {
				case "practice":
					tempEntity.mode = "练习模式";
					break;
				case "remember":
					tempEntity.mode = "背题模式";
					break;
				case "exam":
					tempEntity.mode = "考试模式";
					break;
				default:
					tempEntity.mode = "练习模式";
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void addHistory() {
		try {
			// Nothing is written unless startTkHistory has created the entry first.
			if (tempEntity == null) {
				return;
			}
			int progress = 0;
			tempEntity.total = questionList.size();
			String mode = SharedUtil.getPaperMode(mContext, tiKuID, paperID);
			// In remember mode progress is the saved position plus one, as written by
			// handlePaperRecord; example: position 4 of 20 gives progress 5 and percent 0.25.
			if ("remember".equals(mode)) {
				progress = SharedUtil.getPaperRecord(mContext, tiKuID, paperID,
						mode) + 1;
			} else {
				// Other modes count questions whose state is "1" or "3", that is, answered ones,
				// marked or not.
				for (PaperNodeQuestionBean questionBean : questionList) {
					if ("1".equals(questionBean.getState())
							|| "3".equals(questionBean.getState())) {
						progress++;
					}
				}
			}
			tempEntity.progress = progress;
			tempEntity.percent = tempEntity.progress
					/ (tempEntity.total * 1.0);
			tempEntity.endTime = System.currentTimeMillis();
			ToolsUtil.addHistory(mContext, tempEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setQuestionRecord(PaperNodeQuestionBean questionBean,
			ArrayList<PaperNodeQuestionBean> list) {
		// Takes the first record with the same question ID and stops; questions without a record
		// are left untouched.
		for (PaperNodeQuestionBean recordBean : list) {
			if (recordBean.getQuestionID().equals(questionBean.getQuestionID())) {
				// 设置题目的个人答题记录
				questionBean.setState(recordBean.getState());
				questionBean.setUserAnswer(recordBean.getUserAnswer());
				questionBean.setIsRight(recordBean.getIsRight());
				return;
			}
		}
	}

	/**
	 * 当用户选择了答案后处理错题
	 */
	public void onUserSelectAnswer_Error(PaperNodeQuestionBean qstBean) {
		// The whole block runs only when the "tk_remove_setting" value is empty and the screen is
		// not an exam; the Activity cast sits outside the try, so mContext must be an Activity.
		if (TextUtils.isEmpty(SharedUtil.getLocalJson(mContext,
				"tk_remove_setting"))
		        // 判断是否是考试页面
				&& ((Activity) mContext).getIntent().getIntExtra("isExam", 0) != 1) {
			String friendID = SharedUtil.getFriendId(mContext);
			OffLineDBHelper dbHelper = OffLineDBHelper.getNewInstance(mContext, tiKuID, friendID);
			try {
				String questionBaseTypeCode = qstBean.getQuestionBaseTypeCode();
				// Multiple-choice errors live only in the local database, so they are updated
				// there and no server call is made.
				if ("multi".equals(questionBaseTypeCode)
						|| "eva_multi".equals(questionBaseTypeCode)) {
					// "-1"表示多选题做错，多选题的错题只存在于本地
					if ("-1".equals(qstBean.getIsRight())) {
						PaperNodeQuestionBean questionError = dbHelper
								.getQuestionError(friendID, tiKuID, paperID,
										qstBean.getQuestionID());
						if (questionError != null) {
							// An existing error entry is only switched on when its collect flag is
							// "0"; no new entry is added in this method.
							if ("0".equals(questionError.getIsCollect())) {
								// 不做添加，仅仅更新
								dbHelper.updateErrorState(friendID, tiKuID,
										paperID, qstBean.getQuestionID(), "1");
							}
						}
					} else {
						// Any result other than "-1" switches the local error state to "0".
						dbHelper.updateErrorState(friendID, tiKuID, paperID,
								qstBean.getQuestionID(), "0");
					}
				} else if (Constants.isObject(questionBaseTypeCode)) {
					// For objective types a correct answer clears the error both locally and on
					// the server; a wrong answer changes nothing here.
					if ("1".equals(qstBean.getIsRight())) {// 错题中要删除这道题目
						dbHelper.updateErrorState(friendID, tiKuID, paperID,
								qstBean.getQuestionID(), "0");
						// 删除服务器数据库中的这一记录
						RequestUtil.deleteError(mContext, friendID, qstBean);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (dbHelper != null) {
					dbHelper.close();
					dbHelper = null;
				}
			}
		}
	}

	@Override
	public void onUserSelectAnswer(int position) {
		// Negative positions are ignored; a position past the end throws inside the try and is
		// only logged.
		if (position < 0) {
			return;
		}
		String friendID = SharedUtil.getFriendId(mContext);
		OffLineDBHelper dbHelper = OffLineDBHelper.getNewInstance(mContext,
				tiKuID, friendID);
		try {
			// Returning here still runs the finally block, so the helper opened above is closed.
			if (paperBean == null) {
				return;
			}
			String paperMode = SharedUtil.getPaperMode(mContext, tiKuID,
					paperID);
			// 针对不同模式处理答题记录
			switch (paperMode) {
			// Exam mode saves the whole flat list at once rather than the single question.
			case "exam":
				// 考试模式只保存本地记录
				SharedUtil.saveExamPaperRecord(mContext, paperBean, "",
						questionList);
				break;
			default:
				PaperNodeQuestionBean qstBean = questionList.get(position);
				// 非考试模式的做题记录先保存到本地数据库
				qstBean.setIsSubmitRec("1"); // 标记是否需要提交该记录
				qstBean.setStartTime(paperBean.getStartTime());
				// 结束时间默认为空
				qstBean.setEndTime("");
				// 添加做题记录到本地数据库
				dbHelper.updateQuestionRecord(qstBean, true);

				String questionBaseTypeCode = qstBean.getQuestionBaseTypeCode();
				if ("multi".equals(questionBaseTypeCode)
						|| "eva_multi".equals(questionBaseTypeCode)) {
					// "-1"在本地数据库中默认表示做了多选题，但没有做对
					if ("-1".equals(qstBean.getIsRight())) {
						// Wrong multiple-choice answers are saved under a "temp_" prefixed ID,
						// which keeps them apart from objective errors; SubmitRecord later calls
						// checkTempError for this paper.
						dbHelper.addError(friendID, tiKuID, paperID,
								paperBean.getPaperName(),
								"temp_" + qstBean.getQuestionID(), "", "-1",
								TimeUtil.dateToString(
										System.currentTimeMillis(),
										"yyyy/MM/dd HH:mm:ss"), false);
					} else {
						// A non-wrong multiple-choice answer removes any earlier temp entry for
						// the same question.
						dbHelper.deleteError(friendID, tiKuID, paperID, "temp_"
								+ qstBean.getQuestionID());
					}
				} else if (Constants.isObject(questionBaseTypeCode)) {
					// 非主观题且该题做错则保存到错题集
					if ("-1".equals(qstBean.getIsRight())) {
						// 添加错题记录(本地)
						dbHelper.addError(friendID, tiKuID, paperID,
								paperBean.getPaperName(), qstBean
										.getQuestionID(), "", "1", TimeUtil
										.dateToString(
												System.currentTimeMillis(),
												"yyyy/MM/dd HH:mm:ss"), false);

						// 通过在线接口添加错题记录(云端)
						RequestUtil.addError(mContext, friendID,
								questionList.get(position));
					}
				}

				break;
			}

			// Remember mode skips this count because handlePaperRecord stores its progress from
			// the position instead.
			if (!"remember".equals(paperMode)) {
				int progress = 0;
				for (PaperNodeQuestionBean questionBean : questionList) {
					// 当前题目已做完或有标记
					if ("3".equals(questionBean.getState())
							|| "1".equals(questionBean.getState())) {
						// Example: 10 questions with states 1, 3, 2 and seven 0 give progress 2,
						// since a mark alone ("2") does not count.
						progress++;
					}
				}
				// 记录试卷做题进度
				SharedUtil.setPaperDone(mContext, tiKuID, paperID, progress,
						paperMode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
	}

	@Override
	public void handlePaperRecord(int position) {
		try {
			String paperMode = SharedUtil.getPaperMode(mContext, tiKuID,
					paperID);
			// 记录试卷做题进度
			SharedUtil.setPaperRecord(mContext, tiKuID, paperID, position,
					paperMode);
			// Keeps the ID of the question at this position so SubmitRecord can send it as the
			// last question.
			paperBean.setLatestQuestionID(questionList.get(position)
					.getQuestionID());
			if ("remember".equals(SharedUtil.getPaperMode(mContext, tiKuID,
					paperID))) {
				// 记录试卷做题进度
				SharedUtil.setPaperDone(mContext, tiKuID, paperID,
						position + 1, paperMode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResetPaperClick() {
		try {
			String paperMode = SharedUtil.getPaperMode(mContext, tiKuID,
					paperID);
			// Exam records are only local, so resetting them needs no server call; other modes ask
			// the server to reset.
			if ("exam".equals(paperMode)) {
				SharedUtil.removeExamPaperRecord(mContext, tiKuID, paperID);
			} else {
				RequestUtil.resetPaper((Activity) mContext, tiKuID, paperID);
			}

			// 替换本地缓存中试卷的进度值
			SharedUtil.setPaperDone(mContext, tiKuID, paperID, 0, paperMode);
			// 删除掉所有节点下的做题记录
			releaseQuestionRecord(paperBean);
			// 清空当前题目的记录
			questionList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 清除该套试卷的所有做题记录
	@Override
	public void releaseQuestionRecord(PaperBean paperBean) {
		try {
			for (PaperNodeBean nodeBean : paperBean.getNodeList()) {
				if (nodeBean == null) {
					continue;
				}
				if (nodeBean.getQuestionList() == null
						|| nodeBean.getQuestionList().size() <= 0) {
					continue;
				}
				for (PaperNodeQuestionBean questionBean : nodeBean
						.getQuestionList()) {
					if (questionBean == null) {
						continue;
					}
					// Also drops marks, and sets the submit flag to "0" so SubmitRecord leaves
					// these questions out.
					questionBean.setState("0");
					questionBean.setUserAnswer(null);
					questionBean.setIsRight(null);
					questionBean.setIsSubmitRec("0");// 不需要更新
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void savePaperInfo() {
		try {
			if (paperBean == null) {
				return;
			}
			// 保存试卷信息到本地数据库
			OffLineDBHelper dbHelper = OffLineDBHelper.getNewInstance(mContext,
					tiKuID, SharedUtil.getFriendId(mContext));
			// Stores the current paperBean, including the latest question ID, in the local
			// database for this bank and user.
			dbHelper.updatePaperInfo(paperBean);
			dbHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 隐藏所有做题记录，用以显示与分析
	@Override
	public void hideUserAnswers(PaperBean paperBean) {
		try {
			for (PaperNodeBean nodeBean : paperBean.getNodeList()) {
				if (nodeBean == null) {
					continue;
				}
				if (nodeBean.getQuestionList() == null
						|| nodeBean.getQuestionList().size() <= 0) {
					continue;
				}
				for (PaperNodeQuestionBean questionBean : nodeBean
						.getQuestionList()) {
					if (questionBean == null) {
						continue;
					}
					String state = questionBean.getState();
					// 有标记的题目保留标记，不保留其他动作
					if (!TextUtils.isEmpty(state)
							&& (state.equals("3") || state.equals("2"))) {
						questionBean.setState("2");// 标记
					} else {
						questionBean.setState("0");
					}
					questionBean.setUserAnswer(null);
					questionBean.setIsRight(null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void SubmitRecord() {
		try {
			// 是否需要提交的答题记录
			ArrayList<PaperNodeQuestionBean> list = new ArrayList<PaperNodeQuestionBean>();
			// Only questions flagged "1" by onUserSelectAnswer, setMark or addCollect are sent; if
			// none are flagged no request is made.
			for (PaperNodeQuestionBean bean : questionList) {
				if (bean == null) {
					continue;
				}
				if (TextUtils.isEmpty(bean.getIsSubmitRec())
						|| !"1".equals(bean.getIsSubmitRec())) {
					continue;
				}
				list.add(bean);
			}

			if (list.size() <= 0) {
				return;
			}

			// 最后一道题目进行记录
			String lastQuestionID = paperBean.getLatestQuestionID();

			// The paper's start time must be in the "yyyy/MM/dd HH:mm:ss" form; the elapsed time
			// sent is now minus that start in milliseconds.
			long startTimes = TimeUtil.stringToDate(paperBean.getStartTime(),
					"yyyy/MM/dd HH:mm:ss");
			long endTime = System.currentTimeMillis();

			String friendID = SharedUtil.getFriendId(mContext);

			// 批量提交答案记录
			RequestUtil.submitRec(mContext, friendID, list, lastQuestionID,
					(endTime - startTimes), startTimes, null);
			// 对服务器记录的错题进行校正，进一步保证本地与服务器的数据一致性
			RequestUtil.checkTempError(mContext, friendID, tiKuID, paperBean
					.getPaperID());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setMark(int position) {
		if (position < 0) {
			return;
		}
		try {
			PaperNodeQuestionBean qstBean = questionList.get(position);
			// 未标记状态设置标记
			String markState = qstBean.getState();
			// Toggles the mark while keeping the done part: 1 and 3 swap, 0 and 2 swap; a null or
			// other state is left as is but still saved.
			if ("1".equals(markState)) {
				qstBean.setState("3");
			} else if ("0".equals(markState)) {
				qstBean.setState("2");
			} else if ("3".equals(markState)) {// 同时做过与标记过的题目
				qstBean.setState("1");
			} else if ("2".equals(markState)) {
				qstBean.setState("0");
			}
			String paperMode = SharedUtil.getPaperMode(mContext, tiKuID,
					paperID);
			// 针对不同模式处理答题记录
			switch (paperMode) {
			case "exam":
				// 考试模式只保存本地记录
				SharedUtil.saveExamPaperRecord(mContext, paperBean, "",
						questionList);
				break;
			default:
				// Flagged so the next SubmitRecord sends the new mark to the server.
				qstBean.setIsSubmitRec("1");// 记录是否提交
				OffLineDBHelper dbHelper = OffLineDBHelper.getNewInstance(
						mContext, tiKuID, SharedUtil.getFriendId(mContext));
				dbHelper.updateQuestionMark(qstBean);
				dbHelper.close();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void addCollect(int position) {
		if (position < 0) {
			return;
		}
		try {
			// The server call is made before the flag is set; deleteCollect sets no flag.
			RequestUtil.addCollect(mContext, questionList.get(position),
					SharedUtil.getFriendId(mContext));
			// 标记需要提交该记录
			questionList.get(position).setIsSubmitRec("1");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void deleteCollect(int position) {
		if (position < 0) {
			return;
		}
		try {
			RequestUtil.deleteCollect(mContext, questionList.get(position),
					SharedUtil.getFriendId(mContext));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void existsCollection(int lastIndex, boolean showLoadingdialog) {
		if (lastIndex < 0) {
			return;
		}
		try {
			// The question at lastIndex is passed along with whether a loading dialog should be
			// shown.
			RequestUtil.existsCollection(mContext, questionList.get(lastIndex),
					showLoadingdialog);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取权限（传入当前的位置）
	@Override
	public String getIsBuy(int index) {
		// 权限1：每天要限制免费模拟次数
		if (!"1".equals(isTkBuy) && (index >= paperAnswerNum)) {
			return "false";
		}
		return "true";
	}

	// 检测点
	@Override
	public int checkPoint() {
		// Returns the allowance as computed by the last getQuestionList call, or 5 if it never
		// ran.
		return allowQuestion;
	}

	@Override
	public void getFreeCount() {
		// Without a menu ID no request is sent and the current limits stay as they are.
		if (TextUtils.isEmpty(MenuManageButtonID))
			return;

		HashMap<String, String> params = new HashMap<>();
		params.put("method", "GetRight");
		params.put("id", tiKuID);
		if (TextUtils.isEmpty(MenuManageButtonID))
			MenuManageButtonID = "";
		params.put("MenuManageButtonID", MenuManageButtonID);
		// The token is an MD5 hash of the method name, bank ID and menu ID joined with underscores
		// plus a fixed suffix, and it must be built from the same values put in params.
		String token = MD5Util.md5To32("GetRight" + "_" + tiKuID + "_"
				+ MenuManageButtonID + "_" + "TOKEN_SALT");
		params.put("token", token);
		PostResquest.LogURL("接口", URL.TKZuoTiRight, params, "请求做题权限");
		// The request is queued and runs asynchronously, so the limits change only when the
		// response arrives and calls made before then see the old values.
		SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST,
				URL.TKZuoTiRight, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String content = NetUtil.JSONTokener(response);
						if (content == null || "".equals(content)) {
							return;
						}
						try {
							// 题库剩余的做题次数和视频播放数
							JSONObject jo = new JSONObject(content);
							// Only status "1" is used; the first element of "data" supplies both
							// limits, and any parse error leaves the old values.
							if ("1".equals(jo.getString("status"))) {
								JSONArray jsonArray = jo
										.getJSONArray("data");
								JSONObject jsontmp = (JSONObject) jsonArray.get(0);
								paperAnswerNum = Integer.valueOf(jsontmp.getString("PaperAnserNum"));
								allowVideoNum = Integer.valueOf(jsontmp.getString("AllowVideoNum"));
								// Cached as "answerNum,videoNum" under a key built from bank ID,
								// menu ID and the request URL.
								SharedUtil.setLocalJson(mContext, tiKuID + MenuManageButtonID + URL.TKZuoTiRight, paperAnswerNum + "," + allowVideoNum);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {

					}
				}));
	}

	/**
	 * 筛选错题
	 */
	void selectErrorQuestions(PaperBean passerBean, int errorType) {
		// Replaces each node's question list with a filtered copy, so the given paper is changed
		// in place and the removed questions are no longer in it.
		OffLineDBHelper dbHelper = null;
		String freendID = SharedUtil.getFriendId(mContext);
		dbHelper = OffLineDBHelper.getNewInstance(mContext, tiKuID,
				freendID);
		try {
			for (PaperNodeBean nodeBean : passerBean.getNodeList()) {
				if (nodeBean == null) {
					continue;
				}
				if (nodeBean.getQuestionList() == null
						|| nodeBean.getQuestionList().size() <= 0) {
					continue;
				}
				ArrayList<PaperNodeQuestionBean> list = new ArrayList<PaperNodeQuestionBean>();
				for (PaperNodeQuestionBean questionBean : nodeBean
						.getQuestionList()) {
					if (questionBean == null) {
						continue;
					}
					// Questions whose user answer Constants.isSubjectAnswer accepts are always
					// dropped, whatever the error type.
					if (Constants.isSubjectAnswer(questionBean
							.getUserAnswer())) {
						continue;
					}
					// Types 1 and 2 keep questions whose in-memory result is "-1"; any other type
					// keeps questions that have a local error entry with collect flag "1".
					if (errorType == 1 || errorType == 2) {
						String isRight = questionBean.getIsRight();
						if (!TextUtils.isEmpty(isRight)
								&& "-1".equals(isRight)) {
							list.add(questionBean);
						}
					} else {
						PaperNodeQuestionBean qstBean = dbHelper
								.getQuestionError(freendID, tiKuID,
										passerBean.getPaperID(),
										questionBean.getQuestionID());
						if (qstBean != null
								&& "1".equals(qstBean.getIsCollect())) {
							list.add(questionBean);
						}
					}
				}

				// Nodes that already had no questions were skipped above and keep their original
				// list.
				nodeBean.setQuestionList(list);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
				dbHelper = null;
			}
		}
	}

	/**
	 * 筛选收藏
	 */
	void selectCollectedQuestions(PaperBean passerBean) {
		try {
			for (PaperNodeBean nodeBean : passerBean.getNodeList()) {
				if (nodeBean == null) {
					continue;
				}
				if (nodeBean.getQuestionList() == null
						|| nodeBean.getQuestionList().size() <= 0) {
					continue;
				}
				// Keeps only questions whose collect flag is exactly "1", replacing each non-empty
				// node list in place.
				ArrayList<PaperNodeQuestionBean> list = new ArrayList<PaperNodeQuestionBean>();
				for (PaperNodeQuestionBean questionBean : nodeBean
						.getQuestionList()) {
					if (questionBean == null) {
						continue;
					}
					String isCollect = questionBean.getIsCollect();
					if (!TextUtils.isEmpty(isCollect)
							&& "1".equals(isCollect)) {
						list.add(questionBean);
					}
				}
				nodeBean.setQuestionList(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 给错题解析准备数据
	 */
	void generateAnswerPaper(PaperBean passerBean) {
		try {
			for (PaperNodeBean nodeBean : passerBean.getNodeList()) {
				if (nodeBean == null) {
					continue;
				}
				if (nodeBean.getQuestionList() == null
						|| nodeBean.getQuestionList().size() <= 0) {
					continue;
				}
				for (PaperNodeQuestionBean questionBean : nodeBean
						.getQuestionList()) {
					if (questionBean == null) {
						continue;
					}
					// Questions that already have an answer keep it; only empty ones get the fixed
					// "answerActivity" value, so afterwards no question in the paper has an empty
					// answer.
					if (!TextUtils.isEmpty(questionBean.getUserAnswer())) {
						continue;
					}
					questionBean.setUserAnswer("answerActivity");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setPaperBean(PaperBean paperBean) {
		this.paperBean = paperBean;
	}

	@Override
	public PaperBean getPaperBean() {
		return paperBean;
	}

	@Override
	public void setQuestionList(List<PaperNodeQuestionBean> questionList) {
		this.questionList = questionList;
	}

	@Override
	public List<PaperNodeQuestionBean> getQuestionList() {
		return questionList;
	}

	@Override
	public int getPaperAnswerNum() {
		return paperAnswerNum;
	}

	@Override
	public void setPaperAnswerNum(int paperAnswerNum) {
		this.paperAnswerNum = paperAnswerNum;
	}

	@Override
	public int getAllowVideoNum() {
		return allowVideoNum;
	}

	@Override
	public void setAllowVideoNum(int allowVideoNum) {
		this.allowVideoNum = allowVideoNum;
	}

	@Override
	public String getTiKuID() {
		return tiKuID;
	}

	@Override
	public String getPaperID() {
		return paperID;
	}

	@Override
	public void setMenuManageButtonID(String menuManageButtonID) {
		MenuManageButtonID = menuManageButtonID;
	}

	@Override
	public String getMenuManageButtonID() {
		return MenuManageButtonID;
	}

	@Override
	public String getTkName() {
		return TkName;
	}

	@Override
	public void setTkName(String tkName) {
		TkName = tkName;
	}

	@Override
	public String getTkCoverImg() {
		return TkCoverImg;
	}

	@Override
	public void setTkCoverImg(String tkCoverImg) {
		TkCoverImg = tkCoverImg;
	}

	@Override
	public String getQuestionCount() {
		return questionCount;
	}

	@Override
	public void setQuestionCount(String questionCount) {
		this.questionCount = questionCount;
	}

	@Override
	public String getPrice() {
		return price;
	}

	@Override
	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * Set by the subclass through setChapterName and copied into the paper by setTkInfo; null
	 * until set.
	 */
	private String chapterName;

	@Override
	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	@Override
	public String getChapterName() {
		return chapterName;
	}

}
