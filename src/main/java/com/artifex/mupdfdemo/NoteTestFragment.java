/*
 * Shows the PDF reader's page notes as a list with a multi-select delete mode, and a second feed
 * of posts with nested replies, picture grids and up and down votes. onCreateView builds one row
 * map per note from MuPDFCore.mMMNoteList and keeps noteList in the same order, so row index n in
 * listItem and noteList always refer to the same note. Selection state lives in each row map under
 * STR_SELECT_INDICATE and is changed by row clicks, the select-all button, returnBack,
 * setVisibility and deleteItem. The feed is bound by FriendSpeakAdapter, which nests ReplyAdapter
 * and PicAdapter per row. A reply tap stores its target in the host activity, and replySucess
 * later reads it back to append the new reply and grow both list heights. The host activity must
 * be a MenuActivity, since it is cast to one without a check.
 */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.alrovia.BookInfoActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.SeeImgActivity;
import com.alrovia.bean.FriendSpeakBean;
import com.alrovia.bean.ReplyBean;
import com.alrovia.commonadapter.BooknoteAdapter;
import com.alrovia.hudong.PicListActivity;
import com.alrovia.hudong.QuestionDetailActivity;
import com.alrovia.hudong.SingleSpeekActivity;
import com.alrovia.tk.TKDetailActivity;
import com.alrovia.tk.bean.TikuBean;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Depends on the host activity for the progress dialog, image loader, screen metrics, reply state
 * and dialogs. All click handlers read fields through that cast activity.
 */
public class NoteTestFragment extends Fragment {
	
	/**
	 * Request code constant exposed for callers. It equals 17 in decimal.
	 */
	public final static int REQUEST_CODE_LOCAL_PIC=0x11;
	
	/**
	 * These string constants are the keys of each note row map that is handed to BooknoteAdapter.
	 * Every map in listItem gets a value for each key except STR_PAGE_TEXT_VIEW.
	 */
	final String STR_DATE_TEXT_VIEW = "dateTextView";
	final String STR_PAGE_TEXT_VIEW = "pageTextView";
	final String STR_INDICATE_IMAGE_VIEW = "indicateImageView";
	final String STR_CONTENT_TEXT_VIEW = "contentTextView";
	final String STR_SOURCE_TEXT_VIEW = "sourceTextView";
	final String STR_SELECT_INDICATE = "select_indicate";
	final String STR_PAGE_INDICATE = "pageId";
	final String STR_ICON_IMAGE = "iconImageView";
	/**
	 * Root of the inflated layout. getVisiblitiy and setVisibility read and write it, so they need
	 * onCreateView to have run first.
	 */
	private View view = null;
	/**
	 * One map per note row, in the same order as noteList. Rows are removed from both lists
	 * together in deleteItem so the indexes stay paired.
	 */
	ArrayList<HashMap<String, Object>> listItem = null;
	/**
	 * Adapter over listItem. Handlers change the maps in place and then call notifyDataSetChanged
	 * to redraw.
	 */
	BooknoteAdapter listItemAdapter = null;
	private ListView lv_friendspeak;
	private LinearLayout rl_my_booknote;
	private TextView tv_my_booknote;
	private LinearLayout rl_all_booknote;
	private TextView tv_all_booknote;
	private FrameLayout fl_my_note;
	private FrameLayout fl_all_note;
	/**
	 * The same host activity as mContext, typed as MenuActivity so its fields and helper methods
	 * can be reached without casting again.
	 */
	MenuActivity thisActivity = null;
	/**
	 * The note objects behind listItem, index for index. A plain row click uses this list to find
	 * the page to return, and deleteItem uses it to know which note to delete in the core.
	 */
	List<NoteObj> noteList = new ArrayList<NoteObj>();
	LinearLayout no_note_layout = null;
	ListView listView = null;
	LinearLayout bottom_layout = null;
	/**
	 * Receives a label when a long press enters selection mode. setCallback must be called before
	 * the first long press, because the handler uses this field without a null check.
	 */
	MenuActivity.MenuCallBack mcallBack = null;
	private Activity mContext;
	/**
	 * Posts shown by lv_friendspeak. FriendSpeakAdapter reads this field directly for its count
	 * and items, so changes here show after the adapter is notified.
	 */
	private ArrayList<FriendSpeakBean> list;
	private FriendSpeakAdapter speakAdapter;
	private ArrayList<FriendSpeakBean> templist;
	private PullToRefreshScrollView sc_view;
	
	/**
	 * Paging state for feed requests. searchList resets pageIndex to 0, and both request builders
	 * send pageIndex and pageSize as strings.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	private boolean load = false;
	/**
	 * Count of remaining feed items. updateList uses 0 to mean there is nothing more to load and
	 * ends the refresh at once.
	 */
	private int leastnum;
	private TextView tv_leastnum;
	/**
	 * Maps a post's cut-out text to an article title. It is looked up when binding the article
	 * card and when opening a single post.
	 */
	private Map<String, String> wenzhanglist = new HashMap<String, String>();
	/**
	 * True while the note list has at least one entry. The "my notes" tab uses it to choose
	 * between the list and the empty placeholder, and deleteItem clears it when the last note is
	 * removed.
	 */
	private boolean my = false;
	private boolean all = false;
	
	
	
