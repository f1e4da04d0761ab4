/*
 * Stand-in for the FBReader engine (org.geometerplus.fbreader), which no registry serves: an entry of a
 * book's table of contents with the paragraph it leads to and the file of the book it names.
 */
package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.zlibrary.core.tree.ZLTree;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

public class TOCTree extends ZLTree<TOCTree> {
	private String myText;
	private Reference myReference;
	private String myUrl;

	public TOCTree() {
		super();
	}

	public TOCTree(TOCTree parent) {
		super(parent);
	}

	public final String getText() {
		return myText;
	}

	public final void setText(String text) {
		myText = text;
	}

	public Reference getReference() {
		return myReference;
	}

	public void setReference(ZLTextModel model, int reference) {
		myReference = new Reference(reference, model);
	}

	/** The book file (as named in the book) the entry leads to. */
	public String getMyUrl() {
		return myUrl;
	}

	public void setMyUrl(String url) {
		myUrl = url;
	}

	public static class Reference {
		public final int ParagraphIndex;
		public final ZLTextModel Model;

		public Reference(int paragraphIndex, ZLTextModel model) {
			ParagraphIndex = paragraphIndex;
			Model = model;
		}
	}
}
