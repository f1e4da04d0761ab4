/*
 * Callbacks following a text selection as it starts, changes and ends, each passing the Highlight
 * and its start and end rectangles, plus a no-argument call when the selection is cancelled.
 */
package android.support.xhtml;

import android.graphics.Rect;

public abstract interface SelectionListener
{
  public abstract void selectionStarted(Highlight highlight, Rect startRect, Rect endRect);

  public abstract void selectionChanged(Highlight highlight, Rect startRect, Rect endRect);

  public abstract void selectionEnded(Highlight highlight, Rect startRect, Rect endRect);

  public abstract void selectionCancelled();
}