	/**
	 * Builds both lists and wires every handler. The handlers read fields such as fl_all_note that
	 * are assigned further down, which works because they only run on user input after this method
	 * returns.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		

		view = inflater.inflate(R.layout.note_test_frag,container,false);
		// Both casts throw ClassCastException if the fragment is attached to any activity other
		// than MenuActivity.
		mContext = (MenuActivity) getActivity();
		thisActivity = (MenuActivity)getActivity();
        
        no_note_layout = (LinearLayout)view.findViewById(R.id.no_note_layout);  
        listView = (ListView)view.findViewById(R.id.notelist);
        // Total page count, read once. It is used only for the "page/total" text of each row.
        int nPageCount = MuPDFCore.getPageCount(); 
        bottom_layout = (LinearLayout)view.findViewById(R.id.bottom_layout);
        bottom_layout.setVisibility(View.GONE);
        // The core keeps notes grouped by key in a SparseArray, with a list of notes per key. A
        // null or empty array shows the placeholder instead of the list.
        SparseArray<List<NoteObj>> mMMNoteList = MuPDFCore.mMMNoteList;
        if(mMMNoteList == null || mMMNoteList.size() == 0){
        	listView.setVisibility(View.GONE);
        	no_note_layout.setVisibility(View.VISIBLE);  
        } else {
        	listView.setVisibility(View.VISIBLE);
        	no_note_layout.setVisibility(View.GONE);  
        	my = true;
        }      
        
        listItem = new ArrayList<HashMap<String, Object>>(); 
        // The null check sits in the loop condition, so a null array simply produces no rows. Keys
        // are visited in keyAt order, which SparseArray keeps ascending, so rows come out grouped
        // by key.
        for(int i = 0; mMMNoteList != null && i < mMMNoteList.size(); i++) {
        	List<NoteObj> rootObj = mMMNoteList.get(mMMNoteList.keyAt(i));
        	for(int j = 0; j < rootObj.size(); j++) {
        		NoteObj obj = rootObj.get(j);   
        		HashMap<String, Object> map = new HashMap<String, Object>(); 
        		map.put(STR_DATE_TEXT_VIEW, obj.mStrDate);
        		// Page text is one-based. A note with mPageIndex 0 in a 120-page document shows
        		// "1/120".
        		map.put(STR_PAGE_INDICATE, (obj.mPageIndex+1)+"/"+nPageCount);
        		map.put(STR_INDICATE_IMAGE_VIEW, R.drawable.pdf_menu_item_in);
        		map.put(STR_CONTENT_TEXT_VIEW, obj.mStrNote);
        		map.put(STR_SOURCE_TEXT_VIEW, obj.mStrSource);
        		map.put(STR_SELECT_INDICATE, false);
        		// Colour indexes 1 to 6 each pick their own style icon. Any other value, including
        		// 0, falls back to the first style's icon.
        		switch(obj.colorIndex) {
        		case 1:
        			map.put(STR_ICON_IMAGE, R.drawable.style_1_icon);
        			break;
        		case 2:
        			map.put(STR_ICON_IMAGE, R.drawable.style_2_icon);
        			break;
        		case 3:
        			map.put(STR_ICON_IMAGE, R.drawable.style_3_icon);
        			break;
        		case 4:
        			map.put(STR_ICON_IMAGE, R.drawable.style_4_icon);
        			break;
        		case 5:
        			map.put(STR_ICON_IMAGE, R.drawable.style_5_icon);
        			break;
        		case 6:
        			map.put(STR_ICON_IMAGE, R.drawable.style_6_icon);
        			break;
        		default:
        			map.put(STR_ICON_IMAGE, R.drawable.style_1_icon);
        			break;
        		}
        		// Both lists are appended together so that row n and note n always match.
        		listItem.add(map);  
        		noteList.add(obj);
        	}
        	
        }
        listItemAdapter = new BooknoteAdapter(inflater.getContext(),listItem,  
        	    R.layout.pdf_booknote_item);
        listView.setAdapter(listItemAdapter);
        // Behaviour depends on whether selection mode is on, and selection mode is on exactly
        // while bottom_layout is visible.
        listView.setOnItemClickListener(new OnItemClickListener(){  
			@Override  
            public void onItemClick(AdapterView<?> arg0,//The AdapterView where the click happened
                    View arg1,//The view within the AdapterView that was clicked
                    int arg2,//The position of the view in the adapter
                    long arg3//The row id of the item that was clicked
                    ) {  
            	// In selection mode a tap flips the row's flag and its indicator image between the
            	// selected and unselected drawables.
            	if(bottom_layout.getVisibility() == View.VISIBLE) {
            		HashMap<String, Object> map = listItem.get(arg2);  
            		Boolean isSelect = (Boolean)map.get(STR_SELECT_INDICATE);
            		if(isSelect) {
            			map.put(STR_INDICATE_IMAGE_VIEW, R.drawable.pdf_menu_no_selected);  
            			map.put(STR_SELECT_INDICATE, false);
            		} else {
            			map.put(STR_INDICATE_IMAGE_VIEW, R.drawable.pdf_menu_selected);    
            			map.put(STR_SELECT_INDICATE, true);
            		}       		            		
            		// Setting the same adapter again rebinds every visible row, and
            		// notifyDataSetChanged then asks for a full redraw of the changed maps.
            		listView.setAdapter(listItemAdapter);
            		listItemAdapter.notifyDataSetChanged();
            	} else {
            		// Outside selection mode the tap jumps to the note. The activity finishes with
            		// the note's zero-based page index as its result code.
            		NoteObj content = noteList.get(arg2);
            		thisActivity.setResult(content.mPageIndex);
            		thisActivity.finish();
            	}
                 
            }  
        });
        
        // A long press enters selection mode. It shows the bottom bar, hides the tab headers and
        // the all-notes frame, and clears every row's selection.
        listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Tells the host which section entered selection mode. This throws if setCallback
				// was never called.
				mcallBack.callBack("笔记");
				bottom_layout.setVisibility(View.VISIBLE);
				fl_all_note.setVisibility(View.GONE);
				rl_my_booknote.setVisibility(View.GONE);
				rl_all_booknote.setVisibility(View.GONE);
				for(int n=0;n<listItem.size();n++) {
					HashMap<String, Object> map = listItem.get(n);               		            		            		 
            		map.put(STR_INDICATE_IMAGE_VIEW, R.drawable.pdf_menu_no_selected);
            		map.put(STR_SELECT_INDICATE, false);               		            		         		            		 
            	}
            	listView.setAdapter(listItemAdapter);
            	listItemAdapter.notifyDataSetChanged();
				
				// Returning true consumes the long press so the normal item click does not also
				// fire.
				return true;
			}
        	  
        	});
        
        // Select-all works as a toggle. It uses touch events instead of a click listener so it can
        // swap the pressed background on ACTION_DOWN and ACTION_UP.
        Button selectAllButton = (Button)  view.findViewById(R.id.selectAllButton); 
        selectAllButton.setOnTouchListener(new Button.OnTouchListener() {
            
            @Override   
            public boolean onTouch(View v, MotionEvent event) {  
            	if(event.getAction() == MotionEvent.ACTION_DOWN) {
            		((Button)v).setBackgroundResource(R.drawable.pdf_menu_all_press);
            	} else if(event.getAction() == MotionEvent.ACTION_UP) {
            		Button button = ((Button)v);
                	((Button)v).setBackgroundResource(R.drawable.pdf_menu_all);
                	// First pass: allSelected stays true only if every row is already selected.
                	// With an empty list it stays true, and the second loop then does nothing, not
                	// even change the label.
                	boolean allSelected = true;
                	for(int n=0;n<listItem.size();n++) {
                		if(!(Boolean)listItem.get(n).get(STR_SELECT_INDICATE)) {
                			allSelected = false;
                			break;
                		}
                	}
                	// Second pass: if all rows were selected, every row is cleared and the label
                	// goes back to the select-all text. Otherwise every row is selected and the
                	// label switches to the cancel text. Example: with 3 rows of which 2 are
                	// selected, all 3 become selected.
                	for(int n=0;n<listItem.size();n++) {
                		HashMap<String, Object> map = listItem.get(n);
                		Boolean isSelect = allSelected;
                		if(isSelect) {
                			button.setText("全选");
                			map.put(STR_INDICATE_IMAGE_VIEW, R.drawable.pdf_menu_no_selected);
                			map.put(STR_SELECT_INDICATE, false);
                		} else {
                			button.setText("取消全选");
                			map.put(STR_INDICATE_IMAGE_VIEW, R.drawable.pdf_menu_selected);
                			map.put(STR_SELECT_INDICATE, true);
                		}
                   		
                	}
                	
                	listView.setAdapter(listItemAdapter);
                	listItemAdapter.notifyDataSetChanged();
            	}  	                    	
                 
            // Returning false leaves the event unconsumed, so the button's own touch handling
            // still runs after the background swap.
            return false;  
            }   
        });
        
        // The delete button does not remove anything itself. On ACTION_UP it reports whether any
        // row is selected and lets the host activity show its dialog. The removal is done in
        // deleteItem.
        Button deleteButton = (Button)view.findViewById(R.id.deleteButton);
        deleteButton.setOnTouchListener(new OnTouchListener() {
            
            @Override   
            public boolean onTouch(View v, MotionEvent event) {  
            	if(event.getAction() == MotionEvent.ACTION_DOWN) {
            		
            		((Button)v).setBackgroundResource(R.drawable.pdf_menu_delete_press);
            	} else if(event.getAction() == MotionEvent.ACTION_UP) {
            		((Button)v).setBackgroundResource(R.drawable.pdf_menu_delete);
            		
            		// Stops at the first selected row. The host only needs to know whether the
            		// selection is empty.
            		boolean isSelectDeleted = false;
            		for(int n=0;n<listItem.size();n++) {
            			Boolean isDe = (Boolean)listItem.get(n).get(STR_SELECT_INDICATE);
            			if(isDe) {
            				isSelectDeleted = true;
            				break;
            			}
            				
            		}
            		
				thisActivity.showAlerDialogFromNot(isSelectDeleted);                
                   
            		
    			}
            	return false; 
                
            }  

        });
        
		// The tab headers and frames are looked up here, after the listeners above were
		// registered. Those listeners only use them once the user interacts.
		rl_my_booknote = (LinearLayout) view.findViewById(R.id.rl_my_booknote);
		tv_my_booknote = (TextView) view.findViewById(R.id.tv_my_booknote);
		rl_all_booknote = (LinearLayout) view.findViewById(R.id.rl_all_booknote);
		tv_all_booknote = (TextView) view.findViewById(R.id.tv_all_booknote);
		
		fl_my_note = (FrameLayout) view.findViewById(R.id.fl_my_note);
		fl_all_note = (FrameLayout) view.findViewById(R.id.fl_all_note);
		// The all-notes frame starts hidden, so the fragment opens on the user's own notes.
		fl_all_note.setVisibility(View.GONE);
		
		// Each list row fades from alpha 0 to 1 while sliding down from one row height above its
		// place. Both parts last 100 ms and run together because they share one set.
		AnimationSet animationSet = new AnimationSet(true);  
		    
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);  
        alphaAnimation.setDuration(100);  
          
        animationSet.addAnimation(alphaAnimation);  
          
          
        TranslateAnimation translateAnimation = new TranslateAnimation(  
                Animation.RELATIVE_TO_SELF, 0.0f,  
                Animation.RELATIVE_TO_SELF, 0.0f,  
                Animation.RELATIVE_TO_SELF, -1.0f,  
                Animation.RELATIVE_TO_SELF, 0.0f);  
          
        translateAnimation.setDuration(100);  
          
        animationSet.addAnimation(translateAnimation);  
          
        // A delay of 0.5 starts each row half an animation duration after the one before it. With
        // 100 ms animations, row 2 starts 50 ms after row 1.
        LayoutAnimationController layoutAnimationController = new LayoutAnimationController(animationSet, 0.5f);  
          
        listView.setLayoutAnimation(layoutAnimationController);

		// Switches to the "my notes" tab: it highlights that header, shows its frame and picks the
		// placeholder from the my flag. It does not rebuild the list.
		rl_my_booknote.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_my_booknote.setTextColor(getResources().getColor(R.color.red));						
				tv_all_booknote.setTextColor(Color.BLACK);
				fl_my_note.setVisibility(View.VISIBLE);
				fl_all_note.setVisibility(View.GONE);
				if(my) {
					no_note_layout.setVisibility(View.GONE);
				} else {
					no_note_layout.setVisibility(View.VISIBLE);
				}
			}
		});
		// The all-notes header does not switch frames. It hands off to ToolsUtil with the book's
		// ID from the host activity and the stored friend ID.
		rl_all_booknote.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MenuActivity activity = (MenuActivity) getActivity();
				ToolsUtil.enterBenshubijiImpl(activity, "1",activity.getBookBean().getId(), "3", "笔记", SharedUtil.getFriendId(mContext));
				
							}
		});
		//friendspeak方法
		lv_friendspeak = (ListView)view.findViewById(R.id.lv_friendspeak);
				
		// Starts empty. The adapter shows rows only once posts are added to this same list object.
		list = new ArrayList<FriendSpeakBean>();
				
		speakAdapter = new FriendSpeakAdapter(mContext, list);
				
		lv_friendspeak.setAdapter(speakAdapter);
				
		// Opens the single-post screen with the whole post bean. The article title is added only
		// when the post has non-empty cut-out text.
		lv_friendspeak.setOnItemClickListener(new OnItemClickListener() {
					  		   
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		    	Intent intent = new Intent(mContext,SingleSpeekActivity.class);
		    	intent.putExtra("speekBean", (Serializable)list.get(position));
		    	intent.putExtra("LEFT_TITLE", "笔记");
		    	String title = list.get(position).getCutOut();
		    	if(title != null && !title.equals("")) {
		    		intent.putExtra("wenzhangTitle", wenzhanglist.get(title));
		    	}
	    		
		    	mContext.startActivity(intent);
		    }
		});
				
		// Pauses image loading while the feed is scrolled or flung, so scrolling is not slowed by
		// decoding images.
		lv_friendspeak.setOnScrollListener(new PauseOnScrollListener(thisActivity.mImageLoader, true, true));
		
		tv_leastnum = (TextView)view.findViewById(R.id.tv_leastnum);  
		tv_leastnum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dialog is shown only if one already exists and is not already showing. With
				// no dialog object, loading more still runs without one.
				if(thisActivity.pd != null && !thisActivity.pd.isShowing()) {
					thisActivity.pd = thisActivity.pd.show(mContext, "正在加载更多内容,请稍后...", true, null);
					thisActivity.pd.setCanceledOnTouchOutside(true);
				}
		    	updateList();
			}
		});
		
		// The pull-to-refresh scroll view wraps the feed. In BOTH mode, pulling down reloads from
		// the first page and pulling up asks for more.
		sc_view = (PullToRefreshScrollView)view.findViewById(R.id.sc_view);
		// 设置上拉下拉
		sc_view.setMode(Mode.BOTH);
		// 刷新监听
		sc_view.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
					  		 
		    @Override
		    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		    	
		    	searchList(0);
		    }
				
		    @Override
		    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		    	updateList();
		    }
		});
		
        return view;
	}
	
	

	/**
	 * Starts a reload from the first page. Passing 1 adds a noCache flag to the request
	 * parameters, and any other value leaves it out. The pull-down handler passes 0.
	 */
	public void searchList(int i) {
		if(thisActivity.pd != null && !thisActivity.pd.isShowing()) {
			thisActivity.pd = thisActivity.pd.show(mContext, "正在加载,请稍后...", true, null);
			thisActivity.pd.setCanceledOnTouchOutside(true);
		}
		// Paging restarts at page 0, and the page number and page size are then written as
		// strings.
		pageIndex = 0;
		Map<String, String> params = new HashMap<String, String>();
		
		if(i==1) {
			params.put("noCache", "1");
		}
		params.put("pageIndex", String.valueOf(pageIndex));
		params.put("pageSize", String.valueOf(pageSize));
	}
	
