/*
 * Callback contract for highlights: implementers answer taps on a highlight or its note icon, draw
 * highlight rectangles and the caret, supply a chapter's stored highlights and the note icon's
 * rectangle and bitmap, and hear of inserts, updates and deletes.
 */
package android.support.xhtml;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public interface HighlightListener
{
  void onHighlightHit(Highlight highlight, int x, int y, Rect lastScreenRect, Rect lastContentRect);
  void onNoteIconHit(Highlight highlight);
  void onDrawHighlightRect(Canvas canvas, Highlight highlight, Rect rect);
  void onDrawCaret(Canvas canvas, Caret caret);
  Highlights getHighlightsForChapter(int chapterIndex);
  Rect getNoteIconRect(int x, int y);
  Bitmap getNoteIconBitmapForColor(int color, int orientation);
  void onHighlightInserted(Highlight highlight);
  void onHighlightUpdated(Highlight highlight);
  void onHighlightDeleted(Highlight highlight);

}
