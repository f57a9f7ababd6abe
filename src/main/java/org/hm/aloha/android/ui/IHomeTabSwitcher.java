/*
 * Declares switching to a tab with a marker value and refreshing a tab, both identified by int.
 */
package org.hm.aloha.android.ui;

public interface IHomeTabSwitcher {


    //切换 tab
    void switchTab(int tab, int marker);

    void refreshTab(int tab);

}
