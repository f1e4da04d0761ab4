/*
 * Stand-in for the FBReader engine (org.geometerplus.zlibrary), which no registry serves: a tree node
 * with its parent, level and children, walked in document order.
 */
package org.geometerplus.zlibrary.core.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ZLTree<T extends ZLTree<T>> {
	public final T Parent;
	public final int Level;
	private List<T> mySubtrees;

	protected ZLTree() {
		Parent = null;
		Level = 0;
	}

	@SuppressWarnings("unchecked")
	protected ZLTree(T parent) {
		Parent = parent;
		Level = parent == null ? 0 : parent.Level + 1;
		if (parent != null) {
			((ZLTree<T>) parent).addSubtree((T) this);
		}
	}

	private void addSubtree(T subtree) {
		if (mySubtrees == null) {
			mySubtrees = new ArrayList<T>();
		}
		mySubtrees.add(subtree);
	}

	public final boolean hasChildren() {
		return mySubtrees != null && !mySubtrees.isEmpty();
	}

	public List<T> subtrees() {
		return mySubtrees != null ? mySubtrees : Collections.<T>emptyList();
	}

	/** This node and all below it, in document order. */
	@SuppressWarnings("unchecked")
	public List<T> allTrees() {
		List<T> all = new ArrayList<T>();
		all.add((T) this);
		for (T subtree : subtrees()) {
			all.addAll(subtree.allTrees());
		}
		return all;
	}
}
