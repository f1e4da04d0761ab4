/*
 * Shared presenter logic for paper screens: it sits between an IPaperView and an IPaperModel,
 * turning view events into model calls and Android intents, and model callbacks into view updates.
 * mContext is cast to Activity to start and finish screens, so it must be the hosting Activity.
 * Subclasses set mPaperModel in setModel, and that must happen before loadData or any handler
 * runs. On OffLinePaperActivity and OnLinePaperActivity hosts, loading records a start time and
 * saves mode-specific info. onBackClick saves progress the same way before closing the screen.
 */
package com.alrovia.tk.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;

import com.alrovia.OneKeyRegisterActivity;
import com.alrovia.PayActivity;
import com.alrovia.bean.BookBean;
import com.alrovia.tk.PaperFeedbackActivity;
import com.alrovia.tk.UpdateAnswerActivity;
import com.alrovia.tk.bean.PaperBean;
import com.alrovia.tk.bean.PaperNodeQuestionBean;
import com.alrovia.tk.model.IPaperModel;
import com.alrovia.tk.other.SetPageActivity;
import com.alrovia.tk.util.Constants;
import com.alrovia.tk.util.Preferences;
import com.alrovia.tk.util.RequestUtil;
import com.alrovia.tk.view.ExamReportActivity;
import com.alrovia.tk.view.IPaperView;
import com.alrovia.tk.view.OffErrorsPaperActivity;
import com.alrovia.tk.view.OffLinePaperActivity;
import com.alrovia.tk.view.OnErrorsPaperActivity;
import com.alrovia.tk.view.OnLinePaperActivity;
import com.alrovia.tk.view.PaperAnswerCardActivity;
import com.alrovia.util.Logger;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TimeUtil;

import java.util.List;

public abstract class PaperBasePresenter implements IPaperPresenter {

	protected Context mContext;
	/**
	 * Must be set by a subclass's setModel before use, because the delegating methods dereference
	 * it directly.
	 */
	protected IPaperModel mPaperModel;
	protected IPaperView mPaperView;

	public PaperBasePresenter(Context context, IPaperView iPaperView) {
		this.mPaperView = iPaperView;
		this.mContext = context;
	}

