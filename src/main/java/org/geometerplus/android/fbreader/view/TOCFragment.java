/*
 * Shows the open book's table of contents as a tree list and marks the chapter that holds the
 * reading position. onCreateView builds the list, the adapter and the row animations from the
 * application's model, so the menu and tap callbacks depend on it running first. Tapping a node,
 * or choosing from its context menu, either lets the base tree adapter handle it or closes the
 * host activity and moves the book view to that entry's paragraph. Horizontal flings reach the
 * fragment through a touch listener registered with the host activity, and they ask the host to
 * switch screens.
 */
package org.geometerplus.android.fbreader.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovia.R;

import org.geometerplus.android.fbreader.OrientationUtil;
import org.geometerplus.android.fbreader.TocMarkAcitvity;
import org.geometerplus.android.fbreader.ZLTreeAdapter;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.resources.ZLResource;
import org.geometerplus.zlibrary.core.tree.ZLTree;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;

/**
 * 目录界面
 */
public class TOCFragment extends Fragment {
	/**
	 * These item ids are shared by onCreateContextMenu, which adds them to group 100, and
	 * onContextItemSelected, which switches on them.
	 */
	private static final int PROCESS_TREE_ITEM_ID = 0;
	private static final int READ_BOOK_ITEM_ID = 1;
	private View view;
	private ListView listView;
	private TOCAdapter myAdapter;
	/**
	 * The entry for the current reading position. getView compares each row's node with it by
	 * identity to choose the highlighted indicator.
	 */
	private ZLTree<?> mySelectedItem;
	private GestureDetector gestureDetector;
	private final int VERTICALMINDISTANCE = 100; // 滑动的手指长度的最小值
	private final int MINVELOCITY = 100; // 移动的最小速度

