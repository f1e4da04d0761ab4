/*
 * Stand-in for the FBReader engine (org.geometerplus.android), which no registry serves: a list of a tree's
 * nodes in which a node with children opens and closes on a tap; the root itself is not listed.
 */
package org.geometerplus.android.fbreader;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.geometerplus.zlibrary.core.tree.ZLTree;

public abstract class ZLTreeAdapter extends BaseAdapter
		implements AdapterView.OnItemClickListener, View.OnCreateContextMenuListener {
	private final ListView myParent;
	private final ZLTree<?> myTree;
	private final Set<ZLTree<?>> myOpenItems = new HashSet<ZLTree<?>>();
	private final List<ZLTree<?>> myItems = new ArrayList<ZLTree<?>>();

	protected ZLTreeAdapter(ListView parent, ZLTree<?> tree) {
		myParent = parent;
		myTree = tree;
		myOpenItems.add(tree);
		rebuild();
		parent.setAdapter(this);
		parent.setOnItemClickListener(this);
		parent.setOnCreateContextMenuListener(this);
	}

	private void rebuild() {
		myItems.clear();
		add(myTree);
	}

	private void add(ZLTree<?> node) {
		if (isOpen(node)) {
			for (Object child : node.subtrees()) {
				myItems.add((ZLTree<?>) child);
				add((ZLTree<?>) child);
			}
		}
	}

	public final boolean isOpen(ZLTree<?> tree) {
		return myOpenItems.contains(tree);
	}

	/** Opens the parents of the node and scrolls to it. */
	public final void selectItem(ZLTree<?> tree) {
		for (ZLTree<?> parent = tree.Parent; parent != null; parent = parent.Parent) {
			myOpenItems.add(parent);
		}
		rebuild();
		notifyDataSetChanged();
		int index = myItems.indexOf(tree);
		if (index >= 0) {
			myParent.setSelection(index);
		}
	}

	/** A node with children opens or closes (true); any other is left to the caller (false). */
	protected boolean runTreeItem(ZLTree<?> tree) {
		if (!tree.hasChildren()) {
			return false;
		}
		if (!myOpenItems.remove(tree)) {
			myOpenItems.add(tree);
		}
		rebuild();
		notifyDataSetChanged();
		return true;
	}

	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		runTreeItem(getItem(position));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
	}

	public final int getCount() {
		return myItems.size();
	}

	public final ZLTree<?> getItem(int position) {
		return myItems.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}
}
