/*
 * Parses a version-check reply and reports it to an OnCheckVersionListener. Every listener call is
 * posted to the command's mHandler, so listener methods run on that handler's thread. A parsed
 * reply means updates found, no updates, or a server failure with or without detail. Parse errors
 * and transport failures go to onFailure as text.
 */
package com.zenlavia.trust.net;

import com.zenlavia.trust.data.PlugInfo;
import com.zenlavia.trust.net.listeners.OnCheckVersionListener;

import java.util.List;

import org.synebex.plugin.JsonParser;
import org.synebex.plugin.Response;
import org.synebex.plugin.ResponseHandler;

/**
 * 查询更新时给定的回调
 * 
 */
class CheckVersionCallback extends ResponseHandler {

    final CheckVersionCmd cmd;

    final OnCheckVersionListener listener;

    CheckVersionCallback(CheckVersionCmd cmd, OnCheckVersionListener _listener) {
        this.cmd = cmd;
        this.listener = _listener;
    }

    @SuppressWarnings("unused")
    @Override
    public void onSuccess(int errorCode, Response response, String errorMsg) {

        try {

            JsonParser<CheckVersionCmd.ResponseStructure> parser = new JsonParser<CheckVersionCmd.ResponseStructure>();
            // If the reply is SUCCESS but return_msg is missing, the condition below throws a
            // NullPointerException, which the catch reports through onFailure.
            CheckVersionCmd.ResponseStructure rs = parser.fromJson(response.getResult(), CheckVersionCmd.ResponseStructure.class);
            // 检查更新成功
            if ("SUCCESS".equals(rs.getReturn_code()) && rs.getReturn_msg().records_number > 0) {

                final List<PlugInfo> list = rs.getReturn_msg().getList();
                cmd.mHandler.post(new Runnable() {
                    public void run() {
                        listener.onSuccess(list);
                    }
                });
                return;
            }

            // Zero records are reported as onSuccess(null) whatever the return code; for example,
            // a non-SUCCESS code with records_number 0 still reaches this branch.
            if (rs.getReturn_msg() != null && rs.getReturn_msg().getRecords_number() == 0) {
                cmd.mHandler.post(new Runnable() {
                    public void run() {
                        listener.onSuccess(null);
                    }
                });
                return;
            }

            final CheckVersionCmd.ResponseStructure _rs = rs;
            // A failure with no detail passes null as the first argument; the return code is
            // passed in both failure branches.
            if (rs.getErr_detail() == null) {
                cmd.mHandler.post(new Runnable() {
                    public void run() {
                        listener.onFailed(null, _rs.getReturn_code());
                    }
                });
                return;
            }

            cmd.mHandler.post(new Runnable() {
                public void run() {
                    listener.onFailed(_rs.getErr_detail(), _rs.getReturn_code());
                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
            // Only the exception's toString reaches the listener; the stack trace is printed.
            final String _errorMsg = e.toString();
            cmd.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(_errorMsg);
                }
            });
        }
    }

    @Override
    public void onFailure(int errorCode, Response response, String errorMsg) {
        final String _errorMsg = errorMsg;
        cmd.mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(_errorMsg);
            }

        });
    }

}
