/*
 * Binds a list of plugin descriptions to rows showing name, version and a state button, and drives
 * install, update and reinstall through PlugManager. Each plugin's state lives in the static
 * SCApplication.bundleState map, keyed by its keywords: 0 offers install, 1 is installed, 2 offers
 * an update, 3 shows download progress. The constructor seeds that map from the local bundles,
 * getView renders each row from it, and tap, long-press and listener callbacks move it between
 * values. Callbacks write to a row only while its ViewHolder is still bound to the same PlugInfo,
 * because rows are recycled while downloads run.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavia.trust.PlugManager;
import com.zenlavia.trust.common.listeners.OnInstallListener;
import com.zenlavia.trust.common.listeners.OnUpdataListener;
import com.zenlavia.trust.data.PlugInfo;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.net.HttpUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.ToolsUtil;

import java.util.List;

import org.osgi.framework.Bundle;

public class MyBundleAdapter extends BaseAdapter {
	/**
	 * Plugin descriptions, one per row; a row's position is its list index and also its item id.
	 */
	private List<PlugInfo> list;
	/**
	 * Snapshot of installed bundles taken at construction; getView matches rows against it for the
	 * installed version and the update target, while reInstall asks the framework afresh.
	 */
	private Bundle[] localList;
	private Activity mContext;
	private LayoutInflater inflater;
	/**
	 * The most recently shown reinstall dialog; its button handlers and the long-press return
	 * value all read this one field.
	 */
	private Dialog alert;

	public MyBundleAdapter(Activity context, List<PlugInfo> mlist,
			Bundle[] localBundles) {
		this.mContext = context;
		this.list = mlist;
		this.localList = localBundles;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Recomputes every plugin's state from the local bundles, except entries already at 3, so
		// rebuilding the adapter mid-download does not reset a row that a pending listener will
		// later move to 1, 0 or 2.
		for (int i = 0; i < list.size(); i++) {
			try {
				// For a key with no entry x is null, and comparing it with 3 throws on unboxing;
				// the empty catch then lets the state be computed and stored below.
				Integer x = SCApplication.bundleState.get(list.get(i)
						.getKeywords());
				// keep the state of plugins that are still being installed
				if (x == 3) {
					continue;
				}
			} catch (Exception e) {
			}
			SCApplication.bundleState.put(list.get(i).getKeywords(),
					ToolsUtil.getState(list.get(i), localBundles));
		}
	}

	@Override
	public int getCount() {
		// Returns 0 for a null list.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Throws for a position outside the list, as List.get does.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates a row only when none is recycled and caches its three text views in the tag, so
		// one holder is reused for different positions while scrolling.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_bundle_info, null);
			holder.tv_bundle_name = (TextView) convertView
					.findViewById(R.id.tv_bundle_name);// 插件名称
			holder.tv_bundle_version = (TextView) convertView
					.findViewById(R.id.tv_bundle_version);// 插件版本
			holder.tv_btn = (TextView) convertView.findViewById(R.id.tv_btn);// 安装状态
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			final PlugInfo bean = list.get(position);
			// Installed bundle matching this plugin, or null; it supplies the shown version and is
			// the bundle handed to updatePlug.
			final Bundle local = ToolsUtil.getLocalBundle(bean, localList);
			// Records which plugin this holder now shows; every async callback compares against
			// this by identity before touching the views.
			holder.bean = bean;

			holder.tv_bundle_name.setText(bean.getPlug_name());

			// With no entry for the key, unboxing throws and the outer catch returns the row as it
			// was, without new text or listeners.
			int state = SCApplication.bundleState.get(bean.getKeywords());

			// State 0 shows the install label in the highlighted style together with the remote
			// version.
			if (state == 0) {
				holder.tv_btn.setText("安装");
				holder.tv_btn.setTextColor(mContext.getResources().getColor(
						R.color.green_txt));
				holder.tv_btn
						.setBackgroundResource(R.drawable.linear_layout_corner_red2);
				holder.tv_bundle_version.setText("版本：" + bean.getVersion());
			} else if (state == 1) {
				holder.tv_btn.setText("已安装");
				holder.tv_btn.setTextColor(mContext.getResources().getColor(
						R.color.info_grey_light));
				holder.tv_btn.setBackgroundResource(R.drawable.transparent);
				if (local != null) {
					holder.tv_bundle_version.setText("版本：" + local.getVersion());
				} else {
					holder.tv_bundle_version.setText("版本：" + bean.getVersion());
				}
			} else if (state == 2) {
				// For state 2 the version shown is the installed one; with no local match the
				// version text is left as it was.
				holder.tv_btn.setText("有更新");
				holder.tv_btn.setTextColor(mContext.getResources().getColor(
						R.color.green_txt));
				holder.tv_btn
						.setBackgroundResource(R.drawable.linear_layout_corner_red2);
				if (local != null) {
					holder.tv_bundle_version.setText("版本：" + local.getVersion());
				}
			} else if (state == 3) {
				// State 3 shows the percentage stored in bundleProgress for this key; a missing
				// entry concatenates as null followed by the percent sign.
				holder.tv_btn.setText(
						SCApplication.bundleProgress.get(bean.getKeywords())
								+ "%");
				holder.tv_btn.setTextColor(mContext.getResources().getColor(
						R.color.info_grey));
				holder.tv_btn.setBackgroundResource(R.drawable.transparent);
				if (local != null) {
					holder.tv_bundle_version.setText("版本：" + local.getVersion());
				} else {
					holder.tv_bundle_version.setText("版本：" + bean.getVersion());
				}
			}

			// Final copy of the holder so the anonymous listeners below can capture it.
			final ViewHolder holder1 = holder;

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// 查看当前安装状态
						int state = SCApplication.bundleState.get(bean
								.getKeywords());

						// A tap acts only on 0 and 2; at 1 or 3 it does nothing, so a second tap
						// during a download cannot start another one.
						if (state == 0) {// 安装
							holder1.tv_btn.setText("连接中");
							holder1.tv_btn.setTextColor(mContext
									.getResources().getColor(R.color.info_grey));
							holder1.tv_btn
									.setBackgroundResource(R.drawable.transparent);
							// Set to 3 before the call so a rebuilt adapter keeps this state and
							// further taps are ignored until a listener resolves it.
							SCApplication.bundleState.put(bean.getKeywords(),
									3);

							PlugManager.getInstance().installPlug(mContext, bean,
											new OnInstallListener() {

												@Override
												public void onDownloadProgress(
														String url,
														String filePath,
														long bytesWritten,
														long totalBytes,
														PlugInfo plugInfo) {
													// Fraction done: 512 of 2048 bytes gives 0.25, shown
													// as 25%; with totalBytes 0 the float division
													// yields NaN or Infinity rather than throwing.
													float f = (float) (bytesWritten)
															/ totalBytes;

													try {
														// Skips the text change when the row has been
														// recycled for another plugin; the download itself
														// goes on.
														if (holder1.bean == bean) {
														holder1.tv_btn
																.setText((int) (100 * f)
																		+ "%");
														}
													} catch (Exception e) {
														e.printStackTrace();
													}
												}

												@Override
												public void onInstallSuccess(
														Bundle bundle,
														PlugInfo plugInfo) {
													// A null bundle changes nothing here, so the state
													// stays at 3.
													if (bundle != null) {
														try {
															Logger.d("安装成功",
																	bundle.getName());
															if (holder1.bean == bean) {
															holder1.tv_btn
																	.setText("已安装");
															holder1.tv_btn
																	.setTextColor(mContext
																			.getResources()
																			.getColor(
																					R.color.info_grey_light));
															holder1.tv_btn
																	.setBackgroundResource(R.drawable.transparent);
															holder1.tv_bundle_version
																	.setText("版本："
																			+ plugInfo
																					.getVersion());
															}
															// The shared state is set even when the row was
															// recycled, so the next getView for this plugin
															// renders it as installed.
															SCApplication.bundleState
																	.put(bean
																			.getKeywords(),
																			1);
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												}

												@Override
												public void onInstallFailuer(
														int errorId,
														PlugInfo plugInfo,
														String errorMsg) {
													try {
														Logger.e(
																"安装失败",
																errorMsg
																		+ ","
																		+ plugInfo
																		+ ","
																		+ errorId);
														// Failure reverts the row to the install look only
														// if it still shows this plugin.
														if (holder1.bean == bean) {
														holder1.tv_btn
																.setText("安装");
														holder1.tv_btn
																.setTextColor(mContext
																		.getResources()
																		.getColor(
																				R.color.green_txt));
														holder1.tv_btn
																.setBackgroundResource(R.drawable.linear_layout_corner_red2);
														}
														// Back to 0 so a later tap can retry the install.
														SCApplication.bundleState
																.put(bean
																		.getKeywords(),
																		0);
														Toast.makeText(
																mContext,
																"安装失败，"
																		+ errorMsg,
																Toast.LENGTH_LONG)
																.show();
													} catch (Exception e) {
														e.printStackTrace();
													}
												}

												@Override
												public void onDownloadFailure(
														String errorMsg) {
													try {
														Logger.e("下载安装失败",
																errorMsg);
														if (holder1.bean == bean) {
														holder1.tv_btn
																.setText("安装");
														holder1.tv_btn
																.setTextColor(mContext
																		.getResources()
																		.getColor(
																				R.color.green_txt));
														holder1.tv_btn
																.setBackgroundResource(R.drawable.linear_layout_corner_red2);
														}
														SCApplication.bundleState
																.put(bean
																		.getKeywords(),
																		0);
														Toast.makeText(
																mContext,
																"下载安装失败，"
																		+ errorMsg,
																Toast.LENGTH_LONG)
																.show();
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											});
						} else if (state == 2) {// 更新
							// An update needs the installed bundle; without one the state stays 2
							// and nothing is started.
							if (local == null) {
								Toast.makeText(mContext, "插件安装异常，请退出重试",
										Toast.LENGTH_LONG).show();
								return;
							} else {
								holder1.tv_btn.setText("连接中");
								holder1.tv_btn.setTextColor(mContext
										.getResources()
										.getColor(R.color.info_grey));
								holder1.tv_btn
										.setBackgroundResource(R.drawable.transparent);
								// As with install, 3 blocks further taps until a listener resolves
								// it.
								SCApplication.bundleState.put(
										bean.getKeywords(), 3);
								PlugManager pluginManager = PlugManager
										.getInstance();
								pluginManager.updatePlug(mContext, local,
										new OnUpdataListener() {
											@Override
											public void onUpdataSuccess(
													Bundle bundle,
													PlugInfo plugInfo) {

												if (bundle != null) {
													try {
														Logger.d("更新成功",
																bundle.getName());
														if (holder1.bean == bean) {
														holder1.tv_btn
																.setText("已安装");
														holder1.tv_btn
																.setTextColor(mContext
																		.getResources()
																		.getColor(
																				R.color.info_grey_light));
														holder1.tv_btn
																.setBackgroundResource(R.drawable.transparent);
														holder1.tv_bundle_version
																.setText("版本："
																		+ plugInfo
																				.getVersion());
														}
														SCApplication.bundleState
																.put(bean
																		.getKeywords(),
																		1);
													} catch (Exception e) {
														e.printStackTrace();
													}
												}

											}

											@Override
											public void onUpdataFailuer(
													int errorId,
													PlugInfo plugInfo,
													String errorMsg) {

												try {
													Logger.e(
															"更新失败",
															errorMsg
																	+ ","
																	+ plugInfo
																	+ ","
																	+ errorId);
													// Restores 2 before reInstall, which sets 3 again
													// and uninstalls the current bundle before a fresh
													// install.
													SCApplication.bundleState
															.put(bean
																	.getKeywords(),
																	2);
													// fall back to a full reinstall
													reInstall(bean, holder1);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}

											@Override
											public void onDownloadProgress(
													String url,
													String filePath,
													long bytesWritten,
													long totalBytes,
													PlugInfo plugInfo) {
												float f = (float) (bytesWritten)
														/ totalBytes;
												try {
													// Same recycled-row check as the install progress
													// above.
													if (holder1.bean == bean) {
													holder1.tv_btn
															.setText((int) (100 * f)
																	+ "%");
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}

											@Override
											public void onDownloadFailure(
													String errorMsg) {
												try {
													Logger.e("下载更新失败",
															errorMsg);
													if (holder1.bean == bean) {
													holder1.tv_btn
															.setText("有更新");
													holder1.tv_btn
															.setTextColor(mContext
																	.getResources()
																	.getColor(
																			R.color.green_txt));
													holder1.tv_btn
															.setBackgroundResource(R.drawable.linear_layout_corner_red2);
													}
													// A failed download keeps the installed bundle, so
													// the state returns to 2 rather than 0.
													SCApplication.bundleState
															.put(bean
																	.getKeywords(),
																	2);
													DialogUtil.showToast(
															mContext, "下载更新失败，"
																	+ errorMsg);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					try {
						// Reinstall is offered only when the network check passes and the plugin
						// is at 1 or 2; at 0 or 3 no dialog opens.
						if (HttpUtil.checkNet(mContext)) {
							// 查看当前安装状态
							int state = SCApplication.bundleState.get(bean
									.getKeywords());
							if (state == 1) {
								alert = DialogUtil.showAlert(mContext, "温馨提示",
										"是否重新安装" + bean.getPlug_name() + "?",
										"确定", "取消", new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// Dismisses first; reInstall then reports its
												// progress through the row.
												alert.dismiss();
												try {
													reInstall(bean, holder1);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												alert.dismiss();
											}
										});
							} else if (state == 2) {
								alert = DialogUtil.showAlert(mContext, "温馨提示",
										"是否重新安装" + bean.getPlug_name() + "?",
										"确定", "取消", new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												alert.dismiss();
												try {
													reInstall(bean, holder1);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												alert.dismiss();
											}
										});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Consumes the long press only when it opened the reinstall dialog, so the tap
					// listener does not also start an update on release.
					return alert != null && alert.isShowing();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	private void reInstall(final PlugInfo bean, final ViewHolder holder) {
		// Queries the running framework for its current bundles instead of the adapter's snapshot,
		// so a bundle installed since construction is also found and removed.
		Bundle[] localBundles = SCApplication.frame.getSystemBundleContext()
				.getBundles();
		Bundle local2 = ToolsUtil.getLocalBundle(bean, localBundles);
		if (local2 != null) {
			try {
				// An uninstall failure is only printed; the install below still proceeds.
				local2.uninstall();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Only the text changes here, and only on a row still bound to this plugin; its color and
		// background stay as they were.
		if (holder.bean == bean) {
			holder.tv_btn.setText("连接中");
		}
		// Set to 3 so taps are ignored until one of the listeners below resolves the state to 1 or
		// 0.
		SCApplication.bundleState.put(bean.getKeywords(), 3);

		PlugManager.getInstance().installPlug(
				mContext, bean, new OnInstallListener() {

					@Override
					public void onDownloadProgress(String url, String filePath,
							long bytesWritten, long totalBytes,
							PlugInfo plugInfo) {
						// Same fraction as the other progress callbacks: 512 of 2048 bytes shows
						// 25%.
						float f = (float) (bytesWritten) / totalBytes;

						try {
							if (holder.bean == bean) {
								holder.tv_btn.setText((int) (100 * f) + "%");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onInstallSuccess(Bundle bundle, PlugInfo plugInfo) {
						if (bundle != null) {
							try {
								Logger.d("安装成功", bundle.getName());
								if (holder.bean == bean) {
								holder.tv_btn.setText("已安装");
								holder.tv_btn.setTextColor(mContext
										.getResources().getColor(
												R.color.info_grey_light));
								holder.tv_btn
										.setBackgroundResource(R.drawable.transparent);
								holder.tv_bundle_version.setText("版本："
										+ plugInfo.getVersion());
								}
								// Stored regardless of recycling, so a re-rendered row shows
								// installed.
								SCApplication.bundleState.put(
										bean.getKeywords(), 1);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onInstallFailuer(int errorId,
							PlugInfo plugInfo, String errorMsg) {
						try {
							Logger.e("安装失败", errorMsg + "," + plugInfo + ","
									+ errorId);
							if (holder.bean == bean) {
							holder.tv_btn.setText("安装");
							holder.tv_btn.setTextColor(mContext.getResources()
									.getColor(R.color.green_txt));
							holder.tv_btn
									.setBackgroundResource(R.drawable.linear_layout_corner_red2);
							}
							// Resets to 0, since the previous bundle was uninstalled above and the
							// row should offer a plain install.
							SCApplication.bundleState
									.put(bean.getKeywords(), 0);
							DialogUtil.showToast(mContext, "安装失败，" + errorMsg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onDownloadFailure(String errorMsg) {
						try {
							Logger.e("下载安装失败", errorMsg);
							if (holder.bean == bean) {
							holder.tv_btn.setText("安装");
							holder.tv_btn.setTextColor(mContext.getResources()
									.getColor(R.color.green_txt));
							holder.tv_btn
									.setBackgroundResource(R.drawable.linear_layout_corner_red2);
							}
							// A download failure here also resets to 0, for the same reason.
							SCApplication.bundleState
									.put(bean.getKeywords(), 0);
							DialogUtil
									.showToast(mContext, "下载安装失败，" + errorMsg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Cached views for one row plus the plugin it currently shows; callbacks check bean to avoid
	 * writing into a row recycled for another plugin.
	 */
	public class ViewHolder {
		public TextView tv_bundle_name;
		public TextView tv_bundle_version;
		public TextView tv_btn;
		public PlugInfo bean;
	}

}
