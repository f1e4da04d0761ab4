package com.school.reader.drag;

/**
 * Call order is onDragStart once, then onDrag repeatedly, then onDragEnd to close the sequence.
 */
public interface DragListener {
    /**
     * A drag has begun
     * 
     * @param source An object representing where the drag originated
     * @param info The data associated with the object that is being dragged
     * @param dragBehavior The behavior of the drag
     */
    void onDragStart(DragSource source, Object info, DragController.DragBehavior dragBehavior);
    
    /**
     * The drag has ended
     */
    void onDragEnd();    

    /**
     * Called while dragging
     */
    void onDrag();    
}
