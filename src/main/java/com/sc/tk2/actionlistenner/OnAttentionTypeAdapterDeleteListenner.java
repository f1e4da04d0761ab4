/*
 * Declares one callback that hands over an int position for deleting an adapter item.
 */
package com.sc.tk2.actionlistenner;

public interface OnAttentionTypeAdapterDeleteListenner {
	public void onAttentionTypeAdapterDelete(int position);
}
