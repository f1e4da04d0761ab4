/*
 * A RelativeLayout showing TikuBean items as swipeable pages with a row of dots, opening
 * TiKuDetailActivity for the tapped page. onAttachedToWindow finds the ViewPager and RadioGroup
 * among its children, so setData must run after attachment, since both are null before it. setData
 * builds one page and one dot per bean in the same order, onPageSelected checks the dot at the new
 * page index, and onClick uses the current page index to pick the bean passed on.
 */
package com.sc.tk2.customview;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sc.tk.R;
import com.sc.tk.utils.StringUtils;
import com.sc.tk.utils.Utils;
import com.sc.tk2.activity.TiKuDetailActivity;
import com.sc.tk2.adapter.TiKuDetailViewPageAdapter;
import com.sc.tk2.application.TiKuApplication;
import com.sc.tk2.bean.TikuBean;

import java.util.ArrayList;

/**
 * 顶部展示题库的viewpager，带圆点指示器
 */
public class TiKuDetailViewPager extends RelativeLayout implements ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	public static final int START_SCROLL = 0, END_SCROOL = 1;
	public static final int AUTO_SCROLL_TIME = 3000;
	private ViewPager mViewPager;
	Context mContext;
	private LayoutInflater inflate;
	private ArrayList<View> mviewList;
	private TiKuDetailViewPageAdapter adapter;
	private RadioGroup radioGroup;
	private ArrayList<TikuBean> mListBean;
	private boolean scrollFlag = true;

	public TiKuDetailViewPager(Context context) {
		super(context);
		mContext = context;
		inflate = LayoutInflater.from(mContext);
	}

	public TiKuDetailViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		inflate = LayoutInflater.from(mContext);
	}

	public TiKuDetailViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		inflate = LayoutInflater.from(mContext);
	}

	/**
	 * Rebuilds all pages and dots from listBean, replacing earlier ones; listBean must not be
	 * null. A bean named X with size 2.5 and downum 100 shows "[3D题库]X[免费下载]", "大小:2.5M" and
	 * "下载：100 次".
	 */
	public void setData(ArrayList<TikuBean> listBean) {
		mviewList = new ArrayList<View>();
		mListBean = listBean;

		for (int i = 0; i < listBean.size(); i++) {
			View view = inflate.inflate(R.layout.adapter_tiku_listview, null);
			TextView tvTitle = (TextView) view.findViewById(R.id.textViewTitle);
			String newquestionName = "[3D题库]" + listBean.get(i).getName() + "[免费下载]";
			SpannableStringBuilder changeKeyWordColor = StringUtils.changeKeyWordColor(newquestionName, "[3D题库]", "#F02929", "[免费下载]", "#00427C");
			tvTitle.setText(changeKeyWordColor);
			TextView tvSize = (TextView) view.findViewById(R.id.textViewSize);
			tvSize.setText("大小:" + listBean.get(i).getSize() + "M");
			TextView tvDownum = (TextView) view.findViewById(R.id.textViewDownum);
			// The download count is passed as the keyword to color inside its own label.
			tvDownum.setText(StringUtils.changeKeyWordColor("下载：" + listBean.get(i).getDownum() + " 次", listBean.get(i).getDownum(), "#cc3300"));
			ImageView imgView = (ImageView) view.findViewById(R.id.imageView);
			// The image is loaded by the shared ImageLoader with the application's display
			// options.
			ImageLoader.getInstance().displayImage(listBean.get(i).getPic(), imgView, TiKuApplication.getInstance().getmLoadImageOptions());
			// Every page shares this listener, so onClick ignores which view was tapped and uses
			// the pager's current item.
			view.setOnClickListener(this);
			mviewList.add(view);
		}
		adapter = new TiKuDetailViewPageAdapter(mviewList);
		try {
			mViewPager.setAdapter(adapter);

		} catch (Exception e) {

		}

		// Each dot is 18 dp square, converted once and shared by every button.
		RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(Utils.dip2px(18), Utils.dip2px(18));
		radioGroup.removeAllViews();
		for (int j = 0; j < mListBean.size(); j++) {
			RadioButton dotButton = new RadioButton(mContext);
			// Dot ID and tag equal the page index, so dot j matches page j, which onPageSelected
			// relies on.
			dotButton.setId(j);
			dotButton.setGravity(Gravity.CENTER);
			dotButton.setLayoutParams(lp);
			dotButton.setButtonDrawable(R.drawable.dot_button);
			dotButton.setTag(j);
			dotButton.setOnCheckedChangeListener(this);
			radioGroup.addView(dotButton);
		}
		// The first dot is checked with its listener removed so the initial state raises no
		// callback; for an empty list getChildAt(0) is null and nothing is checked.
		RadioButton radioButton = (RadioButton) radioGroup.getChildAt(0);
		if (radioButton != null) {
			radioButton.setOnCheckedChangeListener(null);
			radioButton.setChecked(true);
			radioButton.setOnCheckedChangeListener(this);
		}

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		scrollFlag = true;
		// Children declared in the layout exist only after inflation, so the lookups happen here
		// rather than in the constructors.
		mViewPager = (ViewPager) findViewById(R.id.title_viewPager);
		mViewPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 阻止父控件拦截触摸事件
				mViewPager.requestDisallowInterceptTouchEvent(true);
				// Returning false leaves the event to the ViewPager's own handling, so swiping
				// still works.
				return false;
			}
		});
		mViewPager.setOnPageChangeListener(this);
		radioGroup = (RadioGroup) findViewById(R.id.top_content_image_dotGroup);

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		scrollFlag = false;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// A page index past the dot count gives null and is skipped.
		RadioButton radioButton = (RadioButton) radioGroup.getChildAt(arg0);
		if (radioButton != null) {
			radioButton.setOnCheckedChangeListener(null);
			// Checking a child of the RadioGroup unchecks the previously checked dot, so exactly
			// one dot stays lit.
			radioButton.setChecked(true);
			radioButton.setOnCheckedChangeListener(this);
		}
	}

	/**
	 * Empty, so tapping a dot does not move the pager.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent(mContext, TiKuDetailActivity.class);
		// The bean goes under the "bean" extra, so TikuBean must be Serializable or Parcelable for
		// putExtra to accept it.
		intent.putExtra("bean", mListBean.get(mViewPager.getCurrentItem()));
		mContext.startActivity(intent);

	}

}
