package nl.siegmann.epublib;

/**
 * Reading states the reader gives the parts of a book: a free chapter, the chapter where the free
 * part ends (its text holds the "FreePoint" mark), and a chapter that must be paid for.
 */
public class ReaderConst {
	public enum ReaderState {
		CHAPTER_FREE, CHAPTER_CRITICAL, CHAPTER_MONEY
	}
}
