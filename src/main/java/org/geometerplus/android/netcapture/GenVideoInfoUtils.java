/*
 * Makes a thumbnail for a video and passes it to an IGenVideoInfo callback on the caller's thread.
 * getCaptureInfo URL-decodes the path. Addresses starting with http: are used as they are. Other
 * paths are turned into a URL through DataUtil.buildUrl and the reader's data connection, but only
 * when the activity is an FBReader. MediaMetadataRetriever grabs a frame, which is cut to 320x240,
 * wrapped as an "image" Metadata entry and passed to gen. A second route reads the stored micro
 * thumbnail from the MediaStore video table. Both routes clear the shared metadata list first.
 */
package org.geometerplus.android.netcapture;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;

import com.alrovia.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.httpd.DataUtil;

public class GenVideoInfoUtils {
	private String mUri;
	/**
	 * Reused across calls. Each run clears it, and the callback receives this same list object.
	 */
	private List<Metadata> metadata = new ArrayList<Metadata>();
	private Activity activity;
	private IGenVideoInfo iGetVideoInfo;
	public GenVideoInfoUtils(Activity activity, IGenVideoInfo iget) {
		this.activity = activity;
		iGetVideoInfo = iget;
	}

	public void getCaptureInfo(String path, String mime) {
		try {
			// A bad escape makes decode throw IllegalArgumentException. That exception is caught
			// and printed below, so the callback is never reached.
			String uri = URLDecoder.decode(path, "UTF-8");
			// When the path is not http: and the activity is not an FBReader, no thumbnail is made
			// and no callback is made.
			if ( uri.startsWith("http:") ) {
				genFromVideoFrame(uri);
			} else if ( activity instanceof FBReader ) {
				FBReader f = (FBReader) activity;
					String _uri = DataUtil.buildUrl( f.getDataConnection(), mime, uri);
					genFromVideoFrame( _uri );
				
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	private void genFromVideoFrame(String uri) {
		metadata.clear();
		if (uri != null) {
				Bitmap bitmap = createVideoThumbnail(uri,320, 240);

			if (bitmap != null) {
				metadata.add(new Metadata("image", bitmap));
			}

			// When no frame could be read, the callback is skipped, so callers hear nothing on
			// failure.
			if (iGetVideoInfo != null) {
			if (metadata.size() > 0) {
				iGetVideoInfo.gen(metadata);
			}
			}
		}
	}

	private void genFromMediaStore(String uri) {
		metadata.clear();
		if (uri != null) {
			ContentResolver resolver = activity.getContentResolver();
			Bitmap bitmap  = getVideoThumbnail(resolver, uri );
			if (bitmap != null) {
				metadata.add(new Metadata("image", bitmap));
			}
			
			if (iGetVideoInfo != null) {
				if (metadata.size() > 0) {
					iGetVideoInfo.gen(metadata);
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private Bitmap createVideoThumbnail(String filePath, int width, int height) {
	Bitmap bitmap = null;  
	    int kind = MediaStore.Images.Thumbnails.MICRO_KIND;  
	    	MediaMetadataRetriever  retriever = new MediaMetadataRetriever();
	        try {  
	    		// From API 14 the source is set through the overload that takes a header map, here
	    		// an empty one. That overload accepts network URIs. Older versions use the plain
	    		// path overload.
	    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {  
	                retriever.setDataSource(filePath, new HashMap<String, String>());  
	            } else {  
	            	retriever.setDataSource(filePath);  
	            }

				// With no time argument, getFrameAtTime picks a representative frame of the video.
				bitmap = retriever.getFrameAtTime();
		} catch (IllegalArgumentException ex) {
		// Assume this is a corrupt video file
		} catch (RuntimeException ex) {
		Logger.i("BBB::ZLTextVideoElement :: error::",ex.getMessage());
		} finally {
			try {
				// Released whether or not a frame was read, and cleanup failures are ignored.
				retriever.release();
			} catch (Exception ex) {
			// Ignore failures while cleaning up.
			}
		}	  
	
	    if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {  
	        // extractThumbnail scales and centre-crops to exactly 320x240. OPTIONS_RECYCLE_INPUT
	        // recycles the full frame. For example, a 1920x1080 frame scales by 240/1080≈0.222 to
	        // about 427x240, and then the centre 320x240 is kept.
	        bitmap = ThumbnailUtils.extractThumbnail(bitmap,width, height,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);  
	    }  
	    return bitmap;  
	}
	
	public static Bitmap getVideoThumbnail(ContentResolver cr, String filePath) {
	    Bitmap bitmap = null;
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inDither = true;
	    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    
	    // Looks for the video row whose DATA column equals the path exactly. It returns null when
	    // there is no such row, the query returns null, or the id is null.
	    String where = MediaStore.Video.Media.DATA + " = ?";
	    
	    Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
	            new String[] { MediaStore.Video.Media._ID }, where, new String[] { filePath }, null);
	    if (cursor == null) {
	        return null;
	    }
	    if (cursor.getCount() == 0) {
	        cursor.close();
	        return null;
	    }
	    cursor.moveToFirst();
	    
	    String videoId = cursor
	            .getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
	    
	    if (videoId == null) {
	        cursor.close();
	        return null;
	    }
	    cursor.close();
	    
	    // The id is parsed to a long for getThumbnail, which decodes the micro thumbnail with the
	    // dithered ARGB_8888 options set above.
	    long videoIdLong = Long.parseLong(videoId);
	    
	    bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, videoIdLong,
	    MediaStore.Video.Thumbnails.MICRO_KIND, options);
	            
	    return bitmap;
	}
}
