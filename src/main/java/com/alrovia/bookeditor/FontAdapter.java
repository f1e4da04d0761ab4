/*
 * Backs a list of downloadable fonts in which each row shows a preview image, a status icon and a
 * progress ring, chosen from the entry's fontState: -1 draws a check and a grey border, 1 a
 * download icon, 2 a loading animation and 3 the ring. Tapping a row either selects a font already
 * on disk and reports its family to the FontSetListener, or starts a download whose zip is written
 * to fontDir. Download callbacks change fontState directly and post messages to MyHandler, which
 * redraws a row only if it still shows the same entry. Static helpers test whether a font's .ttf
 * is present and build an HTML style block of @font-face rules.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.R;
import com.alrovia.hudong.CameraActivity;
import com.alrovia.listener.DownloadAndUnZipListener;
import com.alrovia.util.DownloadUtil;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.RoundProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FontAdapter extends BaseAdapter {
	/**
	 * Message codes for MyHandler. Each callback puts the row holder and its entry in msg.obj, and
	 * progress messages carry the percentage in arg1.
	 */
	private static final int DOWNLOAD_START = 1;
	private static final int DOWNLOAD_EXCEPTION = 2;
	private static final int DOWNLOAD_PROGRESS = 3;
	private static final int UNZIP_FINISH = 4;
	private static final int UNZIP_EXCEPTION = 5;
	ImageLoader imageLoader = ImageLoader.getInstance();

	private Activity mContext;

	private DisplayImageOptions options;

	private ArrayList<FontEntity> mList;

	/**
	 * Created with the no-argument Handler constructor, so it uses the Looper of the thread that
	 * builds the adapter; download callbacks touch the views only through it.
	 */
	private MyHandler myHandler;
	
	private FontSetListener listener;

	// 保存字体的文件夹
	public static String fontDir = CameraActivity.IMG_PATH + File.separator + "font";

	private static String ttfStr = "@font-face {font-family:fontName; src : url(\"ttfPath\")}";

	public FontAdapter(Activity context, ArrayList<FontEntity> list, FontSetListener mListener) {
		this.mContext = context;
		this.mList = list;
		listener = mListener;
		myHandler = new MyHandler();
		options = new DisplayImageOptions.Builder()// 设置图片的显示参数,可省略,一般都设置
				.cacheInMemory(false)// 设置是否下载的图片在内存中，默认为不缓存在内存中(true为内存中)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)// 设置图片的缩放类型
				.cacheOnDisc(true)// 设置图片可缓存在磁盘上，默认为不缓存于磁盘中(true为磁盘缓存)
				.considerExifParams(true)// 设置读取图片的EXIF参数，默认为false
				.displayer(new SimpleBitmapDisplayer())// 设置显示图片方式(简单显示)
				.build();// 构建完成
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Assigned on both branches below, so the click listener cannot capture it directly;
		// clickHolder is its final copy.
		ViewHolder holder = null;
		View itemView = convertView;
		if (itemView == null) {
			holder = new ViewHolder();
			itemView = LayoutInflater.from(mContext).inflate(R.layout.item_font_info, parent, false);
			holder.iv_font = (ImageView) itemView.findViewById(R.id.iv_font);
			holder.tv_font_name = (TextView) itemView.findViewById(R.id.tv_font_name);
			holder.iv_font_choose = (ImageView) itemView.findViewById(R.id.iv_font_choose);
			holder.roundProgressBar = (RoundProgressBar) itemView.findViewById(R.id.roundProgressBar);
			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) itemView.getTag();
		}
		final FontEntity bean = mList.get(position);
		// Recording the bound entry lets MyHandler skip updates for an entry this recycled row no
		// longer shows.
		holder.bean = bean;
		// Only the entry with no name gets a caption; a named entry shows empty text.
		if (bean.Name == null) {
			holder.tv_font_name.setText("默认字体");
		}else{
			 holder.tv_font_name.setText("");
		}
		// The preview URL is stored as the ImageView tag. Display is requested only when the tag
		// is unset or differs from this entry's URL.
		if (holder.iv_font.getTag() == null || !holder.iv_font.getTag().equals(bean.PreviewImg)) {
			holder.iv_font.setTag(bean.PreviewImg);
			imageLoader.displayImage(bean.PreviewImg, holder.iv_font, options);
		}
		final ViewHolder clickHolder = holder;
		
		// 根据字体状态进行分类显示
		switch (bean.fontState) {
		// 字体可选择
		case 0:
			holder.iv_font_choose.clearAnimation();
			holder.iv_font_choose.setVisibility(View.INVISIBLE);
			holder.roundProgressBar.setVisibility(View.INVISIBLE);
			itemView.setBackgroundResource(R.drawable.bg_corner_stroke_white);
			break;
		// 等待下载开始
		case 2:
			holder.iv_font_choose.setVisibility(View.VISIBLE);
			holder.iv_font_choose.setImageResource(R.drawable.anim_view_loading);
			// The cast holds only while anim_view_loading is an animation-list drawable; any other
			// drawable type throws here.
			AnimationDrawable anim = (AnimationDrawable) holder.iv_font_choose.getDrawable();
			anim.start();
			holder.roundProgressBar.setVisibility(View.INVISIBLE);
			itemView.setBackgroundResource(R.drawable.bg_corner_stroke_white);
			break;
		// 正在进行下载
		case 3:
			holder.iv_font_choose.clearAnimation();
			holder.iv_font_choose.setVisibility(View.INVISIBLE);
			holder.roundProgressBar.setVisibility(View.VISIBLE);
			itemView.setBackgroundResource(R.drawable.bg_corner_stroke_white);
			break;
		// 字体未下载
		case 1:
			holder.iv_font_choose.setVisibility(View.VISIBLE);
			holder.iv_font_choose.setImageResource(R.drawable.font_undown);
			holder.iv_font_choose.clearAnimation();
			holder.roundProgressBar.setVisibility(View.INVISIBLE);
			itemView.setBackgroundResource(R.drawable.bg_corner_stroke_white);
			break;
		// 字体选定
		case -1:
			holder.iv_font_choose.setVisibility(View.VISIBLE);
			holder.iv_font_choose.setImageResource(R.drawable.ic_font_chose);
			holder.iv_font_choose.clearAnimation();
			holder.roundProgressBar.setVisibility(View.INVISIBLE);
			itemView.setBackgroundResource(R.drawable.bg_corner_stroke_grey);
			break;

		// Any other fontState leaves the icon, ring and background as the recycled view last had
		// them.
		default:
			break;
		}

		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 设置默认字体
				if (bean.DownloadUrl == null) {
					changeSelect(bean);
					listener.onFontSet("sans-serif");
				} else {
					// Whether a font counts as downloaded depends only on a non-empty .ttf file in
					// fontDir, not on fontState.
					if (checkDownloadFont(bean.DownloadUrl)) {
						changeSelect(bean);
						listener.onFontSet(bean.FontFamily);
					}else if(bean.fontState!=3){
						bean.fontState = 2;
						try {
							beginDownload(bean,clickHolder);
						} catch (IOException e) {
							e.printStackTrace();
							// If the zip file cannot be created, the row falls back to the
							// not-downloaded state.
							bean.fontState = 1;
						}
					}
				}
				// Runs on every tap, so getView redraws the new selection or waiting state.
				notifyDataSetChanged();
			}
		});

		return itemView;
	}
	
	/**
	 * Prepares an empty zip file at the font's path and hands it to DownloadUtil. The callbacks
	 * keep fontState in step and post each change, paired with this row's holder and entry, to
	 * MyHandler. An IOException from creating the file reaches the click handler.
	 */
	protected void beginDownload(final FontEntity bean,final ViewHolder mHolder) throws IOException {
		File zipFile = new File( getFontZipPath(bean.DownloadUrl));
		if (!zipFile.getParentFile().exists()) {
			zipFile.getParentFile().mkdirs();
		}
		// Any earlier zip at this path is deleted and recreated, so every download starts from an
		// empty file.
		if (!zipFile.exists()) {
			zipFile.createNewFile();
		}else {
			zipFile.delete();
			zipFile.createNewFile();
		}
		
		new DownloadUtil().fontDownload(mContext,bean,zipFile.getAbsolutePath(),new DownloadAndUnZipListener() {
			
			@Override
			public void onDownloadStart(FontEntity fontEntity) {
				Message mStart = new Message();
				mStart.what = DOWNLOAD_START;
				mStart.obj = new Object[] { mHolder, bean };
				myHandler.sendMessage(mStart);
				// The state becomes 3 only after the start message is posted; from then on, taps
				// are ignored by the click handler.
				fontEntity.fontState = 3;
			}
			
			@Override
			public void onDownloadProgress(int progress,FontEntity fontEntity) {
				Message mEp = new Message();
				mEp.what = DOWNLOAD_PROGRESS;
				mEp.obj = new Object[] { mHolder, bean };
				mEp.arg1 = progress;
				myHandler.sendMessage(mEp);
			}
			
			@Override
			public void onDownloadFinish(FontEntity fontEntity) {
				Message msg = new Message();
				msg.what = DOWNLOAD_PROGRESS;
				msg.obj = new Object[] { mHolder, bean };
				// The end of the download only fills the ring to 99; the row is cleared when
				// UNZIP_FINISH arrives.
				msg.arg1 = 99;
				myHandler.sendMessage(msg);
			}
			
			@Override
			public void onDownloadException(FontEntity fontEntity) {
				fontEntity.fontState = 1;
				Message mEp = new Message();
				mEp.what = DOWNLOAD_EXCEPTION;
				mEp.obj = new Object[] { mHolder, bean };
				mEp.arg1 = 99;
				myHandler.sendMessage(mEp);
				// The partial zip is removed, and since the state is back to 1, the next tap
				// starts a fresh download.
				zipFile.delete();
			}

			@Override
			public void onUnZipException(FontEntity fontEntity) {
				// 解压发生异常时删除已下载字体
				if (checkDownloadFont(fontEntity.DownloadUrl)) {
					// Swaps the extension on the zip path, giving the same fontDir/<name>.ttf path
					// that checkDownloadFont tests, so a half-written font is not later taken as
					// downloaded.
					String ttfUrl = zipFile.getAbsolutePath().replace(".zip", ".ttf");
					File delFile = new File( ttfUrl);
					delFile.delete();
				}
				if (zipFile.exists()) {
					zipFile.delete();
				}
				fontEntity.fontState = 1;
				Message mEp = new Message();
				mEp.what = UNZIP_EXCEPTION;
				mEp.obj = new Object[] { mHolder, bean };
				mEp.arg1 = 1;
				myHandler.sendMessage(mEp);
			}
			
			@Override
			public void onUnZipFinish(FontEntity fontEntity) {
				// State 0 means ready but not selected; a further tap selects it, because the .ttf
				// now exists.
				fontEntity.fontState = 0;
				Message mEp = new Message();
				mEp.what = UNZIP_FINISH;
				mEp.obj = new Object[] { mHolder, bean };
				myHandler.sendMessage(mEp);
				zipFile.delete();
			}
		});
	}

	/**
	 * Caches one row's views so that recycled rows skip findViewById; bean names the entry the row
	 * currently shows.
	 */
	class ViewHolder {
		ImageView iv_font;
		TextView tv_font_name;
		ImageView iv_font_choose;
		RoundProgressBar roundProgressBar;
		FontEntity bean;
	}

	public interface FontSetListener {
		public void onFontSet(String FontFamily);
	}

	/**
	 * Moves the single selected mark to the given entry: any -1 becomes 0, then entries whose Id
	 * matches become -1. With states [-1, 0, 1] and the second entry chosen, the result is [0, -1,
	 * 1].
	 */
	private void changeSelect(FontEntity beanSelected) {
		for (int i = 0; i < mList.size(); i++) {
			FontEntity bean = mList.get(i);
			if (bean.fontState == -1) {
				bean.fontState = 0;
			}
			// Matching is by Id, not by reference, so every entry sharing the chosen Id is marked
			// selected.
			if (beanSelected.Id == bean.Id) {
				bean.fontState = -1;
			}
		}
	}

	/**
	 * Only swaps the reference; rows stay stale until the caller calls notifyDataSetChanged.
	 */
	public void setList(ArrayList<FontEntity> list) {
		mList = list;
	}

	
	/**
	 * Returns true only when the .ttf named after the URL's zip file exists in fontDir and is
	 * non-empty. If ToolsUtil.getFileName yields kai.zip, the file tested is fontDir/kai.ttf. Any
	 * exception gives false, and the folder is created on the way.
	 */
	public static boolean checkDownloadFont(String downloadUrl) {
		try {
			File FontParentFile = new File( fontDir);
			// 字体文件夹不存在时创建
			if (!FontParentFile.exists()) {
				FontParentFile.mkdirs();
			}
			String name = ToolsUtil.getFileName(downloadUrl).replace(".zip", ".ttf");
			String filePath = fontDir + File.separator + name;
			File fontFile = new File(filePath);
			if (fontFile.exists() && fontFile.length() > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Places the zip under fontDir using the file name ToolsUtil.getFileName takes from the URL.
	 */
	public static String getFontZipPath(String downloadUrl) {
		String filePath = fontDir + File.separator + ToolsUtil.getFileName(downloadUrl);
		return filePath;
	}

	public static String getFontHtml(Activity mActivity) {
		String html = "";
		try {
			html += "\n<style type=\"text/css\" " + "name=\"" + "androidFont" + "\">";
			ArrayList<FontEntity> mList = SharedUtil.getLocalFonts(mActivity);
			for (int i = 0; i < mList.size(); i++) {
				FontEntity fontEntity = mList.get(i);

				// Entries without a download URL have no .ttf file, so they get no rule.
				if (fontEntity.DownloadUrl != null) {
					String name_tem = "file://" + fontDir + File.separator + ToolsUtil.getFileName(fontEntity.DownloadUrl).replace(".zip", ".ttf");
					html += ttfStr.replace("fontName", fontEntity.Name).replace("ttfPath", name_tem) + "\n";
				}
			}
			html += "</style>\n";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return html;
	}
	
	/**
	 * Applies download messages to the row views on the handler's thread. A message whose holder
	 * has since been bound to another entry is dropped.
	 */
	public class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Element 0 is the row's ViewHolder and element 1 is the FontEntity the download
			// belongs to.
			Object[] pair = (Object[]) msg.obj;
			ViewHolder holder = (ViewHolder) pair[0];
			// The holder may since have been bound to another entry.
			if (holder.bean != pair[1]) {
				return;
			}
			int code = msg.what;
			switch (code) {
			case DOWNLOAD_EXCEPTION:
			case UNZIP_EXCEPTION:
			case 7:
				holder.iv_font_choose.setVisibility(View.VISIBLE);
				holder.iv_font_choose.setImageResource(R.drawable.font_undown);
				holder.iv_font_choose.clearAnimation();
				holder.roundProgressBar.setVisibility(View.INVISIBLE);
				break;
			case DOWNLOAD_PROGRESS:
				// The first progress message finds the waiting icon still visible and swaps it for
				// the ring; later messages only update the value.
				if (holder.iv_font_choose.getVisibility() == View.VISIBLE) {
					holder.iv_font_choose.setVisibility(View.INVISIBLE);
					holder.iv_font_choose.clearAnimation();
					holder.roundProgressBar.setVisibility(View.VISIBLE);
				}
				holder.roundProgressBar.setProgress(msg.arg1);
				break;
			case UNZIP_FINISH:
				holder.iv_font_choose.clearAnimation();
				holder.iv_font_choose.setVisibility(View.INVISIBLE);
				holder.roundProgressBar.setVisibility(View.INVISIBLE);
				break;
			}
		}

	}
}
