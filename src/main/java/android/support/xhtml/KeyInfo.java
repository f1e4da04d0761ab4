package android.support.xhtml;

/**
 * A &lt;KeyInfo&gt;: the key's name, resource and how to retrieve it.
 */
public class KeyInfo
{
  public String resource = new String();
  public String keyName = new String();
  public RetrievalMethod retrievalMethod;
}
