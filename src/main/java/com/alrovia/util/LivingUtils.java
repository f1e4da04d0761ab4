/*
 * Polls the live-course status for one product and platform, and opens LivingActivity with the
 * latest result. Either constructor starts a Timer that calls getLiveInfo after 5 s and then every
 * 60 s. Each call fetches on a new thread and posts the JSON to mHandler, which parses it into
 * livingCourceResult and informs the ILivingNotify listener. callLiving reads that cached result,
 * so what it shows depends on a fetch having finished. The owner must call onDestroy to stop the
 * timer.
 */
package com.alrovia.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alrovia.LivingActivity;

import java.util.Timer;
import java.util.TimerTask;

public class LivingUtils {
  public static final int UPDATE_GETLIVEINFO=102;
  public static final int UPDATE_CLOSELIVEINFO=103;
  private Timer timer ;
  private boolean display1st = true;
  public boolean displayprompt = false;
  private String product_id;//课程id
  private String platform_id;
  private LivingResult livingCourceResult = null;
  private ILivingNotify iLivingNotify = null;
  private Activity context;
  
 
  public void setiLivingNotify(ILivingNotify iLivingNotify) {
    this.iLivingNotify = iLivingNotify;
  }

  public LivingUtils(Activity activity){
    this.context = activity;
    // mHandler is a field initializer, so it already exists before the first timer tick can use
    // it.
    onResume();
  }
  
  public LivingUtils(Activity activity,String product_id,String platform_id){
    this.context = activity;
    this.product_id = product_id;
    this.platform_id = platform_id;
    onResume();
  }

  public boolean callLiving(String product_id , String platform_id) {
    this.product_id = product_id;
    this.platform_id = platform_id;
    // -2 means no result has arrived yet, so the user is told and an immediate fetch starts
    // instead of opening the page. Any other status opens LivingActivity with the cached result.
    switch (getLivingStatus()) {
      case 1:
        OpenLiving();
        break;
      case -2:
        DialogUtil.showToast(context,"暂时无法获取直播信息,后台检测中.");
        getLiveInfo();
        break;
      default:
          OpenLiving();
        break;
    }
    return false;
  }

  public boolean callLiving() {
    switch (getLivingStatus()) {
      case 1:
        OpenLiving();
        break;
      case -2:
        DialogUtil.showToast(context,"暂时无法获取直播信息,后台检测中.");
        getLiveInfo();
        break;
      default:
          OpenLiving();
        break;
    }
    return false;
  }

  public void onDestroy() {
    if (timer != null)
      timer.cancel();
    timer = null;
    if (mHandler != null)
      mHandler.removeMessages(UPDATE_CLOSELIVEINFO);
    // A fetch still in flight after this finds mHandler null. The exception is swallowed in its
    // thread, so that late result is dropped.
    mHandler = null;
  }
  
  public void OpenLiving(){
    Intent intent = new Intent(context, LivingActivity.class);
    intent.putExtra("living_status", livingCourceResult);
    intent.putExtra("LEFT_TITLE", "返回");
    context.startActivity(intent);
  }
 
  private void onResume() {
    if (timer != null)
      timer.cancel();
    timer = new Timer();
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        getLiveInfo();
      }
    } , 5000 , 60*1000);
  }
  
  //获取直播课信息
  private void getLiveInfo() {
    String BookId = product_id==null ? "00000" :product_id;
    String PlatNum = platform_id==null ? "1" :platform_id;

    // The token is the MD5 of "BookId_PlatNum", so product 123 on platform 1 hashes "123_1". With
    // no ids set, the defaults give "00000_1".
    final String Token = MD5Util.md5To32(BookId+"_"+PlatNum);
    final String userid = SharedUtil.getFriendId(context);
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          String touchCenter = NetUtil.getLiveCourse(context,BookId,PlatNum,userid,Token);
          Message msg = mHandler.obtainMessage(UPDATE_GETLIVEINFO);
          msg.obj = touchCenter;
          mHandler.sendMessage(msg);
        } catch (Exception e) {
        }
      }
    }).start();
  }

  /**
   * Built with no Looper argument, the handler binds to the thread that creates this object.
   * Results are therefore applied there rather than on the fetch thread.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case UPDATE_GETLIVEINFO:
          String json = (String) msg.obj;
          if (json != null) {
            livingCourceResult = ParserJson.getLiveCourse(json);
            // The listener hears a successful result only once per instance; later polls just
            // refresh livingCourceResult. A null response, handled below, is reported every time.
            if(iLivingNotify!=null && display1st){
              display1st = false;
              iLivingNotify.statusChanged(livingCourceResult);
              // Status 2 ends the live, so the listener is told to close 10 s later through
              // UPDATE_CLOSELIVEINFO.
              if(livingCourceResult.Status==2 && timer != null){
                timer.schedule(new TimerTask() {
                  @Override
                  public void run() {
                    Message msg = obtainMessage(UPDATE_CLOSELIVEINFO);
                    sendMessage(msg);
                  }
                } , 10000);
              }
            }
          } else {
            livingCourceResult = null;
            if(iLivingNotify!=null){
              iLivingNotify.statusChanged(livingCourceResult);
            }
          }
          break;
          case UPDATE_CLOSELIVEINFO:
            iLivingNotify.statusClose();
            break;
      }
    }
  };

  public int getLivingStatus() {
    return livingCourceResult == null ? -2 : livingCourceResult.Status;
  }

  public interface ILivingNotify{
   void statusChanged( LivingResult livingCourceResult );
   void statusClose();
  }
}
