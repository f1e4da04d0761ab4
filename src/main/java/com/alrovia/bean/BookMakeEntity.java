/*
 * Plain record of an ebook being made or published: ids, text and HTML content, cover and media
 * urls, original-source details, and read, comment and vote counters. Only getSort has logic; it
 * maps bookType to a sort key.
 */
package com.alrovia.bean;

public class BookMakeEntity {

	public String ebookId;
	public String name;
	public String description;
	public String coverImg;
	public String coverImgThumb;//封面图压缩图
	public String ImageUrls;//已上传的url组合
	public String feeType;
	public String author;
	public int authorId;
	public String headPic;//图书编辑人头像
	public String makeTool;
	public String html;
	public String musicUrl;
	public String originalAuthor;
	public String originalLink;
	public String originalOrganization;
	public String originalPublishTime;
	public String bookType;
	public String publishTime;
	public String titleHtml;
	public String videoPic;//视频封面图
	public String summary;

	public String tempBookId;//临时的图书 ID
	public int isPackage;//是否打包 0-否,1-是

	public int readCount;//阅读数
	public int commentCount;//评论数
	public int goodCount;//点赞数
	public int badCount;//踩数
	public String VideoUrl;//视频url
	public int VideoDuration;
	public int platNum;

	/**
	 * "Live" 返回 -1，其余返回 0
	 */
	public int getSort() {
		int result = 0;
		// A switch on a String throws NullPointerException when bookType is null, so bookType must
		// be set before getSort is called.
		switch (bookType) {
			case "Live":
				result = -1;
				break;
		}
		return result;
	}
}
