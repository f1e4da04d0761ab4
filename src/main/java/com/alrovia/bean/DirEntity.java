package com.alrovia.bean;

/*
 * 文件夹实体类
 */

public class DirEntity {
    // 目录名
    public String dirName;
    // 文件数
    public int num;
    // 选中文件数
    public int chooseNum;
    // 首图地址
    public String filePath;
    // 首图选中状态
    public boolean ischoose;
    
    /**
     * 0表示图片选择器
     * 1表示文件夹选择器
     */
    public int type;
}
