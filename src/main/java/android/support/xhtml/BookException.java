package android.support.xhtml;

/**
 * Thrown when a book cannot be opened (its file name or folder is missing).
 */
public class BookException extends Exception
{
  public BookException(String message)
  {
    super(message);
  }
}
