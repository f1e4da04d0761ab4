/*
 * Callback that supplies the Book and a key for encrypted data, given its path, identifier and
 * algorithm.
 */
package android.support.xhtml;

public abstract interface KeyListener
{
  public abstract Book getBook();

  public abstract String getKeyForEncryptedData(String path, String identifier, String algorithm);
}
