package com.zenlavia;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.ToolsUtil;

import java.util.ArrayList;

import org.osgi.framework.Bundle;

/**
 * The plug-in centre's rows: each plug-in the server offers with its version and an action label
 * driven by SCApplication.bundleState (0 not installed, 1 installed, 2 update available, 3
 * download or install under way, with SCApplication.bundleProgress). A tap on a plug-in that is
 * not installed, or has an update, downloads and installs it; the screen refreshes the rows when
 * the state changes ("sc_bundle_state").
 */
public class NewBundleAdapter extends BaseAdapter {

	private final Activity mContext;
	private final ArrayList<PlugEntity> list;
	private final Bundle[] localBundles;
	private final LayoutInflater inflater;

	public NewBundleAdapter(Activity context, ArrayList<PlugEntity> list, Bundle[] localBundles) {
		this.mContext = context;
		this.list = list;
		this.localBundles = localBundles;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (PlugEntity plug : list) {
			Integer state = SCApplication.bundleState.get(plug.packageName);
			// a plug-in still being installed keeps its state
			if (state != null && state == 3) {
				continue;
			}
			if (!ToolsUtil.checkInstall(plug.packageName, localBundles)) {
				SCApplication.bundleState.put(plug.packageName, 0);
			} else if (ToolsUtil.checkUpdateNew(plug, localBundles)) {
				SCApplication.bundleState.put(plug.packageName, 2);
			} else {
				SCApplication.bundleState.put(plug.packageName, 1);
			}
		}
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_bundle_info, null);
			holder.tv_bundle_name = (TextView) convertView.findViewById(R.id.tv_bundle_name);
			holder.tv_bundle_version = (TextView) convertView.findViewById(R.id.tv_bundle_version);
			holder.tv_btn = (TextView) convertView.findViewById(R.id.tv_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PlugEntity plug = list.get(position);
		holder.tv_bundle_name.setText(plug.name);
		String installed = ToolsUtil.checkInstallVersion(plug.packageName, localBundles);
		Integer boxed = SCApplication.bundleState.get(plug.packageName);
		final int state = boxed == null ? 0 : boxed;
		if (state == 0) {
			holder.tv_btn.setText("安装");
			holder.tv_btn.setTextColor(mContext.getResources().getColor(R.color.green_txt));
			holder.tv_btn.setBackgroundResource(R.drawable.linear_layout_corner_red2);
			holder.tv_bundle_version.setText("版本：" + plug.version);
		} else if (state == 1) {
			holder.tv_btn.setText("已安装");
			holder.tv_btn.setTextColor(mContext.getResources().getColor(R.color.info_grey_light));
			holder.tv_btn.setBackgroundResource(R.drawable.transparent);
			holder.tv_bundle_version.setText("版本：" + (installed.length() > 0 ? installed : plug.version));
		} else if (state == 2) {
			holder.tv_btn.setText("有更新");
			holder.tv_btn.setTextColor(mContext.getResources().getColor(R.color.green_txt));
			holder.tv_btn.setBackgroundResource(R.drawable.linear_layout_corner_red2);
			holder.tv_bundle_version.setText("版本：" + installed);
		} else {
			holder.tv_btn.setText(SCApplication.bundleProgress.get(plug.packageName) + "%");
			holder.tv_btn.setTextColor(mContext.getResources().getColor(R.color.info_grey));
			holder.tv_btn.setBackgroundResource(R.drawable.transparent);
			holder.tv_bundle_version.setText("版本：" + (installed.length() > 0 ? installed : plug.version));
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// read at tap time: the install's progress changes it after the row is drawn
				Integer now = SCApplication.bundleState.get(plug.packageName);
				final int tapState = now == null ? 0 : now;
				if (tapState != 0 && tapState != 2) {
					return;
				}
				// busy from the tap on, so that a second tap starts nothing
				SCApplication.bundleState.put(plug.packageName, 3);
				SCApplication.bundleProgress.put(plug.packageName, 0);
				mContext.getContentResolver().notifyChange(MyContentProvider.getUri("sc_bundle_state"), null);
				TaskManagerFactory.createDownloadTaskManager().addTask(new ITask() {
					@Override
					public void onTaskNumChanged(int taskNum) {
					}

					@Override
					public void execute() {
						ToolsUtil.installPlug(mContext, plug, tapState == 2);
					}
				});
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView tv_bundle_name;
		TextView tv_bundle_version;
		TextView tv_btn;
	}
}
