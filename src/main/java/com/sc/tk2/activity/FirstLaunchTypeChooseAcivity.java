/*
 * Hosts a first-launch category picker built from up to three fragments in the R.id.layout
 * container. onCreate adds the first fragment under the back-stack name "fragment1", but not when
 * restoring saved state. goToSecFragment and goToThrFragment replace the current fragment, passing
 * typeID, showName and typeName as arguments, and push an unnamed back-stack entry. Back pops
 * while more than one entry exists and otherwise finishes. The OK button and closeActivity finish
 * the activity, first starting Main2Activity unless it was launched from the all-types screen.
 */
package com.sc.tk2.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.sc.tk.R;
import com.sc.tk2.fragment.FristLaunchTypeChoose1Fragment;
import com.sc.tk2.fragment.FristLaunchTypeChoose2Fragment;
import com.sc.tk2.fragment.FristLaunchTypeChoose3Fragment;

public class FirstLaunchTypeChooseAcivity extends FragmentActivity implements View.OnClickListener{
	public static final String FROMWHERE = "where";
	public static final int FROM_ALL_TIKU_TYPE = 1;
	public static final int FROM_GUIDE = 2;
	public ProgressDialog pd;
	private Button btnOk;

	public int where;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private FristLaunchTypeChoose1Fragment fragment1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_first_launch);
		where = getIntent().getIntExtra(FROMWHERE, -1);
		btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);
		pd = new ProgressDialog(this);
		pd.setMessage("loading...");
		pd.setCanceledOnTouchOutside(false);

		fragmentManager = this.getSupportFragmentManager();
		if (savedInstanceState != null) {
			return;// 从保存状态恢复时Fragment会自动复原
		}
		transaction = fragmentManager.beginTransaction();
		fragment1 = new FristLaunchTypeChoose1Fragment();
		transaction.add(R.id.layout, fragment1);
		// The first fragment is on the back stack too, so the count is 1 while only it is shown
		// and onBackPressed finishes instead of popping to an empty container.
		transaction.addToBackStack("fragment1");
		transaction.commitAllowingStateLoss();
		// Runs the add at once, so the first fragment exists when onCreate returns.
		fragmentManager.executePendingTransactions();
	}
	public void closeActivity(int mwhere){
		if(mwhere!=FROM_ALL_TIKU_TYPE){
			Intent intent = new Intent(this, Main2Activity.class);
			startActivity(intent);
		}
		FirstLaunchTypeChooseAcivity.this.finish();
	}
	/**
	 * 返回第一个fragment
	 */
	public void backToFirstFragment(){
		fragmentManager.executePendingTransactions();
		// Flag 0 pops back to the "fragment1" entry but keeps it, removing only the entries added
		// after it.
		fragmentManager.popBackStack("fragment1", 0);
	}
	@Override
	public void onBackPressed() {
		if(fragmentManager.getBackStackEntryCount()>1){
			super.onBackPressed();
		}else{
			FirstLaunchTypeChooseAcivity.this.finish();
		}
	}

	public void enableBtnOK(boolean enable){
	}
	public void goToSecFragment(String typeID,String showName,String typeName){
		Bundle bundle = new Bundle();
		bundle.putString("typeID", typeID);
		bundle.putString("showName", showName);
		bundle.putString("typeName", typeName);

		FristLaunchTypeChoose2Fragment fragment2 = new FristLaunchTypeChoose2Fragment();
		transaction = fragmentManager.beginTransaction();
		
		fragment2.setArguments(bundle);
		// replace removes the current fragment from the container, and the back-stack entry lets
		// back restore it.
		transaction.replace(R.id.layout, fragment2);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}
	public void goToThrFragment(String typeID,String showName,String typeName){
		Bundle bundle = new Bundle();
		bundle.putString("typeID", typeID);
		bundle.putString("showName", showName);
		bundle.putString("typeName", typeName);

		FristLaunchTypeChoose3Fragment fragment3 = new FristLaunchTypeChoose3Fragment();
		transaction = fragmentManager.beginTransaction();
		fragment3.setArguments(bundle);
		transaction.replace(R.id.layout, fragment3);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}
	@Override
	public void onClick(View v) {
		if(v == btnOk){
			if(where!=FROM_ALL_TIKU_TYPE){
				Intent intent = new Intent(this, Main2Activity.class);
				startActivity(intent);
			}
			FirstLaunchTypeChooseAcivity.this.finish();
		}
	}
}
