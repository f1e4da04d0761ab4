/*
 * Callbacks reporting when each Parallel starts and ends, and when the parallels have ended.
 */
package android.support.xhtml;

public abstract interface MediaOverlayListener
{
  public abstract void onParallelStarted(Parallel parallel);

  public abstract void onParallelEnded(Parallel parallel);

  public abstract void onParallelsEnded();
}
