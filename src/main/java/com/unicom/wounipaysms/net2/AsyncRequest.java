/*
 * Runs one BaseRequest on a new background thread and reports the outcome through RequestCallback.
 * execute sends the request with HttpClient2, reads the whole response into a UTF-8 string with
 * readStream and passes that string to onSuccess. Any exception goes to onFailure. Both callbacks
 * run on the worker thread, not the main thread.
 */
package com.unicom.wounipaysms.net2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AsyncRequest {
    private static String TAG = "AsyncMultimode";
    private HttpClient2 httpClient;
    private RequestCallback callback;
    private BaseRequest request;

    /** 请求回调 */
    public interface RequestCallback {
        <T> void onSuccess(T result, BaseRequest req);

        void onFailure(Exception exception);
    }

    public AsyncRequest(BaseRequest req, RequestCallback callback) {
        httpClient = new HttpClient2();
        this.request = req;
        this.callback = callback;
    }

    public void execute() {
        Thread workThread = new Thread() {
            @Override
            public void run() {
                try {
                    // request.getUrl() is evaluated before send reads the parameters, so a
                    // subclass that adds parameters inside getUrl has them in place in time.
                    InputStream stream = httpClient.send(request.getUrl(), request,
                                                         request.getMethod());
                    callback.onSuccess(readStream(stream), request);
                } catch (NullPointerException e) {
                    callback.onFailure(e);
                } catch (Exception e) {
                    callback.onFailure(e);
                }
            }
        };
        workThread.start();
    }

    public String readStream(InputStream inputStream) {
        String result = "";
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, len);
            }
            byte[] data = baos.toByteArray();

            // An empty body gives "", as does an IOException while reading.
            if (data.length > 0) {
                result = new String(data, "UTF-8");
            }

            inputStream.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
