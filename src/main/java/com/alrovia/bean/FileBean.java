/*
 * Tree node holding an id, a parent id, a name, a number and a depth, with links both to its
 * parent object and to its children. addChild wires both directions at once and sets the child's
 * depth, and it also raises havingChildren, which is a separate flag from hasChild; hasChild and
 * the expanded flag are only stored. A node's depth is computed once, when it is added, from the
 * parent's depth at that moment.
 */
package com.alrovia.bean;

import java.util.ArrayList;

public class FileBean
{
    private int parentId;
    private int id;
    private String name;
    private String number;
    private int level;
    private boolean hasChild = false;
    private boolean hasExpand = false;

    private FileBean parent = null;
    private ArrayList<FileBean> childList = new ArrayList<FileBean>();
    private boolean havingChildren = false;

    /**
     * Leaves level at 0 and name and number null, unlike the five-argument constructor, which
     * starts level at 1.
     */
    public FileBean()
    {}

    public FileBean(int parentId, int id, String nameString, String number, boolean hasChild)
    {
        this.parentId = parentId;
        this.id = id;
        this.name = nameString;
        this.number = number;
        this.hasChild = hasChild;
        this.level = 1;
        this.hasExpand = false;
        this.parent = null;
        this.childList = new ArrayList<FileBean>();
        this.havingChildren = false;
    }

    public int getParentId()
    {
        return parentId;
    }

    public void setParentId(int parentId)
    {
        this.parentId = parentId;
    }

    public FileBean getParent()
    {
        return parent;
    }

    public void setParent(FileBean parent)
    {
        this.parent = parent;
    }

    public int getId()
    {
        return this.id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getName()
    {
        return this.name;
    }

    public void setName(String nameString)
    {
        this.name = nameString;
    }

    public String getNumber()
    {
        return number;
    }

    public void setNumber(String number)
    {
        this.number = number;
    }

    public int getLevel()
    {
        return this.level;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public boolean getHasChild()
    {
        return this.hasChild;
    }

    public void setHasChild(boolean hasChild)
    {
        this.hasChild = hasChild;
    }

    public boolean isExpanded()
    {
        return hasExpand;
    }

    public void setExpanded(boolean ex)
    {
        hasExpand = ex;
    }

    public boolean isHavingChildren()
    {
        return havingChildren;
    }

    public void setHavingChildren(boolean b)
    {
        this.havingChildren = b;
    }

    /**
     * Returns the live list, so adding through it skips the parent link and the level that
     * addChild sets.
     */
    public ArrayList<FileBean> getChildList()
    {
        return this.childList;
    }

    /**
     * Swaps in a new empty list; havingChildren and the old children's parent links are not
     * touched.
     */
    public void initChildList()
    {
        childList = new ArrayList<FileBean>();
    }

    public void addChild(FileBean child)
    {
        // Example: adding to a root at level 1 gives the child level 2, and a node later added
        // under that child gets 3; levels already set are not updated if this node's level changes
        // afterwards.
        childList.add(child);
        setHavingChildren(true);
        child.setParent(this);
        child.setLevel(this.level+1);
    }

};