	private TocMarkAcitvity activity;
	/**
	 * The host receives this through registerListener in onViewCreated. Each event it gets goes
	 * only to the gesture detector.
	 */
	public TocMarkAcitvity.MyOntouchListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.content_frg, container, false);

		listView = (ListView)view.findViewById(R.id.content_frg_list);
		final FBReaderApp fbreader = (FBReaderApp)ZLApplication.Instance();
		TOCTree root = fbreader.Model.TOCTree;
		if (root != null) {
			this.myAdapter = new TOCAdapter(root);
		}

		final ZLTextWordCursor cursor = fbreader.BookTextView.getStartCursor();
		int index = cursor.getParagraphIndex();
		if (cursor.isEndOfParagraph()) {
			++index;
		}

		// Marks the chapter that holds the reading position, so that getView draws that row with
		// the selected indicator.
		final TOCTree treeToSelect = fbreader.getCurrentTOCElement();
		if (treeToSelect != null) {
			this.myAdapter.selectItem(treeToSelect);
			mySelectedItem = treeToSelect;
		}

		// Each row fades in from fully transparent while it slides down from one of its own
		// heights above, both over 100 ms. The 0.5 delay staggers rows by half of that, so row n
		// starts about 50·n ms after the first.
		AnimationSet aniset = new AnimationSet(true);

		AlphaAnimation myAlpha = new AlphaAnimation(0, 1);
		myAlpha.setDuration(100);
		aniset.addAnimation(myAlpha);

		TranslateAnimation myTranslate = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
		myTranslate.setDuration(100);
		aniset.addAnimation(myTranslate);

		LayoutAnimationController controller = new LayoutAnimationController(
				aniset, 0.5f);
		listView.setLayoutAnimation(controller);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each time the fragment starts, it applies the orientation that the host activity's
		// launching intent asks for.
		OrientationUtil.setOrientation(TOCFragment.this.getActivity(),
				getActivity().getIntent());
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// Only items in group 100, the group that onCreateContextMenu uses, are handled here.
		// Other selections fall through to the default handling.
		if (item.getGroupId() == 100) {
			final AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			final TOCTree tree = (TOCTree)myAdapter.getItem(adapterInfo
					.position);
			switch (item.getItemId()) {
			case PROCESS_TREE_ITEM_ID:
				myAdapter.runTreeItem(tree);
				return true;
			case READ_BOOK_ITEM_ID:
				myAdapter.openBookText(tree);
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}

	public void setVisibility(int visibility) {
		view.setVisibility(visibility);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The host must be a TocMarkAcitvity, or this cast throws.
		activity = (TocMarkAcitvity)getActivity();
		gestureDetector = new GestureDetector(activity,
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// Distances are pixel differences in x and velocity is in pixels per
						// second. For example, a start at x=400, an end at x=250 and a velocity of
						// -800 px/s count as a left fling. Returning false leaves the event
						// unconsumed.
						if (e1.getX() - e2.getX() > VERTICALMINDISTANCE
								&& Math.abs(velocityX) > MINVELOCITY) { // 向左滑动
							((TocMarkAcitvity)getActivity()).switchUI(102);
						} else if (e2.getX() - e1.getX() > VERTICALMINDISTANCE
								&& Math.abs(velocityX) > MINVELOCITY) { // 向右滑动
							((TocMarkAcitvity)getActivity()).switchUI(99);
						}

						return false;
					}
				});

		listener = new TocMarkAcitvity.MyOntouchListener() {
			@Override
			public void onTouchEvent(MotionEvent ev) {
				gestureDetector.onTouchEvent(ev);
			}
		};
		activity.registerListener(listener);
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Binds TOC nodes to list rows, while ZLTreeAdapter supplies the row order and the open state.
	 * It attaches itself to listView, so listView must already be set.
	 */
	private final class TOCAdapter extends ZLTreeAdapter {
		TOCAdapter(TOCTree root) {
			super(TOCFragment.this.listView, root);
		}

		@Override
		public void onCreateContextMenu(
				ContextMenu menu,
				View view,
				android.view.ContextMenu.ContextMenuInfo menuInfo) {
			int position = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
			final TOCTree tree = (TOCTree)getItem(position);
			// Leaf entries get no menu. For a node with children, the first entry's label depends
			// on whether the node is open.
			if ((tree != null) && tree.hasChildren()) {
				menu.setHeaderTitle(tree.getText());
				final ZLResource resource = ZLResource.resource("tocView");
				menu.add(100, PROCESS_TREE_ITEM_ID, 0, resource.getResource(
						isOpen(tree) ? "collapseTree" : "expandTree")
						.getValue());
				menu.add(100, READ_BOOK_ITEM_ID, 0,
						resource.getResource("readText").getValue());
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when one is given and inflates only new rows.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.pdf_content_item, parent, false);
			}

			final TOCTree tree = (TOCTree)getItem(position);

			((ImageView)convertView.findViewById(R.id.indicateImageView))
					.setImageResource(tree == mySelectedItem ? R.drawable.pdf_menu_item__se
							: R.drawable.pdf_menu_item_in);
			TextView tx = (TextView)convertView.findViewById(R.id.titleTextView);
			tx.setText(tree.getText());
			return convertView;
		}

		void openBookText(TOCTree tree) {
			final TOCTree.Reference reference = tree.getReference();
			// Entries without a reference do nothing. Otherwise the TOC screen finishes, an
			// invisible bookmark is added, and the book view jumps to the start of the referenced
			// paragraph and is shown.
			if (reference != null) {
				TOCFragment.this.getActivity().finish();
				final FBReaderApp fbreader = (FBReaderApp)ZLApplication
						.Instance();
				fbreader.addInvisibleBookmark();
				fbreader.BookTextView.gotoPosition(reference.ParagraphIndex, 0,
						0);

				fbreader.showBookTextView();
			}
		}

		@Override
		protected boolean runTreeItem(final ZLTree<?> tree) {
			// When the base class returns false for the tap, the entry is opened in the book text
			// instead. Either way the item counts as handled.
			if (!super.runTreeItem(tree)) {
				openBookText((TOCTree)tree);
			}
			return true;
		}
	}

}
