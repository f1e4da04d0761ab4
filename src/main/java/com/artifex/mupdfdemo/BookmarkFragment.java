/*
 * Lists the bookmarks from MuPDFCore.mBookmarkList, each row a map of date, "page/total" text,
 * chapter name, indicator image and selection flag keyed by the STR_ constants. A tap jumps to the
 * bookmarked page by setting the activity result and finishing, unless a long press has shown
 * bottom_layout, in which case it toggles that row's selection. The bottom bar's buttons invert
 * every row's selection or tell MenuActivity.deleteBookmark whether any row is selected;
 * deleteItem removes the selected rows. returnBack and setVisibility restore the normal indicator.
 */
package com.artifex.mupdfdemo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alrovia.R;
import com.alrovia.commonadapter.BookmarksAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookmarkFragment extends Fragment 
{
	private View view = null;
	MenuActivity thisActivity = null;
	List<BookmarkObj> mBookmarkList = null;
	ArrayList<HashMap<String, Object>> listItem = null;
	public BookmarksAdapter listItemAdapter = null;
	LinearLayout no_markbook_layout = null;
	ListView listView = null;
	/**
	 * Keys of each row map; STR_PAGE_INDICATE keeps the bookmark's mPageIndex, which deleteItem
	 * passes to MuPDFCore.deleteBookmark.
	 */
	final String STR_DATE_TEXT_VIEW = "dateTextView";
	final String STR_PAGE_TEXT_VIEW = "pageTextView";
	final String STR_INDICATE_IMAGE_VIEW = "indicateImageView";
	final String STR_CONTENT_TEXT_VIEW = "contentTextView";
	final String STR_SELECT_INDICATE = "select_indicate";
	final String STR_PAGE_INDICATE = "pageId";
	Boolean mIsLongClick = false;
	MenuActivity.MenuCallBack mcallBack = null;
	LinearLayout bottom_layout = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		// With attachToRoot false, inflate returns the layout root, so view and setVisibility act on
		// this fragment's own view.
		view = inflater.inflate(R.layout.bookmark_frg, container, false);
		thisActivity = (MenuActivity) getActivity();
		no_markbook_layout = (LinearLayout) view.findViewById(R.id.no_markbook_layout);
		listView = (ListView) view.findViewById(R.id.boomarklist);
		// Total used for the page label, e.g. a bookmark on page 5 of 120 shows "5/120".
		final int nPageCount = MuPDFCore.getPageCount();
		bottom_layout = (LinearLayout) view.findViewById(R.id.bottom_layout);
		// Starts hidden; its visibility is the edit-mode flag checked in the item click listener.
		bottom_layout.setVisibility(View.GONE);
		
		
		//获得书签列表
		mBookmarkList = MuPDFCore.mBookmarkList;
		
		// Rows, listeners and buttons are set up only when bookmarks exist; otherwise listItem and
		// listItemAdapter stay null.
		if( mBookmarkList == null || mBookmarkList.size() == 0 )//如果没有书签
		{
			no_markbook_layout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		else//有书签
		{
			no_markbook_layout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			final List<MMContents> mContentsList = MuPDFCore.mMMContentsList;
			listItem = new ArrayList<HashMap<String, Object>>();
			for(int i = 0;i < mBookmarkList.size();i++)
			{
				BookmarkObj obj = mBookmarkList.get(i); 
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(STR_DATE_TEXT_VIEW, obj.mStrDate);
				map.put(STR_PAGE_TEXT_VIEW, obj.mPageIndex + "/" + nPageCount);
				map.put(STR_INDICATE_IMAGE_VIEW, R.drawable.pdf_menu_item_in);
				map.put(STR_SELECT_INDICATE, false);
				map.put(STR_PAGE_INDICATE, obj.mPageIndex);

				// Takes the last chapter whose page is at or before the bookmark page, which
				// relies on mMMContentsList being in ascending page order. If none matches, the
				// row gets no chapter name.
				for(int j = 0;j < mContentsList.size();j++)//找到对应章节
				{
					MMContents objContent = mContentsList.get(j);
					if( objContent.pageIdex > obj.mPageIndex)
					{
						break;
					}
					map.put(STR_CONTENT_TEXT_VIEW, objContent.name);
				}

				listItem.add(map);
			}
			
			listItemAdapter = new BookmarksAdapter(thisActivity,listItem,R.layout.pdf_bookmark_item);
			listView.setAdapter(listItemAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) 
				{
					//点击以后显示该页面
					if( bottom_layout.getVisibility() == View.VISIBLE )
					{
						HashMap<String, Object> map  = listItem.get(arg2);
						// Unboxing relies on every row carrying the flag, which row creation and
						// each reset ensure.
						Boolean isSelect = (Boolean) map.get(STR_SELECT_INDICATE);
						if( isSelect )
						{
							map.put(STR_INDICATE_IMAGE_VIEW, R.drawable.pdf_menu_no_selected);
							map.put(STR_SELECT_INDICATE, false);
						}
						else
						{
							map.put(STR_INDICATE_IMAGE_VIEW, R.drawable.pdf_menu_selected);
							map.put(STR_SELECT_INDICATE, true);
						}
						
						listView.setAdapter(listItemAdapter);
						listItemAdapter.notifyDataSetChanged();
					}
					else
					{
						// The position indexes mBookmarkList in the row order built above; the
						// result is the page minus one, e.g. page 5 gives 4.
						BookmarkObj content = mBookmarkList.get(arg2);
						thisActivity.setResult(content.mPageIndex-1);
						thisActivity.finish();
					}
				}
			});
			
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
				{
					// setCallback must have been called before the first long press, since
					// mcallBack is used unchecked.
					mcallBack.callBack("书签");
					bottom_layout.setVisibility(View.VISIBLE);
					// Entering edit mode clears every selection and shows the unselected mark on
					// each row.
					for(int n = 0;n < listItem.size();n++)
					{
						HashMap<String, Object> map  = listItem.get(n);
						map.put(STR_INDICATE_IMAGE_VIEW, R.drawable.pdf_menu_no_selected);
						map.put(STR_SELECT_INDICATE, false);
					}
					
					listView.setAdapter(listItemAdapter);
					listItemAdapter.notifyDataSetChanged();
					return true;
				}
			});
			
			Button selectAllButton = (Button) view.findViewById(R.id.selectAllButton);
			selectAllButton.setOnTouchListener(new View.OnTouchListener() 
			{
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					// The background swaps on press and release, and the action runs only on
					// release; returning false leaves the event to further handling.
					if( event.getAction() == MotionEvent.ACTION_DOWN )
					{
						((Button)v).setBackgroundResource(R.drawable.pdf_menu_all_press);
					}
					else if( event.getAction() == MotionEvent.ACTION_UP )
					{
						((Button)v).setBackgroundResource(R.drawable.pdf_menu_all);
						
						// Inverts each row rather than selecting all, e.g. selections [true,
						// false] become [false, true].
						for(int n = 0;n < listItem.size();n++)
						{
							HashMap<String, Object> map  = listItem.get(n);
							Boolean isSelect = (Boolean) map.get(STR_SELECT_INDICATE);
							if( isSelect )
							{
								map.put(STR_INDICATE_IMAGE_VIEW, R.drawable.pdf_menu_no_selected);
								map.put(STR_SELECT_INDICATE, false);
							}
							else
							{
								map.put(STR_INDICATE_IMAGE_VIEW, R.drawable.pdf_menu_selected);
								map.put(STR_SELECT_INDICATE, true);
							}
						}
						
						listView.setAdapter(listItemAdapter);
						listItemAdapter.notifyDataSetChanged();
					}
					return false;
				}
			});
			
			Button deleteButton = (Button) view.findViewById(R.id.deleteButton);
			deleteButton.setOnTouchListener(new View.OnTouchListener() 
			{
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					if( event.getAction() == MotionEvent.ACTION_DOWN )
					{
						((Button)v).setBackgroundResource(R.drawable.pdf_menu_delete_press);
					}
					else if( event.getAction() == MotionEvent.ACTION_UP )
					{
						((Button)v).setBackgroundResource(R.drawable.pdf_menu_delete);
						
						// Passes only whether any row is selected; the removal itself happens in
						// deleteItem.
						boolean isSelectDeleted = false;//是否有选择
						for(int n = 0;n < listItem.size();n++)
						{
							HashMap<String, Object> map  = listItem.get(n);
							boolean isdelete = (Boolean) map.get(STR_SELECT_INDICATE);
							if( isdelete )
							{
								isSelectDeleted = true;
								break;
							}
						}
						
						thisActivity.deleteBookmark(isSelectDeleted);
					}
					return false;
				}
			});
		}
		return view;
	}
	
	/**
	 * 删除已选择的书签
	 */
	public void deleteItem()
	{
		// Removes selected rows in place; n-- keeps the index on the row that shifted down, e.g.
		// removing b from [a, b, c] moves c to index 1, which is checked next.
		for(int n = 0;n < listItem.size();n++)
		{
			HashMap<String, Object> map  = listItem.get(n);
			Integer nPageIndex = (Integer) map.get(STR_PAGE_INDICATE);
			Boolean isSelect = (Boolean) map.get(STR_SELECT_INDICATE);
			if( isSelect )
			{
				// Deleted in MuPDFCore by page number, not by list position.
				MuPDFCore.deleteBookmark(nPageIndex);
				listItem.remove(n);
				n--;
			}
		}
		listItemAdapter.notifyDataSetChanged();
		
		if( listItem == null || listItem.size() == 0)
		{
			no_markbook_layout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Leaves edit mode by hiding the bar and restoring the arrow icon; selection flags stay as
	 * they were.
	 */
	public void returnBack()
	{
		bottom_layout.setVisibility(View.GONE);
		
		for(int n = 0;n < listItem.size();n++)
		{
			HashMap<String, Object> map  = listItem.get(n);
			map.put(STR_INDICATE_IMAGE_VIEW, R.drawable.pdf_menu_item_in);
		}
		
		listView.setAdapter(listItemAdapter);
		listItemAdapter.notifyDataSetChanged();
		
	}
	
	public void setCallback(MenuActivity.MenuCallBack callBack)
	{
		mcallBack = callBack;
	}
	
	/**
	 * Requires onCreateView to have run, since view is set there.
	 */
	public int getVisiblitiy()
	{
		return view.getVisibility();
	}
	
	/**
	 * Also resets each row to unselected; when there were no bookmarks listItem is null and only
	 * the view changes.
	 */
	public void setVisibility(int visibility)
	{
		view.setVisibility(visibility);
		
		if( listItem != null )
		{
			for(int n = 0;n < listItem.size();n++)
			{
				HashMap<String, Object> map  = listItem.get(n);
				map.put(STR_INDICATE_IMAGE_VIEW, R.drawable.pdf_menu_item_in);
				map.put(STR_SELECT_INDICATE, false);
			}
			
			listView.setAdapter(listItemAdapter);
			listItemAdapter.notifyDataSetChanged();
		}
	}
}
