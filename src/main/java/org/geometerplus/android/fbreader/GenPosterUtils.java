/*
 * Decodes a URL-encoded video address and, unless it looks like a local path starting with "/",
 * loads it synchronously through Universal Image Loader; a non-null bitmap is passed to
 * GenVideoInfo.gen. loadImageSync blocks the calling thread until the load finishes or fails.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.geometerplus.android.netcapture.GenVideoInfo;

public class GenPosterUtils {
	Activity context;
	GenVideoInfo genVideoInfo;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	public GenPosterUtils(Activity context,GenVideoInfo genVideoInfo) {
		this.context = context;
		this.genVideoInfo = genVideoInfo;
	}

	public void getCaptureInfo(final String uri, final String mimeType) {
		String _uri;
		try {
			// A malformed percent sequence raises IllegalArgumentException, which is printed, and
			// no callback happens.
			_uri = URLDecoder.decode(uri, "UTF-8");
			if(_uri.startsWith("http:"))//网络视频文件
			{
				exe(_uri);
			}
			else
			{
				// This cast throws ClassCastException if the context is not an FBReader, and exe
				// is then skipped.
				FBReader reader = (FBReader) context;
				exe(_uri);
			}
		} catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch(IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	private void exe(final String url) {
			if(url != null)
			{
				Bitmap bitmap;
				bitmap = createPostThumbnail(url,320,240);
				if(genVideoInfo != null && bitmap != null)
					genVideoInfo.gen(bitmap);
			}
	}

	private Bitmap createPostThumbnail(String url, int width, int hight) {
		Bitmap bitmap = null;
		// An address starting with "/" yields null here, so gen is not called for it.
		if(!url.startsWith("/"))// 不是本地视频文件
		{
			try {
				bitmap = mImageLoader.loadImageSync(url);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
}
