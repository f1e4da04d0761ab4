/*
 * Static helpers for debug logging and for picking local port numbers. Logging uses Log.w under
 * getTag's tag and is gated by isDebug, which returns true, so every debug and dump call logs.
 * Ports come from getRandomPort. getPort0 and getPort1 cache theirs in static fields until
 * resetPorts sets them back to -1, which stands for "not yet chosen".
 */
package android.support.xhtml;

import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.View;

public class Setting
{

static int firstPort = -1;
static int secondPort = -1;
static int thirdPort = -1;

  public static void debug(String text)
  {
    if (isDebug())
      Log.w(getTag(), text);
  }

  public static void dump(String text)
  {
    if (isDebug())
      Log.w(getTag(), text);
  }

  public static void dumpRect(Rect rect)
  {
    if (isDebug())
      Log.w(getTag(), "Rect left:" + rect.left + " top:" + rect.top + " right:" + rect.right + " bottom:" + rect.bottom);
  }

  public static void dumpRect(Rect rect, String message)
  {
    if (isDebug())
      Log.w(getTag(), message + " left:" + rect.left + " top:" + rect.top + " right:" + rect.right + " bottom:" + rect.bottom);
  }

  public static void dumpView(View view)
  {
    if (isDebug())
      Log.w(getTag(), "View left:" + view.getLeft() + " top:" + view.getTop() + " right:" + view.getRight() + " bottom:" + view.getBottom() + " width:" + view.getWidth() + " height:" + view.getHeight());
  }

  public static void dumpView(View view, String message)
  {
    if (isDebug())
      Log.w(getTag(), message + " left:" + view.getLeft() + " top:" + view.getTop() + " right:" + view.getRight() + " bottom:" + view.getBottom() + " width:" + view.getWidth() + " height:" + view.getHeight());
  }

  public static int getPort0()
  {
    if (firstPort == -1)
      firstPort = getRandomPort();
      
    return firstPort;
  }

  public static int getPort1()
  {
    // This avoids firstPort only if getPort0 already ran; if getPort1 is called first, firstPort
    // is still -1, so no port can clash with it and a later getPort0 may draw the same value.
    if (secondPort == -1)
      while (firstPort == (secondPort = getRandomPort()));
    
    return secondPort;
  }

  public static int getPort2()
  {
    while ((firstPort == (thirdPort = getRandomPort())) || (secondPort == thirdPort));

    return thirdPort;
  }

  public static int getRandomPort()
  /* This method randomly returns ports between 49152 and 65531.
   */
  {
    // Math.random() stays below 1, so the offset runs 0..16379; for example, 0.5 gives 8190 and
    // port 57342. Each drawn port is logged whatever isDebug says.
    int randomPort = 49152 + (int)(Math.random() * 16380d);
    Log.w("EPub", "randomPort " + randomPort);

    return randomPort;
  }

  public static String getTag()
  {
    return "EPub";
  }

  public static String getVersion()
  {
    return "5.3.0";
  }

  public static boolean isDebug()
  {

    return true;
  }

  public static void prepare()
  {
    // Handler() binds to the calling thread's Looper, so prepare must run on a thread that has
    // one, and PrepareRunnable then runs later on that thread.
    new Handler().post(new PrepareRunnable());
  }

  public static void resetPorts()
  {
    firstPort = -1;
    secondPort = -1;
    thirdPort = -1;
  }

}