	/**
	 * Loads the next page. When leastnum is 0 there is nothing to fetch, so it dismisses the
	 * loading dialog and ends the pull animation at once.
	 */
	private void updateList() {
		if(leastnum == 0) {
			if(thisActivity.pd != null && thisActivity.pd.isShowing()) {
				thisActivity.pd.dismiss();
			}
			sc_view.onRefreshComplete();
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("pageIndex", String.valueOf(pageIndex));
			params.put("pageSize", String.valueOf(pageSize));
		}
	}
	
	/**
	 * Running total of the feed list's height. setListHeight adds to it, and replySucess adjusts
	 * it by the change in a reply list's height.
	 */
	private int listHeight;
	/**
	 * Grows the feed list by the rows from index n onward. It measures each row at full screen
	 * width with unbounded height, adds one divider per row counted, and adds the previous total.
	 * Example: two new rows of 300 and 200 px, a 2 px divider and an earlier total of 1000 give
	 * 1000 + 500 + 4 = 1504.
	 */
	private void setListHeight(ListView listview, int n) {
		if (speakAdapter != null) {
			int totalHeight = 0;
			for (int i = n; i < speakAdapter.getCount(); i++) {
				View listItem = speakAdapter.getView(i, null, listview);
				if(listItem != null) {
					// A height spec of 0 means UNSPECIFIED with size 0, so each row reports its
					// full natural height.
					listItem.measure(
							MeasureSpec.makeMeasureSpec(mContext.getResources()
									.getDisplayMetrics().widthPixels,
									MeasureSpec.EXACTLY), 0);
					totalHeight += listItem.getMeasuredHeight(); // 累加各子项的高度
				}
			}

			ViewGroup.LayoutParams params = listview.getLayoutParams();
			params.height = totalHeight + listview.getDividerHeight()
					* (listview.getCount()-n) + listHeight;
			listview.setLayoutParams(params); // listview 控件设置高度
			// Saving the new height lets the next call add only the newly appended rows.
			listHeight = params.height;

		}
	}
	
	/**
	 * Sizes a reply list to the sum of its rows, measured at screen width with unbounded height,
	 * and returns that sum. This lets the nested list show every row inside the feed without
	 * scrolling on its own. Dividers are not counted. With a null adapter the height becomes 0.
	 */
	private int setReplyListHeight(ListView listview, ReplyAdapter reAdapter) {
		int totalHeight = 0;
		if (reAdapter != null) {
			for (int i = 0; i < reAdapter.getCount(); i++) {
				View listItem = reAdapter.getView(i, null, listview);
				if(listItem != null) {
					listItem.measure(
							MeasureSpec.makeMeasureSpec(mContext.getResources()
									.getDisplayMetrics().widthPixels,
									MeasureSpec.EXACTLY), 0);
					totalHeight += listItem.getMeasuredHeight(); // 累加各子项的高度
				}
			}
		}

		ViewGroup.LayoutParams parames = listview.getLayoutParams();
		parames.height = totalHeight;
		listview.setLayoutParams(parames); // listview 控件设置高度
		
		// The caller needs this value to work out how much the outer feed list must grow.
		return totalHeight;
	}
	
	/**
	 * Leaves selection mode: it hides the bottom bar, sets each row's indicator back to the normal
	 * drawable, shows both tab headers and clicks the "my notes" header to restore its frame and
	 * placeholder.
	 */
	public void returnBack(){
		bottom_layout.setVisibility(View.GONE);
		for(int n=0;n<listItem.size();n++) {
    		HashMap<String, Object> map = listItem.get(n);               		            		            		 
    		// Only the indicator image is reset here. The STR_SELECT_INDICATE flags keep their
    		// values until the next long press or setVisibility clears them.
    		map.put(STR_INDICATE_IMAGE_VIEW, R.drawable.pdf_menu_item_in);
    	}
    	listView.setAdapter(listItemAdapter);
    	listItemAdapter.notifyDataSetChanged();
    	
    	rl_my_booknote.setVisibility(View.VISIBLE);
		rl_all_booknote.setVisibility(View.VISIBLE);
		rl_my_booknote.performClick();
	}
	
	/**
	 * Must be called before the user can long-press a note, because the long-press handler uses
	 * the callback directly.
	 */
	public void setCallback(MenuActivity.MenuCallBack callback){
		mcallBack = callback;
	}

	/**
	 * String.valueOf turns a null name into the text "null" instead of throwing. Escaping stops
	 * names that contain markup from being read as tags by Html.fromHtml. Example: "A&B" becomes
	 * "A&amp;B".
	 */
	private static String encodeHtml(String text) {
		return TextUtils.htmlEncode(String.valueOf(text));
	}



	/**
	 * Deletes every selected note from the core and from both parallel lists, then shows the
	 * placeholder if none are left.
	 */
	public void deleteItem() {
		for(int n=0;n<listItem.size();n++) {
    		Boolean isSelect = (Boolean)listItem.get(n).get(STR_SELECT_INDICATE);
    		if(isSelect) {
    			MuPDFCore.deleteNote(noteList.get(n));
    			// Removing at n shifts later rows down one place, so the same removal is applied
    			// to both lists to keep them paired.
    			noteList.remove(n);
    			listItem.remove(n);               		            		         		            		 
    			// Stepping back makes the next loop pass look at the row that moved into index n.
    			// Example: rows 1 and 2 selected. Row 1 is removed, n returns to 0 and then to 1,
    			// which is the old row 2, and that row is removed too.
    			n--;
    		}
    			
    	}
        // Clearing my keeps the "my notes" tab showing the placeholder from now on.
        if(noteList == null || noteList.size() == 0) {
        	no_note_layout.setVisibility(View.VISIBLE);
        	my = false;
			listView.setVisibility(View.GONE);
        }
    	listItemAdapter.notifyDataSetChanged();
		
	}



	/**
	 * Reads the root view, so it throws if onCreateView has not run.
	 */
	public int getVisiblitiy() {
		return view.getVisibility();
	}



