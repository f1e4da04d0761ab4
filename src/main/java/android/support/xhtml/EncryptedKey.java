package android.support.xhtml;

/**
 * One &lt;EncryptedKey&gt; entry of encryption.xml.
 */
public class EncryptedKey
{
  public String id = new String();
  public EncryptionMethod encryptionMethod;
  public KeyInfo keyInfo;
  public CipherData cipherData;
}
