package com.alrovia.bean;

import java.io.Serializable;

/**
 * Items named "ShowMoreButton" are shown by PaperAdapter as a more-button placeholder, not as a
 * real paper.
 */
public class PaperBookBean implements Serializable {
    /** 报纸期刊名字 */
    public String name;
    /** 报纸期刊地址 */
    public String url;
    /** 报纸期刊图片 */
    public String cover;
    /** 时间戳 （获取）*/
    public long pubDate;
    public String bookNo;
    /** 期刊id */
    public String tushuId;
    /** 作者 */
    public String author;
    /** 出版社 */
    public String publish;
    /** 定价 */
    public double price;
    /** 版本 */
    public String version;
    /** 是否当天的 */
    public boolean isTodday;
    /** 判断是新杂志还是报纸的标识符 */
    public String type;

}
