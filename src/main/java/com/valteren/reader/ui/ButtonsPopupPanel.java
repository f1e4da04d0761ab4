/*
 * Popup panel over the reader for a selection or highlight: addView and addView2 attach a given
 * layout to the panel window and bind its buttons to reader actions, and each handler reads the
 * activity's current highlight at click time and then hides the active popup. addView2 also stores
 * six color swatch views that showModiingPopup later marks and wires, so addView2 must run before
 * showModiingPopup or the swatch fields are still null. A swatch click rewrites the highlight's
 * color, stores it as the preferred style and asks the activity to update the note. onClick,
 * update and createControlPanel have empty bodies, and getId returns null.
 */
package com.valteren.reader.ui;

import android.content.Context;
import android.support.xhtml.Highlight;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomButton;

import com.alrovia.R;
import com.alrovia.util.SharedUtil;
import com.valteren.reader.XhtmlViewActivity;

import java.util.ArrayList;

public class ButtonsPopupPanel extends PopupPanel implements OnClickListener {
	/**
	 * Zoom button that keeps the action id and close flag it was created with.
	 */
	class ActionButton extends ZoomButton {
		final String ActionId;
		final boolean IsCloseButton;

		ActionButton(Context context, String actionId, boolean isCloseButton) {
			super(context);
			ActionId = actionId;
			IsCloseButton = isCloseButton;
		}
	}

	/**
	 * Buttons created through addButton, in the order they were added.
	 */
	private final ArrayList<ActionButton> myButtons = new ArrayList<ActionButton>();
	/**
	 * Six color swatches, assigned only in addView2 and null until it runs; showModiingPopup and
	 * styleSelect dereference them.
	 */
	private ImageView modiiing_iv_color1, modiiing_iv_color2,
			modiiing_iv_color3, modiiing_iv_color4, modiiing_iv_color5,
			modiiing_iv_color6;

	ButtonsPopupPanel(SCReaderApp xhtmlReader) {
		super(xhtmlReader);
	}

	@Override
	public String getId() {
		return null;
	}

	@Override
	public void createControlPanel(XhtmlViewActivity a, RelativeLayout root) {
	}

	/**
	 * Creates a button on the window's context with the image imageId, appends it to the window
	 * and to myButtons, and routes its clicks to this panel's onClick.
	 */
	protected void addButton(String actionId, boolean isCloseButton,
			int imageId) {
		final ActionButton button = new ActionButton(myWindow.getContext(),
				actionId, isCloseButton);
		button.setImageResource(imageId);
		myWindow.addView(button);
		button.setOnClickListener(this);
		myButtons.add(button);
	}

