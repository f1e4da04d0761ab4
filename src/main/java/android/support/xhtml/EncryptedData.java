package android.support.xhtml;

/**
 * One &lt;EncryptedData&gt; entry: how a file of the book is encrypted and where it is.
 */
public class EncryptedData
{
  public String id = new String();
  public EncryptionMethod encryptionMethod;
  public KeyInfo keyInfo;
  public CipherData cipherData;
}
