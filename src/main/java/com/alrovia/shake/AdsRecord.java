/*
 * Plain data holder for one ADSPOP row as AdsDatabase reads and writes it, with a toString that
 * lists every field for log messages.
 */
package com.alrovia.shake;

public class AdsRecord {

	/** 标识码 **/
	public int mAdsCode;

	/** 书籍id **/
	public String mBookId;

	/** 广告id **/
	public String mMsgId;

	/** 刷新时间类型 **/
	public String mTimeType;

	/** 总共弹出次数 **/
	public int mPopCount;

	/** 弹出记录日期 **/
	public String mPopDate;

	/** 最近一次弹出时间 **/
	public String mRecentPopTime;

	/** 弹出广告的小时 */
	public String mHour;

	/**
	 * AdsDatabase uses this in its insert log lines; null fields print as the word null.
	 */
	@Override
	public String toString() {
		return "AdsRecord [mAdsCode=" + mAdsCode + ", mBookId=" + mBookId
				+ ", mMsgId=" + mMsgId + ", mTimeType=" + mTimeType
				+ ", mPopCount=" + mPopCount + ", mPopDate=" + mPopDate
				+ ", mRecentPopTime=" + mRecentPopTime + ", mHour=" + mHour
				+ "]";
	}

}
