/*
 * Shows the sub-categories of one category as a list, fetched once when the view is created.
 * initData queues a background task that requests and parses the category list, then posts either
 * the adapter setup or an error dialog through handler. Tapping a row adds a new fragment on top
 * in the realtabcontent container, with a back-stack entry. That fragment is another instance of
 * this class when the row has children, and a MainTypeList11Fragment book list otherwise.
 */
package com.alrovia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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

@SuppressLint("ValidFragment")
public class MainTypeList1Fragment extends BaseFragment{

	private Context mContext;
	private String name;
	private String id;
	private ListView listview;
	private ArrayList<BookTypeBean> mList;
	private TextView topTitle;
	private ImageView topLeft;
	private Handler handler = new Handler();
	
	public MainTypeList1Fragment(){}
	/**
	 * Stores id and name in the arguments as well, so onCreate can restore them when the fragment
	 * is re-created through the empty constructor.
	 */
	public MainTypeList1Fragment(String id, String name) {
		super();
		this.id = id;
		this.name = name;
		Bundle args = new Bundle();
		args.putString("id", id);
		args.putString("name", name);
		setArguments(args);
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		if (getArguments() != null) {
			id = getArguments().getString("id");
			name = getArguments().getString("name");
		}
	}
	
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_typelist1_layout, container, false);
		// The empty listener consumes taps on blank space, so they do not fall through to the
		// fragment this one was added over.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		//标题
		View topView = view.findViewById(R.id.top_view);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		topTitle.setText(name);
		topLeft = (ImageView) topView.findViewById(R.id.top_left);
		topLeft.setVisibility(View.VISIBLE);
		topLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onFragmentBackPressed();
			}
		});
		
		listview = (ListView) view.findViewById(R.id.main_type1_view);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions map directly to mList indices because no header row is added to this
				// ListView; mList is set only after a successful load.
				BookTypeBean bean = mList.get(position);
				// A son value of "1" marks a category with children. Any other value, including
				// null, leads to the book list.
				if ("1".equals(bean.getSon())) {//有子类
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.add(R.id.realtabcontent, new MainTypeList1Fragment(
							bean.getId(), bean.getName()));
					// The fragment is added rather than replaced, so this one stays beneath the
					// new fragment; the back-stack entry lets back navigation remove the new
					// fragment again.
					ft.addToBackStack(null);
					ft.commit();
				}else {
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.add(R.id.realtabcontent, new MainTypeList11Fragment(
							bean.getId(), bean.getName()));
					ft.addToBackStack(null);
					ft.commit();
				}
			}
		});
		
		initData();
		return view;
	}

	private void initData() {
		pd.show();
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
			
			@Override
			public void onTaskNumChanged(int taskNum) {
				
			}
			
			@Override
			public void execute() {
				// Runs on the worker thread; the request and the parse happen here, and only view
				// work is posted to handler.
				String json = NetUtil.bookMoreClass(mContext, id);
				final BookTypeBean bean = ParserJson.bookMoreClassParser(json);
				pd.dismiss();
				if (bean != null) {
					// Only run_number 1 counts as success. Any other value and a null parse both
					// end in the same error dialog.
					if (bean.getRun_number() == 1) {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								mList = bean.getBookTypes();
								// A new adapter is built for each successful load, with null
								// passed as its third argument.
								listview.setAdapter(new MainTypeList1Adapter(mContext,mList,null));
							}
						});
					}else {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								pd.dismiss();
								DialogUtil.showHttpError(getActivity());
							}
						});
					}
				}else {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							pd.dismiss();
							DialogUtil.showHttpError(getActivity());
						}
					});
				}
			}
		});
		
	}
}
