/*
 * Stand-in for the PageFlip library's flip state (an OpenGL page-curl library that no registry
 * serves), moved by the project into this package.
 */
package com.school.reader.pagecurl;

public enum PageFlipState {
	BEGIN_FLIP, FORWARD_FLIP, BACKWARD_FLIP, RESTORE_FLIP, END_FLIP, END_WITH_FORWARD, END_WITH_BACKWARD, END_WITH_RESTORE
}
