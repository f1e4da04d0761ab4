/*
 * Holds a pair of float coordinates, set once in the constructor.
 */
package com.alrovia.hudong;

public class NonoVector {
	float x;
	float y;

	public NonoVector(float parmX, float parmY) {
		this.x = parmX;
		this.y = parmY;
	}
}
