/*
 * Handles the reply to a device UUID request. A failed call passes its message to the listener. On
 * success the JSON result is parsed, and when the return code is "SUCCESS" with a return_msg
 * present, the apuuid is written to both the internal and external UuidStore paths before the
 * listener gets it; a write IOException reaches the listener with its stack trace. Any other reply
 * reports err_detail, or "unknown error" when that is null.
 */
package com.zenlavia.libuuid.net;

import android.content.Context;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.synebex.plugin.FileUtil2;
import org.synebex.plugin.JsonParser;
import org.synebex.plugin.NetResponse;
import org.synebex.plugin.ResponseCallback;
import org.synebex.plugin.UuidStore;

class GetUUIDCmd$1 extends ResponseCallback {
  final GetUUIDCmd cmd;
  final OnGetUUIDListener listener;
  final Context context;

  GetUUIDCmd$1(GetUUIDCmd cmd, OnGetUUIDListener listener, Context context) {
    this.cmd = cmd;
    this.listener = listener;
    this.context = context;
  }

  @Override
  public void onFailure(int code, NetResponse response, String message) {
    this.listener.onFailure(message);
  }

  @Override
  public void onSuccess(int code, NetResponse response, String message) {
    GetUUIDCmd$ResponseStructure structure = (GetUUIDCmd$ResponseStructure)new JsonParser().fromJson(response.getResult(), GetUUIDCmd$ResponseStructure.class);
    if ("SUCCESS".equals(structure.getReturn_code()) && (structure.getReturn_msg() != null)) {
      String apuuid = structure.getReturn_msg().getApuuid();
      // Writes when apuuid is non-null or when no listener is set, so the else branch runs only
      // with a listener.
      if ((apuuid != null) || (this.listener == null)) {
        try {
          FileUtil2.writeFile(this.context, UuidStore.INTERNAL_UUID_PATCH, apuuid);
          FileUtil2.writeFile(this.context, UuidStore.EXTERNAL_UUID_PATCH, apuuid);
          if (this.listener != null)
            this.listener.onSuccess(apuuid);
        }
        catch (IOException e) {
          e.printStackTrace();
          // The stack trace is rendered into a string so the listener receives the full failure
          // text.
          StringWriter writer = new StringWriter();
          e.printStackTrace(new PrintWriter(writer));
          if (this.listener != null)
            this.listener.onFailure("write file fail:" + writer.toString());
        }
      }
      else {
        this.listener.onFailure("uuid is null");
      }
    }
    else if (structure.getErr_detail() != null) {
      this.listener.onFailure(structure.getErr_detail());
    }
    else {
      this.listener.onFailure("unknown error");
    }
  }
}
