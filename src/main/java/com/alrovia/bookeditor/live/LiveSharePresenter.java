/*
 * Wires six share buttons inside a given view so that each calls ToolsUtil.shareToOther with the
 * stored activity, its own channel key and the same ModeBean. The constructor only stores the
 * activity and view; nothing responds to clicks until init is called. A null view or bean makes
 * init return without setting any listener, and calling init again replaces every listener with
 * one bound to the new bean.
 */
package com.alrovia.bookeditor.live;

import android.app.Activity;
import android.view.View;

import com.alrovia.R;
import com.alrovia.bean.ModeBean;
import com.alrovia.util.ToolsUtil;

public class LiveSharePresenter {
	private Activity mContext;
	private View mView;
	public LiveSharePresenter(Activity context, View view) {
		this.mContext=context;
		this.mView=view;
	}
	public void init(final ModeBean shareBean) {
		try {
			// With either one null, the buttons keep whatever listeners they already had.
			if(mView==null||shareBean==null){
				return;
			}
			// Each button id maps to one fixed channel key string; a missing id throws, which the
			// catch swallows, leaving later buttons unbound.
			mView.findViewById(R.id.rl_weixin_share).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ToolsUtil.shareToOther(mContext, "weixin", shareBean);
				}
			});
			mView.findViewById(R.id.rl_friend_share).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ToolsUtil.shareToOther(mContext, "circle", shareBean);
				}
			});
			mView.findViewById(R.id.rl_qzone_share).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ToolsUtil.shareToOther(mContext, "shuoshuo", shareBean);
				}
			});
			mView.findViewById(R.id.rl_qq_share).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ToolsUtil.shareToOther(mContext, "qq", shareBean);
				}
			});
			mView.findViewById(R.id.rl_message_share).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ToolsUtil.shareToOther(mContext, "message", shareBean);
				}
			});
			mView.findViewById(R.id.rl_sina_share).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ToolsUtil.shareToOther(mContext, "sina", shareBean);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
