/*
 * Helpers for exam screens: converting durations to and from text with 小时/分钟/秒 units, renumbering
 * a parsed paper's questions by sort mode, briefly blocking repeated taps on a view, and dimming
 * previous/next button text at the ends of a list. The methods share no state.
 */
package com.alrovia.tk.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alrovia.tk.bean.PaperBean;
import com.alrovia.tk.bean.PaperNodeBean;
import com.alrovia.tk.bean.PaperNodeQuestionBean;
import com.alrovia.util.TimeUtil;

import java.util.Iterator;

public class Utility {

	/**
	 * 将string类型的时间转化为对应的毫秒数（只能是最大到小时）
	 * @param time
	 * @return
	 */
	public static long stringToTime(String time){
		// Any parse failure discards the units already parsed, because t is assigned only at the
		// end and the catch leaves it at 0.
		long t = 0l;
		try {
			if(TextUtils.isEmpty(time))
				return t;
			long hour = 0;
			long min = 0;
			long sec = 0;
			// Units are removed largest first, and each split hands the remainder to the next
			// unit; for example, "1小时30分钟" gives 3,600,000 + 1,800,000 = 5,400,000 ms.
			if(time.contains("小时")){//含有小时
				String[] temp = time.split("小时");
				//截取小时数
				if(!TextUtils.isEmpty(temp[0]))
					hour= Long.parseLong(temp[0]) * 60l * 60l * 1000l;
				// split drops trailing empty strings, so "2小时" yields a single element and the
				// remainder becomes "".
				time = temp.length>1?temp[1]:"";//剩下的时间
			}
			if(time.contains("分钟")){//含有分钟
				String[] temp = time.split("分钟");
				//截取分钟数
				if(!TextUtils.isEmpty(temp[0]))
					min = Long.parseLong(temp[0]) * 60l * 1000l;
				time = temp.length>1?temp[1]:"";
			}
			if(time.contains("秒")){//含有秒
				String[] temp = time.split("秒");
				//截取秒数
				if(!TextUtils.isEmpty(temp[0]))
					sec = Long.parseLong(temp[0]) * 1000l;
			}
			t = hour+min+sec;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return t;
	}
	
	/**
	 * 防止快速点击
	 * @param activity
	 * @param view 防止快速点击的控件
	 * @param recoverTime 暂停的控制事件
	 */
	public static void avoidViolentOperation(Activity activity,final View view,final int recoverTime){
		if(activity==null||view==null) return;
		// The work runs on the UI thread, so the view change and the Handler created inside use
		// its looper; clicks return after recoverTime milliseconds.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					view.setClickable(false);
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							view.setClickable(true);
						}
					}, recoverTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 恢复试卷的顺序
	 * @param paper
	 * @param order
	 * 
	 * 0  按节点排列，顺序由list顺序决定，不做处理
	 *    
	 * 1  按题型排列：非合成题 listOrder 依次编号，composeListOrder=-1；
	 *    同一道合成题的小题共用一个 composeListOrder，与其他题目统一编号
	 *    
	 * 2  不分题型：所有题目 listOrder=0,1,2,3...n;composeListOrder=-1
	 */
	public static void setOrder(PaperBean paper,int order){
		if(order==0){
			return;
		}else if(order==1){//按照题型考试
			int o = 0;
			try {
				for(PaperNodeBean node:paper.getNodeList()){
					int originOrder = -1;
					for(PaperNodeQuestionBean question:node.getQuestionList()){
						if(question.isCompose()){//合成题
							// Sub-questions of one composite are adjacent and share a parse-time
							// compose order, so a change in that value marks a new composite. For
							// example, plain, (1, 1), plain gives list order 0, compose order 1
							// for both sub-questions, then list order 2.
							if(originOrder!=question.getComposeListOrder()){
								originOrder=question.getComposeListOrder();
								question.setComposeListOrder(o);//合成题题序，以小题中序号和该小题状态一致
								o++;
							}else{
								question.setComposeListOrder(o-1);//合成题题序，以小题中序号和该小题状态一致
							}
						}else{//非合成题
							question.setListOrder(o);
							question.setComposeListOrder(-1);//合成题序号设置为-1，表示是非合成题
							o++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}else if(order==2){//不按照题型
			// Every question, composite sub-questions included, is numbered 0 to n-1 across the
			// whole paper; isCompose is left unchanged.
			try {
				int o=0;
				for(PaperNodeBean node:paper.getNodeList()){
					for(PaperNodeQuestionBean question:node.getQuestionList()){
						question.setListOrder(o);
						question.setComposeListOrder(-1);//合成题序号设置为-1，表示是非合成题
						o++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 上一题(which为0)、下一题(which为1)按钮的文字颜色：到了第一题或最后一题时用淡色(透明度0x33)
	 */
	public static void setTextColor(int which, int size, TextView textView, String color, int index) {
		int textColor = Color.parseColor(color);
		// which 0 is the previous button, dimmed at index 0; any other value is the next button,
		// dimmed at index size - 1.
		boolean cannotGo = which == 0 ? index == 0 : index == size - 1;
		if (cannotGo) {
			// Keeps the RGB value and replaces the alpha with 0x33; for example, 0xFF336699
			// becomes 0x33336699.
			textColor = (textColor & 0x00ffffff) | 0x33000000;
		}
		textView.setTextColor(textColor);
	}

	/**
	 * 毫秒时间转为"yyyy/MM/dd HH:mm:ss"
	 */
	public static String dateToString(long time) {
		return TimeUtil.dateToString(time);
	}

	/**
	 * 毫秒时长转为"x小时x分钟x秒"
	 */
	public static String timeToString(long useTime) {
		// Example: 3,725,000 ms gives "1小时2分钟5秒". Hours are not wrapped at 24, and the result can
		// be read back by stringToTime.
		long hour = useTime / (1000 * 60 * 60);
		long m = useTime % (1000 * 60 * 60) / (60 * 1000);
		long sec = useTime % (1000 * 60 * 60) % (60 * 1000) / 1000L;
		return hour + "小时" + m + "分钟" + sec + "秒";
	}
}
