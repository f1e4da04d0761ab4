package android.support.xhtml;

import java.util.ArrayList;

/**
 * The platforms of META-INF/com.apple.ibooks.display-options.xml.
 */
public class DisplayOptions
{
  public ArrayList<Platform> platforms = new ArrayList<Platform>();
}
