/*
 * Plain record of one navigation entry: order, depth, index, text, source path with and without
 * its hash location, and chapter index; strings start empty.
 */
package android.support.xhtml;

public class NavPoint
{
  public int playOrder;
  public int depth;
  public int index;
  public String identifier = new String();
  public String text = new String();
  public String sourcePath = new String();
  public String sourcePathWithHashLocation = new String();
  public String hashLocation = new String();
  public int chapterIndex;
}