	/**
	 * Marks the swatch that matches the current highlight's color and binds each swatch to recolor
	 * that same highlight object. The listeners capture the highlight as it is at this call, so
	 * they keep pointing at it until this method runs again.
	 */
	protected void showModiingPopup() {
		final SCReaderApp reader = getReader();
		final Highlight highlight = reader.getActivity()
				.getCurrentHighlight();

		int style_color = highlight.color;
		int index = XhtmlViewActivity.getIndexByColor(style_color);
		// Defaults to the first swatch, so an index outside 0 to 5 still selects
		// modiiing_iv_color1; for example, index 2 selects modiiing_iv_color3.
		int selectId = R.id.modiiing_iv_color1;
		switch (index) {
		case 0:
			selectId = R.id.modiiing_iv_color1;
			break;
		case 1:
			selectId = R.id.modiiing_iv_color2;
			break;
		case 2:
			selectId = R.id.modiiing_iv_color3;
			break;
		case 3:
			selectId = R.id.modiiing_iv_color4;
			break;
		case 4:
			selectId = R.id.modiiing_iv_color5;
			break;
		case 5:
			selectId = R.id.modiiing_iv_color6;
			break;
		}

		styleSelect(selectId);

		// Swatch n sets getColorByIndex(n-1), so the swatch order must match the index order that
		// getIndexByColor uses above.
		modiiing_iv_color1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				highlight.color = XhtmlViewActivity.getColorByIndex(0);
				commitChange(reader, highlight);

			}
		});
		modiiing_iv_color2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				highlight.color = XhtmlViewActivity.getColorByIndex(1);
				commitChange(reader, highlight);

			}
		});
		modiiing_iv_color3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				highlight.color = XhtmlViewActivity.getColorByIndex(2);
				commitChange(reader, highlight);

			}
		});
		modiiing_iv_color4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				highlight.color = XhtmlViewActivity.getColorByIndex(3);
				commitChange(reader, highlight);

			}
		});
		modiiing_iv_color5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				highlight.color = XhtmlViewActivity.getColorByIndex(4);
				commitChange(reader, highlight);
			}
		});
		modiiing_iv_color6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				highlight.color = XhtmlViewActivity.getColorByIndex(5);
				commitChange(reader, highlight);

			}
		});
	}

	/**
	 * Attaches the second layout and wires its search, modify, share, delete, fanyi and dict
	 * buttons to the matching booknoteModii calls on the reader; the share button calls
	 * booknoteModiiJiucuo. Every handler looks up the current highlight when clicked, not when
	 * bound.
	 */
	protected void addView2(View view2) {
		myWindow.addView(view2);

		TextView btnModisearch = (TextView) view2
				.findViewById(R.id.modiing_btn_search);
		btnModisearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final SCReaderApp reader = getReader();
				final Highlight highlight = reader.getActivity()
						.getCurrentHighlight();
				reader.booknoteModiiSearch(highlight);
				Application.hideActivePopup();
			}
		});

		TextView btnModimodi = (TextView) view2
				.findViewById(R.id.modiing_btn_modi);
		btnModimodi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final SCReaderApp reader = getReader();
				final Highlight highlight = reader.getActivity()
						.getCurrentHighlight();
				reader.booknoteModiiModify(highlight);
				Application.hideActivePopup();
			}
		});

		TextView btnModishare = (TextView) view2
				.findViewById(R.id.modiing_btn_share);
		btnModishare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final SCReaderApp reader = getReader();
				final Highlight highlight = reader.getActivity()
						.getCurrentHighlight();
				reader.booknoteModiiJiucuo(highlight);
				Application.hideActivePopup();
			}
		});

		TextView btnModidelete = (TextView) view2
				.findViewById(R.id.moding_btn_delete);
		btnModidelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final SCReaderApp reader = getReader();
				final Highlight highlight = reader.getActivity()
						.getCurrentHighlight();
				reader.booknoteModiiDelete(highlight);
				Application.hideActivePopup();
			}
		});

		TextView modiiing_iv_fanyi = (TextView) view2
				.findViewById(R.id.modiiing_iv_fanyi);
		modiiing_iv_fanyi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final SCReaderApp reader = getReader();
				final Highlight highlight = reader.getActivity()
						.getCurrentHighlight();
				reader.booknoteModiiFanyi(highlight);
				Application.hideActivePopup();
			}
		});
		TextView modiiing_iv_dict= (TextView) view2
				.findViewById(R.id.modiiing_iv_dict);
		modiiing_iv_dict.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final SCReaderApp reader = getReader();
				final Highlight highlight = reader.getActivity()
						.getCurrentHighlight();
				reader.booknoteModiiDict(highlight);
				Application.hideActivePopup();
			}
		});

		// Swatches are only looked up here and not wired; showModiingPopup binds them later, once
		// the highlight color is known.
		modiiing_iv_color1 = (ImageView) view2
				.findViewById(R.id.modiiing_iv_color1);
		modiiing_iv_color2 = (ImageView) view2
				.findViewById(R.id.modiiing_iv_color2);
		modiiing_iv_color3 = (ImageView) view2
				.findViewById(R.id.modiiing_iv_color3);
		modiiing_iv_color4 = (ImageView) view2
				.findViewById(R.id.modiiing_iv_color4);
		modiiing_iv_color5 = (ImageView) view2
				.findViewById(R.id.modiiing_iv_color5);
		modiiing_iv_color6 = (ImageView) view2
				.findViewById(R.id.modiiing_iv_color6);
	}

	/**
	 * Resets all six swatches to their plain drawables before marking one, so the previous
	 * selection is cleared; a selectId that matches no swatch leaves all six plain.
	 */
	private void styleSelect(int selectId) {
		modiiing_iv_color1
				.setImageResource(R.drawable.longpress_color1_cc0000);
		modiiing_iv_color2
				.setImageResource(R.drawable.longpress_color2_ff6600);
		modiiing_iv_color3
				.setImageResource(R.drawable.longpress_color3_308000);
		modiiing_iv_color4
				.setImageResource(R.drawable.longpress_color4_009264);
		modiiing_iv_color5
				.setImageResource(R.drawable.longpress_color5_0066cc);
		modiiing_iv_color6
				.setImageResource(R.drawable.longpress_color6_9000cc);

		if (selectId == R.id.modiiing_iv_color1) {
			modiiing_iv_color1
					.setImageResource(R.drawable.longpress_color1_cc0000_select);
		} else if (selectId == R.id.modiiing_iv_color2) {
			modiiing_iv_color2
					.setImageResource(R.drawable.longpress_color2_ff6600_select);
		} else if (selectId == R.id.modiiing_iv_color3) {
			modiiing_iv_color3
					.setImageResource(R.drawable.longpress_color3_308000_select);
		} else if (selectId == R.id.modiiing_iv_color4) {
			modiiing_iv_color4
					.setImageResource(R.drawable.longpress_color4_009264_select);
		} else if (selectId == R.id.modiiing_iv_color5) {
			modiiing_iv_color5
					.setImageResource(R.drawable.longpress_color5_0066cc_select);
		} else if (selectId == R.id.modiiing_iv_color6) {
			modiiing_iv_color6
					.setImageResource(R.drawable.longpress_color6_9000cc_select);
		}
	}

	/**
	 * Attaches the first layout and binds its six reading_popwin buttons to booknoteSearch,
	 * booknoteAddnote, booknoteFeedback, booknoteDelete, booknoteDict and booknoteFanyi. Unlike
	 * addView2, it stores no swatches.
	 */
	protected void addView(View view) {
		myWindow.addView(view);
		TextView btn_search = (TextView) view
				.findViewById(R.id.reading_popwin_btn_search);
		btn_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final SCReaderApp reader = getReader();
				final Highlight highlight = reader.getActivity()
						.getCurrentHighlight();
				reader.booknoteSearch(highlight);
				Application.hideActivePopup();
			}
		});
		TextView btn_bq = (TextView) view
				.findViewById(R.id.reading_popwin_btn_bq);
		btn_bq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final SCReaderApp reader = getReader();
				final Highlight highlight = reader.getActivity()
						.getCurrentHighlight();
				reader.booknoteAddnote(highlight);
				Application.hideActivePopup();
			}
		});
		TextView btn_feed = (TextView) view
				.findViewById(R.id.reading_popwin_btn_feed);
		btn_feed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final SCReaderApp reader = getReader();
				final Highlight highlight = reader.getActivity()
						.getCurrentHighlight();
				reader.booknoteFeedback(highlight);
				Application.hideActivePopup();
			}
		});
		TextView btn_delete = (TextView) view
				.findViewById(R.id.reading_popwin_btn_delete);
		btn_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final SCReaderApp reader = getReader();
				final Highlight highlight = reader.getActivity()
						.getCurrentHighlight();
				reader.booknoteDelete(highlight);
				Application.hideActivePopup();
			}
		});
		TextView btn_dict = (TextView) view
				.findViewById(R.id.reading_popwin_btn_dict);
		btn_dict.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final SCReaderApp reader = getReader();
				final Highlight highlight = reader.getActivity()
						.getCurrentHighlight();
				reader.booknoteDict(highlight);
				Application.hideActivePopup();
			}
		});
		TextView btn_fanyi = (TextView) view
				.findViewById(R.id.reading_popwin_btn_fanyi);
		btn_fanyi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final SCReaderApp reader = getReader();
				final Highlight highlight = reader.getActivity()
						.getCurrentHighlight();
				reader.booknoteFanyi(highlight);
				Application.hideActivePopup();
			}
		});

	}

	/**
	 * Receives clicks from the buttons made by addButton; the body takes no action for them.
	 */
	@Override
	public void onClick(View v) {

	}

	@Override
	protected void update() {
	}

	/**
	 * Stores the new color through SharedUtil, passes the modified highlight to the activity's
	 * modiSelectionNote, then closes the popup. highlight.color must already hold the new value,
	 * because both calls read it from the object.
	 */
	private void commitChange(SCReaderApp reader, final Highlight highlight) {
		SharedUtil.setHighlightStyle(reader.getActivity(),
				highlight.color);
		reader.getActivity().modiSelectionNote(highlight);
		Application.hideActivePopup();
	}

}
