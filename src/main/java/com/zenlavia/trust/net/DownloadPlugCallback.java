/*
 * Handles the server reply to a plugin download-info request. A SUCCESS reply is parsed into a
 * PlugDownloadInfo, saved as download state through the command, and then posted to the listener's
 * onSuccess on mHandler. Other return codes go to onFailed with detail and code, and transport
 * failures go to onFailure.
 */
package com.zenlavia.trust.net;

import android.util.Log;

import com.zenlavia.trust.data.PlugDownloadInfo;
import com.zenlavia.trust.data.PlugInfo;
import com.zenlavia.trust.net.listeners.OnDownloadPlugListener;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.synebex.plugin.JsonParser;
import org.synebex.plugin.Response;
import org.synebex.plugin.ResponseHandler;

class DownloadPlugCallback extends ResponseHandler{
    
    final DownloadPlugCmd cmd;
    
    final OnDownloadPlugListener listener;
    
    final PlugInfo plugInfo;
    
    DownloadPlugCallback(DownloadPlugCmd _cmd,OnDownloadPlugListener _listener , PlugInfo _plif){
        cmd = _cmd;
        listener = _listener;
        plugInfo = _plif;
    }

    @SuppressWarnings("unused")
    @Override
    public void onSuccess(int errorCode, Response response, String errorMsg) {
        try {

            // A null response is reported as a failure instead of being parsed.
            if(response == null){
                cmd.mHandler.post(new Runnable() {
                    public void run() {
                        listener.onFailure("response is null");
                    }

                });
                return;
            }
            
            JsonParser<DownloadPlugCmd.ResponseStructure> parser = new JsonParser<DownloadPlugCmd.ResponseStructure>();
            DownloadPlugCmd.ResponseStructure rs = parser.fromJson(response.getResult(), DownloadPlugCmd.ResponseStructure.class);
            // 获取下载信息成功
            if ("SUCCESS".equals(rs.getReturn_code())) {

                final PlugDownloadInfo downloadInfo = rs.getReturn_msg();
                
                // Logs the diff algorithm when a diff exists; this has no effect on the flow.
                if (downloadInfo.getDiff() != null) {
                    Log.e("test", downloadInfo.getDiff().getAlgorithm()+"ddd");
                }
                
                // State is saved on the calling thread before the listener is posted, so it
                // already exists when onSuccess(downloadInfo) runs.
                cmd.addDownloadState(downloadInfo, plugInfo);

                cmd.mHandler.post(new Runnable() {
                    public void run() {
                        listener.onSuccess(downloadInfo);
                    }
                });
                return;
            }

            final DownloadPlugCmd.ResponseStructure _rs = rs;
            cmd.mHandler.post(new Runnable() {
                public void run() {
                    listener.onFailed(_rs.getErr_detail(), _rs.getReturn_code());
                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
            StringWriter reason = new StringWriter();
            e.printStackTrace(new PrintWriter(reason));
            // Here the stack trace goes to the listener on the current thread, not through
            // mHandler. A SUCCESS reply without return_msg ends here through the
            // NullPointerException from getDiff.
            listener.onFailure(reason.toString());
        }
    }

    @Override
    public void onFailure(int errorCode, Response response, String errorMsg) {
        final String _errorMsg  = errorMsg;
        cmd.mHandler.post(new Runnable() {

            @Override
            public void run() {
                listener.onFailure(_errorMsg);
            }
        });
    }
    
    

}
