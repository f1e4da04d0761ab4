/*
 * Holds one animation category: its id, display name and a list of animations.
 */
package com.alrovia.bookeditor;

import java.io.Serializable;
import java.util.List;

public class AnimationTabEntity implements Serializable {
	private static final long serialVersionUID = -392988028499687692L;
	public int Id;
	public String Name;
	public List<AnimationEntity> animatelList;
}
