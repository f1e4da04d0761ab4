/*
 * Action run with a single audio region: it builds a local-server URL for the region's MP3 source
 * and queues playback on the shared thread pool. Calls with any other parameter shape do nothing.
 */
package org.geometerplus.android.fbreader;

import com.alrovia.util.AudioPlayer;
import com.alrovia.util.Logger;

import org.geometerplus.android.fbreader.httpd.DataUtil;
import org.geometerplus.android.util.UIUtil;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.util.MimeType;
import org.geometerplus.zlibrary.text.view.ZLTextAudioElement;
import org.geometerplus.zlibrary.text.view.ZLTextAudioRegionSoul;

class OpenAudioAction extends FBAndroidAction {
	OpenAudioAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	@Override protected void run(Object... params) {
		if(params.length == 1 && params[0] instanceof ZLTextAudioRegionSoul)
		{
			
			ZLTextAudioElement element = ((ZLTextAudioRegionSoul) params[0]).AudioElement;
		
			boolean playerNotFound = false;
			// Only the MP3 source is used; when it is missing, nothing happens.
			String path = element.Sources.get(MimeType.AUDIO_MP3.toString());
			if(path != null)
			{
				final String url = DataUtil.buildUrl(BaseActivity.DataConnection,MimeType.AUDIO_MP3.toString(), FBReaderApplication.localWww(path));
				if(url == null)
					return;
				playerNotFound = true;
				try
				{
					Logger.i("BBB::OpenAudioAction :: ", url);
					// Returns right after queueing, so failures inside start() happen on a worker
					// thread and are not reported here.
					FBReaderApplication.fixedThreadPool.execute(new Runnable() {
						@Override public void run() {
							AudioPlayer.Instance(ZLApplication.Instance().getContext()).start(url);
						}
					});
					return;
				}
				 catch(Exception e) {
				}
				// The error message shows only if handing the task to the pool throws.
				if(playerNotFound)
					UIUtil.showErrorMessage(BaseActivity, "启动音频播放失败");
			}
		}
	}
}
