/*
 * Stand-in for the FBReader engine (org.geometerplus.fbreader), which no registry serves: the
 * model of an EPUB book, read with epublib: the text of its spine files as paragraphs (block
 * elements, by jsoup) and its table of contents, each entry leading to the first paragraph of
 * its file, which starts a new page.
 */
package org.geometerplus.fbreader.bookmodel;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.SpineReference;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.epub.EpubReader;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public final class BookModel {
	private static final String BLOCKS = "p, h1, h2, h3, h4, h5, h6, li, pre, blockquote, dd, dt, td, th";

	public final Book Book;
	public final TOCTree TOCTree = new TOCTree();
	private final ZLTextModel myTextModel;

	private BookModel(Book book, ZLTextModel model) {
		Book = book;
		myTextModel = model;
	}

	public ZLTextModel getTextModel() {
		return myTextModel;
	}

	public static BookModel createModel(Book book) throws IOException {
		nl.siegmann.epublib.domain.Book epub;
		try (InputStream in = new FileInputStream(book.File)) {
			epub = new EpubReader().readEpub(in);
		}
		List<String> paragraphs = new ArrayList<String>();
		Map<String, Integer> fileStart = new HashMap<String, Integer>();
		for (SpineReference ref : epub.getSpine().getSpineReferences()) {
			Resource resource = ref.getResource();
			fileStart.put(resource.getHref(), paragraphs.size());
			Element body = Jsoup.parse(new String(resource.getData(), resource.getInputEncoding() != null
					? resource.getInputEncoding() : "UTF-8")).body();
			for (Element block : body.select(BLOCKS)) {
				if (block.select(BLOCKS).size() > 1) {
					continue; // its inner blocks are paragraphs of their own
				}
				String text = block.text().trim();
				if (text.length() > 0) {
					paragraphs.add(text);
				}
			}
		}
		BookModel model = new BookModel(book, new ZLTextModel(paragraphs));
		for (Integer start : fileStart.values()) {
			model.myTextModel.addPageBreakBefore(start);
		}
		model.addEntries(model.TOCTree, epub.getTableOfContents().getTocReferences(), fileStart);
		return model;
	}

	private void addEntries(TOCTree parent, List<TOCReference> references, Map<String, Integer> fileStart) {
		for (TOCReference reference : references) {
			TOCTree entry = new TOCTree(parent);
			entry.setText(reference.getTitle());
			if (reference.getResource() != null) {
				entry.setMyUrl(reference.getResource().getHref());
				Integer start = fileStart.get(reference.getResource().getHref());
				if (start != null) {
					entry.setReference(myTextModel, start);
				}
			}
			addEntries(entry, reference.getChildren(), fileStart);
		}
	}
}
