/*
 * Callbacks for a selected page index and scroll progress between pages.
 */
package org.hm.aloha.android.ui.listener;

public interface OnMyPageChangeListener {
    public void onPageSelected(int index);

    public void onPageScrolled(int index, float distanceRatio, int distance);

}
