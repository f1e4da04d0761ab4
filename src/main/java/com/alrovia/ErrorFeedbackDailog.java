/*
 * A dialog that pages through a list of ErrorFeedBean entries, showing the current entry's error
 * text, page and feedback content, with next and previous buttons. Every time updateValues shows
 * an entry, it queues a data task that reports that entry's error id through
 * NetUtil.pushEBookFeedBack. Confirm deletes the current entry through
 * MyPushMessageReceiver.delErrorFeedback and gives the listener its zero-based page. Cancel queues
 * a task that reports and deletes every entry in the list. Both buttons then dismiss the dialog.
 */
package com.alrovia;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alrovia.server.MyPushMessageReceiver;
import com.alrovia.bean.ErrorFeedBean;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.NetUtil;
import com.alrovia.util.SharedUtil;

import java.util.List;

/**
 * Custom dialog
 */
public class ErrorFeedbackDailog extends Dialog implements android.view.View.OnClickListener {
    private Context mContext;
    private List<ErrorFeedBean> beans;
    private ProgressDialog pd;
    private TextView tvpage_feedfragment;
    private TextView tvfeedcontent_feedfragment;
    private TextView tvsaycontent_feedfragment;
    private TextView btnsure_feedfragment;
    private TextView btncancle_feedfragment;
    private TextView error_next;
    private TextView error_prev;
    private String id;
    private ICustomDialogEventListener icustomDialogEventListener;
    ErrorFeedBean errorfeedBean = null;
    
    /**
     * The context is cast to Activity when confirm is pressed with a listener set, so in that case
     * it must be an Activity.
     */
    public ErrorFeedbackDailog(Context context, List<ErrorFeedBean> beans, ICustomDialogEventListener icustomDialogEventListener) {
        super(context);
        this.mContext = context;
        this.beans = beans;
        this.icustomDialogEventListener = icustomDialogEventListener;
        this.pd = new ProgressDialog(this.mContext);
    }

    public ErrorFeedbackDailog(Context context, List<ErrorFeedBean> beans, ICustomDialogEventListener icustomDialogEventListener, int theme) {
        super(context, theme);        
        this.mContext = context;
        this.beans = beans;
        this.icustomDialogEventListener = icustomDialogEventListener;
        this.pd = new ProgressDialog(this.mContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedfragmentdialog);
        tvpage_feedfragment = (TextView) this.findViewById(R.id.tvpage_feedfragment);
        tvfeedcontent_feedfragment = (TextView) this.findViewById(R.id.tvfeedcontent_feedfragment);
        tvsaycontent_feedfragment = (TextView) this.findViewById(R.id.tvsaycontent_feedfragment);
        btnsure_feedfragment = (TextView) this.findViewById(R.id.btnsure_feedfragment);
        btncancle_feedfragment = (TextView) this.findViewById(R.id.btncancle_feedfragment);

        this.error_next = (TextView) this.findViewById(R.id.error_next);
        this.error_prev = (TextView) this.findViewById(R.id.error_prev);
        // The list must hold at least one entry; get(0) throws on an empty list.
        this.errorfeedBean = beans.get(0);
        this.updateValues(this.errorfeedBean);        
        
        btnsure_feedfragment.setOnClickListener(this);
        btncancle_feedfragment.setOnClickListener(this);
        this.error_next.setOnClickListener(this);
        this.error_prev.setOnClickListener(this);
        this.setCanceledOnTouchOutside(true);

    }
    
    private void updateValues(final ErrorFeedBean efb) {
    	this.tvfeedcontent_feedfragment.setText(efb.getError());
    	this.tvpage_feedfragment.setText(efb.getPage() + "");
    	this.tvsaycontent_feedfragment.setText(efb.getFeedContent());
        
    	int pos = getPos(efb);
    	// Both arrows are enabled first, then disabled at the ends. With three entries, pos 0
    	// disables prev and pos 2 disables next. With one entry, both are disabled.
    	this.error_prev.setEnabled(true);
    	this.error_next.setEnabled(true);
        if (pos == 0) this.error_prev.setEnabled(false);
        if (pos == this.beans.size() - 1) this.error_next.setEnabled(false);

        // Revisiting an entry with next or prev queues another report for it.
        TaskManagerFactory.createDataTaskManager().addTask(
    			new ITask() {
                    @Override
                    public void execute() {
                        NetUtil.pushEBookFeedBack(mContext, efb.getErrorId(), SharedUtil.getPushUserId(mContext));
                    }

                    @Override
                    public void onTaskNumChanged(int taskNum) {
                    }
                }
    	);
    }

    /**
     * Get the position of the error feedback bean in the error feed bean list
     * @param efb ErrorFeedBean
     * @return the position, or 0 if not found
     */
    private int getPos(ErrorFeedBean efb) {    	
    	// Entries are matched by error id, so a null id in the list throws. An entry that is not
    	// found yields 0 and is treated as the first.
    	int pos = 0;
    	for (int i = 0; i < this.beans.size(); i++) {
    		if (this.beans.get(i).getErrorId().equals(efb.getErrorId())) {
    			pos = i;
    			break;
    		}
    	}
    	return pos;
    }

    /**
     * Receives the dialog's activity and the zero-based page of the confirmed entry.
     */
    public interface ICustomDialogEventListener {
        public void customDialogEvent(Activity a, int currentPageId);
    } 
    
    @Override
    public void onClick(View v) {
    	int pos;
        switch (v.getId()) {
        case R.id.error_next:
        	pos = getPos(this.errorfeedBean);
        	// get(pos + 1) stays in range only because updateValues disables next on the last
        	// entry; prev relies on the same rule at position 0.
        	this.errorfeedBean = this.beans.get(pos + 1);
        	this.updateValues(this.errorfeedBean);
        	break;
        case R.id.error_prev:
        	pos = getPos(this.errorfeedBean);
        	this.errorfeedBean = this.beans.get(pos - 1);
        	this.updateValues(this.errorfeedBean);
        	break;
        case R.id.btnsure_feedfragment:
        	if (icustomDialogEventListener!=null) {
        		// Pages are one-based in the bean, so page 5 becomes index 4.
        		int currentPageId = errorfeedBean.getPage() -1;
        		// The entry is deleted only when a listener is set.
        		MyPushMessageReceiver.delErrorFeedback(errorfeedBean);                

                icustomDialogEventListener.customDialogEvent((Activity) this.mContext, currentPageId);
            }
            
        	onBack();
            break;
        case R.id.btncancle_feedfragment:
        	pd.show();
            
            // Cancel reports and deletes all the listed errors
            TaskManagerFactory.createDataTaskManager().addTask(
    			new ITask() {
    				
	                @Override
	                public void onTaskNumChanged(int taskNum) {
	                }
	
	                @Override
	                public void execute() {
	            		// The task iterates the dialog's own list and uses mContext, both of which
	            		// it still holds after the dialog is dismissed.
	            		for (ErrorFeedBean efb : beans) {
	            			String feedbackId = efb.getErrorId();
	        				NetUtil.pushEBookFeedBack(mContext, feedbackId, SharedUtil.getPushUserId(mContext));
	        				MyPushMessageReceiver.delErrorFeedback(efb);
	            		}
	            		
	                    pd.dismiss();
	                }
    			}
            );            
        	// Dismissing here does not wait for the queued task, which later closes the progress
        	// dialog.
        	onBack();
            break;
        }        
    }
   
    
    private void onBack() {
        this.dismiss();
    }
}
