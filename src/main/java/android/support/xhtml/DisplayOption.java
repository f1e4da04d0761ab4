package android.support.xhtml;

/**
 * One &lt;option name="..."&gt;value&lt;/option&gt; of a display-options platform.
 */
public class DisplayOption
{
  public String name = new String();
  public String value = new String();
}
