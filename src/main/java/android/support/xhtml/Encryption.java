package android.support.xhtml;

import java.util.ArrayList;

/**
 * META-INF/encryption.xml of a book: its encrypted files and keys.
 */
public class Encryption
{
  public String uuid = new String();
  public ArrayList<EncryptedData> encryptedData = new ArrayList<EncryptedData>();
  public ArrayList<EncryptedKey> encryptedKeys = new ArrayList<EncryptedKey>();
}
