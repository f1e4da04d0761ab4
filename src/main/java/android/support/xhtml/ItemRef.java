/*
 * Plain record of a referenced entry's ids, paths, overlay path and title; string fields start
 * empty, not null, and hasMediaOverlay starts false.
 */
package android.support.xhtml;

public class ItemRef
{
  public String idRef = new String();
  public String linear = new String();
  public String fullPath = new String();
  public String href = new String();
  public String mediaOverlayPath = new String();
  public boolean hasMediaOverlay = false;
  public String title = new String();
}
