/*
 * Runs a blocking HttpRequester call on a new background thread and hands the result to a
 * caller-supplied listener, so the caller's thread is never held up by the network.
 */
package com.unicom.wounipaysms.net;

import java.io.InputStream;

public class AsyncRequest {
	private static String TAG = "AsyncMultimode";

	/**
	 * Both callbacks are invoked on the worker thread that made the request, not on the thread
	 * that called requestAsync.
	 */
	public static interface ResponseListener {
		public void onComplete(InputStream result);
		public void onError(Exception e);
	}
	private HttpRequester httpNet;
	
	public AsyncRequest(HttpRequester httpNet) {
		this.httpNet = httpNet;
	}

	public void requestAsync(final String url, final String method, final RequestParams params,
			final ResponseListener listener) {

		new Thread() {
			
			@Override
            public void run() {
            	
                try {
                	InputStream io = httpNet.sendRequest(url, params, method);
                    // sendRequest returns null on any failure or non-200 status instead of
                    // throwing, so onComplete may receive null and onError is reached only by
                    // errors thrown outside it.
                    listener.onComplete(io);
                } catch (NullPointerException e) {
                    listener.onError(e);
                } catch (Exception e) {
                    listener.onError(e);
                }
            }

		}.start();
	}
}
