/*
 * Plain record of an item's href, identifier, media type, overlay identifier and properties;
 * string fields start empty, not null.
 */
package android.support.xhtml;

public class Item
{
  public String href = new String();
  public String identifier = new String();
  public String mediaType = new String();
  public String mediaOverlayIdentifier = new String();
  public String properties = new String();
  public boolean hasMediaOverlay = false;
}
