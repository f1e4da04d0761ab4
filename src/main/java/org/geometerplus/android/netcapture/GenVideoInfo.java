/*
 * Caches thumbnails produced for the video element given to the constructor. Each thumbnail is
 * stored as a copy in the application's bitmap cache, keyed by the URL that
 * FBReaderApplication.getPpath returns for that element. The list form takes Bitmap values from
 * entries keyed "image", and the single form takes its argument. Null bitmaps and elements with no
 * URL or an empty URL are skipped, and noNetwork does nothing.
 */
package org.geometerplus.android.netcapture;

import android.graphics.Bitmap;

import com.alrovia.util.Logger;

import java.util.List;

import org.geometerplus.android.bean.VideoItem;
import org.geometerplus.android.fbreader.FBReaderApplication;
import org.geometerplus.zlibrary.text.view.ZLTextVideoElement;

public class GenVideoInfo implements IGenVideoInfo {
	/**
	 * Both gen methods cast this to ZLTextVideoElement, so it must be one.
	 */
	private Object object;
	public GenVideoInfo(Object obj) {
		object = obj;
	}

	@Override
	public void gen(List<Metadata> metadata) {
		for (int x = 0; x < metadata.size(); x++) {
			if (metadata.get(x).getKey().equals("image") ) {
				Bitmap bm = (Bitmap) metadata.get(x).getValue() ;
				if ( bm != null ) {
					VideoItem vi = FBReaderApplication.getPpath( (ZLTextVideoElement) object);
					if ( vi != null && ! "".equals(vi.url) ) {
						Logger.i("BBB::ZLTextVideoElement :: addCacheBitmap::",vi.url);
						FBReaderApplication.addCacheBitmap(vi.url, Bitmap.createBitmap(bm));
					}
				}
			}
		}
	}

	@Override
	public void gen(Bitmap bm) {
		if ( bm != null ) {
			VideoItem vi = FBReaderApplication.getPpath( (ZLTextVideoElement) object);
			if ( vi != null && ! "".equals(vi.url) ) {
				Logger.i("BBB::ZLTextVideoElement :: addCacheBitmap::",""+vi.url);
				FBReaderApplication.addCacheBitmap(vi.url, Bitmap.createBitmap(bm));
			}
		}
	}
	
	@Override
	public void noNetwork() {
		 
	}

}
