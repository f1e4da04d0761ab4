/*
 * Callback for a fragment's returned result and its back press.
 */
package com.alrovia;

import android.os.Bundle;

/** 
* Fragment返回事件回调接口
*/
public interface FragmentListener {
	public void onFragmentResult(Bundle result);

	public void onFragmentBackPressed();
}
