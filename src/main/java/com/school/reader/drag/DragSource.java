package com.school.reader.drag;

import android.view.View;

/**
 * allowDrag is checked before anything starts, and onDropCompleted reports the outcome back
 * afterwards.
 */
public interface DragSource {
    /**
     * Check if a drag may begin
     * 
     * @return Whether a drag should begin
     */
    boolean allowDrag();

    /**
     * @param dragController
     */
    public void setDragController(DragController dragController);

    /**
     * Called after a drop has finished
     * @param target the view the item was dropped on
     * @param success whether the drop succeeded
     */
    void onDropCompleted(View target, boolean success);
    
}
