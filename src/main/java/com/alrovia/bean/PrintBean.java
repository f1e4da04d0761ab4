package com.alrovia.bean;

import java.util.ArrayList;

/**
 * 打印
 */
public class PrintBean {
    /**
     * Defaults to one copy, so a new bean prints a single copy unless changed.
     */
    public int num = 1;// 打印数量

    public String coverTipDesc;// 彩封精装
    public String url;// 封面URL
    public int pages;// 打印页码
    public double price;// 打印价格
    public int isPrint;// 是否可以打印

    public ArrayList<PaperPrintBean> books;
    public ArrayList<PaperPrintBean> papers;

}