	/**
	 * Shows or hides the fragment's root view and leaves selection with every row reset: normal
	 * indicator and flag false. It then shows the list or the placeholder depending on whether
	 * noteList is empty.
	 */
	public void setVisibility(int visibility) {
		view.setVisibility(visibility);
		if(listItem != null) {
			for(int n=0;n<listItem.size();n++) {
				HashMap<String, Object> map = listItem.get(n);               		            		            		 
				map.put(STR_INDICATE_IMAGE_VIEW, R.drawable.pdf_menu_item_in);
				map.put(STR_SELECT_INDICATE, false);               		            		         		            		 
	    	}
			listView.setAdapter(listItemAdapter);
			listItemAdapter.notifyDataSetChanged();
			
			if(noteList == null || noteList.size() == 0) {
	        	no_note_layout.setVisibility(View.VISIBLE);	
				listView.setVisibility(View.GONE);
	        } else {
	        	no_note_layout.setVisibility(View.GONE);
	        	listView.setVisibility(View.VISIBLE);
	        }
		} else {
			no_note_layout.setVisibility(View.VISIBLE);	
			listView.setVisibility(View.GONE);
		}
		
	    
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	
	
	/**
	 * Binds one feed post per row. The row's layout depends on the post's talk type, and it can
	 * nest a reply list and a picture grid. It also handles taps for replying, viewing images,
	 * opening profiles and voting.
	 */
	public class FriendSpeakAdapter extends BaseAdapter {
		
		
		private LayoutInflater inflater;
				
		
				
		/**
		 * Only the inflater is taken from the arguments. Counts and items come from the fragment's
		 * list field.
		 */
		public FriendSpeakAdapter(Context mContext, ArrayList<FriendSpeakBean> list) {
			
			
			inflater = (LayoutInflater) mContext.getSystemService((Context.LAYOUT_INFLATER_SERVICE));
					
		}
				
		@Override
		public int getCount() {
					
			// A null list reports zero rows instead of throwing.
			return list == null ? 0 : list.size();		
		}
		
		@Override
		public Object getItem(int position) {
			
			return list.get(position);
		}
				
		/**
		 * A null observer is ignored instead of being passed on, because the base class rejects
		 * null observers with an exception.
		 */
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
					
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
			
		}
				
		@Override
		public long getItemId(int position) {
					
		 	return position;
		}
				
		/**
		 * Caches every sub-view of a post row so a recycled row skips the findViewById lookups.
		 * replySucess also reads this holder back from a row's tag.
		 */
		public class ViewHolder {
			private LinearLayout linearLayout_gridtableLayout;
			private GridView tablegrid;
			private ListView lv_replay_list;
			private ImageView user_head;
			private ImageView iv_pic_single;
			private TextView tv_friendname;
			private TextView tv_talkTime;
			private ImageView iv_wenzhang;
			private LinearLayout ll_wenzhang;
			private TextView tv_device;
			private TextView tv_content;
			private TextView tv_book_msg;
			private TextView tv_wenzhang;
			private TextView tv_replay;
			private TextView tv_ding_num;
			private TextView tv_cutoff;
			private TextView tv_cai_num;
			private LinearLayout ll_rootView;
			private LinearLayout rl_cai;
			private LinearLayout rl_ding;
			private FrameLayout hs_pics;
			
		}
			
				
		/**
		 * The whole bind sits in one try block. An exception is printed and the view is returned
		 * only partly bound.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
					
			try {
				ViewHolder holder; 
				// A new row is inflated and its holder is stored as the view's tag. A recycled row
				// gets its holder back from that tag.
				if (convertView == null) {
					holder = new ViewHolder();
								
					convertView = inflater.inflate(R.layout.friendspeak_info, null);
								
					holder.user_head = (ImageView) convertView.findViewById(R.id.user_head);  
					holder.tv_friendname = (TextView) convertView.findViewById(R.id.tv_friendname);  
					holder.tv_talkTime = (TextView) convertView.findViewById(R.id.tv_talkTime); 
					holder.tv_device = (TextView) convertView.findViewById(R.id.tv_device);  
					holder.ll_wenzhang = (LinearLayout) convertView.findViewById(R.id.ll_wenzhang);
					holder.rl_cai = (LinearLayout) convertView.findViewById(R.id.rl_cai);
					holder.rl_ding = (LinearLayout) convertView.findViewById(R.id.rl_ding);
					holder.tv_book_msg = (TextView) convertView.findViewById(R.id.tv_book_msg);
					holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
					holder.iv_wenzhang = (ImageView) convertView.findViewById(R.id.iv_wenzhang);
					holder.tv_wenzhang = (TextView) convertView.findViewById(R.id.tv_wenzhang);
					holder.tv_replay = (TextView) convertView.findViewById(R.id.tv_replay);
					holder.tv_ding_num = (TextView) convertView.findViewById(R.id.tv_ding_num);
					holder.tv_cai_num = (TextView) convertView.findViewById(R.id.tv_cai_num);
					holder.ll_rootView = (LinearLayout) convertView.findViewById(R.id.ll_rootView);
					holder.iv_pic_single = (ImageView) convertView.findViewById(R.id.iv_pic_single);  
					holder.hs_pics = (FrameLayout) convertView.findViewById(R.id.hs_pics);
					holder.tv_cutoff = (TextView) convertView.findViewById(R.id.tv_cutoff);
					
					
					holder.tablegrid = (GridView) convertView.findViewById(R.id.tablegrid);
					holder.linearLayout_gridtableLayout = (LinearLayout)convertView.findViewById(R.id.linearLayout_gridtableLayout);
					holder.lv_replay_list = (ListView) convertView.findViewById(R.id.lv_replay_list);
										
					convertView.setTag(holder);
					
				} else {
								
					holder = (ViewHolder) convertView.getTag();
									
				}
				
				
				
				// Posts with the refresh flag set, and null entries, are returned without being
				// bound, so a recycled view keeps its old content.
				final FriendSpeakBean bean = list.get(position);	
									
				// Each talk-type branch sets visibility for the article card, single picture,
				// picture grid and cut-out text. Recycled rows need this, or they would keep the
				// previous post's layout.
				if (bean != null && bean.isIsreflesh() == false) {
					
					 if (bean.getTalkType().equals("纠错")) {
						 
						 holder.ll_wenzhang.setVisibility(View.GONE);
						 holder.iv_pic_single.setVisibility(View.GONE);
						 holder.hs_pics.setVisibility(View.GONE);
						 // For this talk type, platform "1" links the product name to the book
						 // page. Platform "3" links both the product name and a trailing label.
						 // Other platforms leave the header text from the last bind.
						 if(bean.getProductPlat().equals("1")) {
							 if(bean.getCutOut() != null && !bean.getCutOut().equals("")) {
								 holder.tv_cutoff.setVisibility(View.VISIBLE);
								 holder.tv_cutoff.setText(bean.getCutOut());
							 } else {
								 holder.tv_cutoff.setVisibility(View.GONE);
							 }
							 holder.tv_book_msg.setText(Html.fromHtml("<font color=#cc0000>["+bean.getTalkType()+"]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"+encodeHtml(bean.getProductName())+"</font><font color=#000000>”&nbsp;&nbsp;的第</font><font color=#cc0000>"+bean.getPage()+"</font><font color=#000000>页有问题：</font>"));
							 // Html.fromHtml turns the escaped name back into its plain
							 // characters, so the rendered name has exactly
							 // getProductName().length() characters and the span set below covers
							 // it.
							 SpannableString spannableString=new SpannableString(Html.fromHtml("<font color=#cc0000>["+bean.getTalkType()+"]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"+encodeHtml(bean.getProductName())+"</font><font color=#000000>”&nbsp;&nbsp;的第</font><font color=#cc0000>"+bean.getPage()+"</font><font color=#000000>页有问题：</font>"));		
							    		    
							    ClickableSpan clickableSpan=new ClickableSpan() {
									
									@Override
									public void onClick(View widget) {
										String bookid = bean.getProductID();
										Intent intent = new Intent(mContext,BookInfoActivity.class);
										intent.putExtra("id", bookid);
										intent.putExtra("name", "");
										intent.putExtra("LEFT_TITLE", "返回");
										mContext.startActivity(intent);
									}
									
									public void updateDrawState(TextPaint ds) {
										super.updateDrawState(ds);
										ds.setColor(getResources().getColor(R.color.info_blue));
										ds.setUnderlineText(false);
										ds.clearShadowLayer();
									};
								};
								// the product name starts after the 7-character "[type]  “" prefix
								spannableString.setSpan(clickableSpan, 7, bean.getProductName().length()+7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								holder.tv_book_msg.setText(spannableString);
								holder.tv_book_msg.setMovementMethod(LinkMovementMethod.getInstance());
						 } else if(bean.getProductPlat().equals("3")) {
							 holder.tv_cutoff.setVisibility(View.GONE);
							 holder.tv_book_msg.setText(Html.fromHtml("<font color=#cc0000>["+bean.getTalkType()+"]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"+encodeHtml(bean.getProductName())+"</font><font color=#000000>”&nbsp;&nbsp;的试题有问题（</font><font color=#0066cc>查看该试题</font><font color=#000000>）：</font>"));
							 // The plain text length is kept so the trailing link label can be
							 // found by counting back from the end.
							 String str = holder.tv_book_msg.getText().toString();
							 SpannableString spannableString=new SpannableString(Html.fromHtml("<font color=#cc0000>["+bean.getTalkType()+"]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"+encodeHtml(bean.getProductName())+"</font><font color=#000000>”&nbsp;&nbsp;的试题有问题（</font><font color=#0066cc>查看该试题</font><font color=#000000>）：</font>"));		
							 ClickableSpan clickableSpan=new ClickableSpan() {
									
									@Override
									public void onClick(View widget) {
										Intent intent = new Intent(mContext, QuestionDetailActivity.class);
										intent.putExtra("paperID", bean.getPaperID());
										intent.putExtra("questionID", bean.getQuestionID());
										intent.putExtra("LEFT_TITLE", "阅读");
										mContext.startActivity(intent);
									}
									
									public void updateDrawState(TextPaint ds) {
										super.updateDrawState(ds);
										ds.setColor(getResources().getColor(R.color.info_blue));
										ds.setUnderlineText(false);
										ds.clearShadowLayer();
									};
								};
								ClickableSpan clickableSpan2=new ClickableSpan() {
									
									@Override
									public void onClick(View widget) {
										String tikuid = bean.getProductID();
										TikuBean tbean = new TikuBean();
										tbean.setId(tikuid);
										
										Intent intent = new Intent(mContext,TKDetailActivity.class);
										Bundle bundle = new Bundle();
										bundle.putSerializable("tbean", tbean);
										intent.putExtras(bundle);
										intent.putExtra("isFree", false);
										intent.putExtra("LEFT_TITLE", "返回");
										mContext.startActivity(intent);
									}
									
									public void updateDrawState(TextPaint ds) {
										super.updateDrawState(ds);
										ds.setColor(getResources().getColor(R.color.info_blue));
										ds.setUnderlineText(false);
										ds.clearShadowLayer();
									};
								};
								// Counting back from the end, the last 2 characters are the
								// closing bracket and colon, and the 5 before them are the link
								// label. With a 30-character header, the span covers characters 23
								// to 27.
								spannableString.setSpan(clickableSpan, str.length()-7, str.length()-2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								// The product name is linked to the question bank detail screen,
								// while the trailing label opens the single question.
								spannableString.setSpan(clickableSpan2, 7, bean.getProductName().length()+7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								holder.tv_book_msg.setText(spannableString);
								holder.tv_book_msg.setMovementMethod(LinkMovementMethod.getInstance());
						 }
							
					 } else if (bean.getTalkType().equals("评论")) {
						 holder.ll_wenzhang.setVisibility(View.GONE);
						 holder.iv_pic_single.setVisibility(View.GONE);
						 holder.hs_pics.setVisibility(View.GONE);
						 holder.tv_cutoff.setVisibility(View.GONE);
						 
						 // The comment header links the product name, and the tap target depends
						 // on the platform: "1" opens the book page, and any other value opens the
						 // question bank detail.
						 holder.tv_book_msg.setText(Html.fromHtml("<font color=#cc0000>["+bean.getTalkType()+"]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"+encodeHtml(bean.getProductName())+"</font><font color=#000000>”&nbsp;&nbsp;评论说：</font>"));
						SpannableString spannableString=new SpannableString(Html.fromHtml("<font color=#cc0000>["+bean.getTalkType()+"]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"+encodeHtml(bean.getProductName())+"</font><font color=#000000>”&nbsp;&nbsp;评论说：</font>"));		
						    
						    ClickableSpan clickableSpan=new ClickableSpan() {
								
								@Override
								public void onClick(View widget) {
									if(bean.getProductPlat().equals("1")) {
										String bookid = bean.getProductID();
										Intent intent = new Intent(mContext,BookInfoActivity.class);
										intent.putExtra("id", bookid);
										intent.putExtra("name", "");
										intent.putExtra("LEFT_TITLE", "返回");
										mContext.startActivity(intent);
									} else {
										String tikuid = bean.getProductID();
										TikuBean tbean = new TikuBean();
										tbean.setId(tikuid);
										
										Intent intent = new Intent(mContext,TKDetailActivity.class);
										Bundle bundle = new Bundle();
										bundle.putSerializable("tbean", tbean);
										intent.putExtras(bundle);
										intent.putExtra("isFree", false);
										intent.putExtra("LEFT_TITLE", "返回");
										mContext.startActivity(intent);
									}
								}
								
								public void updateDrawState(TextPaint ds) {
									super.updateDrawState(ds);
									ds.setColor(getResources().getColor(R.color.info_blue));
									ds.setUnderlineText(false);
									ds.clearShadowLayer();
								};
							};
							spannableString.setSpan(clickableSpan, 7, bean.getProductName().length()+7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							holder.tv_book_msg.setText(spannableString);
							holder.tv_book_msg.setMovementMethod(LinkMovementMethod.getInstance());
					 } else if (bean.getTalkType().equals("笔记")) {
							
						 holder.ll_wenzhang.setVisibility(View.GONE);
						 holder.iv_pic_single.setVisibility(View.GONE);
						 holder.hs_pics.setVisibility(View.GONE);
						 // Note posts show their cut-out text only when it is non-empty, so a
						 // recycled row does not keep the previous post's cut-out.
						 if(bean.getCutOut() != null && !bean.getCutOut().equals("")) {
							 holder.tv_cutoff.setVisibility(View.VISIBLE);
							 holder.tv_cutoff.setText(bean.getCutOut());
						 } else {
							 holder.tv_cutoff.setVisibility(View.GONE);
						 }
						 holder.tv_book_msg.setText(Html.fromHtml("<font color=#cc0000>["+bean.getTalkType()+"]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"+encodeHtml(bean.getProductName())+"</font><font color=#000000>”&nbsp;&nbsp;的第</font><font color=#cc0000>"+bean.getPage()+"</font><font color=#000000>页做了笔记：</font>"));
						SpannableString spannableString=new SpannableString(Html.fromHtml("<font color=#cc0000>["+bean.getTalkType()+"]&nbsp;&nbsp;</font><font color=#000000>“</font><font color=#0066cc>"+encodeHtml(bean.getProductName())+"</font><font color=#000000>”&nbsp;&nbsp;的第</font><font color=#cc0000>"+bean.getPage()+"</font><font color=#000000>页做了笔记：</font>"));		
						    
						    ClickableSpan clickableSpan=new ClickableSpan() {
								
								@Override
								public void onClick(View widget) {
									String bookid = bean.getProductID();
									Intent intent = new Intent(mContext,BookInfoActivity.class);
									intent.putExtra("id", bookid);
									intent.putExtra("name", "");
									intent.putExtra("LEFT_TITLE", "返回");
									mContext.startActivity(intent);
								}
								
								public void updateDrawState(TextPaint ds) {
									super.updateDrawState(ds);
									ds.setColor(getResources().getColor(R.color.info_blue));
									ds.setUnderlineText(false);
									ds.clearShadowLayer();
								};
							};
							spannableString.setSpan(clickableSpan, 7, bean.getProductName().length()+7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							holder.tv_book_msg.setText(spannableString);
							holder.tv_book_msg.setMovementMethod(LinkMovementMethod.getInstance());
						   
						 
					 } else if(bean.getTalkType().equals("求助")) {
						 // Help posts show only the tagged label and the pictures. The picture
						 // layout depends on how many images there are.
						 holder.tv_cutoff.setVisibility(View.GONE);
						 holder.ll_wenzhang.setVisibility(View.GONE);
						 holder.tv_book_msg.setText(Html.fromHtml("<font color=#cc0000>["+bean.getTalkType()+"]&nbsp;&nbsp;</font>"));
							
						 	int width = thisActivity.dm.widthPixels;
							// Three columns share the screen width less 80 px. On a 1080 px screen
							// each column is (1080 - 80) / 3 = 333 px.
							int columnWidth=(width-80)/3;//每个格子的大小
							
								// Zero images hide both picture views. One image uses the single
								// view. Exactly four use a 2 by 2 grid, and any other count uses
								// three columns.
								int n = bean.getImages().size();
								if(n == 0) {
									holder.iv_pic_single.setVisibility(View.GONE);
									holder.hs_pics.setVisibility(View.GONE);
								} else if (n==1) {
									holder.iv_pic_single.setVisibility(View.VISIBLE);
									holder.hs_pics.setVisibility(View.GONE);
									
									// Each image entry is a comma-separated string. The second
									// part is displayed when it exists, and otherwise the first.
									String[] str = bean.getImages().get(0).split(",");
									thisActivity.mImageLoader.displayImage(str[str.length > 1 ? 1 : 0], holder.iv_pic_single, thisActivity.options2);
								} else if(n==4) {
									holder.iv_pic_single.setVisibility(View.GONE);
									holder.hs_pics.setVisibility(View.VISIBLE);
									
									int numColumns = 2;
									// Four images get a square 2-column box. On a 1080 px screen
									// that is 333 * 2 + 30 = 696 px on each side.
									int width2 = columnWidth*numColumns+30;
									holder.linearLayout_gridtableLayout.setLayoutParams(new FrameLayout.LayoutParams(width2,width2));
									holder.tablegrid.setNumColumns(numColumns);//设置列的数量。
									holder.tablegrid.setColumnWidth(columnWidth);//设置每个item的宽度。
									PicAdapter picAdapter = new PicAdapter(mContext, bean.getImages(), columnWidth);
									holder.tablegrid.setAdapter(picAdapter);
									
								} else {
									holder.iv_pic_single.setVisibility(View.GONE);
									holder.hs_pics.setVisibility(View.VISIBLE);
									
									int numColumns = 3;
									// Rows are rounded up by integer division. For 5 images, (5 -
									// 1) / 3 + 1 = 2 rows. With 333 px columns the box is 333 * 3
									// + 40 = 1039 px wide and 333 * 2 + 10 * 3 = 696 px tall,
									// allowing 10 px above, between and below the rows.
									int numheight = (n-1)/3 +1;
									int width2 = columnWidth*numColumns+40;
									int height = (columnWidth*numheight + 10*(numheight+1));
									holder.linearLayout_gridtableLayout.setLayoutParams(new FrameLayout.LayoutParams(width2,height));
									holder.tablegrid.setNumColumns(numColumns);//设置列的数量。
									holder.tablegrid.setColumnWidth(columnWidth);//设置每个item的宽度。
									PicAdapter picAdapter = new PicAdapter(mContext, bean.getImages(), columnWidth);
									holder.tablegrid.setAdapter(picAdapter);
								}
						 
						 
						 
					 } else if(bean.getTalkType().equals("说说")) {
						 holder.tv_cutoff.setVisibility(View.GONE);
						 holder.tv_book_msg.setText(Html.fromHtml("<font color=#cc0000>["+bean.getTalkType()+"]&nbsp;&nbsp;</font>"));
							// Posts with cut-out text show an article card: the first image's
							// first part as its picture and a title looked up by that text. A
							// missing title sets empty text so a recycled card is cleared.
							if(bean.getCutOut() != null && !bean.getCutOut().equals("")) {
								holder.ll_wenzhang.setVisibility(View.VISIBLE);
								
								holder.iv_pic_single.setVisibility(View.GONE);
								holder.hs_pics.setVisibility(View.GONE);
								if(bean.getImages() != null && bean.getImages().size()>0) {
									String[] str = bean.getImages().get(0).split(",");
									thisActivity.mImageLoader.displayImage(str[0], holder.iv_wenzhang, thisActivity.options2);
								}
								
								String html = bean.getCutOut();
								String title = wenzhanglist.get(html);
								if(title != null && !title.equals("")) {
									holder.tv_wenzhang.setText(title);
								} else {
									holder.tv_wenzhang.setText("");
								}
								
								
								
							} else {
								holder.ll_wenzhang.setVisibility(View.GONE);
								
							 	// Posts without cut-out text use the same picture layout rules and
							 	// sizes as the help posts above.
							 	int width = thisActivity.dm.widthPixels;
								int columnWidth=(width-80)/3;//每个格子的大小
								
									int n = bean.getImages().size();
									
									if(n == 0) {
										holder.iv_pic_single.setVisibility(View.GONE);
										holder.hs_pics.setVisibility(View.GONE);
									} else if (n==1) {
										holder.iv_pic_single.setVisibility(View.VISIBLE);
										holder.hs_pics.setVisibility(View.GONE);
										
										String[] str = bean.getImages().get(0).split(",");
										thisActivity.mImageLoader.displayImage(str[str.length > 1 ? 1 : 0], holder.iv_pic_single, thisActivity.options2);
									} else if(n==4) {
										holder.iv_pic_single.setVisibility(View.GONE);
										holder.hs_pics.setVisibility(View.VISIBLE);
										
										int numColumns = 2;
										int width2 = columnWidth*numColumns+30;
										holder.linearLayout_gridtableLayout.setLayoutParams(new FrameLayout.LayoutParams(width2,width2));
										holder.tablegrid.setNumColumns(numColumns);//设置列的数量。
										holder.tablegrid.setColumnWidth(columnWidth);//设置每个item的宽度。
										PicAdapter picAdapter = new PicAdapter(mContext, bean.getImages(), columnWidth);
										holder.tablegrid.setAdapter(picAdapter);
										
									} else {
										holder.iv_pic_single.setVisibility(View.GONE);
										holder.hs_pics.setVisibility(View.VISIBLE);
										
										int numColumns = 3;
										int numheight = (n-1)/3 +1;
										int width2 = columnWidth*numColumns+40;
										int height = (columnWidth*numheight + 10*(numheight+1));
										holder.linearLayout_gridtableLayout.setLayoutParams(new FrameLayout.LayoutParams(width2,height));
										holder.tablegrid.setNumColumns(numColumns);//设置列的数量。
										holder.tablegrid.setColumnWidth(columnWidth);//设置每个item的宽度。
										PicAdapter picAdapter = new PicAdapter(mContext, bean.getImages(), columnWidth);
										holder.tablegrid.setAdapter(picAdapter);
									}
							}
					 }

					 
					 // User ID "0" gets the launcher icon and a fixed name in place of a loaded
					 // avatar and nickname.
					 if(bean.getUserID().equals("0")) {
						 holder.user_head.setImageResource(R.drawable.ic_launch);
						 holder.tv_friendname.setText("示例电子书");
					 } else {
						 thisActivity.mImageLoader.displayImage(bean.getUserHead(), holder.user_head, thisActivity.options1);      
						 holder.tv_friendname.setText(bean.getNickName());
					 }
					 
					 holder.tv_talkTime.setText(bean.getTalkTime());  
					 // The location line shows the address when one is present and otherwise falls
					 // back to the device text.
					 if(bean.getAddress()!=null && !bean.getAddress().equals("")) {
						 holder.tv_device.setText("来自" + bean.getAddress());  
					 } else {
						 holder.tv_device.setText("来自" + bean.getDevice());  
					 }
					 
					 SpannableString span = ToolsUtil.replaceEmoji(mContext, bean.getContent());
					 holder.tv_content.setText(span);  
					 holder.tv_ding_num.setText(String.valueOf(bean.getGood()));
					 holder.tv_cai_num.setText(String.valueOf(bean.getBad()));
					 
					 // Any touch on the row hides the host's bottom bar. Returning false leaves
					 // the event unconsumed, so the row's click listener still fires.
					 holder.ll_rootView.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View arg0, MotionEvent arg1) {
							thisActivity.hideBottom();
							return false;
						}
					});
					 
					
					 // Opens the single-post screen with request code 36. The article title is
					 // added only for the talk type that shows an article card.
					 holder.ll_rootView.setOnClickListener(new OnClickListener() {
						    @Override
							public void onClick(View arg0) {
						    	try {
						    		
							    	Intent intent = new Intent(mContext,SingleSpeekActivity.class);
							    	intent.putExtra("speekBean", (Serializable)list.get(position));
							    	intent.putExtra("LEFT_TITLE", "笔记");
									String title = list.get(position).getCutOut();
									if(title != null && !title.equals("")) {
										if(list.get(position).getTalkType().equals("说说")) {
											intent.putExtra("wenzhangTitle", wenzhanglist.get(title));
										}
							    	}
									
									mContext.startActivityForResult(intent, 36);
						    	} catch(Exception e) {
						    		e.printStackTrace();
						    	}
						    }
					});
					 
					

					// Each bind builds a new reply adapter for the post's replies, then sets the
					// nested list's height to fit every reply row.
					if (bean.getReplies() != null && bean.getReplies().size()>0) {
						holder.lv_replay_list.setVisibility(View.VISIBLE);
						ReplyAdapter reAdapter = new ReplyAdapter(mContext, bean.getReplies(), holder, bean, position);
						holder.lv_replay_list.setAdapter(reAdapter);
						
						setReplyListHeight(holder.lv_replay_list, reAdapter);
					} else {
						holder.lv_replay_list.setVisibility(View.GONE);
					}

					
					holder.user_head.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							thisActivity.OpenUserDetail(bean.getUserID(), bean.getUserHead());
						}
					});

					holder.tv_friendname.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							thisActivity.OpenUserDetail(bean.getUserID(), bean.getUserHead());
						}
					});
					
					// Grid taps open the picture viewer on the tapped index, with the post's full
					// image list.
					holder.tablegrid.setOnItemClickListener(new OnItemClickListener() {  
						  
						    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {   
  
						    	ArrayList<String> list = bean.getImages();
						    	Intent intent = new Intent();
		            			intent.putExtra("list", list);
		            			intent.putExtra("position", arg2);
		            			intent.setClass(mContext, PicListActivity.class);
		            			intent.putExtra("LEFT_TITLE", "返回");
		            			mContext.startActivity(intent);
		            			mContext.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);  
						    }  
						});
					
					holder.iv_pic_single.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View arg0) {
							// The full-screen viewer is given the first comma-separated part,
							// while the thumbnail showed the second part when there was one.
							String[] str = bean.getImages().get(0).split(",");
							Intent intent = new Intent();
		        			intent.putExtra("path", str[0]);
		        			intent.setClass(mContext, SeeImgActivity.class);
		        			intent.putExtra("LEFT_TITLE", "返回");
		        			mContext.startActivity(intent);
		        			mContext.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);  
							
						}
					});
					

					// Starts a top-level reply to this post. It scrolls the post to the top and
					// records, in the host activity, the data replySucess needs when the reply
					// succeeds.
					holder.tv_replay.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
						
							thisActivity.userTalkReply(bean.getTalkID(), "0", "");
							
							// Row top plus list top gives the row's offset inside the scroll
							// view's content, so scrolling there puts the post at the top.
							int height = holder.ll_rootView.getTop() + lv_friendspeak.getTop();
							
							((ScrollView) sc_view.getRefreshableView()).scrollTo(0,height);
							
							// Type 0 marks a reply to the post itself, while reply rows set 1.
							thisActivity.replyType = 0;
							
							 thisActivity.replyBean = list.get(position);
							 thisActivity.tempPosition = position;
							 
							 
							 // replySucess reads this view's holder from its tag, so this must be
							 // stored before a reply can succeed.
							 thisActivity.viewMap.put("reply", lv_friendspeak.getChildAt(position));
						}
					});
					
					holder.ll_wenzhang.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
								thisActivity.displayShareArticle(bean.getCutOut());
						}
					});
					
					// Voting down is optimistic. It writes a local flag, bumps the count and
					// updates the text first, then sends the request, and undoes all three if the
					// request fails.
					holder.rl_cai.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// With no stored user ID, a fixed fallback ID is used both for the
							// local flag and for the request.
							String UserId = SharedUtil.getFriendId(mContext);
							if (UserId == null || UserId.equals("")) {
								UserId = "10009";
							}
							
							// The local flag, stored per user and post, stops a second vote from
							// this device and shows a toast instead.
							if (SharedUtil.getCai(mContext, UserId,
									bean.getTalkID()).equals("1")) {
								DialogUtil.showToast(mContext, "你已经踩过了");
							} else {
								SharedUtil.setCai(mContext, UserId,
										bean.getTalkID(), "1");

								// The old count is kept as a final value so the error handler can
								// restore it. Example: a count of 4 shows 5 at once and goes back
								// to 4 if the request fails.
								final int bad = bean.getBad();
								bean.setBad(bad + 1);
								list.get(position).setBad(bad + 1);
								holder.tv_cai_num.setText(String.valueOf(bean
										.getBad()));
								
							
								
								final Map<String, String> params = new HashMap<String, String>();
								params.put("talkID", bean.getTalkID());
								if(UserId.equals("")) {
									UserId = "10009";
								}
								params.put("userID", UserId);
								// The token is an MD5 digest of a string that combines the method
								// name and the user ID, and it is sent with the talk ID and user
								// ID.
								params.put("token",
										MD5Util.md5To32("AddBad_" + UserId + "_YOUR_SIGN_KEY"));

								// The request is added to the shared Volley queue, so the response
								// arrives later on the main thread after this click has returned.
								SCApplication.mQueue
										.add(new PostResquest(
												params,
												1,
												"http://api.service.example/app/TalkHandler/TalkReply.ashx?method=AddBad",
												new Listener<String>() {

													// Success needs no work, because the count and flag
													// were already updated before the request was sent.
													@Override
													public void onResponse(
															String arg0) {
													}
												}, new ErrorListener() {

													// Undoes the optimistic update: clears the flag,
													// restores the count and its text, then shows the
													// shared error message.
													@Override
													public void onErrorResponse(
															VolleyError error) {
														SharedUtil.setCai(mContext, params.get("userID"), bean.getTalkID(), "");
														bean.setBad(bad);
														holder.tv_cai_num.setText(String.valueOf(bad));
														PostResquest.showError(mContext);
													}
												}));

							}
						}
					});

					// Voting up mirrors voting down, with its own flag, count and request method,
					// and the same undo on failure.
					holder.rl_ding.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							
							String UserId = SharedUtil.getFriendId(mContext);
							if(UserId == null || UserId.equals("")){
								UserId = "10009";
							}

							// A value of "1" means this user already voted up on this post from
							// this device.
							if (SharedUtil.getDing(mContext, UserId, bean.getTalkID()).equals("1")) {
								DialogUtil.showToast(mContext, "你已经顶过了");
								
							} else {
								SharedUtil.setDing(mContext, UserId, bean.getTalkID(), "1");
								
								// Keeps the count from before the click so a failed request can
								// restore it.
								final int good = bean.getGood();
								bean.setGood(good+1);
								list.get(position).setGood(good+1);
								holder.tv_ding_num.setText(String.valueOf(bean.getGood()));    
							
								
								final Map<String, String> params = new HashMap<String, String>();
								
								params.put("talkID", bean.getTalkID());
								if(UserId.equals("")){
									UserId = "10009";
								}
								params.put("userID", UserId);
								params.put("token", MD5Util.md5To32("AddGood_" + UserId + "_YOUR_SIGN_KEY"));
								
								SCApplication.mQueue.add(new PostResquest(params, 1, "http://api.service.example/app/TalkHandler/TalkReply.ashx?method=AddGood", new Listener<String>(){

									@Override
									public void onResponse(String arg0) {
									}
									
								}, new ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError error) {
										SharedUtil.setDing(mContext, params.get("userID"), bean.getTalkID(), "");
										bean.setGood(good);
										holder.tv_ding_num.setText(String.valueOf(good));
										PostResquest.showError(mContext);
									}
								}));
							        
							}
						}
					});

				}
			
			} catch (Exception e) {
				// Errors while binding are only printed, so one bad post does not break the rest
				// of the feed.
				e.printStackTrace();
			}
					return convertView;
		}
	}
				
	/**
	 * Binds the replies under one post. It also keeps that post's holder, bean and position so a
	 * tap on a reply can scroll to the post and record it as the reply target.
	 */
	public class ReplyAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		private ArrayList<ReplyBean> mlist;
		private int white;
		private int yellow;
		/**
		 * The holder of the post row this reply list sits in. It is used to find that row's offset
		 * when scrolling.
		 */
		private FriendSpeakAdapter.ViewHolder rootHolder;
		private FriendSpeakBean fBean;
		/**
		 * The post's position in the feed, saved when the adapter is built and later passed on as
		 * the host's tempPosition.
		 */
		private int location;
	
		public ReplyAdapter(Context mContext, ArrayList<ReplyBean> list, FriendSpeakAdapter.ViewHolder holder, FriendSpeakBean bean, int position) {
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mlist = list;
			// Both background colours are resolved once here instead of on every bind.
			white = mContext.getResources().getColor(R.color.white);
			yellow = mContext.getResources().getColor(R.color.yellow_reply);
			rootHolder = holder;
			fBean = bean;
			location = position;
		}
		
		@Override
		public int getCount() {
			return mlist == null ? 0 : mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Caches the views of one reply row, including its own picture grid.
		 */
		public class ViewHolder {
			ImageView user_head;
			TextView tv_friendname;
			TextView tv_talkTime;  
			TextView tv_sc_msg1;
			TextView tv_sc_msg2;
			TextView tv_content;  
			TextView tv_replay;  
			LinearLayout linearLayout_gridtableLayout;
			GridView tablegrid;
			LinearLayout ll_rootView;
			FrameLayout fl_pic_list;
			ImageView iv_pic_single;
		}		

		/**
		 * Binds one reply: name line, background, content, time and pictures. Unlike the post
		 * adapter it has no try block, so exceptions reach the caller.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.reply_info, null);
				
				holder.user_head = (ImageView) convertView.findViewById(R.id.user_head);  
			    holder.tv_friendname = (TextView) convertView.findViewById(R.id.tv_friendname);  
			    holder.tv_talkTime = (TextView) convertView.findViewById(R.id.tv_talkTime);  
			    holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			    holder.tv_replay = (TextView) convertView.findViewById(R.id.tv_replay);
			    holder.tv_sc_msg1 = (TextView) convertView.findViewById(R.id.tv_sc_msg1);
			    holder.tv_sc_msg2 = (TextView) convertView.findViewById(R.id.tv_sc_msg2);
			    
			    holder.iv_pic_single = (ImageView)convertView.findViewById(R.id.iv_pic_single);
				holder.linearLayout_gridtableLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_gridtableLayout);
				holder.tablegrid = (GridView) convertView.findViewById(R.id.tablegrid);
				holder.fl_pic_list = (FrameLayout) convertView.findViewById(R.id.fl_pic_list);
				holder.ll_rootView = (LinearLayout) convertView.findViewById(R.id.ll_rootView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ReplyBean bean = mlist.get(position);	
			if (bean != null && !bean.equals("")) {
				
				// Reply type "0" shows only the sender's name and avatar. Type "1" shows sender
				// and recipient, and sets the avatar INVISIBLE so the text keeps its indent.
				if(bean.getReplyType().equals("0")) {
					holder.tv_friendname.setText(Html.fromHtml("<font color=#0066cc>"+encodeHtml(bean.getNickName())+"&nbsp;&nbsp;</font><font color=#000000>:</font>"));
					holder.user_head.setVisibility(View.VISIBLE);
				} else if(bean.getReplyType().equals("1")) {
					holder.tv_friendname.setText(Html.fromHtml("<font color=#0066cc>"+encodeHtml(bean.getNickName())+"&nbsp;&nbsp;</font><font color=#000000>回复&nbsp;&nbsp;</font><font color=#0066cc>"+encodeHtml(bean.getToNickName())+"&nbsp;&nbsp;</font><font color=#000000>:</font>"));
					holder.user_head.setVisibility(View.INVISIBLE);
				}
				
				
				
				// User type "0" is a normal reply with a white background and a loaded avatar.
				// Type "1" gets the highlight colour, the launcher icon and a fixed name that
				// replaces the line set above, and it shows both extra message views.
				if(bean.getReplyUserType().equals("0")) {
					holder.ll_rootView.setBackgroundColor(white);
					thisActivity.mImageLoader.displayImage(bean.getUserHead(), holder.user_head, thisActivity.options1);
					holder.tv_sc_msg1.setVisibility(View.GONE);
					holder.tv_sc_msg2.setVisibility(View.GONE);
				} else if(bean.getReplyUserType().equals("1")) {
					holder.ll_rootView.setBackgroundColor(yellow);
					holder.user_head.setImageResource(R.drawable.ic_launch);
					holder.tv_friendname.setText(Html.fromHtml("<font color=#cc0000>示例编辑</font>"));
					holder.tv_sc_msg1.setVisibility(View.VISIBLE);
					holder.tv_sc_msg2.setVisibility(View.VISIBLE);
				}
				
				
				// pad the content with one full-width space per 10 characters
				int num = bean.getReplyContent().length()/10;
				Logger.d("", num+"");
				// For a 25-character reply, num is 2, so two full-width spaces are added before
				// emoji replacement.
				String after = "";
				for(int i=0;i<num;i++) {
					after += "　";
				}
				SpannableString span = ToolsUtil.replaceEmoji(mContext, bean.getReplyContent()+after);
				holder.tv_content.setText(span);
				  
				holder.tv_talkTime.setText(bean.getReplyTimeString());  
							
				int width = thisActivity.dm.widthPixels;
				// Reply pictures use narrower columns: on a 1080 px screen (1080 - 180) / 3 = 300
				// px each. The grid sizing rules are the same as for posts.
				int columnWidth=(width-180)/3;//每个格子的大小
				
				int n = bean.getImages().size();
				if(n == 0) {
					holder.iv_pic_single.setVisibility(View.GONE);
					holder.fl_pic_list.setVisibility(View.GONE);
				} else if (n==1) {
					holder.iv_pic_single.setVisibility(View.VISIBLE);
					holder.fl_pic_list.setVisibility(View.GONE);
					
					String[] str = bean.getImages().get(0).split(",");
					// A single reply picture shows the second comma-separated part of its entry,
					// while a tap opens the first part.
					thisActivity.mImageLoader.displayImage(str[1], holder.iv_pic_single, thisActivity.options2);
				} else if(n==4) {
					holder.iv_pic_single.setVisibility(View.GONE);
					holder.fl_pic_list.setVisibility(View.VISIBLE);
					
					int numColumns = 2;
					int width2 = columnWidth*numColumns+30;
					holder.linearLayout_gridtableLayout.setLayoutParams(new FrameLayout.LayoutParams(width2,width2));
					holder.tablegrid.setNumColumns(numColumns);//设置列的数量。
					holder.tablegrid.setColumnWidth(columnWidth);//设置每个item的宽度。
					PicAdapter picAdapter = new PicAdapter(mContext, bean.getImages(), columnWidth);
					holder.tablegrid.setAdapter(picAdapter);
					
				} else {
					holder.iv_pic_single.setVisibility(View.GONE);
					holder.fl_pic_list.setVisibility(View.VISIBLE);
					
					int numColumns = 3;
					int numheight = (n-1)/3 +1;
					int width2 = columnWidth*numColumns+40;
					int height = (columnWidth*numheight + 10*(numheight+1));
					holder.linearLayout_gridtableLayout.setLayoutParams(new FrameLayout.LayoutParams(width2,height));
					holder.tablegrid.setNumColumns(numColumns);//设置列的数量。
					holder.tablegrid.setColumnWidth(columnWidth);//设置每个item的宽度。
					PicAdapter picAdapter = new PicAdapter(mContext, bean.getImages(), columnWidth);
					holder.tablegrid.setAdapter(picAdapter);
				}
				
				holder.tablegrid.setOnItemClickListener(new OnItemClickListener() {  
					  
				    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {   
				    	ArrayList<String> list = bean.getImages();
				    	Intent intent = new Intent();
		    			intent.putExtra("list", list);
		    			intent.putExtra("position", arg2);
		    			intent.setClass(mContext, PicListActivity.class);
		    			intent.putExtra("LEFT_TITLE", "返回");
		    			mContext.startActivity(intent);
		    			mContext.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);  
				    }  
				});
				
				holder.iv_pic_single.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View arg0) {
						String[] str = bean.getImages().get(0).split(",");
						Intent intent = new Intent();
	        			intent.putExtra("path", str[0]);
	        			intent.setClass(mContext, SeeImgActivity.class);
	        			intent.putExtra("LEFT_TITLE", "返回");
	        			mContext.startActivity(intent);
	        			mContext.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);  
						
					}
				});
				
				// Starts a reply to this reply. For user type "1" the bean's nickname is first
				// replaced by the fixed name, so that name is passed on to the host.
				holder.tv_replay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
					
						if(bean.getReplyUserType().equals("1")) {
							bean.setNickName("示例编辑");
						}
						thisActivity.userTalkReply(bean.getID(), "0", bean.getNickName());
						
						// Scrolls to the parent post's row, not to the reply, using the holder
						// saved when the adapter was built.
						int height = rootHolder.ll_rootView.getTop() + lv_friendspeak.getTop();
						
						((ScrollView) sc_view.getRefreshableView()).scrollTo(0,height);
						
						// Type 1 marks a reply to a reply, but the bean recorded as the target is
						// the parent post.
						thisActivity.replyType = 1;
						
						thisActivity.replyBean = list.get(location);
						thisActivity.tempPosition = location;
						
						thisActivity.viewMap.put("reply", lv_friendspeak.getChildAt(location));
					}
				});
				
				// Profile taps work only for user type "0". Other replies ignore them.
				holder.user_head.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(bean.getReplyUserType().equals("0")) {
							thisActivity.OpenUserDetail(bean.getUserID(), bean.getUserHead());
						}
					}
				});

				holder.tv_friendname.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(bean.getReplyUserType().equals("0")) {
							thisActivity.OpenUserDetail(bean.getUserID(), bean.getUserHead());
						}
					}
				});
				
			// As with post rows, a touch hides the host's bottom bar without consuming the event.
			holder.ll_rootView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					thisActivity.hideBottom();
					return false;
				}
			});

			}
			return convertView;
		}
	}
		
	
	/**
	 * Fills a picture grid with square thumbnails of the given column width, one per image entry.
	 */
	public class PicAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		private ArrayList<String> mlist;
		/**
		 * Side length of each square thumbnail in pixels. It is set on each image view when the
		 * view is first inflated.
		 */
		private int width;
	
		public PicAdapter(Context mContext, ArrayList<String> list, int columnWidth) {
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mlist = list;
			width = columnWidth;
		}
		
		@Override
		public int getCount() {
			return mlist == null ? 0 : mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public class ViewHolder {
			ImageView iv_photo_view;
		}
				
			
		

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.pic_info, null);
				holder.iv_photo_view = (ImageView) convertView.findViewById(R.id.iv_photo_view);  
				// The size is set only when the view is created. Recycled views keep the size they
				// were created with.
				holder.iv_photo_view.setLayoutParams(new RelativeLayout.LayoutParams(width,width));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String bean = mlist.get(position);	
			
			// Null or empty entries leave the cell as it was. Other entries show their second
			// comma-separated part.
			if (bean != null && !bean.equals("")) {
				String[] str = bean.split(",");
				thisActivity.mImageLoader.displayImage(str[1], holder.iv_photo_view, thisActivity.options2);
			}
			
			return convertView;
		}
	}



