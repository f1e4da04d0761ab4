/*
 * Shows the chapters from MuPDFCore.mMMContentsList, or an empty list when it is null, one row map
 * per chapter. Tapping a row sets the activity result to that chapter's page minus one and
 * finishes. setCurrentPageId marks the first chapter whose page is at or after a given page.
 */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alrovia.R;
import com.alrovia.commonadapter.ContentsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 目录界面
 */
public class ContentsFragment extends Fragment 
{
	View view = null;
	List<MMContents> mcontentsList = null;
	Activity thisActivity = null;
	ContentsAdapter listItemAdapter = null;
	/**
	 * Row i matches chapter i of mcontentsList, which both the click listener and setCurrentPageId
	 * rely on.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		view = inflater.inflate(R.layout.content_frg, container, false);
		thisActivity = getActivity();
		
		//目录列表
		ListView listView = (ListView) view.findViewById(R.id.content_frg_list);

		mcontentsList = MuPDFCore.mMMContentsList;
		if( mcontentsList == null )
		{
			mcontentsList = new ArrayList<MMContents>();
		}
		for(int i = 0;i < mcontentsList.size();i++)
		{
			MMContents content = mcontentsList.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("titleTextView", content.name);
			map.put("indicateImageView", R.drawable.pdf_menu_item_in);
			listItem.add(map);
		}
		
		listItemAdapter = new ContentsAdapter(thisActivity,listItem,R.layout.pdf_content_item);
		listView.setAdapter(listItemAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
			{
				MMContents content = mcontentsList.get(arg2);
				// E.g. a chapter starting on page 12 gives result 11.
				thisActivity.setResult(content.pageIdex-1);
				thisActivity.finish();
			}
		});
		
		
		return view;
	}
	
	/**
	 * 设置当前选中的章节
	 */
	public void setCurrentPageId(int nCurrentPageid)
	{
		mcontentsList = MuPDFCore.mMMContentsList;
		if( mcontentsList == null )
		{
			mcontentsList = new ArrayList<MMContents>();
		}
		int i = 0;
		for(i = 0;i < mcontentsList.size();i++)
		{
			MMContents content = mcontentsList.get(i);
			// Stops at the first chapter at or after the page, e.g. chapters on pages 1, 10 and 20
			// with current page 15 mark the one on page 20; if none qualifies, nothing is marked.
			if( content.pageIdex >= nCurrentPageid )
			{
				break;
			}
		}
		
		if( i < mcontentsList.size() )
		{
			HashMap<String, Object> map = listItem.get(i);
			map.put("indicateImageView", R.drawable.pdf_menu_item__se);
		}
		
		// Requires onCreateView first, since listItemAdapter is created there.
		listItemAdapter.notifyDataSetChanged();
	}
	
	public void setVisibility(int visibility)
	{
		view.setVisibility(visibility);
	}
	

}
