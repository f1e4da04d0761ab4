/*
 * Holds an epublib Book together with its chapter list, table-of-contents map and content lists,
 * and tracks the reading position in one of three navigation modes. setGlobalParams stores page
 * counts and switches to AccurateMode. setGlobalCursoryParams stores a float length and index and
 * switches to CursoryMode, unless AccurateMode is already active. Once AccurateMode is set, it
 * stays until resetGlobalParams returns to NoneMode. getTotal and getIndex read whichever pair of
 * values the current mode selects.
 */
package com.school.reader.model;

import com.school.reader.bean.RowData;
import com.school.reader.vo.ChapterVO;

import java.util.List;
import java.util.Map;

import nl.siegmann.epublib.domain.Book;

public class BookWrap {

	public enum NavigateMode {
		AccurateMode, CursoryMode, NoneMode
	}

	public Book book = null;
	public List<ChapterVO> mChapterList = null;
	public Map<String, ChapterVO> mTocList = null;

	private NavigateMode mNavigateMode = NavigateMode.NoneMode;
	/**
	 * These fields start at 0 here, while resetGlobalParams sets the count and length to 1.
	 */
	private int globalPageCounts = 0;
	private int globalPageIndex = 0;
	private float globalLength = 0;
	private float globalIndex = 0;

	public List<RowData> mContentDetails;
	public List<String> mVideoPosterList;

	/**
	 * Example: in CursoryMode with length 12.7 and index 3.9, getTotal gives 12 and getIndex gives
	 * 3, because the int cast truncates. In NoneMode the results are the literals 1 and 0 whatever
	 * the stored values are.
	 */
	public int getTotal() {
		int total = 1;
		if (NavigateMode.NoneMode != mNavigateMode) {
			if (NavigateMode.AccurateMode == mNavigateMode)
				total = getGlobalPageCounts();
			else if (NavigateMode.CursoryMode == mNavigateMode)
				total = (int) getGlobalLength();
		}
		return total;
	}

	public int getIndex() {
		int index = 0;
		if (NavigateMode.NoneMode != mNavigateMode) {
			if (NavigateMode.AccurateMode == mNavigateMode)
				index = getGlobalPageIndex();
			else if (NavigateMode.CursoryMode == mNavigateMode)
				index = (int) getGlobalIndex();
		}
		return index;
	}

	/**
	 * Sets the totals to 1 rather than 0 and drops back to NoneMode, so the next setter call
	 * decides the mode again.
	 */
	public void resetGlobalParams() {
		this.globalPageCounts = 1;
		this.globalPageIndex = 0;
		this.globalLength = 1;
		this.globalIndex = 0;
		this.mNavigateMode = NavigateMode.NoneMode;
	}

	public void setGlobalCursoryParams(float length, float index) {
		this.globalLength = length;
		this.globalIndex = index;
		// In AccurateMode the cursory values are still stored but are not used by getTotal or
		// getIndex.
		if (mNavigateMode != NavigateMode.AccurateMode)
			this.mNavigateMode = NavigateMode.CursoryMode;
	}

	public void setGlobalParams(int pageCounts, int index) {
		this.globalPageCounts = pageCounts;
		this.globalPageIndex = index;
		this.mNavigateMode = NavigateMode.AccurateMode;
	}

	public NavigateMode getmNavigateMode() {
		return mNavigateMode;
	}

	public int getGlobalPageCounts() {
		return globalPageCounts;
	}

	/**
	 * The single-value setters change stored numbers without touching the mode, unlike
	 * setGlobalParams and setGlobalCursoryParams.
	 */
	public void setGlobalPageCounts(int globalPageCounts) {
		this.globalPageCounts = globalPageCounts;
	}

	public int getGlobalPageIndex() {
		return globalPageIndex;
	}

	public void setGlobalPageIndex(int globalPageIndex) {
		this.globalPageIndex = globalPageIndex;
	}

	public float getGlobalLength() {
		return globalLength;
	}

	public void setGlobalLength(float globalLength) {
		this.globalLength = globalLength;
	}

	public float getGlobalIndex() {
		return globalIndex;
	}

	public void setGlobalIndex(float globalIndex) {
		this.globalIndex = globalIndex;
	}

}
