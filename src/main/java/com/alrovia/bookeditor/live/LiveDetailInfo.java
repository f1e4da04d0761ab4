/*
 * Serializable data holder for the details of one recorded live session: book ids, title, state,
 * replay cover, duration and address, play and vote counters, publish time and author.
 * LiveEditActivity fills it from the "Live" object of the detail response, then reads the replay
 * address for playback, the state to decide whether playback can start, and the name for the
 * editable title.
 */
package com.alrovia.bookeditor.live;

import java.io.Serializable;

/**
 * 直播回放详情
 *
 */
public class LiveDetailInfo implements Serializable {
	private int ebookId;//电子书id
	/**
	 * Has no default, unlike the other string fields, so it stays null until set; the detail
	 * response handler never sets it.
	 */
	private String tempBookId;
	/**
	 * String fields start as "" so getters return an empty string, not null, before a response
	 * fills them.
	 */
	private String name = "";//直播名称
	/**
	 * LiveEditActivity treats 0 as "replay still being prepared" and shows a blocking dialog
	 * instead of playing.
	 */
	private int liveState;//直播状态
	/**
	 * Public with no accessors, so callers read and write it directly; the detail parser leaves it
	 * at 0.
	 */
	public int isGlobalTuiJian;//是否推荐
	private String liveRecordPic = "";//录播图片
	private int liveRecordDuration;//录播时长
	/**
	 * Copied into the player's address buffer by LiveEditActivity.getPlayUrl; an empty value means
	 * no surface is set up for playback.
	 */
	private String liveRecordUrl = "";//录播地址
	private int playCount;//播放次数
	private int goodCount;//点赞人数
	private int badCount;//踩人数
	private String publishTime = "";//发布时间
	private String author = "";//名称
	private String authorHead = "";//头像
	private int authorId;//用户id

	public int getEbookId() {
		return ebookId;
	}

	public void setEbookId(int ebookId) {
		this.ebookId = ebookId;
	}

	public String getTempBookId() {
		return tempBookId;
	}

	public void setTempBookId(String tempBookId) {
		this.tempBookId = tempBookId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLiveState() {
		return liveState;
	}

	public void setLiveState(int liveState) {
		this.liveState = liveState;
	}

	public String getLiveRecordPic() {
		return liveRecordPic;
	}

	public void setLiveRecordPic(String liveRecordPic) {
		this.liveRecordPic = liveRecordPic;
	}

	public int getLiveRecordDuration() {
		return liveRecordDuration;
	}

	public void setLiveRecordDuration(int liveRecordDuration) {
		this.liveRecordDuration = liveRecordDuration;
	}

	public String getLiveRecordUrl() {
		return liveRecordUrl;
	}

	public void setLiveRecordUrl(String liveRecordUrl) {
		this.liveRecordUrl = liveRecordUrl;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public int getGoodCount() {
		return goodCount;
	}

	public void setGoodCount(int goodCount) {
		this.goodCount = goodCount;
	}

	public int getBadCount() {
		return badCount;
	}

	public void setBadCount(int badCount) {
		this.badCount = badCount;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthorHead() {
		return authorHead;
	}

	public void setAuthorHead(String authorHead) {
		this.authorHead = authorHead;
	}

	public int getAuthorId() {
		return authorId;
	}

	public void setAuthorId(int authorId) {
		this.authorId = authorId;
	}
}
