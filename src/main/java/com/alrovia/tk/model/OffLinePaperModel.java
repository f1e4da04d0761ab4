/*
 * Serves papers and question details from a downloaded local question bank database, fetching a
 * question over the network when its local record is empty. requestPaperBean loads the paper and
 * its record in a queued task and applies the stored paper mode. It then reports to the listener,
 * reads the listening limits and, for an unbought bank, the free count. getQuestionDetail copies
 * local question fields into the caller's bean and rewrites relative image paths to files under
 * the download folder.
 */
package com.alrovia.tk.model;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alrovia.net.HttpUtil;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.tk.bean.PaperNodeQuestionBean;
import com.alrovia.tk.download.StorageUtil;
import com.alrovia.tk.other.DownloadDBHelper;
import com.alrovia.tk.util.RequestUtil;
import com.alrovia.tk.util.TKParserJson;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OffLinePaperModel extends PaperBaseModel {

	public OffLinePaperModel(Context context, String tiKuID, String paperID) {
		super(context, tiKuID, paperID);
		// If the database cannot be opened, lastPaperID and nextPaperID keep whatever the base
		// constructor left in them.
		try {
			DownloadDBHelper dbHelper = new DownloadDBHelper(context,tiKuID);
			lastPaperID = dbHelper.getLastChapter(paperID);
			nextPaperID = dbHelper.getNextChapter(paperID);
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	// 请求试卷
	@Override
	public void requestPaperBean(final LoadPaperListener loadPreviewReportListener) {
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
			
			@Override
			public void onTaskNumChanged(int num) {
				
			}
			
			@Override
			public void execute() {
				DownloadDBHelper dbHelper = null;
				try {
					dbHelper = new DownloadDBHelper(mContext, tiKuID);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(dbHelper != null) {
					paperBean = dbHelper.getPaper(tiKuID, paperID);
					setTkInfo(paperBean);
					getQuestionRecord(paperBean);
					String model = SharedUtil.getPaperMode(mContext, tiKuID, paperID);
					// "remember" hides answers and builds the answer paper. "exam" hides answers
					// and loads the local exam record. Any other mode keeps the record as loaded.
					switch (model) {
					case "remember":
						hideUserAnswers(paperBean);
						generateAnswerPaper(paperBean);
						break;
					case "exam":
						hideUserAnswers(paperBean);
						getQuestionRecordExam(paperBean, true);
						break;
					default:
						break;
					}
					if(loadPreviewReportListener != null)
						loadPreviewReportListener.onFinish(paperBean);
				}else {
					if(loadPreviewReportListener != null)
						loadPreviewReportListener.onError("本地题库异常，请重新下载！！");
				}
				
				// This runs after the listener calls, even when the database failed to open. The
				// stored value has the form "answers,videos": "20,3" gives paperAnswerNum 20 and
				// allowVideoNum 3. "20" sets paperAnswerNum and then fails on the missing second
				// part, so allowVideoNum is kept.
				try {
					String listeningMode =SharedUtil.getLocalJson(mContext, tiKuID+MenuManageButtonID+URL.TKZuoTiRight);
					if(!TextUtils.isEmpty(listeningMode)) {
						paperAnswerNum = Integer.valueOf(listeningMode.split(",")[0]);
						allowVideoNum = Integer.valueOf(listeningMode.split(",")[1]);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				
				// A null isTkBuy also counts as unbought here.
				if(!"1".equals(isTkBuy))
					getFreeCount();
			}
		});
	}
	
	// 加载问题详情
	@Override
	public void getQuestionDetail(final PaperNodeQuestionBean bean, final LoadQuestionListener listener) {
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
			
			@Override
			public void onTaskNumChanged(int num) {
				
			}
			
			@Override
			public void execute() {
				DownloadDBHelper dbHelper = null;
				try {
					dbHelper = new DownloadDBHelper(mContext, tiKuID);
				} catch (Exception e) {
					e.printStackTrace();
					// A failed open is reported here, and then the else branch below shows a
					// toast. The listener is not called on either failure path.
					uploadError(e);
				}
				if(dbHelper != null) {
					try{
						PaperNodeQuestionBean bean2 = dbHelper.getQuestionDetail(bean.getQuestionID());
						if (TextUtils.isEmpty(bean2.getQuestionID())) { // 如果本地题目信息缺失，则调用接口获取
							// The network result is parsed straight into the caller's bean, not
							// into bean2.
							org.json.JSONObject query = RequestUtil.getQuestionRequest(mContext, tiKuID, paperID, bean.getQuestionID());
							String result = HttpUtil.requestByRSA(mContext, "http://app.example/TK/QuePlanPractice.ashx?method=GetQuestionDetailForClient", query);
							TKParserJson.getQuestionJson(NetUtil.JSONTokener(result), bean);
						}else {
							bean.setQuestionCode(bean2.getQuestionCode());
							bean.setPID(bean2.getPID());
							bean.setQuestionTypeID(bean2.getQuestionTypeID());
							bean.setQuestionBaseTypeCode(bean2.getQuestionBaseTypeCode());
							bean.setQuestionScore(bean2.getQuestionScore());
							bean.setAnswerNum(bean2.getAnswerNum());
							bean.setSelectAnswer(replaceImage(mContext, tiKuID, bean2.getSelectAnswer()));
							bean.setStandarAnswer(replaceImage(mContext, tiKuID, bean2.getStandarAnswer()));
							bean.setQuestionContent(replaceImage(mContext, tiKuID, bean2.getQuestionContent()));
							bean.setQuestionAnalysis(replaceImage(mContext, tiKuID, bean2.getQuestionAnalysis()));
							bean.setVideoPath(bean2.getVideoPath());
							// A PID that is neither null nor "0" marks a composite question, whose
							// parent text also has its image paths rewritten.
							if (bean.getPID() != null && !bean.getPID().equals("0")) {
								bean.setCompose(true);
								bean.setComposeQuestionParent(replaceImage(mContext, tiKuID, bean2.getComposeQuestionParent()));
							}
							if (!TextUtils.isEmpty(bean2.getVideoTitle())) {
								bean.setVideoTitle(bean2.getVideoTitle());
							}
							if (!TextUtils.isEmpty(bean2.getVideoImagePath())) {
								// Only the file name of the stored path is kept, joined to the
								// video base address with ":8081/images/".
								bean.setVideoImagePath(URL.BaseInterface_Video + ":8081/images/" + ToolsUtil.getFileName(bean2.getVideoImagePath()));
							}
							// The knowledge URL is copied only together with non-empty related
							// knowledge.
							if(!TextUtils.isEmpty(bean2.getRelativeKnowledge())){
								bean.setRelativeKnowledge(bean2.getRelativeKnowledge());
								bean.setKNOWLEDGE_URL(bean2.getKNOWLEDGE_URL());
							}
						}
						if(listener != null)
							listener.onFinish(bean);
					}catch(Exception e) {
						e.printStackTrace(); 
						DialogUtil.showToast((Activity) mContext, "试题加载失败，请重新下载！"+tiKuID);
						uploadError(e);
					}
				}else {
					Logger.w("OffLinePaperModel","getQuestionDetail : 本地题库异常，请重新下载！！");
					DialogUtil.showToast((Activity) mContext, "本地缓存已损坏，请重新下载！"+tiKuID);
				}
			}
		});
	}
	
	// 上传当前错误到服务端
	private void uploadError(final Exception e) {
		// The upload happens in a separate queued task, tagged with "load_tk_err_" plus the bank
		// ID.
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
			
			@Override
			public void onTaskNumChanged(int num) {
				
			}
			
			@Override
			public void execute() {
				ToolsUtil.uploadErrorMsg(mContext, e, "load_tk_err_"+tiKuID);
			}
		});
	}
	
	/*
	 * 本地自适应图片
	 * 
	 */
	protected static String replaceImage(Context context, String tiKuID, String html) {
		String ret = "";
		final String IMG_URL = "src=\"../../images/(.*?)\"";
		
		try {
			if(TextUtils.isEmpty(html))
				return ret;
			ret = html;
			String localImgHead = StorageUtil.getDownloadPath(context) + "/"
					+ tiKuID + "/";

			Pattern p_image;
			Matcher m_image;
			String str_image;
			p_image = Pattern.compile(IMG_URL);
			m_image = p_image.matcher(html);
			
			while (m_image.find()) {
				str_image = m_image.group(0);
				// Matches are found in the original html, while replacements go into ret. Because
				// each replace changes every copy at once, a repeated match finds nothing left to
				// change. If anything throws, whatever ret held at that point is returned.
				ret = ret.replace(str_image, str_image.replace("src=\"../../images/", "src=\""+"file://"+localImgHead));
            }
		}catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	// 获取上一张试卷的id
	@Override
	public String getLastPaperID() {
		return lastPaperID;
	}

	// 获取下一张试卷的id
	@Override
	public String getNextPaperID() {
		return nextPaperID;
	}
}
