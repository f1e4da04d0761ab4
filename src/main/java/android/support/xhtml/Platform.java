package android.support.xhtml;

import java.util.ArrayList;

/**
 * One &lt;platform name="..."&gt; of the display options with its options.
 */
public class Platform
{
  public String name = new String();
  public ArrayList<DisplayOption> options = new ArrayList<DisplayOption>();
}
