package android.support.xhtml;

/**
 * A &lt;RetrievalMethod URI="..." Type="..."&gt; of a KeyInfo.
 */
public class RetrievalMethod
{
  public String uri = new String();
  public String type = new String();
}
