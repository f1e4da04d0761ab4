/*
 * Shows one level of a book category tree and lets the user walk down it. Each instance loads the
 * children of its category ID through a queued data task and lists them. A child marked as having
 * sub-levels opens another instance of this fragment on top with a back-stack entry. A leaf is
 * handed to the host SelectClassActivity. The back arrow removes only this fragment, and the home
 * icon pops the back-stack entries.
 */
package com.alrovia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovia.adapter.MainTypeList1Adapter;
import com.alrovia.bean.BookTypeBean;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;

import java.util.ArrayList;

/**
 * 2级分类
 */
@SuppressLint("ValidFragment")
public class ChildClassFragment extends BaseFragment {
	private String id;
	private String name;
	private ListView listview;
	private Handler handler = new Handler();
	private ArrayList<BookTypeBean> mList;
	private Context mContext;
	private ImageView home;
	private TextView topTitle;
	private ImageView topLeft;

	public ChildClassFragment() {
		super();
	}

	/**
	 * The ID and name are also saved as arguments so onCreate can restore them when the framework
	 * recreates the fragment through the empty constructor.
	 */
	public ChildClassFragment(String id, String name) {
		super();
		this.id = id;
		this.name = name;
		Bundle args = new Bundle();
		args.putString("id", id);
		args.putString("name", name);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		if (getArguments() != null) {
			id = getArguments().getString("id");
			name = getArguments().getString("name");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_child_class, null);
		// 拦截点击，避免穿透到下层的fragment
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		View topView = view.findViewById(R.id.top_selectview);
		topTitle = (TextView) topView.findViewById(R.id.tv_className);
		topTitle.setText(name);
		topLeft = (ImageView) topView.findViewById(R.id.iv_back);
		home = (ImageView) topView.findViewById(R.id.iv_home);
		home.setOnClickListener(new View.OnClickListener() {
			/**
			 * fragment回退到主页
			 */
			public void onClick(View v) {
				FragmentManager fm = ChildClassFragment.this
						.getFragmentManager();
				// popBackStack is asynchronous, so the entry count does not drop inside the loop
				// and one pop is queued per existing entry.
				for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
					fm.popBackStack();
				}
			}
		});
		topLeft.setVisibility(View.VISIBLE);
		topLeft.setOnClickListener(new View.OnClickListener() {
			/**
			 * 实现返回的功能方法，移除当前fragment
			 */
			public void onClick(View v) {

				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.remove(ChildClassFragment.this);
				ft.commit();
			}
		});

		listview = (ListView) view.findViewById(R.id.lv);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final BookTypeBean bean = mList.get(position);
				// A son value of "1" marks a category with children; any other value, null
				// included, is a leaf, and the cast requires the host to be SelectClassActivity.
				if ("1".equals(bean.getSon())) {
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					ft.add(R.id.fl, new ChildClassFragment(bean.getId(), bean
							.getName()));
					ft.addToBackStack(null);
					ft.commit();
				} else {
					((SelectClassActivity) getActivity())
							.addSelectedClass(bean);
				}
			}
		});

		initData();

		return view;
	}

	private void initData() {
		pd.show();
		// The fetch runs in the task manager's execute, and the list is set in a runnable posted
		// to handler, which is bound to the looper of the thread that created the fragment.
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

			public void onTaskNumChanged(int taskNum) {

			}

			public void execute() {
				String result = NetUtil.bookMoreClass(mContext, id);
				final BookTypeBean bean = ParserJson
						.bookMoreClassParser(result);
				pd.dismiss();
				if (bean != null) {
					// Only run_number 1 counts as success; any other value, or a null parse
					// result, shows the HTTP error dialog instead.
					if (bean.getRun_number() == 1) {
						handler.post(new Runnable() {

							public void run() {
								// mList is assigned together with the adapter, so item clicks read
								// the same list the rows were built from.
								mList = bean.getBookTypes();
								listview.setAdapter(new MainTypeList1Adapter(
										mContext, mList, null));
							}

						});

					} else {
						pd.dismiss();
						DialogUtil.showHttpError(getActivity());
					}

				} else {
					pd.dismiss();
					DialogUtil.showHttpError(getActivity());
				}
			}
		});

	}

}
