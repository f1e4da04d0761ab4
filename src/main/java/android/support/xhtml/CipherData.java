package android.support.xhtml;

/**
 * A &lt;CipherData&gt;: the reference (URI) of the encrypted file or the cipher value itself.
 */
public class CipherData
{
  public String reference = new String();
  public String value = new String();
}
