/*
 * Lets the user pick a birth date on three scrolling wheels for year, month and day, then shows
 * the age and zodiac sign derived from it and, on confirm, publishes them. initViews builds the
 * lists and places each wheel so that its middle visible row holds the starting value, which comes
 * from today's date and the age passed in. Each wheel's idle-scroll listener snaps to a row, reads
 * the middle row into tempyear, tempmonth or tempday, and recolors the rows. Year and month
 * changes go through showday, which rebuilds the day list for that month and then calls countage;
 * day changes call countage directly. The confirm handler checks the date range, writes the static
 * age, zodiac and birthday, and sends a content change notification.
 */
package com.alrovia.hudong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovia.tk.util.DialogUtil;
import com.alrovia.BaseFragment;
import com.alrovia.Config.Config;
import com.alrovia.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The constructor with arguments is for the app, so the lint check for fragment constructors is
 * suppressed; the system makes the fragment anew with the empty one and the arguments it keeps. The
 * values go into static fields, so they are shared by every instance.
 */
@SuppressLint({"ValidFragment", "SimpleDateFormat", "NewApi"})
public class AgeFragment extends BaseFragment implements View.OnClickListener {
	// Age in whole years as digits with no suffix; initViews parses it with Integer.parseInt, so
	// it must hold a numeric string before the view is created.
	public static String age;
	public static String zodiac;
	private View view;
	private TextView topTitle;
	private ImageView topLeft;
	private TextView topRight;
	private TextView tv_age_show;
	private TextView tv_zodiac_show;
	private Activity mContext;
	// Set only when the user confirms, as year-month-day without zero padding, for example
	// "1994-5-4".
	public static String birthday;

