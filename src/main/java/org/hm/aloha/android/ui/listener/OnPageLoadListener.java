/*
 * Contract ListPageView uses to check for more data and to request it.
 */
package org.hm.aloha.android.ui.listener;

public interface OnPageLoadListener {
	public void onPageChanging(int pageSize, int pageIndex);
	boolean canLoadData();
}
