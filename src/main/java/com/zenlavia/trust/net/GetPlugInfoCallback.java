package com.zenlavia.trust.net;

import android.util.Log;

import com.zenlavia.trust.data.PlugInfo;
import com.zenlavia.trust.net.listeners.OnGetPlugInfoListener;

import java.util.ArrayList;
import java.util.List;

import org.synebex.plugin.HttpCallback;
import org.synebex.plugin.HttpResponse;
import org.synebex.plugin.JsonParser;

/**
 * Turns the raw HTTP result into plugin-info callbacks, always delivered through cmd.mHandler so
 * the listener runs on that handler's thread.
 */
class GetPlugInfoCallback extends HttpCallback {
	final GetPlugInfoCmd cmd;
	final OnGetPlugInfoListener listener;

	GetPlugInfoCallback(GetPlugInfoCmd cpi,
			OnGetPlugInfoListener onGetPlugInfoListener) {
		cmd = cpi;
		listener = onGetPlugInfoListener;
	}

	@Override
	public void onFailure(int httpStatusCode, HttpResponse response,
			final String msg) {
		cmd.mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// The HTTP status is not passed on; transport failures always report -1 for both
				// codes.
				listener.onFailure(-1, -1, msg);
			}
		});
		Log.d("getpluginfoerror", msg);
	}

	@Override
	public void onSuccess(int httpStatusCode, HttpResponse response, String msg) {
		Log.d("getpluginfosuc", response.getResult());

		GetPlugInfoCmd.ResponseStructure responseStructure;
		try {
			responseStructure = new JsonParser<GetPlugInfoCmd.ResponseStructure>()
					.parse(response.getResult(),
							GetPlugInfoCmd.ResponseStructure.class);
			if ("SUCCESS"
					.equals(responseStructure.getReturn_code())
					&& responseStructure.getReturn_msg().getRecords_number() > 0) {
				final List<PlugInfo> plugInfos = responseStructure
						.getReturn_msg().getList();
				cmd.mHandler.post(new Runnable() {

					@Override
					public void run() {
						listener.onSuccess(plugInfos);
					}
				});
				
			} else {
				// A reply with zero records counts as success with an empty list, whatever the
				// return code.
				if (responseStructure.getReturn_msg() != null
						&& responseStructure.getReturn_msg()
								.getRecords_number() == 0) {
					cmd.mHandler.post(new Runnable() {

						@Override
						public void run() {
							listener.onSuccess(new ArrayList<PlugInfo>());
						}
					});
				} else {

					if (responseStructure.getErr_detail() == null) {
						cmd.mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								listener.onFailure(-1, -1, "获取插件信息失败");
							}
						});
					}else{

						// The anonymous Runnable needs a final reference to the parsed response.
						final GetPlugInfoCmd.ResponseStructure rss=responseStructure;
						cmd.mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								// The same error code fills both code arguments.
								listener.onFailure(rss.getErrorCode(), rss.getErrorCode(), rss.getErr_detail().getErr_msg());
								
							}
						});
					}
				}
			}
		} catch (Throwable e) {

			// A parse error or any other exception ends here and is reported as a failure.
			e.printStackTrace();
			cmd.mHandler.post(new Runnable() {

				@Override
				public void run() {
					listener.onFailure(-1, -1, "获取插件信息失败");
				}
			});

		}
	}
}
