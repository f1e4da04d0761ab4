/*
 * Turns server JSON responses into paper, node and question beans for a question bank. Each method
 * checks the top-level "result" flag, reads the "data" object, and walks "nodeList", where the
 * node index i becomes both the node's list order and each of its questions' node order.
 * getPaperJson and getPaperJson_v2 flatten composite questions into one bean per sub-question, all
 * sharing one compose order. They then pass the paper to Utility.setOrder to renumber it by the
 * "testsSort" mode. getQuestionJson fills the content fields of a question bean that the caller
 * passes in, and parse failures are caught and printed, so callers receive whatever was filled
 * before the failure.
 */
package com.alrovia.tk.util;

import android.text.TextUtils;

import com.alrovia.tk.bean.PaperBean;
import com.alrovia.tk.bean.PaperNodeBean;
import com.alrovia.tk.bean.PaperNodeQuestionBean;
import com.alrovia.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TKParserJson {

	/**
	 * Builds a paper that holds node names and descriptions. It returns null for a null or empty
	 * string or for a result other than 1, and it returns a PaperBean with nothing set when the
	 * "result" key is absent.
	 */
	public static PaperBean getPaperNodeJson(String tiKuId,String paperId,String json){
		PaperBean paper = new PaperBean();
		
		if(json!=null&&!"".equals(json)){
			try {
				JSONObject jsonObject = new JSONObject(json);
				if(jsonObject.has("result")){
					int result = jsonObject.getInt("result");
					if(result==1){
						jsonObject = jsonObject.getJSONObject("data");
						if(jsonObject==null) return paper;
						paper.setTiKuID(tiKuId);
						paper.setPaperID(paperId);
						if(jsonObject.has("name"))
							paper.setPaperName(jsonObject.getString("name"));
						if(jsonObject.has("desc"))
							paper.setDesc(jsonObject.getString("desc"));
						JSONArray nodeList=null;
						if(jsonObject.has("nodeList"))
							nodeList = jsonObject.getJSONArray("nodeList");
						if(nodeList!=null&&nodeList.length()>0){
							List<PaperNodeBean> nodes = new ArrayList<PaperNodeBean>();
							for(int i=0;i<nodeList.length();i++){
								PaperNodeBean node = new PaperNodeBean();
								JSONObject temp = nodeList.getJSONObject(i);
								// The loop index is stored as the node's order, so nodes keep the
								// order they had in the JSON array.
								node.setListOrder(i);
								node.setTiKuID(tiKuId);
								node.setPaperID(paperId);
								if(temp.has("name"))
									node.setPaperNodeName(temp.getString("name"));
								if(temp.has("desc"))
									node.setPaperNodeDesc(temp.getString("desc"));
								if(temp.has("questionList")){
									List<PaperNodeQuestionBean> questions = new ArrayList<PaperNodeQuestionBean>();
									JSONArray questionList = temp.getJSONArray("questionList");
									if(questionList.length()>0){
										for(int j=0;j<questionList.length();j++){
											PaperNodeQuestionBean question = null;
											questions.add(question);
										}
										node.setQuestionList(questions);
									}
								}
								nodes.add(node);
							}
							paper.setNodeList(nodes);
						}
					}else
						return null;
				}
			} catch (Exception e) {
				// A malformed document ends up here, and the method still returns the paper
				// holding whatever fields were set before the failure.
				e.printStackTrace();
			}	
		}else
			return null;
		return paper;
	}
	
	/**
	 * 获取试卷列表
	 * @param tiKuId
	 * @param paperId
	 * @param json
	 * @return
	 */
	public static PaperBean getPaperJson(String tiKuId,String paperId,String json){
		// Follows the same null and result rules as getPaperNodeJson, but also reads "testsSort"
		// and expands each node's "questionLists" into question beans.
		PaperBean paper = new PaperBean();
		if(json!=null&&!"".equals(json)){
			try {
				JSONObject jsonObject = new JSONObject(json);
				JSONArray nodeList=null;
				// paperName and order keep "" and 0 when their keys are missing; order 0 makes
				// setOrder leave the parse-time numbering unchanged.
				String paperName = "";
				int order = 0;
				if(jsonObject.has("result")){
					int result = jsonObject.getInt("result");
					if(result==1){
						jsonObject = jsonObject.getJSONObject("data");
						if(jsonObject==null) return paper;
						paper.setTiKuID(tiKuId);
						paper.setPaperID(paperId);
						if(jsonObject.has("name")){
							paperName = jsonObject.getString("name");
							paper.setPaperName(paperName);
						}
						if(jsonObject.has("desc"))
							paper.setDesc(jsonObject.getString("desc"));
						if(jsonObject.has("testsSort")){
							order = jsonObject.getInt("testsSort");
							paper.setTestsSort(order);
						}
						if(jsonObject.has("nodeList"))
							nodeList = jsonObject.getJSONArray("nodeList");
						if(nodeList!=null&&nodeList.length()>0){
							List<PaperNodeBean> nodes = new ArrayList<PaperNodeBean>();
							for(int i=0;i<nodeList.length();i++){
								PaperNodeBean node = new PaperNodeBean();
								JSONObject temp = nodeList.getJSONObject(i);
								node.setListOrder(i);
								node.setTiKuID(tiKuId);
								node.setPaperID(paperId);
								// The node name and description are held in locals so that every
								// question bean built for this node can copy them.
								String nodeName = "";
								String nodeDesc = "";
								if(temp.has("name")){
									nodeName=temp.getString("name");
									node.setPaperNodeName(nodeName);
								}
								if(temp.has("desc")){
									nodeDesc = temp.getString("desc");
									node.setPaperNodeDesc(nodeDesc);
								}
								if(temp.has("questionLists")){
									List<PaperNodeQuestionBean> questions = new ArrayList<PaperNodeQuestionBean>();
									JSONArray questionList = temp.getJSONArray("questionLists");
									if(questionList.length()>0){
										// The list is attached before it is filled, so the
										// questions added below appear in the node; a node whose
										// "questionLists" is empty gets no list at all.
										node.setQuestionList(questions);
										// index counts top-level questions in this node: it rises
										// by one for each plain question and by one for each whole
										// composite, not for each sub-question.
										int index = 0;
										for(int j=0;j<questionList.length();j++){
											JSONObject jo = questionList.getJSONObject(j);
											PaperNodeQuestionBean question = null;
											if(jo.has("questionId")){
												String questionId = jo.getString("questionId");
												// An empty "groupList" marks a plain question; a
												// non-empty one lists the sub-question ids, and each
												// id becomes its own bean.
												JSONArray jsonArray = jo.getJSONArray("groupList");
												if(jsonArray!=null&&jsonArray.length()<=0){//非合成题目
													question = new PaperNodeQuestionBean();
													question.setTiKuID(tiKuId);
													question.setPaperID(paperId);
													question.setPaperName(paperName);
													question.setPaperNodeName(nodeName);
													question.setPaperNodeDesc(nodeDesc);
													question.setPaperNodeListOrder(i);
													question.setQuestionID(questionId);
													// A plain question takes index as its list order and
													// -1 as its compose order, where -1 means it is not
													// part of a composite.
													question.setListOrder(index);
													question.setComposeListOrder(-1);
													question.setCompose(false);
													questions.add(question);
													index++;
												}else if(jsonArray!=null){//合成题目
													// Example: plain, composite with sub-ids [a, b],
													// plain gives list order 0; then list orders 0 and
													// 1, both with compose order 1; then list order 2.
													for(int k=0;k<jsonArray.length();k++){
														question = new PaperNodeQuestionBean();
														question.setTiKuID(tiKuId);
														question.setPaperID(paperId);
														question.setPaperName(paperName);
														question.setPaperNodeName(nodeName);
														question.setPaperNodeDesc(nodeDesc);
														question.setPaperNodeListOrder(i);
														question.setQuestionID(jsonArray.getString(k));
														question.setComposeListOrder(index);
														question.setListOrder(k);
														question.setCompose(true);
														questions.add(question);
													}
													index++;
												}
												
											}
										}
									}
								}
								nodes.add(node);
							}
							paper.setNodeList(nodes);
							// Renumbering runs only after every node has been added and only when
							// the node list is non-empty, because setOrder numbers questions
							// across node boundaries.
							Utility.setOrder(paper, order);
						}
					}else
						return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}else
			return null;
		return paper;
	}
	/**
	 * 获取新版本试卷列表
	 * @param tiKuId
	 * @param paperId
	 * @param json
	 * @return
	 */
	public static PaperBean getPaperJson_v2(String tiKuId,String paperId,String json){
		// Sub-questions arrive as objects in "groupListObj" that carry their own id, score and
		// base type; beyond that, node and question numbering matches getPaperJson.
		PaperBean paper = new PaperBean();
		if(json!=null&&!"".equals(json)){
			try {
				JSONObject jsonObject = new JSONObject(json);
				JSONArray nodeList=null;//节点
				JSONArray questionList=null;//题目
				String paperName = "";
				int order = 0;
				if(jsonObject.has("result")){
					int result = jsonObject.getInt("result");
					if(result==1){
						JSONObject data = jsonObject.getJSONObject("data");
						if(data==null) return paper;
						paper.setTiKuID(tiKuId);
						paper.setPaperID(paperId);
						if(data.has("name")){
							paperName = data.getString("name");
							paper.setPaperName(paperName);
						}
						if(data.has("desc"))
							paper.setDesc(data.getString("desc"));
						if(data.has("testsSort")){//题目排序方式
							order = data.getInt("testsSort");
							paper.setTestsSort(order);
						}
						if(data.has("nodeList"))
							nodeList = data.getJSONArray("nodeList");
						if(nodeList!=null&&nodeList.length()>0){
							List<PaperNodeBean> nodes = new ArrayList<PaperNodeBean>();
							for(int i=0;i<nodeList.length();i++){
								PaperNodeBean node = new PaperNodeBean();
								JSONObject temp = nodeList.getJSONObject(i);
								node.setListOrder(i);
								node.setTiKuID(tiKuId);
								node.setPaperID(paperId);
								String nodeName = "";
								String nodeDesc = "";
								if(temp.has("name")){
									nodeName=temp.getString("name");
									node.setPaperNodeName(nodeName);
								}
								if(temp.has("desc")){
									nodeDesc = temp.getString("desc");
									node.setPaperNodeDesc(nodeDesc);
								}
								if(temp.has("questionLists")){//节点里面的题目集合
									List<PaperNodeQuestionBean> questions = new ArrayList<PaperNodeQuestionBean>();
									questionList = temp.getJSONArray("questionLists");
									// The list is attached before the length check, so an empty
									// "questionLists" yields an empty list rather than none.
									node.setQuestionList(questions);
									if(questionList.length()>0){
										int index = 0;
										for(int j=0;j<questionList.length();j++){
											JSONObject jo = questionList.getJSONObject(j);
											PaperNodeQuestionBean question = null;
											if(jo.has("questionId")){
												String questionId = jo.getString("questionId");
												JSONArray groupListObj = jo.getJSONArray("groupListObj");//合成题的小题列表，为空则是非合成题
												if(groupListObj!=null&&groupListObj.length()<=0){//非合成题目
													question = new PaperNodeQuestionBean();
													question.setTiKuID(tiKuId);
													question.setPaperID(paperId);
													question.setPaperName(paperName);
													question.setPaperNodeName(nodeName);
													question.setPaperNodeDesc(nodeDesc);
													question.setPaperNodeListOrder(i);
													question.setQuestionID(questionId);
													question.setListOrder(index);
													question.setComposeListOrder(-1);
													question.setCompose(false);
													// Score and base type are optional, and each is read
													// in its own try, so a bad value leaves only that
													// field unset and the question is still added.
													if(jo.has("QuestionScore")){//非合成题获取分数
														try {
															question.setQuestionScore(jo.getString("QuestionScore"));
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
													if(jo.has("QBaseType")){//非合成题获取基础题型
														try {
															question.setQuestionBaseTypeCode(jo.getString("QBaseType"));
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
													questions.add(question);
													index++;
												}else if(groupListObj!=null){//合成题目
													for(int k=0;k<groupListObj.length();k++){
														question = new PaperNodeQuestionBean();
														question.setTiKuID(tiKuId);
														question.setPaperID(paperId);
														question.setPaperName(paperName);
														question.setPaperNodeName(nodeName);
														question.setPaperNodeDesc(nodeDesc);
														question.setPaperNodeListOrder(i);
														// Each sub-question object must hold "questionId". A
														// missing one throws out to the outer catch before
														// setNodeList runs, so the paper comes back without
														// any nodes.
														question.setQuestionID(groupListObj.getJSONObject(k).getString("questionId"));
														question.setComposeListOrder(index);
														question.setListOrder(k);
														question.setCompose(true);
														// Separate try blocks let a sub-question lacking a
														// score or base type still be added with just that
														// field unset.
														try {
															question.setQuestionScore(groupListObj.getJSONObject(k).getString("QuestionScore"));
														} catch (Exception e) {
															e.printStackTrace();
														}
														try {
															question.setQuestionBaseTypeCode(groupListObj.getJSONObject(k).getString("QBaseType"));
														} catch (Exception e) {
															e.printStackTrace();
														}
														questions.add(question);
													}
													index++;
												}
												
											}
										}
									}
								}
								nodes.add(node);
							}
							paper.setNodeList(nodes);
							Utility.setOrder(paper, order);
						}
					}else
						return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}else
			return null;
		return paper;
	}
	
	/**
	 * Fills the content fields of the caller's bean and returns that same bean. It returns null
	 * for a null or empty string or for a result other than 1, and it returns the bean untouched
	 * when "result" is absent.
	 */
	public static PaperNodeQuestionBean getQuestionJson(String json,PaperNodeQuestionBean question){
		if(json!=null&&!"".equals(json)){
			try {
				JSONObject jsonObject = new JSONObject(json);
				if(jsonObject.has("result")){
					int result = jsonObject.getInt("result");
					// "errMsg" is read before the result is checked, so a response without it
					// throws here even on success, and the bean comes back unchanged.
					String errMsg = jsonObject.getString("errMsg");
					if(result==1){
						jsonObject = jsonObject.getJSONObject("data");
						if(jsonObject==null) return question;
						// These keys are required: the first missing one throws, keeping the
						// fields already set and skipping all the rest.
						question.setQuestionCode(jsonObject.getString("qNO"));
						question.setSelectAnswer(jsonObject.getString("selectAnswer"));
						question.setStandarAnswer(jsonObject.getString("answer"));
						question.setQuestionContent(jsonObject.getString("QuestionContent"));
						question.setQuestionAnalysis(jsonObject.getString("QuestionAnalysis"));
						question.setVideoPath(jsonObject.getString("videoURL"));
						if(jsonObject.has("videoImageUrl")){
							question.setVideoImagePath(jsonObject.getString("videoImageUrl"));//视频预览图
						}
						question.setQuestionScore(jsonObject.getString("QuestionScore"));
						if(jsonObject.has("KPQueryUrl"))
							question.setKNOWLEDGE_URL(jsonObject.getString("KPQueryUrl"));
						if(jsonObject.has("Knowledge")){
							// Non-empty knowledge entries are joined with ";" and empty ones are
							// skipped; for example, ["A", "", "B"] gives "A;B".
							JSONArray kps = jsonObject.getJSONArray("Knowledge");
							String knowledges = "";
							for(int k=0;k<kps.length();k++){
								if(kps.getString(k)!=null&&!"".equals(kps.getString(k))){
									if(knowledges.length()>0)
										knowledges+=";";
									knowledges += kps.getString(k);
								}
							}
							question.setRelativeKnowledge(knowledges);
						}
						String title = "";//合成题题干
						String kind = "";//合成题子题型
						if(jsonObject.has("QuestionContentParent"))//合成题题干
							title=jsonObject.getString("QuestionContentParent");
						if(jsonObject.has("typeNameSon"))//合成题子类型
							kind=jsonObject.getString("typeNameSon");
						String name = jsonObject.getString("typeName");//题目类型
						// A question counts as composite only when typeName is "compose" and a
						// parent stem is present; its sub-type then serves as the base type, and
						// otherwise typeName itself is the base type.
						if("compose".equals(name)&&!TextUtils.isEmpty(title)){//如果是合成题
							question.setCompose(true);
							question.setQuestionBaseTypeCode(kind);//这里把合成题目的子题型作为基础题型
							question.setComposeQuestionParent(title);//合成题题目的题干
						}else{
							question.setCompose(false);
							question.setQuestionBaseTypeCode(name);
						}
					}else{
						Logger.e("TKParserJson","getQuestionJson: "+errMsg);
						return null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}else
			return null;
		return question;
	}
}
