/*
 * A search hit: SearchAdapter splits content at start to highlight the keyword.
 */
package com.school.reader.online;

import java.io.Serializable;

public class SearchResultEntity implements Serializable {

	private static final long serialVersionUID = 3241016389918594898L;

	public int chapIndex;
	public String content;
	public int start;
    public int pIndex;
}
