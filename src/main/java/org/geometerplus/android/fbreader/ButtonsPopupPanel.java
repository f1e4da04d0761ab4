/*
 * Builds the pop-up panels shown over the reading view: a row of action buttons whose enabled
 * state follows the application's action registry, and two inflated layouts, one for a fresh text
 * selection and one for an existing note, whose buttons forward the selection or note to named
 * application actions. Callers fill the panel through addButton, addView or addView2.
 * showModiingPopup must run after addView2, because it uses the six color views that addView2
 * looks up. Many handlers end the same way: run the action, optionally store the position, clear
 * StartPosition and hide the active popup. A color choice writes the note's style name back
 * through modiSelectionNote and also saves it in shared preferences.
 */
package org.geometerplus.android.fbreader;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomButton;

import com.alrovia.R;
import com.alrovia.util.Logger;
import com.alrovia.util.SharedUtil;

import java.util.ArrayList;

import org.geometerplus.fbreader.book.Booknote;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.text.view.ZLTextView;

/**
 * Abstract: subclasses choose which buttons or layouts to add, and the panel itself is the click
 * listener for every ActionButton added through addButton.
 */
abstract class ButtonsPopupPanel extends PopupPanel implements View.OnClickListener {
	/**
	 * Holds only buttons added through addButton, so update can re-check each one's enabled state;
	 * views from the inflated layouts are not in this list.
	 */
	private final ArrayList<ActionButton> myButtons = new ArrayList<ActionButton>();
	
	/**
	 * The six color swatches stay null until addView2 looks them up, so showModiingPopup and
	 * styleSelect depend on addView2 having run first.
	 */
	private ImageView modiiing_iv_color1;
	private ImageView modiiing_iv_color2;
	private ImageView modiiing_iv_color3;
	private ImageView modiiing_iv_color4;
	private ImageView modiiing_iv_color5;
	private ImageView modiiing_iv_color6;

	ButtonsPopupPanel(FBReaderApp fbReader) {
		super(fbReader);
	}

