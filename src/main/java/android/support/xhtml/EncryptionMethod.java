package android.support.xhtml;

/**
 * The Algorithm attribute of an &lt;EncryptionMethod&gt;.
 */
public class EncryptionMethod
{
  public String algorithm = new String();
}
