/*
 * Turns the server reply to an extension-parameter request into OnGetExtParaListener calls, each
 * posted through the command's mHandler. A SUCCESS reply yields the parameter map, and other codes
 * yield onFailed with detail and code. Parse errors and transport failures yield onFailure with
 * text.
 */
package com.zenlavia.trust.net;

import com.zenlavia.trust.net.listeners.OnGetExtParaListener;

import java.util.Map;

import org.synebex.plugin.JsonParser;
import org.synebex.plugin.Response;
import org.synebex.plugin.ResponseHandler;

/**
 * 获取扩展参数时给定的回调
 * 
 */
class GetExtParaCallback extends ResponseHandler {

    final GetExtParaCmd cmd;

    final OnGetExtParaListener listener;

    GetExtParaCallback(GetExtParaCmd _cmd, OnGetExtParaListener _listener) {
        cmd = _cmd;
        listener = _listener;
    }

    @SuppressWarnings("unused")
    @Override
    public void onSuccess(int errorCode, Response response, String errorMsg) {

        try {

            JsonParser<GetExtParaCmd.ResponseStructure> parser = new JsonParser<GetExtParaCmd.ResponseStructure>();
            GetExtParaCmd.ResponseStructure rs = parser.fromJson(response.getResult(), GetExtParaCmd.ResponseStructure.class);
            // 获取扩展参数成功
            if ("SUCCESS".equals(rs.getReturn_code())) {

                // A missing return_msg or para map throws here, and the catch reports it as
                // onFailure.
                final Map<String, String> map = rs.getReturn_msg().getPara();
                // An empty map is delivered as null, so listeners see null, not an empty map, when
                // there are no parameters.
                if (map.size() > 0) {
                    cmd.mHandler.post(new Runnable() {
                        public void run() {
                            listener.onSuccess(map);
                        }

                    });
                } else {
                    cmd.mHandler.post(new Runnable() {
                        public void run() {
                            listener.onSuccess(null);
                        }

                    });
                }
            } else {
                final GetExtParaCmd.ResponseStructure _rs = rs;
                cmd.mHandler.post(new Runnable() {
                    public void run() {
                        listener.onFailed(_rs.getErr_detail(), _rs.getReturn_code());
                    }

                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Only the exception's toString reaches the listener; the stack trace is printed.
            final String _excMsg = e.toString();
            cmd.mHandler.post(new Runnable() {
                public void run() {
                    listener.onFailure(_excMsg);
                }

            });
        }
    }

    @Override
    public void onFailure(int errorCode, Response response, String errorMsg) {
        // Transport failures pass the handler's message through unchanged.
        final String _errorMsg = errorMsg;
        cmd.mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(_errorMsg);
            }

        });
    }
}
