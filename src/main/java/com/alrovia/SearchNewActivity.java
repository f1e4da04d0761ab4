/*
 * Runs a search screen whose text field drives three panels (history, live suggestions and
 * results), and setSearchState shows one of them at a time. Typing schedules a suggestion request
 * 500 ms after the last change. The search button, the keyboard search action, a history tap and a
 * voice result all lead to searchKeyWord, which clears the results, saves the keyword and requests
 * page one for the current tab (0 products, 6 materials, 7 questions). ResultAdapter keeps per-tab
 * lists and filter state, pages further through loadMoreData, and applies filters by giving hidden
 * rows view type 0. Every result request is tagged with lv_result, so a tab switch or a new search
 * cancels pending pages on the shared Volley queue.
 */
package com.alrovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.school.utils.StorageUtil;
import com.alrovia.adapter.BaseArrayListAdapter_Rv;
import com.alrovia.adapter.BaseJonsArrayAdapter_Rv;
import com.alrovia.adapter.BaseJsonArrayAdapter_Lv;
import com.alrovia.adapter.LoadMoreJonsArrayAdapter_Rv;
import com.alrovia.hudong.ZenlaViaDownloadDialog;
import com.alrovia.hudong.MyImageSpan;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.permisson.GPermisson;
import com.alrovia.permisson.PermissionCallback;
import com.alrovia.tk.util.Constants;
import com.alrovia.util.BaseKeyValue;
import com.alrovia.util.ClickCallback;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.Request_Result_Code;
import com.alrovia.util.RoundBackgroundColorSpan;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.TextSpanUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

/**
 * The activity is its own editor-action, click and text-change listener, so the search field, the
 * top buttons and the keystroke handling all come back to methods of this class.
 */
public class SearchNewActivity extends BasePermissionActivity implements TextView.OnEditorActionListener, View.OnClickListener, TextWatcher{

	/**
	 * Panel ids understood by setSearchState; any other value leaves the visibilities unchanged.
	 */
	private final int AUTO = 1;
	private final int HISTORY = 2;
	private final int RESULT = 3;
	
	private View img_search,img_delete,iv_history_delete;
	private View img_voice;
	private EditText edt_search;
	
	private View v_search_history,v_search_auto,v_search_result;
	private View v_search_none;
	private TextView tv_title_none,tv_msg_none;
	
	private RecyclerView gv_history,lv_auto,lv_result;
	private HistoryAdapter historyAdapter;
	private AutoAdapter autoAdapter;
	private ResultAdapter resultAdapter;
	
	private TextView tv_filter;
	private RecyclerView lv_filter;
	private FilterAdapter filterAdapter;
	
	private View ll_tab_product,ll_tab_data,ll_tab_question;
	
	/**
	 * bookEnd and dataEnd are false while the first-page request for that tab is pending and true
	 * once it answers or fails; the tab click handlers read them to decide whether to raise the
	 * progress dialog.
	 */
	private boolean bookEnd,dataEnd,questionEnd;
	/**
	 * Reassigned from the return value of pd.show, so it refers to the dialog currently on screen,
	 * which the request callbacks dismiss.
	 */
	private MyProgressDialog pd;
	
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the layout is set because tab clicks and searchKeyWord only check
		// isShowing and never create a dialog of their own.
		pd = new MyProgressDialog(mContext);
		setContentView(R.layout.search_new);
		
		img_search = findViewById(R.id.img_search);
		img_search.setOnClickListener(this);
		edt_search = (EditText)findViewById(R.id.edt_search);  
		// The keyboard opens on entry so the user can type right away.
		ToolsUtil.autoShowSoftKeyboard(edt_search);
		edt_search.setOnEditorActionListener(this);
		edt_search.addTextChangedListener(this);
		img_voice = findViewById(R.id.img_voice);  
		img_voice.setOnClickListener(this);
		img_delete = findViewById(R.id.img_delete);
		img_delete.setOnClickListener(this);
		
		findViewById(R.id.search_top_right).setOnClickListener(this);
		
		v_search_history = findViewById(R.id.v_search_history);  
		iv_history_delete = findViewById(R.id.iv_history_delete);  
		iv_history_delete.setOnClickListener(this);
		gv_history = (RecyclerView)findViewById(R.id.gv_history);  
		((SimpleItemAnimator) gv_history.getItemAnimator()).setSupportsChangeAnimations(false);
		// Two columns; initKeyList pads the history to an even count so the last grid row is
		// always full.
		GridLayoutManager manager = new GridLayoutManager(mContext, 2); 
		gv_history.setLayoutManager(manager);
		historyAdapter = new HistoryAdapter(initKeyList());
		gv_history.setAdapter(historyAdapter);
		
		v_search_auto = findViewById(R.id.v_search_auto);  
		lv_auto = (RecyclerView)findViewById(R.id.lv_auto);
		LinearLayoutManager autoManager = new LinearLayoutManager(mContext);
		lv_auto.setLayoutManager(autoManager);
		// Starts empty; setData later replaces the rows and the highlight keywords together.
		autoAdapter = new AutoAdapter(mContext, new JSONArray(), new ArrayList<String>());
		lv_auto.setAdapter(autoAdapter);
		
		v_search_result = (View)findViewById(R.id.v_search_result);  
		v_search_none = (View)findViewById(R.id.v_search_none);  
		tv_title_none = (TextView)findViewById(R.id.tv_title_none);  
		tv_msg_none = (TextView)findViewById(R.id.tv_msg_none);  
		lv_result = (RecyclerView)findViewById(R.id.lv_result);
		LinearLayoutManager resultManager = new LinearLayoutManager(mContext);
		lv_result.setLayoutManager(resultManager);
		// Must follow the lookup of lv_result, because the adapter constructor passes lv_result to
		// its base class.
		resultAdapter = new ResultAdapter(new JSONArray());
		lv_result.setAdapter(resultAdapter);
		
		tv_filter = (TextView)findViewById(R.id.tv_filter);
		tv_filter.setOnClickListener(this);
		// Needs tv_filter, which is found just above, and sets the filter label to its unselected
		// icon.
		resultAdapter.setFilterText(false);

		lv_filter = (RecyclerView)findViewById(R.id.lv_filter);  
		LinearLayoutManager filterManager = new LinearLayoutManager(mContext);
		filterManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		lv_filter.setLayoutManager(filterManager);
		// With no price and no types, initFilters yields the single catch-all chip, whose type
		// code 0 makes its click do nothing.
		filterAdapter = new FilterAdapter(initFilters(null, null));
		lv_filter.setAdapter(filterAdapter);
		
