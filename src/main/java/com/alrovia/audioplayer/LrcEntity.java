/*
 * A serializable pair of a time value and a line of text.
 */
package com.alrovia.audioplayer;

import java.io.Serializable;

/**
 * Desc: 文本实体类
 */

public class LrcEntity implements Serializable {
    public long time;
    public String txt;
}
