package android.support.xhtml;

/**
 * Run by Setting.prepare() on the caller's looper: chooses the ports the reader uses, so later
 * controls find them taken already.
 */
class PrepareRunnable implements Runnable
{
  @Override
  public void run()
  {
    Setting.getPort0();
    Setting.getPort1();
  }
}
