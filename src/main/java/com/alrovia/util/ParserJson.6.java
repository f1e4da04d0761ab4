package com.alrovia.util;

import android.app.Activity;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.bean.FriendBean;
import com.alrovia.bean.FriendSpeakBean;
import com.alrovia.bean.QuestionBean;
import com.alrovia.bean.ReplyBean;
import com.alrovia.tk.bean.OffLineTikuBean;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserJson {

	public static ArrayList<FriendSpeakBean> getSpeakList(String json){
		if(json == null || "".equals(json))
			return null;
		ArrayList<FriendSpeakBean> talkList = new ArrayList<FriendSpeakBean>();
		try	{
		// Returns null for empty input or any failure, including one bad item, and an empty list
		// when result is not 1. Required keys use get*, so one missing key throws and discards the
		// whole page.
		JSONObject obj1 = new JSONObject(json);
		if(obj1.getInt("result") == 1)	{
		JSONObject obj = obj1.getJSONObject("page");
		int total = obj.getInt("RecordCount");
		int pageCount = obj.getInt("PageCount");
		// "talks" is read from the top-level object, not from "page".
		JSONArray array = obj1.getJSONArray("talks");
		if(array.length() > 0)	{
			for(int i=0; i<array.length(); i++)	{
					JSONObject item = array.getJSONObject(i);
					FriendSpeakBean speak = new FriendSpeakBean();
					// Paging data lives only on "page", so every talk carries the same total and
					// page count.
					speak.setTotal(total);
					speak.setPageCount(pageCount);
					speak.setTalkID(String.valueOf(item.getInt("talkID")));
					speak.setTalkTarget(String.valueOf(item.getInt("talkTarget")));
					speak.setTalkType(item.getString("talkType"));
					speak.setTalkTime(item.getString("talkTime"));
					speak.setTalkTime1(item.getString("talkTime1"));
					speak.setDevice(item.getString("device"));
					speak.setContent(item.getString("content"));					

					JSONArray imageList = item.getJSONArray("images");
					ArrayList<String> images = new ArrayList<String>();
					if(imageList.length() > 0){
						for(int n=0; n<imageList.length(); n++){			
							JSONObject obj2 = imageList.getJSONObject(n);	
							// Each image is stored as "ImageUrl,SmallImageUrl", for example
							// "a.jpg,a_s.jpg". Readers must split on the comma.
							images.add(obj2.getString("ImageUrl")+","+obj2.getString("SmallImageUrl"));
						}
					}
					speak.setImages(images);
					
					JSONArray replyArray = item.getJSONArray("replies");
					
					ArrayList<ReplyBean> replies = new ArrayList<ReplyBean>();
					if(replyArray.length() > 0){
						for(int r=0; r<replyArray.length(); r++){
							JSONObject reply = replyArray.getJSONObject(r);
							ReplyBean rpl = new ReplyBean();
							JSONArray laimageList = reply.getJSONArray("Images");
							ArrayList<String> limages = new ArrayList<String>();
							if(laimageList.length() > 0){
								for(int n1=0; n1<laimageList.length(); n1++){			
									JSONObject obj22 = laimageList.getJSONObject(n1);	
									limages.add(obj22.getString("ImageUrl")+","+obj22.getString("SmallImageUrl"));
								}
							}
							rpl.setImages(limages);
							rpl.setReplyType(String.valueOf(reply.getInt("ReplyType")));
							rpl.setID(String.valueOf(reply.getString("ID")));
							rpl.setTalkID(String.valueOf(reply.getString("TalkID")));
							rpl.setParentID(String.valueOf(reply.getString("ParentID")));
							rpl.setReplyContent(reply.getString("ReplyContent"));
							rpl.setReplyTimeString(reply.getString("ReplyTimeString"));
							rpl.setReplyUserType(String.valueOf(reply.getString("ReplyUserType")));
							rpl.setUserID(String.valueOf(reply.getString("UserID")));
							String replyName = reply.getString("NickName");
							// Nicknames that ToolsUtil.checkMobile accepts are replaced with a
							// fixed placeholder, here and in every parser below.
							if(ToolsUtil.checkMobile(replyName))
								replyName = "游客";
							rpl.setNickName(replyName);
							rpl.setUserHead(reply.getString("UserHead"));
							replyName = reply.getString("ToNickName");
							if(ToolsUtil.checkMobile(replyName))
								replyName = "游客";							
							rpl.setToNickName(replyName);
							replies.add(rpl);	
						}						
						// Replies are sorted by numeric ID, ascending. If either ID is not an
						// integer, the pair compares as equal and keeps its relative order.
						Collections.sort(replies, new Comparator<ReplyBean>(){
							@Override
							public int compare(ReplyBean lhs, ReplyBean rhs) {
								int v = 0;
								try{
									Integer i1 = Integer.valueOf(lhs.getID());
									Integer i2 = Integer.valueOf(rhs.getID());
									v = i1.compareTo(i2);
								}catch(NumberFormatException e){}
								return v;
							}	
						});				
					}
					speak.setReplies(replies);
					
					// Like data is optional. If this block fails partway, loveCount or love may
					// already be set while loveUsers stays unset, and parsing of the talk
					// continues.
					try	{
						speak.setLoveCount(item.getInt("userCount"));
						speak.setLove(item.getBoolean("userAddGood"));
						ArrayList<FriendBean> users = new ArrayList<FriendBean>();
						if(speak.getLoveCount() > 0){
							JSONArray userArray = item.getJSONArray("userList");
							if(userArray.length() > 0){
								for(int u=0; u<userArray.length(); u++){
									JSONObject user = userArray.getJSONObject(u);
									FriendBean fri = new FriendBean();
									fri.setId(user.getString("userId"));
									String name = user.getString("userNickName");
									if(ToolsUtil.checkMobile(name))
										name = "游客";
									fri.setName(name);
									users.add(fri);	
								}
							}
						}
						speak.setLoveUsers(users);
					}catch(Exception e){
						
					}
					speak.setGood(item.getInt("good"));
					speak.setBad(item.getInt("bad"));
					speak.setUserID(String.valueOf(item.getInt("userID")));
					String name = item.getString("nickName");
					if(ToolsUtil.checkMobile(name))
						name = "游客";
					speak.setNickName(name);
					speak.setUserHead(item.getString("userHead"));
					speak.setProductPlat(String.valueOf(item.getInt("productPlat")));
					speak.setProductID(String.valueOf(item.getInt("productID")));
					speak.setProductName(item.getString("productName"));
					speak.setCutOut(item.getString("cutOut"));
					speak.setPage(String.valueOf(item.getInt("page")));
					speak.setAddress(item.getString("Address"));
					speak.setPaperID(item.getString("paperID"));
					speak.setQuestionID(item.getString("questionID"));
					speak.setMediaUrl(item.getString("mediaUrl"));
					// paper stays "" when the key is absent, so every question receives a non-null
					// paper.
					String paper = "";
					if(item.has("paper"))	{
						paper = item.getString("paper");
					}
                	// questionList is set only when "question" exists and is non-empty. Otherwise
                	// the bean keeps its own default.
                	if(item.has("question"))	{
    					JSONArray lr = item.getJSONArray("question");
    					int len = lr.length();		
    					if(len > 0)	{
    						JSONObject objc, sl;
    						QuestionBean qu;
    						ArrayList<QuestionBean> qList = new ArrayList<QuestionBean>();
    						for(int p=0; p<len; p++)	{		
        						objc = lr.getJSONObject(p);
    							qu = new QuestionBean();
    							if(paper != null)
    								qu.setPaper(paper);    						
    							qu.setStandardAnswer(objc.getString("StandardAnswer"));
    							qu.setQuestionAnalysis(objc.getString("QuestionAnalysis"));
    							qu.setQuestionContent(objc.getString("QuestionContent"));
    							qu.setIsFeedback(objc.getBoolean("IsFeedback"));
    							boolean has = objc.getBoolean("HasSelectAnswer");
    							qu.setHasSelectAnswer(has);							
    	    					// SelectAnswer entries become {Code, Answer} pairs and are set
    	    					// only when HasSelectAnswer is true.
    	    					if(has)		{							
    	    						JSONArray arrl = objc.getJSONArray("SelectAnswer");
    	    						ArrayList<String[]> list = new ArrayList<String[]>();								
    	    						if(arrl != null)	{
    		    						int l = arrl.length();
    	    							for(int k=0; k<l; k++)	{
    	    								sl = arrl.getJSONObject(k);
    	    								String[] ss = new String[2];
    	    								ss[0] = sl.getString("Code");
    	    								ss[1] = sl.getString("Answer");
    	    								list.add(ss);
    	    							}
    	    						}							
    								qu.setSelectAnswer(list);
    	    					}
    	    					qList.add(qu);
    	    					
    						}
    						speak.setQuestionList(qList);
    					}
                	}
					talkList.add(speak);
				}
			}
		}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		return talkList;
		
	}
	
	public static ReplyBean getReplyBean(String json){
		if(json == null || "".equals(json)) return null;
		ReplyBean replyBean = new ReplyBean();
		try	{
			JSONObject obj1 = new JSONObject(json);
			// getJSONObject throws when "reply" is missing, so that case ends in the catch and
			// returns null.
			JSONObject reply = obj1.getJSONObject("reply");
			if(reply != null){
				JSONArray laimageList = reply.getJSONArray("Images");
				ArrayList<String> limages = new ArrayList<String>();
				if(laimageList.length() > 0){
					for(int n1=0; n1<laimageList.length(); n1++){			
						JSONObject obj22 = laimageList.getJSONObject(n1);	
						limages.add(obj22.getString("ImageUrl")+","+obj22.getString("SmallImageUrl"));
					}
				}
				replyBean.setImages(limages);
				replyBean.setReplyType(String.valueOf(reply.getInt("ReplyType")));
				replyBean.setID(String.valueOf(reply.getString("ID")));
				replyBean.setTalkID(String.valueOf(reply.getString("TalkID")));
				replyBean.setParentID(String.valueOf(reply.getString("ParentID")));
				replyBean.setReplyContent(reply.getString("ReplyContent"));
				replyBean.setReplyTimeString(reply.getString("ReplyTimeString"));
				replyBean.setReplyUserType(String.valueOf(reply.getString("ReplyUserType")));
				replyBean.setUserID(String.valueOf(reply.getString("UserID")));
				String replyName = reply.getString("NickName");
				if(ToolsUtil.checkMobile(replyName))
					replyName = "游客";
				replyBean.setNickName(replyName);
				replyBean.setUserHead(reply.getString("UserHead"));
				replyName = reply.getString("ToNickName");
				if(ToolsUtil.checkMobile(replyName))
					replyName = "游客";							
				replyBean.setToNickName(replyName);				
			}else
				return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return replyBean;

		
	}	
	
	/**
	 * Unlike the list parsers above, this returns null when result is not 1. A missing "paper" key
	 * also returns null.
	 */
	public static ArrayList<QuestionBean> GetQuestion(String json)	{
		if(json == null || "".equals(json)) return null;
		ArrayList<QuestionBean> bookList = new ArrayList<QuestionBean>();
		try	{
			JSONObject obj = new JSONObject(json);
			if(obj.getInt("result") == 1)	{				
					String paper = obj.getString("paper");
					JSONArray array =obj.getJSONArray("questions");
					if(array != null){
						for(int j=0;j<array.length();j++){
						    JSONObject item = array.getJSONObject(j);
						    QuestionBean question = new QuestionBean();
							if(paper != null)
								question.setPaper(paper);
							question.setStandardAnswer(item.getString("StandardAnswer"));
							question.setQuestionAnalysis(item.getString("QuestionAnalysis"));
							question.setQuestionContent(item.getString("QuestionContent"));
							question.setIsFeedback(item.getBoolean("IsFeedback"));
							boolean has = item.getBoolean("HasSelectAnswer");
							question.setHasSelectAnswer(has);
							if(has)		{							
								JSONArray arrl = item.getJSONArray("SelectAnswer");
								ArrayList<String[]> list = new ArrayList<String[]>();								
								if(arrl != null)	{
									int l = arrl.length();
									for(int i=0; i<l; i++)	{
										JSONObject sl = arrl.getJSONObject(i);
										String[] ss = new String[2];
										ss[0] = sl.getString("Code");
										ss[1] = sl.getString("Answer");
										list.add(ss);
									}
								}							
								question.setSelectAnswer(list);
								}
							bookList.add(question);
						}
					}					
				
			}else
				return null;
		}catch (JSONException e) {
			e.printStackTrace();
			return null;
		}		
		return bookList;
	}


	public static ArrayList<BookTypeBean> getCollectList(Activity act, String json)	{
		if(json == null || "".equals(json)) return null;
		ArrayList<BookTypeBean> bookList = new ArrayList<BookTypeBean>();
		try	{
			JSONObject obj = new JSONObject(json);
			if(obj.getInt("result") == 1)	{
				JSONArray array = obj.getJSONArray("list");
				if(array.length()>0)	{
					for(int i=0; i<array.length(); i++)	{
						JSONObject item = array.getJSONObject(i);
						BookTypeBean book = new BookTypeBean();
						// IDs must be JSON integers and are stored as strings. A non-numeric "_Id"
						// aborts the whole list.
						book.setId(String.valueOf(item.getInt("_Id")));
						book.setName(item.getString("_Name"));
						book.setNum(item.getInt("_EBookNum"));	
						bookList.add(book);
					}
				}				
			}
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}		
		return bookList;
	}
	
	public static ArrayList<BookTypeBean> GetFirstPageReCommand(String json){
		if(json == null || "".equals(json)) return null;
		ArrayList<BookTypeBean> list = new ArrayList<BookTypeBean>();
		try	{
			JSONObject obj = new JSONObject(json);
			if(obj.getInt("result") == 1)	{
				JSONArray array = obj.getJSONArray("products");
				if(array.length()>0)	{
					for(int i=0; i<array.length(); i++)	{
						JSONObject b = array.getJSONObject(i);
						BookTypeBean book = new BookTypeBean();
						book.setId(String.valueOf(b.getInt("_EbookCategoryId")));
						book.setName(b.getString("_Name"));
						// The child flag is stored as the text "1" or "0".
						if(b.getBoolean("_EbookCategoryHaveChild")){
							book.setSon("1");
						}else{
							book.setSon("0");
						}
						list.add(book);
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}	
	
	public static ArrayList<BookBean> GetFirstPageReCommandBook(String json){
		if(json == null || "".equals(json)) return null;
		ArrayList<BookBean> list = new ArrayList<BookBean>();
		try	{
			JSONObject obj = new JSONObject(json);
			if(obj.getInt("result") == 1)	{
				JSONArray array = obj.getJSONArray("products");
				if(array.length()>0)	{
					for(int i=0; i<array.length(); i++)	{
						JSONObject b = array.getJSONObject(i);
						BookBean book = new BookBean();
						book.setId(String.valueOf(b.getInt("id")));
						book.setName(b.getString("name"));
						book.setPic(b.getString("pic"));
						String bgImg = b.getString("bgImg");
						// Android's org.json returns the text "null" for a JSON null, so both that
						// text and a missing value become an empty background image.
						if(bgImg == null || bgImg.equals("null"))
							book.setBgImg("");
						else
							book.setBgImg(b.getString("bgImg"));
						// "size" arrives as a string. Non-numeric text throws, and the whole list
						// becomes null.
						book.setSize(Integer.parseInt(b.getString("size")));
						book.setDownum(String.valueOf(b.getInt("downum")));
						book.setDate(b.getString("date"));
						book.setPackageType(b.getInt("type"));
						
						list.add(book);
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}	
	
	public static ArrayList<OffLineTikuBean> getNeedUpdateList(Activity act, String json, HashMap<String, OffLineTikuBean> offlineMap){
		// An empty or null offlineMap returns null, because no local entry could be updated.
		if(json == null || "".equals(json) || offlineMap == null || offlineMap.size() == 0)
			return null;
		ArrayList<OffLineTikuBean> list = new ArrayList<OffLineTikuBean>();
		try	{
			JSONObject obj = new JSONObject(json);
			if(obj.getInt("result") == 1)	{
				JSONArray array = obj.getJSONArray("data");
				if(array.length()>0)	{
					for(int i=0; i<array.length(); i++)	{
						JSONObject b = array.getJSONObject(i);
						String quePlanID = String.valueOf(b.getInt("QuePlanID"));
						b.getInt("Version");
						long lastUpdateTime = 0;
						JSONObject t = b.getJSONObject("tkTime");
						if("1".equals(t.getString("status"))){
							// The server time is compared against the per-bank time stored via
							// SharedUtil. Both are treated as epoch milliseconds.
							lastUpdateTime = timeformat(t.getString("time"));
							Logger.d("ParserJson", "发布时间："+lastUpdateTime+"\n"+"====更新时间："+SharedUtil.getTikuUpdateTime(act, quePlanID));
						}			
						// Entries whose status is not "1" keep lastUpdateTime at 0, so they are
						// added only if the stored update time is below 0. IDs absent from
						// offlineMap add a null element.
						if(lastUpdateTime > SharedUtil.getTikuUpdateTime(act, quePlanID))
							list.add(offlineMap.get(quePlanID));
					}
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone and returns epoch
	 * milliseconds. A new SimpleDateFormat is built per call because the class is not thread-safe.
	 */
	public static long timeformat(String time) throws ParseException{
		SimpleDateFormat fms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dt = fms.parse(time);
		return dt.getTime();
	}
}
