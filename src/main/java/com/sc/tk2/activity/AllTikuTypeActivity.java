/*
 * Hosts one container (R.id.layout) that shows one of three fragment levels at a time. On first
 * creation it adds either the fourth-level fragment, when the intent's "where" extra equals
 * FROM_ATTEN, or the second-level fragment, handing it the intent extras as arguments.
 * goToThreeFragment and goToFourFragment swap the container's fragment for a level built from a
 * fresh bundle and push the change onto the back stack. finishFourFragment later pops the named
 * "fragment4" entry. The same three fragment instances are reused across these navigations.
 */
package com.sc.tk2.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.sc.tk.R;
import com.sc.tk.activity.BaseActivity;
import com.sc.tk2.fragment.AllTiKuType2Fragment;
import com.sc.tk2.fragment.AllTiKuType3Fragment;
import com.sc.tk2.fragment.AllTiKuType4Fragment;

public class AllTikuTypeActivity extends BaseActivity {
    public static final String WHERE = "where";
    public static final int FROM_ATTEN = 1;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private AllTiKuType2Fragment fragment2 = new AllTiKuType2Fragment();// 第二级
    private AllTiKuType3Fragment fragment3 = new AllTiKuType3Fragment();// 第三级
    private AllTiKuType4Fragment fragment4 = new AllTiKuType4Fragment();// 第四级
    private Bundle bundle;
    public ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alltiku_type);

        bundle = getIntent().getExtras();
        fragmentManager = getSupportFragmentManager();
        // Skipped on recreation because the fragment manager restores the fragment already added;
        // adding again would place a second one in the container.
        if (savedInstanceState == null) {
            transaction = fragmentManager.beginTransaction();
            // Requires the launching intent to carry extras; a missing "where" key reads as -1 and
            // falls through to the second level.
            if (bundle.getInt(WHERE, -1) == FROM_ATTEN) {
                fragment4.setArguments(bundle);
                transaction.add(R.id.layout, fragment4);
            } else {
                fragment2.setArguments(bundle);
                transaction.add(R.id.layout, fragment2);
            }
            transaction.commitAllowingStateLoss();
        }
        // Created but not shown here; setCanceledOnTouchOutside(false) keeps a touch outside the
        // dialog from dismissing it.
        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);
    }

    // 第三级
    public void goToThreeFragment(String typeID, String showName, String typeName) {
        Bundle bundle = new Bundle();
        bundle.putString("typeID", typeID);
        bundle.putString("showName", showName);
        bundle.putString("typeName", typeName);
        transaction = fragmentManager.beginTransaction();
        fragment3.setArguments(bundle);
        transaction.replace(R.id.layout, fragment3);
        // The unnamed back-stack entry lets Back return to the previous level.
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    // 第四级
    public void goToFourFragment(String typeID, String showName, String typeName) {
        Bundle bundle = new Bundle();
        bundle.putString("typeID", typeID);
        bundle.putString("showName", showName);
        bundle.putString("typeName", typeName);
        transaction = fragmentManager.beginTransaction();
        fragment4.setArguments(bundle);
        transaction.replace(R.id.layout, fragment4);
        // The named entry lets finishFourFragment pop exactly back to the state before this
        // replace.
        transaction.addToBackStack("fragment4");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    public void finishFourFragment() {
    	// Flushes pending commits first so the "fragment4" entry already exists when popBackStack
    	// looks for it; POP_BACK_STACK_INCLUSIVE removes that entry too, leaving the level shown
    	// before the fourth.
    	fragmentManager.executePendingTransactions();
    	fragmentManager.popBackStack("fragment4",FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

}
