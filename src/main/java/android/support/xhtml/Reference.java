/*
 * Plain record of a reference's href, type and title, each starting as an empty string.
 */
package android.support.xhtml;

public class Reference
{
  public String href = new String();
  public String type = new String();
  public String title = new String();
}
