package android.support.xhtml;

/**
 * Posted by Book.parseXML once the package is read: reads the book's contents (NCX or nav
 * document) and names the chapters after them.
 */
class ParseReadyTask implements Runnable
{
  private final Book book;

  ParseReadyTask(Book book)
  {
    this.book = book;
  }

  @Override
  public void run()
  {
    if (this.book.navMap.getSize() == 0) {
      try {
        this.book.parseNCX();
      } catch (Exception e) {
        Setting.debug("no contents: " + e.getMessage());
      }
    }
    this.book.assignChapterTitles();
  }
}
