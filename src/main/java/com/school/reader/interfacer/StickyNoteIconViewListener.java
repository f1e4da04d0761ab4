/*
 * Declares openNoteEditor, which receives the HighlightVO to edit.
 */
package com.school.reader.interfacer;

import com.school.reader.vo.HighlightVO;

public interface StickyNoteIconViewListener {

	public abstract void openNoteEditor(HighlightVO mHighlightVo);

}
