package com.alrovia.hudong;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 好友消息列表: 发送者、标题、内容、时间; 未处理的加好友请求可同意、拒绝或忽略, 处理过的显示结果;
 * 第一条本地历史消息上方显示"历史消息"
 */
public class MessageAdapter extends BaseAdapter {
	/** 处理结果(handleType): 同意、拒绝、忽略 */
	public static final int HANDLE_AGREE = 1;
	public static final int HANDLE_REFUSE = 2;
	public static final int HANDLE_IGNORE = 3;

	private Activity mContext;
	private ArrayList<MessageBean> list;

	public MessageAdapter(Activity context, ArrayList<MessageBean> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public MessageBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_friend_message, parent, false);
		}
		final MessageBean bean = getItem(position);
		boolean firstHistory = bean.isHistory() && (position == 0 || !getItem(position - 1).isHistory());
		convertView.findViewById(R.id.tv_msg_history).setVisibility(firstHistory ? View.VISIBLE : View.GONE);
		ImageView head = (ImageView) convertView.findViewById(R.id.iv_msg_head);
		if (bean.getFromUser() != null) {
			((TextView) convertView.findViewById(R.id.tv_msg_name)).setText(bean.getFromUser().getName());
			ImageLoader.getInstance().displayImage(bean.getFromUser().getPhoto(), head);
		}
		((TextView) convertView.findViewById(R.id.tv_msg_title)).setText(bean.getMessageTitle());
		((TextView) convertView.findViewById(R.id.tv_msg_content)).setText(bean.getMessageContect());
		((TextView) convertView.findViewById(R.id.tv_msg_time)).setText(bean.getMessageTime());
		TextView state = (TextView) convertView.findViewById(R.id.tv_msg_state);
		View handle = convertView.findViewById(R.id.ll_msg_handle);
		if (bean.getMessageState() == 0) {
			handle.setVisibility(View.VISIBLE);
			state.setVisibility(View.GONE);
			convertView.findViewById(R.id.btn_msg_agree).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handle(bean, HANDLE_AGREE);
				}
			});
			convertView.findViewById(R.id.btn_msg_refuse).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handle(bean, HANDLE_REFUSE);
				}
			});
			convertView.findViewById(R.id.btn_msg_ignore).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handle(bean, HANDLE_IGNORE);
				}
			});
		} else {
			handle.setVisibility(View.GONE);
			state.setVisibility(View.VISIBLE);
			int text = bean.getHandleType() == HANDLE_REFUSE ? R.string.msg_refused
					: bean.getHandleType() == HANDLE_IGNORE ? R.string.msg_ignored : R.string.msg_agreed;
			state.setText(text);
		}
		return convertView;
	}

	/** 处理一条加好友请求; 成功后该条标为已处理 */
	private void handle(final MessageBean bean, final int handleType) {
		final String userId = SharedUtil.getFriendId(mContext);
		new Thread(new Runnable() {
			public void run() {
				String json;
				if (handleType == HANDLE_AGREE) {
					json = NetUtil.agreeFriend(mContext, userId, bean.getMessageID());
				} else if (handleType == HANDLE_REFUSE) {
					json = NetUtil.refuseFriend(mContext, userId, bean.getMessageID(), "0", "");
				} else {
					json = NetUtil.ignoreFriend(mContext, userId, bean.getMessageID());
				}
				final String[] result = ParserJson.getCreateGroupResult(json);
				mContext.runOnUiThread(new Runnable() {
					public void run() {
						if (result != null && "1".equals(result[0])) {
							bean.setMessageState(1);
							bean.setHandleType(handleType);
							notifyDataSetChanged();
						} else {
							DialogUtil.showToast(mContext, result != null && result.length > 1 && result[1] != null
									? result[1] : "操作失败，请稍后重试");
						}
					}
				});
			}
		}).start();
	}
}
