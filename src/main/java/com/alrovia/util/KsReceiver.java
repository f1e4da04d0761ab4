/*
 * Handles a broadcast that carries a list of string maps under the "data" extra: it logs every
 * entry, then plays the device's default notification sound through the application context. Any
 * exception, such as a missing or differently typed extra, is printed and stops the handling
 * before the sound plays.
 */
package com.alrovia.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.alrovia.SCApplication;

import java.util.List;
import java.util.Map;

public class KsReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {         
    try {  
      StringBuilder value = new StringBuilder();
      List<Map<String, String>> extras = (List<Map<String, String>>) intent.getSerializableExtra("data");
      for(Map<String,String> item:extras){
        String addTime = item.get("addTime");
        String content = item.get("content");
        // Each entry adds "addTime 内容:content " with a trailing space. A missing key shows up as
        // the text null.
        value.append(addTime+" 内容:"+content+" ");
      }
        Logger.d("","[KsReceiver] 接收到推送下来的自定义消息: " + value);
        
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);  
        Ringtone r = RingtoneManager.getRingtone(SCApplication.appcontext, notification);  
        r.play();
      } catch (Exception e) {
        e.printStackTrace();
      }
  }
}
