package com.alrovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.alrovia.adapter.AnimateDismissAdapter;
import com.alrovia.animationview.ExplosionAnimator;
import com.alrovia.animationview.ExplosionField;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.MyProductBean;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.tk.DoTiKu1Activity;
import com.alrovia.tk.OffDoTiKu1Activity;
import com.alrovia.tk.bean.OffLineTikuBean;
import com.alrovia.tk.download.DownLoadSave;
import com.alrovia.tk.download.DownLoadService;
import com.alrovia.tk.download.DownloadReceiver;
import com.alrovia.tk.other.DownloadTikuHelper;
import com.alrovia.tk.util.HttpUtil;
import com.alrovia.tk.util.ViewUtil;
import com.alrovia.util.BookUtil;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

@SuppressLint({ "InlinedApi", "NewApi", "HandlerLeak" })
public class DownloadActivity extends BasePermissionActivity {
	
	private String TAG = DownloadActivity.class.getSimpleName();

	private ListView listView;
	public static MyProductAdapter productAdapter;
	public static ArrayList<MyProductBean> productlist;
	private Activity mcontext;
	private RelativeLayout mOpenBookView;
	private ImageView mOpenBookFace;
	private MyProgressDialog pd;
	private ExplosionField mExplosionField;
	private AnimateDismissAdapter<String> animateDismissAdapter;
	// These maps are static, so they are shared by every instance of this activity.
	private static Map<String, Integer> emap = new HashMap<String, Integer>();// 电子书ID对应的列表位置
	private static Map<String, Integer> tmap = new HashMap<String, Integer>();// 题库ID对应的列表位置
	private DownloadTikuHelper helper;
	private Handler handler;
	private Drawable drawable;

	public class MyProductAdapter extends BaseAdapter {

		private List<Integer> mSelectedPositions = new ArrayList<>();
		private float faceWidth;
		private float faceHeight;
		private float rootWidth;
		private float rootHeight;
		private BookBean ebean = null;
		private OffLineTikuBean tbean = null;

		private void showOpenAnimation(final ViewHolder holder, final BookBean ebookbean, final OffLineTikuBean tikubean, final int position) {
			try {
				// E-books open directly. Question banks first zoom their cover to full screen, and
				// the next activity starts only when that animation ends.
				if (ebookbean != null) {
					BookUtil.setBookLocation(mcontext, ebookbean, holder.bookFace);
					BookUtil.openBook(mcontext, ebookbean, false);
					ebean = ebookbean;
					tbean = null;
					handler.postDelayed(mOpenBookViewRunnable, 1000);
					// After one second the list is re-sorted by do-time, and pinned items are put
					// back on top. The id-to-position maps are then rewritten for every present
					// id. Keys are never removed here.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							/* 重新对列表信息排序 */
							productlist = sortByDoTime(productlist);
							/* 将置顶的教材移到最上面,保持它置顶的位置不受最近做题时间影响 */
							productlist = setTop(productlist);
							productAdapter.setList(productlist);
							productAdapter.notifyDataSetChanged();
							
							for (int i = 0; i < productlist.size(); i++) {
								if (productlist.get(i).getType() == 1) {
									emap.put(productlist.get(i).getEbookbean().getId(), i);
								} else if (productlist.get(i).getType() == 3) {
									tmap.put(productlist.get(i).getTikubean().getQuestionID(), i);
								}
							}
							listView.setSelection(0);
							
							// The 500ms gives the ListView time to lay out rows after
							// setSelection(0). The first row after the headers is read there. If
							// that row is missing, getChildAt returns null and the catch absorbs
							// it.
							listView.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									try {
										ViewHolder holder = (ViewHolder) listView.getChildAt(listView.getHeaderViewsCount() + 0).getTag();
										BookUtil.setBookLocation(mcontext, ebookbean, holder.bookFace);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, 500);
						}
					}, 1000);

