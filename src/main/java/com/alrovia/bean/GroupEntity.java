/*
 * Holds a titled group whose children list starts empty, so callers can add entries at once.
 */
package com.alrovia.bean;

import java.util.ArrayList;

public class GroupEntity {
    // 档目录名
    public String title;
    // 章节集合
    public ArrayList<ChildEntity> children;
    // KEY
    public String description;
    public GroupEntity(){
    	children = new ArrayList<ChildEntity>();
    }
}
