/*
 * Shows five list pages in a swipeable pager beneath a row of five tab buttons, keeping the
 * current page and the highlighted button in step. initView shows the host activity's progress
 * dialog and wires up the buttons. A second later it builds the five child fragments and hands
 * them to the pager adapter through the child fragment manager. A tap calls setCurrentItem and
 * restyles the buttons, while a swipe reaches onPageSelected, which clicks the matching button so
 * both paths share the same styling code. onDetach clears the child manager field, so the next
 * view build starts with a fresh manager.
 */
package com.sc.tk2.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sc.tk.R;
import com.sc.tk2.activity.Main2Activity;
import com.sc.tk2.adapter.AllTiKuViewPagerFragmentAdapter;
import com.sc.tk2.customview.BaseViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class AllTiKuFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {


    /**
     * The root view is inflated in onCreateView, and every findViewById call in initView goes
     * through it.
     */
    private View rootView;
    private Button btnTuiJIan, btnNew, btnRenQi, btnType, btnSearch;
    /**
     * Both fields are public. tuijianFragment stays null until the delayed task in initView has
     * run.
     */
    public BaseViewPager viewPager;
    public AllTiKuTuiJianFragment tuijianFragment;
    private AllTiKuNewFragment newFragment;
    private AllTiKuRenQiFragment renqiFragment;
    private AllTiKuType1Fragment typeFragment;
    private AllTiKuSearchFragment searchFragment;

    /**
     * The order of this list sets page positions 0 to 4, which onClick and onPageSelected rely on.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

    private FragmentManager mFragmentManager;

    /**
     * The handler is bound to the looper of the thread that constructs the fragment, so the
     * delayed page setup runs on that thread and touches views there.
     */
    private Handler handler = new Handler();

    private AllTiKuViewPagerFragmentAdapter fragmentAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root view is not attached here and gets no layout params from
        // container. The fragment attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_all_tiku, null);
        initData();
        initView();
        return rootView;
    }

    /**
     * The host activity must be Main2Activity, or the cast on the first line throws
     * ClassCastException. Its pd dialog is shown here, before the pages exist.
     */
    public void initView() {

        ((Main2Activity) getActivity()).pd.show();

        btnTuiJIan = (Button) rootView.findViewById(R.id.btnTuiJian);
        btnTuiJIan.setOnClickListener(this);
        btnNew = (Button) rootView.findViewById(R.id.btnNew);
        btnNew.setOnClickListener(this);
        btnRenQi = (Button) rootView.findViewById(R.id.btnRenQi);
        btnRenQi.setOnClickListener(this);
        btnType = (Button) rootView.findViewById(R.id.btnType);
        btnType.setOnClickListener(this);
        btnSearch = (Button) rootView.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);


        viewPager = (BaseViewPager) rootView.findViewById(R.id.viewpager);
        // With five pages, a limit of 5 keeps all four non-current pages alive, so switching tabs
        // does not recreate them.
        viewPager.setOffscreenPageLimit(5);
        // The tab shown again builds its pages anew in a new child manager, so the pager keeps no
        // state of the old pages to restore.
        viewPager.setSaveEnabled(false);
        viewPager.setOnPageChangeListener(this);
        // Using the child manager nests the page fragments inside this fragment, so their
        // lifecycle follows it.
        mFragmentManager = getChildFragmentManager();
        // The pages and the adapter arrive after 1000 ms. Until then the pager has no adapter, so
        // setCurrentItem does not change pages, and a tap only restyles the buttons.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The list is cleared first, so a rebuilt view holds exactly five pages rather
                // than ten.
                fragmentList.clear();
                tuijianFragment = new AllTiKuTuiJianFragment();
                newFragment = new AllTiKuNewFragment();
                renqiFragment = new AllTiKuRenQiFragment();
                typeFragment = new AllTiKuType1Fragment();
                searchFragment = new AllTiKuSearchFragment();

                fragmentList.add(tuijianFragment);
                fragmentList.add(newFragment);
                fragmentList.add(renqiFragment);
                fragmentList.add(typeFragment);
                fragmentList.add(searchFragment);

                // getActivity() is read when the task runs, not when initView is called.
                fragmentAdapter = new AllTiKuViewPagerFragmentAdapter(
                        mFragmentManager, getActivity(), fragmentList);
                viewPager.setAdapter(fragmentAdapter);
            }
        }, 1000L);
    }

    public void initData() {
    }

    @Override
    public void onClick(View v) {
        // Each button maps to the index of its page in fragmentList.
        switch (v.getId()) {
            case R.id.btnTuiJian:

                // A smooth scroll to a different page triggers onPageSelected, which clicks this
                // same button. The styling below may therefore run a second time for one tap, and
                // the second setCurrentItem targets the page that is already current.
                viewPager.setCurrentItem(0, true);
                selectTuiJian();
                break;
            case R.id.btnNew:
                viewPager.setCurrentItem(1, true);
                selectNew();
                break;
            case R.id.btnRenQi:
                viewPager.setCurrentItem(2, true);
                selectRenqi();
                break;
            case R.id.btnType:
                viewPager.setCurrentItem(3, true);
                selectType();
                break;
            case R.id.btnSearch:
                viewPager.setCurrentItem(4, true);
                selectSearch();
                break;
        }

    }

    /**
     * The selected button gets the drawable background and #cc3300 text, while the other four get
     * a flat #006765 background and white text. The five select methods repeat this pattern and
     * differ only in which button is selected, so a new tab needs a line added in every one of
     * them.
     */
    private void selectTuiJian() {
        btnTuiJIan.setBackgroundResource(R.drawable.fragment_tuijian_navi_select_bg);
        btnNew.setBackgroundColor(Color.parseColor("#006765"));
        btnRenQi.setBackgroundColor(Color.parseColor("#006765"));
        btnType.setBackgroundColor(Color.parseColor("#006765"));
        btnSearch.setBackgroundColor(Color.parseColor("#006765"));
        btnTuiJIan.setTextColor(Color.parseColor("#cc3300"));
        btnNew.setTextColor(Color.WHITE);
        btnRenQi.setTextColor(Color.WHITE);
        btnType.setTextColor(Color.WHITE);
        btnSearch.setTextColor(Color.WHITE);
    }

    /**
     * Same pattern as selectTuiJian, with btnNew as the selected button.
     */
    private void selectNew() {
        btnNew.setBackgroundResource(R.drawable.fragment_tuijian_navi_select_bg);
        btnTuiJIan.setBackgroundColor(Color.parseColor("#006765"));
        btnRenQi.setBackgroundColor(Color.parseColor("#006765"));
        btnType.setBackgroundColor(Color.parseColor("#006765"));
        btnSearch.setBackgroundColor(Color.parseColor("#006765"));
        btnTuiJIan.setTextColor(Color.WHITE);
        btnNew.setTextColor(Color.parseColor("#cc3300"));
        btnRenQi.setTextColor(Color.WHITE);
        btnType.setTextColor(Color.WHITE);
        btnSearch.setTextColor(Color.WHITE);
    }

    /**
     * Same pattern, with btnRenQi selected.
     */
    private void selectRenqi() {
        btnRenQi.setBackgroundResource(R.drawable.fragment_tuijian_navi_select_bg);
        btnTuiJIan.setBackgroundColor(Color.parseColor("#006765"));
        btnNew.setBackgroundColor(Color.parseColor("#006765"));
        btnType.setBackgroundColor(Color.parseColor("#006765"));
        btnSearch.setBackgroundColor(Color.parseColor("#006765"));
        btnTuiJIan.setTextColor(Color.WHITE);
        btnNew.setTextColor(Color.WHITE);
        btnRenQi.setTextColor(Color.parseColor("#cc3300"));
        btnType.setTextColor(Color.WHITE);
        btnSearch.setTextColor(Color.WHITE);
    }

    /**
     * Same pattern, with btnType selected.
     */
    private void selectType() {
        btnType.setBackgroundResource(R.drawable.fragment_tuijian_navi_select_bg);
        btnTuiJIan.setBackgroundColor(Color.parseColor("#006765"));
        btnNew.setBackgroundColor(Color.parseColor("#006765"));
        btnRenQi.setBackgroundColor(Color.parseColor("#006765"));
        btnSearch.setBackgroundColor(Color.parseColor("#006765"));
        btnTuiJIan.setTextColor(Color.WHITE);
        btnNew.setTextColor(Color.WHITE);
        btnRenQi.setTextColor(Color.WHITE);
        btnType.setTextColor(Color.parseColor("#cc3300"));
        btnSearch.setTextColor(Color.WHITE);
    }

    /**
     * Same pattern, with btnSearch selected.
     */
    private void selectSearch() {
        btnSearch.setBackgroundResource(R.drawable.fragment_tuijian_navi_select_bg);
        btnTuiJIan.setBackgroundColor(Color.parseColor("#006765"));
        btnNew.setBackgroundColor(Color.parseColor("#006765"));
        btnRenQi.setBackgroundColor(Color.parseColor("#006765"));
        btnType.setBackgroundColor(Color.parseColor("#006765"));
        btnTuiJIan.setTextColor(Color.WHITE);
        btnNew.setTextColor(Color.WHITE);
        btnRenQi.setTextColor(Color.WHITE);
        btnType.setTextColor(Color.WHITE);
        btnSearch.setTextColor(Color.parseColor("#cc3300"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 通过反射清空 mChildFragmentManager
        try {
            // getDeclaredField looks up the private field declared on the support Fragment class
            // itself. Setting it to null makes getChildFragmentManager, when initView calls it
            // again, hand out a new manager instead of the one left from before the detach.
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            // If the support library in use has no field of that name, or access is refused, the
            // error is wrapped in a RuntimeException and the detach fails with it.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onPageSelected(int position) {

        // Positions 0 to 4 follow fragmentList. Clicking the button reuses onClick, so a swipe
        // restyles the bar the same way a tap does; any other position does nothing.
        switch (position) {
            case 0:
                btnTuiJIan.performClick();
                break;
            case 1:
                btnNew.performClick();
                break;
            case 2:
                btnRenQi.performClick();
                break;
            case 3:
                btnType.performClick();
                break;
            case 4:
                btnSearch.performClick();
                break;
        }

    }

    /**
     * Scroll progress needs no handling here; only onPageSelected drives the buttons.
     */
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }


}
