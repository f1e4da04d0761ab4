package android.support.xhtml;

/**
 * Told when the control starts loading a chapter and when the chapter is shown.
 */
public interface StateListener
{
  int STATE_LOADING = 0;
  int STATE_READY = 1;

  void onStateChanged(int state);
}