	/**
	 * Binds the new button to actionId, adds it to the panel window and registers this panel as
	 * its listener; isCloseButton decides whether a click also hides the popup (see onClick).
	 */
	protected void addButton(String actionId, boolean isCloseButton, int iconId) {
		final ActionButton button = new ActionButton(myWindow.getContext(), actionId, isCloseButton);
		button.setImageResource(iconId);
		myWindow.addView(button);
		button.setOnClickListener(this);
		myButtons.add(button);
	}
	public void createControlPanel(FBReader activity, RelativeLayout root) {
	}
	public String getId() {
		return null;
	}
	/**
	 * Wires the layout used when an existing note is selected: search, note edit, error feedback,
	 * delete, translate and dictionary, plus the color swatches, whose listeners are attached
	 * later by showModiingPopup. The view is attached to the window and then searched for each
	 * child id, so it must contain all of these ids.
	 */
	protected void addView2(final View view) {
		this.myWindow.addView(view);
		
		//搜索
		TextView btnModisearch =  (TextView) view.findViewById(R.id.modiing_btn_search);
		btnModisearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Application.runAction("search");
				StartPosition = null;
				Application.hideActivePopup();
			}
		});
		//笔记
		TextView btnModimodi =  (TextView) view.findViewById(R.id.modiing_btn_modi);
		btnModimodi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The edit, delete, translate and dictionary handlers pass the reader's current
				// note object to the action and leave the popup open.
				FBReaderApp reader = 	getReader();
				Booknote bookNote = reader.getBooknote();
				
				FBReaderApp.Instance().runAction("selectionBooknote", bookNote);
				
			}
		});
		
		//分享
		TextView btnModishare =  (TextView) view.findViewById(R.id.modiing_btn_share);
		btnModishare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Runs only when FBReader.bean is set, since the book id, version and file path
				// all come from it; otherwise the click does nothing.
				if(FBReader.bean!=null){
					FBReaderApp reader = 	getReader();
					Booknote booknote = reader.getBooknote();
					ZLTextView.PagePosition pp = getReader().getTextView().pagePosition();
					int pid = pp.Current;
					// The chapter is looked up from the note's own paragraph index, not from the
					// live selection as in addView.
					int paragraphId = booknote.getParagraphIndex();
				    TOCTree toc = reader.getTOCElement(paragraphId);
				    String ss = toc.getMyUrl();
				    /**
				     * 步骤：
				     * 1、获取bean book_file;
				     * 2、根据此url，获取其路径, 并拼接成原文路径
				     * 3、获取当前书版本号
				     * 4、获取选中文字内容 booknote  getSrcText();
				     * 5、获取详情页id
				     * 6、获取当前页页码中标签 toc
				     */
					
					//本文api的路径
				    String s = FBReader.bean.getBook_file();
				    // Keeps everything before "mobile" and appends the fixed folder, e.g.
				    // book_file "a/b/mobile/x.epub" with chapter url "ch3.xhtml" gives
				    // "a/b/mobile/html/OEBPS/ch3.html".
				    int i  = s.indexOf("mobile");
				    StringBuffer book_file = new StringBuffer();
				    String bb = s.substring(0, i);
				    book_file.append(bb);
				    book_file.append("mobile/html/OEBPS/");
				    // The chapter name is cut at its first dot, so "ch3.part.xhtml" also becomes
				    // "ch3".
				    i = ss.indexOf(".");
				    String tttt = ss.substring(0, i);
				    book_file.append(tttt);
				    book_file.append(".html");
				    String url = book_file.toString();
				  //bean的版本号
				    String versionNo = String.valueOf(FBReader.bean.getVersion());
				    //选中的内容
				    String contents = booknote.getSrcText();
				    //详情页id
				    String pageId = String.valueOf(pid);
				  //书id
				    String book_id = FBReader.bean.getId();
				    // The arguments are passed in this order: book id, current page number,
				    // selected text, version and source-page URL.
				    Application.runAction("selectJiucuo", book_id, String.valueOf(pid), contents,
							versionNo, url);
					StartPosition = null;
					Application.hideActivePopup();
				}
			}
		});
		//删除笔记
		TextView btnModidelete =  (TextView) view.findViewById(R.id.moding_btn_delete);
		btnModidelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FBReaderApp reader = 	getReader();
				Booknote bookNote = reader.getBooknote();
				FBReaderApp.Instance().runAction("selectionClear",bookNote);
			}
		});
		//翻译
		TextView modiiing_iv_fanyi =  (TextView) view.findViewById(R.id.modiiing_iv_fanyi);
		modiiing_iv_fanyi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FBReaderApp reader = 	getReader();
				Booknote bookNote = reader.getBooknote();
				FBReaderApp.Instance().runAction("selectFanyi",bookNote);
			}
		});
		//词典
		TextView modiiing_iv_dict =  (TextView) view.findViewById(R.id.modiiing_iv_dict);
		modiiing_iv_dict.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FBReaderApp reader = 	getReader();
				Booknote bookNote = reader.getBooknote();
				FBReaderApp.Instance().runAction("selectDict",bookNote);
			}
		});
		
		//颜色
		modiiing_iv_color1 =  (ImageView) view.findViewById(R.id.modiiing_iv_color1);
		modiiing_iv_color2 =  (ImageView) view.findViewById(R.id.modiiing_iv_color2);
		modiiing_iv_color3 =  (ImageView) view.findViewById(R.id.modiiing_iv_color3);
		modiiing_iv_color4 =  (ImageView) view.findViewById(R.id.modiiing_iv_color4);
		modiiing_iv_color5 =  (ImageView) view.findViewById(R.id.modiiing_iv_color5);
		modiiing_iv_color6 =  (ImageView) view.findViewById(R.id.modiiing_iv_color6);
		
		
	}
	/**
	 * Highlights the swatch that matches the current note's style and attaches listeners that
	 * restyle that same note. The note and app are captured once, so each click changes the note
	 * that was current when the popup was shown.
	 */
	protected void showModiingPopup() {
		final FBReaderApp app = getReader();
		final Booknote booknote = FBReaderApp.getBooknote();
		final String stylename = booknote.getStyle_name();

		// Any style name other than style_1 to style_6 falls back to highlighting the first
		// swatch.
		int select = R.id.modiiing_iv_color1;
		if(stylename.equals("style_1")){
			select = R.id.modiiing_iv_color1;
		}else if(stylename.equals("style_2")){
			select = R.id.modiiing_iv_color2;
		}else if(stylename.equals("style_3")){
			select=R.id.modiiing_iv_color3;
		}else if(stylename.equals("style_4")){
			select=R.id.modiiing_iv_color4;
		}else if(stylename.equals("style_5")){
			select=R.id.modiiing_iv_color5;
		}else if(stylename.equals("style_6")){
			select=R.id.modiiing_iv_color6;
		}
		styleSelect(select);
		
		// Swatch N sets style_N for N from 1 to 6 and then commits, so clicking the swatch that is
		// already selected still saves and closes the popup.
		modiiing_iv_color1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				booknote.setStyle_name("style_1");
				commitChange(app, booknote);
			}
		});
		modiiing_iv_color2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				booknote.setStyle_name("style_2");
				commitChange(app, booknote);
			}
		});
		
		modiiing_iv_color3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				booknote.setStyle_name("style_3");
				commitChange(app, booknote);
			}
		});
		modiiing_iv_color4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				booknote.setStyle_name("style_4");
				commitChange(app, booknote);
			}
		});
		modiiing_iv_color5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				booknote.setStyle_name("style_5");
				commitChange(app, booknote);
			}
		});
		
		modiiing_iv_color6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				booknote.setStyle_name("style_6");
				commitChange(app, booknote);
			}
		});
	}

	/**
	 * First resets all six swatches to their plain images, then swaps in the selected image for
	 * the one whose id equals select, so at most one is highlighted; an id that matches none
	 * leaves all six plain.
	 */
	private void styleSelect(int select){


	    modiiing_iv_color1.setImageResource(R.drawable.longpress_color1_cc0000);
	    modiiing_iv_color2.setImageResource(R.drawable.longpress_color2_ff6600);
	    modiiing_iv_color3.setImageResource(R.drawable.longpress_color3_308000) ;
	    modiiing_iv_color4.setImageResource(R.drawable.longpress_color4_009264);
	    modiiing_iv_color5.setImageResource(R.drawable.longpress_color5_0066cc);
	    modiiing_iv_color6.setImageResource(R.drawable.longpress_color6_9000cc);


		if(select ==R.id.modiiing_iv_color1){
			modiiing_iv_color1.setImageResource(R.drawable.longpress_color1_cc0000_select);
		}else if(select == R.id.modiiing_iv_color2){
			modiiing_iv_color2.setImageResource(R.drawable.longpress_color2_ff6600_select);
		}else if(select == R.id.modiiing_iv_color3){
			modiiing_iv_color3.setImageResource(R.drawable.longpress_color3_308000_select);
		}else if(select == R.id.modiiing_iv_color4){
			modiiing_iv_color4.setImageResource(R.drawable.longpress_color4_009264_select);
		}else if(select == R.id.modiiing_iv_color5){
			modiiing_iv_color5.setImageResource(R.drawable.longpress_color5_0066cc_select);
		}else if(select == R.id.modiiing_iv_color6){
			modiiing_iv_color6.setImageResource(R.drawable.longpress_color6_9000cc_select);
		}
	}
	/**
	 * Wires the layout shown for a fresh text selection. Each handler here first calls
	 * endBooknoteAutocreate, and those that close the popup call storePosition before clearing
	 * StartPosition.
	 */
	protected void addView(final View view) {
		this.myWindow.addView(view);
		
		//搜索
		TextView reading_popwin_btn_search =  (TextView) view.findViewById(R.id.reading_popwin_btn_search);
		reading_popwin_btn_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getReader().endBooknoteAutocreate();
				Application.runAction("search");
				storePosition();
				StartPosition = null;
				Application.hideActivePopup();
			}
		});
		//笔记
		TextView reading_popwin_btn_bq =  (TextView) view.findViewById(R.id.reading_popwin_btn_bq);
		reading_popwin_btn_bq.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getReader().endBooknoteAutocreate();
				// When FBReader.bean is null, this fixed id is sent unchanged.
				String book_id = "54321";
				if(FBReader.bean!=null){
					book_id = FBReader.bean.getId();
				}
				ZLTextView.PagePosition pp = getReader().getTextView().pagePosition();
				int pageid = pp.Current;
				String contents = getReader().getTextView().getSelectedText();
				// The note action receives the book id, the current page number and the selected
				// text.
				Application.runAction("note", book_id, String.valueOf(pageid), contents);
				storePosition();
				StartPosition = null;
				Application.hideActivePopup();
			}
		});
		//纠错,快速反馈
		TextView reading_popwin_btn_feed =  (TextView) view.findViewById(R.id.reading_popwin_btn_feed);
		reading_popwin_btn_feed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(FBReader.bean!=null){
					FBReaderApp reader = 	getReader();
					reader.endBooknoteAutocreate();
					ZLTextView.PagePosition pp = getReader().getTextView().pagePosition();
					int pid = pp.Current;
					// The chapter is looked up from the paragraph where the selection starts; the
					// URL is then built as in addView2.
					int paragraphId = getReader().getTextView().getSelectionStartPosition().getParagraphIndex();
				    TOCTree toc = reader.getTOCElement(paragraphId);
				    String ss = toc.getMyUrl();
				    /**
				     * 步骤：
				     * 1、获取bean book_file;
				     * 2、根据此url，获取其路径, 并拼接成原文路径
				     * 3、获取当前书版本号
				     * 4、获取选中文字内容
				     * 5、获取详情页id
				     * 6、获取当前页页码中标签 toc
				     */
					
					//本文api的路径
				    String s = FBReader.bean.getBook_file();
				    int i  = s.indexOf("mobile");
				    StringBuffer book_file = new StringBuffer();
				    String bb = s.substring(0, i);
				    book_file.append(bb);
				    book_file.append("mobile/html/OEBPS/");
				    i = ss.indexOf(".");
				    String tttt = ss.substring(0, i);
				    book_file.append(tttt);
				    book_file.append(".html");
				    String url = book_file.toString();
				    Logger.b("XBUFFER", "errorUrl :: "+url);
				    //bean的版本号
				    String versionNo = String.valueOf(FBReader.bean.getVersion());
				    Logger.b("XBUFFER", "version :: "+versionNo);
				    //选中的内容
				    String contents= getReader().getTextView().xSpaceGetSelectedText();
				    Logger.b("XBUFFER", "content :: "+contents);
				    //详情页id
				    String pageId = String.valueOf(pid);
				    Logger.b("XBUFFER", "pageId :: "+pageId);
				  //书id
				    String book_id = FBReader.bean.getId();
				    Logger.b("XBUFFER", "book_id :: "+book_id);
				   Application.runAction("selectJiucuo", book_id, String.valueOf(pid), contents,
							versionNo, url);
					storePosition();
					StartPosition = null;
					Application.hideActivePopup();
				}
			}
		});
		//删除笔记
		TextView reading_popwin_btn_delete =  (TextView) view.findViewById(R.id.reading_popwin_btn_delete);
		reading_popwin_btn_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getReader().endBooknoteAutocreate();
				Application.runAction("selectionDelete");
				storePosition();
				StartPosition = null;
				Application.hideActivePopup();
			}
		});
		//词典
		TextView reading_popwin_btn_dict =  (TextView) view.findViewById(R.id.reading_popwin_btn_dict);
		reading_popwin_btn_dict.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getReader().endBooknoteAutocreate();
				FBReaderApp reader = 	getReader();
				String contents = getReader().getTextView().getSelectedText();
				// Dictionary and translate pass null for the note and the selected text as the
				// third argument, and they leave the popup open.
				FBReaderApp.Instance().runAction("selectDict",null ,contents);
			}
		});
		//翻译
		TextView reading_popwin_btn_fanyi =  (TextView) view.findViewById(R.id.reading_popwin_btn_fanyi);
		reading_popwin_btn_fanyi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getReader().endBooknoteAutocreate();
				FBReaderApp reader = 	getReader();
				String contents = getReader().getTextView().getSelectedText();
				FBReaderApp.Instance().runAction("selectFanyi",null,contents);
			}
		});
		
	}
	
	/**
	 * Enables each button from addButton only while the application reports its action as enabled.
	 */
	@Override
	protected void update() {
		for (ActionButton button : myButtons) {
			button.setEnabled(Application.isActionEnabled(button.ActionId));
		}
	}

	/**
	 * Only addButton registers this panel as a listener, so every view routed here is an
	 * ActionButton. The action runs first; close buttons then store the position, clear
	 * StartPosition and hide the popup.
	 */
	public void onClick(View view) {
		final ActionButton button = (ActionButton) view;
		Application.runAction(button.ActionId);
		if (button.IsCloseButton) {
			storePosition();
			StartPosition = null;
			Application.hideActivePopup();
		}
	}

	/**
	 * Saves the note's new style through the app and records the style name in shared preferences,
	 * then stores the position, clears StartPosition and hides the popup.
	 */
	private void commitChange(FBReaderApp app,Booknote bookNote) {
		app.modiSelectionNote(bookNote);
		SharedUtil.setBooknoteStyle(app.getContext(),bookNote.getStyle_name());
		storePosition();
		StartPosition = null;
		Application.hideActivePopup();
	}

	/**
	 * A ZoomButton that carries the action id and close flag fixed at construction, which update
	 * and onClick read.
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
}
