/*
 * Callback that supplies script text and style text for a chapter index.
 */
package android.support.xhtml;

public abstract interface ScriptListener
{
  public abstract String getScriptForChapter(int chapterIndex);

  public abstract String getStyleForChapter(int chapterIndex);
}