	@Override
	public void loadData(final int index) {
		// The view is only filled inside this callback, after the model delivers the PaperBean.
		mPaperModel.requestPaperBean(new IPaperModel.LoadPaperListener() {

			@Override
			public void onFinish(PaperBean paperBean) {
				try {
					mPaperView.setTopTitle(paperBean.getPaperName());
					//加载数据
					mPaperView.insertQuestionList(listQuestion(paperBean));
					// Chooses the first card: -1 resumes at getLastIndex(), an index from 1 to
					// size-1 is used as given, and 0, other negatives or an index at or past the
					// size start at 0; e.g. with 10 questions, index 12 opens card 0.
					if (index == -1) {
						mPaperView.getPaperCardData(mPaperModel.getLastIndex());
					} else if (index > 0 && index < mPaperModel.getQuestionList().size()) {
						mPaperView.getPaperCardData(index);
					} else {
						mPaperView.getPaperCardData(0);//默认0开始
					}

					// Only OffLinePaperActivity and OnLinePaperActivity hosts record the start
					// time, mode data and history here.
					if (mContext instanceof OffLinePaperActivity || mContext instanceof OnLinePaperActivity) {
						//刚开始进入时，记录开始时间
						paperBean.setStartTime(TimeUtil.dateToString(System.currentTimeMillis()));
						String type = SharedUtil.getPaperMode(mContext, paperBean.getTiKuID(), paperBean.getPaperID());
						// The stored mode decides how progress is kept: "remember" and "exam" have
						// their own save calls, and any other value goes through savePaperInfo.
						switch (type) {
						default:
							savePaperInfo();
							break;
						case "remember":
							SharedUtil.saveRemenberInfo(mContext, paperBean);
							break;
						case "exam": //考试需要保存已经用的时间
							SharedUtil.saveExamInfo(mContext, paperBean);
							break;
						}
						mPaperModel.startTkHistory();
					}
				} catch (Exception e) {
					// Exceptions are printed and swallowed, so a failure part-way leaves the later
					// steps, such as startTkHistory, undone.
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String msg) {
				// Load errors are only logged, tagged with the view's class name; the view is not
				// told.
				Logger.d(mPaperView.getClass().getSimpleName(), msg);
			}
		});
	}
	/**
	 * 这里操作用户做题记录
	 */
	@Override
	public void savePaperInfo() {
		mPaperModel.savePaperInfo();
	}

	/**
	 * 获取上一套试卷
	 */
	@Override
	public String getLastPaperID() {
		return mPaperModel.getLastPaperID();
	}

	/**
	 * 获取下一套试卷
	 */
	@Override
	public String getNextPaperID() {
		return mPaperModel.getNextPaperID();
	}

	/**
	 * 获取章节名称
	 */
	@Override
	public String getChapterName() {
		return mPaperModel.getChapterName();
	}

	/**
	 * 获取题目列表
	 */
	@Override
	public List<PaperNodeQuestionBean> listQuestion(PaperBean paperBean) {
		// Uses the model's one-argument getQuestionList; the no-argument form is used elsewhere to
		// read the current list by index.
		return mPaperModel.getQuestionList(paperBean);
	}

	@Override
	public void setQuestionDetail(final PaperNodeQuestionBean questionBean, final int index) {
		// Once the detail has loaded, the card at index is refreshed; errors are ignored and the
		// card stays as it was.
		mPaperModel.getQuestionDetail(questionBean, new IPaperModel.LoadQuestionListener() {

			@Override
			public void onFinish(PaperNodeQuestionBean bean) {
				mPaperView.setPaperCardView(index);
			}

			@Override
			public void onError(String msg) {

			}
		});
	}

	/**
	 * 左上角按钮点击处理
	 */
	@Override
	public void onBackClick() {
		try {
			// Clears the stored paper record with five empty values first, so this happens even
			// when no paper is loaded.
			Preferences.setPaperRecord(mContext, "", "", "", "", "");
			PaperBean paperBean = mPaperModel.getPaperBean();
			// With no paper loaded there is nothing to save, so the screen just closes.
			if (paperBean == null) {
				((Activity) mContext).finish();
				return ;
			}
			if (mContext instanceof OffLinePaperActivity || mContext instanceof OnLinePaperActivity) {
				String type = SharedUtil.getPaperMode(mContext, paperBean.getTiKuID(), paperBean.getPaperID());
				// Exam mode saves the elapsed exam time from the view before persisting exam info;
				// modes other than remember and exam compute the time spent and submit the record.
				switch (type) {
				case "remember":
						SharedUtil.saveRemenberInfo(mContext, paperBean);
					break;
				case "exam": //考试需要保存已经用的时间
					mPaperView.saveExamTime();
					SharedUtil.saveExamInfo(mContext, paperBean);
					break;
				default:
					//计算用户花费的时间
					long startTime = TimeUtil.stringToDate(paperBean.getStartTime(), "yyyy/MM/dd HH:mm:ss");
					// Stores the elapsed milliseconds since the parsed start time; e.g. a start at
					// 10:00:00 and an exit at 10:05:30 gives 330000.
					paperBean.setConsumeTime(System.currentTimeMillis() - startTime);
					savePaperInfo();
					//保存用户答题记录
					mPaperModel.SubmitRecord();
					break;
				}
				//每次退出时记录用户做过的题目
				mPaperModel.addHistory();
			}
			//关闭判对接口
			if (mContext instanceof OffErrorsPaperActivity || mContext instanceof OnErrorsPaperActivity) {
				// On error-review hosts, tells the server that checking is done for the current
				// friend ID, TiKuID and PaperID.
				RequestUtil.checkRightDone(mContext, SharedUtil.getFriendId(mContext), paperBean.getTiKuID(), paperBean
						.getPaperID());
			}

			((Activity) mContext).finish();
		} catch (Exception e) {
			// An exception skips finish(), so the screen stays open.
			e.printStackTrace();
		}
	}

	/**
	 * 考试交卷
	 */
	@Override
	public void examSubmit() {
		try {
			Intent intent = new Intent();
			intent.setClass(mContext, ExamReportActivity.class);
			String questionID = mPaperModel.getPaperBean().getTiKuID();
			String paperID = mPaperModel.getPaperBean().getPaperID();
			// The view saves the exam time before it is read back under usedTime + TiKuID + "_" +
			// PaperID + "_2", so the report gets the latest value.
			mPaperView.saveExamTime();
			String timeStr = SharedUtil.getLocalJson(mContext, SharedUtil.usedTime + questionID + "_" + paperID + "_2");
			intent.putExtra("isSubmit", true);
			intent.putExtra("used", timeStr);
			intent.putExtra("questionID", questionID);
			intent.putExtra("paperID", paperID);
			intent.putExtra("paperName", mPaperModel.getPaperBean().getPaperName());
			// The node and question lists reach the report screen through Preferences caches, not
			// intent extras.
			Preferences.setNodeListCache(mContext, mPaperModel.getPaperBean().getNodeList());
			Preferences.setQuestionListCache(mContext, mPaperModel.getQuestionList());
			mContext.startActivity(intent);
			// Runs the exit path after starting the report; in exam mode that saves exam info
			// again and finishes this screen.
			onBackClick();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int checkPoint() {
		return mPaperModel.checkPoint();
	}

	/**
	 * 显示支付 dialog
	 */
	@Override
	public void showPayDialog() {
		mPaperView.showPayDialog();
	}

	/**
	 * 显示更多弹窗
	 */
	@Override
	public void onMoreClick() {
		mPaperView.showMorePopupWindow();
	}

	/**
	 * 收藏按钮点击
	 */
	@Override
	public void onCollectClick(int index, CheckBox view) {
		try {
			PaperNodeQuestionBean questionBean = mPaperModel.getQuestionList().get(index);
			String isCollect = questionBean.getIsCollect();
			String collectID = questionBean.getCollectUgID();

			// The CheckBox's checked state is taken as the state the user wants; an isCollect of
			// "0" means not collected yet, so checking an already collected question does nothing.
			if (view.isChecked()) {
				//添加到收藏
				if ("0".equals(isCollect)) { //没收藏过，添加收藏
					mPaperModel.addCollect(index);
				}
			} else {
				//取消收藏
				if ("1".equals(isCollect) && !TextUtils.isEmpty(collectID)) {
					// Removing needs the collection ID; when isCollect is "1" but the ID is empty,
					// the model first checks the collection, passing true.
					mPaperModel.deleteCollect(index);
				} else if ("1".equals(isCollect) && TextUtils.isEmpty(collectID)) {
					//没有收藏ID时先查询收藏状态
					mPaperModel.existsCollection(index, true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 记号点击
	 */
	@Override
	public void onMarkClick(int index) {
		mPaperModel.setMark(index);
	}

	/**
	 * 加载答题卡页面
	 */
	@Override
	public void onAnswerCardClick() {
		try {
			Intent intent = new Intent();
			intent.setClass(mContext, PaperAnswerCardActivity.class);
			intent.putExtra("mode", SharedUtil.getPaperMode(mContext, mPaperModel.getPaperBean().getTiKuID(),
					mPaperModel.getPaperBean().getPaperID()));
			//判断用户是否购买过
			String isTkBuy = SharedUtil.getLocalJson(mContext, "isTkBuy_" + mPaperModel.getPaperBean().getTiKuID() + "_"
					+ SharedUtil.getFriendId(mContext));
			// The purchase flag is read from local storage keyed by TiKuID and friend ID and
			// passed on as text.
			intent.putExtra("isTkBuy", isTkBuy);

			// Lists go through Preferences caches; the answer card opens for result with request
			// code 108, which the host Activity handles.
			Preferences.setNodeListCache(mContext, mPaperModel.getPaperBean().getNodeList());
			Preferences.setQuestionListCache(mContext, mPaperModel.getQuestionList());
			((Activity) mContext).startActivityForResult(intent, 108);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 答案纠错
	 */
	@Override
	public void onAnswerClick(String questionID, String originalQuestionID, int qlistIndex) {
		try {
			Intent intent = new Intent();
			intent.setClass(mContext, UpdateAnswerActivity.class);
			intent.putExtra("id", questionID);
			intent.putExtra("content", originalQuestionID);
			intent.putExtra("index", qlistIndex);
			((Activity) mContext).startActivityForResult(intent, 138);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取题库价格
	 */
	@Override
	public String getTkPrice() {
		return mPaperModel.getPrice();
	}

	/**
	 * 重做试卷
	 */
	@Override
	public void onResetPaperClick() {
		try {
			// The model resets first, so the rebuilt list reflects the reset; then the view is
			// reset with -1 and opens card 0.
			mPaperModel.onResetPaperClick();
			mPaperView.insertQuestionList(listQuestion(mPaperModel.getPaperBean()));
			mPaperView.resetPaperView(-1);
			mPaperView.getPaperCardData(0);//默认0开始
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 进入设置
	 */
	@Override
	public void onSetPaperClick() {
		try {
			Intent intent = new Intent(mContext, SetPageActivity.class);
			((Activity) mContext).startActivityForResult(intent, 110);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 题目反馈
	 */
	@Override
	public void onFeedBackClick(int index) {
		try {
			PaperNodeQuestionBean questionBeans = mPaperModel.getQuestionList().get(index);
			Intent intent = new Intent(mContext, PaperFeedbackActivity.class);
			intent.putExtra("Q_NUM", questionBeans.getQuestionCode());
			intent.putExtra("CardBean", questionBeans);
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 视频横屏播放
	 */
	@Override
	public void videoFullPlay(String videoUrl, long mCurrentPosition) {
		try {
			mPaperView.videoFullPlay(videoUrl, mCurrentPosition);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 记录进度功能处理
	 */
	@Override
	public void handlePaperRecord(int itemIndex) {
		try {
			// Records progress in the model and marks the question at itemIndex as the latest,
			// then has the view auto-save with that ID and the tk name; an index past the list is
			// caught after the model call has already run.
			mPaperModel.handlePaperRecord(itemIndex);
			mPaperModel.getPaperBean().setLatestQuestionID(
					mPaperModel.getQuestionList().get(itemIndex).getQuestionID());
			mPaperView.autoSaveProgress(
					mPaperModel.getQuestionList().get(itemIndex).getQuestionID(),
					mPaperModel.getTkName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	@Override
	public void setMarkState(int position) {
		try {
			// An empty or null state shows as "0"; any other value goes to the view unchanged.
			String state = mPaperModel.getQuestionList().get(position).getState();
			if (TextUtils.isEmpty(state)) {
				mPaperView.setMarkIconState("0");
			} else {
				mPaperView.setMarkIconState(state);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取当前的收藏状态
	 */
	@Override
	public void setCollectState(int position) {
		try {
			// Same rule as the mark state: empty or null shows as "0".
			String isCollect = mPaperModel.getQuestionList().get(position).getIsCollect();
			if (TextUtils.isEmpty(isCollect)) {
				mPaperView.setCollectIconState("0");
			} else {
				mPaperView.setCollectIconState(isCollect);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setJumpButtonState(int position) {
		try {
			mPaperView.setJumpButtonState(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户选择选项
	 */
	@Override
	public void onUserSelectAnswer(int index) {
		try {
			mPaperModel.onUserSelectAnswer(index);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getIsBuy(int index) {
		return mPaperModel.getIsBuy(index);
	}

	@Override
	public void setTkInfo(Bundle bundle) {
		// Copies launch details into the model by fixed keys; the price comes from
		// "questionCharge" and the count from "questionCount", and a missing key gives null.
		mPaperModel.setTkName(bundle.getString("questionName"));
		mPaperModel.setMenuManageButtonID(bundle.getString("MenuManageButtonID"));
		mPaperModel.setTkCoverImg(bundle.getString("pic"));
		mPaperModel.setQuestionCount(bundle.getString("questionCount"));
		mPaperModel.setPrice(bundle.getString("questionCharge"));
		mPaperModel.setChapterName(bundle.getString("chapterName"));
	}

	/**
	 * 跳转登录
	 */
	@Override
	public void goLogin() {
		// Opens the login screen for result with request code 0X22 (34) and an empty left title.
		Intent intent = new Intent(mContext, OneKeyRegisterActivity.class);
		intent.putExtra("LEFT_TITLE", "");
		((Activity) mContext).startActivityForResult(intent, 0X22);
	}

	/**
	 * 判断是什么模式做题
	 */
	@Override
	public String getPaperMode() {
		// Reads the stored mode for the loaded paper's TiKuID and PaperID, so a paper must be
		// loaded first.
		PaperBean paperBean = mPaperModel.getPaperBean();
		return SharedUtil.getPaperMode(mContext, paperBean.getTiKuID(), paperBean.getPaperID());
	}

	/**
	 * 跳转购买题库
	 */
	@Override
	public void goBuy() {
		try {
			Intent intent2 = new Intent(mContext, PayActivity.class);
			BookBean bean = new BookBean();
			PaperBean paperBean = mPaperModel.getPaperBean();
			// When Constants holds a bean whose ID matches this TiKuID, that bean is sent as is;
			// otherwise a BookBean is built from the paper with package type 9.
			if (Constants.qtBean != null && paperBean.getTiKuID().equals(Constants.qtId)) {
				intent2.putExtra("bean", Constants.qtBean);
				intent2.putExtra("isBuyQt", true);
			} else {
				bean.setId(paperBean.getTiKuID());
				// Price and question count are parsed from text; a non-numeric value throws
				// NumberFormatException, which is caught, and the pay screen does not open.
				bean.setPrice(Double.parseDouble(paperBean.getTkPrice()));
				bean.setName(paperBean.getTkName());
				bean.setCount(Integer.parseInt(paperBean.getTkQuestionCount()));
				bean.setPackageType(9);
				bean.setBook_file("");
				bean.setPic(paperBean.getTkCoverImg());
				intent2.putExtra("bookid", paperBean.getTiKuID());
				intent2.putExtra("bean", bean);
				intent2.putExtra("frominfo", false);
			}
			// Stores the current friend ID under "temp_user" before the pay screen opens for
			// result with code 109.
			SharedUtil.setLocalJson(mContext, "temp_user", SharedUtil.getFriendId(mContext));
			((Activity) mContext).startActivityForResult(intent2, 109);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上一页点击
	 */
	@Override
	public void onLastClick() {
	}

	/**
	 * 下一页点击
	 */
	@Override
	public void onNextClick() {
	}
}
