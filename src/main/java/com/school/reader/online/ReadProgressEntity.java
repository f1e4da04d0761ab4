/*
 * Serializable reading position: chapter index, page and page total (both default 1), and percent.
 */
package com.school.reader.online;

import java.io.Serializable;

public class ReadProgressEntity implements Serializable{
	private static final long serialVersionUID = -6358225200321316597L;
	public int chapIndex,page=1,total=1;
	public float percent;
}
