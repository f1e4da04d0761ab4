/*
 * Inflates a menu overlay and fills it with one clickable text row per string, each followed by a
 * one-pixel gray divider. It adds the overlay to the given parent while hidden. Tapping the
 * overlay outside the rows, or the cancel view, hides it again; showMenu, hideMenu and isShowing
 * toggle and read its visibility. Every row shares the one listener passed in, so that listener
 * must tell the rows apart by the clicked view, for example by its text.
 */
package com.alrovia.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovia.R;

/**
 * @Description 弹出菜单
 */
@SuppressLint({"ResourceAsColor", "InflateParams"})
public class MenuTools {
    /**
     * 上下文
     */
    private Context context;
    /**
     * 下拉菜单的父容器
     */
    private RelativeLayout parent;
    /**
     * 下拉菜单的选项数组
     */
    String[] menus;
    /**
     * 接口回调
     */
    private View.OnClickListener listener;
    /**
     * LayoutInflater类的对象
     */
    private LayoutInflater inflater;
    /**
     * 下拉菜单RelativeLayout
     */
    private RelativeLayout menu;
    /**
     * 取消按钮
     */
    private TextView tv_cancer;
    /**
     * 下拉菜单选项的容器
     */
    private LinearLayout container;

    /**
     * @param parent 下拉菜单的父容器
     * @param menus 下拉菜单条目
     * @param listener 接口回调
     */
    public MenuTools(Activity context,
            RelativeLayout parent,
            String[] menus, View.OnClickListener listener) {
        this.parent = parent;
        this.menus = menus;
        this.listener = listener;
        this.context = context;

        inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        // With a null root, the layout's own root size attributes are not applied. The
        // RelativeLayout parent supplies its default params when initView adds the menu.
        menu = (RelativeLayout) inflater.inflate(R.layout.item_popup_menu, null);
        // Clicks that land on the overlay, rather than on a row or the cancel view, reach this
        // listener and close the menu.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMenu();
            }
        });
        container = (LinearLayout) menu.findViewById(R.id.ll_menu);

        tv_cancer = (TextView) menu.findViewById(R.id.tv_cancer);
        tv_cancer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMenu();
            }
        });
        initView();
        // The menu is hidden last, after initView has attached it, so it starts out invisible.
        hideMenu();
    }

    /**
     * 方法：初始化视图
     */
    private void initView() {
        for (String m : menus) {
            TextView item = new TextView(context);
            // Height 0 with weight 1 shares the container's height equally among the rows instead
            // of sizing each row by its text.
            LinearLayout.LayoutParams popup_item = new LinearLayout.LayoutParams(
                   LinearLayout.LayoutParams.MATCH_PARENT,0);
            popup_item.weight = 1;
            popup_item.gravity = Gravity.CENTER;

            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            item.setTextColor(Color.BLACK);
            item.setText(m);
            int pix = DensityUtil.dip2px(context, 10);
            item.setPadding(pix, pix, pix, pix);
            item.setBackgroundResource(R.drawable.menu_popup_state);
            item.setLayoutParams(popup_item);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            item.setOnClickListener(listener);

            container.addView(item);

            TextView line = new TextView(context);
            LinearLayout.LayoutParams line_param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // The divider is 1 px at every density, and one follows every row, including the last.
            line_param.height = 1;
            line.setBackgroundColor(context.getResources().getColor(R.color.gray));
            line.setLayoutParams(line_param);
            container.addView(line);
        }
        parent.addView(menu);
    }

    /**
     * 获取下拉菜单
     */
    public RelativeLayout getMenu() {
        return menu;
    }

    /**
     * 方法：显示下拉菜单窗口
     */
    public void showMenu() {
        menu.setVisibility(View.VISIBLE);
    }

    /**
     * 方法：隐藏下拉菜单窗口
     */
    public void hideMenu() {
        // INVISIBLE rather than GONE keeps the menu laid out in the parent while it is not drawn.
        menu.setVisibility(View.INVISIBLE);
    }

    /**
     * 方法：判断下拉菜单窗口是否显示
     */
    public boolean isShowing() {
        return menu.getVisibility() == View.VISIBLE;
    }
}
