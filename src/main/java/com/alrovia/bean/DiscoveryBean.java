package com.alrovia.bean;

import java.util.ArrayList;

/**
 * 用于发现
 */
public class DiscoveryBean {
    /**页码id*/
    public int pageid;
    /**模块总数*/
    public int modelcount;
    /**模块列表*/
    public ArrayList<DModelBean> models;
}