	private ListView lv_year;
	private ListView lv_month;
	private ListView lv_day;
	// The value under the middle row of each wheel; the scroll listeners and showday keep these in
	// step with the lists, and countage and the confirm handler read them.
	private int tempyear;
	private int tempmonth;
	private int tempday;
	private ArrayList<String> yearlist;
	private ArrayList<String> monthlist;
	private ArrayList<String> daylist;
	// Index of the first visible row after snapping; the chosen value sits one row below it, at
	// pos + 1.
	private int yearpos;
	private int monthpos;
	private int daypos;
	private DateAdapter yearAdapter;
	private DateAdapter monthAdapter;
	private DateAdapter dayAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the system recreates the fragment through the empty constructor, the kept arguments
		// restore the shared static values.
		if (getArguments() != null) {
			age = getArguments().getString("age");
			zodiac = getArguments().getString("zodiac");
		}
	}

	public AgeFragment() {
	}

	public AgeFragment(String age2, String zodiac2) {
		age = age2;
		zodiac = zodiac2;
		Bundle args = new Bundle();
		args.putString("age", age2);
		args.putString("zodiac", zodiac2);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.editage, container, false);
		view.setOnClickListener(this);
		mContext = getActivity();
		View topView = view.findViewById(R.id.top_view);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText("出生日期");
		topLeft = (ImageView) topView.findViewById(R.id.top_left);
		topLeft.setVisibility(View.VISIBLE);
		topLeft.setOnClickListener(this);
		topRight = (TextView) topView.findViewById(R.id.top_right);
		topRight.setVisibility(View.VISIBLE);
		topRight.setText("确定");
		topRight.setOnClickListener(this);
		initViews();
		return view;
	}

	private void initViews() {
		tv_age_show = (TextView) view.findViewById(R.id.tv_age_show);
		tv_age_show.setHint(age + "岁");
		tv_zodiac_show = (TextView) view.findViewById(R.id.tv_zodiac_show);
		tv_zodiac_show.setHint(zodiac);
		lv_year = (ListView) view.findViewById(R.id.lv_year);
		lv_month = (ListView) view.findViewById(R.id.lv_month);
		lv_day = (ListView) view.findViewById(R.id.lv_day);
		// 获取当前时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		Date curDate = new Date(System.currentTimeMillis());
		String date = formatter.format(curDate);
		// With the pattern "yyyy年MM月dd日" the year digits are at 0-3, the month at 5-6 and the day
		// at 8-9, each followed by one suffix character; these substrings keep that suffix, which
		// later parsing strips by dropping the last character.
		String yearnow = date.substring(0, 5);
		String monthnow = date.substring(5, 8);
		// The leading zero is removed, so "05月" becomes "5月".
		if (monthnow.startsWith("0")) {
			monthnow = monthnow.substring(1);
		}
		String daynow = date.substring(8, 11);
		if (daynow.startsWith("0")) {
			daynow = daynow.substring(1);
		}
		yearlist = new ArrayList<String>();
		// 200 years starting at 1900, so index i holds year 1900 + i.
		for (int i = 0; i < 200; i++) {
			String s = String.valueOf(1900 + i) + "年";
			yearlist.add(s);
		}
		monthlist = new ArrayList<String>();
		// The month and day lists repeat their cycle 100 times so the wheel can scroll far in both
		// directions; starting in the middle copy leaves room either way.
		for (int i = 0; i < 100 * 12; i++) {
			String s = String.valueOf(i % 12 + 1) + "月";
			monthlist.add(s);
		}
		Calendar calendar = Calendar.getInstance();
		// Built from the current month's length; showday rebuilds it for the selected year and
		// month.
		int actualdaynum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		daylist = new ArrayList<>();
		for (int i = 0; i < actualdaynum * 100; i++) {
			String s = String.valueOf(i % actualdaynum + 1) + "日";
			daylist.add(s);
		}

		// 年列表
		yearAdapter = new DateAdapter(mContext, yearlist);
		lv_year.setAdapter(yearAdapter);
		// Birth year estimated as current year minus age, e.g. 2024 - 30 = 1994.
		tempyear = Integer.parseInt(yearnow.substring(0, yearnow.length() - 1))
				- Integer.parseInt(age);
		// Selecting one row before the target puts the target in the middle of three visible rows:
		// for 1994 the top row is index 93 (1993) and the middle is index 94.
		lv_year.setSelection(tempyear - 1900 - 1);
		lv_year.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Zero is the idle scroll state; only then does the wheel snap and read its value.
				if (scrollState == 0) {
					yearpos = lv_year.getFirstVisiblePosition();
					View itemView = lv_year.getChildAt(0);
					int top = -itemView.getTop();
					int height = itemView.getHeight();
					// If the top row is more than half scrolled out, the next row becomes the top,
					// so the snap goes to whichever row is mostly visible.
					if (top > height / 2) {
						yearpos++;
					}
					// The middle row, one below the top, holds the chosen year.
					tempyear = Integer.parseInt(yearlist.get(yearpos + 1)
							.substring(
									0,
									yearlist.get(yearpos + 1).length() - 1));
					// The smooth scroll is posted so it runs after the current scroll callback
					// returns.
					lv_year.post(new Runnable() {
						@Override
						public void run() {
							lv_year.smoothScrollToPositionFromTop(yearpos, 0,
									200);
						}
					});
					// Once the snap has had time to settle, the middle row is drawn black and its
					// neighbours gray; this reads children 0 to 2, so three rows must be on
					// screen.
					lv_year.postDelayed(new Runnable() {
						@Override
						public void run() {
							DateAdapter.ViewHolder holder1 = (DateAdapter.ViewHolder) lv_year
									.getChildAt(1).getTag();
							holder1.dateview.setTextColor(Color.BLACK);
							DateAdapter.ViewHolder holder2 = (DateAdapter.ViewHolder) lv_year
									.getChildAt(0).getTag();
							holder2.dateview.setTextColor(Color.GRAY);
							DateAdapter.ViewHolder holder3 = (DateAdapter.ViewHolder) lv_year
									.getChildAt(2).getTag();
							holder3.dateview.setTextColor(Color.GRAY);
						}
					}, 350);
					// A new year can change February's length, so the day list is rebuilt.
					showday();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// 月列表
		monthAdapter = new DateAdapter(mContext, monthlist);
		lv_month.setAdapter(monthAdapter);
		tempmonth = Integer.parseInt(monthnow.substring(0,
				monthnow.length() - 1));
		// Half the list size is the index of a "1月" entry (600 here), so adding tempmonth - 2 puts
		// the previous month at the top and the target in the middle: for May the top is index 603
		// and the middle 604.
		lv_month.setSelection((monthlist.size() / 2) + tempmonth - 2);
		lv_month.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == 0) {
					monthpos = lv_month.getFirstVisiblePosition();
					View itemView = lv_month.getChildAt(0);
					int top = -itemView.getTop();
					int height = itemView.getHeight();
					if (top > height / 2) {
						monthpos++;
					}
					tempmonth = Integer
							.parseInt(monthlist
									.get(monthpos + 1)
									.substring(
											0,
											monthlist.get(monthpos + 1)
													.length() - 1));
					// A month change alters the number of days, so the day list is rebuilt before
					// the snap is posted.
					showday();
					lv_month.post(new Runnable() {
						@Override
						public void run() {
							lv_month.smoothScrollToPositionFromTop(monthpos, 0,
									200);
						}
					});
					lv_month.postDelayed(new Runnable() {
						@Override
						public void run() {
							DateAdapter.ViewHolder holder1 = (DateAdapter.ViewHolder) lv_month
									.getChildAt(1).getTag();
							holder1.dateview.setTextColor(Color.BLACK);
							DateAdapter.ViewHolder holder2 = (DateAdapter.ViewHolder) lv_month
									.getChildAt(0).getTag();
							holder2.dateview.setTextColor(Color.GRAY);
							DateAdapter.ViewHolder holder3 = (DateAdapter.ViewHolder) lv_month
									.getChildAt(2).getTag();
							holder3.dateview.setTextColor(Color.GRAY);
						}
					}, 350);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// 日期列表
		dayAdapter = new DateAdapter(mContext, daylist);
		lv_day.setAdapter(dayAdapter);
		tempday = Integer
				.parseInt(daynow.substring(0, daynow.length() - 1));
		// Same centring as the month wheel: with 31 days the list has 3100 entries, index 1550 is
		// day 1, and for day 10 the top row is 1558 (day 9).
		lv_day.setSelection((daylist.size() / 2) + tempday - 2);
		lv_day.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == 0) {
					daypos = lv_day.getFirstVisiblePosition();
					View itemView = lv_day.getChildAt(0);
					int top = -itemView.getTop();
					int height = itemView.getHeight();
					if (top > height / 2) {
						daypos++;
					}
					tempday = Integer.parseInt(daylist.get(daypos + 1)
							.substring(0, daylist.get(daypos + 1).length() - 1));
					// Only the day changed, so the list stays as it is and just the age and sign
					// are refreshed.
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
							DateAdapter.ViewHolder holder1 = (DateAdapter.ViewHolder) lv_day
									.getChildAt(1).getTag();
							holder1.dateview.setTextColor(Color.BLACK);
							DateAdapter.ViewHolder holder2 = (DateAdapter.ViewHolder) lv_day
									.getChildAt(0).getTag();
							holder2.dateview.setTextColor(Color.GRAY);
							DateAdapter.ViewHolder holder3 = (DateAdapter.ViewHolder) lv_day
									.getChildAt(2).getTag();
							holder3.dateview.setTextColor(Color.GRAY);
						}
					}, 500);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

	}

	// Each flag lets getView draw in black only the first row it binds whose value matches the
	// selection; the year and month flags are set once, while showday clears dayinit after
	// rebuilding the days.
	private boolean yearinit = false;
	private boolean monthinit = false;
	private boolean dayinit = false;

	// Parses tempyear and tempmonth as "yyyy/MM" to get the month's length, rebuilds daylist with
	// that many days repeated 100 times, and recentres the day wheel. For example, 2023/2 gives 28
	// days, so a selected 31 is clamped to 28 and 28 lands in the middle row. On a parse failure
	// the calendar keeps today's date and that month's length is used.
	private void showday() {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM");
		try {
			calendar.setTime(format.parse(String.valueOf(tempyear) + "/"
					+ String.valueOf(tempmonth)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		int actualdaynum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		ArrayList<String> templist = new ArrayList<>();
		for (int i = 0; i < actualdaynum * 100; i++) {
			String s = String.valueOf(i % actualdaynum + 1) + "日";
			templist.add(s);
		}
		// Cleared and refilled rather than replaced, because the day adapter holds this same list
		// object.
		daylist.clear();
		daylist.addAll(templist);
		// Lets the matching day in the rebuilt list be highlighted again on its next bind.
		dayinit = false;
		if (dayAdapter != null) {
			dayAdapter.notifyDataSetChanged();
			if (actualdaynum < tempday) {
				lv_day.setSelection((daylist.size() / 2) + actualdaynum - 2);
				tempday = actualdaynum;
			}else{
				lv_day.setSelection((daylist.size() / 2) + tempday - 2);
			}
			countage();
		}
	}

	// Age is the current year minus tempyear, clamped to 0..100, without regard to month or day;
	// the sign comes from month and day packed into one number.
	private void countage() {
		// 获取当前时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		Date curDate = new Date(System.currentTimeMillis());
		String date = formatter.format(curDate);
		int yearnow = Integer.parseInt(date.substring(0, 4));
		int years = yearnow - tempyear;
		if (years < 0) {
			years = 0;
		} else if (years > 100) {
			years = 100;
		}
		tv_age_show.setHint(String.valueOf(years) + "岁");
		// month.day as a number, e.g. 3.21 for March 21st
		double monthDay = Double.parseDouble(String.valueOf(tempmonth) + "." + String.format("%02d", tempday));
		// The two-digit day keeps the order right: April 20 becomes "4.20", which parses as 4.2,
		// so the bound 4.2 below means April 20, and 10.05 sorts before 10.23.
		if (3.21 <= monthDay && 4.19 >= monthDay) {
			tv_zodiac_show.setHint("白羊座");
		} else if (4.2 <= monthDay && 5.2 >= monthDay) {
			tv_zodiac_show.setHint("金牛座");
		} else if (5.21 <= monthDay && 6.21 >= monthDay) {
			tv_zodiac_show.setHint("双子座");
		} else if (6.22 <= monthDay && 7.22 >= monthDay) {
			tv_zodiac_show.setHint("巨蟹座");
		} else if (7.23 <= monthDay && 8.22 >= monthDay) {
			tv_zodiac_show.setHint("狮子座");
		} else if (8.23 <= monthDay && 9.22 >= monthDay) {
			tv_zodiac_show.setHint("处女座");
		} else if (9.23 <= monthDay && 10.23 >= monthDay) {
			tv_zodiac_show.setHint("天秤座");
		} else if (10.24 <= monthDay && 11.22 >= monthDay) {
			tv_zodiac_show.setHint("天蝎座");
		} else if (11.23 <= monthDay && 12.21 >= monthDay) {
			tv_zodiac_show.setHint("射手座");
		} else if (12.22 <= monthDay && 12.31 >= monthDay) {
			tv_zodiac_show.setHint("摩羯座");
		} else if (1.01 <= monthDay && 1.19 >= monthDay) {
			tv_zodiac_show.setHint("摩羯座");
		} else if (1.2 <= monthDay && 2.18 >= monthDay) {
			tv_zodiac_show.setHint("水瓶座");
		} else if (2.19 <= monthDay && 3.2 >= monthDay) {
			tv_zodiac_show.setHint("双鱼座");
		}
	}

	@Override
	public void onClick(View v) {
		if (v == topLeft) {
			onFragmentBackPressed();
		} else if (v == topRight) {
			// Today and the chosen date are packed as year.MMdd numbers so that they compare in
			// date order, e.g. 2024-06-15 is 2024.0615 and 1994-05-04 is 1994.0504.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
			Date curDate = new Date(System.currentTimeMillis());
			String date = formatter.format(curDate);
			String yearnow = date.substring(0, 4);
			String monthnow = date.substring(5, 7);
			if (monthnow.startsWith("0")) {
				monthnow = monthnow.substring(1);
			}
			String daynow = date.substring(8, 10);
			if (daynow.startsWith("0")) {
				daynow = daynow.substring(1);
			}
			double datenow = Double.parseDouble(String.valueOf(yearnow) + "."
					+ String.format("%02d", Integer.parseInt(monthnow))
					+ String.format("%02d", Integer.parseInt(daynow)));
			double datechoose = Double.parseDouble(String.valueOf(tempyear)
					+ "." + String.format("%02d", tempmonth)
					+ String.format("%02d", tempday));
			// A chosen date after today is rejected, and so is one whose packed difference exceeds
			// 100.0: 2024.0615 - 1924.0614 is just over 100 and fails, while 1924.0616 passes.
			if (datechoose > datenow) {
				DialogUtil.showToast(mContext, "年龄不得小于0岁");
				return;
			} else if (datenow - datechoose > 100.0) {
				DialogUtil.showToast(mContext, "年龄不得大于100岁");
				return;
			}
			// Taken from the hint that countage wrote, minus its one-character suffix.
			age = tv_age_show.getHint().toString();
			age = age.substring(0, age.length() - 1);
			zodiac = tv_zodiac_show.getHint().toString();
			DialogUtil.showToast(mContext, "修改成功");
			birthday = String.valueOf(tempyear) + "-"
					+ String.valueOf(tempmonth) + "-" + String.valueOf(tempday);
			// Observers registered on the Config.newBirthday URI are told of the change; the new
			// value travels only through the static fields.
			mContext.getContentResolver().notifyChange(Config.newBirthday, null);
			onFragmentBackPressed();
		}
	}

	// Backs all three wheels; it keeps the caller's list object, so changes made to that list show
	// after notifyDataSetChanged.
	public class DateAdapter extends BaseAdapter {
		private Activity mContext;
		private LayoutInflater mInflater;
		private ArrayList<String> mlist;

		public DateAdapter(Activity context, ArrayList<String> yearlist) {
			mContext = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mlist = yearlist;
		}

		@Override
		public int getCount() {
			return mlist == null ? 0 : mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		/**
		 * A null observer is ignored rather than passed to the base class.
		 */
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.date_info, null);
				holder.dateview = (TextView) convertView
						.findViewById(R.id.tv_date_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String date = mlist.get(position);
			holder.dateview.setText(date);
			// Each bound row is reset to gray first, so a recycled row does not keep an earlier
			// black color.
			holder.dateview.setTextColor(Color.GRAY);
			if (!yearinit && date.endsWith("年")
					&& tempyear == Integer.parseInt(date.substring(0, date.length() - 1))) {
				yearinit = true;
				holder.dateview.setTextColor(Color.BLACK);
			} else if (!monthinit && date.endsWith("月")
					&& tempmonth == Integer.parseInt(date.substring(0, date.length() - 1))) {
				monthinit = true;
				holder.dateview.setTextColor(Color.BLACK);
			} else if (!dayinit && date.endsWith("日")
					&& tempday == Integer.parseInt(date.substring(0, date.length() - 1))) {
				dayinit = true;
				holder.dateview.setTextColor(Color.BLACK);
			}
			return convertView;
		}

		public class ViewHolder {
			TextView dateview;
		}
	}

}
