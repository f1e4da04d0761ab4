package com.alrovia.shake;

/**
 * 广告信息类，用于记录一个广告的属性
 * 
 */
public class AdsInfo {

	/** 标识码 **/
	public int mAdsCode;

	/** 书籍id **/
	public String mBookId;
	/** 广告id **/
	public String mMsgId;
	/** 开始刷新时间 **/
	public int mStarDelayNum;
	/** 刷新次数 **/
	public int mPushNum;
	/** 刷新时间间隔 **/
	public int mPushInterval;
	/** 消息类型:OBLIGATORY /TEXT / IMAGE/ PDF/ H5 **/
	public String mMessageType;
	/** 传进来的是h5的地址 **/
	public String mMsgUrl;
	/** 消息创建日期 **/
	public String mMsgCreateDate;
	/** 消息结束日期 **/
	public String mMsgEndDate;
	/**
	 * 刷新机制时间类型 全天（or 按照开始和每次刷新间隔刷新） ALLDAY， 每天，DAILY 按日期刷新 RANGE :日期范围
	 */
	public String mTimeType;
	/** 每天刷新时间表：19:30-21:30;09:30-11:30 或者 区间范围：2015-02-11~2015-02-20 **/
	public String mTimeValue;
	/** 不播放广告时下载的下一则广告连接 **/
	public String mEleUrl;
	/** xml，图片的转换url，xml配置解析词典 **/
	public String mEleTransUrl;
}
