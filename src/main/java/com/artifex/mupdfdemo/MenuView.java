/*
 * Builds a three-tab side menu over a PDF view from a layout the caller has already inflated: a
 * table of contents, a bookmark list and a note list, each filled from static lists held on
 * MuPDFCore. Each list row is a HashMap keyed by the STR_ constants, and the adapters are built on
 * those same maps, so editing a map and then calling notifyDataSetChanged changes the row on
 * screen. A long press on a bookmark or a note starts a selection mode, marked by mbottom_layout
 * being visible. In that mode taps toggle rows, select-all marks every row, and the confirm panel
 * deletes the marked rows through MuPDFCore. Outside that mode a tap reports a page to the
 * MenuViewCallBack, which must be set with setOnMenuViewCallBack before the user can touch
 * anything.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alrovia.R;
import com.alrovia.commonadapter.BookmarksAdapter;
import com.alrovia.commonadapter.BooknoteAdapter;
import com.alrovia.commonadapter.ContentsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Not a View itself; it wraps the caller's tabView and attaches handlers to its children, found by
 * id.
 */
public class MenuView{

	/**
	 * Root of the menu layout; every child view below is looked up inside it, and setVisibility
	 * shows or hides it as a whole.
	 */
	private View mMainView = null;
	
	private Button  mContentButton = null;
	private Button  mBookmarkButton = null;
	private Button  mNoteButton = null;
	private ListView mcontentListview = null;
	private ListView mbookmarkListview = null;
	private ListView mnoteListview = null;
	private LinearLayout mbackLinearlayout = null;
	private LinearLayout mbottom_layout = null;
	private LinearLayout mno_markbook_layout =null;
	private RelativeLayout mbookmarkRelativelayout = null;
	private RelativeLayout mnoteRelativelayout = null;
	private LinearLayout mno_note_layout = null;
	/**
	 * Confirm-delete panel, shown by the delete button and hidden again by either its OK or its
	 * cancel button.
	 */
	private LinearLayout  malert_dialog_relativelayou = null;
	/**
	 * Receiver of page jumps; it stays null until setOnMenuViewCallBack is called, and the back
	 * button and row taps call it without a null check.
	 */
	private MenuViewCallBack mCallBack = null;
	private Context mContext = null;
	
	/**
	 * Keys of the per-row HashMaps handed to the adapters. STR_SELECT_INDICATE holds the Boolean
	 * selection flag that the delete methods read. STR_PAGE_INDICATE holds a bookmark's raw page
	 * number but, in note rows, the "page/total" text.
	 */
	final String STR_DATE_TEXT_VIEW = "dateTextView"; 
	final String STR_PAGE_TEXT_VIEW = "pageTextView"; 
	final String STR_INDICATE_IMAGE_VIEW = "indicateImageView"; 
	final String STR_CONTENT_TEXT_VIEW = "contentTextView"; 
	final String STR_SOURCE_TEXT_VIEW = "sourceTextView";  
	final String STR_SELECT_INDICATE = "select_indicate";
	final String STR_PAGE_INDICATE = "pageId";
	
	/**
	 * Same list object as MuPDFCore.mBookmarkList; row taps read it to find the page.
	 */
	List<BookmarkObj> mBookmarkList = null;
	/**
	 * Bookmark rows, built in the same order as mBookmarkList; null until setBookmark finds at
	 * least one bookmark.
	 */
	ArrayList<HashMap<String, Object>> bookmarklistItem = null;
	BookmarksAdapter bookmarklistItemAdapte = null;
	private List<MMContents> mcontentsList = null;
	private ContentsAdapter listItemAdapter;
	
	/**
	 * Note rows; null until setupNote finds notes, which is why the handlers check it before use.
	 */
	ArrayList<HashMap<String, Object>> notelistItem = null;
	/**
	 * The NoteObj behind each row of notelistItem, at the same index, so a row position maps back
	 * to its note for jumping and deleting.
	 */
	List<NoteObj> noteList = new ArrayList<NoteObj>();
	BooknoteAdapter  notelistItemAdapter = null;
	
