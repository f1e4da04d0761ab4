/*
 * Opens the customer-service web page in BookWebActivity, passing a page title and a URL built on
 * URL.BaseInterface_XueXi. startTalk opens the plain /kefu page, while goodsConsult adds the
 * product and platform of the item being asked about. Exceptions from building or starting the
 * intent are printed and swallowed, so a failed call just opens nothing.
 */
package com.alrovia.util;

import android.app.Activity;
import android.content.Intent;

import com.alrovia.BookWebActivity;
import com.alrovia.tk.TKDetailActivity;

import org.json.JSONObject;

public class KsTools {
  private static  KsReceiver myReceiver;
  private static String tempUser;
  private static JSONObject errMsg = new JSONObject();
  private static String appKey = "YOUR_APP_KEY";
  private static String compId = "YOUR_COMP_ID";
  private static boolean ksInit = false;

  public static void initKs(Activity context) {
  }

  public static void registerReceiver(Activity activity) {
  }

  public static void bindUser(Activity activity) {
    try {
      String friendid = SharedUtil.getFriendId(activity);
      String username = SharedUtil.getUserName(activity);
      if (SharedUtil.getTourist(activity)) {
        username = "游客 " + SharedUtil.getNickName(activity);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void startTalk(Activity activity) {
    try {
      Intent intent = new Intent(activity, BookWebActivity.class);
      intent.putExtra("title", "联系客服");
      intent.putExtra("url", URL.BaseInterface_XueXi + "/kefu");
      activity.startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void goodsConsult(Activity activity, JSONObject j) {
    try {
      Intent intent = new Intent(activity, BookWebActivity.class);
      intent.putExtra("title", "联系客服");
      // getString throws when the JSON has no "产品ID" key. That lands in the catch, so the page is
      // not opened.
      String productID = j.getString("产品ID");
      String platformId = "1";
      // Platform 3 is sent only from TKDetailActivity and every other caller sends 1. For example,
      // product 42 from any other activity gives /kefu/?productId=42&platNum=1.
      if (activity instanceof TKDetailActivity) {
        platformId = "3";
      }
      intent.putExtra("url", URL.BaseInterface_XueXi + "/kefu/?productId=" + productID + "&platNum=" + platformId);
      activity.startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void goodsTrack(Activity activity, JSONObject j) {
  }

  public static void unregisterReceiver(Activity activity) {
  }
}
