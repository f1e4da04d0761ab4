/*
 * Shows the user's collected papers for one question bank, read from a local offline database, in
 * either a time-ordered RecyclerView or an ExpandableListView grouped by the chapter list passed
 * in the intent. Both adapters are built on the same pBeanList, so every removal has to refresh
 * both views. Opening a paper starts an offline or online viewer with request code 139, and the
 * list is reloaded from the database when that viewer returns. Deleting asks for confirmation,
 * removes the collection from the local database, calls RequestUtil.deletePaperCollect, then
 * updates the shared list.
 */
package com.alrovia.tk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.adapter.MyLinearLayoutManager;
import com.alrovia.net.HttpUtil;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.tk.bean.PaperBean;
import com.alrovia.tk.bean.PaperListGroupBean;
import com.alrovia.tk.other.OffLineDBHelper;
import com.alrovia.tk.util.RequestUtil;
import com.alrovia.tk.view.OffCollectionsPaperActivity;
import com.alrovia.tk.view.OnCollectionsPaperActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CollectNewActivity extends BasePermissionActivity {
	private Activity mContext;
	private RecyclerView lv_list;
	private MyErrorTimeAdapter tAdapter;
	
	private ExpandableListView exListView;
	private MyErrorPaperAdapter pAdapter;
	
	private List<PaperListGroupBean> pgList;
	/**
	 * One list shared by tAdapter and pAdapter; setAdapter replaces it on each reload and the
	 * delete handlers remove from it in place.
	 */
	private ArrayList<PaperBean> pBeanList;

	private TextView tv_time_desc, tv_paper_asc;
    private ImageView iv_time_desc, iv_paper_asc;
	
	private View ll_null;
	/**
	 * Intent extras kept for the whole screen; each open writes paperID into this same bundle
	 * before passing it on, so the viewer gets the original extras plus the latest paperID.
	 */
	private Bundle bundle;
    private String questionID;
    private MyProgressDialog pd; 
    
    private Dialog dialog;
    
    //列表展示类型 0：时间排序   1：分类排序
    private int orderType = 0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tk_funtion_new);
		mContext = this;
		pd = new MyProgressDialog(mContext);
		
		View topView = findViewById(R.id.top_view);
		((TextView)topView.findViewById(R.id.top_title)).setText("试题收藏");
		topView.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
		ImageView ivBack = (ImageView) topView.findViewById(R.id.iv_top_left);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mContext.finish();
			}
		});
		ivBack.setVisibility(View.VISIBLE);
		
		tv_time_desc = findViewById(R.id.tv_time_desc);
		tv_time_desc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only acts when leaving the grouped view; a tap on the already active time tab
				// changes nothing and sends no event.
				if(orderType == 1) {
					lv_list.setVisibility(View.VISIBLE);
					exListView.setVisibility(View.INVISIBLE);
					orderType = 0;
					
					tv_time_desc.setTextColor(Color.parseColor("#ff674b"));
					tv_paper_asc.setTextColor(Color.parseColor("#777777"));
					
					iv_time_desc.setVisibility(View.VISIBLE);
					iv_paper_asc.setVisibility(View.INVISIBLE);
					
					// The analytics event is sent only when the application's analytics flag is
					// set.
					if(SCApplication.JAnalyticsInterfaceinit) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("type", "collect");
						map.put("order", "dotime");
						ToolsUtil.addCountEvent(mContext, "tk_chap_order", map);
					}
				}
			}
		});
		
		tv_paper_asc = findViewById(R.id.tv_paper_asc);
		tv_paper_asc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirror of the time tab: ignored while the grouped view is already shown.
				if(orderType == 0) {
					lv_list.setVisibility(View.INVISIBLE);
					exListView.setVisibility(View.VISIBLE);
					orderType = 1;
					tv_time_desc.setTextColor(Color.parseColor("#777777"));
					tv_paper_asc.setTextColor(Color.parseColor("#ff674b"));
					
					iv_time_desc.setVisibility(View.INVISIBLE);
					iv_paper_asc.setVisibility(View.VISIBLE);
					
					if(SCApplication.JAnalyticsInterfaceinit) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("type", "collect");
						map.put("order", "list");
						ToolsUtil.addCountEvent(mContext, "tk_chap_order", map);
					}
				}
			}
		});
		
		iv_time_desc = findViewById(R.id.iv_time_desc);
		iv_paper_asc = findViewById(R.id.iv_paper_asc);
		
		lv_list = findViewById(R.id.lv_list);
		MyLinearLayoutManager lm = new MyLinearLayoutManager(mContext);
		lv_list.setLayoutManager(lm);
		
		ll_null = findViewById(R.id.ll_null);
		TextView tvNull = findViewById(R.id.tv_null_notice);
		tvNull.setText("暂无收藏记录");
		
		exListView = findViewById(R.id.exListView);
		exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		// setOnGroupClickListener holds a single listener, so this one replaces the previous one;
		// returning false leaves the default expand and collapse on group taps.
		exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return false;
			}
		});
		exListView.setGroupIndicator(null);
		exListView.setDivider(null);
		
		bundle = getIntent().getExtras();
        // questionID selects which bank's collections are read from the database and is passed to
        // every adapter and viewer.
        questionID= bundle.getString("questionID");
        pgList = (List<PaperListGroupBean>) getIntent().getSerializableExtra("chapList");
        // With no chapter list in the intent an empty list is used, so the group expansion loop in
        // setAdapter runs zero times.
        if(pgList ==null) {
        	pgList = new ArrayList<PaperListGroupBean>();
        }
        setAdapter();
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent imageReturnIntent) {
		// 139 is the request code both openClick callbacks use, so any change the viewer stored
		// shows up after the reload; resultCode is not checked.
		if(requestCode == 139) {
			setAdapter();
		}
		super.onActivityResult(requestCode, resultCode, imageReturnIntent);
	}
	
	/**
	 * Opens a database helper, reads the collected papers and closes it; adapters are created on
	 * the first non-empty load and later only receive the new list. Exceptions are printed and the
	 * screen is left as it was.
	 */
	private void setAdapter() {
		try {
			String friendID = SharedUtil.getFriendId(mContext);
			OffLineDBHelper offDb = OffLineDBHelper.getNewInstance(mContext, questionID, friendID);
			pBeanList = offDb.getNewCollectPapers(friendID, questionID);
			offDb.close();
			if(pBeanList != null && pBeanList.size() > 0) {
				ll_null.setVisibility(View.GONE);
				if(tAdapter == null) {
					tAdapter = new MyErrorTimeAdapter(mContext, questionID, 1, pBeanList, listener);
					lv_list.setAdapter(tAdapter);
				}else {
					tAdapter.setList(pBeanList);
				}
				
				if(pAdapter == null) {
					pAdapter = new MyErrorPaperAdapter(mContext, pBeanList, 1, pgList, listener2);
					exListView.setAdapter(pAdapter);
				}else {
					pAdapter.setList(pBeanList);
				}
				// The number of groups expanded follows pgList from the intent, not the loaded
				// papers.
				for(int i = 0; i < pgList.size(); i++) {
					exListView.expandGroup(i);
				}
			} else {
				// An empty or null result only shows the empty notice; the adapters are not
				// touched.
				ll_null.setVisibility(View.VISIBLE);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Callbacks from the time-ordered adapter.
	 */
	private MyErrorTimeAdapter.ActivityCallback listener = new MyErrorTimeAdapter.ActivityCallback() {
		@Override
		public void openClick(String paperID) {
			try {
				// With no network and the paper not on the device, the user only gets a toast and
				// nothing is opened.
				if(!HttpUtil.checkNet(mContext) && !ToolsUtil.isPaperExsist(mContext, paperID, questionID)) {
                    DialogUtil.showToast(mContext, "失效试卷需要联网使用");
                    return;
                }
                Intent intent = new Intent();
                // The offline viewer needs both the downloaded bank and the local paper; for
                // example, a downloaded bank with the paper missing and the network up opens the
                // online viewer.
                if(ToolsUtil.tkIsDownloaded(mContext, questionID) && ToolsUtil.isPaperExsist(mContext, paperID, questionID)) {
                    intent.setClass(mContext, OffCollectionsPaperActivity.class);
                }else{
                    intent.setClass(mContext, OnCollectionsPaperActivity.class);
                }
                bundle.putString("paperID", paperID);
                intent.putExtra("bundle", bundle);
                mContext.startActivityForResult(intent, 139);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void delectClick(final int position, final PaperBean pBean) {
            // Skips a tap while a confirmation dialog is still showing, so dialogs do not stack.
            if(dialog == null || !dialog.isShowing()) {
            	dialog = DialogUtil.showAlert(mContext, "温馨提示", "确认要删除该试卷所有收藏吗？", "确认", "取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							dialog.dismiss();
							
							String friendID = SharedUtil.getFriendId(mContext);
							OffLineDBHelper offDb = OffLineDBHelper.getNewInstance(mContext, questionID, friendID);
							offDb.deletePaperCollect(friendID, questionID, pBean.getPaperID());
							offDb.close();
							
							RequestUtil.deletePaperCollect(mContext, questionID, pBean.getPaperID());
							
			            	// After removing the bean, the rows from position to the end are
			            	// rebound so their positions stay right; for example, removing
			            	// position 2 of 5 leaves 4 items and rebinds 2 rows, positions 2 and
			            	// 3.
			            	pBeanList.remove(pBean);
			            	tAdapter.notifyItemRemoved(position);
			            	tAdapter.notifyItemRangeChanged(position, pBeanList.size() - position);
			            	// The grouped view reads the same list, so it is refreshed as well.
			            	pAdapter.notifyDataSetChanged();
			            	if(pBeanList.size() == 0) {
			            		ll_null.setVisibility(View.VISIBLE);
			            	}
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
            }
		}
	};
	
	/**
	 * Linear search of pBeanList by paper ID that returns the first match; when nothing matches,
	 * or the search throws, it returns a fresh PaperBean instead of null.
	 */
	private PaperBean checkPaper(String paperID) {
		PaperBean pBean = new PaperBean();
		try {
			for(PaperBean bean: pBeanList) {
				if(paperID.equals(bean.getPaperID())) {
					pBean = bean;
					break;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return pBean;
	}
	/**
	 * Callbacks from the grouped adapter; opening works the same way as in listener.
	 */
	private MyErrorPaperAdapter.ActivityCallback listener2 = new MyErrorPaperAdapter.ActivityCallback() {
		@Override
		public void openClick(String paperID) {
			try {
				if(!HttpUtil.checkNet(mContext) && !ToolsUtil.isPaperExsist(mContext, paperID, questionID)) {
                    DialogUtil.showToast(mContext, "失效试卷需要联网使用");
                    return;
                }
				Intent intent = new Intent();
				if(ToolsUtil.tkIsDownloaded(mContext, questionID) && ToolsUtil.isPaperExsist(mContext, paperID, questionID)) {
                    intent.setClass(mContext, OffCollectionsPaperActivity.class);
                }else{
                    intent.setClass(mContext, OnCollectionsPaperActivity.class);
                }
                bundle.putString("paperID", paperID);
                intent.putExtra("bundle", bundle);
                mContext.startActivityForResult(intent, 139);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void delectClick(final PaperListGroupBean pgBean) {
			if(dialog == null || !dialog.isShowing()) {
				// The group's type ID is used as the paper ID for every delete call below.
				final String paperID = pgBean.getTypeID();
				dialog = DialogUtil.showAlert(mContext, "温馨提示", "确认要删除该试卷所有收藏吗？", "确认", "取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							dialog.dismiss();
							
							String friendID = SharedUtil.getFriendId(mContext);
							OffLineDBHelper offDb = OffLineDBHelper.getNewInstance(mContext, questionID, friendID);
							offDb.deletePaperCollect(friendID, questionID, paperID);
							offDb.close();
							
							RequestUtil.deletePaperCollect(mContext, questionID, paperID);
			            	
							// Only the first bean with this paper ID is removed from the shared
							// list.
							pBeanList.remove(checkPaper(paperID));
							
							pAdapter.notifyDataSetChanged();
							// The removed row's position is not known here, so the time list gets
							// a full refresh.
							tAdapter.notifyDataSetChanged();
			            	if(pBeanList.size() == 0) {
			            		ll_null.setVisibility(View.VISIBLE);
			            	}
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
            }
		}
	};
	
}
