/*
 * Callback that receives generated video thumbnails, either as metadata or as a bitmap, or a
 * no-network notice.
 */
package org.geometerplus.android.netcapture;

import android.graphics.Bitmap;

import java.util.List;

public interface IGenVideoInfo {
	public void gen(List<Metadata> metadata);

	public void gen(Bitmap bitmap);
	
	public void noNetwork();
}
