/*
 * Holds an ordered list of Highlight objects addressed by position; the list is a raw ArrayList,
 * so each read casts back to Highlight.
 */
package android.support.xhtml;

import java.util.ArrayList;

public class Highlights
{
  ArrayList highlights = new ArrayList();

  public void addHighlight(Highlight highlight)
  {
    this.highlights.add(highlight);
  }

  /**
   * There is no bounds check, so an index outside 0..getSize()-1 makes ArrayList throw
   * IndexOutOfBoundsException.
   */
  public Highlight getHighlight(int index)
  {
    return (Highlight)this.highlights.get(index);
  }

  public int getSize() {
    return this.highlights.size();
  }

  public void removeAll() {
    this.highlights.clear();
  }

  /**
   * Later entries shift down by one, and a bad index throws as in getHighlight.
   */
  public void removeHighlight(int index) {
    this.highlights.remove(index);
  }
}