					SharedUtil.setTempTime(mcontext, 1, ebookbean.getId(), 
							SharedUtil.getFriendId(mcontext), System.currentTimeMillis());
				} else {
					String netCover = ebookbean == null ? SharedUtil.getTkBigPic(mcontext, tikubean.getQuestionID()) :
						SharedUtil.getLocalJson(mcontext, ebookbean.getId()+"netCover");
					if (!TextUtils.isEmpty(netCover)) {
						// Width and height of 0 mean Volley decodes at full size. RGB_565 uses
						// half the memory of ARGB_8888. With no error listener, a failed load
						// keeps the list cover. A successful load may replace the image
						// mid-animation.
						SCApplication.mQueue.add(new ImageRequest(netCover, new Response.Listener<Bitmap>() {
							@Override
							public void onResponse(Bitmap bitmap) {
								if (bitmap != null) {
									try {
										mOpenBookFace.setImageDrawable(new BitmapDrawable(bitmap));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}, 0, 0, Bitmap.Config.RGB_565, null));
					}
					
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					mOpenBookView.setLayoutParams(params);
					// INVISIBLE rather than GONE keeps the overlay laid out, so the face can be
					// positioned before it is shown 100ms later.
					mOpenBookView.setVisibility(View.INVISIBLE);
					Drawable drawable = holder.bookFace.getDrawable();
					params = new RelativeLayout.LayoutParams((int) faceWidth, (int) faceHeight);
					int[] location = new int[2];
					holder.bookFace.getLocationOnScreen(location);
					Logger.d("", location[0] + "," + location[1]);
					// This centres the face on a point 44dp from the cover's left edge. The status
					// bar height is subtracted because getLocationOnScreen gives screen
					// coordinates, while the margins are measured inside the layout.
					params.leftMargin = location[0] + DensityUtil.dip2px(mcontext, 44) - (int)faceWidth/2;
					params.topMargin = location[1] + DensityUtil.dip2px(mcontext, 5) - ViewUtil.getStatusBarHeight(mcontext);
					// topMargin is clamped to 0..rootHeight-faceHeight so the whole face stays
					// inside the root view.
					float maxTopMargin = rootHeight - faceHeight;
					if (params.topMargin < 0) {
						params.topMargin = 0;
					}
					if (params.topMargin > maxTopMargin) {
						params.topMargin = (int) maxTopMargin;
					}
					mOpenBookFace.setLayoutParams(params);
					mOpenBookFace.setPadding(0, 0, 0, 0);
					mOpenBookFace.setImageDrawable(drawable);

					mOpenBookFace.postDelayed(new Runnable() {
						public void run() {
							mOpenBookView.setVisibility(View.VISIBLE);
							int[] location = new int[2];
							mOpenBookFace.getLocationOnScreen(location);
							Logger.d("", location[0] + "," + location[1]);
							// pivotX is the face's left edge as a fraction of its horizontal free
							// space, so the cover grows toward whichever side has more room and
							// ends flush with the root. Example: rootWidth 1080, faceWidth 180, x
							// 450 gives 450 / 900 = 0.5. pivotY works the same way, with the
							// status bar removed and the +2 matching the +2 in scaleY.
							float pivotX = location[0] / (rootWidth - faceWidth);
							float pivotY = (location[1] - ViewUtil.getStatusBarHeight(mcontext) + 2) / (rootHeight - faceHeight + 2);
							if (pivotY < 0) {
								pivotY = 0;
							}
							if (pivotY > 1) {
								pivotY = 1;
							}
							// These scales make the face exactly fill the root. Example: 1080 /
							// 180 = 6.
							float scaleX = rootWidth / faceWidth;
							float scaleY = (rootHeight + 2) / faceHeight;
							Animation animation = new ScaleAnimation(1, scaleX, 1, scaleY, Animation.RELATIVE_TO_SELF, pivotX,
									Animation.RELATIVE_TO_SELF, pivotY);
							animation.setDuration(500);
							// The cover stays enlarged after the animation ends, so the screen
							// remains covered while the next activity starts.
							animation.setFillAfter(true);
							animation.setAnimationListener(new Animation.AnimationListener() {
								public void onAnimationStart(Animation arg0) {
								}
								public void onAnimationRepeat(Animation arg0) {
								}
								public void onAnimationEnd(Animation arg0) {
									try {
										if (ebookbean == null) {
											Intent intent = new Intent();
											Bundle data = new Bundle();
											Logger.e("questionID", tikubean.getQuestionID());
											data.putString("pic", tikubean.getQuestionImage());
											data.putString("questionID", tikubean.getQuestionID());
											data.putString("questionName", tikubean.getQuestionName());
											String szTiku = SharedUtil.getLocalJson(mcontext, tikubean.getQuestionID()+"_question_count");
											data.putString("questionCount", TextUtils.isEmpty(szTiku) ? tikubean.getQuestionCount() : szTiku);
											data.putString("questionCharge", tikubean.getPrice());
											data.putString("isBuy", tikubean.getIsBuy());
											// A bank that is already downloaded opens offline. Any
											// other bank opens online with extra size and name
											// fields.
											if (ToolsUtil.tkIsDownloaded(mcontext, tikubean.getQuestionID())) {//已下载则离线打开，否则在线打开
												intent.setClass(mcontext, OffDoTiKu1Activity.class);
												intent.putExtra("bundle", data);
											} else {
												data.putString("key_tiku_six_level_qname", tikubean.getQuestionName());
												data.putSerializable("key_tiku_six_level", null);
												data.putString("questionSize", tikubean.getQuestionSize());
												data.putString("pic", tikubean.getQuestionImage());
												intent.setClass(mcontext, DoTiKu1Activity.class);
												intent.putExtra("bundle", data);
											}

											startActivity(intent);
											// ebean and tbean record the item opened last. The
											// code keeps one of them null.
											ebean = null;
											tbean = tikubean;
											handler.postDelayed(mOpenBookViewRunnable, 500);

											SharedUtil.setTempTime(mcontext, 3, tikubean.getQuestionID(), 
													SharedUtil.getFriendId(mcontext), System.currentTimeMillis());
										} else {
											BookUtil.openBook(mcontext, ebookbean, false);
											ebean = ebookbean;
											tbean = null;
											handler.postDelayed(mOpenBookViewRunnable, 1000);

											SharedUtil.setTempTime(mcontext, 1, ebookbean.getId(), 
													SharedUtil.getFriendId(mcontext), System.currentTimeMillis());
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
							mOpenBookFace.startAnimation(animation);
						}
					}, 100);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void startTikuDownLoad(OffLineTikuBean tikubean,boolean showToat){
			try {
				if(!HttpUtil.checkNet(mcontext)){
					Logger.d(TAG,"startTikuDownLoad: 无网络，未下载");
				    return;
			    }
				
				if (!ToolsUtil.ExistSDCard()
						|| ToolsUtil.getSDFreeSize() < 100) {
					DialogUtil
							.showToast(mcontext, mcontext.getResources().getString(R.string.card_nomore));
				}

				// States 4 and 5 are updates and keep their state. Any other state becomes "1".
				// parseInt throws on a null or non-numeric state, and the catch then skips the
				// whole download start.
				if(Integer.parseInt(tikubean.getDownloadState())==4||
						Integer.parseInt(tikubean.getDownloadState())==5)
				{//更新下载
				}else{
					//下载
				    tikubean.setDownloadState(String.valueOf(1));
				}
				helper.updateTikuDownloadState(tikubean);
				//添加对应的下载任务
				DownLoadService.setmDownload(tikubean.getQuestionID(), tikubean);
				Intent intent = new Intent();
				// From Android O, implicit broadcasts are generally not delivered to
				// manifest-declared receivers, so the receiver is named explicitly.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					intent.setComponent(new ComponentName(mcontext, DownloadReceiver.class));
				}

				intent.setAction(DownLoadSave.MESSAGE_BEGIN_DOWNLOAD);
				intent.putExtra("questionID", tikubean.getQuestionID());
				mcontext.sendBroadcast(intent);
				
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}

		//开始更新题库
		private void startTikuUpdate(OffLineTikuBean tikubean,boolean checkAutoSet) {
			try {
				
				// With checkAutoSet true and auto-download off, nothing is changed.
				if (checkAutoSet) {
					if (!ToolsUtil.isAutoDownload(mcontext)) {// 未开启自动下载时不更新
						return;
					}
				}
				//刷新状态
				SharedUtil.setTikuState(mcontext, tikubean.getQuestionID(), "1");
				//刷新进度
				SharedUtil.setTikuProgress(mcontext, tikubean.getQuestionID(), 0);
                if(!HttpUtil.checkNet(mcontext)){
                	Logger.d(TAG,"startTikuUpdate: 无网络，未更新");
				    return;
			    }
                
				if (!ToolsUtil.ExistSDCard() || ToolsUtil.getSDFreeSize() < 100) {
					DialogUtil.showToast(mcontext,mcontext.getResources().getString(R.string.card_nomore));
				}
				//添加对应的下载任务
				DownLoadService.setmDownload(tikubean.getQuestionID(), tikubean);
				Intent intent = new Intent();
				intent.setAction(DownLoadSave.MESSAGE_BEGIN_UPDATE);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					intent.setComponent(new ComponentName(mcontext, DownloadReceiver.class));
				}

				intent.putExtra("questionID", tikubean.getQuestionID());
				mcontext.sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void ExchangePackage(BookBean tempBook) {
			pd = pd.show(mcontext, "正在领取大礼包...", true, null);
			Map<String, String> params = new HashMap<String, String>();
			String friendId = SharedUtil.getFriendId(mcontext);
			params.put("AlluserID", friendId);
			params.put("mac", "");
			params.put("productID", tempBook.getId());
			params.put("platID", "1");
			params.put("code", "");
			params.put("IsPackage", "3");
			// The token is built from the same fields in the same order as the params. The two
			// empty segments are the empty mac and code values, so changing either param means
			// changing this string.
			params.put("token", MD5Util.md5To32("ExchangePackage_" + friendId + "_" + "_" + tempBook.getId()
					+ "_1__" + "API_SALT_PLACEHOLDER"));
			PostResquest.LogURL("", URL.ExchangePackage, params, "领取大礼包");
			SCApplication.mQueue.add(new PostResquest(params, 1, URL.ExchangePackage,
					new Response.Listener<String>() {
						public void onResponse(String result) {
							String response = NetUtil.JSONTokener(result);
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							// Only results 1 and 2 return early. Every other outcome, including -1
							// and parse errors, ends with the generic failure toast.
							if (response != null && !response.equals("")) {
								try {
									JSONObject json = new JSONObject(response);
									int rel = json.getInt("result");
									if (rel == 1) {
										refresh();
										return;
									} else if (rel == -1) {
										DialogUtil.showToast(mcontext, json.getString("errMsg"));
									} else if (rel == 2) {
										String url = json.getString("url");
										Intent intent = new Intent(mcontext, BookWebActivity.class);
										intent.putExtra("title", "兑换大礼包");
										intent.putExtra("url", url);
										intent.putExtra("LEFT_TITLE", "返回");
										startActivity(intent);
										return;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							DialogUtil.showToast(mcontext, "领取失败，请稍后重试");
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError volleyError) {
							DialogUtil.showToast(mcontext, "网络不给力哦，请稍后重试");
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
						}
					}));
		}

		/**
		 * Only the direct children are deleted. The directory itself stays. Deleting a non-empty
		 * subdirectory fails silently.
		 */
		public void deleteFile(File file) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (files == null || files.length == 0) {
					return;
				}
				for (int i = 0; i < files.length; i++)
					files[i].delete();
			} else {
				DialogUtil.showToast(mcontext, "文件不存在！");
			}

		}

		public void deleteFile2(File file) {
			if (file != null && file.isFile()) {
				file.delete(); // 删除文件
			} else {
				DialogUtil.showToast(mcontext, "文件不存在！");
			}
		}

		/**
		 * Before each child, the stored download state is re-read. If it is above 0, removal stops
		 * at once, and anything already deleted stays deleted.
		 */
		public void remove(final File f, final OffLineTikuBean bean) {
			try {
				if (f.isDirectory()) {
					for (File file : f.listFiles()) {
						OffLineTikuBean ft = helper.querryBean(bean.getQuestionID(), bean.getUserID());
						if (ft != null && ft.getDownloadState() != null) {
							try {
								if (Integer.parseInt(ft.getDownloadState()) > 0) {
									return;
								}
							} catch (Exception e) {
							}
						}
						remove(file, bean);
					}
					// Renaming with a timestamp suffix before deleting frees the original path
					// immediately. A null listFiles result throws and is swallowed by the catch.
					File to = new File(f.getAbsolutePath() + System.currentTimeMillis());
					f.renameTo(to);
					to.delete();
				} else {
					File to = new File(f.getAbsolutePath() + System.currentTimeMillis());
					f.renameTo(to);
					to.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private void openQTBook(BookBean mbean) {
			Intent intent = new Intent(mcontext, QTBookActivity.class);
			intent.putExtra("bookBean", mbean);
			intent.putExtra("LEFT_TITLE", "返回");
			mcontext.startActivityForResult(intent, 107);
		}
		
		/**
		 * The overlay is an 88dp square placed over the list cover. The face inside it is offset
		 * to match the list item's layout.
		 */
		private void showExplosionAnimator(final int position, final ViewHolder holder, boolean isForce) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mcontext, 88), DensityUtil.dip2px(mcontext, 88));
			mOpenBookView.setVisibility(View.INVISIBLE);
			int[] location = new int[2];
			holder.bookFace.getLocationOnScreen(location);
			Logger.d("", location[0] + "," + location[1]);
			params.leftMargin = location[0];
			params.topMargin = location[1] - ViewUtil.getStatusBarHeight(mcontext);
			float maxTopMargin = rootHeight - DensityUtil.dip2px(mcontext, 88);
			if (params.topMargin < 0) {
				params.topMargin = 0;
			}
			if (params.topMargin > maxTopMargin) {
				params.topMargin = (int) maxTopMargin;
			}
			mOpenBookView.setLayoutParams(params);
			params = new RelativeLayout.LayoutParams((int) faceWidth, (int) faceHeight);
			params.leftMargin = DensityUtil.dip2px(mcontext, 44) - (int)faceWidth/2;
			params.topMargin = DensityUtil.dip2px(mcontext, 5);
			mOpenBookFace.setLayoutParams(params);
			mOpenBookFace.setPadding(0, 0, 0, 0);
			
			Drawable d = holder.bookFace.getDrawable();
			mOpenBookFace.setImageDrawable(d);
			
			if (isForce) {
				d = holder.bookFace.getDrawable();
				mOpenBookFace.setImageDrawable(d);
			}

			mOpenBookFace.postDelayed(new Runnable() {
				public void run() {
					mOpenBookView.setVisibility(View.VISIBLE);
					// 进入爆炸区域
					mOpenBookFace.setVisibility(View.VISIBLE);
					mExplosionField.explode(mOpenBookFace);
					// The same list is passed each time and cleared right after the call.
					mSelectedPositions.add(Integer.valueOf(position));
					animateDismissAdapter.animateDismiss(mSelectedPositions);
					mSelectedPositions.clear();

					mOpenBookFace.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Scale, alpha and visibility are reset after the explosion so the
							// shared face view can be reused by the open animation.
							mOpenBookFace.setScaleX(1);
							mOpenBookFace.setScaleY(1);
							mOpenBookFace.setAlpha(1);
							mOpenBookFace.setVisibility(View.GONE);
							mOpenBookView.setVisibility(View.GONE);
						}
					}, ExplosionAnimator.DEFAULT_DURATION);
				}
			}, 100);
		}

	}
	
}