		ll_tab_product = findViewById(R.id.ll_tab_product);
		ll_tab_product.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the active tab does nothing; otherwise it would cancel the current
				// requests and search again.
				if (resultAdapter.tabState == 0) {
					return;
				}
				// setTopTab also cancels pending result requests, so a late page from the old tab
				// cannot be appended to the new one.
				setTopTab(ll_tab_product);
				// The dialog is raised here only while the last product search is still pending;
				// searchKeyWord raises it in any case if it is not already showing.
				if (!bookEnd && pd != null && !pd.isShowing()) {
					pd = pd.show(mContext, "正在搜索，请稍后...", true,null);
					pd.setCanceledOnTouchOutside(false);
				}
				// setTab must come before searchKeyWord, because searchKeyWord chooses its
				// endpoint from resultAdapter.tabState.
				resultAdapter.setTab(0);
				searchKeyWord(false);
			}
		});
		ll_tab_data = findViewById(R.id.ll_tab_data);
		ll_tab_data.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (resultAdapter.tabState == 6) {
					return;
				}
				setTopTab(ll_tab_data);
				// Same rule as the product tab, using dataEnd for the materials search.
				if (!dataEnd && pd != null && !pd.isShowing()) {
					pd = pd.show(mContext, "正在搜索，请稍后...", true,null);
					pd.setCanceledOnTouchOutside(false);
				}
				resultAdapter.setTab(6);
				searchKeyWord(false);
			}
		});
		ll_tab_question = findViewById(R.id.ll_tab_question);
		// The question tab is shown only when the config flag is on, although its listener is
		// attached in every case.
		if (ParserJson.isConfigOpen(mContext, "isShowShiTiSouSuo")) {
			ll_tab_question.setVisibility(View.VISIBLE);
		}
		ll_tab_question.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (resultAdapter.tabState == 7) {
					return;
				}
				// No dialog is raised here; searchKeyWord shows one before it sends the question
				// request.
				setTopTab(ll_tab_question);
				resultAdapter.setTab(7);
				searchKeyWord(false);
			}
		});
		
		// A non-empty autoSearch extra fills the field and fires the search button at once;
		// otherwise the history panel is shown on a 100 ms post rather than synchronously.
		String autoSearch = getIntent().getStringExtra("autoSearch");
		if (!TextUtils.isEmpty(autoSearch)) {
			edt_search.setText(autoSearch);
			img_search.performClick();
		}else {
			gv_history.postDelayed(new Runnable() {
				@Override
				public void run() {
					setSearchState(HISTORY);
				}
			}, 100);
		}
	}
	
	/**
	 * Every sibling of the tapped tab must hold a TextView tagged "text" and a view tagged
	 * "image"; the tapped one gets dark text and a visible marker and the rest get grey text and a
	 * hidden marker.
	 */
	private void setTopTab(View tab) {
		ViewGroup parent = (ViewGroup) tab.getParent();
		for(int i=0;i<parent.getChildCount();i++){
			TextView tv = (TextView) parent.getChildAt(i).findViewWithTag("text");
			View iv = parent.getChildAt(i).findViewWithTag("image");
			if (tab == parent.getChildAt(i)) {
				tv.setTextColor(0xFF333333);
				iv.setVisibility(View.VISIBLE);
			}else {
				tv.setTextColor(0xFF777777);
				iv.setVisibility(View.INVISIBLE);
			}
		}
		// This drops both first-page and load-more requests, since both carry lv_result as their
		// tag.
		SCApplication.mQueue.cancelAll(lv_result);
	}
	
	/**
	 * Builds the chip list for the filter bar. With no price and an empty or null array it returns
	 * one catch-all chip with type code 0. Otherwise a price chip with code -1 comes first, its
	 * label built from minPrice and maxPrice with defaults 0 and 9999, so {"minPrice":20} gives
	 * "20-9999"; the chosen types follow. An exception returns whatever was added so far.
	 */
	private JSONArray initFilters(JSONObject filterPrice,JSONArray filterArray) {
		JSONArray arr = new JSONArray();
		try {
			boolean isEmpty = filterPrice == null && (filterArray == null || filterArray.length() <= 0);
			if(isEmpty){
				arr.put(JsonUtil.initJSONObject(new BaseKeyValue("typeName", "全部"),new BaseKeyValue("typeCode", 0),new BaseKeyValue("typeState", true)));
			}else {
				if (filterPrice != null) {
					int minPrice = JsonUtil.getObjValue(filterPrice, "minPrice", 0);
					int maxPrice = JsonUtil.getObjValue(filterPrice, "maxPrice", 9999);
					arr.put(JsonUtil.initJSONObject(new BaseKeyValue("typeName", minPrice+"-"+maxPrice),new BaseKeyValue("typeCode", -1),new BaseKeyValue("typeState", true)));
				}
				if (filterArray != null && filterArray.length() > 0) {
					JsonUtil.addArray(arr, filterArray);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arr;
	}
	
	/**
	 * Reads the saved keywords for the current user and keeps the first ten. If the count is then
	 * odd, a blank entry is added so the two-column grid ends evenly: 7 saved keys give 8 cells,
	 * and HistoryAdapter ignores taps on the blank one. A read failure yields an empty list, which
	 * hides the history panel.
	 */
	private ArrayList<String> initKeyList(){
		ArrayList<String> key = new ArrayList<String>();
		try {
			List<String> keyList = SharedUtil.getKeyWordList(mContext,SharedUtil.getFriendId(mContext));
			if (keyList.size() > 10) {
				keyList = keyList.subList(0, 10);
			}
			if (keyList.size()%2 > 0) {
				keyList.add("");
			}
			key.addAll(keyList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return key;
	}
	
	/**
	 * Draws objectName behind an optional label. When a label is given it is followed by one
	 * space, so "VIP" becomes a prefix of length 4. The label gets a rounded grey span, and every
	 * occurrence of every keyword in objectName gets a red span shifted by the prefix length. For
	 * example, keyword "book" found at index 5 is coloured over 9..13. An empty objectName clears
	 * the view.
	 */
	private void setTextViewWithKeyword(String beforeName,String objectName,TextView tv,ArrayList<String> keyword) {
		try {
			if(TextUtils.isEmpty(objectName)){
				tv.setText("");
			}else {
				String itext = beforeName;
				if (TextUtils.isEmpty(beforeName)) {
					itext = "";
				}else {
					itext += " ";
				}
				
				// Each span object is its own map key, so every keyword occurrence keeps its own
				// range.
				Map<Object, int[]> spans = new HashMap<Object, int[]>();
				Object round = TextSpanUtil.initSpan(mContext, RoundBackgroundColorSpan.class,0xFF888888,0xFF888888,3,1);
				// The rounded span covers only the label, not the space after it.
				spans.put(round, new int[]{0,beforeName.length()});
				
				for (int k = 0; k < keyword.size(); k++) {
					String key = keyword.get(k);
					int ii = 0;
					// The search resumes after each match, so occurrences never overlap: "aaaa"
					// with keyword "aa" yields two spans, not three.
					while (objectName.indexOf(key, ii) >= 0) {
						int si = objectName.indexOf(key, ii);
						ii = si + key.length();
						
						Object fcolor = TextSpanUtil.initSpan(mContext, ForegroundColorSpan.class,0xFFFF3E3E);
						spans.put(fcolor, new int[]{itext.length()+si,itext.length()+ii});
					}
				}
				TextSpanUtil.setTextSpans(tv, itext+objectName, spans,false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows exactly one panel for AUTO and RESULT. HISTORY hides all three when the history list
	 * is empty, which leaves a blank screen rather than an empty grid.
	 */
	private void setSearchState(int searchState) {
		switch (searchState) {
		case AUTO:
			v_search_history.setVisibility(View.INVISIBLE);
			v_search_auto.setVisibility(View.VISIBLE);
			v_search_result.setVisibility(View.INVISIBLE);
			break;
		case HISTORY:
			v_search_auto.setVisibility(View.INVISIBLE);
			v_search_result.setVisibility(View.INVISIBLE);
			// The count includes the blank padding cell from initKeyList.
			if (historyAdapter.getItemCount() > 0) {
				v_search_history.setVisibility(View.VISIBLE);
			}else {
				v_search_history.setVisibility(View.INVISIBLE);
			}
			break;
		case RESULT:
			v_search_history.setVisibility(View.INVISIBLE);
			v_search_auto.setVisibility(View.INVISIBLE);
			v_search_result.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Chips in the horizontal filter bar. Every chip is bound with the same neutral style, and
	 * tapping any chip except the catch-all one (type code 0) reopens the filter screen through
	 * startFilter.
	 */
	private class FilterAdapter extends BaseJonsArrayAdapter_Rv{

		public FilterAdapter(JSONArray list) {
			super(mContext, list);
		}

		@Override
		protected void initView(MyViewHolder myHolder, View view, int viewType) {
			myHolder.setView("tv_type", view.findViewById(R.id.tv_type));
		}

		@Override
		protected void bindView(MyViewHolder myHolder, JSONObject json, int position) {
			TextView tv_type = (TextView)myHolder.getView("tv_type");
			tv_type.setText((String)JsonUtil.getObjValue(json, "typeName", ""));
			
			tv_type.setTextColor(0xFF333333);
			tv_type.setBackgroundResource(R.drawable.corners_bg_grey_99);
			
			setOnClickListener(tv_type, myHolder);
		}

		@Override
		protected void clickView(View view, MyViewHolder myHolder, JSONObject json, int position) {
			try {
				int typeCode = JsonUtil.getObjValue(json, "typeCode", 0);
				if ( typeCode == 0) {
					return;
				}
				if (resultAdapter != null) {
					resultAdapter.startFilter();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected int createView(int viewType) {
			return R.layout.item_filter_product_info;
		}
	}
	
	/**
	 * Live suggestions under the search field. Rows are highlighted with the keyword list that
	 * came with the response, and a tap routes on the item's type code straight to the matching
	 * detail screen without running a search.
	 */
	private class AutoAdapter extends BaseJonsArrayAdapter_Rv{

		private ArrayList<String> keyword;
		
		public AutoAdapter(Activity context, JSONArray list,ArrayList<String> key) {
			super(context, list);
			this.keyword = key;
		}

		@Override
		protected void initView(MyViewHolder myHolder, View view, int viewType) {
			myHolder.setView("auto_keyword", view.findViewById(R.id.auto_keyword));
		}

		@Override
		protected void bindView(MyViewHolder myHolder, JSONObject json, int position) {
			TextView tv_keyword = (TextView)myHolder.getView("auto_keyword");
			String objectName = JsonUtil.getObjValue(json, "objectName", "");
			String beforeName = getBeforeName(json);
			setTextViewWithKeyword(beforeName, objectName, tv_keyword, keyword);
			
			setOnClickListener(myHolder.itemView, myHolder);
		}

		@Override
		protected void clickView(View view, MyViewHolder myHolder, JSONObject json, int position) {
			int typeCode = ParserJson.getTypeCode(json);
			String objectId = JsonUtil.getObjValue(json, "objectId", "");
			String objectName = JsonUtil.getObjValue(json, "objectName", "");
			// Codes 1 to 6, 8, 9 and 12 open a product, and only code 9 uses product type 3. Codes
			// 10 and 13 open a book page, 11 a detail page, and 14 the live-course screen. Any
			// other code does nothing.
			switch (typeCode) {
			case 1:
			case 2:
			case 12:
			case 3:
			case 4:
			case 5:
			case 6:
			case 8:
			case 9:
				int productType = 1;
				if (typeCode == 9) {
					productType = 3;
				}
				ToolsUtil.openProduct(mContext,productType,objectId,objectName,false,false,"");
				break;
			case 10:
			case 13:
				// Built from objectId, so id "123" opens BaseInterface_Book plus
				// "/view/book/123.html".
				String wikiurl = URL.BaseInterface_Book+ "/view/book/"+objectId+".html";
				ToolsUtil.openWeb(mContext, wikiurl, objectName);
				break;
			case 11:
				String skuurl = URL.BaseInterface_Book+ "/book/detail/SkuDetail.aspx?id="+objectId;
				ToolsUtil.openWeb(mContext, skuurl, objectName);
				break;
			case 14:
				Intent intent=new Intent(mContext, LivingDetailActivity.class);
				intent.putExtra("courseID", ""+objectId);
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivity(intent);
				break;
			}
		}
		
		/**
		 * The keywords are stored before setList so that the rebinding it triggers already
		 * highlights with the new words.
		 */
		public void setData(JSONArray arr,ArrayList<String> key) {
			this.keyword = key;
			super.setList(arr);
		}

		@Override
		protected int createView(int viewType) {
			return R.layout.auto_complete_info;
		}
	}
	
	/**
	 * Saved keywords shown in the two-column grid. The per-row delete icon is hidden in every row,
	 * and clearing happens through the panel's delete button instead.
	 */
	private class HistoryAdapter extends BaseArrayListAdapter_Rv<String>{

		public HistoryAdapter(ArrayList<String> list) {
			super(mContext, list);
		}

		@Override
		protected void initView(MyViewHolder myHolder, View view, int viewType) {
			myHolder.setView("tv_key", view.findViewById(R.id.tv_key));
			myHolder.setView("iv_delete", view.findViewById(R.id.iv_delete));
		}

		@Override
		protected void bindView(MyViewHolder myHolder, String str, int position) {
			TextView tv_key = (TextView) myHolder.getView("tv_key");
			tv_key.setText(str);
			View iv_delete = myHolder.getView("iv_delete");
			iv_delete.setVisibility(View.INVISIBLE);
			setOnClickListener(myHolder.itemView, myHolder);
		}

		@Override
		protected void clickView(View view, MyViewHolder myHolder, String object, int position) {
			// Blank padding cells from initKeyList are not clickable searches.
			if (TextUtils.isEmpty(object)) {
				return;
			}
			// The cursor is placed at the end of the text, then the search runs through the same
			// button path as a manual search.
			edt_search.setText(object);
			edt_search.setSelection(object.length());
			img_search.performClick();
		}
		
		@Override
		protected int createView(int viewType) {
			return R.layout.item_history_info;
		}
	}
	
	/**
	 * Paged result list shared by all three tabs. It caches the product and material lists so a
	 * tab switch can show them again, and it holds the keyword, query and filter state used when
	 * binding and when loading more pages. Filters never remove items: getItemViewType returns 0
	 * for filtered rows, and createView_P has no layout for 0.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private class ResultAdapter extends LoadMoreJonsArrayAdapter_Rv{
		/**
		 * Square thumbnail whose side is the smaller of 200 dp and a third of the screen width; on
		 * a 1080-pixel-wide screen at density 3, 600 px against 360 px gives 360 px.
		 */
		private RelativeLayout.LayoutParams params;
		private Drawable ic_hot,filter_n,filter_y,up,down;
		
		/**
		 * options is used for product thumbnails and options5 for file-type icons with an
		 * unknown-file placeholder; options2 loads images for inline HTML without downsampling.
		 */
		private DisplayImageOptions options,options2,options3,options5;
		/**
		 * Placeholder bitmap returned for inline HTML images that are not cached yet;
		 * getHtmlDrawable compares against it by reference.
		 */
		private Bitmap imagebip;
		
		/**
		 * 0 for products, 6 for materials and 7 for questions; a new adapter starts on the
		 * products tab.
		 */
		private int tabState;
		
		/**
		 * key holds the words to highlight in rows; searchStr is the query sent again by
		 * loadMoreData and highlighted in question text.
		 */
		private ArrayList<String> key;
		private String searchStr;
		
		private List<JSONObject> product;
		private List<JSONObject> data;
		private List<JSONObject> quesionts;
		
		/**
		 * Type codes allowed by the filter; null or empty lets every type through.
		 */
		private List<Integer> chooseCode;
		private JSONObject filterPrice;
		private JSONArray filterArray;
		
		public ResultAdapter(JSONArray list) {
			super(mContext, lv_result, list);
			int width = Math.min(DensityUtil.dip2px(mContext,200), ToolsUtil.getScreenPixels(mContext)[0]/3);
			this.params = new RelativeLayout.LayoutParams(width, width);
			this.params.rightMargin = DensityUtil.dip2px(mContext,12);
			
			this.ic_hot = getResources().getDrawable(R.drawable.ic_hot_num);
			this.ic_hot.setBounds(0, 0, DensityUtil.dip2px(mContext,12), DensityUtil.dip2px(mContext,12));
			
			this.filter_n = getResources().getDrawable(R.drawable.filter_normal);
			this.filter_n.setBounds(0, 0, DensityUtil.dip2px(mContext,15), DensityUtil.dip2px(mContext,15));
			this.filter_y = getResources().getDrawable(R.drawable.filter_active);
			this.filter_y.setBounds(0, 0, DensityUtil.dip2px(mContext,15), DensityUtil.dip2px(mContext,15));
			
			this.imagebip = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.empty_photo);
			this.options = new DisplayImageOptions.Builder()
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.cacheInMemory(false)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.displayer(new SimpleBitmapDisplayer()).build();
			this.options2 = new DisplayImageOptions.Builder()
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.NONE_SAFE)
					.cacheInMemory(false)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.displayer(new SimpleBitmapDisplayer()).build();
			this.options3 = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.showImageOnLoading(R.drawable.book_default)
					.showImageForEmptyUri(R.drawable.book_default)
					.showImageOnFail(R.drawable.book_default)
					.cacheInMemory(false).cacheOnDisk(true)
					.considerExifParams(true)
					.displayer(new SimpleBitmapDisplayer()).build();
			this.options5 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.file_unknown)
					.showImageForEmptyUri(R.drawable.file_unknown)
					.showImageOnFail(R.drawable.file_unknown)
					.cacheInMemory(false)
					.cacheOnDisc(true)
					.displayer(new SimpleBitmapDisplayer()).build();
			
			up = mContext.getResources().getDrawable(R.drawable.ic_arrow_up_blue);
			down = mContext.getResources().getDrawable(R.drawable.ic_arrow_down_blue);
			up.setBounds(0, 0, DensityUtil.dip2px(mContext, 12), DensityUtil.dip2px(mContext, 7));
			down.setBounds(0, 0, DensityUtil.dip2px(mContext, 12), DensityUtil.dip2px(mContext, 7));
		}
		
		/**
		 * Refines the base class's type 0 into a row kind. An item with dataUID becomes 15
		 * (material) and one with questionID becomes 17 (question); any other item takes its
		 * parsed type code and is then checked against the filters. The effective price is the
		 * larger of price and minPrice, so price 0 and minPrice 35 under a 0–30 filter gives 35
		 * and the row turns into the hidden type 0. A type code outside chooseCode is hidden the
		 * same way.
		 */
		@Override
		public int getItemViewType(int position) {
			int viewType = super.getItemViewType(position);
			if (viewType == 0) {
				JSONObject json = JsonUtil.getJsonObject(this.mList, position);
				if (json.has("dataUID")) {
					return 15;
				}else if (json.has("questionID")) {
					return 17;
				}else {
					viewType = ParserJson.getTypeCode(json);
					
					if (filterPrice != null) {
						double objPrice = Math.max(JsonUtil.getObjValue(json, "price", 0d), JsonUtil.getObjValue(json, "minPrice", 0d));
						int minPrice = JsonUtil.getObjValue(filterPrice, "minPrice", 0);
						int maxPrice = JsonUtil.getObjValue(filterPrice, "maxPrice", 9999);
						if (objPrice < minPrice || objPrice > maxPrice) {
							return 0;
						}
					}
					
					if (chooseCode != null && chooseCode.size() > 0 && !chooseCode.contains(viewType)) {
						return 0;
					}
				}
			}
			return viewType;
		}

		/**
		 * Codes 1 to 13 use the product row, 15 and 16 the material row, and 17 the question row;
		 * every other code, the filtered 0 included, gets no layout.
		 */
		@Override
		protected int createView_P(int viewType) {
			if (viewType > 0 && viewType < 14) {
				return R.layout.item_book_search_result_v2;
			}else if (ToolsUtil.in(viewType, new int[]{15,16})) {
				return R.layout.item_data_search_result;
			}else if(viewType == 17){
				return R.layout.item_question_search;
			}
			return 0;
		}

		/**
		 * Registers child views under string keys that bindView_P and clickView_P read back;
		 * product thumbnails all share the one square size.
		 */
		@Override
		protected void initView_P(MyViewHolder myHolder, View view, int viewType) {
			if (viewType > 0 && viewType < 14) {
				myHolder.setView("iv_single_pic", view.findViewById(R.id.iv_single_pic));
				myHolder.setView("tv_title", view.findViewById(R.id.tv_title));
				myHolder.setView("tv_price", view.findViewById(R.id.tv_price));
				myHolder.setView("tv_num", view.findViewById(R.id.tv_num));
				
				myHolder.getView("iv_single_pic").setLayoutParams(params);
				((TextView)myHolder.getView("tv_title")).setMaxLines(4);
			}
			if (ToolsUtil.in(viewType, new int[]{15,16})) {
				myHolder.setView("iv_single_pic", view.findViewById(R.id.iv_single_pic));
				myHolder.setView("tv_title", view.findViewById(R.id.tv_title));
			}
			if (viewType == 17) {
				myHolder.setView("tv_content", view.findViewById(R.id.tv_content));
				myHolder.setView("tv_select", view.findViewById(R.id.tv_select));
				myHolder.setView("sl_children", view.findViewById(R.id.sl_children));
				myHolder.setView("lv_children", view.findViewById(R.id.lv_children));
				myHolder.setView("tv_up_down", view.findViewById(R.id.tv_up_down));
				myHolder.setView("tv_from", view.findViewById(R.id.tv_from));
			}
		}

		@Override
		protected void bindView_P(final MyViewHolder myHolder, JSONObject json, int viewType) {
			if (viewType > 0 && viewType < 14) {
				TextView tv_title = (TextView) myHolder.getView("tv_title");
				TextView tv_price = (TextView) myHolder.getView("tv_price");
				TextView tv_num = (TextView) myHolder.getView("tv_num");
				ImageView iv_single_pic = (ImageView) myHolder.getView("iv_single_pic");
				
				String objectName = JsonUtil.getObjValue(json, "objectName", "");
				double objPrice = Math.max(JsonUtil.getObjValue(json, "price", 0d), JsonUtil.getObjValue(json, "minPrice", 0d));
				ToolsUtil.setTextViewWithPrice(mContext, objPrice, tv_price);
				String beforeName = getBeforeName(json);
				setTextViewWithKeyword(beforeName, objectName, tv_title, key);
				String buyNumDesc = JsonUtil.getObjValue(json, "buyNumDesc", "");
				// When the server gives no ready-made text, the count is formatted by getReadNum
				// from buyNum.
				if (TextUtils.isEmpty(buyNumDesc)) {
					int buy_num = JsonUtil.getObjValue(json, "buyNum", 0);
					if (buy_num == 0) buy_num = ToolsUtil.getRandomInt(10, 99);//0则默认生成随机热度值
					buyNumDesc = ToolsUtil.getReadNum(buy_num);
				}
				ToolsUtil.setTextDrawable(tv_num, ic_hot, buyNumDesc);
				String pic = JsonUtil.getObjValue(json, "objectImage", "");
				// Recycled rows reload only when the image URL changes; the old bitmap is cleared
				// first so it does not show while the new one loads.
				if (iv_single_pic.getTag() == null || !pic.equals(iv_single_pic.getTag())) {
					iv_single_pic.setImageBitmap(null);
					mImageLoader.displayImage(pic, iv_single_pic, options);
					iv_single_pic.setTag(pic);
				}
				
				setOnClickListener(myHolder.itemView, myHolder);
			}
			if (ToolsUtil.in(viewType, new int[]{15,16})) {
				ImageView iv_single_pic = (ImageView) myHolder.getView("iv_single_pic");
				TextView tv_title = (TextView) myHolder.getView("tv_title");
				
				String filetype = JsonUtil.getObjValue(json, "fileType", "");
				filetype = ToolsUtil.getFileType(filetype);
				// The icon URL is made by putting the file type in place of "unknown" in
				// URL.data_file_pic, and the tag prevents reloads for the same type.
				if (iv_single_pic.getTag() == null || !filetype.equals(iv_single_pic.getTag())) {
					iv_single_pic.setImageBitmap(null);
					mImageLoader.displayImage(URL.data_file_pic.replace("unknown",filetype), iv_single_pic, options5);
					iv_single_pic.setTag(filetype);
				}
				
				String backUp = JsonUtil.getObjValue(json, "title", "");
				// Type 16 rows take their title from objectName, while type 15 uses title; both
				// get the same fixed label.
				if (viewType == 16) {
					backUp = JsonUtil.getObjValue(json, "objectName", "");
				}
				String title = "真题资料";
				setTextViewWithKeyword(title, backUp, tv_title, key);
				setOnClickListener(myHolder.itemView, myHolder);
			}
			if (viewType == 17) {
				TextView tv_content = (TextView) myHolder.getView("tv_content");
				tv_content.setMaxLines(5);
				TextView tv_select = (TextView) myHolder.getView("tv_select");
				TextView tv_up_down = (TextView) myHolder.getView("tv_up_down");
				TextView tv_from = (TextView) myHolder.getView("tv_from");
				View sl_children = myHolder.getView("sl_children");
				ListView lv_children = (ListView) myHolder.getView("lv_children");
				
				// The question type name becomes a rounded prefix on the stem. Options arrive as
				// one "|"-separated string, and true/false question types replace it with a fixed
				// two-option pair.
				String type_code = JsonUtil.getObjValue(json, "questionBaseTypeCode", "");
				String type = Constants.getTypeName(type_code);
				String content = JsonUtil.getObjValue(json, "questionContent", "");
				setHtmlText(tv_content,content,type);
				
				String answer = JsonUtil.getObjValue(json, "selectAnswer", "");
				if (ToolsUtil.in(type_code, new String[]{"judge","judge_correct"})) {
					answer = "正确|错误";
				}
				if (TextUtils.isEmpty(answer)) {
					tv_select.setVisibility(View.GONE);
				}else {
					tv_select.setVisibility(View.VISIBLE);
					answer = getSelectAnswer(answer);
					setHtmlText(tv_select, answer,"");
				}
				// Composite questions can expand to show their sub-questions. The expanded state
				// lives in tv_up_down's tag as streamId plus questionID, so a recycled holder
				// showing another question comes back collapsed, while rebinding the same question
				// keeps it open.
				if ("compose".equals(type_code)) {
					tv_up_down.setVisibility(View.VISIBLE);
					JSONArray children = JsonUtil.getJsonArray(json, "subQuestionList");
					lv_children.setAdapter(new ChildQuestionAdapter(children));
					
					String questionId = JsonUtil.getObjValue(json, "streamId", "")+JsonUtil.getObjValue(json, "questionID", "");
					if (tv_up_down.getTag() == null || !questionId.equals(tv_up_down.getTag())) {
						sl_children.setVisibility(View.GONE);
						tv_up_down.setCompoundDrawables(null, null, down, null);
						tv_up_down.setText("展开");
						
						tv_content.setMaxLines(5);
					}else {
						sl_children.setVisibility(View.VISIBLE);
						tv_up_down.setCompoundDrawables(null, null, up, null);
						tv_up_down.setText("收起");
						
						tv_content.setMaxLines(Integer.MAX_VALUE);
					}
					// Tapping a sub-question row behaves like tapping the whole question.
					lv_children.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View childView, int childPosition, long id) {
							myHolder.itemView.performClick();
						}
					});
				}else {
					tv_up_down.setVisibility(View.GONE);
					sl_children.setVisibility(View.GONE);
				}
				String ownner = "试题来源：";
				String tkName = JsonUtil.getObjValue(JsonUtil.getObjValue(json, "ownner", new JSONObject()), "tkName", "");
				ownner += tkName;
				tv_from.setText(ownner);
				
				// All three views report to clickView_P, which tells them apart by view id.
				setOnClickListener(tv_up_down, myHolder);
				setOnClickListener(tv_from, myHolder);
				setOnClickListener(myHolder.itemView, myHolder);
			}
		}

		@Override
		protected void clickView_P(View view, MyViewHolder myHolder, final JSONObject json, final int position) {
			// The type is worked out again from the position, so filtered rows and each row kind
			// route correctly.
			int viewType = getItemViewType(position);
			if(viewType == 17){
				switch (view.getId()) {
				case R.id.tv_from:
					// The question-bank id comes from the ownner object; a missing ownner falls
					// back to an empty object and so an empty id.
					String tkid = JsonUtil.getObjValue(JsonUtil.getObjValue(json, "ownner", new JSONObject()), "tkId", "");
					OpenActivityUtils.openTkDetail(mContext, tkid);
					break;
				case R.id.tv_up_down:
					TextView tv_up_down = (TextView) myHolder.getView("tv_up_down");
					TextView tv_content = (TextView) myHolder.getView("tv_content");
					View sl_children = myHolder.getView("sl_children");
					
					String questionId = JsonUtil.getObjValue(json, "streamId", "")+JsonUtil.getObjValue(json, "questionID", "");
					// Collapsing clears the tag, returns the stem to five lines and scrolls the
					// row back into view, because its height shrinks.
					if (view.getTag() != null && questionId.equals(view.getTag())) {//收回，置空
						sl_children.setVisibility(View.GONE);
						tv_up_down.setCompoundDrawables(null, null, down, null);
						tv_up_down.setText("展开");
						
						view.setTag(null);
						tv_content.setMaxLines(5);
						
						lv_result.scrollToPosition(position);
					}else {
						sl_children.setVisibility(View.VISIBLE);
						tv_up_down.setCompoundDrawables(null, null, up, null);
						tv_up_down.setText("收起");
						
						view.setTag(questionId);
						tv_content.setMaxLines(Integer.MAX_VALUE);
					}
					break;
				default:
					// A composite question opens its first sub-question when it has one. Without a
					// streamId, the page is addressed by the question bank, paper and question
					// ids; with one, streamId "s1" opens BaseInterface_XueXi plus "/ti/s1.html".
					String type_code = JsonUtil.getObjValue(json, "questionBaseTypeCode", "");
					String streamId = JsonUtil.getObjValue(json, "streamId", "");
					String questionID = JsonUtil.getObjValue(json, "questionID", "");
					if ("compose".equals(type_code)) {
						JSONArray children = JsonUtil.getJsonArray(json, "subQuestionList");
						if (children != null && children.length() > 0) {
							streamId = JsonUtil.getObjValue(JsonUtil.getJsonObject(children, 0), "streamId", "");
							questionID = JsonUtil.getObjValue(JsonUtil.getJsonObject(children, 0), "questionID", "");
						}
					}
					
					String questionUrl;
					if (TextUtils.isEmpty(streamId)) {
						String tkId = JsonUtil.getObjValue(JsonUtil.getObjValue(json, "ownner", new JSONObject()), "tkId", "");
						String paperId = JsonUtil.getObjValue(JsonUtil.getObjValue(json, "ownner", new JSONObject()), "paperId", "");
						questionUrl = String.format(URL.BaseInterface_XueXi+"/Question/TransPage.aspx?tkId=%s&paperId=%s&questionId=%s",tkId,paperId,questionID);
						ToolsUtil.openWeb(mContext, questionUrl, "试题详情");
					}else {
						questionUrl = String.format(URL.BaseInterface_XueXi+"/ti/%s.html",streamId);
						ToolsUtil.openWeb(mContext, questionUrl, "试题详情");
					}
					break;
				}
			}else if(ToolsUtil.in(viewType,new int[]{15,16})){
				// Material rows open the data detail screen; type 16 reads id and name from
				// objectId and objectName instead of dataUID and title.
				String dataid = JsonUtil.getObjValue(json, "dataUID", "");
				String dataname = JsonUtil.getObjValue(json, "title", "");
				if (viewType == 16) {
					dataid = JsonUtil.getObjValue(json, "objectId", "");
					dataname = JsonUtil.getObjValue(json, "objectName", "");
				}
				Intent intent = new Intent(mContext, DataDetailActivity.class);
				intent.putExtra("id", dataid);
				intent.putExtra("name", dataname);
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivity(intent);
			}else if(viewType > 0 && viewType < 14){
				// Unlike suggestions, result rows of codes 10, 11 and 13 open the objectUrl
				// supplied with the item rather than a built URL.
				String objectId = JsonUtil.getObjValue(json, "objectId", "");
				String objectName = JsonUtil.getObjValue(json, "objectName", "");
				String objectUrl = JsonUtil.getObjValue(json, "objectUrl", "");
				switch (viewType) {
				case 1:
				case 2:
				case 12:
				case 3:
				case 4:
				case 5:
				case 6:
				case 8:
				case 9:
					int productType = 1;
					if (viewType == 9) {
						productType = 3;
					}
					ToolsUtil.openProduct(mContext,productType,objectId,objectName,false,false,"");
					break;
				case 10:
				case 11:
				case 13:
					ToolsUtil.openWeb(mContext, objectUrl, objectName);
					break;
				case 14:
					Intent intent=new Intent(mContext, LivingDetailActivity.class);
					intent.putExtra("courseID", ""+objectId);
					intent.putExtra("LEFT_TITLE", "返回");
					mContext.startActivity(intent);
					break;
				}
			}
		}

		@Override
		protected void loadMoreData(final int pageIndex) {
			SCApplication.mQueue.cancelAll(lv_result);
			switch (tabState) {
			case 0:
				Map<String, String> bookParams = getPublicParams("xuexi",searchStr);
				bookParams.put("pageIndex", String.valueOf(pageIndex+1));
				PostResquest bookRequest = new PostResquest(bookParams, 1,URL.Search_New, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONArray array = JsonUtil.getJsonArray(response, "list");
							if (array != null) {
								int pageCount = JsonUtil.getJsonValue(response, "pageCount", 0);
								boolean isLastPage = false;
								if (pageCount >= 0 && pageCount <= resultAdapter.pageIndex) {
									isLastPage = true;
								}
								resultAdapter.addList(array, isLastPage);
							}else {
								resultAdapter.isRequestLoading = false;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						resultAdapter.isRequestLoading = false;
					}
				});
				bookRequest.setTag(lv_result);
				SCApplication.mQueue.add(bookRequest);
				break;
			case 6:
				Map<String, String> dataParams = getPublicParams_old("zhenti",searchStr);
				dataParams.put("pageIndex", String.valueOf(pageIndex+1));
				PostResquest dataRequest = new PostResquest(dataParams, 1,URL.Search_New, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONArray array = JsonUtil.getJsonArray(response, "list");
							if (array != null) {
								int pageCount = JsonUtil.getJsonValue(response, "pageCount", 0);
								boolean isLastPage = false;
								if (pageCount >= 0 && pageCount <= resultAdapter.pageIndex) {
									isLastPage = true;
								}
								resultAdapter.addList(array, isLastPage);
							}else {
								resultAdapter.isRequestLoading = false;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						resultAdapter.isRequestLoading = false;
					}
				});
				dataRequest.setTag(lv_result);
				SCApplication.mQueue.add(dataRequest);
				break;
			case 7:
				Map<String, String> questionParams = getPublicParams_que(searchStr);
				questionParams.put("pageIndex", String.valueOf(pageIndex+1));
				PostResquest questionequest = new PostResquest(questionParams, 1,URL.Search_Question, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONArray array = JsonUtil.getJsonArray(response, "list");
							if (array != null) {
								int pageCount = JsonUtil.getJsonValue(response, "pageCount", 0);
								boolean isLastPage = false;
								if (pageCount >= 0 && pageCount <= resultAdapter.pageIndex) {
									isLastPage = true;
								}
								resultAdapter.addList(array, isLastPage);
							}else {
								resultAdapter.isRequestLoading = false;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						resultAdapter.isRequestLoading = false;
					}
				});
				questionequest.setTag(lv_result);
				SCApplication.mQueue.add(questionequest);
				break;
			default:
				break;
			}
		}

		/**
		 * Resets paging to page 1, the page the new search itself will fetch, and marks a request
		 * as loading so load-more stays quiet until that first page arrives.
		 */
		public void clearAdapter() {
			mList = new JSONArray();
			isDataEnd = false;
			pageIndex = 1;
			isRequestLoading = true;
			notifyDataSetChanged();
		}
		
		/**
		 * The product list is cached even when the user has since moved to another tab, so
		 * switching back shows it; the rows change only while tab 0 is active. A new product
		 * search also drops any filter, and chooseCode is rebuilt from the null filter list.
		 */
		public void setBookList(String searchStr,ArrayList<String> key,JSONArray array,boolean isDataEnd) {
			this.product = JsonUtil.arrayToList(array);
			if (tabState != 0) {
				return;
			}
			this.key = key;
			this.searchStr = searchStr;
			lv_result.scrollToPosition(0);
			filterPrice = null;
			filterArray = null;
			chooseCode = ParserJson.getChooseCode(filterArray);
			super.setList(array, isDataEnd);
			showSearchNone(false);
		}
		
		/**
		 * Materials counterpart of setBookList, except that it leaves the filter state untouched.
		 */
		public void setDataList(String searchStr,ArrayList<String> key,JSONArray array,boolean isDataEnd) {
			this.data = JsonUtil.arrayToList(array);
			if (tabState != 6) {
				return;
			}
			this.key = key;
			this.searchStr = searchStr;
			lv_result.scrollToPosition(0);
			super.setList(array, isDataEnd);
			showSearchNone(false);
		}
		
		/**
		 * Question counterpart; the list is kept, but setTab does not show it, so returning to the
		 * question tab triggers a new search.
		 */
		public void setQuestionList(String searchStr,ArrayList<String> key,JSONArray array,boolean isDataEnd) {
			this.quesionts = JsonUtil.arrayToList(array);
			if (tabState != 7) {
				return;
			}
			this.key = key;
			this.searchStr = searchStr;
			lv_result.scrollToPosition(0);
			super.setList(array, isDataEnd);
			showSearchNone(false);
		}
		
		/**
		 * An empty adapter shows the "nothing found, try other words" message. When there are
		 * items but none is set, the "nothing matches your filter" message is shown. Otherwise the
		 * message is hidden. Filtering only changes view types, so the caller must pass none
		 * itself after counting the rows that are still visible.
		 */
		private void showSearchNone(boolean none){
			try {
				if (getItemCount() <= 0) {
					v_search_none.setVisibility(View.VISIBLE);
					tv_title_none.setText("抱歉，没有找到相关内容");
					tv_msg_none.setText("•缩短关键词或更换关键词");
				}else if(none){
					v_search_none.setVisibility(View.VISIBLE);
					tv_title_none.setText("抱歉，没有找到匹配内容");
					tv_msg_none.setText("•修改筛选条件试试");
				}else {
					v_search_none.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * The label is two characters followed by two spaces, and the image span over index 3
		 * draws the filter icon in the last space; selected turns text and icon red.
		 */
		public void setFilterText(boolean selected){
			if (selected) {
				SpannableString ss = new SpannableString("筛选  ");
				ss.setSpan(new MyImageSpan(filter_y), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_filter.setText(ss);
				tv_filter.setTextColor(0xFFE53737);
			}else {
				SpannableString ss = new SpannableString("筛选  ");
				ss.setSpan(new MyImageSpan(filter_n), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_filter.setText(ss);
				tv_filter.setTextColor(0xFF333333);
			}
		}
		
		public void startFilter() {
			try {
				Intent intent = new Intent(mContext, HalfFilterActivity.class);
				intent.putExtra("name", "全部筛选");
				// The current result list is written to disk under the URL.Search_New key before
				// the filter screen opens. Its answer comes back through request code REQUEST_CODE_FILTER in
				// onActivityResult.
				StorageUtil.setDiskJson(mContext, URL.Search_New, resultAdapter.mList.toString());
				// Empty strings stand for "no filter" on both extras.
				intent.putExtra("filter", filterArray == null ?  "" : filterArray.toString());
				intent.putExtra("price", filterPrice != null ?  filterPrice.toString() : "");
				mContext.startActivityForResult(intent, Request_Result_Code.REQUEST_CODE_FILTER);
				// Passing 0 for both animations opens the filter screen without a transition.
				mContext.overridePendingTransition(0, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Storing the filter and calling notifyDataSetChanged makes every row ask getItemViewType
		 * again, which hides or shows it. The count check is removed before posting so that two
		 * polling loops never run at once.
		 */
		public void setFilterData(JSONObject filterPrice,JSONArray filterArray){
			lv_result.scrollToPosition(0);
			
			this.filterPrice = filterPrice;
			this.filterArray = filterArray;
			chooseCode = ParserJson.getChooseCode(this.filterArray);
			notifyDataSetChanged();
			
			boolean noFilter = this.filterPrice == null && (this.filterArray == null || this.filterArray.length() <= 0);
			
			lv_result.removeCallbacks(checkFilterAction);
			lv_result.post(checkFilterAction);
		}
		
		/**
		 * Compares only minPrice/maxPrice and the typeCode values, so a filter screen that returns
		 * the same choices causes no reload.
		 */
		public boolean isSame(JSONObject price,JSONArray filters){
			int pricechage = JsonUtil.compare(price,filterPrice,"minPrice","maxPrice");
			int sizechage = JsonUtil.compare(filters,filterArray,"typeCode");
			return pricechage == 0 && sizechage == 0;
		}
		
		/**
		 * Decides whether the filter has hidden everything. Once every page is loaded, it counts
		 * visible rows with the same rules as getItemViewType; materials and questions always
		 * count. For example, types 1, 9, 9 priced 10, 50, 200 with chooseCode [9] and range 0–100
		 * leave one row. While pages remain, it hides the message and checks again every second.
		 */
		private Runnable checkFilterAction = new Runnable() {
			public void run() {
				try {
					if (isDataEnd) {
						if (mList == null) {
							return;
						}
						int size = 0;
						for (int i = 0; i < mList.length(); i++) {
							JSONObject item = JsonUtil.getJsonObject(mList, i);
							if (item.has("dataUID") || item.has("questionID")) {
								size++;
								continue;
							}
							if (chooseCode.size() > 0) {
								int typeCode = ParserJson.getTypeCode(item);
								if (!chooseCode.contains(typeCode)) {
									continue;
								}
							}
							if (filterPrice != null) {
								int minPrice = JsonUtil.getObjValue(filterPrice, "minPrice", 0);
								int maxPrice = JsonUtil.getObjValue(filterPrice, "maxPrice", 9999);
								double objPrice = Math.max(JsonUtil.getObjValue(item, "price", 0d), JsonUtil.getObjValue(item, "minPrice", 0d));
								if (objPrice < minPrice || objPrice > maxPrice) {
									continue;
								}
							}
							size++;
						}
						showSearchNone(size == 0);
					}else {
						showSearchNone(false);
						lv_result.postDelayed(this, 1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		/**
		 * Switches the list to the cached rows for the tab and always treats them as unfinished.
		 * The question tab has no cache and starts empty. The filter count check restarts only on
		 * the products tab and only while a filter is set.
		 */
		public void setTab(int code) {
			this.tabState = code;
			super.setList(getShowList(this.tabState,product,data), false);
			lv_result.removeCallbacks(checkFilterAction);
			if (this.tabState == 0) {
				boolean isFilterEmpty = filterPrice == null && (filterArray == null || filterArray.length() <= 0);
				if (!isFilterEmpty) {
					lv_result.post(checkFilterAction);
				}
			}
			showSearchNone(false);
			lv_result.requestLayout();
			lv_result.scrollToPosition(0);
		}
		
		private JSONArray getShowList(int state,List<JSONObject> productList,List<JSONObject> dataList){
			switch (state) {
			case 0:
				return JsonUtil.listToArray(productList);
			case 6:
				return JsonUtil.listToArray(dataList);
			default:
				break;
			}
			return new JSONArray();
		}
		
		/**
		 * Turns "x|y|z" into lettered lines "A． x <br/>B． y <br/>C． z", with letters counted up
		 * from 'A'.
		 */
		private String getSelectAnswer(String answer){
			String[] arr = answer.split("\\|");
			String select = "";
			for (int i = 0; i < arr.length; i++) {
				String xh = String.valueOf((char)('A'+i));
				select += select.length() > 0 ? " <br/>" : "";
				select += xh +"． "+ arr[i];
			}
			return select;
		}
		
		/**
		 * Renders question HTML into the view with an optional rounded type prefix and red
		 * highlights for searchStr. The tag holds the source HTML, so an image that finishes
		 * loading later redraws only if the view still shows that same text. Cached images are
		 * scaled by getHtmlDrawable, while missing ones start a load and show a 64 by 64
		 * placeholder; the redraw after loading then finds the image in the cache.
		 */
		private void setHtmlText(final TextView tvContent, final String oriHtml,final String typeName){
			String output = "";
			tvContent.setTag(oriHtml);
			if (TextUtils.isEmpty(typeName)) {
				output = "";
			}else {
				output = typeName+" ";
			}
			
			Html.ImageGetter imgGetter = new Html.ImageGetter() {
			    @Override
			    public Drawable getDrawable(String source) {
			    	Bitmap cache = ToolsUtil.getImageCache(mImageLoader, source,true, true);
			    	if (cache == null) {
			    		mImageLoader.loadImage(source,options2,new SimpleImageLoadingListener(){
							@Override
							public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
								if (loadedImage != null && oriHtml.equals(tvContent.getTag())) {
									setHtmlText(tvContent, oriHtml, typeName);
								}
							}
			    		});
			    		BitmapDrawable mDrawable =  new BitmapDrawable(imagebip);
			    		mDrawable.setBounds(0, 0, 64, 64);
			    		return mDrawable;
					}else {
				        return getHtmlDrawable(cache);
					}
			    }
			};
			Spanned htmlString = Html.fromHtml(oriHtml, imgGetter, null);
			Object[] spans = htmlString.getSpans(0, htmlString.length(), Object.class);
			// Joining the prefix to the Spanned as a string drops its spans, so the loop below
			// copies each one, shifted by the prefix length, and wraps images in MyImageSpan.
			SpannableString ss = new SpannableString(output+htmlString);
			for (Object sp : spans) {
				int start = htmlString.getSpanStart(sp);
				int end = htmlString.getSpanEnd(sp);
				int flags = htmlString.getSpanFlags(sp);
				if (sp instanceof ImageSpan) {
					Drawable drawable = ((ImageSpan) sp).getDrawable();
					sp = TextSpanUtil.initSpan(mContext, MyImageSpan.class,drawable);
				}
				ss.setSpan(sp, start+output.length(), end+output.length(), flags);
			}
			
			String keyword = this.searchStr;
			String content = htmlString.toString();
			int inl = 0;
			// Match positions come from the plain text of the parsed HTML, so they line up with
			// the rendered characters and not with the markup.
			while (content.indexOf(keyword, inl) >= 0) {
				int sti = content.indexOf(keyword, inl);
				inl = sti + keyword.length();
				
				Object fcolor = TextSpanUtil.initSpan(mContext, ForegroundColorSpan.class,0xFFFF3E3E);
				ss.setSpan(fcolor, sti+output.length(), inl+output.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			if (!TextUtils.isEmpty(typeName)) {
				Object round = TextSpanUtil.initSpan(mContext, RoundBackgroundColorSpan.class,0xFF888888,0xFF888888,3,1);
				ss.setSpan(round, 0, typeName.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			tvContent.setText(ss);
		}
		
		private String selectHtml(String oriHtml){
			String html = oriHtml;
			if (!TextUtils.isEmpty(this.searchStr)) {
				String s = "<font color=#ff3e3e>"+this.searchStr+"</font>";
				Document doc = Jsoup.parse(oriHtml);
				Element body = doc.body();
				replaceHtml(body,this.searchStr,s);
				html = body.html();
			}
			return html;
		}
		
		private void replaceHtml(Element body,String o,String n){
			if (TextUtils.isEmpty(body.text())) {
				return;
			}
			if (body.childNodes().size() > 0) {
				for (Node node : body.childNodes()) {
					if (node instanceof TextNode) {
						TextNode text = (TextNode) node;
						text.text(text.text().replace(o, n));
					}else if (node instanceof Element) {
						replaceHtml((Element)node,o,n);
					}
				}
			}else {
				String oOT = body.outerHtml();
				String oT = body.text();
				String nT = oT.replace(o, n);
				body.html(oOT.replace(oT, nT));
			}
		}
		
		/**
		 * The placeholder keeps its 64 by 64 size. Other images are converted from their intrinsic
		 * size with dip2px and capped at the screen width minus 32 dp, keeping the aspect ratio.
		 * On a 1080 px screen at density 3 the cap is 984; a 400 by 200 image becomes 1200 by 600
		 * and is scaled to 984 by 492.
		 */
		private Drawable getHtmlDrawable(Bitmap bitmap){
			BitmapDrawable mDrawable =  new BitmapDrawable(bitmap);
			int screenWidth = ToolsUtil.getScreenPixels(mContext)[0];
			if (bitmap == imagebip) {
				mDrawable.setBounds(0, 0, 64, 64);
			}else {
				mDrawable.setTargetDensity(mContext.getResources().getDisplayMetrics());
				int width = DensityUtil.dip2px(mContext, mDrawable.getIntrinsicWidth());
    			int height = DensityUtil.dip2px(mContext, mDrawable.getIntrinsicHeight());
    			if (width > screenWidth-DensityUtil.dip2px(mContext, 32)) {
    				height = height * (screenWidth-DensityUtil.dip2px(mContext, 32))/width;
    				width = screenWidth-DensityUtil.dip2px(mContext, 32);
    			}
    			mDrawable.setBounds(0, 0, width, height);
			}
			return mDrawable;
		}

		/**
		 * Sub-questions of a composite question, listed inside the parent row. Each one is
		 * numbered from 1 and rendered through setHtmlText, so it gets the same inline images and
		 * keyword highlighting as the parent.
		 */
		@SuppressLint("ClickableViewAccessibility")
		private class ChildQuestionAdapter extends BaseJsonArrayAdapter_Lv {

			public ChildQuestionAdapter(JSONArray list) {
				super(mContext, list);
			}

			@Override
			protected void initView(ViewHolder_Lv myHolder, View view, int position) {
				myHolder.setView("tv_content", view.findViewById(R.id.tv_content));
				myHolder.setView("tv_select", view.findViewById(R.id.tv_select));
				myHolder.setView("v_bottom_line", view.findViewById(R.id.v_bottom_line));
			}

			@Override
			protected void bindView(ViewHolder_Lv myHolder, JSONObject json, int state,int position) {
				TextView tv_content = (TextView) myHolder.getView("tv_content");
				TextView tv_select = (TextView) myHolder.getView("tv_select");
				
				String code = JsonUtil.getObjValue(json, "questionBaseTypeCode", "");
				String content = JsonUtil.getObjValue(json, "questionContent", "");
				
				String text = String.format("%d． %s",position+1,content);
				setHtmlText(tv_content,text,"");
				
				String select = JsonUtil.getObjValue(json, "selectAnswer", "");
				if (ToolsUtil.in(code, new String[]{"judge","judge_correct"})) {
					select = "正确|错误";
				}
				if (TextUtils.isEmpty(select)) {
					tv_select.setVisibility(View.GONE);
				}else {
					tv_select.setVisibility(View.VISIBLE);
					select = getSelectAnswer(select);
					setHtmlText(tv_select, select,"");
				}
				
				if (position == 0) {
					myHolder.getView("v_bottom_line").setVisibility(View.GONE);
				}
			}

			@Override
			protected int createView(int viewType) {
				return R.layout.item_question_child;
			}
		}
		
	}
	
	/**
	 * Returns the short label shown before a title, based on objectType. For book items the
	 * tushuType label is kept only when it is the book label, and any other value becomes the
	 * course label. For platform items, PlatNum 3 and 20 decide first; otherwise IsPackage picks
	 * the label, with 0, 1/4, 2/5, 3/6 and 9 each having their own and other values giving an
	 * empty label. Unknown types and errors give an empty string, and then no prefix is drawn.
	 */
	private String getBeforeName(JSONObject json){
		try {
			String name = "";
			String objectType = JsonUtil.getObjValue(json, "objectType", "");
			switch (objectType) {
			case "zhibo"://直播
				name = "直播";
				break;
			case "book"://图书
				name = JsonUtil.getObjValue(json, "tushuType", "");
				if(!"图书".equals(name)){
					name = "课程";
				}
				break;
			case "sku":
				name = "专题";
				break;
			case "EbookPlat":
				int Platform = JsonUtil.getObjValue(json, "PlatNum", 0);
				if (Platform == 3) {
					name = "题库";
					break;
				}else if(Platform == 20){
					name = "VIP";
					break;
				}
				int IsPackage = JsonUtil.getObjValue(json, "IsPackage", 0);
				if(IsPackage == 0){
					name = "电子书";
				}
				if(ToolsUtil.in(IsPackage,new int[]{1,4}) ){
					name = "全套资料";
				}
				if(ToolsUtil.in(IsPackage,new int[]{2,5})){
					name = "视频";
				}
				if(ToolsUtil.in(IsPackage,new int[]{3,6})){
					name = "大礼包";
				}
				if(IsPackage == 9){
					name = "题库";
				}
				break;
			case "ZhenTiHuiBianPlat":
				name = "真题汇总";
				break;
			default:
				break;
			}
			return name;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			img_search.performClick();
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_delete://删除按钮
			// Clearing the text makes afterTextChanged switch back to the history panel.
			edt_search.setText("");
			edt_search.requestFocus();
			ToolsUtil.showSoftKeyboard(mContext, edt_search);
			break;
		case R.id.img_search://搜索按钮
			searchKeyWord(true);
			break;
		case R.id.img_voice:
			searchVoice();
			break;
		case R.id.iv_history_delete://清空搜索历史
			// Clears the stored keywords and the grid; setSearchState then hides the now-empty
			// history panel.
			SharedUtil.deleteAllKeyword(mContext, SharedUtil.getFriendId(mContext));
			historyAdapter.setList(new ArrayList<String>());
			setSearchState(HISTORY);
			break;
		case R.id.search_top_right://取消按钮
			// The keyboard is hidden before finishing so it does not linger over the previous
			// screen.
			ToolsUtil.hideSoftKeyboard(mContext, edt_search);
			this.finish();
			break;
		case R.id.tv_filter:
			if (resultAdapter != null) {
				resultAdapter.startFilter();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// When the filter screen returns unchanged choices, this branch ends the method early.
		// Otherwise it updates the filter label, applies the filter to the rows and rebuilds the
		// chip bar from the new price and types.
		if (requestCode == Request_Result_Code.REQUEST_CODE_FILTER) {
			JSONArray filter = JsonUtil.getJsonArray(data.getStringExtra("filter"));
			JSONObject price = JsonUtil.getJsonObject(data.getStringExtra("price"));
    		if(resultAdapter.isSame(price, filter)){
    			return;
    		}
    		boolean noFilter = price == null && (filter == null || filter.length() <= 0);
    		resultAdapter.setFilterText(!noFilter);
    		resultAdapter.setFilterData(price,filter);
    		filterAdapter = new FilterAdapter(initFilters(price, filter));
    		lv_filter.setAdapter(filterAdapter);
		}
		// Request code 1 is the voice activity launched in searchVoice. Its text is set on a later
		// post, then searched as if typed.
		if (requestCode == 1 && data != null && data.getExtras() != null) {
			Bundle result = data.getExtras();
			final String voiceresult = result.getString("searchstr");
			if (!TextUtils.isEmpty(voiceresult)) {
				edt_search.post(new Runnable() {
					@Override
					public void run() {
						edt_search.setText(voiceresult);
						edt_search.setSelection(voiceresult.length());
						img_search.performClick();
					}
				});
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks for the microphone group. A permanent denial offers to open the app settings, while a
	 * plain denial shows a toast. With permission granted, a missing voice plugin (install tag not
	 * 1) brings up a download dialog whose install-complete button clicks the voice button again.
	 * Otherwise the plugin activity is started for result with request code 1.
	 */
	private void searchVoice(){
		GPermisson.with(mContext).permisson(GPermisson.GROP_MICROPHONE.permissions).callback(new PermissionCallback() {
			
			@Override
			public void onPermissionReject(ArrayList<String> permanentDinAskPermissions,ArrayList<String> allDinAskPermission) {
				if (permanentDinAskPermissions.size() > 0) {
					DialogUtil.showAlertWithCallback(mContext, "权限获取失败","没有"+GPermisson.GROP_MICROPHONE.name+"该功能不能使用，是否进入应用设置中进行权限设置?", "好的", "取消",new ClickCallback() {
						@Override
						public void rightClick() {
							GPermisson.startSettingsActivity(mContext);
						}
						@Override
						public void leftClick() {
						}
					});
				}else {
					DialogUtil.showToast(mContext, "该功能需要申请"+GPermisson.GROP_MICROPHONE.name+"！");
				}
			}
			
			@Override
			public void onPermissionGranted() {
				if(SharedUtil.getinstallTag(mContext, "com.baidu.android.voicedemo") != 1){	
					ZenlaViaDownloadDialog dialog = new ZenlaViaDownloadDialog(mContext, R.style.DataDialog, "青禾语音识别插件", "com.baidu.android.voicedemo", new ZenlaViaDownloadDialog.InstallCompleteListener() {
						@Override
						public void onClick(View v) {
							if(v==ZenlaViaDownloadDialog.tv_install_complete){
								img_voice.performClick();
							}
						}
					});
					dialog.show();
				}else{
					Intent intent = new Intent();
					intent.setClassName(mContext,"com.baidu.android.voicedemo.ApiDemoActivity");
					intent.putExtra("LEFT_TITLE", "搜索");
					mContext.startActivityForResult(intent, 1);
				}
			}
		}).request();
	}
	
	private void searchKeyWord(boolean hideSoft){
		try {
			// All spaces are removed, so "a b" is searched as "ab", and input made only of spaces
			// counts as empty.
			final String mSearchKeyWords = edt_search.getText().toString().replace(" ", "");
			if (TextUtils.isEmpty(mSearchKeyWords)) {
				DialogUtil.showToast(mContext, "请输入关键字！！");
				return;
			}
			// Order matters: show the results panel, drop pending pages, reset paging, then record
			// the keyword and refresh the history grid before sending the first request.
			setSearchState(RESULT);
			SCApplication.mQueue.cancelAll(lv_result);
			resultAdapter.clearAdapter();
			SharedUtil.savaSearchKey(mContext, SharedUtil.getFriendId(mContext), mSearchKeyWords);
			historyAdapter.setList(initKeyList());
			
			if (pd != null && !pd.isShowing()) {
				pd = pd.show(mContext, "正在搜索，请稍后...", true,null);
				pd.setCanceledOnTouchOutside(false);
			}
			// Each tab has its own endpoint, parameter set and completion flag; page one is
			// requested without a pageIndex.
			switch (resultAdapter.tabState) {
			case 0:
				bookEnd = false;
				Map<String, String> bookParams = getPublicParams("xuexi",mSearchKeyWords);
				PostResquest.LogURL("综合搜索",URL.Search_New,bookParams,"搜索产品");
				PostResquest bookRequest = new PostResquest(bookParams, 1,URL.Search_New, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						String res = NetUtil.JSONTokener(response);
						bookEnd = true;
						// The highlight words come from the server response rather than from the
						// raw query.
						ArrayList<String> keyWordList = ParserJson.getKeyWords(res);
						int pageCount = JsonUtil.getJsonValue(response, "pageCount", 0);
						boolean isLastPage = false;
						// At most one page (or a pageCount of 0 when the field is missing) means
						// no load-more is needed.
						if (pageCount >= 0 && pageCount <= 1) {
							isLastPage = true;
						}
						JSONArray array = JsonUtil.getJsonArray(response, "list");
						// The chip bar and filter label are reset here because setBookList drops
						// the filter state.
						filterAdapter = new FilterAdapter(initFilters(null, null));
						lv_filter.setAdapter(filterAdapter);
						resultAdapter.setFilterText(false);
						resultAdapter.setBookList(mSearchKeyWords,keyWordList, array,isLastPage);
						if (pd!=null) {
							pd.dismiss();
						}
						boolean isEmpty = array == null || array.length() <= 0;
					}
				},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						bookEnd = true;
						if (pd!=null) {
							pd.dismiss();
						}
						PostResquest.showWarn(mContext);
					}
				});
				bookRequest.setTag(lv_result);
				SCApplication.mQueue.add(bookRequest);
				break;
			case 6:
				dataEnd = false;
				Map<String, String> dataParams = getPublicParams_old("zhenti",mSearchKeyWords);
				PostResquest.LogURL("搜索资料",URL.Search_New,dataParams,"搜索真题资料");
				PostResquest dataRequest = new PostResquest(dataParams, 1,URL.Search_New, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						String res = NetUtil.JSONTokener(response);
						dataEnd = true;
						ArrayList<String> keyWordList = ParserJson.getKeyWords(res);
						int pageCount = JsonUtil.getJsonValue(response, "pageCount", 0);
						boolean isLastPage = false;
						if (pageCount >= 0 && pageCount <= 1) {
							isLastPage = true;
						}
						JSONArray array = JsonUtil.getJsonArray(response, "list");
						resultAdapter.setDataList(mSearchKeyWords,keyWordList, array,isLastPage);
						if (pd!=null) {
							pd.dismiss();
						}
					}
				},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dataEnd = true;
						if (pd!=null) {
							pd.dismiss();
						}
					}
				});
				dataRequest.setTag(lv_result);
				SCApplication.mQueue.add(dataRequest);
				break;
			case 7:
				questionEnd = false;
				Map<String, String> questionParams = getPublicParams_que(mSearchKeyWords);
				PostResquest.LogURL("搜索资料",URL.Search_Question,questionParams,"搜索试题");
				PostResquest questionequest = new PostResquest(questionParams, 1,URL.Search_Question, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						questionEnd = true;
						// Question results highlight the literal query, since this response is not
						// parsed for keywords.
						ArrayList<String> keyWordList = new ArrayList<String>();
						keyWordList.add(mSearchKeyWords);
						int pageCount = JsonUtil.getJsonValue(response, "pageCount", 0);
						boolean isLastPage = false;
						if (pageCount >= 0 && pageCount <= 1) {
							isLastPage = true;
						}
						JSONArray array = JsonUtil.getJsonArray(response, "list");
						resultAdapter.setQuestionList(mSearchKeyWords,keyWordList, array,isLastPage);
						if (pd!=null) {
							pd.dismiss();
						}
					}
				},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						questionEnd = true;
						if (pd!=null) {
							pd.dismiss();
						}
					}
				});
				questionequest.setTag(lv_result);
				SCApplication.mQueue.add(questionequest);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	}
 
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try {
			if (s.length() > 0) {
				s = s.toString().replaceAll("\n", "");
				if (!s.equals(edt_search.getText().toString())) {
					edt_search.setText(s);
					edt_search.setSelection(s.length());
				}
			}
			
			if (s.length() > 0) {
				img_delete.setVisibility(View.VISIBLE);
				img_voice.setVisibility(View.INVISIBLE);
			}else {
				img_delete.setVisibility(View.INVISIBLE);
				img_voice.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {
		try {
			SCApplication.mQueue.cancelAll(lv_auto);
			v_search_auto.removeCallbacks(autoSearchAction);
			if (editable.toString().length() > 0) {
				setSearchState(AUTO);
				v_search_auto.postDelayed(autoSearchAction, 500);
			}else {
				setSearchState(HISTORY);
				autoAdapter.setData(new JSONArray(),new ArrayList<String>());
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * A LinkedHashMap keeps the parameters in insertion order. Product searches ask for 20 rows
	 * per page, and loadMoreData adds pageIndex to the returned map.
	 */
	public Map<String, String> getPublicParams(String businessType,String name) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("method", "Sou");
		params.put("businessType", businessType);
		params.put("name", name);
		params.put("pageSize", "20");
		params.put("meUserId",SharedUtil.getFriendId(mContext));
		return params;
	}
	
	/**
	 * Question searches send the text as keyword rather than name and ask for 10 rows per page.
	 */
	public Map<String, String> getPublicParams_que(String name){
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("method", "Search");
		params.put("pageSize", "10");
		params.put("keyword",name);
		params.put("meUserId",SharedUtil.getFriendId(mContext));
		return params;
	}
	
	/**
	 * Materials searches use a different method name and ask for 10 rows per page.
	 */
	public Map<String, String> getPublicParams_old(String businessType,String name){
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("method", "SearchDo");
		params.put("businessType", businessType);
		params.put("name", name);
		params.put("pageSize", "10");
		params.put("meUserId",SharedUtil.getFriendId(mContext));
		return params;
	}
	
	/**
	 * Sends the raw field text, spaces included, unlike searchKeyWord. The lv_auto tag lets
	 * afterTextChanged cancel it. With no error listener, a failure or a missing list leaves the
	 * previous suggestions on screen.
	 */
	Runnable autoSearchAction = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("method", "KeyUpDoIncludeBookZhiBo");
			params.put("name", edt_search.getText().toString());
			params.put("meUserId", SharedUtil.getFriendId(mContext));
			PostResquest request = new PostResquest(params, 1,URL.Search_New, new Listener<String>() {
				@Override
				public void onResponse(String response) {
					String res = NetUtil.JSONTokener(response);
					JSONArray arr = JsonUtil.getJsonArray(response, "list");
					if (arr != null) {
						ArrayList<String> keyList = ParserJson.getKeyWords(res);
						autoAdapter.setData(arr,keyList);
					}
				}
			},null);
			request.setTag(lv_auto);
			SCApplication.mQueue.add(request);
		}
	};
}
