package com.school.reader.drag;

/**
 * Runs a drag of a {@link DragSource}'s item: the item is either moved or copied to where it is
 * dropped.
 */
public class DragController {
	public enum DragBehavior {
		MOVE, COPY
	}
}
