/*
 * Serializable flat record of one live or recorded course, read and written only through public
 * fields; it has no methods, so nothing checks or links the values.
 */
package com.alrovia.bean;

import java.io.Serializable;

/**
 * 用于直播实体类
 * DesignType 1:流媒体直播 2：老师
 *            3：网班 4：录播
 * ActiveRange 库范围 1：门店 2：其他门店 3：所有机构 ,4.群
 * categoryID:排序ID
 */
public class LivingEntity implements Serializable{
	/**
	 * The four time fields are longs with no conversion here, while PrepareDate is a String.
	 */
	public long ModifiedTime;
    public long CreateTime;
    public String OwnerName;
    public String Description;
    public String LiveCourseType;
    public String LiveCourseLevel;
    public int ActiveRange;
    public String ZhuboAccount;
    public String LiveCoursePlat;
    public int VHallLiveId;
    public int MainId;
    public int OrderType;
    public long StartTime;
    public int Id;
    public int OwnerId;
    public int SortId;
    public long EndTime;
    public String Books;
    public int DesignType;
    public int Status;
    public String Name;
    public String LivePassWord;
    /**
     * Price, SalePrice and vipBuyPrice are independent doubles; none is derived from another.
     */
    public double Price;
    public int UseType;
    public int CategoryID;
    public int isRight;
    public String ZhuboNickname;
    public double SalePrice;
    public int IsPlayBack;
    public int IsOvert;
    public String CourseUrl;
    public String OwenrPublisher;
    public String OwenrName;
    /**
     * A boolean, whereas IsPlayBack, IsOvert, IsViewerEmbed, IsChat and IsLives are ints.
     */
    public boolean IsFreePlay;
    public int IsViewerEmbed;
    public int IsChat;
    public int IsLives;
    public double vipBuyPrice;
    // 录播中是为购买 0为未购买，1为购买
    public int Count;
    public String Type;
    // 上课时间
    public String PrepareDate;
    // 老师头像
    public String CoverUrl;
    // 老师介绍
    public String Speaker;
    // 是否报名   0:未报名 1:已报名 2:正在预约
    public int isSignUp; 
    // 报名总数
    public int totalCount;
    // 老师id
    public int PlanId;
    /**
     * isGuest and isZhubo are ints like the other flags; nothing here limits them to 0 or 1.
     */
    public int isGuest;
    // 嘉宾id
    public String Guest;
    // 嘉宾
    public String OwenerMemId;
    // 参会总数
    public int totalCountJoinUp;
    public int isZhubo;
}
