/*
 * Lets the user pick a birth date on three snapping list wheels and returns the resulting age,
 * zodiac sign and birthday to the caller. onCreate reads the starting age and zodiac from the
 * intent and calls initViews. initViews fills the year, month and day lists and puts the starting
 * values in the second visible row of each wheel. When a wheel stops, its listener updates the
 * matching static temp field. Changing the year or month calls showday, which rebuilds the day
 * list and calls countage; changing the day calls countage directly. The confirm button checks the
 * range and sends the chosen values back.
 */
package com.alrovia.hudong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.adapter.DateAdapter;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.ToolsUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@SuppressLint({"NewApi", "SimpleDateFormat"})
public class AgeActivity extends BasePermissionActivity implements View.OnClickListener {

	private Activity mContext;
	private TextView topTitle;
	private TextView topRight;
	private ImageView topLeft;
	private ListView lv_year, lv_month, lv_day;
	private DateAdapter yearAdapter, monthAdapter, dayAdapter;
	private ArrayList<String> yearlist, monthlist, daylist;
	private TextView tv_age_show, tv_zodiac_show;
	// Shared flags; of these, only showday writes one here, setting dayinit to false.
	public static boolean yearinit, monthinit, dayinit;
	private int yearpos, monthpos, daypos;
	// The currently selected birth year, month and day. The scroll listeners write them, and
	// showday, countage and onClick read them.
	public static int tempyear, tempmonth, tempday;
	// Set from the intent on start and overwritten on confirm, so the last confirmed values stay
	// readable as static fields.
	public static String age, birthday, zodiac;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editage);
		mContext = this;
		// The age extra must be an integer string, because initViews parses it to get the starting
		// year.
		age = getIntent().getStringExtra("age");
		zodiac = getIntent().getStringExtra("zodiac");
		View topView = findViewById(R.id.top_view);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText("出生日期");
		ToolsUtil.exDo(this, topView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topRight = (TextView) topView.findViewById(R.id.top_right);
		topRight.setVisibility(View.VISIBLE);
		topRight.setText("确定");
		// The confirm button is handled by this class's onClick.
		topRight.setOnClickListener(this);
		initViews();
	}

	private void initViews() {
		tv_age_show = (TextView) findViewById(R.id.tv_age_show);
		tv_age_show.setHint(age + "岁");
		tv_zodiac_show = (TextView) findViewById(R.id.tv_zodiac_show);
		tv_zodiac_show.setHint(zodiac);
		lv_year = (ListView) findViewById(R.id.lv_year);
		lv_month = (ListView) findViewById(R.id.lv_month);
		lv_day = (ListView) findViewById(R.id.lv_day);
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		/** 获取当前的年月日 **/
		String date = format.format(new Date(System.currentTimeMillis()));
		// The formatted string is four year digits plus 年, two month digits plus 月, then two day
		// digits plus 日. These substrings each keep one number with its suffix, and a leading zero
		// is dropped, so 03月 becomes 3月.
		String year = date.substring(0, 5);
		String month = date.substring(5, 8);
		month = month.startsWith("0") ? month.substring(1) : month;
		String day = date.substring(8, 11);
		day = day.startsWith("0") ? day.substring(1) : day;
		/** 初始化年 **/
		yearlist = new ArrayList<String>();
		// Covers 1900 through 2099; index i holds year 1900 + i.
		for (int i = 0; i < 200; i++) {
			String content = String.valueOf(1900 + i) + "年";
			yearlist.add(content);
		}
		/** 初始化月 **/
		monthlist = new ArrayList<String>();
		// Repeats 1 to 12 a hundred times so the wheel seems endless; index i shows i % 12 + 1.
		for (int i = 0; i < 12 * 100; i++) {
			String content = String.valueOf(i % 12 + 1) + "月";
			monthlist.add(content);
		}
		/** 初始化日 **/
		Calendar calendar = Calendar.getInstance();
		// Starts with the day count of the current month; showday replaces it once a year or month
		// is chosen.
		int maxDay = calendar.getActualMaximum(Calendar.DATE);
		daylist = new ArrayList<String>();
		for (int i = 0; i < maxDay * 100; i++) {
			String content = String.valueOf(i % maxDay + 1) + "日";
			daylist.add(content);
		}
		/** 年份 **/
		yearAdapter = new DateAdapter(mContext, yearlist);
		lv_year.setAdapter(yearAdapter);
		// Birth year is the current year minus the given age; the trailing 年 is cut off before
		// parsing.
		tempyear = Integer.parseInt(year.substring(0, year.length() - 1))
		           - Integer.parseInt(age);
		// Puts the year before the birth year at the top, so the birth year sits in the second
		// visible row. For birth year 1990, index 89 (1989) is first and index 90 (1990) is
		// second.
		lv_year.setSelection(tempyear - 1900 - 1);
		lv_year.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				/***** 停止滑动lv固定点 *****/
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Snap rule: if more than half of the first visible row has scrolled off, the
					// next row counts as the top.
					yearpos = lv_year.getFirstVisiblePosition();
					View convertView = lv_year.getChildAt(0); // 取得第一个item的布局
					float height = convertView.getHeight() / 2; // 中间布局
					if (-convertView.getTop() > height) { // item的顶部偏移数量是第一次可见的部分
						yearpos = yearpos + 1;
					}
					// The picked value is read one row below the top, from the same second row
					// that initViews sets up.
					tempyear = Integer.parseInt(yearlist.get(yearpos + 1)
					           .substring(0, yearlist.get(yearpos + 1).length() - 1));
					// Posting makes the smooth scroll run after this scroll-state callback, which
					// aligns the top row flush with the list's edge.
					lv_year.post(new Runnable() {
						@Override
						public void run() {
							lv_year.smoothScrollToPositionFromTop(yearpos, 0, 200);
						}
					});
					// After the snap animation, recolours three visible rows through their
					// ViewHolder tags. Exceptions are caught because those children may be missing
					// or not yet laid out.
					lv_year.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								if (yearpos != 0) {
									((DateAdapter.ViewHolder) lv_year.getChildAt(1).getTag()).dateview
									.setTextColor(Color.GRAY);
									((DateAdapter.ViewHolder) lv_year.getChildAt(2).getTag()).dateview
									.setTextColor(Color.BLACK);
									((DateAdapter.ViewHolder) lv_year.getChildAt(3).getTag()).dateview
									.setTextColor(Color.GRAY);
								} else {
									((DateAdapter.ViewHolder) lv_year.getChildAt(0).getTag()).dateview
									.setTextColor(Color.GRAY);
									((DateAdapter.ViewHolder) lv_year.getChildAt(1).getTag()).dateview
									.setTextColor(Color.BLACK);
									((DateAdapter.ViewHolder) lv_year.getChildAt(2).getTag()).dateview
									.setTextColor(Color.GRAY);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}, 350);
					// A new year can change February's length, so the day wheel is rebuilt.
					showday();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		/** 月份 **/
		monthAdapter = new DateAdapter(mContext, monthlist);
		lv_month.setAdapter(monthAdapter);
		tempmonth = Integer.parseInt(month.substring(0, month.length() - 1));
		// Half the list (600) is a multiple of 12, so index 600 shows 1月. Adding tempmonth - 2
		// puts the current month in the second row; for month 3, index 601 (2月) is on top and
		// index 602 (3月) is below it.
		lv_month.setSelection(monthlist.size() / 2 + tempmonth - 2);
		lv_month.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				/***** 停止滑动lv固定点 *****/
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					monthpos = lv_month.getFirstVisiblePosition();
					View convertView = lv_month.getChildAt(0); // 取得第一个item的布局
					float height = convertView.getHeight() / 2; // 中间布局
					if (-convertView.getTop() > height) { // item的顶部偏移数量是第一次可见的部分
						monthpos = monthpos + 1;
					}
					tempmonth = Integer.parseInt(monthlist.get(monthpos + 1)
					            .substring(0, monthlist.get(monthpos + 1).length() - 1));
					// Rebuilds the days for the new month before the snap scroll is queued.
					showday();
					lv_month.post(new Runnable() {
						@Override
						public void run() {
							lv_month.smoothScrollToPositionFromTop(monthpos, 0, 200);
						}
					});
					lv_month.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								if (monthpos != 0) {
									((DateAdapter.ViewHolder) lv_month.getChildAt(1).getTag()).dateview
									.setTextColor(Color.GRAY);
									((DateAdapter.ViewHolder) lv_month.getChildAt(2).getTag()).dateview
									.setTextColor(Color.BLACK);
									((DateAdapter.ViewHolder) lv_month.getChildAt(3).getTag()).dateview
									.setTextColor(Color.GRAY);
								} else {
									((DateAdapter.ViewHolder) lv_month.getChildAt(0).getTag()).dateview
									.setTextColor(Color.GRAY);
									((DateAdapter.ViewHolder) lv_month.getChildAt(1).getTag()).dateview
									.setTextColor(Color.BLACK);
									((DateAdapter.ViewHolder) lv_month.getChildAt(2).getTag()).dateview
									.setTextColor(Color.GRAY);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 350);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		/** 日期 **/
		dayAdapter = new DateAdapter(mContext, daylist);
		lv_day.setAdapter(dayAdapter);
		tempday = Integer.parseInt(day.substring(0, day.length() - 1));
		// Half the list is maxDay * 50, a multiple of maxDay, so that index shows 1日. The same - 2
		// offset puts the current day in the second row.
		lv_day.setSelection(daylist.size() / 2 + tempday - 2);
		lv_day.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				/***** 停止滑动lv固定点 *****/
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					daypos = lv_day.getFirstVisiblePosition();
					View convertView = lv_day.getChildAt(0); // 取得第一个item的布局
					float height = convertView.getHeight() / 2; // 中间布局
					if (-convertView.getTop() > height) { // item的顶部偏移数量是第一次可见的部分
						daypos = daypos + 1;
					}
					tempday = Integer.parseInt(daylist.get(daypos + 1).substring(0,
					                           daylist.get(daypos + 1).length() - 1));
					// Only the day wheel calls countage directly; year and month changes reach it
					// through showday.
					countage();
					lv_day.post(new Runnable() {
						@Override
						public void run() {
							lv_day.smoothScrollToPositionFromTop(daypos, 0, 200);
						}
					});
					lv_day.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								if (daypos != 0) {
									((DateAdapter.ViewHolder) lv_day.getChildAt(1).getTag()).dateview
									.setTextColor(Color.GRAY);
									((DateAdapter.ViewHolder) lv_day.getChildAt(2).getTag()).dateview
									.setTextColor(Color.BLACK);
									((DateAdapter.ViewHolder) lv_day.getChildAt(3).getTag()).dateview
									.setTextColor(Color.GRAY);
								} else {
									((DateAdapter.ViewHolder) lv_day.getChildAt(0).getTag()).dateview
									.setTextColor(Color.GRAY);
									((DateAdapter.ViewHolder) lv_day.getChildAt(1).getTag()).dateview
									.setTextColor(Color.BLACK);
									((DateAdapter.ViewHolder) lv_day.getChildAt(2).getTag()).dateview
									.setTextColor(Color.GRAY);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 500);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	// Shows the age and zodiac sign for the selected date as hints; other code reads them back on
	// confirm.
	private void countage() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		String today = format.format(new Date(System.currentTimeMillis()))
		               .substring(0, 4);
		// Age counts only the difference in years, clamped to between 0 and 100.
		int age = Integer.parseInt(today) - tempyear;
		if (age < 0) {
			age = 0;
		} else if (age > 100) {
			age = 100;
		}
		tv_age_show.setHint(String.valueOf(age) + "岁");
		// Encodes month and day as month.dd, so April 5 becomes 4.05. The literals below parse to
		// the same doubles, so boundary days match exactly. 4.2 means April 20, and Capricorn
		// needs two ranges because it wraps across the year end. If no range matches, the hint
		// stays as it was.
		double temp = Double.parseDouble(String.valueOf(tempmonth) + "."
		                                 + String.format("%02d", tempday));
		if (3.21 <= temp && 4.19 >= temp) {
			tv_zodiac_show.setHint("白羊座");
		} else if (4.2 <= temp && 5.2 >= temp) {
			tv_zodiac_show.setHint("金牛座");
		} else if (5.21 <= temp && 6.21 >= temp) {
			tv_zodiac_show.setHint("双子座");
		} else if (6.22 <= temp && 7.22 >= temp) {
			tv_zodiac_show.setHint("巨蟹座");
		} else if (7.23 <= temp && 8.22 >= temp) {
			tv_zodiac_show.setHint("狮子座");
		} else if (8.23 <= temp && 9.22 >= temp) {
			tv_zodiac_show.setHint("处女座");
		} else if (9.23 <= temp && 10.23 >= temp) {
			tv_zodiac_show.setHint("天秤座");
		} else if (10.24 <= temp && 11.22 >= temp) {
			tv_zodiac_show.setHint("天蝎座");
		} else if (11.23 <= temp && 12.21 >= temp) {
			tv_zodiac_show.setHint("射手座");
		} else if (12.22 <= temp && 12.31 >= temp) {
			tv_zodiac_show.setHint("摩羯座");
		} else if (1.01 <= temp && 1.19 >= temp) {
			tv_zodiac_show.setHint("摩羯座");
		} else if (1.20 <= temp && 2.18 >= temp) {
			tv_zodiac_show.setHint("水瓶座");
		} else if (2.19 <= temp && 3.20 >= temp) {
			tv_zodiac_show.setHint("双鱼座");
		}

	}

	// Sizes the day list for tempyear/tempmonth, then reselects and clamps tempday.
	private void showday() {
		/** 根据年月，显示日期的最大数量 **/
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM");
		try {
			// If parsing fails, the calendar keeps the current time, so the current month's length
			// is used.
			calendar.setTime(sdf.parse(String.valueOf(tempyear) + "/"
			                           + String.valueOf(tempmonth)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		int maxDay = calendar.getActualMaximum(Calendar.DATE);
		ArrayList<String> newlist = new ArrayList<String>();
		for (int i = 0; i < maxDay * 100; i++) {
			String content = String.valueOf(i % maxDay + 1) + "日";
			newlist.add(content);
		}
		// Refills daylist in place instead of assigning a new list.
		daylist.clear();
		daylist.addAll(newlist);
		dayinit = false;
		// Skipped while the day adapter does not exist yet.
		if (dayAdapter != null) {
			dayAdapter.notifyDataSetChanged();
			/** 反更新日期 **/
			if (maxDay < tempday) {
				lv_day.setSelection(daylist.size() / 2 + maxDay - 2);
				tempday = maxDay;
			} else {
				lv_day.setSelection(daylist.size() / 2 + tempday - 2);
			}
			countage();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == topLeft) {
			finish();
		} else if (v == topRight) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
			String today = format.format(new Date(System.currentTimeMillis()));
			String todayyear = today.substring(0, 4);
			String todaymonth = today.substring(5, 7);
			todaymonth = todaymonth.startsWith("0") ? todaymonth.substring(1)
			             : todaymonth;
			String todayday = today.substring(8, 10);
			todayday = todayday.startsWith("0") ? todayday.substring(1) : todayday;
			// Today encoded as year.MMdd, so year Y, month 3, day 7 becomes Y.0307. This lets
			// whole dates be compared as single numbers.
			double mintime = Double.parseDouble(todayyear + "."
			                                    + String.format("%02d", Integer.parseInt(todaymonth))
			                                    + String.format("%02d", Integer.parseInt(todayday)));
			double maxtime = Double.parseDouble(String.valueOf(tempyear) + "."
			                                    + String.format("%02d", tempmonth)
			                                    + String.format("%02d", tempday));
			// A chosen date later than today would mean a negative age.
			if (maxtime > mintime) {
				DialogUtil.showToast(mContext, "年龄不得小于0岁");
			} else if ((mintime - maxtime) > 100) {
				DialogUtil.showToast(mContext, "年龄不得大于100岁");
			} else {
				age = tv_age_show.getHint().toString();
				// Drops the trailing 岁 so only the number is returned.
				age = age.substring(0, age.length() - 1);
				zodiac = tv_zodiac_show.getHint().toString();
				DialogUtil.showToast(mContext, "修改成功");
				// The birthday has no zero padding, for example 1990-3-7.
				birthday = String.valueOf(tempyear) + "-"
				           + String.valueOf(tempmonth) + "-" + String.valueOf(tempday);
				Intent intent = new Intent();
				intent.putExtra("age", age);
				intent.putExtra("zodiac", zodiac);
				intent.putExtra("birthday", birthday);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

}
