/*
 * Serves as the base for the per-book engines. It keeps the context, resolves the databases
 * directory through ResourceUtil on each call, and offers static helpers that log pagination
 * records.
 */
package com.school.reader.engine;

import android.annotation.SuppressLint;
import android.content.Context;

import com.school.reader.bean.PaginationAccurate;
import com.school.reader.bean.PaginationContent;
import com.school.reader.bean.PaginationCursory;
import com.school.utils.DebugTagUtil;
import com.school.utils.ResourceUtil;

import java.util.ArrayList;

public class DatabaseEngine {
	private static final String TAG = "DatebaseEngine";
	protected Context context;

	public DatabaseEngine(Context context) {
		super();
		this.context = context;
	} 
	
	public String getDatabasePath() {
		return ResourceUtil.makeExtraDirectory(context, "databases");
	}
	
	/**
	 * 给数据库文件加权限，当前为空实现
	 * @param path 数据库文件路径
	 */
	@SuppressLint("NewApi")
	public void execAddPremission(String path) {
	}
	
	/**
	 * Logs a start line with the list size, then each record's toString, then an end line. A null
	 * list throws before anything is logged.
	 */
	public static void LogPaginationAccurates(ArrayList<PaginationAccurate> pas)
	{
		DebugTagUtil.debug_table_valid("start::LogPaginationAccurates   ::: " + pas.size());
		for(PaginationAccurate pa: pas){
			DebugTagUtil.debug_table_valid(pa.toString());
		}		
		DebugTagUtil.debug_table_valid("end::LogPaginationAccurates");
	}

	/**
	 * Follows the same start, per-record and end pattern for cursory records.
	 */
	public static void LogPaginationCursory(ArrayList<PaginationCursory> pcs)
	{
		DebugTagUtil.debug_table_valid("start::LogPaginationCursory   ::: " + pcs.size());
		for(PaginationCursory pc: pcs){
			DebugTagUtil.debug_table_valid(pc.toString());
		}		
		DebugTagUtil.debug_table_valid("end::LogPaginationCursory");
	}
	
	/**
	 * Follows the same pattern for content records, with the lines labelled LogPaginationContent.
	 */
	public static void PaginationContent(ArrayList<PaginationContent> pcc)
	{
		DebugTagUtil.debug_table_valid("start::LogPaginationContent   ::: " + pcc.size());
		for(PaginationContent pc: pcc){
			DebugTagUtil.debug_table_valid(pc.toString());
		}		
		DebugTagUtil.debug_table_valid("end::LogPaginationContent");
	}
}