	/**
	 * Called after a reply is accepted, with the new reply as JSON. It depends on the row view,
	 * post bean and position recorded by the last reply tap.
	 */
	public void replySucess(String json) {
		// The stored row view's tag holds the post row's holder, set when that row was inflated.
		FriendSpeakAdapter.ViewHolder holder = (FriendSpeakAdapter.ViewHolder) thisActivity.viewMap.get("reply").getTag();
		holder.lv_replay_list.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams replyParams = holder.lv_replay_list.getLayoutParams();
		// A layout height of MATCH_PARENT or WRAP_CONTENT is negative, so it is treated as 0 when
		// measuring growth.
		if(replyParams.height < 0) {
			replyParams.height = 0;
		}
		int oldReplyHeight = replyParams.height;
		ArrayList<ReplyBean> rlist = thisActivity.replyBean.getReplies();
		ReplyBean bean = ParserJson.getReplyBean(json);
		
		// The parsed reply is added to the end of the post's reply list, and the list is stored
		// back on the post.
		rlist.add(bean);
		thisActivity.replyBean.setReplies(rlist);
		
		 // A new adapter over the longer list rebinds every reply row in the post.
		 ReplyAdapter reAdapter = new ReplyAdapter(mContext, rlist, holder, thisActivity.replyBean, thisActivity.tempPosition);     
         holder.lv_replay_list.setAdapter(reAdapter); 
         
         int height = setReplyListHeight(holder.lv_replay_list, reAdapter);
         
         ViewGroup.LayoutParams params = lv_friendspeak.getLayoutParams();
	     // The feed grows by exactly the change in the reply list's height. Example: a reply list
	     // going from 200 to 320 px adds 120 px. When no running total exists yet, the list's
	     // current height is used as the base.
	     params.height = (listHeight > 0 ? listHeight : lv_friendspeak.getHeight()) + (height-oldReplyHeight);
	     lv_friendspeak.setLayoutParams(params);	 
	     // The new total is saved so later growth adds to it.
	     listHeight = params.height;
		
	}



}