	public MenuView(Context context,View tabView)
	{		
		mMainView = tabView;
		mContext = context;
		
		// Colour 0 is fully transparent ARGB, so whatever lies behind the menu shows through.
		mMainView.setBackgroundColor(0);
		
		mContentButton= (Button)mMainView.findViewById(R.id.contentButton);
		mBookmarkButton= (Button)mMainView.findViewById(R.id.bookmarkButton);
		mNoteButton= (Button)mMainView.findViewById(R.id.noteButton);
		
		mbackLinearlayout  = (LinearLayout)mMainView.findViewById(R.id.backLinearlayout);
		mbottom_layout = (LinearLayout)mMainView.findViewById(R.id.bottom_layout);
		// Start outside selection mode: the bottom action bar and the back bar stay hidden until a
		// long press.
		mbottom_layout.setVisibility(View.GONE);
		mbackLinearlayout.setVisibility(View.GONE);
		
		// The _n background marks the active tab; the contents tab starts active, which matches
		// the bookmark and note panels being hidden below.
		mContentButton.setBackgroundResource(R.drawable.pdf_menu_title_bg_n);
		mBookmarkButton.setBackgroundResource(R.drawable.pdf_menu_title_bg);
		mNoteButton.setBackgroundResource(R.drawable.pdf_menu_title_bg);
		
		mbookmarkRelativelayout = (RelativeLayout)mMainView.findViewById(R.id.bookmarkRelativelayout);
		mbookmarkRelativelayout.setVisibility(View.GONE);
		mno_markbook_layout = (LinearLayout)mMainView.findViewById(R.id.no_markbook_layout);
		
		mnoteRelativelayout = (RelativeLayout)mMainView.findViewById(R.id.noteRelativelayout);
		mnoteRelativelayout.setVisibility(View.GONE);
		mno_note_layout = (LinearLayout)mMainView.findViewById(R.id.no_note_layout);
		mno_note_layout.setVisibility(View.GONE);
		
		
		malert_dialog_relativelayou = (LinearLayout)mMainView.findViewById(R.id.alert_dialog_relativelayout);
		malert_dialog_relativelayou.setVisibility(View.GONE);
		
		mcontentListview = (ListView)mMainView.findViewById(R.id.contentListview);
		mbookmarkListview = (ListView)mMainView.findViewById(R.id.bookmarkListview);
		mnoteListview = (ListView)mMainView.findViewById(R.id.noteListview);
		
		mbookmarkListview.setVisibility(View.GONE);
		mnoteListview.setVisibility(View.GONE);
		
		Button selectCancelButton = (Button)mMainView.findViewById(R.id.selectCancelButton);
		// Cancel leaves selection mode. Every touch listener here returns false, so the event is
		// not consumed and the button still gets its normal touch handling.
		selectCancelButton.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					mbackLinearlayout.setVisibility(View.GONE);
					mbottom_layout.setVisibility(View.GONE);
					
					// Only the visible panel is reset; a null row list means that panel was never
					// filled.
					if(mbookmarkRelativelayout.getVisibility() ==View.VISIBLE && bookmarklistItem != null){
						bookmarkReturnBack();
					}
					else if(mnoteRelativelayout.getVisibility() == View.VISIBLE && notelistItem != null){
						notereturnBack();
					}				
				}
				return false;
			}
		});
		
		Button backButton = (Button)mMainView.findViewById(R.id.backButton);
		backButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					// -1 is the value the back button reports, while row taps report a stored page
					// number minus one.
					mCallBack.CallBack(-1);
				}
				return false;
			}
		});
		
		mContentButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){					
					
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					// Each tab handler sets all three button backgrounds and all three panel
					// visibilities, so the result does not depend on which tab was active before.
					mContentButton.setBackgroundResource(R.drawable.pdf_menu_title_bg_n);
					mBookmarkButton.setBackgroundResource(R.drawable.pdf_menu_title_bg);
					mNoteButton.setBackgroundResource(R.drawable.pdf_menu_title_bg);
					
					mcontentListview.setVisibility(View.VISIBLE);
					mnoteRelativelayout.setVisibility(View.GONE);
					mbookmarkRelativelayout.setVisibility(View.GONE);	
				}
				return false;
			}
		});
		
		mBookmarkButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){					
					
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					mContentButton.setBackgroundResource(R.drawable.pdf_menu_title_bg);
					mBookmarkButton.setBackgroundResource(R.drawable.pdf_menu_title_bg_n);
					mNoteButton.setBackgroundResource(R.drawable.pdf_menu_title_bg);
					
					mcontentListview.setVisibility(View.GONE);
					mnoteRelativelayout.setVisibility(View.GONE);
					mbookmarkRelativelayout.setVisibility(View.VISIBLE);	
				}
				return false;
			}
		});
		
		mNoteButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){					
					
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					mContentButton.setBackgroundResource(R.drawable.pdf_menu_title_bg);
					mBookmarkButton.setBackgroundResource(R.drawable.pdf_menu_title_bg);
					mNoteButton.setBackgroundResource(R.drawable.pdf_menu_title_bg_n);
					
					mcontentListview.setVisibility(View.GONE);
					mnoteRelativelayout.setVisibility(View.VISIBLE);
					mbookmarkRelativelayout.setVisibility(View.GONE);	
				}
				return false;
			}
		});
		
		Button selectAllButton = (Button)mMainView.findViewById(R.id.selectAllButton);
		selectAllButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){										
					((Button)v).setBackgroundResource(R.drawable.pdf_menu_all_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){					
					((Button)v).setBackgroundResource(R.drawable.pdf_menu_all);					
					
					// Marks every row of the visible list as selected, so a later OK in the
					// confirm panel deletes them all.
					if(mbookmarkRelativelayout.getVisibility() == View.VISIBLE && bookmarklistItem != null){
						for(int n =0;n<bookmarklistItem.size();n++){						
							HashMap<String,Object> map = bookmarklistItem.get(n);
							
							map.put(STR_INDICATE_IMAGE_VIEW, R.drawable.pdf_menu_selected);
							map.put(STR_SELECT_INDICATE, true);
						}
						
						// Reattaching the same adapter before notifying makes the list rebuild
						// every row from the edited maps.
						mbookmarkListview.setAdapter(bookmarklistItemAdapte);
						bookmarklistItemAdapte.notifyDataSetChanged();					
					}
					else if(mnoteRelativelayout.getVisibility() == View.VISIBLE && notelistItem != null){
						for(int n =0;n<notelistItem.size();n++){						
							HashMap<String,Object> map = notelistItem.get(n);
							
							map.put(STR_INDICATE_IMAGE_VIEW, R.drawable.pdf_menu_selected);
							map.put(STR_SELECT_INDICATE, true);
						}
						
						mnoteListview.setAdapter(notelistItemAdapter);
						notelistItemAdapter.notifyDataSetChanged();			
					}
					
				}
				return false;
			}
		});
		
		Button deleteButton = (Button)mMainView.findViewById(R.id.deleteButton);
		deleteButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){										
					((Button)v).setBackgroundResource(R.drawable.pdf_menu_delete_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					((Button)v).setBackgroundResource(R.drawable.pdf_menu_delete);
					
					// Only shows the confirm panel; nothing is deleted until its OK button is
					// released.
					malert_dialog_relativelayou.setVisibility(View.VISIBLE);				
				}
				return false;
			}
		});
		
		// Lists are filled last, after every view is looked up and its starting visibility is set,
		// because setBookmark and setupNote may override the list visibilities.
		setContents();
		setBookmark();
		setupNote();
		setupAlertDialog();		
	}	
	
	/**
	 * Sets up the confirm panel's two buttons; both hide the panel on release, and only OK deletes
	 * anything.
	 */
	private void setupAlertDialog(){
		Button okDialogButton = (Button)mMainView.findViewById(R.id.okDialogButton);										
		okDialogButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){										
					((Button)v).setBackgroundResource(R.drawable.pdf_alert_ok_button_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					((Button)v).setBackgroundResource(R.drawable.pdf_alert_ok_button);
					
					// Which list loses its selected rows is decided by the panel that is visible
					// when OK is released. The handler acts only on ACTION_UP.
					if(mbookmarkRelativelayout.getVisibility() == View.VISIBLE && bookmarklistItem != null)
						bookmarkDeleteItem();				
					else if(mnoteRelativelayout.getVisibility() == View.VISIBLE && notelistItem != null)
						notedeleteItem();
					
					malert_dialog_relativelayou.setVisibility(View.GONE);
				}
				return false;
			}
		});
		
		Button canceDialoglButton = (Button)mMainView.findViewById(R.id.canceDialoglButton);										
		canceDialoglButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){										
					((Button)v).setBackgroundResource(R.drawable.pdf_alert_cancel_button_press);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
										
					((Button)v).setBackgroundResource(R.drawable.pdf_alert_cancel_button);
					malert_dialog_relativelayou.setVisibility(View.GONE);		
				}
				return false;
			}
		});
		
	}
	
	/**
	 * Restores the normal row icon on every bookmark after selection mode ends. The
	 * STR_SELECT_INDICATE flags stay as they were; the next long press clears them.
	 */
	private void bookmarkReturnBack(){
		for(int n =0;n<bookmarklistItem.size();n++){						
			HashMap<String,Object> map = bookmarklistItem.get(n);
			
			map.put(STR_INDICATE_IMAGE_VIEW, R.drawable.pdf_menu_item_in);
		}
		
		mbookmarkListview.setAdapter(bookmarklistItemAdapte);
		bookmarklistItemAdapte.notifyDataSetChanged();		
	}
	
	/**
	 * Rebuilds the bookmark rows from MuPDFCore and installs a new adapter and new listeners, so
	 * refresh can call it again after bookmarks change. With no bookmarks it shows the empty
	 * placeholder and returns before touching bookmarklistItem or the listeners.
	 */
	private void setBookmark(){
		int nPageCount = MuPDFCore.getPageCount();
		
		mBookmarkList = MuPDFCore.mBookmarkList;
		if(mBookmarkList == null || mBookmarkList.size()==0)
		{
			mno_markbook_layout.setVisibility(View.VISIBLE);
			mbookmarkListview.setVisibility(View.GONE);
			return;
		}
		else{
			mno_markbook_layout.setVisibility(View.GONE);
			mbookmarkListview.setVisibility(View.VISIBLE);			
		}
		
		// Worked case: with contents starting on pages 1, 10 and 25 and a bookmark on page 12, the
		// loop writes the page-1 name, overwrites it with the page-10 name, then breaks at 25, so
		// the row shows the page-10 chapter.
		List<MMContents> mContentsList = MuPDFCore.mMMContentsList;
   		bookmarklistItem = new ArrayList<HashMap<String, Object>>();
   		for(int i =0;i<mBookmarkList.size();i++)
   		{
   			BookmarkObj obj = mBookmarkList.get(i);
   			HashMap<String, Object> map = new HashMap<String, Object>();
   			
   			{
   				map.put(STR_DATE_TEXT_VIEW, obj.mStrDate); 
   				// Shown as page over total, e.g. a bookmark on page 12 of 80 reads "12/80".
   				map.put(STR_PAGE_TEXT_VIEW, obj.mPageIndex+"/"+ nPageCount);
   				map.put(STR_INDICATE_IMAGE_VIEW, R.drawable.pdf_menu_item_in);	
   				map.put(STR_SELECT_INDICATE,false);
   				// Raw page number, kept apart from the display text because bookmarkDeleteItem
   				// passes it to MuPDFCore.deleteBookmark.
   				map.put(STR_PAGE_INDICATE, obj.mPageIndex);
   				
   				// last chapter that starts at or before the bookmarked page
   				for(int j=0;j<mContentsList.size();j++)
   				{
   					MMContents objContent = mContentsList.get(j);   					
   					// The match relies on the contents list being in ascending page order. If no
   					// entry matches, the row gets no STR_CONTENT_TEXT_VIEW value.
   					if(objContent.pageIdex > obj.mPageIndex)
   					{   						
   						break;
   					}
   					map.put(STR_CONTENT_TEXT_VIEW, objContent.name);
   				}   			   				
   			}
   			
   			bookmarklistItem.add(map);
   		}
   		
   		bookmarklistItemAdapte = new BookmarksAdapter(mContext, bookmarklistItem, R.layout.pdf_bookmark_item);
   		mbookmarkListview.setAdapter(bookmarklistItemAdapte);
   		
		mbookmarkListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A visible bottom bar means selection mode, where a tap toggles the row's flag
				// and icon instead of jumping to a page.
				if(mbottom_layout.getVisibility() == View.VISIBLE){					
					HashMap<String,Object> map = bookmarklistItem.get(arg2);
					
					Boolean isSelect = (Boolean)map.get(STR_SELECT_INDICATE);									
					
					if(isSelect){	
						map.put(STR_INDICATE_IMAGE_VIEW, R.drawable.pdf_menu_no_selected);
						map.put(STR_SELECT_INDICATE, false);					
					}else{
						map.put(STR_INDICATE_IMAGE_VIEW, R.drawable.pdf_menu_selected);
						map.put(STR_SELECT_INDICATE, true);
					}
					
					mbookmarkListview.setAdapter(bookmarklistItemAdapte);
					bookmarklistItemAdapte.notifyDataSetChanged();					
				}else{				
					BookmarkObj content =  mBookmarkList.get(arg2);
					
					// The callback gets the stored page number minus one, so a bookmark on page 12
					// reports 11.
					mCallBack.CallBack(content.mPageIndex-1);				
				}
			}
		});
		
		mbookmarkListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	            
	            @Override
	            public boolean onItemLongClick(AdapterView<?> parent,View view, int position, long id){
	            	// A long press starts selection mode: both bars appear and every row is reset
	            	// to unselected with the empty-check icon, whichever row was pressed.
	            	mbottom_layout.setVisibility(View.VISIBLE);
	            	mbackLinearlayout.setVisibility(View.VISIBLE);
					
					for(int n =0;n<bookmarklistItem.size();n++){						
						HashMap<String,Object> map = bookmarklistItem.get(n);
						
						map.put(STR_INDICATE_IMAGE_VIEW, R.drawable.pdf_menu_no_selected);
						map.put(STR_SELECT_INDICATE, false);
					}
					
					mbookmarkListview.setAdapter(bookmarklistItemAdapte);
					bookmarklistItemAdapte.notifyDataSetChanged();
					
	                // Returning true consumes the long press, so the item click listener does not
	                // also fire for it.
	                return true;
	            }
	        });
	}
	
	/**
	 * Deletes each selected bookmark through MuPDFCore and drops its row, then shows the
	 * placeholder if none remain. It is public, but it expects setBookmark to have filled
	 * bookmarklistItem and its adapter.
	 */
	public void bookmarkDeleteItem(){

		for(int n =0;n<bookmarklistItem.size();n++){

			HashMap<String,Object> map = bookmarklistItem.get(n);
			Integer nPageIndex = (Integer)map.get(STR_PAGE_INDICATE);

			Boolean isSelect = (Boolean)map.get(STR_SELECT_INDICATE);
			if(isSelect){
				MuPDFCore.deleteBookmark(nPageIndex);
				
				// After index n is removed, the next row slides into n, so n is stepped back to
				// check that row. Example: rows A, B and C with A and B selected; A goes at n=0, n
				// comes back to 0, B now sits there and goes too, and C is kept.
				bookmarklistItem.remove(n);
				n--;					
			}
		}

		bookmarklistItemAdapte.notifyDataSetChanged();		
		
		if(bookmarklistItem == null||bookmarklistItem.size()==0){
			mbookmarkListview.setVisibility(View.GONE);
			mno_markbook_layout.setVisibility(View.VISIBLE);		
		}		
	}
	
	
	/**
	 * Builds the table-of-contents rows, one for each MMContents entry in list order. Unlike
	 * bookmarks and notes, there is no empty placeholder and the rows have no selection flag.
	 */
	private void setContents(){

   		mcontentsList = MuPDFCore.mMMContentsList;
   		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
   		for(int i =0;i<mcontentsList.size();i++)
   		{
   			MMContents content = mcontentsList.get(i);
   			HashMap<String, Object> map = new HashMap<String, Object>();
   			
   			// Literal keys here; "indicateImageView" is the same text as STR_INDICATE_IMAGE_VIEW.
   			map.put("titleTextView", content.name);   						
   			
   			map.put("indicateImageView", R.drawable.pdf_menu_item_in);
   			listItem.add(map);
   		}
   		
   		listItemAdapter = new ContentsAdapter(mContext, listItem, R.layout.pdf_content_item);
   		mcontentListview.setAdapter(listItemAdapter);
		mcontentListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				MMContents content = mcontentsList.get(arg2);   						
				// The jump target is the entry's page number minus one, as for bookmarks.
				mCallBack.CallBack(content.pageIdex-1);
				
			}
		});		
	}
	
	/**
	 * Flattens MuPDFCore.mMMNoteList into one list: SparseArray keys are walked in ascending
	 * order, and within each key the notes keep their list order. Each NoteObj is added to
	 * noteList at the same index as its row in notelistItem.
	 */
	private void setupNote(){
		
		int nPageCount = MuPDFCore.getPageCount();
		SparseArray<List<NoteObj>>  mMMNoteList = MuPDFCore.mMMNoteList;
   		if(mMMNoteList == null || mMMNoteList.size()==0){
   			mnoteListview.setVisibility(View.GONE);
   			mno_note_layout.setVisibility(View.VISIBLE);
   			return;
   		}else{
   			mnoteListview.setVisibility(View.VISIBLE);
   			mno_note_layout.setVisibility(View.GONE);
   		}
   		
   		notelistItem = new ArrayList<HashMap<String, Object>>();
   		// keep noteList index-aligned with notelistItem
   		noteList.clear();
   		for(int i =0;i<mMMNoteList.size();i++)
   		{   			
   			List<NoteObj> rootObj =  mMMNoteList.get(mMMNoteList.keyAt(i));   			   			
   			
   			for(int j=0;j<rootObj.size();j++){   				
   				NoteObj obj = rootObj.get(j);
   				HashMap<String, Object> map = new HashMap<String, Object>();
      			
   				map.put(STR_DATE_TEXT_VIEW, obj.mStrDate);   				
   				// Notes store the "page/total" text under STR_PAGE_INDICATE; notedeleteItem finds
   				// the note through noteList rather than through this value.
   				map.put(STR_PAGE_INDICATE, obj.mPageIndex +"/"+nPageCount);
   				map.put(STR_INDICATE_IMAGE_VIEW, R.drawable.pdf_menu_item_in);	   			
   				map.put(STR_CONTENT_TEXT_VIEW, obj.mStrNote);
   				map.put(STR_SOURCE_TEXT_VIEW, obj.mStrSource);   			
   				map.put("iconImageView", R.drawable.style_1_icon);
   				map.put(STR_SELECT_INDICATE, false);
   				
   				notelistItem.add(map);
   				
   				noteList.add(obj);
   			}   			
   		}   		
   		   		
   		// Notes reuse the bookmark row layout, but with their own adapter class.
   		notelistItemAdapter = new BooknoteAdapter(mContext, notelistItem, R.layout.pdf_bookmark_item);
   		mnoteListview.setAdapter(notelistItemAdapter);
		mnoteListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {		
				
				if(mbottom_layout.getVisibility() == View.VISIBLE){
					HashMap<String,Object> map = notelistItem.get(arg2);
					
					Boolean isSelect = (Boolean)map.get(STR_SELECT_INDICATE);									
					
					if(isSelect){	
						map.put(STR_INDICATE_IMAGE_VIEW, R.drawable.pdf_menu_no_selected);
						map.put(STR_SELECT_INDICATE, false);					
					}else{
						map.put(STR_INDICATE_IMAGE_VIEW, R.drawable.pdf_menu_selected);
						map.put(STR_SELECT_INDICATE, true);
					}
					
					mnoteListview.setAdapter(notelistItemAdapter);
					notelistItemAdapter.notifyDataSetChanged();
				}else{					
					
					// Outside selection mode, the tapped position indexes noteList, which lines up
					// with the rows.
					NoteObj content =  noteList.get(arg2);   						
					mCallBack.CallBack(content.mPageIndex-1);
				}
			}
		});
		
		mnoteListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			private int deleteid = 0;
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,View view, int position, long id){
				mbottom_layout.setVisibility(View.VISIBLE);
            	mbackLinearlayout.setVisibility(View.VISIBLE);
				
				for(int n =0;n<notelistItem.size();n++){						
					HashMap<String,Object> map = notelistItem.get(n);
					
					map.put(STR_INDICATE_IMAGE_VIEW, R.drawable.pdf_menu_no_selected);
					map.put(STR_SELECT_INDICATE, false);
				}
				
				mnoteListview.setAdapter(notelistItemAdapter);
				notelistItemAdapter.notifyDataSetChanged();				
                // Consumed, as in the bookmark list, so no click follows the long press.
                return true;
			}
        });
	}
	
	/**
	 * Ends note selection mode by restoring the normal icon on every row; like bookmarkReturnBack,
	 * it leaves the selection flags for the next long press to reset.
	 */
	private void notereturnBack(){
		mbottom_layout.setVisibility(View.GONE);		
		
		for(int n =0;n<notelistItem.size();n++){						
			HashMap<String,Object> map = notelistItem.get(n);
			
			map.put(STR_INDICATE_IMAGE_VIEW, R.drawable.pdf_menu_item_in);
		}	
		
		mnoteListview.setAdapter(notelistItemAdapter);
		notelistItemAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Rebuilds the bookmark and note lists from MuPDFCore's current data; the contents list is not
	 * rebuilt.
	 */
	public void refresh(){
		setBookmark();
   		setupNote();
	}
	
	private void notedeleteItem(){
		for(int n =0;n<notelistItem.size();n++){
			HashMap<String,Object> map = notelistItem.get(n);
			
			Boolean isSelect = (Boolean)map.get(STR_SELECT_INDICATE);	
			// noteList and notelistItem lose the same index together, which keeps them aligned;
			// n-- rechecks the row that slid into place, as in bookmarkDeleteItem.
			if(isSelect){
				MuPDFCore.deleteNote(noteList.get(n));
				
				noteList.remove(n);
				notelistItem.remove(n);
				n--;					
			}
		}
		
		// Once no notes are left, the list is hidden behind the no-note placeholder.
		if(noteList == null||noteList.size()==0){
			mno_note_layout.setVisibility(View.VISIBLE);
			mnoteListview.setVisibility(View.GONE);
		}
		
		notelistItemAdapter.notifyDataSetChanged();		
	}
	
	/**
	 * Shows or hides the whole menu, given a View visibility constant such as View.VISIBLE or
	 * View.GONE.
	 */
	public void setVisibility(int nVi)
	{
		mMainView.setVisibility(nVi);
	}
	
	public void setOnMenuViewCallBack( MenuViewCallBack menuViewCallBack)
	{
		mCallBack = menuViewCallBack;
	}
	
	/**
	 * Receives the page the user picked from any list as the stored page number minus one, or -1
	 * from the back button.
	 */
	public interface MenuViewCallBack
	{
		void CallBack(int page);
	}

}
