/*
 * Pairs a SearchResult with an integer mode, both set by the constructor.
 */
package com.valteren.reader.extra;

import android.support.xhtml.SearchResult;

public class ModeSearchResult{
	public SearchResult sr;
	public int mode;
	public ModeSearchResult(SearchResult sr,int mode){
		this.sr=sr;
		this.mode=mode;
	}
}
