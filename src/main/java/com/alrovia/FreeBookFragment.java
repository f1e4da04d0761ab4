/*
 * Lists tomorrow's free e-books with a countdown that ticks once per second. onCreateView sets the
 * title and back arrow, starts fillData and starts the countdown. fillData fetches JSON on a
 * background thread, parses it into mList, and binds a SearchAdapter on the UI thread. The
 * countdown runs on a Timer thread and posts its text through the handler. Tapping a book opens
 * TKDetailActivity for package type 9, or BookInfoActivity by id for other types. onDestroy
 * cancels and clears the timer under the fragment's lock, and the countdown checks that same field
 * before restarting itself.
 */
package com.alrovia;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovia.adapter.SearchAdapter;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.FreeBooks;
import com.alrovia.tk.TKDetailActivity;
import com.alrovia.tk.bean.TikuBean;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.TimeUtil;
import com.alrovia.view.NoScrollListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FreeBookFragment extends BaseFragment implements android.view.View.OnClickListener {

	private SearchAdapter mAdapter;
	private TextView topTitle;
	private NoScrollListView mLvFreeBook;
	private TextView mTvFreeDelayTime;
	private ArrayList<BookBean> mList;
	private Timer countdownTimer;
	/**
	 * Bound to the looper of the thread that creates the fragment; timer ticks post their text
	 * updates through it.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_freebook_tomorrow, container, false);
		view.setOnClickListener(this);
		this.topTitle = (TextView) view.findViewById(R.id.top_view).findViewById(R.id.top_title);
		this.topTitle.setText("明日限免电子书");
		ImageView top_left = (ImageView) view.findViewById(R.id.top_left);
		top_left.setVisibility(View.VISIBLE);
		top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onFragmentBackPressed();
			}
		});
		mLvFreeBook = (NoScrollListView) view.findViewById(R.id.freebook_lv_free_tomorrow);
		fillData();
		mTvFreeDelayTime = (TextView) view.findViewById(R.id.freebook_tv_delaytime);
		mLvFreeBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// mList is filled asynchronously, but rows exist only after the adapter is set
				// from that same list.
				BookBean bookBean = mList.get(position);
				openBook(bookBean);
			}
		});
		startCountdown();
		return view;
	}

	private void fillData() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				String json = NetUtil.freeNextDayBook(getActivity());
				FreeBooks parseFreeBooks = ParserJson.parseFreeBooks(json);
				mList = parseFreeBooks.getBooks();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// When parsing gives no list, the list view is left without an adapter.
				if (mList != null) {
					mAdapter = new SearchAdapter(getActivity(), mList, null);					
					mLvFreeBook.setAdapter(mAdapter);
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	public void startCountdown() {
		// Stop any countdown still running so only one timer updates the view
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		countdownTimer = new Timer();
		TimerTask tt = new TimerTask() {
			// The fields are read through the DAY, HOUR, MIN and SECOND indexes below.
			int[] deltaTime = TimeUtil.getTomorrowDeltaTime(12);
			Spanned txt = null;
			int DAY = 0;
			int HOUR = 1;
			int MIN = 2;
			int SECOND = 3;
			
			@Override
			public void run() {				
				// With fewer than four fields, the ticks keep firing and each one just shows all
				// zeros.
				if (deltaTime.length < 4) {
					mTvFreeDelayTime.setText("0天0小时0分0秒");
					return;
				}
				
				// Each tick counts down with borrowing, so 0d 2h 0m 0s becomes 0d 1h 59m 59s. A
				// field that goes below zero wraps to 59 and takes one from the next field up.
				deltaTime[SECOND]--;
				if (deltaTime[SECOND] < 0) {
					deltaTime[SECOND] = 59;				
					deltaTime[MIN]--;
					if (deltaTime[MIN] < 0) {
						deltaTime[MIN] = 59;
						deltaTime[HOUR]--;
						if (deltaTime[HOUR] < 0) {
							// When hours underflow and days remain, hours wrap to 23 and one day
							// is taken, so 1d 0h 0m 0s becomes 0d 23h 59m 59s.
							if (deltaTime[DAY] > 0) {
								deltaTime[HOUR] = 23;
								deltaTime[DAY]--;
							} else {
								// Reset countdown time						
								deltaTime = TimeUtil.getTomorrowDeltaTime(12);
								// startCountdown cancels this timer and schedules a fresh one. The
								// null check under the lock stops a restart once onDestroy has
								// cleared the field.
								synchronized (FreeBookFragment.this) {
									if (countdownTimer != null) {
										startCountdown();
									}
								}
							}
						}
					}
				}


				handler.post(new Runnable() {

					@Override
					public void run() {
						// The text is built when the runnable runs, so it reads whatever deltaTime
						// holds at that moment.
						txt = Html
								.fromHtml(
										"<font color=#ff0000>" + 
												deltaTime[DAY] + 
												"</font>" + 
												"<font color=#000000>天</font>" + 
												"<font color=#ff0000>" + 
												deltaTime[HOUR] + 
												"</font>" + 
												"<font color=#000000>小时</font>" + 
												"<font color=#ff0000>" + 
												deltaTime[MIN] + 
												"</font>" + 
												"<font color=#000000>分</font>" + 
												"<font color=#ff0000>" + 
												deltaTime[SECOND] + 
												"</font>" + 
												"<font color=#000000>秒</font>"); 
						mTvFreeDelayTime.setText(txt);
					}
				});
			}
		};

		// The first tick fires at once and subtracts a second, so a fetched 0d 2h 0m 0s first
		// shows as 0d 1h 59m 59s.
		countdownTimer.schedule(tt, 0, 1000);

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onDestroy() {
		// Uses the same lock as the restart check in the timer task, so a tick cannot start a new
		// timer while it is being cleared here.
		synchronized (this) {
			if (countdownTimer != null) {
				countdownTimer.cancel();
				countdownTimer = null;
			}
		}
		super.onDestroy();
	}

	@Override
	public void onFragmentBackPressed() {
		hideKeyboard();
	}

	@Override
	public void onFragmentResult(Bundle data) {
		Logger.i("TAG", "-----------user login---------onFragmentResult");
		// The null result is forwarded to the activity, which must be a MainActivity.
		onFragmentBackPressed();
		((MainActivity) getActivity()).onFragmentResult(null);
	}

	public void openBook(BookBean bean) {
		// Type 9 books go to the question-bank detail screen with their fields copied into a
		// TikuBean and isFree set to false.
		if (bean.getPackageType() == 9) {
			Intent intent = new Intent(getActivity(), TKDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("tbean", getTkBean(bean));
			intent.putExtras(bundle);
			intent.putExtra("isFree", false);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(), BookInfoActivity.class);
			intent.putExtra("id", bean.getId());
			// Only the id identifies the book here; the name extra is sent empty.
			intent.putExtra("name", "");
			startActivity(intent);
		}
	}

	public TikuBean getTkBean(BookBean bean) {
		// Returns null for any package type other than 9; price and size are passed as strings.
		TikuBean tk = new TikuBean();
		if (bean.getPackageType() == 9) {
			tk.setDate(bean.getDate());
			tk.setDownum(bean.getDownum());
			tk.setId(bean.getId());
			tk.setName(bean.getName());
			tk.setPic(bean.getPic());
			tk.setPrice(bean.getPrice() + "");
			tk.setSize(bean.getSize() + "");
			tk.setUser(bean.getUser());
		} else {
			tk = null;
		}
		return tk;
	}
}
